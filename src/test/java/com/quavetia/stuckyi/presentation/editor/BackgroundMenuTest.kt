/*
 * Runs two tests of the background menu in a MediaActivity whose project holds a photo followed by
 * a blank clip. The first test seeks into the blank clip, opens the clip menu and taps its
 * background button there. It then expects the nested background menu to show blur as off for the
 * clip under the play head. The second test opens the background menu directly, seeks to 500 ms,
 * then opens and confirms the colour panel. After that it checks that the timeline is still at 500
 * ms. Every lookup is a lambda, and every step waits with idleUntil because fragments and state
 * settle on the main looper.
 */
package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.menuItemView
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.stuckyi.data.local.model.Project
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.BackgroundEditorFragment
import unnamed.EditorMenuItem
import unnamed.ViewBindingFragment

/** The clip menu's background menu: its blur button follows the clip the editor reports (currentMediaPlayInfoChanged). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class BackgroundMenuTest {

    /** Opened from the clip menu on a photo and a blank clip, the background menu turns blur off for the blank clip under the playhead. */
    @Test
    fun blurButtonIsOffForTheBlankClip() {
        val photo = File(PluginConfig.blankImagePath).copyTo(File(PluginConfig.appContext.filesDir, "photo.png"), true)
        // The photo comes first and the blank clip second, so index 1 below is the blank one.
        val clips = listOf(photo.path, PluginConfig.blankImagePath).map { VideoItem(it, 0L, 10, 10, 1L, MediaItemType.IMAGE) }
        val intent = Intent(ApplicationProvider.getApplicationContext(), MediaActivity::class.java)
            .putExtra("project", Project.create(clips)).putExtra("isNewProject", true)
        val activity = Robolectric.buildActivity(MediaActivity::class.java, intent).setup().get()
        val editor = activity.supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
        val viewModel = editor.editorViewModel
        idleUntil { viewModel.getMediaPlayInfos().size == 2 && viewModel.isPlayerReady() }
        viewModel.setPlaybackLocked()
        val blank = viewModel.getMediaPlayInfos()[1]
        // Puts the play head 500 ms inside the blank clip, relative to its own start, before any
        // menu opens.
        viewModel.seekToMedia(blank.hash, 500_000L)
        editor.openMenu(EditorMenuType.MEDIA_TRIM)
        val clipMenu = { editor.childFragmentManager.findFragmentByTag(EditorMenuType.MEDIA_TRIM.name) as ViewBindingFragment? }
        // Waits until the menu is resumed and its list has rows, since the button index is looked
        // up in the rows next.
        idleUntil { clipMenu()?.isResumed == true && (clipMenu()!!.commonBinding.menuRecyclerView.adapter?.itemCount ?: 0) > 0 }
        val list = clipMenu()!!.commonBinding.menuRecyclerView
        // The index is taken from the submenu view model's items, which the test treats as
        // matching the adapter positions it clicks.
        val position = clipMenu()!!.submenuViewModel.getSelectedSubMenu()!!.items
            .indexOfFirst { it is EditorMenuItem.EditorMenuButton && it.menuType == EditorMenuType.CANVAS_BACKGROUND }
        // Rows off screen have no holder, so the test scrolls to the row and waits before
        // clicking.
        list.scrollToPosition(position)
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Opened from the clip menu, the background menu is a child of that menu and is tagged
        // BackgroundSubMenuFragment, not the enum name.
        val menu = { clipMenu()!!.childFragmentManager.findFragmentByTag("BackgroundSubMenuFragment") as BackgroundEditorFragment? }
        idleUntil { menu()?.isResumed == true }
        val blur = { menu()!!.submenuViewModel.getSelectedSubMenu()!!.items.first { it is EditorMenuItem.BlurButton } }

        // The clip the editor reports (currentMediaPlayInfoChanged, the clip under the playhead) is the blank one: no blur.
        idleUntil { !blur().isEnabled }
        assertFalse(blur().isEnabled)
    }

    /** OK on a child panel (colour) closes it and leaves the play head where it was, on the clip the menu edits. */
    @Test
    fun closingAPanelKeepsThePlayHead() {
        val photo = File(PluginConfig.blankImagePath).copyTo(File(PluginConfig.appContext.filesDir, "photo.png"), true)
        val clips = listOf(photo.path, PluginConfig.blankImagePath).map { VideoItem(it, 0L, 10, 10, 1L, MediaItemType.IMAGE) }
        val intent = Intent(ApplicationProvider.getApplicationContext(), MediaActivity::class.java)
            .putExtra("project", Project.create(clips)).putExtra("isNewProject", true)
        val editor = Robolectric.buildActivity(MediaActivity::class.java, intent).setup().get()
            .supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
        val viewModel = editor.editorViewModel
        idleUntil { viewModel.getMediaPlayInfos().size == 2 && viewModel.isPlayerReady() }
        viewModel.setPlaybackLocked()
        // The first clip, the photo, is selected so that the menu edits it.
        viewModel.setSelectedInfo(viewModel.getMediaPlayInfos().first().hash)
        editor.openMenu(EditorMenuType.CANVAS_BACKGROUND)
        val menu = { editor.childFragmentManager.findFragmentByTag(EditorMenuType.CANVAS_BACKGROUND.name) as BackgroundEditorFragment? }
        idleUntil { menu()?.isResumed == true }
        // The seek happens after the menu has resumed, so the position checked at the end is the
        // one set while the menu is open.
        viewModel.seekTo(500_000L)
        idleUntil { viewModel.transitionFlow.value!!.timeline == 500_000L }
        menuItemView(menu()!!) { it is EditorMenuItem.ColorButton }.performClick()
        val panel = { menu()!!.childFragmentManager.findFragmentByTag("EditorBackgroundFragment") }
        // The colour panel is a child of the background menu; the wait on isResumed ensures that
        // its view and submit button exist.
        idleUntil { panel()?.isResumed == true }

        panel()!!.requireView().findViewById<View>(R.id.submit).performClick() // OK
        idleUntil { panel() == null }
        // A condition that is never true, so this simply runs the looper for the given count,
        // letting the menu's navigator settle before the timeline is read.
        idleUntil(10) { false } // the menu's navigator settles
        assertEquals(500_000L, viewModel.transitionFlow.value!!.timeline)
    }
}
