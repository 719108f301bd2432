package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openEditor
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.tapEditorButton
import com.quavetia.stuckyi.allFragments
import com.quavetia.stuckyi.shownGrid
import com.quavetia.stuckyi.setEglNoObjects
import com.quavetia.stuckyi.setUpMediaStore
import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.view.TextureView
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLegacyBitmap
import unnamed.EditorMenuItem
import unnamed.ReplaceVideoTrimFragment
import unnamed.ViewBindingFragment

/**
 * The clip menu's replace, to its end: the picked image's trim page, once its player has the
 * surface a device gives its TextureView, confirms, and the picked media takes the selected clip's
 * place on the timeline as one undo step.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    instrumentedPackages = ["com.linecorp.kuru"],
    shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class, ShadowGpuLimits::class, ReplaceClipTest.ShadowDecodedAlpha::class]
)
class ReplaceClipTest {

    /**
     * Test stand-in: the picked PNG is transparent, and a device decodes it with its alpha (the
     * legacy shadow's decoded bitmaps have none, and an opaque image is written as YUV through a
     * direct buffer's array, which only Android's direct buffers have).
     */
    @Implements(Bitmap::class)
    class ShadowDecodedAlpha : ShadowLegacyBitmap() {
        @Implementation
        override fun hasAlpha(): Boolean = true
    }

    @Before
    fun giveTheDeviceOneImage() {
        setEglNoObjects()
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        setUpMediaStore(ClipPickTest.pickedRow)
    }

    /**
     * The trim page's confirm replaces the selected (second, 5 s) clip with the picked image at its
     * place, for its trimmed length (not the image's own default); the editor's undo brings the old
     * clip back.
     */
    @Test
    fun confirmReplacesTheSelectedClipAndUndoBringsItBack() {
        val item = VideoViewItem.firstItem.data
        val editor = openEditor(Project.create(listOf(item, item.copy(duration = 5_000L))))
        val viewModel = editor.editorViewModel
        idleUntil { viewModel.getMediaPlayInfos().size == 2 }
        val old = viewModel.getMediaPlayInfos()[1]
        val (oldPath, oldOffset, oldDuration) = Triple(old.videoResolution.srcFilePath, old.offsetTimeUs, old.duration)
        viewModel.setSelectedInfo(old.hash)
        val menu = openEditorMenu<ViewBindingFragment>(editor, EditorMenuType.MEDIA_TRIM)
        menu.onItemSelected(EditorMenuItem.ReplaceButton())
        repeat(3) { idleUntil { shownGrid(menu)?.findViewHolderForAdapterPosition(1) != null } }
        shownGrid(menu)!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val trimPage = { allFragments(menu.childFragmentManager).filterIsInstance<ReplaceVideoTrimFragment>().firstOrNull() }
        idleUntil { trimPage()?.view?.findViewById<TextureView>(R.id.gl_textureview_)?.surfaceTextureListener != null }

        val page = trimPage()!!
        val texture = page.requireView().findViewById<TextureView>(R.id.gl_textureview_)
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 720, 1280)
        idleUntil { page.requireView().findViewById<View>(R.id.btnOk).hasOnClickListeners() }
        page.requireView().findViewById<View>(R.id.btnOk).performClick()
        idleUntil { viewModel.getMediaPlayInfos()[1].videoResolution.srcFilePath == ClipPickTest.picked.path }

        val replaced = viewModel.getMediaPlayInfos()[1]
        assertEquals(5_000_000L, oldDuration)
        assertEquals(ClipPickTest.picked.path, replaced.videoResolution.srcFilePath)
        assertEquals(oldOffset, replaced.offsetTimeUs)
        assertEquals(oldDuration, replaced.duration)
        tapEditorButton(editor, R.id.undo)
        assertEquals(oldPath, viewModel.getMediaPlayInfos()[1].videoResolution.srcFilePath)
        assertEquals(2, viewModel.getMediaPlayInfos().size)
    }
}
