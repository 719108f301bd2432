package com.quavetia.stuckyi.presentation.editor

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.cover.CoverDialogFragment
import com.quavetia.stuckyi.presentation.cover.CoverFragment
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import java.time.Duration
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * On the cover page, a photo picked on the photo page (the picker hands it to the cover's view
 * model) opens the trim dialog on it over the page, with the page's view models.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class])
class CoverPhotoTrimTest {

    private fun idleUntil(done: () -> Boolean) {
        var waited = 0
        while (!done() && waited++ < 100) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    @Test
    fun pickedPhotoOpensTheTrimDialog() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MediaActivity::class.java)
            .putExtra("project", Project.create(listOf(VideoViewItem.firstItem.data))).putExtra("isNewProject", true)
        val activity = Robolectric.buildActivity(MediaActivity::class.java, intent).setup().get()
        val editor = activity.supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
        idleUntil { editor.editorViewModel.getMediaPlayInfos().isNotEmpty() }
        editor.openMenu(EditorMenuType.COVER)
        idleUntil { editor.childFragmentManager.findFragmentByTag(CoverFragment.tag())?.view != null }
        val cover = editor.childFragmentManager.findFragmentByTag(CoverFragment.tag()) as CoverFragment

        cover.coverViewModel.pickedImageSubject.onNext(VideoViewItem.firstItem)
        val dialog = { cover.childFragmentManager.findFragmentByTag(CoverDialogFragment.TAG) as CoverDialogFragment? }
        idleUntil { dialog()?.view != null }
        assertTrue(dialog()!!.dialog!!.isShowing)
        assertSame(cover.coverViewModel, dialog()!!.coverViewModel)
        assertSame(editor.editorViewModel, dialog()!!.editorViewModel)
    }
}
