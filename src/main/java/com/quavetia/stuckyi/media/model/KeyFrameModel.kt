/*
 * Keeps a list of keyframes, each pairing a transform with a start time, and turns it into a
 * transform for any playback time by linear interpolation between neighbouring keyframes. Edits
 * such as adding, removing, reversing, changing speed, splitting and text pre-scaling change the
 * shared list in place. Edits that can reorder times sort it again, because lookups go through a
 * sorted-key search on startPresentationTime. A keyframe counts as being at a timestamp when it
 * lies within plus or minus keyframeContainTime of it. The updateDecorationItem methods map a
 * transform onto view coordinates, and limitTransform decides whether rotation and scale are
 * written as well.
 */
package com.quavetia.stuckyi.media.model

import android.graphics.RectF
import androidx.annotation.Keep
import com.quavetia.plugin.media.codec.common.SearchKeyProvider
import com.quavetia.plugin.media.codec.common.SearchType
import com.quavetia.plugin.media.codec.common.SortedKeySearch
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import kotlin.math.max

@Keep
class KeyFrameModel(val keyFrameList: MutableList<KeyFrameData> = mutableListOf(), var limitTransform: Boolean? = null) {

    class AscendingTimeComparator : Comparator<KeyFrameData> {

        override fun compare(o1: KeyFrameData, o2: KeyFrameData): Int {
            return compareValues(o1.startPresentationTime, o2.startPresentationTime)
        }
    }

    class StartTimeComparator : Comparator<KeyFrameData> {

        override fun compare(o1: KeyFrameData, o2: KeyFrameData): Int {
            return compareValues(o1.startPresentationTime, o2.startPresentationTime)
        }
    }

    /**
     * Mirrors each time around duration. For example, with duration 1000, times 0 and 300 become
     * 1000 and 700. That reverses the order, so the list is sorted again afterwards.
     */
    fun applyReverse(duration: Long) {
        keyFrameList.forEach { frameData ->
            frameData.startPresentationTime = duration - frameData.startPresentationTime
        }

        if (keyFrameList.size > 1) {
            keyFrameList.sortWith(StartTimeComparator())
        }
    }

    /**
     * Rescales each time by preSpeed / newSpeed and truncates the result to Long. For example, 600
     * at speed 1.0 becomes 300 at speed 2.0.
     */
    fun applySpeed(preSpeed: Double, newSpeed: Double) {
        keyFrameList.forEach { frameData ->
            frameData.startPresentationTime = ((frameData.startPresentationTime * preSpeed) / newSpeed).toLong()
        }
    }

    /**
     * In the fill case every keyframe is reset to unit scale, zero rotation and a horizontally
     * centred position. It also sets limitTransform to true, so later decoration updates apply
     * position only.
     */
    fun applyTextPreScale(currentPreScaledValue: Float, minScale: Float, isFillType: Boolean) {
        if (isFillType) {
            limitTransform = isFillType
            keyFrameList.forEach { frameData ->
                frameData.textPreScaleValue = 1f
                frameData.transform.scaleX = 1f
                frameData.transform.scaleY = 1f
                frameData.transform.normalizedCenterX = 0.5f
                frameData.transform.rotation = 0f
            }
        } else {
            keyFrameList.forEach { frameData ->
                val recentPreScaledValue = frameData.textPreScaleValue ?: 1f
                // Example: a stored value of 2 and a current value of 4 give 0.5, so a scale of
                // 1.2 becomes 0.6, or minScale if that is larger.
                val relativeScaleValue = recentPreScaledValue / currentPreScaledValue

                frameData.textPreScaleValue = currentPreScaledValue

                // When the axes differ, both are rebuilt from scaleY, which leaves the keyframe
                // with uniform scale.
                if (frameData.transform.scaleX != frameData.transform.scaleY) {
                    frameData.transform.scaleX = max(frameData.transform.scaleY * relativeScaleValue, minScale)
                    frameData.transform.scaleY = max(frameData.transform.scaleY * relativeScaleValue, minScale)
                } else {
                    frameData.transform.scaleX = max(frameData.transform.scaleX * relativeScaleValue, minScale)
                    frameData.transform.scaleY = max(frameData.transform.scaleY * relativeScaleValue, minScale)
                }
            }
        }
    }

