// Stand-in for the survey SDK's configuration resolver.
package com.pollfish.internal;

import app.config.SdkConfig;

public class o {

    private o() {
    }

    /** Resolves the configuration for the given release mode. */
    public static o4 c(SdkConfig config, boolean releaseMode) {
        return new o4(releaseMode, config.getTestMode());
    }
}
