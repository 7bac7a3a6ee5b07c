/*
 * Stand-in for Facebook Audience Network (com.facebook.ads): there is no ad network here, and the
 * SDK on Maven Central keeps its code in a dex that a JVM cannot load. Every load fails with a
 * network error on the main looper; nothing is ever loaded or shown.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container a native ad is inflated into.
 */
public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
