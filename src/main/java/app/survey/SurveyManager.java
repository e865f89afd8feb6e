/*
 * Keeps one process-wide survey manager in a volatile static field and wires it to an activity and
 * an SdkConfig. On first use Companion.start creates the manager. On later calls it releases the
 * old controller, detaches the old display target and rebuilds the config, controller, display
 * target and request settings in place, and both paths end in resume. The constructor subscribes
 * to the event stream from h4 and forwards u0 events to handleEvent, which maps each one to a
 * Runnable and posts it on the activity's UI thread. The activity and any container view are held
 * only through WeakReference, so events that arrive after the activity is collected are dropped.
 */
package app.survey;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.view.ViewGroup;

import com.pollfish.internal.b1;
import com.pollfish.internal.d0;
import com.pollfish.internal.d4;
import com.pollfish.internal.h1;
import com.pollfish.internal.h4;
import com.pollfish.internal.j0;
import com.pollfish.internal.l;
import com.pollfish.internal.l1;
import com.pollfish.internal.m1;
import com.pollfish.internal.n1;
import com.pollfish.internal.o;
import com.pollfish.internal.o4;
import com.pollfish.internal.p;
import com.pollfish.internal.p0;
import com.pollfish.internal.r;
import com.pollfish.internal.s3;
import com.pollfish.internal.u0;
import com.pollfish.internal.v;
import com.pollfish.internal.v0;
import com.pollfish.internal.w3;
import com.pollfish.internal.x;
import com.pollfish.internal.y;

import app.config.SdkConfig;

import e.c.c.h_2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

public final class SurveyManager {

    public static final Companion Companion = new Companion(null);

    /**
     * Volatile, so an instance stored by setInstance on one thread is visible to getInstance on
     * another.
     */
    public static volatile SurveyManager instance;
    /**
     * Set by h1.b in the constructor, cleared by release, and replaced with a new s3 when start
     * reuses the instance.
     */
    public s3 controller;
    public v displayTarget;
    /**
     * Weak, so the manager does not keep a finished activity alive; handleEvent must therefore
     * cope with get() returning null.
     */
    public WeakReference<Activity> activityRef;
    public static final class Companion {

        public Companion() {
        }

        /**
         * Ignores the marker argument and delegates to the no-argument constructor; the static
         * Companion field is created through it with null.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Rebinding an existing manager takes these steps in order: release, detach, new activity
         * reference, applyConfig, new controller, new display target, request settings.
         */
        public final void start(final Activity activity, final SdkConfig sdkConfig) {
            final SurveyManager manager = getInstance();
            if (manager == null) {
                // On the first call there is no instance, so the constructor does the wiring, and
                // only resume runs afterwards.
                setInstance(new SurveyManager(sdkConfig, activity, null));
            } else {
                final SurveyManager instance = getInstance();
                if (instance != null) {
                    // Reuse the existing instance: detach the old display target, then rebind it to the new activity and config
                    release(instance);
                    final v displayTarget = getDisplayTarget(instance);
                    {
                        displayTarget.g_3.e()
                            .b.remove(displayTarget.e);
                        displayTarget.h.b(displayTarget.f);
                        // Lazily creates the shared d4 from d4.c the first time it is needed and
                        // caches it in d4.b, then calls a.a() on it.
                        d4 shared = d4.b;
                        if (shared == null) {
                            shared = new d4(d4.c);
                            d4.b = shared;
                        }
                        shared.a.a();
                    }
                    setActivityRef(instance, new WeakReference(activity));
                    final ApplicationInfo applicationInfo = activity.getApplicationInfo();
                    // The negated flag is passed to o.c.
                    boolean isDebuggable = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                    // For example, a debuggable app build gives isDebuggable true, so o.c receives
                    // false; a release build passes true.
                    applyConfig(instance, o.c(sdkConfig, !isDebuggable));
                    setController(instance, new s3(
                        sdkConfig.getEventHandler()
                        , sdkConfig.getAdapter()
                        , sdkConfig.getAnalytics()
                        , sdkConfig.getStyleConfig()
                        , sdkConfig.getListener()
                        , sdkConfig.getRewardInfo()
                        , sdkConfig.getExtraParams()

                    ));
                    final ViewGroup containerView = sdkConfig.getContainerView();
                    final v surveyDisplayTarget;
                    // Both targets are built from p.b and p.c, and only the reference that is set
                    // and the mode differ, so the target's mode tells which of c and b_3 is
                    // populated.
                    if (containerView != null) {
                        surveyDisplayTarget = new v(p.b, p.c);
                        surveyDisplayTarget.c = new WeakReference(containerView);
                        surveyDisplayTarget.d = v.a.CUSTOM_LAYOUT;
                    } else {
                        surveyDisplayTarget = new v(p.b, p.c);
                        surveyDisplayTarget.b_3 = new WeakReference(activity);
                        surveyDisplayTarget.d = v.a.ACTIVITY;
                    }
                    setDisplayTarget(instance, surveyDisplayTarget);
                    // The retry count here is 8 unless the config was built some other way than
                    // through the Builder's defaults.
                    final l1 requestSettings = new l1(sdkConfig.getEnvironment(), sdkConfig.getRetryCount());
                    final b1 core = m1.e.a();
                    // These statics are assigned after the display target above is built, so that
                    // v was constructed with the p.b value from before this call.
                    p.b = core;
                    p.a = requestSettings;
                }
            }
            // Runs after both branches, so a first start and a restart each end with resume.
            final SurveyManager instance = getInstance();
            if (instance != null) {
                resume(instance);
            }
        }
    }

