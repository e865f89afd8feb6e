// Stand-in for the consent SDK's ConsentForm: no form can be had, so loading one always reports
// an error through onConsentFormError (on the main thread), and showing does nothing.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {

    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        this.listener = builder.listener;
    }

    /** Loads the form: reports that there is none. */
    public void m() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConsentFormError("No consent form is available.");
                }
            }
        });
    }

    /** Shows the form: there is none to show. */
    public void n() {
    }

    public static class Builder {

        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalizedOption;
        private boolean nonPersonalizedOption;

        /**
         * URL and options are stored but unread here; the consent SDK's form shows them.
         */
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** Offers personalised ads on the form. */
        public Builder j() {
            personalizedOption = true;
            return this;
        }

        /** Offers non-personalised ads on the form. */
        public Builder i() {
            nonPersonalizedOption = true;
            return this;
        }

        /** Builds the form. */
        public ConsentForm g() {
            return new ConsentForm(this);
        }
    }
}
