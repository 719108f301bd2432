package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openLoadedEditor
import com.quavetia.stuckyi.tapMenuBar
import com.quavetia.stuckyi.seek
import android.os.Looper
import com.quavetia.stuckyi.media.model.MosaicTrim
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.EditorMenuItem
import unnamed.MosaicEditorFragment
import unnamed.MosaicTrimExpression

/**
 * The layers of each frame: on each seek and each frame the player draws, the editor builds the
 * layers standing at the play head into an expression group, publishes it on resultFlow (which
 * the mosaic menu's layer follows) and hands its drawer groups to the preview's engine.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class LayerFrameTest {

    /** The editor with the mosaic menu's new mosaic, which starts where the play head stands. */
    private fun openMosaic(editor: MediaFragment): Pair<MosaicEditorFragment, () -> MosaicTrim?> {
        tapMenuBar(editor, EditorMenuType.MOSAIC)
        val menu = editor.childFragmentManager.findFragmentByTag(EditorMenuType.MOSAIC.name) as MosaicEditorFragment
        val mosaic = { editor.editorViewModel.getTrims().filterIsInstance<MosaicTrim>().firstOrNull() }
        idleUntil { mosaic() != null }
        shadowOf(Looper.getMainLooper()).idle()
        return menu to mosaic
    }

    private fun inGroup(editor: MediaFragment, trim: MosaicTrim) =
        editor.editorViewModel.resultFlow.value?.first?.trimmedItems.orEmpty().any { it === trim }

    /**
     * A mosaic added in the mosaic menu, the play head moved onto it: the frame's group holds it,
     * at the editor's surface size, its drawer group draws it with a mosaic expression, and the
     * engine was handed that group's drawer groups.
     */
    @Test
    fun mosaicAtThePlayHeadIsBuiltIntoTheFrameAndHandedToTheEngine() {
        val editor = openLoadedEditor()
        val trim = openMosaic(editor).second()!!
        seek(editor, trim.anchor.startPresentationTimeUsInWorld + 100_000L)
        idleUntil { inGroup(editor, trim) }

        val (group, size) = editor.editorViewModel.resultFlow.value!!
        assertTrue(inGroup(editor, trim))
        assertEquals(editor.editorViewModel.getSurfaceSize(), size)
        val mosaics = group.groupDrawerTrimExpression.flatMap { it.drawerExpressions }.filterIsInstance<MosaicTrimExpression>()
        assertTrue(mosaics.single().getMosaicTrims().any { it === trim })
        assertSame(group.groupDrawerTrimExpression, editor.getEditorEngine()!!.glWrapper.getDrawerExpressionsProperty())
    }

    /** The frame's group holds a mosaic only while the play head stands inside its time. */
    @Test
    fun frameGroupHoldsOnlyTheLayersAtThePlayHead() {
        val editor = openLoadedEditor()
        seek(editor, editor.editorViewModel.projectDurationUs / 2)
        val trim = openMosaic(editor).second()!!
        seek(editor, trim.anchor.startPresentationTimeUsInWorld + 100_000L)
        idleUntil { inGroup(editor, trim) }
        assertTrue(inGroup(editor, trim))

        seek(editor, 0L)
        idleUntil { !inGroup(editor, trim) }
        assertFalse(inGroup(editor, trim))
    }

    /** A mosaic deleted in the mosaic menu is gone from the frame's group, also at its own time. */
    @Test
    fun deletedMosaicLeavesTheFrameGroup() {
        val editor = openLoadedEditor()
        val (menu, mosaic) = openMosaic(editor)
        val trim = mosaic()!!
        seek(editor, trim.anchor.startPresentationTimeUsInWorld + 100_000L)
        idleUntil { inGroup(editor, trim) }

        menu.onItemSelected(EditorMenuItem.DeleteAltButton())
        idleUntil { mosaic() == null }
        seek(editor, trim.anchor.startPresentationTimeUsInWorld + 200_000L)
        idleUntil { !inGroup(editor, trim) }
        assertFalse(inGroup(editor, trim))
    }
}
