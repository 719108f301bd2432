/*
 * Shows a before/after preview of an image filter: a mask view holds the original and filtered
 * bitmaps, and a vertical line slides across it while the mask's split follows the line. Setting
 * item shows a spinner sized from the item's ratio and clears the keyframes. onResult passes an
 * accepted FramePair's two bitmaps to showBitmaps, which sizes the layout to the original bitmap,
 * builds the keyframes and starts the timer. Each timer tick samples the keyframe sequence and
 * moves the line and the mask split together. Ticks do nothing while keyframeAnimation is null.
 */
package com.quavetia.stuckyi.presentation.store.detail.filter.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.RotateAnimation
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.engine.text.data.Easing
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import java.util.concurrent.TimeUnit
import unnamed.ImageFilterPreviewBinding
import unnamed.KeyFrameSequence
import unnamed.Keyframe.TransformKeyframe
import unnamed.ListItem
import unnamed.StickerSource.BitmapSource
import unnamed.Transform.Placement
import unnamed.TrimPreviewManager.FramePair
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable

class ImageFilterPreview(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : ConstraintLayout(context, attrs, defStyle) {

    private var binding = ImageFilterPreviewBinding.inflate(LayoutInflater.from(context), this)
    private val rootLayout: RoundedConstraintLayout
        get() = binding.baseLayout
    private val lineView: View
        get() = binding.lineView
    /**
     * Set by showBitmaps; null means the current item's bitmaps have not been shown yet.
     */
    private var keyframeAnimation: KeyFrameSequence? = null
    var item: ListItem.FilterAnimationImagePreviewItem? = null
        set(value) {
            field = value
            showLoading()
            // Clearing the keyframes lets the next accepted result set new bitmaps and a new size.
            // A running timer is not stopped here, but its ticks return early until then.
            keyframeAnimation = null
        }
    var timerDisposable: Disposable? = null

    constructor(context: Context) : this(context, null, 0)

    /**
     * Over 150 frames, translation.x eases from 0 to 2 by frame 45, holds until 60, eases back to
     * 0 by 105 and rests until 150.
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
     * Shows the content but freezes the line wherever the last tick left it, because the timer is
     * disposed.
     */
    fun refresh() {
        showContent()
        stopTimer()
    }

    /**
     * A null item also counts as missing and shows the spinner. With a result, startTimer resumes
     * the loop without reloading bitmaps.
     */
    fun refreshIfMissing() {
        if (item?.result == null) {
            showLoading()
        } else {
            startTimer()
        }
    }

    /**
     * After this, the next accepted result passes the keyframeAnimation check in showBitmaps and
     * sets bitmaps again.
     */
    fun release() {
        binding.maskView.recycleBitmaps()
        keyframeAnimation = null
        timerDisposable?.dispose()
        timerDisposable = null
    }

    fun startTimer() {
        // A live subscription is kept, so repeated calls never stack timers; a null or disposed
        // one is replaced.
        if (timerDisposable != null && timerDisposable?.isDisposed() == false) {
            return
        }
        // Content width plus 1dp: for a 1080px screen at density 3 this is 1080 - 96 + 3 = 987px.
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
                // Keyframe x values run from 0 to 2, so x / 2 is a 0 to 1 fraction. At x = 1 and
                // width 987, the margin is 493px and the mask split is 0.5. Both changes happen in
                // the same posted block, so line and split stay together.
                lineView.post {
                    val layoutParams = lineView.layoutParams as LayoutParams
                    layoutParams.marginStart =
                        (viewWidth * keyFrame.translation.x / 2).toInt()
                    binding.maskView.updatePercentage(keyFrame.translation.x / 2)
                    lineView.layoutParams = layoutParams
                }
            }
    }

    fun showLoading() {
        // 불필요하게 다시 그려지는 것을 막기 위해서 값이 달라진 경우에만 다시 그리도록 한다.
        val width = DisplayUtil.getScreenSize().x - DisplayUtil.dipToPx(32f)
        val targetWidth = width.toInt()
        // Height is width divided by ratio, so 1000px and ratio 1.5 give 666px. A null item, a
        // null ratio or a ratio of 0 gives a square.
        val height = item?.ratio?.let {
            if (it != 0.0) {
                (targetWidth / it).toInt()
            } else {
                targetWidth
            }
        } ?: targetWidth
        if (rootLayout.layoutParams.width != targetWidth || rootLayout.layoutParams.height != height) {
            rootLayout.layoutParams.width = targetWidth
            rootLayout.layoutParams.height = height
            rootLayout.requestLayout()
        }
        binding.lineImageView.setGone()
        binding.lineView.setGone()
        binding.maskView.setGone()
        binding.loadingLayout.show()
        binding.loadingIcon.clearAnimation()
        // Spins about its own centre, one turn per second, until showContent clears it.
        val rotateAnimation = RotateAnimation(
            0f,
            359f,
            RotateAnimation.RELATIVE_TO_SELF,
            0.5f,
            RotateAnimation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            duration = 1000
            repeatCount = RotateAnimation.INFINITE
        }
        binding.loadingIcon.startAnimation(rotateAnimation)
    }

    /**
     * Unlike release, this keeps the bitmaps and keyframes, so startTimer can resume the loop.
     */
    fun stopTimer() {
        timerDisposable?.dispose()
        timerDisposable = null
    }

    fun showContent() {
        binding.lineImageView.show()
        binding.lineView.show()
        binding.maskView.show()
        binding.loadingLayout.setGone()
        binding.loadingIcon.clearAnimation()
    }

    private fun showBitmaps(original: Bitmap, filtered: Bitmap) {
        // Only the first accepted result after a new item or release sets the bitmaps and the
        // size. Later calls return here while keyframeAnimation is set.
        if (keyframeAnimation != null) {
            return
        }
        keyframeAnimation = createKeyframes()
        val width = (DisplayUtil.getScreenSize().x - DisplayUtil.dipToPx(32f)).toInt()
        // Height follows the original bitmap's aspect: width 1000 and a 1920x1080 bitmap give
        // 562px. This replaces the ratio-based size set by showLoading.
        val height = width * (original.height.toFloat() / original.width)
        rootLayout.layoutParams.width = width
        rootLayout.layoutParams.height = height.toInt()
        rootLayout.requestLayout()
        binding.maskView.setBitmaps(original, filtered)
        startTimer()
    }

    fun onResult(result: FramePair) {
        // Results the item does not accept are ignored, and so is every result while item is null.
        if (this.item?.acceptResult(result) != true) {
            return
        }
        // Both sources are cast to BitmapSource, which throws for any other type. A null bitmap on
        // either side drops the result and leaves the view unchanged.
        val source1 = (result.originalResult as BitmapSource).bitmap ?: return
        val source2 = (result.filterResult as BitmapSource).bitmap ?: return
        showContent()
        showBitmaps(source1, source2)
    }
}
