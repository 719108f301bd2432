package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.presentation.editor.template.edit.EditorTemplateActivity
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditFragment2
import com.quavetia.stuckyi.presentation.home.HomeActivity
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The template editor: a template opened with the caller's media (a link's resource data) shows its edit screen. */
@RunWith(RobolectricTestRunner::class)
class TemplateEditTest {

    private val server = LocalApiServer.startForApp()

    @After
    fun closeServer() = server.close()

    /** The edit screen opens in the activity's fragment area over the template pager, once the template's category is loaded. */
    @Test
    fun templateWithResourcesOpensItsEditScreen() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        EditorTemplateActivity.start(home, 21L, -1, "clip.mp4", "caller", false)
        val activity = Robolectric.buildActivity(EditorTemplateActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val screen = { activity.supportFragmentManager.findFragmentByTag("TemplateMainFragment") }
        idleUntil { screen()?.isResumed == true }
        assertTrue(screen() is TemplateEditFragment2)
        assertTrue(screen()!!.requireView().isAttachedToWindow)
    }
}
