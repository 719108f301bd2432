package com.sensetime;

import android.content.Context;

/**
 * Stand-in for the SenseTime SDK's global setup (the native SDK is not available): init only
 * keeps the application context.
 */
public class STConfig {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
