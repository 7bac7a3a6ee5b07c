/*
 * Runs the main screen of a video player: a two-page pager with a folder list and a video list,
 * kept in step with a segment tab control, plus a navigation drawer and a native banner ad.
 * onCreate wires the views and listeners, and onResume reads the RemoveAds preference to decide
 * whether the banner is hidden or loaded. The premium dialog offers three subscription plans and
 * connects a BillingClient that fetches their prices and launches the purchase. onPurchasesUpdated
 * acknowledges each purchase and saves the outcome under the same preference key. The static
 * sharedpreferences, isSubscribe, subscription_id and skuDetailList are shared by the screen,
 * dialog and billing callbacks.
 */
package eiga.mimasu.videoplayer.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.vending.billing.IInAppBillingService;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;

import eiga.mimasu.videoplayer.Ads.FacebookAdsManage;
import eiga.mimasu.videoplayer.Animation.Anim;
import eiga.mimasu.videoplayer.ProgressBar.DialogProgressBar;
import eiga.mimasu.videoplayer.R;
import eiga.mimasu.videoplayer.RateUs.AppRate;
import eiga.mimasu.videoplayer.TabLayout.OnTabSelectListener;
import eiga.mimasu.videoplayer.TabLayout.SegmentTabLayout;
import eiga.mimasu.videoplayer.adapter.TabLayoutAdapter;
import eiga.mimasu.videoplayer.fragment.FolderListFragment;
import eiga.mimasu.videoplayer.fragment.VideoListFragment;
import eiga.mimasu.videoplayer.update.UpdateManager;
import eiga.mimasu.videoplayer.update.UpdateManagerConstant;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, PurchasesUpdatedListener {
    /**
     * Static handle to the MyPrefsSubscription preferences, assigned in onCreate and again in
     * premiumNoAdsDialog. This class reads the productId key and writes only the removeAds
     * boolean, in acknowledgePurchase and checkSubscription.
     */
    public static SharedPreferences sharedpreferences;
    public static final String MyPrefsSubscription = "MyPrefsSubscription";
    /**
     * Key whose string value is compared against the PLAN_ constants to preselect a plan row in
     * the premium dialog.
     */
    public static final String productId = "productId";
    /**
     * Boolean key that holds whether ads are removed, written after a purchase acknowledgement or
     * a subscription check and read in onResume and onBackPressed.
     */
    public static final String removeAds = "RemoveAds";

    private ViewPager viewPager;
    private SegmentTabLayout tab;
    /**
     * Tab order must match the fragment order added in setupViewPager: index 0 is the folder page
     * and index 1 the video page, and onClick relies on the same indices.
     */
    private String[] mTitles = new String[]{"Folder", "Video"};

    private ImageView imgMenu, imgGift;
    private DrawerLayout drawerLayout;
    private LinearLayout llAllVideo, llFolderList, llShareApp, llRate, llGoPremium, llGift, llPremium, llOneMonth, llOneYear, llThreeMonth;
    private NavigationView navigationView;
    private Anim anim;
    private ImageView imgSearch;
    private TextView btnContinue, lblOneMonth, lblOneYear, lblThreeMonth, lblBestChoice, lblTitleOneMonth, lblTitleOneYear, lblTitleThreeMonth, lblTitle, lblAppTitle, lblAppSubTitle, lblGoPremium, lblPremium;
    private ImageView btnBack;

    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable, so only a second
     * press inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Cached subscription state, refreshed from preferences before each use and overwritten by the
     * billing and service callbacks.
     */
    private boolean isSubscribe = false;
    private DialogProgressBar progressBar;
    private NativeAdLayout nativeAdLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        // Keep Screen ON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        UpdateManager.Builder(this).mode(UpdateManagerConstant.FLEXIBLE).start();

        // Read locally stored purchase data
        sharedpreferences = getSharedPreferences(MyPrefsSubscription, Context.MODE_PRIVATE);
        // The stored plan id is kept in subscribedPackage so the premium dialog can highlight the
        // plan already owned; when the key is absent the field stays null.
        if (sharedpreferences.contains(productId)) {
            subscribedPackage = sharedpreferences.getString(productId, "");
        }

        // Create a Rate Dialog
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(4)
                .setRemindInterval(2)
                .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);

        // The same container is found again by id in the billing callbacks, so both references
        // point at one view.
        nativeAdLayout = (NativeAdLayout) findViewById(R.id.native_banner_ad_container);
        anim = new Anim();
        progressBar = new DialogProgressBar(this);

        lblTitle = findViewById(R.id.lblTitle);
        // The gradient width is measured from the label's current text, so labels must be found
        // after inflation and styled before any text change; later text changes keep the old
        // gradient span.
        gradientTextView(lblTitle);

        lblAppTitle = findViewById(R.id.lblAppTitle);
        gradientTextView(lblAppTitle);

        lblAppSubTitle = findViewById(R.id.lblAppSubTitle);
        gradientTextView(lblAppSubTitle);

        llGoPremium = (LinearLayout) findViewById(R.id.llGoPremium);
        llGoPremium.setOnClickListener(this);

        lblGoPremium = findViewById(R.id.lblGoPremium);
        gradientTextView(lblGoPremium);

        lblPremium = findViewById(R.id.lblPremium);
        gradientTextView(lblPremium);

        llGift = (LinearLayout) findViewById(R.id.llGift);
        llGift.setOnClickListener(this);

        llPremium = (LinearLayout) findViewById(R.id.llPremium);
        llPremium.setOnClickListener(this);

        imgMenu = (ImageView) findViewById(R.id.imgMenu);
        imgMenu.setOnClickListener(this);

        imgGift = (ImageView) findViewById(R.id.imgGift);
        imgGift.setOnClickListener(this);

        imgSearch = (ImageView) findViewById(R.id.imgSearch);
        imgSearch.setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        if (navigationView != null) {
            // Child 0 of the NavigationView is cast to NavigationMenuView, and only its vertical
            // scrollbar is turned off; both null checks let a missing view skip this step.
            NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (navigationMenuView != null) {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        }

        tab = (SegmentTabLayout) findViewById(R.id.tab);
        tab.setTabData(mTitles);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With only two pages and an offscreen limit of 1, the page that is not shown is kept
        // alive, so both fragments keep their state while switching.
        viewPager.setOffscreenPageLimit(1);
        setupViewPager(viewPager);

        // This listener and the tab listener below form a two-way link: a swipe moves the tab
        // highlight, and a tab tap moves the pager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tab.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        llAllVideo = (LinearLayout) findViewById(R.id.llAllVideo);
        llAllVideo.setOnClickListener(this);

        llFolderList = (LinearLayout) findViewById(R.id.llFolderList);
        llFolderList.setOnClickListener(this);

        llShareApp = (LinearLayout) findViewById(R.id.llShareApp);
        llShareApp.setOnClickListener(this);

        llRate = (LinearLayout) findViewById(R.id.llRate);
        llRate.setOnClickListener(this);

    }

    private void gradientTextView(TextView text) {
        // The width comes from the paint's font and the current text. The gradient runs from (0,0)
        // to (width, text size), so a 200 px wide, 40 px tall label gets a gradient along the line
        // to (200,40). The null positions array spreads the two colors evenly, and CLAMP repeats
        // the end colors beyond that line.
        float width = text.getPaint().measureText(text.getText().toString());

        // Paint the text with a horizontal gradient across its width
        Shader textShader = new LinearGradient(0f, 0f, width, text.getTextSize(),
                new int[]{
                        Color.parseColor("#85E9FC"),
                        Color.parseColor("#73ABFA"),
                }, null, Shader.TileMode.CLAMP);
        text.getPaint().setShader(textShader);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Fragment order sets the page indices used everywhere else: FolderListFragment is page 0
        // and VideoListFragment is page 1. Titles are empty because the SegmentTabLayout draws
        // mTitles itself.
        TabLayoutAdapter adapter = new TabLayoutAdapter(getSupportFragmentManager());
        adapter.addFragment(new FolderListFragment(), "");
        adapter.addFragment(new VideoListFragment(), "");
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // checkSubscription only starts a service bind; its result is written to the removeAds key
        // when the connection callback runs. The read below therefore sees whatever value was
        // saved before.
        checkSubscription();

        isSubscribe = sharedpreferences.getBoolean(removeAds, false);
        // When subscribed, the banner container is hidden. Otherwise any previous banner views are
        // removed first, so each resume loads one fresh banner into an empty container.
        if (isSubscribe) {
            nativeAdLayout.setVisibility(View.GONE);
        } else {
            nativeAdLayout.removeAllViews();
            nativeAdLayout.setVisibility(View.VISIBLE);
            FacebookAdsManage.getInstance().loadFacebookBannerAd(this, nativeAdLayout, R.layout.native_facebook_banner_ad);
        }
    }

    @Override
    public void onBackPressed() {

        // The drawer is looked up by id again; it is the same view held in drawerLayout.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press, so the exit logic below runs only while the drawer
        // is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // This branch is reached only by a second press within 2000 ms of the first.
            if (doubleBackToExitPressedOnce) {
                // The flag is re-read from preferences so a purchase saved since the last resume
                // skips the exit ad.
                isSubscribe = sharedpreferences.getBoolean(removeAds, false);
                if (isSubscribe) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The progress dialog covers the ad load. A dismissed ad and a load error both
                    // end in setResult and finish, so the activity exits either way.
                    progressBar.show();
                    InterstitialAd interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_id));
                    interstitialAd.loadAd();
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            // Interstitial ad displayed callback
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            // Interstitial dismissed callback
                            if (progressBar != null && progressBar.isShowing()) {
                                progressBar.dismiss();
                            }
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Ad error callback
                            if (progressBar != null && progressBar.isShowing()) {
                                progressBar.dismiss();
                            }
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Interstitial ad is loaded and ready to be displayed
                            if (interstitialAd.isAdLoaded()) {
                                interstitialAd.show();
                                if (progressBar != null && progressBar.isShowing()) {
                                    progressBar.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Ad clicked callback
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Ad impression logged callback
                        }
                    });
                }
                // Returning here keeps the second press from re-arming the flag and showing the
                // toast again.
                return;
            }
            // First press: arm the flag and tell the user. For example, a press at 0 s arms it, a
            // press at 1.5 s exits, but a press at 2.5 s finds the flag reset and only shows the
            // toast again.
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click back again to exit.", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgMenu:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.llAllVideo:
                // Index 1 is the video page from setupViewPager. The tab and the pager are both
                // set so the highlight matches even if one does not notify the other.
                tab.setCurrentTab(1);
                viewPager.setCurrentItem(1);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.llFolderList:
                // Index 0 is the folder page.
                tab.setCurrentTab(0);
                viewPager.setCurrentItem(0);
                drawerLayout.closeDrawer(GravityCompat.START);

                break;
            case R.id.llRate:
                drawerLayout.closeDrawer(GravityCompat.START);
                // Opens the rating dialog directly from the drawer, outside the launch-count
                // conditions checked in onCreate.
                AppRate.with(this)
                        .showRateDialog(this);
                break;
            case R.id.llShareApp:
                drawerLayout.closeDrawer(GravityCompat.START);
                // Builds a plain-text share intent with the app name as subject and a
                // recommendation message built from this package id. The chooser lets the user
                // pick the receiving app.
                final String appName = "eiga.mimasu.videoplayer";
                Intent sendInt = new Intent(Intent.ACTION_SEND);
                sendInt.setType("text/plain");
                sendInt.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sendInt.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n"
                        + "https://play.google.com/store/apps/details?id=" + appName + "\n\n");
                startActivity(Intent.createChooser(sendInt, "choose one"));
                break;
            // Both premium entries open the same dialog; see premiumNoAdsDialog.
            case R.id.llGoPremium:
                premiumNoAdsDialog();
                break;
            case R.id.llGift:
                // The drawer is closed before the ad loads. Unlike the back-press flow, every ad
                // outcome here only closes the progress dialog and the activity stays open.
                drawerLayout.closeDrawer(GravityCompat.START);

                progressBar.show();
                InterstitialAd interstitial = new InterstitialAd(this, getString(R.string.interstitial_id));
                interstitial.loadAd();
                interstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial ad displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        if (progressBar != null && progressBar.isShowing()) {
                            progressBar.dismiss();
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        if (progressBar != null && progressBar.isShowing()) {
                            progressBar.dismiss();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                        if (interstitial.isAdLoaded()) {
                            interstitial.show();
                            if (progressBar != null && progressBar.isShowing()) {
                                progressBar.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });
                break;
            case R.id.llPremium:
                premiumNoAdsDialog();
                break;
            case R.id.imgGift:
                // Same ad flow as the drawer gift entry, but there is no drawer to close because
                // this button sits outside it.
                progressBar.show();
                InterstitialAd interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_id));
                interstitialAd.loadAd();
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial ad displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        if (progressBar != null && progressBar.isShowing()) {
                            progressBar.dismiss();
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        if (progressBar != null && progressBar.isShowing()) {
                            progressBar.dismiss();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                        if (interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                            if (progressBar != null && progressBar.isShowing()) {
                                progressBar.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });
                break;
            case R.id.imgSearch:
                // Starts the search screen, then applies the right-to-left transition through
                // Anim.
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
                anim.setRightToLeft(this);
                break;
        }
    }

    /**
     * Kept as a field so the purchase acknowledgement and the subscription check can dismiss the
     * dialog when ads are removed.
     */
    private Dialog premiumNoAdsDialog;

    public void premiumNoAdsDialog() {
        // A new Dialog is built on each call and replaces the field, so callbacks only ever see
        // the latest one.
        premiumNoAdsDialog = new Dialog(MainActivity.this);
        premiumNoAdsDialog.setContentView(R.layout.dialog_premium_noads);
        // The dialog cannot be cancelled, so it closes only through btnBack or the dismiss calls
        // in the billing callbacks.
        premiumNoAdsDialog.setCancelable(false);
        premiumNoAdsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        premiumNoAdsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        premiumNoAdsDialog.getWindow().setGravity(Gravity.CENTER);

        // Preferences and the stored plan are re-read so the highlight reflects the latest saved
        // state.
        sharedpreferences = getSharedPreferences(MyPrefsSubscription, Context.MODE_PRIVATE);
        if (sharedpreferences.contains(productId)) {
            subscribedPackage = sharedpreferences.getString(productId, "");
        }

        lblOneMonth = premiumNoAdsDialog.findViewById(R.id.lblOneMonth);
        lblTitleOneMonth = premiumNoAdsDialog.findViewById(R.id.lblTitleOneMonth);
        lblOneYear = premiumNoAdsDialog.findViewById(R.id.lblOneYear);
        lblBestChoice = premiumNoAdsDialog.findViewById(R.id.lblBestChoice);
        lblTitleOneYear = premiumNoAdsDialog.findViewById(R.id.lblTitleOneYear);
        lblThreeMonth = premiumNoAdsDialog.findViewById(R.id.lblThreeMonth);
        lblTitleThreeMonth = premiumNoAdsDialog.findViewById(R.id.lblTitleThreeMonth);

        llOneMonth = premiumNoAdsDialog.findViewById(R.id.llOneMonth);
        llOneYear = premiumNoAdsDialog.findViewById(R.id.llOneYear);
        llThreeMonth = premiumNoAdsDialog.findViewById(R.id.llThreeMonth);

        // The yearly plan is the default choice and is highlighted before the stored plan is
        // checked.
        subscription_id = PLAN_1_YEAR;
        manageButton(false, true, false);

        // Non-cancelable loading dialog. It is dismissed in loadAllSKUs once the billing client is
        // ready.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading");
        dialog.show();
        // Both lists are recreated on every opening, so prices and details come only from this
        // opening's query.
        skuDetailList = new ArrayList<>();
        skuList = new ArrayList<>();
        // All three plan ids go into one subscription query.
        skuList.add(PLAN_1_MON);
        skuList.add(PLAN_3_MON);
        skuList.add(PLAN_1_YEAR);

        // A stored plan changes only the highlight; subscription_id stays on the yearly plan until
        // a plan row is tapped. An unknown id matches no case and leaves the yearly highlight.
        if (subscribedPackage != null && !subscribedPackage.isEmpty()) {
            switch (subscribedPackage) {
                case PLAN_1_MON:
                    manageButton(true, false, false);
                    break;
                case PLAN_1_YEAR:
                    manageButton(false, true, false);
                    break;
                case PLAN_3_MON:
                    manageButton(false, false, true);
                    break;
            }
        }
        // A new BillingClient is created and connected on every opening of the dialog.
        setupBillingClient();

        // Each plan row sets subscription_id and the highlight together, so Continue always buys
        // the highlighted plan.
        llOneMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subscription_id = PLAN_1_MON;
                manageButton(true, false, false);
            }
        });

        llOneYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subscription_id = PLAN_1_YEAR;
                manageButton(false, true, false);
            }
        });

        llThreeMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subscription_id = PLAN_3_MON;
                manageButton(false, false, true);
            }
        });

        btnBack = premiumNoAdsDialog.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the dialog; the billing client created for it stays as it is.
                premiumNoAdsDialog.dismiss();
            }
        });

        btnContinue = premiumNoAdsDialog.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getSkuDetail must run first to put the SkuDetails matching subscription_id into
                // skuDetails, which openPlanPurchaseDialog then passes to the billing flow.
                getSkuDetail();
                openPlanPurchaseDialog();
            }
        });
        premiumNoAdsDialog.show();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Callable only after premiumNoAdsDialog has found the plan views. The first true flag wins in
     * the order month, year, three-month; for example manageButton(true, true, false) highlights
     * one month. All false falls back to the yearly highlight. Every branch sets the labels to
     * white, so only the box backgrounds mark the choice.
     */
    private void manageButton(boolean btnOneMonth, boolean btnOneYear, boolean btnThreeMonth) {
        if (btnOneMonth) {
            llOneMonth.setBackground(getResources().getDrawable(R.drawable.premium_box));
            lblOneMonth.setTextColor(getResources().getColor(R.color.white));
            lblTitleOneMonth.setTextColor(getResources().getColor(R.color.white));

            llOneYear.setBackground(getResources().getDrawable(R.drawable.premium_unselect_box));
            lblBestChoice.setTextColor(getResources().getColor(R.color.white));
            lblTitleOneYear.setTextColor(getResources().getColor(R.color.white));
            lblOneYear.setTextColor(getResources().getColor(R.color.white));

            llThreeMonth.setBackground(getResources().getDrawable(R.drawable.premium_unselect_box));
            lblThreeMonth.setTextColor(getResources().getColor(R.color.white));
            lblTitleThreeMonth.setTextColor(getResources().getColor(R.color.white));
        } else if (btnOneYear) {
            llOneYear.setBackground(getResources().getDrawable(R.drawable.premium_box));
            lblBestChoice.setTextColor(getResources().getColor(R.color.white));
            lblTitleOneYear.setTextColor(getResources().getColor(R.color.white));
            lblOneYear.setTextColor(getResources().getColor(R.color.white));

            llOneMonth.setBackground(getResources().getDrawable(R.drawable.premium_unselect_box));
            lblOneMonth.setTextColor(getResources().getColor(R.color.white));
            lblTitleOneMonth.setTextColor(getResources().getColor(R.color.white));

            llThreeMonth.setBackground(getResources().getDrawable(R.drawable.premium_unselect_box));
            lblThreeMonth.setTextColor(getResources().getColor(R.color.white));
            lblTitleThreeMonth.setTextColor(getResources().getColor(R.color.white));
        } else if (btnThreeMonth) {
            llThreeMonth.setBackground(getResources().getDrawable(R.drawable.premium_box));
            lblThreeMonth.setTextColor(getResources().getColor(R.color.white));
            lblTitleThreeMonth.setTextColor(getResources().getColor(R.color.white));

            llOneYear.setBackground(getResources().getDrawable(R.drawable.premium_unselect_box));
            lblBestChoice.setTextColor(getResources().getColor(R.color.white));
            lblTitleOneYear.setTextColor(getResources().getColor(R.color.white));
            lblOneYear.setTextColor(getResources().getColor(R.color.white));

            llOneMonth.setBackground(getResources().getDrawable(R.drawable.premium_unselect_box));
            lblOneMonth.setTextColor(getResources().getColor(R.color.white));
            lblTitleOneMonth.setTextColor(getResources().getColor(R.color.white));
        } else {
            llOneYear.setBackground(getResources().getDrawable(R.drawable.premium_box));
            llOneMonth.setBackground(getResources().getDrawable(R.drawable.premium_unselect_box));
            llThreeMonth.setBackground(getResources().getDrawable(R.drawable.premium_unselect_box));
        }
    }

    // region  ---------------------- Google Billing Client ----------------------
    private ProgressDialog dialog;

    /**
     * Filled by the query callback in loadAllSKUs and searched by getSkuDetail.
     */
    private List<SkuDetails> skuDetailList;
    private ArrayList<String> skuList;
    /**
     * Plan id read from the productId preference; null when the key was never stored.
     */
    private String subscribedPackage;
    /**
     * Set when the legacy billing service connects in checkSubscription and cleared on disconnect.
     */
    private IInAppBillingService mService;

    /**
     * Each plan id is used both in the SKU query and to match the returned getSku values to their
     * price labels.
     */
    public static final String PLAN_1_MON = "eiga.mimasu.videoplayer_onemonth";
    public static final String PLAN_1_YEAR = "eiga.mimasu.videoplayer_oneyear";
    public static final String PLAN_3_MON = "eiga.mimasu.videoplayer_threemonths";

    /**
     * Plan id that Continue purchases; the plan rows and premiumNoAdsDialog reset it.
     */
    private String subscription_id = PLAN_1_YEAR;

    /**
     * Details of the chosen plan, set by getSkuDetail and read by openPlanPurchaseDialog.
     */
    private SkuDetails skuDetails;
    private BillingClient billingClient;

    private void setupBillingClient() {
        // setListener(this) routes every purchase result to onPurchasesUpdated. Pending purchases
        // are enabled on the builder.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup loads the plans; any other response code does nothing here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready, load the subscription plans
                    Log.e("Test", "billing setup successful");
                    loadAllSKUs();


                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect right away when the billing service disconnects
                billingClient.startConnection(this);
            }
        });
    }

    private void loadAllSKUs() {
        // Querying needs a connected client; otherwise only a log line is written.
        if (billingClient.isReady()) {


            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build();
            billingClient.querySkuDetailsAsync(params,
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            // The response is handled on the UI thread because it writes the price
                            // labels.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        Log.e("Test", "billing skudetails successful" + "\t skuDetailsList.size:- " + skuDetailsList.size());
                                        for (int i = 0; i < skuDetailsList.size(); i++) {
                                            Log.e("Test", "skuDetailsList:- " + skuDetailsList.get(i));
                                            SkuDetails skuDetails = skuDetailsList.get(i);
                                            // Each returned plan is appended, and its localized
                                            // price goes into the label whose plan id matches. An
                                            // id outside the three plans is still appended but
                                            // fills no label.
                                            skuDetailList.add(skuDetailsList.get(i));

                                            if (skuDetails.getSku().equals(PLAN_1_MON)) {
                                                lblOneMonth.setText(skuDetails.getPrice());

                                            } else if (skuDetails.getSku().equals(PLAN_3_MON)) {
                                                lblThreeMonth.setText(skuDetails.getPrice());
                                            } else if (skuDetails.getSku().equals(PLAN_1_YEAR)) {
                                                lblOneYear.setText(skuDetails.getPrice());

                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
            // The loading dialog is closed as soon as the query is issued; the prices fill in
            // later, when the response callback runs.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            Log.e("Test", "Billing Client not ready");
        }

    }


    /**
     * Linear search that stops at the first plan whose id equals subscription_id. If none matches,
     * skuDetails keeps its previous value, which is null until a match has been found once.
     */
    private void getSkuDetail() {
        Log.e("Test", "skuDetailList.size():- " + skuDetailList.size());
        for (int i = 0; i < skuDetailList.size(); i++) {
            if (skuDetailList.get(i).getSku().equals(subscription_id)) {
                skuDetails = skuDetailList.get(i);
                Log.e("Test", "sku Detail:- " + skuDetails);
                break;
            }
        }
    }

    private void openPlanPurchaseDialog() {
        // The flow is launched with this activity as host, and the outcome arrives in
        // onPurchasesUpdated.
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        billingClient.launchBillingFlow(MainActivity.this, params);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Only an OK result with a non-null list is acted on, and each purchase's token is
        // acknowledged separately. Cancellation and other errors are only logged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            Log.d("Test", "purchase success");
            for (int i = 0; i < purchases.size(); i++) {
                acknowledgePurchase(purchases.get(i).getPurchaseToken());
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d("Test", "user cancelled");
        } else {
            Log.d("Test", "error");
        }
    }

    /**
     * The acknowledgement response decides isSubscribe. The callback switches to the UI thread
     * because it updates views and shows a toast. Both outcomes write removeAds, so a failed
     * acknowledgement stores false.
     */
    private void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Test", "responseCode:- " + billingResult.getResponseCode() + "\t getDebugMessage:- " + billingResult.getDebugMessage());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            isSubscribe = true;
                            displayPopup(getString(R.string.msg_success_purchase));
                            // Hides the same banner container held in nativeAdLayout.
                            findViewById(R.id.native_banner_ad_container).setVisibility(View.GONE);
                            if (premiumNoAdsDialog != null && premiumNoAdsDialog.isShowing()) {
                                premiumNoAdsDialog.dismiss();
                            }
                        } else {
                            isSubscribe = false;
                            displayPopup(getString(R.string.msg_fail));
                        }
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putBoolean(removeAds, isSubscribe);
                        // commit writes synchronously, so the next onResume or back press reads
                        // the new value.
                        editor.commit();
                    }
                });
            }
        });
    }

    /**
     * Shows a short toast with the given message.
     */
    private void displayPopup(String str) {
        Toast.makeText(MainActivity.this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks the older in-app billing service for owned items of type subs. A non-empty purchase
     * data list counts as subscribed and hides the banner; an empty or missing list shows and
     * loads the banner. Both branches close the premium dialog if it is open and save the result
     * under removeAds.
     */
    private void checkSubscription() {

        // Check whether the app was previously subscribed
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Binding a service needs an explicit package for this action intent, so it is limited to
        // com.android.vending.
        serviceIntent.setPackage("com.android.vending");
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // The null continuation token asks for the first page of results. A
                    // RemoteException is only printed, leaving the stored flag unchanged.
                    Bundle ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);
                    ArrayList<String> purchaseDataList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    if (purchaseDataList != null && !purchaseDataList.isEmpty()) {
                        // you have an active subscription
                        isSubscribe = true;
                        findViewById(R.id.native_banner_ad_container).setVisibility(View.GONE);
                        if (premiumNoAdsDialog != null && premiumNoAdsDialog.isShowing()) {
                            premiumNoAdsDialog.dismiss();
                        }
                    } else {
                        isSubscribe = false;
                        findViewById(R.id.native_banner_ad_container).setVisibility(View.VISIBLE);
                        FacebookAdsManage.getInstance().loadFacebookBannerAd(MainActivity.this, (NativeAdLayout) findViewById(R.id.native_banner_ad_container), R.layout.native_facebook_banner_ad);
                        if (premiumNoAdsDialog != null && premiumNoAdsDialog.isShowing()) {
                            premiumNoAdsDialog.dismiss();
                        }
                    }
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(removeAds, isSubscribe);
                    editor.commit();

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        // BIND_AUTO_CREATE creates the service if needed; the results arrive only through
        // onServiceConnected above.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        unbindService(serviceConnection);
    }

// endregion -----------------------------------------------------------
}
