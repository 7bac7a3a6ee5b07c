package eiga.mimasu.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.IInAppBillingService;

import eiga.mimasu.videoplayer.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class PremiumTest extends AppTestCase {

    private SharedPreferences subscription() {
        return app.getSharedPreferences(MainActivity.MyPrefsSubscription, Context.MODE_PRIVATE);
    }

    private static boolean marked(Dialog dialog, int planId) {
        return shadowOf(dialog.findViewById(planId).getBackground()).getCreatedFromResId() == R.drawable.premium_box;
    }

    private static Dialog openPlans(MainActivity activity) {
        activity.findViewById(R.id.llGoPremium).performClick();
        idle();
        Dialog plans = ShadowDialog.getLatestDialog();
        assertTrue(plans.isShowing());
        return plans;
    }

    @Test
    public void plansDialogMarksOneYearFirstThenTheTappedPlan() {
        Dialog plans = openPlans(startMain());
        assertTrue(marked(plans, R.id.llOneYear));
        assertFalse(marked(plans, R.id.llOneMonth));
        assertFalse(marked(plans, R.id.llThreeMonth));

        plans.findViewById(R.id.llOneMonth).performClick();
        assertTrue(marked(plans, R.id.llOneMonth));
        assertFalse(marked(plans, R.id.llOneYear));
        assertFalse(marked(plans, R.id.llThreeMonth));
    }

    @Test
    public void purchaseTheStoreDoesNotAcknowledgeStoresNoRemoveAds() throws Exception {
        MainActivity activity = startMain();
        openPlans(activity);
        Purchase purchase = new Purchase("{\"productId\":\"" + MainActivity.PLAN_1_YEAR + "\",\"purchaseToken\":\"token\"}", "signature");
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        idle();

        assertEquals(activity.getString(R.string.msg_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(subscription().contains(MainActivity.removeAds));
        assertFalse(subscription().getBoolean(MainActivity.removeAds, true));
    }

    @Test
    public void subscriptionCheckOnResumeSetsAndClearsRemoveAds() {
        IInAppBillingService.Stub.setOwnedPurchases(Collections.singletonList("{\"productId\":\"" + MainActivity.PLAN_1_MON + "\"}"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(subscription().getBoolean(MainActivity.removeAds, false));
        assertEquals(View.GONE, controller.get().findViewById(R.id.native_banner_ad_container).getVisibility());

        IInAppBillingService.Stub.setOwnedPurchases(Collections.<String>emptyList());
        controller.pause().resume();
        idle();
        assertFalse(subscription().getBoolean(MainActivity.removeAds, true));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.native_banner_ad_container).getVisibility());
    }

    @Test
    public void startChecksForAnUpdateAndStartsNoFlowWithoutAStore() {
        MainActivity activity = startMain();
        idle();
        assertEquals(1, ShadowLog.getLogsForTag("UpdateManager").size());
        assertTrue(ShadowLog.getLogsForTag("UpdateManager").get(0).msg.startsWith("Update check failed"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
