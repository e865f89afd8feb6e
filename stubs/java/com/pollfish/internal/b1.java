// Stand-in for the survey SDK's core: keeps its settings and whether the session is resumed; it
// has no surveys to offer, so its event stream stays silent.
package com.pollfish.internal;

public class b1 {

    private final w3 events = new w3();
    private o4 config;
    private boolean releaseMode;
    private boolean testMode;
    private boolean resumed;

    /** The core's event stream. */
    public w3 e() {
        return events;
    }

    /** Resumes the session. */
    public void x() {
        resumed = true;
    }

    /** Pauses the session. */
    public void s() {
        resumed = false;
    }

    /** Takes a new configuration. */
    public void q(o4 config) {
        this.config = config;
    }

    /** Takes the release and test flags. */
    public void i(boolean releaseMode, boolean testMode) {
        this.releaseMode = releaseMode;
        this.testMode = testMode;
    }
}
