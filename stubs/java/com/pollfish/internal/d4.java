// Stand-in for the survey SDK's shared display helper: wraps the registry.
package com.pollfish.internal;

public class d4 {

    /** The shared instance, once made. */
    public static d4 b;

    /** The registry a new instance wraps. */
    public static final m1 c = m1.e;

    public final m1 a;

    public d4(m1 a) {
        this.a = a;
    }
}
