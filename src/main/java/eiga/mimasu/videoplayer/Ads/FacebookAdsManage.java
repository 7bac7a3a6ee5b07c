/*
 * Each load method builds a native ad from an id held in a string resource, attaches a fresh
 * AdListener carrying the context, target container, layout resource and a kind label, and then
 * starts the load. The listener's onError only logs, under TAG and prefixed with the kind, and
 * AdsTest reads those entries back to see which ads were asked for.
 */
package eiga.mimasu.videoplayer.Ads;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import eiga.mimasu.videoplayer.R;

/**
 * Loads native ads into the screens' ad containers: once an ad is loaded, the given layout is
 * inflated into the container and filled from it.
 */
public class FacebookAdsManage {

    /**
     * AdsTest filters logs by this tag, so renaming it hides every failure from the tests.
     */
    private static final String TAG = "FacebookAdsManage";
    private static FacebookAdsManage instance;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static FacebookAdsManage getInstance() {
        if (instance == null) {
            instance = new FacebookAdsManage();
        }
        return instance;
    }

    /**
     * The listener is attached before loadAd so no callback is missed; layout is a layout resource
     * that is inflated only after the banner loads.
     */
    public void loadFacebookBannerAd(Context context, NativeAdLayout nativeAdLayout, int layout) {
        NativeBannerAd nativeBannerAd = new NativeBannerAd(context, context.getString(R.string.native_banner_id));
        nativeBannerAd.setAdListener(new AdListener(context, nativeBannerAd, nativeAdLayout, layout, "Native banner ad"));
        nativeBannerAd.loadAd();
    }

    /**
     * Same flow as the banner, with NativeAd, the native_id resource and the label "Native ad".
     */
    public void loadFacebookSquareAd(Context context, NativeAdLayout nativeAdLayout, int layout) {
        NativeAd nativeAd = new NativeAd(context, context.getString(R.string.native_id));
        nativeAd.setAdListener(new AdListener(context, nativeAd, nativeAdLayout, layout, "Native ad"));
        nativeAd.loadAd();
    }

    private static class AdListener implements NativeAdListener {

        private final Context context;
        private final NativeAdBase nativeAd;
        private final NativeAdLayout nativeAdLayout;
        private final int layout;
        /**
         * Used only in the failure log, where AdsTest cuts the message at " failed" to recover it.
         */
        private final String kind;

        AdListener(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout, int layout, String kind) {
            this.context = context;
            this.nativeAd = nativeAd;
            this.nativeAdLayout = nativeAdLayout;
            this.layout = layout;
            this.kind = kind;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Log.e(TAG, kind + " failed to load: " + adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            View adView = LayoutInflater.from(context).inflate(layout, nativeAdLayout, false);
            // Clearing first means a repeated load replaces the earlier ad instead of stacking a
            // second one.
            nativeAdLayout.removeAllViews();
            nativeAdLayout.addView(adView);
            ((TextView) adView.findViewById(R.id.native_ad_title)).setText(nativeAd.getAdvertiserName());
            ((TextView) adView.findViewById(R.id.native_ad_call_to_action)).setText(nativeAd.getAdCallToAction());
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }
}
