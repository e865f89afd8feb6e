/*
 * Runs the ad consent flow through the Consent SDK. requestConsentInfo asks for the status under
 * AppState.consentPublisherId. PERSONALIZED and NON_PERSONALIZED go straight to onConsentUpdate.
 * UNKNOWN opens the form when h() returns true and otherwise continues the same way.
 * showConsentForm builds the form with the privacy URL from resources, stores it and calls m();
 * when the listener's c() runs, displayConsentForm calls n() on the stored form. Closing the form
 * calls onConsentUpdate, while a failed status update or a form error only logs or does nothing.
 */
package com.evdevex.utils;

import android.content.Context;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.evdevex.xity_90.R;

import java.net.MalformedURLException;
import java.net.URL;

import app.common.listeners.ConsentListener;

public class ConsentManager {

    /**
     * Called without a null check, so it must be non-null.
     */
    private ConsentListener consentListener;
    /**
     * Assigned in showConsentForm before m() is called, so the c() callback can reach it through
     * displayConsentForm.
     */
    private ConsentForm consentForm;
    private Context context;

    public ConsentManager(Context mContext, ConsentListener listener) {
        this.context = mContext;
        this.consentListener = listener;
    }

    private void displayConsentForm() {
        // Guards against a call made before any form has been built.
        if (consentForm != null) {
            consentForm.n();
        }
    }

    public void requestConsentInfo() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        // The ID is read when this method runs, so set AppState.consentPublisherId before calling
        // it.
        String[] publisherIds = {AppState.consentPublisherId};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d("consentStatus",consentStatus.toString());
                // User's consent status successfully updated.
                switch (consentStatus) {
                    case PERSONALIZED:
                        consentListener.onConsentUpdate();
                        break;
                    case NON_PERSONALIZED:
                        consentListener.onConsentUpdate();
                        break;
                    case UNKNOWN:
                        if (ConsentInformation.getInstance(context).h() ) {
                            showConsentForm();
                        }else {
                            consentListener.onConsentUpdate();
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                // User's consent status failed to update.
            }
        });
    }

    /**
     * True only when c() equals DEBUG_GEOGRAPHY_EEA; the result is a boxed Boolean that is never
     * null.
     */
    public Boolean isEeaUser() {
        return ConsentInformation.getInstance(context).c() == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }

    /**
     * Builds and loads the consent form.
     */
    public void showConsentForm() {

        URL privacyUrl = null;
        try {
            // The string resource must parse as a URL; on MalformedURLException privacyUrl stays
            // null and is still passed to the builder.
            privacyUrl = new URL(context.getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        ConsentForm.Builder builder = new ConsentForm.Builder(context, privacyUrl);
        builder.withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        Log.d("consentStatus_form",consentStatus.toString());
                        // The flow continues whatever status or ad-free preference the form
                        // returns.
                        consentListener.onConsentUpdate();
                    }


                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        Log.d("errorDescription",errorDescription);
                    }

                    @Override
                    public void c() {
                        // Consent form loaded successfully.
                        displayConsentForm();
                    }

                    @Override
                    public void d() {
                    }
                });
        builder.j();
        builder.i();
        ConsentForm form = builder.g();

        // Stored before m() so the form is already reachable when c() triggers displayConsentForm.
        consentForm = form;
        form.m();
    }
}
