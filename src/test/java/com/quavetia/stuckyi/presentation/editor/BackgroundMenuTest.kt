package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.menuItemView
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.openPausedEditor
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.media.model.BackgroundImport
import localapi.LocalApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import unnamed.BackgroundAdapter
import unnamed.EditorBackgroundFragment
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import androidx.test.core.app.ApplicationProvider
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.stuckyi.data.local.model.Project
import java.io.File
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
        val clips = listOf(photo.path, PluginConfig.blankImagePath).map { VideoItem(it, 0L, 10, 10, 1L, MediaItemType.IMAGE) }
        val intent = Intent(ApplicationProvider.getApplicationContext(), MediaActivity::class.java)
            .putExtra("project", Project.create(clips)).putExtra("isNewProject", true)
        val activity = Robolectric.buildActivity(MediaActivity::class.java, intent).setup().get()
        val editor = activity.supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
        val viewModel = editor.editorViewModel
        idleUntil { viewModel.getMediaPlayInfos().size == 2 && viewModel.isPlayerReady() }
        viewModel.setPlaybackLocked()
        val blank = viewModel.getMediaPlayInfos()[1]
        viewModel.seekToMedia(blank.hash, 500_000L)
        editor.openMenu(EditorMenuType.MEDIA_TRIM)
        val clipMenu = { editor.childFragmentManager.findFragmentByTag(EditorMenuType.MEDIA_TRIM.name) as ViewBindingFragment? }
        idleUntil { clipMenu()?.isResumed == true && (clipMenu()!!.commonBinding.menuRecyclerView.adapter?.itemCount ?: 0) > 0 }
        val list = clipMenu()!!.commonBinding.menuRecyclerView
        val position = clipMenu()!!.submenuViewModel.getSelectedSubMenu()!!.items
            .indexOfFirst { it is EditorMenuItem.EditorMenuButton && it.menuType == EditorMenuType.CANVAS_BACKGROUND }
        list.scrollToPosition(position)
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val menu = { clipMenu()!!.childFragmentManager.findFragmentByTag("BackgroundSubMenuFragment") as BackgroundEditorFragment? }
        idleUntil { menu()?.isResumed == true }
        val blur = { menu()!!.submenuViewModel.getSelectedSubMenu()!!.items.first { it is EditorMenuItem.BlurButton } }

        // The clip the editor reports (currentMediaPlayInfoChanged, the clip under the playhead) is the blank one: no blur.
        idleUntil { !blur().isEnabled }
        assertFalse(blur().isEnabled)
    }

    /**
     * The background menu's image panel lists the API's background images (stand-in server); a
     * tapped image is downloaded from the API's CDN and becomes the selected clip's background.
     */
    @Test
    fun tappedServerImageBecomesTheClipsBackground() {
        val server = LocalApiServer.startForApp()
        try {
            Robolectric.buildActivity(HomeActivity::class.java).setup()
            val photo = File(PluginConfig.blankImagePath).copyTo(File(PluginConfig.appContext.filesDir, "photo.png"), true)
            val editor = openPausedEditor(Project.create(listOf(VideoItem(photo.path, 0L, 10, 10, 1L, MediaItemType.IMAGE))))
            val clip = editor.editorViewModel.getMediaPlayInfos().single()
            editor.editorViewModel.setSelectedInfo(clip.hash)
            val clipMenu = openEditorMenu<ViewBindingFragment>(editor, EditorMenuType.MEDIA_TRIM)
            menuItemView(clipMenu) { (it as? EditorMenuItem.EditorMenuButton)?.menuType == EditorMenuType.CANVAS_BACKGROUND }.performClick()
            val menu = { clipMenu.childFragmentManager.findFragmentByTag("BackgroundSubMenuFragment") as BackgroundEditorFragment? }
            idleUntil { menu()?.isResumed == true }
            menuItemView(menu()!!) { it is EditorMenuItem.ImageButton2 }.performClick()
            val panel = { menu()!!.childFragmentManager.findFragmentByTag("EditorBackgroundFragment") as EditorBackgroundFragment? }
            val list = { panel()?.view?.findViewById<RecyclerView>(R.id.backgroundRv) }
            val position = { (list()?.adapter as BackgroundAdapter?)?.getItems().orEmpty().indexOfFirst { (it.data as? BackgroundImport)?.serverId == 6001 } }
            idleUntil { position() >= 0 } // the home screen stores the API's backgrounds 2 s after the store's overview
            list()!!.scrollToPosition(position())
            idleUntil { list()!!.findViewHolderForAdapterPosition(position()) != null }
            list()!!.findViewHolderForAdapterPosition(position())!!.itemView.performClick()
            idleUntil { (clip.transform.backgroundData as? BackgroundImport)?.serverId == 6001 }

            val background = clip.transform.backgroundData as BackgroundImport
            assertEquals(6001, background.serverId)
            assertTrue(File(background.filePath).length() > 0) // the image downloaded from the CDN
        } finally {
            server.close()
        }
    }
}
