// Stand-in for the Mobile Ads SDK's AdView: a banner view that offers no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }

    /** For layout inflation. */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
