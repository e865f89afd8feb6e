// Stand-in for the survey SDK's session setup: gives the core's event stream to subscribe to.
package com.pollfish.internal;

import android.app.Activity;

import app.config.SdkConfig;

public class h4 {

    private final SdkConfig config;
    private final Activity activity;

    public h4(SdkConfig config, Activity activity) {
        this.config = config;
        this.activity = activity;
    }

    /** The core's event stream. */
    public w3 a() {
        return m1.e.a().e();
    }
}
