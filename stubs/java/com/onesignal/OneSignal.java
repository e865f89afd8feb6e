// Stand-in for the OneSignal push SDK (v4 API as the app calls it). The served SDK asks its own
// servers for the app's settings as soon as the app id is set, which can't be reached here, so
// this stand-in only keeps what the app hands it: the context and the app id. No push arrives.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum LOG_LEVEL {NONE, VERBOSE}

    static Context appContext;
    static String appId;
    static LOG_LEVEL logLevel, visualLevel;

    public static void setLogLevel(LOG_LEVEL log, LOG_LEVEL visual) {
        logLevel = log;
        visualLevel = visual;
    }

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Sets the app id (setAppId).
     */
    public static void v1(String newAppId) {
        appId = newAppId;
    }
}
