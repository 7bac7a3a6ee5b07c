/*
 * Checks the premium flow against the billing service set up in AppTestCase, which holds a list of
 * owned purchases and logs each buy request under its own tag. openPlans opens the plan dialog and
 * waits on the looper until the prices arrive. Buy attempts are then read back from that log in
 * order. Purchases are fed straight to onPurchasesUpdated, and the outcome is read from the
 * removeAds flag in the subscription preferences, the banner container's visibility and the
 * toasts. The last test checks that the update check at start logs a single failure and starts
 * nothing.
 */
package eiga.mimasu.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.IInAppBillingService;

import eiga.mimasu.videoplayer.activity.MainActivity;

import host.PlayStoreBillingService;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PremiumTest extends AppTestCase {

    /**
     * Shared by every purchase update in this class; only the OK response code is set.
     */
    private static final BillingResult OK =
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

    private SharedPreferences subscription() {
        return app.getSharedPreferences(MainActivity.MyPrefsSubscription, Context.MODE_PRIVATE);
    }

    private static boolean marked(Dialog dialog, int planId) {
        // A plan box counts as marked when its background was created from the premium_box
        // drawable; any other background means unmarked.
        return shadowOf(dialog.findViewById(planId).getBackground()).getCreatedFromResId() == R.drawable.premium_box;
    }

    /**
     * Go premium, then the wait for the store: the "Loading" box closes and the prices show.
     */
    private static Dialog openPlans(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.llGoPremium).performClick();
        idle();
        Dialog plans = ShadowDialog.getLatestDialog();
        assertTrue(plans.isShowing());
        // The one-year label stays empty until the prices arrive, so its text is what the wait is
        // polled on.
        until(() -> !text(plans.getWindow().getDecorView(), R.id.lblOneYear).isEmpty());
        // Once the prices show, no loading ProgressDialog may still be on screen.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
        return plans;
    }

    /**
     * Keeps only the messages that start with "Buy request", in the order they were logged, so
     * index 1 is the second attempt.
     */
    private static List<String> buyRequests() {
        List<String> requests = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PlayStoreBillingService.TAG)) {
            if (item.msg.startsWith("Buy request")) {
                requests.add(item.msg);
            }
        }
        return requests;
    }

    private static Purchase purchase(String token) throws JSONException {
        // The product is always the one-year plan; only the token differs, so an owned purchase
        // and a not-owned one can be told apart.
        return new Purchase("{\"productId\":\"" + MainActivity.PLAN_1_YEAR + "\",\"purchaseToken\":\"" + token + "\"}", "signature");
    }

    @Test
    public void plansShowTheStorePricesAndContinueBuysTheMarkedPlanUnpaid() throws Exception {
        MainActivity activity = startMain();
        Dialog plans = openPlans(activity);
        View screen = plans.getWindow().getDecorView();
        assertEquals("$1.99", text(screen, R.id.lblOneMonth));
        assertEquals("$4.99", text(screen, R.id.lblThreeMonth));
        assertEquals("$14.99", text(screen, R.id.lblOneYear));
        // The one-year plan is marked before any tap.
        assertTrue(marked(plans, R.id.llOneYear));

        plans.findViewById(R.id.llThreeMonth).performClick();
        assertTrue(marked(plans, R.id.llThreeMonth));
        assertFalse(marked(plans, R.id.llOneYear));
        // Continue must buy the marked plan, now three months, and the service logs that request
        // as not paid.
        plans.findViewById(R.id.btnContinue).performClick();
        idle();
        assertEquals(Collections.singletonList("Buy request for " + MainActivity.PLAN_3_MON + ": not paid"), buyRequests());

        // Closing and reopening the dialog resets the mark to one year, as the next check shows.
        plans.findViewById(R.id.btnBack).performClick();
        plans = openPlans(activity);
        assertTrue(marked(plans, R.id.llOneYear));
        plans.findViewById(R.id.btnContinue).performClick();
        idle();
        assertEquals("Buy request for " + MainActivity.PLAN_1_YEAR + ": not paid", buyRequests().get(1));
        // No toast and no removeAds flag: an unpaid request must not grant premium.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(subscription().getBoolean(MainActivity.removeAds, false));
    }

    @Test
    public void theStoreAcknowledgesOnlyAnOwnedPurchase() throws Exception {
        MainActivity activity = startMain();
        Dialog plans = openPlans(activity);
        // This purchase is not in the service's owned list, so acknowledgement must fail.
        activity.onPurchasesUpdated(OK, Collections.singletonList(purchase("not-owned")));
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.msg_fail), ShadowToast.getTextOfLatestToast());
        // The default of true makes this fail if the key was never written, so the failure path
        // must store false.
        assertFalse(subscription().getBoolean(MainActivity.removeAds, true));

        // Once the same purchase JSON is owned, its acknowledgement succeeds.
        IInAppBillingService.Stub.setOwnedPurchases(Collections.singletonList(purchase("owned").getOriginalJson()));
        activity.onPurchasesUpdated(OK, Collections.singletonList(purchase("owned")));
        // The wait is for a second toast, since the latest toast is still the failure one until
        // then.
        until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.msg_success_purchase), ShadowToast.getTextOfLatestToast());
        assertTrue(subscription().getBoolean(MainActivity.removeAds, false));
        // Premium hides the banner container and closes the plan dialog.
        assertEquals(View.GONE, activity.findViewById(R.id.native_banner_ad_container).getVisibility());
        assertFalse(plans.isShowing());
    }

    @Test
    public void subscriptionCheckOnResumeSetsAndClearsRemoveAds() {
        // The one-month plan is owned before start, so the check when the activity first resumes
        // already finds it.
        IInAppBillingService.Stub.setOwnedPurchases(Collections.singletonList("{\"productId\":\"" + MainActivity.PLAN_1_MON + "\"}"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(subscription().getBoolean(MainActivity.removeAds, false));
        assertEquals(View.GONE, controller.get().findViewById(R.id.native_banner_ad_container).getVisibility());

        IInAppBillingService.Stub.setOwnedPurchases(Collections.<String>emptyList());
        // Pause followed by resume runs the check again, now with nothing owned, so removeAds
        // clears and the banner returns.
        controller.pause().resume();
        idle();
        assertFalse(subscription().getBoolean(MainActivity.removeAds, true));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.native_banner_ad_container).getVisibility());
    }

    @Test
    public void startChecksForAnUpdateAndStartsNoFlowWithoutAStore() {
        MainActivity activity = startMain();
        idle();
        // Exactly one UpdateManager entry, a failure, and no activity started for result.
        assertEquals(1, ShadowLog.getLogsForTag("UpdateManager").size());
        assertTrue(ShadowLog.getLogsForTag("UpdateManager").get(0).msg.startsWith("Update check failed"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
