package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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

    private fun open(): MediaFragment {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MediaActivity::class.java)
            .putExtra("project", Project.create(listOf(VideoViewItem.firstItem.data))).putExtra("isNewProject", true)
        val activity = Robolectric.buildActivity(MediaActivity::class.java, intent).setup().get()
        val editor = activity.supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
        idleUntil { editor.editorViewModel.getMediaPlayInfos().isNotEmpty() }
        return editor
    }

    /** Taps the menu bar's [type] and waits for its menu. */
    private fun tapMenu(editor: MediaFragment, type: EditorMenuType) {
        val menus = editor.requireView().findViewById<RecyclerView>(R.id.editor_menu_rv)
        val position = (menus.adapter as ToolTipAdapter).items.indexOfFirst { it.type == type }
        menus.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        menus.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idleUntil { editor.childFragmentManager.findFragmentByTag(type.name)?.isResumed == true }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The video on screen: the surface's size centred in the preview's TextureView. */
    private fun videoRect(editor: MediaFragment): Rect {
        val preview = Rect().also { editor.requireView().findViewById<View>(R.id.gl_texture_view).getGlobalVisibleRect(it) }
        val size = editor.editorViewModel.getSurfaceSize()
        val left = preview.centerX() - size.width / 2
        val top = preview.centerY() - size.height / 2
        return Rect(left, top, left + size.width, top + size.height)
    }

    private fun globalRect(view: View) = Rect().also { view.getGlobalVisibleRect(it) }

    /**
     * A text added in the Text menu lies on the video, and a drag dispatched through the
     * activity's window where the text shows moves its stored centre.
     */
    @Test
    fun textLiesOverTheVideoAndADragThroughTheWindowMovesIt() {
        val editor = open()
        tapMenu(editor, EditorMenuType.TEXT)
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

        val at = IntArray(2).also { layer.getLocationInWindow(it) }
        val x = at[0] + text.x + text.width * 0.75f
        val y = at[1] + text.y + text.height * 0.25f
        val window = editor.requireActivity().window.decorView
        window.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x, y, 0))
        window.dispatchTouchEvent(MotionEvent.obtain(0L, 10L, MotionEvent.ACTION_MOVE, x + 40f, y + 20f, 0))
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
        val editor = open()
        tapMenu(editor, EditorMenuType.MEDIA_TRIM)
        val clipMenu = editor.childFragmentManager.findFragmentByTag(EditorMenuType.MEDIA_TRIM.name) as ViewBindingFragment
        val video = videoRect(editor)
        val menu = globalRect(clipMenu.requireView())
        assertEquals(editor.requireView().findViewById<View>(R.id.subMenuLayout), clipMenu.requireView().parent)
        assertTrue("$menu below $video", menu.top >= video.bottom)
    }
}
