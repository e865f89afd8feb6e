// Stand-in for the survey SDK's resolved configuration: the two flags the core needs.
package com.pollfish.internal;

public class o4 {

    /** Release mode. */
    public final boolean p;

    /** Test mode. */
    public final boolean q;

    public o4(boolean p, boolean q) {
        this.p = p;
        this.q = q;
    }
}
