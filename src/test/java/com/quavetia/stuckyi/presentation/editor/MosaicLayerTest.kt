package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openEditor
import com.quavetia.stuckyi.openLoadedEditor
import com.quavetia.stuckyi.tapMenuBar
import com.quavetia.stuckyi.dragInWindow
import com.quavetia.stuckyi.tapSlider
import com.quavetia.stuckyi.globalRect
import com.quavetia.stuckyi.videoRect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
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

    /**
     * The mosaic menu's new mosaic shows on the video: the menu's layer is the video surface,
     * centred in the preview, and the mosaic's view lies inside it with a size.
     */
    @Test
    fun mosaicLiesOverTheVideo() {
        val editor = openLoadedEditor()
        tapMenuBar(editor, EditorMenuType.MOSAIC)
        val menu = editor.childFragmentManager.findFragmentByTag(EditorMenuType.MOSAIC.name)!!
        val mosaic = { editor.editorViewModel.getTrims().filterIsInstance<MosaicTrim>().firstOrNull() }
        idleUntil { mosaic() != null }
        shadowOf(Looper.getMainLooper()).idle()

        val video = videoRect(editor)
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
        val editor = openLoadedEditor()
        tapMenuBar(editor, EditorMenuType.MOSAIC)
        val menu = editor.childFragmentManager.findFragmentByTag(EditorMenuType.MOSAIC.name)!!
        val mosaic = { editor.editorViewModel.getTrims().filterIsInstance<MosaicTrim>().firstOrNull() }
        idleUntil { mosaic() != null }
        shadowOf(Looper.getMainLooper()).idle()

        val layer = menu.requireView().findViewById<DecorationLayout>(R.id.layout_deco)
        val view = layer.findViewByTag(mosaic()!!.viewTag)!!
        val centre = { mosaic()!!.source.displayObject }
        dragInWindow(editor, layer, view, 0.9f, 0.9f)
        idleUntil { centre().normalizedCenterX > 0.51f }
        assertEquals(0.5f + 40f / layer.surfaceWidth, centre().normalizedCenterX, 0.01f)
        assertEquals(0.5f + 20f / layer.surfaceHeight, centre().normalizedCenterY, 0.01f)
    }

    /** The mosaic chooser opened again takes the open one's place: the menu holds one chooser. */
    @Test
    fun chooserOpenedAgainReplacesTheOpenOne() {
        val editor = openLoadedEditor()
        tapMenuBar(editor, EditorMenuType.MOSAIC)
        val menu = editor.childFragmentManager.findFragmentByTag(EditorMenuType.MOSAIC.name) as unnamed.MosaicEditorFragment
        idleUntil { editor.editorViewModel.getTrims().filterIsInstance<MosaicTrim>().isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idle()
        val choosers = { menu.childFragmentManager.fragments.count { it is unnamed.MosaicChooserFragment } }
        assertEquals(1, choosers())

        menu.showMosaicChooser()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, choosers())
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
            val editor = openEditor(Project.create(listOf(VideoViewItem.firstItem.data, VideoViewItem.firstItem.data)))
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
            tapSlider(slider, 0.3f)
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
