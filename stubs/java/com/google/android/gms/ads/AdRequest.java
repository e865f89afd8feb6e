// Stand-in for the Mobile Ads SDK's AdRequest: a request that carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /** Builds the request. */
        public AdRequest c() {
            return new AdRequest();
        }
    }
}
