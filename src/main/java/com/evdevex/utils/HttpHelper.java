/*
 * Posts a body to a URL on the calling thread and returns the reply text, building a new client
 * with 25-second read and write timeouts on each call.
 */
package com.evdevex.utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.concurrent.TimeUnit;

public class HttpHelper {
    public static String requestBody(String postUrl, RequestBody requestBody) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.readTimeout(25000L, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(25000L, TimeUnit.MILLISECONDS);
        OkHttpClient httpClient = clientBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url(postUrl);
        builder.post(requestBody);
        Request request = builder.build();
        try {
            return httpClient.newCall(request).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception is printed and gives an empty string, the same result as an empty
            // reply.
            return "";
        }
    }
}
