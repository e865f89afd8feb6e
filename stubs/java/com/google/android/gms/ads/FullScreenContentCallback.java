// Stand-in for the Mobile Ads SDK's FullScreenContentCallback: events of a shown full-screen ad (none is ever shown).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    /** Called when the full-screen ad is dismissed. */
    public void a() {
    }
}
