// Stand-in for the survey SDK's shared state: request settings, the core and the display stream.
package com.pollfish.internal;

public class p {

    /** The request settings, once set. */
    public static l1 a;

    /** The core. */
    public static b1 b = m1.e.a();

    /** The stream a display target listens to. */
    public static w3 c = new w3();

    private p() {
    }
}
