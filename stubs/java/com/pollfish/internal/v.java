// Stand-in for the survey SDK's display target: where a survey would be shown (an activity or a
// container view). It listens to the core's stream and to a display stream; the app detaches both.
package com.pollfish.internal;

import android.app.Activity;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class v {

    public enum a {
        ACTIVITY,
        CUSTOM_LAYOUT
    }

    /** The activity, for ACTIVITY. */
    public WeakReference<Activity> b_3;

    /** The container view, for CUSTOM_LAYOUT. */
    public WeakReference<ViewGroup> c;

    public a d;

    /** The listener on the core's stream. */
    public final w3.a e = new w3.a() {
        @Override
        public void b(Object value) {
        }
    };

    /** The listener on the display stream. */
    public final w3.a f = new w3.a() {
        @Override
        public void b(Object value) {
        }
    };

    /** The core. */
    public final b1 g_3;

    /** The display stream. */
    public final w3 h;

    public v(b1 core, w3 displayStream) {
        this.g_3 = core;
        this.h = displayStream;
        core.e().a(e);
        displayStream.a(f);
    }
}
