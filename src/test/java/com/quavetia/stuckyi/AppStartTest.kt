package com.quavetia.stuckyi

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.splash.SplashActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start as a phone runs it: the application is made, the launcher activity of the manifest
 * opens, and the activity it starts (the home screen) comes up; its screen is saved as a PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun launcherOpensHomeScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        // The splash waits for its start work (done off the main thread) and then for its
        // minimum time before it starts the home screen.
        var started = shadowOf(splash).nextStartedActivity
        var waited = 0
        while (started == null && waited < 100) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            started = shadowOf(splash).nextStartedActivity
            waited++
        }
        assertNotNull("the splash started no activity", started)
        assertEquals(HomeActivity::class.java.name, started.component?.className)

        val home = Robolectric.buildActivity(HomeActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val root = home.findViewById<View>(R.id.home_root)
        assertNotNull(root)
        assertTrue(root.isShown)

        val decor = home.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
