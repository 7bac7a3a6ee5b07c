/*
 * Stand-in for the Play Store's in-app billing service (com.android.vending.billing), which no
 * package serves. It answers unpaid: no owned purchases, unless a test's own call sets some.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IInAppBillingService {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub implements IInAppBillingService {

        private static final ArrayList<String> ownedPurchases = new ArrayList<>();

        /**
         * There is no store to bind to here, so any binder, null too, gives this stand-in.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return new Stub() {
                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(ownedPurchases));
                    return bundle;
                }
            };
        }

        /**
         * For tests only: the purchase data the stand-in reports as owned from now on.
         */
        public static void setOwnedPurchases(List<String> purchaseDataList) {
            ownedPurchases.clear();
            ownedPurchases.addAll(purchaseDataList);
        }
    }
}
