package com.quavetia.stuckyi

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Runs the main looper in steps of 100 ms, letting the app's worker threads go on between them, until [done] or [max] steps. */
fun idleUntil(max: Int = 300, done: () -> Boolean) {
    var waited = 0
    while (!done() && waited++ < max) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}
