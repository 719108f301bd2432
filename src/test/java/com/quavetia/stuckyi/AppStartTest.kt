package com.quavetia.stuckyi

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import java.io.File
import java.time.Duration
import localapi.LocalApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start as a phone runs it: the application is made, the launcher activity of the manifest
 * opens, and the activity it starts (the home screen) comes up; its screen is saved as a PNG.
 * The app's API requests go to the local server stand-in (LocalApiServer, the stored JSON files).
 * The screens are looked up by name, so that this test compiles while they are still out of the
 * build (it then fails instead of stopping the test build).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppStartTest {

    @Suppress("UNCHECKED_CAST")
    private fun activityClass(name: String) = Class.forName(name) as Class<Activity>

    @Test
    fun launcherOpensHomeScreen() {
        val server = LocalApiServer.startForApp()
        try {
            launchToHome()
        } finally {
            server.close()
            System.clearProperty(LocalApiServer.BASE_URL_PROPERTY)
        }
    }

    private fun launchToHome() {
        val splashClass = activityClass("com.quavetia.stuckyi.presentation.splash.SplashActivity")
        val homeClass = activityClass("com.quavetia.stuckyi.presentation.home.HomeActivity")
        val splash = Robolectric.buildActivity(splashClass).setup().get()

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
        assertEquals(homeClass.name, started.component?.className)

        val home = Robolectric.buildActivity(homeClass, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val root = home.findViewById<View>(home.resources.getIdentifier("home_root", "id", home.packageName))
        assertNotNull(root)
        assertTrue(root.isShown)

        // The project tab's list and new-project button lie on the screen, of a usable size.
        val screen = android.graphics.Rect(0, 0, home.window.decorView.width, home.window.decorView.height)
        for (name in listOf("rv_project", "rcl_new_project")) {
            val view = home.findViewById<View>(home.resources.getIdentifier(name, "id", home.packageName))
            val box = android.graphics.Rect().also { view.getGlobalVisibleRect(it) }
            assertTrue("$name shown", view.isShown)
            assertTrue("$name on screen: $box", screen.contains(box))
            val minPx = 48 * home.resources.displayMetrics.density
            assertTrue("$name of usable size: $box", box.width() >= minPx && box.height() >= minPx)
        }

        val decor = home.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
