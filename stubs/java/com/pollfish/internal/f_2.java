// Stand-in for the survey SDK's environment defaults.
package com.pollfish.internal;

import app.config.c_2;

public class f_2 {

    private f_2() {
    }

    public static final class b {

        private b() {
        }

        /** The default environment. */
        public static c_2 a() {
            return c_2.DEFAULT;
        }
    }
}
