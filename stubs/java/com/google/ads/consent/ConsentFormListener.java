// Stand-in for the consent SDK's ConsentFormListener: events of the consent form (this stand-in only reports errors).
package com.google.ads.consent;

public abstract class ConsentFormListener {

    /** Called when the form has loaded. */
    public void c() {
    }

    /** Called when the form is opened. */
    public void d() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
