/*
 * Stand-in for Facebook Audience Network (com.facebook.ads): there is no ad network here, and the
 * SDK on Maven Central keeps its code in a dex that a JVM cannot load. Every load fails with a
 * network error on the main looper; nothing is ever loaded or shown.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * What every ad here shares: a load that reaches no network and tells the listener of the time.
 */
abstract class NetworkAd<L extends AdListener> implements Ad {

    private L adListener;

    public void setAdListener(L adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NetworkAd.this, AdError.NETWORK_ERROR);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }
}
