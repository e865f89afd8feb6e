// Stand-in for the Mobile Ads SDK's native ad type: no native ad ever exists.
package com.google.android.gms.ads.formats;

public abstract class g_2 {
}
