// Stand-in for the consent SDK's ConsentStatus: the user's answer about personalised ads.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
