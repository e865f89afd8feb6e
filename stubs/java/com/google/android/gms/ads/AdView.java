// Stand-in for the Mobile Ads SDK's AdView: a banner view that offers no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
