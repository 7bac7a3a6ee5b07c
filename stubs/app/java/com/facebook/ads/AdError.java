/*
 * Stand-in for Facebook Audience Network (com.facebook.ads): there is no ad network here, and the
 * SDK on Maven Central keeps its code in a dex that a JVM cannot load. Every load fails with a
 * network error on the main looper; nothing is ever loaded or shown.
 */
package com.facebook.ads;

public class AdError {

    public static final AdError NETWORK_ERROR = new AdError(1000, "Network Error");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