    /**
     * Registers the event observer before the controller and display target exist. Inside the
     * callback, null values are ignored and only u0 events reach handleEvent.
     */
    public SurveyManager(SdkConfig config, Activity activity) {
        final v newTarget;
        final v.a displayMode;
        new h4(config, activity)
                .a()
                .a(new w3.a() {

                    @Override
                    public void b(Object value) {
                        n1 event = (n1) value;
                        if (event == null) {
                            return;
                        }
                        if (event instanceof u0) {
                            handleEvent(SurveyManager.this, (u0) event);
                        }
                    }
        });
        // This path builds its controller through h1.b from the whole config, whereas start's
        // reuse path builds an s3 from seven individual config values.
        this.controller = h1.b(
                config);
        final ViewGroup containerView = config.getContainerView();
        if (containerView != null){
            newTarget = new v(p.b, p.c);
            newTarget.c = new WeakReference(containerView);
            displayMode = v.a.CUSTOM_LAYOUT;
        } else{
            newTarget = new v(p.b, p.c);
            newTarget.b_3 = new WeakReference(activity);
            displayMode = v.a.ACTIVITY;}
        // The mode is assigned once after the branch; the effect is the same as the inline
        // assignments in start's reuse path.
        newTarget.d = displayMode;
        this.displayTarget = newTarget;
        this.activityRef = new WeakReference(activity);
    }

    /**
     * Calls x() on the object returned by m1.e.a(); start invokes this at the end of both of its
     * paths.
     */
    public static final void resume(final SurveyManager manager) {
        m1.e.a()
            .x();
    }

    /**
     * Stores the new o4 in both y.a_4 and m1.b, then passes its p and q values to i on y.c.a() and
     * the whole o4 to q on m1.e.a().
     */
    public static final void applyConfig(final SurveyManager manager, final o4 updatedConfig) {
        y.a_4 = updatedConfig;
        y.c.a()
            .i(updatedConfig.p, updatedConfig.q);
        m1 registry = m1.e;
        m1.b = updatedConfig;
        registry.a()
            .q(updatedConfig);
    }

    public SurveyManager(SdkConfig config, Activity activity, DefaultConstructorMarker defaultConstructorMarker) {
        this(config, activity);
    }

    /**
     * Clears the controller before calling s() on m1.e.a(); until setController runs,
     * getController returns null.
     */
    public static final void release(final SurveyManager manager) {
        manager.controller = null;
        m1.e.a()
            .s();
    }

    public static final SurveyManager getInstance() {
        return SurveyManager.instance;
    }

    public static final s3 getController(final SurveyManager manager) {
        return manager.controller;
    }

    public static final v getDisplayTarget(final SurveyManager manager) {
        return manager.displayTarget;
    }

    /**
     * Each branch reads the activity once up front and returns without posting anything if it has
     * been collected. Unrecognised events also return without posting. For example, u0.f_2.a with
     * a live activity posts a p0 to the activity's UI thread.
     */
    public static final void handleEvent(final SurveyManager manager, u0 event) {
        if (event == null) {
            return;
        }
        final Activity activity = manager.activityRef.get();
        Runnable runnable = null;
        if (event instanceof u0.c_2) {
            h_2 survey = ((u0.c_2) event).a;
            // The survey is copied field by field through its seven accessors, and a null survey
            // yields an h_2 built from seven nulls. The copy is made before the activity check, so
            // it is created even when the event is then dropped.
            final h_2 surveyCopy = new h_2(
                    survey != null ? survey.d() : null,
                    survey != null ? survey.f() : null,
                    survey != null ? survey.g() : null,
                    survey != null ? survey.e() : null,
                    survey != null ? survey.b() : null,
                    survey != null ? survey.c() : null,
                    survey != null ? survey.a() : null);
            if (activity == null) {
                return;
            }
            runnable = new x(activity, manager, surveyCopy);
        } else if (event instanceof u0.e_2) {
            final h_2 survey = ((u0.e_2) event).a;
            if (activity != null) {
                activity.runOnUiThread(new j0(activity, manager, survey));
            }
            return;
        } else if (Intrinsics.areEqual(event, u0.d_2.a)) {
            if (activity == null) {
                return;
            }
            runnable = new d0(activity, manager);
        } else if (Intrinsics.areEqual(event, u0.f_2.a)) {
            if (activity == null) {
                return;
            }
            runnable = new p0(activity, manager);
        }
        else if (Intrinsics.areEqual(event, u0.g_2.a)) {
            if (activity == null) {
                return;
            }
            runnable = new v0(activity, manager);
        }
        else if (Intrinsics.areEqual(event, u0.b.a)) {
            if (activity == null) {
                return;
            }
            runnable = new r(activity, manager);
        }
        else if (Intrinsics.areEqual(event, u0.a.a)) {
            if (activity == null) {
                return;
            }
            runnable = new l(activity, manager);
        } else {
            return;
        }
        // The runnable is always non-null here because every branch that does not assign one has
        // already returned.
        activity.runOnUiThread(runnable);
    }

    /**
     * start passes a reference to the new activity here, so later events post their Runnables to
     * that activity.
     */
    public static final void setActivityRef(SurveyManager manager, WeakReference activityRef) {
        manager.activityRef = activityRef;
    }

    public static final void setInstance(SurveyManager manager) {
        instance = manager;
    }

    public static final void setController(SurveyManager manager, s3 controller) {
        manager.controller = controller;
    }

    public static final void setDisplayTarget(SurveyManager manager, v displayTarget) {
        manager.displayTarget = displayTarget;
    }

    /**
     * Static entry point that forwards to Companion.start.
     */
    public static final void start(Activity activity, SdkConfig sdkConfig) {
        Companion.start(activity, sdkConfig);
    }


}