    /**
     * Each entry is rebuilt through KeyFrameData.copy, so the new model has its own list and
     * KeyFrameData objects. It carries over the same limitTransform value.
     */
    fun copy(): KeyFrameModel {
        return KeyFrameModel(mutableListOf<KeyFrameData>().apply {
            keyFrameList.forEach { frameData ->
                add(frameData.copy())
            }
        }, limitTransform)
    }

    /**
     * Collapses non-uniform scale to the smaller axis. For example, 1.5 by 0.8 becomes 0.8 by 0.8.
     */
    fun disableOneSideScale() {
        keyFrameList.forEach {
            if (it.transform.scaleX != it.transform.scaleY) {
                val minScale = minOf(it.transform.scaleX, it.transform.scaleY)
                it.transform.scaleX = minScale
                it.transform.scaleY = minScale
            }
        }
    }

    fun findKeyFrame(currentTimeStamp: Long): KeyFrameData? {
        val index = SortedKeySearch.findNearestIndex(currentTimeStamp, keyFrameList)

        // getOrNull returns null instead of throwing when the search index falls outside the list,
        // for example when the list is empty.
        return keyFrameList.getOrNull(index)
    }

    /**
     * 時間順に二点のキーフレームデータを線形補間してTransformを返す。
     */
    fun getCurrentTransform(currentTimeStamp: Long): GLDisplayObject.Transform? {
        val index = SortedKeySearch.findNearestIndex(currentTimeStamp, keyFrameList)
        val prevKeyFrame = keyFrameList.getOrNull(index) ?: return null

        // At or before the found keyframe's time, its values are returned as they are, with no
        // crop and no interpolation.
        if (prevKeyFrame.startPresentationTime >= currentTimeStamp) {
            return GLDisplayObject.Transform(
                prevKeyFrame.transform.normalizedCenterX,
                prevKeyFrame.transform.normalizedCenterY,
                prevKeyFrame.transform.rotation,
                prevKeyFrame.transform.scaleX,
                prevKeyFrame.transform.scaleY
            )
        }
        // Returns null when there is no following keyframe. updateDecorationItem then falls back
        // to lastTransform.
        val nextKeyFrame = keyFrameList.getOrNull(index + 1) ?: return null

        val f1 = prevKeyFrame.transform
        val f2 = nextKeyFrame.transform

        // Fraction of the way from prev to next. Example: prev at 0 with scale 1, next at 200 with
        // scale 2, and a timestamp of 50 give a rate of 0.25 and a scale of 1.25.
        val rate =
            (currentTimeStamp - prevKeyFrame.startPresentationTime).toFloat() / (nextKeyFrame.startPresentationTime - prevKeyFrame.startPresentationTime).toFloat()

        val intermediateCenterX = f1.normalizedCenterX + (f2.normalizedCenterX - f1.normalizedCenterX) * rate
        val intermediateCenterY = f1.normalizedCenterY + (f2.normalizedCenterY - f1.normalizedCenterY) * rate
        val intermediateScaleX = f1.scaleX + (f2.scaleX - f1.scaleX) * rate
        val intermediateScaleY = f1.scaleY + (f2.scaleY - f1.scaleY) * rate
        val intermediateRotation = f1.rotation + (f2.rotation - f1.rotation) * rate
        var intermediateCrop: RectF? = null
        // The crop is interpolated only when both keyframes have one. Otherwise the result carries
        // no crop.
        if (f1.cropInfo != null && f2.cropInfo != null) {
            val c1 = f1.cropInfo!!
            val c2 = f2.cropInfo!!

            intermediateCrop = RectF(
                c1.left + (c2.left - c1.left) * rate,
                c1.top + (c2.top - c1.top) * rate,
                c1.right + (c2.right - c1.right) * rate,
                c1.bottom + (c2.bottom - c1.bottom) * rate
            )
        }

        return GLDisplayObject.Transform(
            intermediateCenterX,
            intermediateCenterY,
            intermediateRotation,
            intermediateScaleX,
            intermediateScaleY,
            intermediateCrop
        )
    }

