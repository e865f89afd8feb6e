// Stand-in for the survey SDK's event stream: listeners subscribe and unsubscribe; this stand-in never publishes.
package com.pollfish.internal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class w3 {

    /** The subscribed listeners. */
    public final List<a> b = new CopyOnWriteArrayList<>();

    /** Subscribes. */
    public void a(a listener) {
        b.add(listener);
    }

    /** Unsubscribes. */
    public void b(a listener) {
        b.remove(listener);
    }

    public interface a {
        void b(Object value);
    }
}
