package com.evdevex.utils;

import h.c0;
import h.e0;
import h.f0;

import java.util.concurrent.TimeUnit;

public class HttpHelper {
    public static String requestBody(String postUrl, f0 requestBody) {
        c0.a builder12 = new c0.a();
        // Both builder calls set 25000 ms, that is 25-second timeouts.
        builder12.H(25000L, TimeUnit.MILLISECONDS);
        builder12.I(25000L, TimeUnit.MILLISECONDS);
        c0 mClient = builder12.b();
        e0.a builder = new e0.a();
        builder.l(postUrl);
        builder.h(requestBody);
        e0 request = builder.b();
        try {
            // Any failure, network error or otherwise, yields "" instead of a thrown exception, so
            // callers can't tell an error from an empty reply.
            return mClient.a(request).V().f().p();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
