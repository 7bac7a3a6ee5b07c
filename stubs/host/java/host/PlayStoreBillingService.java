/*
 * Stand-in for the Play Store's in-app billing service (package com.android.vending), which the
 * host can't have. The billing library (com.android.billingclient:billing 4.0.0) finds it by the
 * action InAppBillingService.BIND, binds it and calls it through Binder transactions of the
 * interface IInAppBillingService. It answers: billing supported; the sku details of its catalog,
 * this app's three subscriptions as the store lists them; every buy request unpaid
 * (USER_CANCELED); an acknowledgement only for a purchase token that is owned. Owned purchases
 * are only those a test set with IInAppBillingService.Stub.setOwnedPurchases, the list that the
 * app's subscription check reads too. It is the host's part, used by the tests and by the start
 * (AppStart), not by the app.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import eiga.mimasu.videoplayer.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;

public class PlayStoreBillingService extends Binder {

    public static final String TAG = "PlayStoreBillingService";

    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    private static final ComponentName COMPONENT =
            new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");

    // the interface's transaction codes that the library calls
    private static final int IS_BILLING_SUPPORTED = 1;
    private static final int GET_BUY_INTENT_EXTRA_PARAMS = 8;
    private static final int GET_SKU_DETAILS_EXTRA_PARAMS = 901;
    private static final int ACKNOWLEDGE_PURCHASE = 902;

    // response codes
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;

    /**
     * The store's listing of this app: product id, price, price in micros, billing period.
     */
    private static final Object[][] CATALOG = {
            {MainActivity.PLAN_1_MON, "$1.99", 1990000L, "P1M"},
            {MainActivity.PLAN_3_MON, "$4.99", 4990000L, "P3M"},
            {MainActivity.PLAN_1_YEAR, "$14.99", 14990000L, "P1Y"},
    };

    /**
     * Puts the service in place for this application: the store's package with the service that
     * answers the BIND action, and this binder for every bindService.
     */
    public static void install(Context context) throws PackageManager.NameNotFoundException {
        ServiceInfo service = new ServiceInfo();
        service.packageName = COMPONENT.getPackageName();
        service.name = COMPONENT.getClassName();
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.addOrUpdateService(service);
        packageManager.addIntentFilterForService(COMPONENT,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf((Application) context.getApplicationContext())
                .setComponentNameAndServiceForBindService(COMPONENT, new PlayStoreBillingService());
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != IS_BILLING_SUPPORTED && code != GET_BUY_INTENT_EXTRA_PARAMS
                && code != GET_SKU_DETAILS_EXTRA_PARAMS && code != ACKNOWLEDGE_PURCHASE) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        data.readInt(); // API version
        String packageName = data.readString();
        reply.writeNoException();
        switch (code) {
            case IS_BILLING_SUPPORTED:
                reply.writeInt(OK);
                break;
            case GET_SKU_DETAILS_EXTRA_PARAMS: {
                String type = data.readString();
                ArrayList<String> asked = readBundle(data).getStringArrayList("ITEM_ID_LIST");
                Bundle answer = response(OK);
                answer.putStringArrayList("DETAILS_LIST", skuDetails(type, asked));
                writeBundle(reply, answer);
                break;
            }
            case GET_BUY_INTENT_EXTRA_PARAMS: {
                String sku = data.readString();
                Log.i(TAG, "Buy request for " + sku + ": not paid");
                writeBundle(reply, response(USER_CANCELED));
                break;
            }
            default: {
                String purchaseToken = data.readString();
                boolean owned = owns(packageName, purchaseToken);
                Log.i(TAG, "Acknowledgement of " + purchaseToken + ": " + (owned ? "owned" : "not owned"));
                writeBundle(reply, response(owned ? OK : ITEM_NOT_OWNED));
                break;
            }
        }
        return true;
    }

    private static ArrayList<String> skuDetails(String type, ArrayList<String> asked) {
        ArrayList<String> details = new ArrayList<>();
        for (Object[] item : CATALOG) {
            if (!"subs".equals(type) || !asked.contains(item[0])) {
                continue;
            }
            try {
                details.add(new JSONObject()
                        .put("productId", item[0])
                        .put("type", type)
                        .put("price", item[1])
                        .put("price_amount_micros", item[2])
                        .put("price_currency_code", "USD")
                        .put("subscriptionPeriod", item[3])
                        .toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return details;
    }

    /**
     * Whether a purchase that the owned list holds has this token.
     */
    private boolean owns(String packageName, String purchaseToken) throws RemoteException {
        Bundle owned = IInAppBillingService.Stub.asInterface(this).getPurchases(3, packageName, "subs", null);
        for (String purchase : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
            try {
                if (new JSONObject(purchase).optString("purchaseToken").equals(purchaseToken)) {
                    return true;
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    private static Bundle response(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        return bundle;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
    }

    private static void writeBundle(Parcel reply, Bundle bundle) {
        reply.writeInt(1);
        bundle.writeToParcel(reply, 0);
    }
}
