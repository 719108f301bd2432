package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.media.model.MosaicTrim
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout
import java.time.Duration
import localapi.LocalApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.FilterEditorFragment

/**
 * The mosaic menu's layer lies over the preview's video surface, so its mosaic is seen there; a
 * filter strength set in the filter menu is the editor's too.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class MosaicLayerTest {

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

    private fun globalRect(view: View) = Rect().also { view.getGlobalVisibleRect(it) }

    /**
     * The mosaic menu's new mosaic shows on the video: the menu's layer is the video surface,
     * centred in the preview, and the mosaic's view lies inside it with a size.
     */
    @Test
    fun mosaicLiesOverTheVideo() {
        val editor = open()
        tapMenu(editor, EditorMenuType.MOSAIC)
        val menu = editor.childFragmentManager.findFragmentByTag(EditorMenuType.MOSAIC.name)!!
        val mosaic = { editor.editorViewModel.getTrims().filterIsInstance<MosaicTrim>().firstOrNull() }
        idleUntil { mosaic() != null }
        shadowOf(Looper.getMainLooper()).idle()

        val preview = globalRect(editor.requireView().findViewById(R.id.gl_texture_view))
        val size = editor.editorViewModel.getSurfaceSize()
        val video = Rect(preview.centerX() - size.width / 2, preview.centerY() - size.height / 2, 0, 0)
            .apply { right = left + size.width; bottom = top + size.height }
        val layer = menu.requireView().findViewById<DecorationLayout>(R.id.layout_deco)
        val view = layer.findViewByTag(mosaic()!!.viewTag)!!
        assertEquals(video, globalRect(layer))
        assertTrue("${globalRect(view)} on $video", !globalRect(view).isEmpty && video.contains(globalRect(view)))
    }

    /**
     * A drag through the activity's window on the mosaic menu's new mosaic moves it: its stored
     * centre follows the finger.
     */
    @Test
    fun aDragOnTheNewMosaicMovesIt() {
        val editor = open()
        tapMenu(editor, EditorMenuType.MOSAIC)
        val menu = editor.childFragmentManager.findFragmentByTag(EditorMenuType.MOSAIC.name)!!
        val mosaic = { editor.editorViewModel.getTrims().filterIsInstance<MosaicTrim>().firstOrNull() }
        idleUntil { mosaic() != null }
        shadowOf(Looper.getMainLooper()).idle()

        val layer = menu.requireView().findViewById<DecorationLayout>(R.id.layout_deco)
        val view = layer.findViewByTag(mosaic()!!.viewTag)!!
        val centre = { mosaic()!!.source.displayObject }
        val at = IntArray(2).also { layer.getLocationInWindow(it) }
        val x = at[0] + view.x + view.width * 0.9f
        val y = at[1] + view.y + view.height * 0.9f
        val window = editor.requireActivity().window.decorView
        window.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x, y, 0))
        window.dispatchTouchEvent(MotionEvent.obtain(0L, 10L, MotionEvent.ACTION_MOVE, x + 40f, y + 20f, 0))
        idleUntil { centre().normalizedCenterX > 0.51f }
        assertEquals(0.5f + 40f / layer.surfaceWidth, centre().normalizedCenterX, 0.01f)
        assertEquals(0.5f + 20f / layer.surfaceHeight, centre().normalizedCenterY, 0.01f)
    }

    /**
     * A strength set with the filter menu's slider is the editor's: the menu's apply-to-all (the
     * editor copies the clip's filter and strength to the other clips) gives the other clip that
     * strength, not the filter's own.
     */
    @Test
    fun filterStrengthSetInTheMenuReachesTheEditor() {
        val server = LocalApiServer.startForApp()
        try {
            Robolectric.buildActivity(HomeActivity::class.java).setup()
            val intent = Intent(ApplicationProvider.getApplicationContext(), MediaActivity::class.java)
                .putExtra("project", Project.create(listOf(VideoViewItem.firstItem.data, VideoViewItem.firstItem.data))).putExtra("isNewProject", true)
            val editor = Robolectric.buildActivity(MediaActivity::class.java, intent).setup().get()
                .supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
            val viewModel = editor.editorViewModel
            idleUntil { viewModel.getMediaPlayInfos().size == 2 && viewModel.playerHost?.bounds != null }
            val (clip, other) = viewModel.getMediaPlayInfos()
            viewModel.setSelectedInfo(clip.hash)
            editor.openMenu(EditorMenuType.FILTER)
            val menu = { editor.childFragmentManager.findFragmentByTag(EditorMenuType.FILTER.name) as FilterEditorFragment? }
            val list = { menu()?.view?.findViewById<RecyclerView>(R.id.filter_recycler_view) }
            repeat(3) { idleUntil { list()?.findViewHolderForAdapterPosition(0) != null } }
            list()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            repeat(3) { idleUntil { viewModel.filterStrengthManager.getStickerId(clip.hash) == 2001L } }

            val slider = menu()!!.requireView().findViewById<SeekBar>(R.id.filter_strength_slider)
            idleUntil { slider.isShown && slider.width > 0 }
            val y = slider.height - slider.paddingBottom / 2f
            val x = slider.paddingLeft + (slider.width - slider.paddingLeft - slider.paddingRight) * 0.3f
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
            // Apply to all: the button held down.
            menu()!!.requireView().findViewById<View>(R.id.apply_all_button)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

            assertEquals(2001L, viewModel.filterStrengthManager.getStickerId(other.hash))
            assertEquals(0.3f, viewModel.filterStrengthManager.getFilterStrength(other.hash), 0.02f)
        } finally {
            server.close()
        }
    }
}
