/*
 * Shows a before/after preview of a video filter: a PreviewRenderer draws the original and
 * filtered textures into a TextureView while a divider line slides across it. bind stores the item
 * and Glide request manager, then shows a spinner with a placeholder image. onResult takes each
 * accepted FramePair. On first use it creates the renderer from a shared EGL context and sizes the
 * views; it then starts the timer and hands both texture ids to the renderer. Each tick posts the
 * sampled translation to the renderer and moves the line. release resets the renderer for reuse,
 * while destroyRenderer disposes of it.
 */
package com.quavetia.stuckyi.presentation.store.detail.filter.view

import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.opengl.EGLContext
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.animation.RotateAnimation
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.engine.text.data.Easing
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import java.util.concurrent.TimeUnit
import unnamed.KeyFrameSequence
import unnamed.Keyframe.TransformKeyframe
import unnamed.ListItem
import unnamed.PreviewRenderer
import unnamed.StickerSource.TextureSource
import unnamed.Transform.Placement
import unnamed.TrimPreviewManager.FramePair
import unnamed.VideoFilterPreviewBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable

class VideoFilterPreview(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Created by initRenderer from the first accepted result that brings an EGL context;
     * hasRenderer reports whether it is set.
     */
    private var renderer: PreviewRenderer? = null
    private var binding = VideoFilterPreviewBinding.inflate(LayoutInflater.from(context), this)
    private val rootLayout: RoundedConstraintLayout
        get() = binding.baseLayout
    private val lineView: View
        get() = binding.lineView
    private val textureView: TextureView
        get() = binding.textureView
    /**
     * Set by bind; while it is null, loadImageInternal requests no placeholder image.
     */
    var requestManager: RequestManager? = null
    /**
     * Only initRenderer sets this, so timer ticks do nothing before the renderer exists.
     */
    private var keyframeAnimation: KeyFrameSequence? = null
    var item: ListItem.FilterAnimationPreviewItem? = null
    var timerDisposable: Disposable? = null

    constructor(context: Context) : this(context, null, 0)

    /**
     * translation.x eases from 0 to 2 by frame 45, holds until 60, eases back to 0 by 105 and
     * rests until 150, the length the timer loops over.
     */
    private fun createKeyframes(): KeyFrameSequence {
        return KeyFrameSequence(
            listOf(
                TransformKeyframe(
                    0,
                    Placement(
                        1f,
                        0f,
                        PointF(0f, 0f)
                    ),
                    Easing.easeInOutSine
                ),
                TransformKeyframe(
                    45,
                    Placement(
                        1f,
                        0f,
                        PointF(2f, 0f)
                    ),
                    Easing.easeInOutSine
                ),
                TransformKeyframe(
                    60,
                    Placement(
                        1f,
                        0f,
                        PointF(2f, 0f)
                    ),
                    Easing.easeInOutSine
                ),
                TransformKeyframe(
                    105,
                    Placement(
                        1f,
                        0f,
                        PointF(0f, 0f)
                    ),
                    Easing.easeInOutSine
                ),
                TransformKeyframe(
                    150,
                    Placement(
                        1f,
                        0f,
                        PointF(0f, 0f)
                    ),
                    Easing.easeInOutSine
                )
            )
        )
    }

    /**
     * Must run before setPreviewSize, which dereferences renderer with !!.
     */
    fun initRenderer(sharedEGLContext: EGLContext) {
        keyframeAnimation = createKeyframes()
        this.renderer = PreviewRenderer(sharedEGLContext)
    }

    fun setPreviewSize(previewSize: SizeCompat) {
        loadVideoInternal(previewSize)
    }

    private fun loadVideoInternal(previewSize: SizeCompat) {
        val width = (DisplayUtil.getScreenSize().x - DisplayUtil.dipToPx(32f)).toInt()
        // Height follows the media aspect: width 1000 and 1280x720 media give 562px. The same size
        // goes to the texture view, root layout and placeholder image, so they overlap exactly.
        val height = (width * (previewSize.height.toFloat() / previewSize.width)).toInt()
        textureView.layoutParams.width = width
        textureView.layoutParams.height = height
        rootLayout.layoutParams.width = width
        rootLayout.layoutParams.height = height
        binding.previewImage.layoutParams.width = width
        binding.previewImage.layoutParams.height = height
        rootLayout.requestLayout()
        textureView.requestLayout()
        // The renderer receives the texture's surface callbacks. resize and displaySize are set
        // inside postToEngine, so they go through the renderer's engine queue.
        this.textureView.surfaceTextureListener = renderer!!.surfaceListener
        val engineRenderer = renderer!!
        engineRenderer.postToEngine {
            engineRenderer.resize(width, height)
            engineRenderer.displaySize = SizeCompat(width, height)
        }
        renderer!!.requestRender()
        textureView.requestLayout()
        textureView.show()
        lineView.show()
        binding.lineImageView.show()
    }

    fun hasRenderer(): Boolean {
        return renderer != null
    }

    /**
     * Keeps the renderer but resets it and clears the item's result, so a later refreshIfMissing
     * shows the spinner and placeholder again. The texture view is left visible.
     */
    fun release() {
        showPreview()
        stopTimer()
        renderer?.postToEngine {
            renderer?.reset()
        }
        renderer?.requestRender()
        item?.result = null
    }

    fun refreshIfMissing() {
        if (item?.result == null) {
            loadImage()
        }
    }

    /**
     * Afterwards hasRenderer is false, so the next accepted result with a context builds a new
     * renderer and sizes the views again.
     */
    fun destroyRenderer() {
        timerDisposable?.dispose()
        timerDisposable = null
        renderer?.scheduleRelease()
        renderer = null
    }

    /**
     * onResult passes the original texture id first and the filtered one second. Both are set on
     * the engine queue before a render is requested.
     */
    private fun setOutputSize(texturePreviewR: Int, texturePreviewL: Int) {
        renderer?.postToEngine {
            renderer?.setTextures(texturePreviewR, texturePreviewL)
        }
        renderer?.requestRender()
    }

    fun bind(item: ListItem.FilterAnimationPreviewItem, requestManager: RequestManager) {
        val layoutParams = binding.loadingLayout.layoutParams as LayoutParams
        // The loading layout spans the screen width minus 16dp, wider than the 32dp inset used for
        // the preview.
        layoutParams.width =
            DisplayUtil.getScreenSize().x - DisplayUtil.dipToPx(16f).toInt()
        binding.loadingLayout.layoutParams = layoutParams
        binding.loadingLayout.requestLayout()

        this.item = item
        this.requestManager = requestManager

        loadImage()
    }

    fun startTimer() {
        // A live timer is kept, so calling this from every onResult never starts a second one.
        if (timerDisposable != null && timerDisposable?.isDisposed() == false) {
            return
        }
        // Content width plus 1dp, e.g. 1080 - 96 + 3 = 987px at density 3.
        val viewWidth =
            (DisplayUtil.getScreenSize().x - DisplayUtil.dipToPx(32f) + DisplayUtil.dipToPx(1f)).toInt()
        // Ticks about 30 times per second and loops over the 150-frame keyframe sequence.
        timerDisposable = Observable.intervalRange(
            0L,
            Long.MAX_VALUE,
            33333L,
            33333L,
            TimeUnit.MICROSECONDS
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe { cnt ->
                val keyFrame =
                    keyframeAnimation?.interpolate((cnt % 150).toInt()) as? Placement ?: return@subscribe
                // The translation goes to the renderer on its engine queue. The line margin,
                // viewWidth * x / 2 (x = 1 gives 493px of 987), is posted to the view from inside
                // that block, so it follows the renderer update.
                renderer?.postToEngine {
                    renderer?.setTranslation(keyFrame.translation)
                    lineView.post {
                        val layoutParams = lineView.layoutParams as LayoutParams
                        layoutParams.marginStart =
                            (viewWidth * keyFrame.translation.x / 2).toInt()
                        lineView.layoutParams = layoutParams
                    }
                }
                renderer?.requestRender()
            }
    }

    /**
     * Shows the spinner and hides the line, line image and texture view; the placeholder image
     * view is left as is.
     */
    fun loadImage() {
        binding.loadingLayout.show()
        binding.loadingIcon.clearAnimation()
        binding.lineImageView.setGone()
        lineView.setGone()
        binding.loadingLayout.show()
        textureView.setGone()
        val rotateAnimation = RotateAnimation(
            0f,
            359f,
            RotateAnimation.RELATIVE_TO_SELF,
            0.5f,
            RotateAnimation.RELATIVE_TO_SELF,
            0.5f
        )
        loadImageInternal(rotateAnimation)
    }

    private fun loadImageInternal(rotateAnimation: RotateAnimation) {
        val width = DisplayUtil.getScreenSize().x - DisplayUtil.dipToPx(32f)
        val targetWidth = width.toInt()
        // Resizes only when the width has changed and the item has a ratio. Height is width
        // divided by ratio, e.g. 1000 / 1.5 = 666px.
        if (rootLayout.layoutParams.width != targetWidth) {
            item?.ratio?.let {
                val height = (targetWidth / it).toInt()
                rootLayout.layoutParams.width = targetWidth
                rootLayout.layoutParams.height = height
                rootLayout.requestLayout()
            }
        }
        rotateAnimation.apply {
            duration = 1000
            repeatCount = RotateAnimation.INFINITE
        }
        binding.loadingIcon.startAnimation(rotateAnimation)
        // With no item the spinner still runs, but no image is requested.
        val item = this.item ?: return
        // Prefers the loading image and falls back to the downloaded file, showing a flat
        // placeholder colour until the image loads.
        requestManager?.load(
            FileUri.getOrCreate(
                item.loadingImg
                    ?: item.downloadFilePath
            ).uri
        )?.placeholder(
            ColorDrawable(ColorConstant.PLACEHOLDER_COLOR)
        )?.also {
            it.into(binding.previewImage)
        }
    }

    fun stopTimer() {
        timerDisposable?.dispose()
        timerDisposable = null
    }

    /**
     * Undoes loadImage's hiding and stops the spinner.
     */
    fun showPreview() {
        binding.lineImageView.show()
        lineView.show()
        binding.loadingLayout.setGone()
        binding.loadingIcon.clearAnimation()
        textureView.show()
    }

    fun onResult(result: FramePair, context: EGLContext?) {
        // Results the item does not accept are ignored, as is every result while item is null.
        if (this.item?.acceptResult(result) != true) {
            return
        }
        // The first accepted result that brings a context builds the renderer and sizes the views
        // from the original texture's media size. Both sources must be TextureSource, or the cast
        // throws.
        if (!hasRenderer() && context != null) {
            initRenderer(context)
            setPreviewSize((result.originalResult as TextureSource).mediaSize)
        }

        // With neither a renderer nor a context there is nothing to draw into, so the timer is
        // stopped.
        if (!hasRenderer()) {
            stopTimer()
            return
        }

        // Runs on every accepted result; startTimer ignores the repeats.
        startTimer()
        showPreview()
        setOutputSize(
            (result.originalResult as TextureSource).textureId,
            (result.filterResult as TextureSource).textureId
        )
    }
}
