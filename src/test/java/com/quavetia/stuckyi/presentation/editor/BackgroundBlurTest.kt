/*
 * Runs two tests of the background menu's blur option inside a MediaActivity built from a project
 * of image clips. Each test starts the activity with the project as an intent extra, takes the
 * MediaFragment by its tag, waits until the clips are loaded and the player is ready, locks
 * playback and opens the CANVAS_BACKGROUND menu. Fragments, rows and view-model state all arrive
 * later on the main looper, so each step waits with idleUntil before it reads or taps anything.
 * The first test goes from the blur button to the five-entry list and checks that the tapped entry
 * is stored as a BackgroundBlur on the clip. The second seeks between a blank clip and a photo and
 * checks that the blur button's enabled flag follows the clip under the play head.
 */
package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.BackgroundBlur
import com.quavetia.stuckyi.data.local.model.Project
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.BackgroundEditorFragment
import unnamed.BackgroundListAdapter
import unnamed.EditorMenuItem
import unnamed.SubMenuAdapter

/** The background menu's blur list: the clip's frame at five strengths; a tapped one becomes the clip's background. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class BackgroundBlurTest {

    /** The editor makes its clips' frames as it opens; the blur list shows them and a tap blurs the clip's background. */
    @Test
    fun tappedBlurBecomesTheClipsBackground() {
        // Copies the blank image into filesDir as photo.png, overwriting any earlier copy, so the
        // clip's path differs from PluginConfig.blankImagePath.
        val photo = File(PluginConfig.blankImagePath).copyTo(File(PluginConfig.appContext.filesDir, "photo.png"), true)
        val intent = Intent(ApplicationProvider.getApplicationContext(), MediaActivity::class.java)
            .putExtra("project", Project.create(listOf(VideoItem(photo.path, 0L, 10, 10, 1L, MediaItemType.IMAGE))))
            .putExtra("isNewProject", true)
        // setup() drives the activity through create, start and resume, so the MediaFragment is
        // attached before it is looked up.
        val activity = Robolectric.buildActivity(MediaActivity::class.java, intent).setup().get()
        val editor = activity.supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
        val viewModel = editor.editorViewModel
        idleUntil { viewModel.getMediaPlayInfos().isNotEmpty() && viewModel.isPlayerReady() }
        viewModel.setPlaybackLocked()
        val clip = viewModel.getMediaPlayInfos().first()
        // The blur list is made from this frame, so the test waits until the provider returns a
        // thumbnail for the clip's path at its start time.
        idleUntil { viewModel.frameThumbnailProvider.getThumbnail(clip.videoResolution.filepath, clip.playStartTimeUs) != null }
        // Selecting the clip by its hash makes it the clip the background menu edits.
        viewModel.setSelectedInfo(clip.hash)
        editor.openMenu(EditorMenuType.CANVAS_BACKGROUND)
        // The menu fragment is tagged with its enum name; waiting for isResumed makes sure that
        // requireView on the next line finds a view.
        idleUntil { editor.childFragmentManager.findFragmentByTag(EditorMenuType.CANVAS_BACKGROUND.name)?.isResumed == true }
        val menu = editor.childFragmentManager.findFragmentByTag(EditorMenuType.CANVAS_BACKGROUND.name) as BackgroundEditorFragment
        val buttons = menu.requireView().findViewById<RecyclerView>(R.id.menuRecyclerView)
        // The blur button's index is looked up in the adapter's items; indexOfFirst gives -1 when
        // there is none.
        val blurButton = (buttons.adapter as SubMenuAdapter).items!!.indexOfFirst { it is EditorMenuItem.BlurButton }
        // A RecyclerView only creates holders for rows it has laid out, so the test scrolls first
        // and waits for the holder before it clicks.
        buttons.scrollToPosition(blurButton)
        idleUntil { buttons.findViewHolderForAdapterPosition(blurButton) != null }
        buttons.findViewHolderForAdapterPosition(blurButton)!!.itemView.performClick()

        // A lambda so that each call reads the panel again; it stays null until the child fragment
        // and its view exist.
        val list = { menu.childFragmentManager.findFragmentByTag("EditorBackgroundFragment")?.view?.findViewById<RecyclerView>(R.id.recycler_view) }
        idleUntil { (list()?.adapter as BackgroundListAdapter?)?.items?.size == 5 }
        assertEquals(5, (list()!!.adapter as BackgroundListAdapter).items!!.size)
        list()!!.scrollToPosition(2)
        idleUntil { list()!!.findViewHolderForAdapterPosition(2) != null }
        // The tapped row is the third of the five; the test expects it to carry a blur value of
        // 0.5.
        list()!!.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The clip is fetched again by its hash on every check, and the wait ends only once the
        // background is stored as a BackgroundBlur.
        idleUntil { viewModel.findMediaPlayInfo(clip.hash)!!.transform.backgroundData is BackgroundBlur }
        assertEquals(0.5f, (viewModel.findMediaPlayInfo(clip.hash)!!.transform.backgroundData as BackgroundBlur).value, 0.001f)
    }

    /** The menu follows the playhead: seeking into the photo turns blur on, seeking back into the blank clip turns it off. */
    @Test
    fun blurButtonFollowsTheClipUnderThePlayhead() {
        val photo = File(PluginConfig.blankImagePath).copyTo(File(PluginConfig.appContext.filesDir, "photo.png"), true)
        // The blank clip comes first and the photo second, and getMediaPlayInfos is destructured
        // later in that order.
        val clips = listOf(PluginConfig.blankImagePath, photo.path).map { VideoItem(it, 0L, 10, 10, 1L, MediaItemType.IMAGE) }
        val intent = Intent(ApplicationProvider.getApplicationContext(), MediaActivity::class.java)
            .putExtra("project", Project.create(clips)).putExtra("isNewProject", true)
        val editor = Robolectric.buildActivity(MediaActivity::class.java, intent).setup().get()
            .supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
        val viewModel = editor.editorViewModel
        idleUntil { viewModel.getMediaPlayInfos().size == 2 && viewModel.isPlayerReady() }
        viewModel.setPlaybackLocked()
        val (blank, picture) = viewModel.getMediaPlayInfos()
        viewModel.setSelectedInfo(picture.hash)
        editor.openMenu(EditorMenuType.CANVAS_BACKGROUND)
        idleUntil { editor.childFragmentManager.findFragmentByTag(EditorMenuType.CANVAS_BACKGROUND.name)?.isResumed == true }
        val menu = editor.childFragmentManager.findFragmentByTag(EditorMenuType.CANVAS_BACKGROUND.name) as BackgroundEditorFragment
        // Reads the selected submenu's items on every call, so each check sees the current enabled
        // flag; first throws if there is no BlurButton.
        val blur = { menu.submenuViewModel.getSelectedSubMenu()!!.items.first { it is EditorMenuItem.BlurButton } }
        // Seeks, waits until the transition timeline reports the target time, then drains the main
        // looper so that pending menu updates run before the check.
        val seek = { timeUs: Long ->
            viewModel.seekTo(timeUs)
            idleUntil { viewModel.transitionFlow.value!!.timeline == timeUs }
            shadowOf(Looper.getMainLooper()).idle()
        }

        // offsetTimeUs is the clip's start on the timeline, so this lands 500 ms inside the photo.
        seek(picture.offsetTimeUs + 500_000L)
        idleUntil { blur().isEnabled }
        assertTrue(blur().isEnabled)
        // The same offset inside the blank clip should switch blur off again.
        seek(blank.offsetTimeUs + 500_000L)
        idleUntil { !blur().isEnabled }
        assertFalse(blur().isEnabled)
    }
}
