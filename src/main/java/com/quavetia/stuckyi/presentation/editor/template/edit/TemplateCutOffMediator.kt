/*
 * Prepares a cutout preview for a template. It builds a render chain from a media item, pairs it
 * with a scene segmentation drawer, and gives both to the engine, while segmentation and media
 * checks are passed to the host's controllers. The host is set from outside and cleared when the
 * lifecycle owner is destroyed; after that, every call falls back to an empty or false result.
 * prepareTrim creates the drawer and output chain when first needed and reuses them. release frees
 * both and detaches them from the engine, so the next prepareTrim starts fresh.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.DrawerChainStore
import com.quavetia.plugin.media.model.component.impl.SurfaceTrim
import com.quavetia.plugin.media.model.component.trimExpression.BaseDrawerTrimExpression
import com.quavetia.stuckyi.engine.EngineController
import com.quavetia.stuckyi.engine.SegmentationResultInfo
import com.quavetia.stuckyi.engine.gl.drawer.SceneSegDrawer
import com.quavetia.stuckyi.presentation.editor.segmentation.SegmentationViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.checkMediaPath
import com.quavetia.stuckyi.presentation.viewmodel.loadMediaSource
import java.util.concurrent.atomic.AtomicBoolean
import unnamed.EmptyTrim
import unnamed.FrameRenderer
import unnamed.GroupTrimExpressionDrawer
import unnamed.SegmentationCache
import unnamed.TextureCache4

class TemplateCutOffMediator(
    private val lifecycleOwner: LifecycleOwner
) {

    /**
     * Every member is nullable and read through safe calls, so a missing member turns the matching
     * step into a no-op.
     */
    interface Host {
        val engine: EngineController?
        val viewModel: EditorViewModel2?
        val segmentationController: SegmentationViewModel?
        val trimController: TextureCache4?
    }

    var host: Host? = null

    private var drawer: SceneSegDrawer? = null

    private var outputChain: FrameRenderer? = null

    /**
     * Atomic so other threads can read it. prepareTrim sets it only around its own synchronous
     * setup, so it is already false when the returned Single is handed back.
     */
    val processing: AtomicBoolean = AtomicBoolean(false)

    // The segmentation masks made for this template's media.
    val segmentationCache = SegmentationCache()

    init {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {

            @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
            fun onAny(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_DESTROY -> {
                        // Dropping the host stops later calls, and runnables still queued, from
                        // reaching the engine or view models.
                        host = null
                    }

                    else -> {
                        // no op
                    }
                }
            }
        })
    }

    /**
     * Shrinks the preview box to the video's aspect ratio using integer math, on whichever side
     * overflows. For example, a 1000x1000 box and a 1920x1080 video give heightByWidth =
     * 1000*1080/1920 = 562, which fits, so the result is 1000x562. With a 500x200 box the same
     * video gives 281, which is more than 200, so the width drops by 81*1920/1080 = 144, giving
     * 356x200. Square and portrait videos take the second branch.
     */
    private fun computeFittedSize(info: MediaPlayInfo, previewImageSize: SizeCompat): SizeCompat {
        var width = previewImageSize.width
        var height = previewImageSize.height

        val videoSize = info.videoResolution.outResolution

        if (videoSize.width > videoSize.height) {
            val heightByWidth = width * videoSize.height / videoSize.width
            if (heightByWidth > height) {
                width -= (heightByWidth - height) * videoSize.width / videoSize.height
            } else {
                height = heightByWidth
            }
        } else {
            val widthByHeight = height * videoSize.width / videoSize.height
            if (widthByHeight > width) {
                height -= (widthByHeight - width) * videoSize.height / videoSize.width
            } else {
                width = widthByHeight
            }
        }

        return SizeCompat(width, height)
    }

    fun requestSegmentation(
        isImage: Boolean,
        reversedMask: Boolean,
        id: String
    ): Maybe<SegmentationResultInfo?> {
        // With no host or segmentation controller, this returns an empty Maybe rather than an
        // error.
        return host
            ?.segmentationController
            ?.segmentImage(
                reuse = isImage,
                isTemplate = reversedMask,
                id = id
            )
            ?: Maybe.empty()
    }

    fun prepareTrim(playInfo: MediaPlayInfo, surfaceSize: SizeCompat): Single<SizeCompat> {
        processing.set(true)

        val initialized = PublishSubject.create<Unit>()

        val trim = SurfaceTrim.create(playInfo)

        // Built only once, from the first trim passed in; later calls reuse this chain.
        if (outputChain == null) {
            outputChain = DrawerChainStore.surfaceOutputChainFactory.create(0, trim, trim.source) as FrameRenderer
        }

        if (drawer == null) {
            drawer = SceneSegDrawer()
        }
        // Initialization is wired on every call, for a new or a reused drawer.
        drawer!!.getReadySignal().subscribe(initialized)

        host?.segmentationController?.attachDrawer(drawer!!)

        val trimExpression = BaseDrawerTrimExpression(trim, outputChain!!, 1L)
        val sceneSegExpression = BaseDrawerTrimExpression(EmptyTrim(), drawer!!, 1L)
        // The list order puts the segmentation expression before the media trim inside the group.
        val trimOverlay = listOf(sceneSegExpression, trimExpression)

        val groupExpression = listOf(GroupTrimExpressionDrawer(trimOverlay))

        val previewImageSize = computeFittedSize(playInfo, surfaceSize)

        // Both runnables read host when they run, so they do nothing if host has been cleared in
        // the meantime.
        host?.engine?.queueRenderRunnable {
            applyPreview(
                this,
                playInfo,
                previewImageSize
            )
        }
        host?.engine?.queueEngineRunnable {
            applyGroupExpression(
                this,
                groupExpression
            )
        }

        // Emits previewImageSize once the drawer reports it is ready, and fails if the signal
        // completes without a value.
        val result = initialized
            .firstOrError()
            .map {
                previewImageSize
            }
        processing.set(false)
        return result
    }

    fun release() {
        // The controller and engine are only told to drop the drawer and trims if a drawer was set
        // up.
        if (drawer != null) {
            host?.segmentationController?.releaseDrawer()
            host?.engine?.setTrims(emptyList())
        }

        drawer?.release()
        drawer = null

        outputChain?.release()
        outputChain = null
    }

    /**
     * Falls back to false when there is no host, no view model, or checkMediaPath returns null.
     */
    fun applyCutOff(path: String, info: MediaPlayInfo?): Maybe<Boolean> {
        return host
            ?.viewModel
            ?.checkMediaPath(
                path = path,
                mediaPlayInfo = info
            )?.toMaybe()
            ?: Maybe.just(false)
    }

    fun applyCutOffMask(
        path: String,
        mediaPlayInfo: MediaPlayInfo,
        fromCache: Boolean
    ): Maybe<Boolean> {
        // Uses the same fallback as applyCutOff; fromCache is passed through unchanged.
        return host
            ?.viewModel
            ?.loadMediaSource(
                path = path,
                mediaPlayInfo = mediaPlayInfo,
                fromCache = fromCache
            )?.toMaybe()
            ?: Maybe.just(false)
    }

    companion object {

        private fun applyGroupExpression(
            mediator: TemplateCutOffMediator,
            groupExpression: List<GroupTrimExpressionDrawer>
        ) {
            mediator.host?.engine?.setTrims(groupExpression)
        }

        private fun applyPreview(
            mediator: TemplateCutOffMediator,
            playInfo: MediaPlayInfo,
            previewImageSize: SizeCompat
        ) {
            mediator.host?.segmentationController?.loadPreviewImage(
                path = playInfo.videoResolution.srcFilePath,
                previewImageSize = previewImageSize
            )

            mediator.host?.engine?.requestRender()
        }
    }
}
