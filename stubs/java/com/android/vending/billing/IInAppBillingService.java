/*
 * Stand-in for the store's in-app billing service interface, which can't be had here, in the shape that
 * the AIDL compiler gives it: the four calls that DGKitActivity makes, and a Stub extending Binder with
 * asInterface. A local binder only: there is no proxy for another process.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService
	{
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder binder)
		{
			// A binder from another process has no local interface, so this gives null, where
			// AIDL-generated asInterface would wrap it in a Proxy.
			IInterface localInterface = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
			return localInterface instanceof IInAppBillingService ? (IInAppBillingService) localInterface : null;
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
