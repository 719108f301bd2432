package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.deviceVideo
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.openPausedEditor
import com.quavetia.stuckyi.seek
import com.quavetia.plugin.media.model.PipTransform
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.pip.PipEditorFragment
import com.quavetia.stuckyi.presentation.viewmodel.getPipTrim
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A PIP layer's keyframes play back: as the play head moves, the layer's transform (its
 * pipTransform, which the layer's drawer and box read) follows them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class PipKeyframePlayTest {

    /**
     * A layer from 0 s with keyframes at 1 s (scale 0.5, centre 0, 0) and 3 s (scale 2.5, centre
     * 0.4, -0.2), selected in the PIP menu: at 2 s it stands half-way, at 3 s on the second keyframe.
     */
    @Test
    fun theLayersPlaceFollowsItsKeyframesAsThePlayHeadMoves() {
        val (editor, shown) = selectedLayerWithKeyframes()

        seek(editor, 2_000_000L)
        idleUntil { shown().scaleX == 1.5f }
        assertEquals(1.5f, shown().scaleX, 0.001f)
        assertEquals(1.5f, shown().scaleY, 0.001f)
        assertEquals(0.2f, shown().translateX, 0.001f)
        assertEquals(-0.1f, shown().translateY, 0.001f)

        seek(editor, 3_000_000L)
        idleUntil { shown().scaleX == 2.5f }
        assertEquals(2.5f, shown().scaleX, 0.001f)
        assertEquals(0.4f, shown().translateX, 0.001f)
        assertEquals(-0.2f, shown().translateY, 0.001f)
    }

    /** Past its last keyframe (3 s) the layer keeps that keyframe's place to its end. */
    @Test
    fun pastTheLastKeyframeTheLayerKeepsItsPlace() {
        val (editor, shown) = selectedLayerWithKeyframes()

        seek(editor, 3_500_000L)
        idleUntil { shown().scaleX == 2.5f }
        assertEquals(2.5f, shown().scaleX, 0.001f)
        assertEquals(0.4f, shown().translateX, 0.001f)
    }

    /** The editor with a layer of 4 s from 0 s with the two keyframes, selected in the PIP menu; and the layer's transform. */
    private fun selectedLayerWithKeyframes(): Pair<MediaFragment, () -> PipTransform> {
        val editor = openPausedEditor(Project.create(listOf(deviceVideo())))
        val viewModel = editor.editorViewModel
        val info = viewModel.getMediaPlayInfos().first()
        val pip = PipTrim.createTrim(info.hash, 0L, 0L, 4_000_000L, PipTrim.Source.createSource(info, info.copy(false)), 0, TrimExpressionType.DRAWER)
        pip.source.keyFrameModel = KeyFrameModel().apply {
            addKeyFrame(1_000_000L, GLDisplayObject.Transform(0f, 0f, 0f, 0.5f, 0.5f))
            addKeyFrame(3_000_000L, GLDisplayObject.Transform(0.4f, -0.2f, 0f, 2.5f, 2.5f))
        }
        viewModel.updateTrim(pip)
        openEditorMenu<PipEditorFragment>(editor, EditorMenuType.PIP).pipViewModel.setSelectedId(pip.id)
        return editor to { viewModel.getPipTrim(pip.id)!!.source.pipTransform }
    }
}
