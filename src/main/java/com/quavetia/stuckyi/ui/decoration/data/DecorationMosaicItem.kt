/*
 * Holds the editable state of a mosaic or blur decoration: its transform, effect type, shape,
 * intensity and sizes relative to the base surface. Items are built with createDefault or the
 * constructor, refreshed from a rendered GLDisplayObject through the five-argument from, and
 * duplicated with copy. Companion helpers turn a surface width into the default item size and
 * scale ratios. The template fields and baseSurfaceSize decide whether sizing follows the
 * decoration base surface.
 */
package com.quavetia.stuckyi.ui.decoration.data

import android.graphics.PointF
import androidx.annotation.Keep
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.compat.aspectRatio
import com.quavetia.plugin.media.compat.widthRatioOrNull
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import unnamed.FieldTypeMarker

@Keep
class DecorationMosaicItem(
    override var tag: String,
    override var position: PointF = PointF(300f, 300f),
    override var rotation: Float = 0f,
    override var scaleX: Float = 1f,
    override var scaleY: Float = 1f,
    var mosaicType: MosaicType = MosaicType.MOSAIC,
    var shapeType: ShapeType = ShapeType.RECTANGLE,
    var intensity: Float = DEFAULT_INTENSITY
) : DecorationItem {
    override var className: String = DecorationMosaicItem::class.java.name
    override var decorationType: DecorationType = DecorationType.MOSAIC

    override var maxScaleX: Float = 5f
    override var maxScaleY: Float = 5f

    override var categoryId: Long? = null

    override var tempCenterPosition: PointF? = null

    override var isCoverMode: Boolean = false

    var isTemplate: Boolean = false

    var enableTemplateDecorationBaseSize: Boolean? = null

    var templateCenterPos: PointF? = null

    @FieldTypeMarker
    var baseSurfaceSize: SizeCompat? = null

    var mosaicViewSize: SizeCompat? = null

    /**
     * Copies only the style fields and mosaicViewSize, leaving tag, position, rotation and scale
     * untouched. Unlike copy, mosaicViewSize here shares the same instance as the source item.
     */
    fun from(item: DecorationMosaicItem) {
        categoryId = item.categoryId
        shapeType = item.shapeType
        mosaicType = item.mosaicType
        intensity = item.intensity
        mosaicViewSize = item.mosaicViewSize
    }

    companion object {
        /**
         * The tag comes from the current time in milliseconds, so two defaults created in the same
         * millisecond share a tag.
         */
        fun createDefault() = DecorationMosaicItem("mosaic${System.currentTimeMillis()}")

        const val DEFAULT_INTENSITY = 0.4f

        private const val CURRENT_NORMALIZED_SIZE = 0.4f

        val PRE_NORMALIZED_SIZE = 0.24f

        fun getCurrentNormalizedSize() = CURRENT_NORMALIZED_SIZE

        fun getDefaultIntensity(): Float {
            return DEFAULT_INTENSITY
        }

        /**
         * Square size normalized from the width, with the item view's touch size added to each side length.
         */
        fun createScaledSize(width: Int, height: Int): SizeCompat {
            // Example: width 1000 gives 400 for both sides, and buttonTouchSize is then added to
            // each side.
            val newWidth = (width * getCurrentNormalizedSize()).toInt()
            val newHeight = (width * getCurrentNormalizedSize()).toInt()
            return SizeCompat(newWidth + DecorationItemView.buttonTouchSize, newHeight + DecorationItemView.buttonTouchSize)
        }


        fun calcScaleRatios(srcWidth: Int, srcHeight: Int): Pair<Float, Float> {
            // Both ratios divide the same width-derived side, so the first is always 0.4 and the
            // second is 0.4 × width ÷ height; 1000×500 gives (0.4, 0.8). A zero height or width
            // yields infinity or NaN through float division rather than an exception.
            val scaledSize = srcWidth * getCurrentNormalizedSize()
            return (scaledSize / srcWidth.toFloat()) to (scaledSize / srcHeight.toFloat())
        }

    }

    fun calcSurfaceScaleFromDecorationBase(surfaceSize: SizeCompat): Float {
        // An empty surface gives a neutral scale of 1. Otherwise the surface is compared with the
        // size DecorationRectCalculator fits to its aspect ratio, and 1 is used when
        // widthRatioOrNull returns null.
        if (surfaceSize.isEmpty()) return 1f
        val size = DecorationRectCalculator.fitSize(surfaceSize.aspectRatio().toDouble())

        val width = surfaceSize.widthRatioOrNull(size) ?: 1f
        return width
    }

    val surfaceScaleFromDecorationBase: Float get() = run {
        val size = baseSurfaceSize
        // A null or empty baseSurfaceSize leaves the scale at 1.
        if (size?.isEmpty() == false) {
            calcSurfaceScaleFromDecorationBase(size)
        } else 1f
    }

    /**
     * 이 메서드는 기존 Decoration 의 값들을 복사해서 새로 Decoration을 만들어 낼때 사용함.
     */
    override fun copy(): DecorationItem {
        // Fresh PointF and SizeCompat instances keep later edits to the copy away from the
        // original. The template fields, tempCenterPosition and isCoverMode are not carried over
        // and start from their defaults.
        return DecorationMosaicItem(tag, PointF(position.x, position.y),
                rotation, scaleX, scaleY, mosaicType, shapeType, intensity).also {
            it.categoryId = categoryId
            it.mosaicViewSize = mosaicViewSize?.let { size -> SizeCompat(size.width, size.height) }
            it.baseSurfaceSize = baseSurfaceSize?.let { size -> SizeCompat(size.width, size.height) }
        }
    }

    override fun equalContents(other: DecorationItem): Boolean {
        // Only effect type, shape and intensity count, with exact float equality on intensity; the
        // transform is left to equalTransform.
        if (other !is DecorationMosaicItem) return false
        return if (mosaicType == other.mosaicType) {
            if (shapeType != other.shapeType) {
                false
            } else intensity == other.intensity
        } else false
    }

    override fun equalTransform(item: DecorationItem): Boolean {
        return super.equalTransform(item)
    }

    override fun getInfoHash(hasAnimation: Boolean): String {
        // hasAnimation is ignored, so every mosaic item yields the same string.
        return "decoration" + decorationType
    }

    override fun toString(): String {
        return "position : $position \nrotation : $rotation \nscale : $scaleX   $scaleY \n"
    }

    fun updateTemplateInfo(
        isTemplate: Boolean = true,
        centerX: Float,
        centerY: Float,
        enableTemplateDecorationBaseSize: Boolean
    ) {
        this.isTemplate = isTemplate
        templateCenterPos = PointF(centerX.toFloat(), centerY.toFloat())
        this.enableTemplateDecorationBaseSize = enableTemplateDecorationBaseSize
    }

    @Keep
    enum class MosaicType(val statName: String) {
        MOSAIC("pixel"),
        BLUR("blur")
    }

    @Keep
    enum class ShapeType(val enableOneSizeScale: Boolean = false, val statName: String) {
        RECTANGLE(true, "rectangle"),
        CIRCLE(true, "circle"),
        TRIANGLE(false, "triangle"),
        HEART(false, "heart"),
        STAR(false, "star"),
        HEXAGON(false, "hexagon"),
        NONE(false, "")
    }

    /**
     * True only for template items whose enableTemplateDecorationBaseSize is null or false.
     */
    val disableDecorationBaseSize: Boolean get() = isTemplate && enableTemplateDecorationBaseSize != true


    override fun from(
        glDisplayObject: GLDisplayObject,
        surfaceWidth: Int,
        surfaceHeight: Int,
        viewWidth: Int,
        viewHeight: Int
    ) {
        // Half the size difference centres the surface inside the view: a 1080-wide view with a
        // 1000-wide surface adds 40 to the object's x.
        val baseW = (viewWidth - surfaceWidth) / 2f
        val baseH = (viewHeight - surfaceHeight) / 2f
        position.set(baseW + glDisplayObject.getPosX(surfaceWidth), baseH + glDisplayObject.getPosY(surfaceHeight))
        rotation = glDisplayObject.rotation
        scaleX = glDisplayObject.scaleX
        scaleY = glDisplayObject.scaleY
        mosaicViewSize = SizeCompat(glDisplayObject.objectWidth.toInt(), glDisplayObject.objectHeight.toInt())
    }

    val isOneSideScaleShape: Boolean get() = shapeType.enableOneSizeScale
}
