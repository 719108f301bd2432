package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openLoadedEditor
import com.quavetia.stuckyi.tapMenuBar
import com.quavetia.stuckyi.dragInWindow
import com.quavetia.stuckyi.globalRect
import com.quavetia.stuckyi.videoRect
import android.os.Looper
import android.view.View
import com.fendezo.vitacn.R
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.DecorationEditFragment
import unnamed.EditorMenuItem
import unnamed.ViewBindingFragment

/**
 * The Text and Sticker menus' decoration layer lies over the preview's video surface, so that a
 * touch on the video reaches their texts and stickers; the other menus stay below the preview.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class DecorationLayerTest {

    /**
     * A text added in the Text menu lies on the video, and a drag dispatched through the
     * activity's window where the text shows moves its stored centre.
     */
    @Test
    fun textLiesOverTheVideoAndADragThroughTheWindowMovesIt() {
        val editor = openLoadedEditor()
        tapMenuBar(editor, EditorMenuType.TEXT)
        val textMenu = editor.childFragmentManager.findFragmentByTag(EditorMenuType.TEXT.name) as DecorationEditFragment
        DeviceInfo.setMaxTextureSize(4096)
        textMenu.onItemSelected(EditorMenuItem.TextButton())
        idleUntil { editor.editorViewModel.decorationTrims.isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idle()

        val video = videoRect(editor)
        val layer = textMenu.layoutDeco
        val centre = { editor.editorViewModel.decorationTrims.first().source.displayObject }
        val text = layer.findViewByTag(centre().viewTag)!!
        assertEquals(video, globalRect(layer))
        assertTrue("${globalRect(text)} on $video", video.contains(globalRect(text)))

        dragInWindow(editor, layer, text, 0.75f, 0.25f)
        idleUntil { centre().normalizedCenterX > 0.51f }
        assertEquals(0.5f + 40f / layer.surfaceWidth, centre().normalizedCenterX, 0.01f)
        assertEquals(0.5f + 20f / layer.surfaceHeight, centre().normalizedCenterY, 0.01f)
    }

    /**
     * The clip menu, of the same layout as the Text menu, stays in the sub menu area below the
     * preview: its layer and controls leave the video free.
     */
    @Test
    fun clipMenuOfTheSameLayoutStaysBelowThePreview() {
        val editor = openLoadedEditor()
        tapMenuBar(editor, EditorMenuType.MEDIA_TRIM)
        val clipMenu = editor.childFragmentManager.findFragmentByTag(EditorMenuType.MEDIA_TRIM.name) as ViewBindingFragment
        val video = videoRect(editor)
        val menu = globalRect(clipMenu.requireView())
        assertEquals(editor.requireView().findViewById<View>(R.id.subMenuLayout), clipMenu.requireView().parent)
        assertTrue("$menu below $video", menu.top >= video.bottom)
    }
}
