// Stand-in for the survey SDK's registry: holds the one core and the last configuration.
package com.pollfish.internal;

public class m1 {

    public static final m1 e = new m1();

    /** The last configuration applied. */
    public static o4 b;

    private b1 core;

    /** The core, made on first use. */
    public synchronized b1 a() {
        if (core == null) {
            core = new b1();
        }
        return core;
    }
}
