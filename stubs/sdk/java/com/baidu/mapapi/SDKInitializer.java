package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu Map SDK's SDKInitializer (the SDK is not served by any registry).
 * It keeps the application context and checks no key; the broadcast actions are the strings
 * DetailActivity listens for.
 */
public class SDKInitializer {
    public static final String ACTION_PERMISSION_CHECK_OK = "permission check ok";
    public static final String ACTION_PERMISSION_CHECK_ERROR = "permission check error";
    public static final String ACTION_NETWORK_ERROR = "network error";
    public static final String EXTRA_ERROR_CODE = "error_code";

    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
