// Stand-in for the survey SDK's controller factory.
package com.pollfish.internal;

import app.config.SdkConfig;

public class h1 {

    private h1() {
    }

    /** A controller with the configuration's callbacks. */
    public static s3 b(SdkConfig config) {
        return new s3(config.getEventHandler(), config.getAdapter(), config.getAnalytics(),
                config.getStyleConfig(), config.getListener(), config.getRewardInfo(),
                config.getExtraParams());
    }
}
