package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.openPausedEditor
import com.quavetia.stuckyi.tapAt
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.common.view.navigator.VideoTrimNavigator
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.media.model.MosaicTrim
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.viewmodel.addEffectTrim
import com.quavetia.stuckyi.presentation.viewmodel.addMosaicTrim
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.EffectTrimFragment
import unnamed.MediaSubMenuFragment
import unnamed.MosaicEditorFragment

/**
 * A bar tapped on the layer timeline of the mosaic menu becomes the menu's selected layer, though
 * the play head stood in another.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class], qualifiers = "w411dp-h891dp")
class TrimTapTest {

    /** Two mosaics at two times, the play head in the second; a tap on the first one's bar captures its view on the video. */
    @Test
    fun tapOnAMosaicBarSelectsIt() {
        val editor = open()
        val viewModel = editor.editorViewModel
        val add = { tag: String, startUs: Long -> viewModel.addMosaicTrim(GLDisplayObject(bitmap = null, viewTag = tag, baseSurfaceSize = null), DecorationMosaicItem(tag), null to true, null to true, startTimeUs = startUs, duration = 1_000_000L) {} }
        add("mosaic1", 500_000L)
        add("mosaic2", 3_000_000L)
        val first = viewModel.getTrims().filterIsInstance<MosaicTrim>().first { it.viewTag == "mosaic1" }
        viewModel.seekTo(3_500_000L)
        val menu = openEditorMenu<MosaicEditorFragment>(editor, EditorMenuType.MOSAIC)
        idleUntil { menu.navigator != null }
        val deco = menu.requireView().findViewById<DecorationLayout>(R.id.layout_deco)
        assertNotEquals("mosaic1", deco.mCapturedView?.tag)

        tapBar(menu, first)
        idleUntil(10) { deco.mCapturedView?.tag == "mosaic1" }
        assertEquals("mosaic1", deco.mCapturedView?.tag)
    }

    /** Two effects, the play head in the second; a tap on the first one's bar selects it: the layer button lights up. */
    @Test
    fun tapOnAnEffectBarSelectsIt() {
        val editor = open()
        val viewModel = editor.editorViewModel
        val scene = { KuruSceneTrim.create(null, 0L, 1_000_000L, KuruSceneTrim.Source(), 0, TrimExpressionType.DRAWER) }
        val first = viewModel.addEffectTrim(listOf<Trim<*>>(scene()), 500_000L, "first", 1_000_000L, isSelected = false)!!
        viewModel.addEffectTrim(listOf<Trim<*>>(scene()), 3_000_000L, "second", 1_000_000L, isSelected = false)!!
        viewModel.seekTo(3_500_000L)
        val menu = openEditorMenu<EffectTrimFragment>(editor, EditorMenuType.EFFECT)
        idleUntil { menu.navigator != null }
        val layerButton = menu.chooserViewModel.layerButtonAlpha
        assertEquals(0.4f, layerButton.value!!, 0.01f) // no effect selected

        tapBar(menu, first)
        idleUntil(10) { layerButton.value == 1f }
        assertEquals(1f, layerButton.value!!, 0.01f)
    }

    /** The play head in the second effect; a tap on the first one's bar moves the play head to the first one's nearer end (its end). */
    @Test
    fun tapOnAnEffectBarMovesThePlayHeadToIt() {
        val editor = open()
        val viewModel = editor.editorViewModel
        val scene = { KuruSceneTrim.create(null, 0L, 1_000_000L, KuruSceneTrim.Source(), 0, TrimExpressionType.DRAWER) }
        val first = viewModel.addEffectTrim(listOf<Trim<*>>(scene()), 500_000L, "first", 1_000_000L, isSelected = false)!!
        viewModel.addEffectTrim(listOf<Trim<*>>(scene()), 3_000_000L, "second", 1_000_000L, isSelected = false)!!
        viewModel.seekTo(3_500_000L)
        val menu = openEditorMenu<EffectTrimFragment>(editor, EditorMenuType.EFFECT)
        idleUntil { menu.navigator != null }

        tapBar(menu, first)
        val end = first.anchor.endPresentationTimeUs
        idleUntil(10) { viewModel.frameCounter.get() == end }
        assertEquals(end, viewModel.frameCounter.get())
    }

    /** A tap (down and up) on the menu's layer timeline, a little into the bar of [trim]. */
    private fun tapBar(menu: MediaSubMenuFragment<*>, trim: Trim<*>) {
        val navigator = menu.navigator as VideoTrimNavigator
        val timeline = menu.commonBinding.timelineView
        val x = timeline.width / 2f + (trim.anchor.startPresentationTimeUsInWorld + 100_000L - navigator.currentPosition) / navigator.usPerPx.toFloat()
        tapAt(timeline, x, navigator.trimLayout(trim)!!)
    }

    /** The editor on a new project of three clips (6 s), paused. */
    private fun open(): MediaFragment {
        val clip = VideoViewItem.firstItem.data
        return openPausedEditor(Project.create(listOf(clip, clip, clip)))
    }
}
