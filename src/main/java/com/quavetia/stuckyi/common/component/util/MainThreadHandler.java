/*
 * Holds one shared Handler bound to the main looper, for posting work onto the UI thread.
 */
package com.quavetia.stuckyi.common.component.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