    /**
     * Builds a new Transform with a copied RectF, so a caller that changes the result does not
     * touch the stored keyframe. Returns null when the list is empty.
     */
    fun getFirstTransform(): GLDisplayObject.Transform? {
        keyFrameList.firstOrNull()?.also {
            return GLDisplayObject.Transform(
                it.transform.normalizedCenterX,
                it.transform.normalizedCenterY,
                it.transform.rotation,
                it.transform.scaleX,
                it.transform.scaleY,
                it.transform.cropInfo?.let { info ->
                    RectF(
                        info
                    )
                }
            )
        } ?: run {
            return null
        }
    }

    /**
     * Same as getFirstTransform but for the final entry. It serves as the fallback after the last
     * keyframe.
     */
    val lastTransform: GLDisplayObject.Transform? get() {
        keyFrameList.lastOrNull()?.also {
            return GLDisplayObject.Transform(
                it.transform.normalizedCenterX,
                it.transform.normalizedCenterY,
                it.transform.rotation,
                it.transform.scaleX,
                it.transform.scaleY,
                it.transform.cropInfo?.let { info ->
                    RectF(
                        info
                    )
                }
            )
        } ?: run {
            return null
        }
    }

    fun hasKeyFrame(): Boolean {
        return keyFrameList.isNotEmpty()
    }

    /**
     * Example: a keyframe at 500000 matches any timestamp from 400000 to 600000 inclusive.
     */
    fun hasKeyFrame(timeStamp: Long): Boolean {
        return keyFrameList.firstOrNull { timeStamp <= it.startPresentationTime + keyframeContainTime && it.startPresentationTime - keyframeContainTime <= timeStamp } != null
    }

    /**
     * Starts from 1 and looks only at scaleX, so the result is never below 1.
     */
    fun maxKeyframeScale(): Float {
        return keyFrameList.fold(1f) { acc, transform ->
            max(transform.transform.scaleX, acc)
        }
    }

    fun removeAllAfterTime(endPresentationTime: Long) {
        // Keyframes exactly at endPresentationTime are kept.
        keyFrameList.removeAll { it.startPresentationTime > endPresentationTime }
    }

    /**
     * Precondition: some keyframe must lie within the window around currentTimeStamp. Otherwise
     * indexOfLast gives -1 and removeAt throws. hasKeyFrame(timeStamp) checks the same window.
     * When several keyframes match, the last one is removed.
     */
    fun removeFrame(currentTimeStamp: Long): GLDisplayObject.Transform {
        val removeIndex = keyFrameList.indexOfLast { it.startPresentationTime - keyframeContainTime <= currentTimeStamp && currentTimeStamp <= it.startPresentationTime + keyframeContainTime }
        val removeKeyFrame = keyFrameList.removeAt(removeIndex)

        return GLDisplayObject.Transform(
            removeKeyFrame.transform.normalizedCenterX,
            removeKeyFrame.transform.normalizedCenterY,
            removeKeyFrame.transform.rotation,
            removeKeyFrame.transform.scaleX,
            removeKeyFrame.transform.scaleY
        )
    }

    fun splitKeyframe(diff: Long) {
        // Drops keyframes before the split point and shifts the rest back by diff, so a keyframe
        // at diff moves to 0.
        keyFrameList.removeAll { it.startPresentationTime < diff }
        keyFrameList.forEach {
            it.startPresentationTime -= diff
        }

        if (keyFrameList.size > 1) {
            keyFrameList.sortWith(StartTimeComparator())
        }
    }

