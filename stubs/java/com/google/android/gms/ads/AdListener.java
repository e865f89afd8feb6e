// Stand-in for the Mobile Ads SDK's AdListener: the banner events; this stand-in only ever reports onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when the ad is closed. */
    public void k() {
    }

    /** Called when no ad could be loaded. */
    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** Called when an ad was loaded. */
    public void q() {
    }

    /** Called when the ad is opened. */
    public void r() {
    }

    /** Called when the ad is clicked. */
    public void s0() {
    }
}
