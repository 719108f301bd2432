package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openLoadedEditor
import com.quavetia.stuckyi.setEglNoObjects
import android.graphics.SurfaceTexture
import android.media.MediaFormat
import android.view.TextureView
import android.view.View
import com.fendezo.vitacn.R
import java.io.File
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaCodec
import unnamed.ExportResolutionFragment

/**
 * The export, started from the editor's export button as a person does, encodes the project to its
 * end: the output MP4 is written and the editor opens its share dialog on it.
 * What only a device gives stands in: the engine's natives are no-ops (instrumented), the EGL
 * "no object" constants, an AAC encoder, the codec's surface input ([ShadowEncoderCodec]), the GPU's
 * size limits ([ShadowGpuLimits]), the muxer's own copy of its descriptor ([ShadowDeviceMuxer]) and
 * the surface of the editor's TextureView, which Robolectric never makes available.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    instrumentedPackages = ["com.linecorp.kuru"],
    shadows = [ShadowExifInterface::class, ShadowEncoderCodec::class, ShadowGpuLimits::class, ShadowDeviceMuxer::class]
)
class ExportRunTest {

    @Test
    fun exportRunsToItsEndAndOpensTheShareDialog() {
        setEglNoObjects()
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(65536, 65536) { input, output -> output.put(input) })
        val editor = openLoadedEditor()
        val texture = editor.requireView().findViewById<TextureView>(R.id.gl_texture_view)
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 720, 1280)

        val export = editor.requireView().findViewById<View>(R.id.export)
        export.performClick()
        idleUntil(100) { editor.childFragmentManager.fragments.any { it is ExportResolutionFragment && it.view != null } }
        export.performClick()
        idleUntil(100) { editor.encodeTracker.encoder != null }
        assertNotNull(editor.encodeTracker.encoder)
        val output = File(editor.editorViewModel.contentPaths!!.first())

        val share = { editor.childFragmentManager.findFragmentByTag("ShareMediaDialogFragment@shareMedia") }
        idleUntil(1500) { share() != null }
        assertNull(editor.encodeTracker.encoder)
        assertNotNull(share())
        assertTrue(output.length() > 0)
    }
}