    /**
     * 指定したTimestampのキーフレームを指定したTransformで上書きし、その場所に配置する。
     * もし、指定Timestampが既存のキーフレームに含まれないのなら新しくキーフレームを追加する。
     */
    fun addKeyFrame(currentTimeStamp: Long, transform: GLDisplayObject.Transform, textPreScaleValue: Float? = null, limitTransform: Boolean? = null) {
        // This always overwrites the model-wide flag, including with null when the argument is
        // omitted.
        this.limitTransform = limitTransform
        // Uses the same window test as hasKeyFrame(timeStamp). When several keyframes match, the
        // last one is chosen.
        val sameFrameIndex = keyFrameList.indexOfLast { currentTimeStamp <= it.startPresentationTime + keyframeContainTime && it.startPresentationTime - keyframeContainTime <= currentTimeStamp }

        if (sameFrameIndex != -1) {
            // A replacement keeps the old keyframe's start time and index, so the list order stays
            // valid without sorting. Example: with a keyframe at 1000000, adding at 1050000
            // replaces it and stays at 1000000.
            val replaceTarget = keyFrameList.removeAt(sameFrameIndex)
            keyFrameList.add(
                sameFrameIndex,
                KeyFrameData(
                    transform,
                    replaceTarget.startPresentationTime,
                    textPreScaleValue
                )
            )
        } else {
            // A new keyframe is appended at the end, so the list must be sorted to restore time
            // order.
            keyFrameList.add(KeyFrameData(transform, currentTimeStamp, textPreScaleValue))
            if (keyFrameList.size > 1) {
                keyFrameList.sortWith(AscendingTimeComparator())
            }
        }
    }

    fun updateDecorationItem(containerWidth: Int, containerHeight: Int, currentTimeStamp: Long, decorationItem: DecorationItem, surfaceWidth: Int, surfaceHeight: Int, viewWidth: Int, viewHeight: Int): DecorationItem {
        // Falls back to the final keyframe when interpolation gives nothing. With an empty list
        // the item comes back unchanged.
        val transform = getCurrentTransform(currentTimeStamp) ?: run {
            lastTransform ?: return decorationItem
        }

        // Half the gap between view and surface, which offsets the surface when it is centred
        // inside the view.
        val widthDiff = (viewWidth - surfaceWidth) / 2f
        val heightDiff = (viewHeight - surfaceHeight) / 2f

        if (limitTransform == true) {
            // x = nx * surfaceWidth - containerWidth / 2 + widthDiff, where containerWidth / 2 is
            // integer division. Example: nx 0.5, surface 1000, container 200 and view 1080 give
            // 500 - 100 + 40 = 440.
            decorationItem.position.set(surfaceWidth.let { sw -> transform.normalizedCenterX.let { nx -> nx * sw - containerWidth / 2 } + widthDiff }, surfaceHeight.let { sh -> transform.normalizedCenterY.let { ny -> ny * sh - containerHeight / 2 } + heightDiff })
        } else {
            decorationItem.position.set(surfaceWidth.let { sw -> transform.normalizedCenterX.let { nx -> nx * sw - containerWidth / 2 } + widthDiff }, surfaceHeight.let { sh -> transform.normalizedCenterY.let { ny -> ny * sh - containerHeight / 2 } + heightDiff })
            decorationItem.rotation = transform.rotation
            decorationItem.scaleX = transform.scaleX
            decorationItem.scaleY = transform.scaleY
        }

        return decorationItem
    }

