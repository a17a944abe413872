/*
 * Stand-in for the store's side of in-app billing, which can't be had here. It answers unpaid: it sells and
 * owns nothing, and its buy flow ends in RESULT_CANCELED. Only a test's own calls set what it sells (sell)
 * and grant a purchase (grant); finishBuy gives the result that the buy flow returns.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class StoreBillingService extends IInAppBillingService.Stub
{
	private final Context				context;
	private final Map<String, String>	prices		= new LinkedHashMap<String, String>();
	private final Set<String>			granted		= new HashSet<String>();
	private final Map<String, String>	owned		= new LinkedHashMap<String, String>();	// purchase token -> product id
	private String						strBuying;
	private int							nPurchases;

	public StoreBillingService(Context context)
	{
		this.context = context;
	}

	public void sell(String strProductId, String strPrice)
	{
		prices.put(strProductId, strPrice);
	}

	public void grant(String strProductId)
	{
		granted.add(strProductId);
	}

	// Ends the buy flow that getBuyIntent started: its result code, with its data put into data
	public int finishBuy(Intent data)
	{
		if (strBuying == null || !granted.contains(strBuying))
		{
			return Activity.RESULT_CANCELED;
		}
		if (owned.containsValue(strBuying))
		{
			return 7;
		}
		String strToken = "purchase-" + (++nPurchases);
		owned.put(strToken, strBuying);
		data.putExtra("INAPP_PURCHASE_DATA", purchaseData(strBuying, strToken));
		return Activity.RESULT_OK;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String strProductId : skusBundle.getStringArrayList("ITEM_ID_LIST"))
		{
			if (prices.containsKey(strProductId))
			{
				details.add("{\"productId\":" + JSONObject.quote(strProductId) + ",\"price\":" + JSONObject.quote(prices.get(strProductId)) + "}");
			}
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		if (!prices.containsKey(sku))
		{
			return response(4);
		}
		// The store answers getBuyIntent for an item already owned with response 7; this always
		// answers 0 and leaves that case to finishBuy.
		strBuying = sku;
		Intent buyIntent = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku);
		Bundle bundle = response(0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> items	= new ArrayList<String>();
		ArrayList<String> data	= new ArrayList<String>();
		for (Map.Entry<String, String> purchase : owned.entrySet())
		{
			items.add(purchase.getValue());
			// The purchase data holds only productId and purchaseToken, and no
			// INAPP_DATA_SIGNATURE_LIST is returned, unlike the store's fuller purchase JSON and
			// signatures.
			data.add(purchaseData(purchase.getValue(), purchase.getKey()));
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}

	private static Bundle response(int nCode)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", nCode);
		return bundle;
	}

	private static String purchaseData(String strProductId, String strToken)
	{
		return "{\"productId\":" + JSONObject.quote(strProductId) + ",\"purchaseToken\":" + JSONObject.quote(strToken) + "}";
	}
}
