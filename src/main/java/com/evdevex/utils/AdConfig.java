/*
 * Loads AdMob banners into a caller's container and decides when an interstitial appears between
 * playlist actions, reporting back through a PlaylistListener. showAdForSlot counts every call in
 * AppState.adShowCounter. Every adShowInterval-th call, and any call whose source is "back", goes
 * to showInterstitial; all other calls get onAdFinished at once. showInterstitial shows the cached
 * ad or loads one and shows it on arrival. A load failure or the ad's a() callback reports
 * onAdFinished with the stored slot and source. The cached ad and the last slot and source are
 * static and shared by every instance, but the listener is per instance, so setInterAdListener
 * must be called on the instance that later calls showAdForSlot.
 */
package com.evdevex.utils;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.common.listeners.NativeAdListener;
import app.common.listeners.PlaylistListener;
import app.common.models.AdNetwork;

public class AdConfig {
    /**
     * Only ADMOB has code paths here, so any other value makes loadBanner and showInterstitial
     * return without doing anything.
     */
    public static AdNetwork adNetwork = AdNetwork.ADMOB;
    public static String bannerAdUnitId = "ca-app-pub-3940256099942544/6300978111";
    public static String interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712";
    /**
     * Null means no ad is ready; it is cleared on load failure and when a() runs, so the next
     * request loads a fresh ad.
     */
    private static InterstitialAd interstitialAd;
    private PlaylistListener interAdListener;
    /**
     * Set by showAdForSlot and passed back in onAdFinished, which may happen later from an async
     * callback, so it always reports the most recent request.
     */
    private static int lastSlot = 0;
    private static String lastSource = "";
    public static String appodealKey;
    public static String unityGameId;
    public static String facebookInterstitialId;
    /**
     * The body is empty, so the true and false calls from the banner listener have no effect
     * unless a subclass overrides this.
     */
    public void onBannerVisibilityChanged(boolean isVisible) {
        // Ad visibility changed
    }

    public static String facebookBannerId;

    /**
     * Load and display banner ad
     */
    public void loadBanner(Activity activity, LinearLayout container) {
        LinearLayout adContainer = container;
        // Clearing first keeps repeated calls from stacking several banners in the same container.
        adContainer.removeAllViews();
        adContainer.setGravity(Gravity.CENTER);
        if (adNetwork == AdNetwork.ADMOB) {
            MobileAds.initialize(activity);
            BaseAdView adView = new AdView(activity);
            adView.setAdSize(AdSize.i);
            adView.setAdUnitId(bannerAdUnitId);

            adView.setAdListener(new AdListener() {
                @Override
                public void k() {
                    super.k();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // Only reports the failure; the container's visibility is left as it was.
                    onBannerVisibilityChanged(false);
                    Log.d("Marlow", loadAdError.c());
                }

                @Override
                public void q() {
                    super.q();
                    onBannerVisibilityChanged(true);
                    // The container is made visible only here, after q() runs, so a container the
                    // caller hid stays hidden until then.
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void r() {
                    super.r();
                }

                @Override
                public void s0() {
                    super.s0();
                }
            });
            AdRequest adRequest = new AdRequest.Builder().c();
            adView.loadAd(adRequest);
            // The view is added straight away, before the request has finished.
            adContainer.addView(adView);
        }
    }

    /**
     * Hands the stored slot and source back; with no listener set, the result is silently dropped.
     */
    private void notifyAdResult() {
        if (interAdListener != null) {
            interAdListener.onAdFinished(lastSlot, lastSource);
        }
    }

    /**
     * Both show paths call this just before show(), so the listener hears onAdShowing ahead of the
     * ad.
     */
    private void notifyAdShown() {
        if (interAdListener != null) {
            Log.d("Marlow", "Here 5");
            interAdListener.onAdShowing();
        }
    }

    public void showAdForSlot(Activity activity, int slot, String source) {
        // Stored before branching so any later callback reports this request rather than an older
        // one.
        lastSlot = slot;
        lastSource = source;
        // Every call counts, including "back" calls, and nothing here resets the counter.
        AppState.adShowCounter += 1;
        Log.d("Marlow", "Here 3");
        // With adShowInterval 5, calls 1 to 4 skip this branch and call 5 gives 5 % 5 == 0, so it
        // shows an ad. The interval must be non-zero or the modulo throws ArithmeticException.
        if (AppState.adShowCounter % AppState.adShowInterval == 0) {
            Log.d("Marlow", "Here 2");
            showInterstitial(activity, true);
            return;
        }

        // source must be non-null, since equals is called on it.
        if (source.equals("back")) {
            showInterstitial(activity, true);
            return;
        } else {
            Log.d("Marlow", "Here 4");
            // No ad is shown here, so the caller resumes right away with the stored slot and
            // source.
            notifyAdResult();
            return;
        }
    }

    /**
     * Set listener for interstitial ad
     * @param listener Listener for ad events
     */
    public void setInterAdListener(PlaylistListener listener) {
        Log.d("Marlow", "setInterAdListener");
        // Replaces any previous listener on this instance only.
        this.interAdListener = listener;
    }

    /**
     * showAd decides whether the ad is shown as soon as it loads; the only call here passes true.
     */
    private void loadInterstitial(Activity activity, boolean showAd) {
        AdRequest adRequest = new AdRequest.Builder().c();
        InterstitialAd.load(activity, interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
                Log.d("Marlow", "Error : " + loadAdError.c());
                if (showAd) {
                    // Reporting the result on failure lets the caller continue instead of waiting
                    // for an ad that never comes.
                    notifyAdResult();
                }
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                // Attached once per loaded ad, so a() clears the cache and hands control back
                // after that ad.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void a() {
                        super.a();
                        interstitialAd = null;
                        notifyAdResult();
                    }
                });
                if (showAd) {
                    notifyAdShown();
                    interstitialAd.show(activity);
                }
            }
        });
    }

    public void showInterstitial(Activity activity, boolean canShowAds) {
        if (adNetwork == AdNetwork.ADMOB) {
            // A cached ad is shown without reloading; with canShowAds false neither branch runs
            // and no listener method is called.
            if (interstitialAd != null && canShowAds) {
                notifyAdShown();
                interstitialAd.show(activity);
            } else if (canShowAds) {
                loadInterstitial(activity, canShowAds);
            }
        }
    }

    /**
     * Native ads are not supported; the listener is ignored.
     */
    public void setNativeListener(NativeAdListener nativeAdListener) {
    }
}
