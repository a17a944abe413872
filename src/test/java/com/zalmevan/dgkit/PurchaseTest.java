/*
 * Robolectric tests of in-app purchases against the StoreBillingService that Host binds. Each test
 * sets prices and grants, calls iapPurchase, then finishes the store's buy flow and hands its
 * result to onActivityResult. The outcome is read from the last line in the engine log.
 */
package com.zalmevan.dgkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// In-app purchases, against the store stand-in that answers unpaid.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PurchaseTest
{
	private DGKitActivity activity;

	@Before
	public void launch() throws Exception
	{
		activity = Host.launch().get();
		Host.store.sell("gem", "0,99 EUR");
		Host.store.sell("coins", "1,99 EUR");
	}

	// Does the store's part of the buy flow, then hands its result back as Android would
	private void finishBuy()
	{
		Intent data = new Intent();
		int nResult = Host.store.finishBuy(data);
		// The result goes back under request code 123, with the store's result code and data
		// passed on unchanged.
		shadowOf(activity).callOnActivityResult(123, nResult, data);
	}

	private String lastEngineCall() throws Exception
	{
		List<String> log = Host.engineLog(activity);
		return log.get(log.size() - 1);
	}

	@Test
	public void unpaidPurchaseFails() throws Exception
	{
		assertTrue(activity.iapPurchase(false, "gem"));
		finishBuy();
		// The item was never granted, so the store cancels. The engine hears ERROR, false, and
		// nothing is owned.
		assertEquals("NativeOnIAPPurchaseComplete(ERROR, false)", lastEngineCall());
		assertFalse(activity.iapIsPurchased("gem"));
	}

	@Test
	public void grantedPurchaseSucceedsAndOnlyAConsumableIsConsumed() throws Exception
	{
		Host.store.grant("gem");
		Host.store.grant("coins");

		assertTrue(activity.iapPurchase(false, "gem"));
		finishBuy();
		assertEquals("NativeOnIAPPurchaseComplete(gem, true)", lastEngineCall());

		assertTrue(activity.iapPurchase(true, "coins"));
		finishBuy();
		assertEquals("NativeOnIAPPurchaseComplete(coins, true)", lastEngineCall());

		assertTrue(activity.iapIsPurchased("gem"));
		// Gem was bought without the consumable flag and stays owned. Coins was bought with it and
		// consumed, so the store no longer lists it.
		assertFalse(activity.iapIsPurchased("coins"));
	}

	@Test
	public void alreadyOwnedConsumableIsConsumedAndBoughtAgainOnce() throws Exception
	{
		Host.store.grant("coins");
		activity.iapPurchase(false, "coins");
		finishBuy();

		activity.iapPurchase(true, "coins");
		Intent data = new Intent();
		// Coins is still owned from the first buy, so the store returns 7. The activity must
		// consume it on that result, after which a second finishBuy succeeds.
		assertEquals(7, Host.store.finishBuy(data));
		shadowOf(activity).callOnActivityResult(123, 7, data);
		assertFalse(activity.iapIsPurchased("coins"));
		finishBuy();
		assertEquals("NativeOnIAPPurchaseComplete(coins, true)", lastEngineCall());

		activity.iapPurchase(true, "coins");
		shadowOf(activity).callOnActivityResult(123, 7, new Intent());
		shadowOf(activity).callOnActivityResult(123, 7, new Intent());
		// Two owned results in a row with empty data end in ERROR, so the activity retries only
		// once.
		assertEquals("NativeOnIAPPurchaseComplete(ERROR, false)", lastEngineCall());
	}

	@Test
	public void catalogueGivesPricesAndRefusesUnknownItems() throws Exception
	{
		assertEquals("0,99 EUR", activity.iapGetPrice("gem"));
		// An item the store does not sell has no price, and buying it is refused at once.
		assertNull(activity.iapGetPrice("unknown"));
		assertFalse(activity.iapPurchase(false, "unknown"));
	}
}
