// Stand-in for the survey SDK's controller: keeps the app's callbacks; with no survey to offer it
// tells the availability listener, on the main thread, that none is available.
package com.pollfish.internal;

import android.os.Handler;
import android.os.Looper;

public class s3 {

    private final e.c.c.b eventHandler;
    private final e.c.c.a adapter;
    private final e.c.c.c_2 analytics;
    private final e.c.c.e_2 styleConfig;
    private final e.c.c.d_2 listener;
    private final e.c.c.f_2 rewardInfo;
    private final e.c.c.g_2 extraParams;

    public s3(e.c.c.b eventHandler, e.c.c.a adapter, e.c.c.c_2 analytics, e.c.c.e_2 styleConfig,
              e.c.c.d_2 listener, e.c.c.f_2 rewardInfo, e.c.c.g_2 extraParams) {
        this.eventHandler = eventHandler;
        this.adapter = adapter;
        this.analytics = analytics;
        this.styleConfig = styleConfig;
        this.listener = listener;
        this.rewardInfo = rewardInfo;
        this.extraParams = extraParams;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::a);
        }
    }
}
