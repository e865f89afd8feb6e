// Stand-in for the survey SDK's holder of the applied configuration.
package com.pollfish.internal;

public class y {

    /** The last configuration applied. */
    public static o4 a_4;

    /** The registry whose core takes the configuration's flags. */
    public static final m1 c = m1.e;

    private y() {
    }
}
