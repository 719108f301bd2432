package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.menuItemView
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.openPausedEditor
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.media.model.BackgroundImport
import localapi.LocalApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import unnamed.BackgroundAdapter
import unnamed.EditorBackgroundFragment
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import androidx.test.core.app.ApplicationProvider
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.stuckyi.data.local.model.Project
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.BackgroundEditorFragment
import unnamed.EditorMenuItem
import unnamed.ViewBindingFragment

/**
 * The background menu's image panel on the API's images (stand-in server). A class of its own: after
 * BackgroundMenuTest's blur case in the same JVM the panel's list lays out no row to tap.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class BackgroundImageTest {

    /**
     * The background menu's image panel lists the API's background images (stand-in server); a
     * tapped image is downloaded from the API's CDN and becomes the selected clip's background; OK
     * closes the panel and the background stays.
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
            idleUntil(1000) { position() >= 0 } // the home screen stores the API's backgrounds 2 s after the store's overview
            list()!!.scrollToPosition(position())
            idleUntil { list()!!.findViewHolderForAdapterPosition(position()) != null }
            list()!!.findViewHolderForAdapterPosition(position())!!.itemView.performClick()
            idleUntil { (clip.transform.backgroundData as? BackgroundImport)?.serverId == 6001 }

            val background = clip.transform.backgroundData as BackgroundImport
            assertEquals(6001, background.serverId)
            assertTrue(File(background.filePath).length() > 0) // the image downloaded from the CDN

            panel()!!.requireView().findViewById<View>(R.id.submit).performClick() // OK
            idleUntil { panel() == null }
            assertNull(panel())
            assertEquals(6001, (editor.editorViewModel.getMediaPlayInfos().single().transform.backgroundData as BackgroundImport).serverId)
        } finally {
            server.close()
        }
    }
}
