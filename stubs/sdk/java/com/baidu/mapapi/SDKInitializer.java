package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu Map SDK's SDKInitializer (the SDK is not served by any registry).
 * It checks no key and does nothing.
 */
public class SDKInitializer {
    public static void initialize(Context ctx) {
    }
}