    /**
     * Same mapping as the timestamp overload, but it uses the caller's transform instead of
     * looking one up.
     */
    fun updateDecorationItem(containerWidth: Int, containerHeight: Int, decorationItem: DecorationItem, surfaceWidth: Int, surfaceHeight: Int, viewWidth: Int, viewHeight: Int, transform: GLDisplayObject.Transform): DecorationItem {
        val widthDiff = (viewWidth - surfaceWidth) / 2f
        val heightDiff = (viewHeight - surfaceHeight) / 2f

        if (limitTransform == true) {
            decorationItem.position.set(surfaceWidth.let { sw -> transform.normalizedCenterX.let { nx -> nx * sw - containerWidth / 2 } + widthDiff }, surfaceHeight.let { sh -> transform.normalizedCenterY.let { ny -> ny * sh - containerHeight / 2 } + heightDiff })
        } else {
            decorationItem.position.set(surfaceWidth.let { sw -> transform.normalizedCenterX.let { nx -> nx * sw - containerWidth / 2 } + widthDiff }, surfaceHeight.let { sh -> transform.normalizedCenterY.let { ny -> ny * sh - containerHeight / 2 } + heightDiff })
            decorationItem.rotation = transform.rotation
            decorationItem.scaleX = transform.scaleX
            decorationItem.scaleY = transform.scaleY
        }

        return decorationItem
    }

    /**
     * Applies the first keyframe's transform. It leaves the item untouched when there are no
     * keyframes.
     */
    fun updateInitialKeyFrameTransform(containerWidth: Int, containerHeight: Int, decorationItem: DecorationItem, surfaceWidth: Int, surfaceHeight: Int, viewWidth: Int, viewHeight: Int) {
        val transform = getFirstTransform() ?: return

        val widthDiff = (viewWidth - surfaceWidth) / 2f
        val heightDiff = (viewHeight - surfaceHeight) / 2f

        if (limitTransform == true) {

            decorationItem.position.set(surfaceWidth.let { sw -> transform.normalizedCenterX.let { nx -> nx * sw - containerWidth / 2 } + widthDiff }, surfaceHeight.let { sh -> transform.normalizedCenterY.let { ny -> ny * sh - containerHeight / 2 } + heightDiff })
        } else {
            decorationItem.position.set(surfaceWidth.let { sw -> transform.normalizedCenterX.let { nx -> nx * sw - containerWidth / 2 } + widthDiff }, surfaceHeight.let { sh -> transform.normalizedCenterY.let { ny -> ny * sh - containerHeight / 2 } + heightDiff })
            decorationItem.rotation = transform.rotation
            decorationItem.scaleX = transform.scaleX
            decorationItem.scaleY = transform.scaleY
        }
    }

    /**
     * Each keyframe is a transform placed at startPresentationTime. textPreScaleValue records the
     * text pre-scale that applyTextPreScale last applied to this transform.
     */
    @Keep
    data class KeyFrameData(
        val transform: GLDisplayObject.Transform,
        var startPresentationTime: Long,
        var textPreScaleValue: Float? = null
    ) : SearchKeyProvider<Long> {

        /**
         * Rebuilds the entry around transform.copy() rather than sharing the same transform
         * reference.
         */
        fun copy(): KeyFrameData {
            return KeyFrameData(transform.copy(), startPresentationTime, textPreScaleValue)
        }

        /**
         * Every search type is keyed on startPresentationTime.
         */
        override fun getSearchKey(type: SearchType): Long {
            return startPresentationTime
        }
    }

    companion object {

        /**
         * Shared by every access to empty. Its list is mutable, so anything added to it is seen by
         * all holders.
         */
        private val EMPTY = KeyFrameModel(mutableListOf<KeyFrameData>())

        /**
         * Half-width of the window, in startPresentationTime units, within which a timestamp
         * matches an existing keyframe. It is used by hasKeyFrame, removeFrame and addKeyFrame.
         */
        private const val keyframeContainTime = 100000

        val empty: KeyFrameModel
            get() = EMPTY

        /**
         * Exposes the matching window so callers can apply the same tolerance.
         */
        fun getContainTime(): Int {
            return keyframeContainTime
        }
    }
}
