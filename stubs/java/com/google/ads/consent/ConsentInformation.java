// Stand-in for the consent SDK's ConsentInformation: answers without asking anyone. The status stays
// UNKNOWN and the user is taken to be outside the EEA, so no consent form is needed.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static ConsentInformation instance;

    private final ConsentStatus status = ConsentStatus.UNKNOWN;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /** Reports the kept status later, on the main thread. */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        // publisherIds go unused; the consent SDK sends them to a server.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(status);
            }
        });
    }

    /** Whether the user is in the EEA or the location is unknown: never. */
    public boolean h() {
        return false;
    }

    /** The debug geography: none is set. */
    public DebugGeography c() {
        return DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
    }
}
