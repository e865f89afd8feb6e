// Stand-in for the survey SDK's request settings: environment and retry count (no request is ever made).
package com.pollfish.internal;

import app.config.c_2;

public class l1 {

    private final c_2 environment;
    private final int retryCount;

    public l1(c_2 environment, int retryCount) {
        this.environment = environment;
        this.retryCount = retryCount;
    }
}
