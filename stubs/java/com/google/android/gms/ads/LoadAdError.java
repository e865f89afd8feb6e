// Stand-in for the Mobile Ads SDK's LoadAdError: why no ad was loaded.
package com.google.android.gms.ads;

public class LoadAdError {

    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    /** The message. */
    public String c() {
        return message;
    }
}
