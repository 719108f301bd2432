/*
 * Models one text decoration: its text, a style that is one of several style subclasses, and its
 * position, rotation and scale in view pixels. Most layout helpers first take the container size
 * from the style's sticker decoration helper, then derive a center, anchor or offset from it.
 * Pre-scaling grows the style's pixel font size by a factor while dividing scaleX/scaleY by the
 * same factor; scaledValue and scaled record it, so originalScaleX/Y and maxScaleX/Y can undo it.
 * Keyboard lifting saves a center in savedPosition and restores it later. Template positioning
 * needs updateTemplateInfo and updateTemplateAnchorPosition called before
 * calcTemplateViewPositionX reads their points with !!.
 */
package com.quavetia.stuckyi.ui.decoration.data

import android.graphics.PointF
import android.graphics.RectF
import android.util.Size
import android.util.SizeF

import androidx.annotation.Keep

import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.compat.aspectRatio
import com.quavetia.plugin.media.compat.widthRatioOrNull
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.data.sticker.CaptionSticker
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.sticker.StickerItemDecorationHelper
import com.quavetia.stuckyi.presentation.viewmodel.TextScaleHelper
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import com.quavetia.stuckyi.ui.decoration.view.DecorationType

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

import unnamed.DensityUtils
import unnamed.FieldTypeMarker

/**
 * A DecorationItem for text. Constructor defaults put a new item at (100, 100) with no rotation
 * and identity scale, not yet pre-scaled.
 */
@Keep
class DecorationTextItem(
    var textStyle: DecorationTextStyle,
    var text: String,
    override var tag: String,
    override var position: PointF = PointF(100f, 100f),
    override var rotation: Float = 0.0f,
    override var scaleX: Float = 1.0f,
    override var scaleY: Float = 1.0f,
    var scaled: Boolean = false,
    override var categoryId: Long?,
    var savedPosition: PointF? = null,
    override var tempCenterPosition: PointF? = null,
    var inputText: String? = null,
    var originalTemplateText: String? = null
) : DecorationItem {
    override var className = DecorationTextItem::class.java.name
    override var decorationType = DecorationType.TEXT
    /**
     * Pre-scale factor last divided out of scaleX/scaleY while scaled is true. It starts at 1, and
     * migrateScaledValue replaces a stored 0.
     */
    var scaledValue = 1.0f
    var autoCaptionStickerId: Long? = null
    /**
     * Each assignment, true or false, copies the current style id into autoCaptionStickerId.
     * setAutoCaptionData only acts while that captured id still equals the style id, so changing
     * the style afterwards turns it off.
     */
    var isAutoCaptionItem: Boolean = false
        set(value) {
            field = value
            autoCaptionStickerId = stickerId
        }
    /**
     * When scaled, the limit is divided by the style's preScaledValue because the stored scale is
     * already divided by it. For example, with preScaledValue 2.5 the limit is the default over
     * 2.5, and that times 2.5 is the default again.
     */
    override var maxScaleX = DecorationItem.getDefaultMaxScale()
        get() = if (scaled) DecorationItem.getDefaultMaxScale() / textStyle.preScaledValue else DecorationItem.getDefaultMaxScale()
    override var maxScaleY = DecorationItem.getDefaultMaxScale()
        get() = if (scaled) DecorationItem.getDefaultMaxScale() / textStyle.preScaledValue else DecorationItem.getDefaultMaxScale()

    var recreateKuruSceneFromTool = false
    override var isCoverMode: Boolean = false

    var isTemplate: Boolean = false
    var templateCenterPos: PointF? = null
    var templateContentsExtraScale: Float = 1.0f
    var templateContentsViewRatio: PointF? = null
    var enableTemplateDecorationBaseSize: Boolean? = null
    var templateAnchorPos: PointF? = null
    var templateExtraScale: Float? = null
    var firstCopyItemPosition: PointF? = null
    var ttsAudioTrimIds: List<Int>? = null

    /**
     * A null enableTemplateDecorationBaseSize counts as false here, so a template disables the
     * base size unless the flag is explicitly true. Fill-type styles disable it in every case.
     */
    val disableDecorationBaseSize: Boolean
        get() = (isTemplate && enableTemplateDecorationBaseSize != true) || isFilType()

    /**
     * Only a CustomTextStyle can ask for vertical layout; every other style gives false.
     */
    val needVerticalLayout: Boolean
        get() = (textStyle as? CustomTextStyle)?.isVerticalAlign ?: false

    val stickerId: Long
        get() = textStyle.id

    /**
     * True when any caption box of the style stretches as FILL. SnowTextStyle, a CustomTextStyle
     * without a caption sticker, and any other style type all give false.
     */
    fun isFilType(): Boolean {
        when (textStyle) {
            is SnowTextStyle -> return false
            is CustomTextStyle -> {
                val customTextStyle = textStyle as CustomTextStyle
                val boxes = customTextStyle.captionSticker?.boxes ?: return false
                for (box in boxes) {
                    if (box.boxStretchType == CaptionSticker.BoxStretchType.FILL) {
                        return true
                    }
                }
            }
            is CaptionTextStyle -> {
                val boxes = (textStyle as CaptionTextStyle).captionSticker.boxes
                for (box in boxes) {
                    if (box.boxStretchType == CaptionSticker.BoxStretchType.FILL) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Looks only at the sticker that owns the first sticker item of a SnowTextStyle. Every other
     * style, and an empty or null item list, gives false.
     */
    fun isSequenceFront(): Boolean {
        if (textStyle !is SnowTextStyle) {
            return false
        }
        val snowTextStyle = textStyle as SnowTextStyle

        snowTextStyle.stickerItems.let {
            return if (it.isNullOrEmpty()) {
                false
            } else {
                val stickerItem = it.first()
                val sticker = stickerItem.owner
                return if (sticker.backgroundAndTextSticker) {

                    // indexOfFirst gives -1 when no item matches. So a background-and-text sticker
                    // that has a background but no text item gives true, and one with neither
                    // gives false (-1 > -1).
                    val indexBackground = sticker.items.indexOfFirst { item ->
                        item.isBackgroundItem()
                    }
                    val indexText = sticker.items.indexOfFirst { item ->
                        item.isTextItem()
                    }
                    return indexBackground > indexText
                } else {
                    false
                }
            }
        }
    }

    /**
     * Undoes the pre-scale. For example, a stored scaleX of 0.4 with scaledValue 2.5 gives 1.0;
     * when not scaled, the stored value is returned as is.
     */
    fun originalScaleX(): Float {
        return if (this.scaled) {
            this.scaleX * this.scaledValue
        } else {
            this.scaleX
        }
    }

    fun originalScaleY(): Float {
        return if (this.scaled) {
            this.scaleY * this.scaledValue
        } else {
            this.scaleY
        }
    }

    /**
     * The GL position is relative to the surface, and the surface sits centered in the view, so
     * half the size difference is added. With view width 1080 and surface width 1000, x grows by
     * 40. The scales are copied as stored, with the pre-scale still divided in.
     */
    override fun from(glDisplayObject: GLDisplayObject, surfaceWidth: Int, surfaceHeight: Int, viewWidth: Int, viewHeight: Int) {
        this.position.set((glDisplayObject.getPosX(surfaceWidth) + (viewWidth - surfaceWidth) / 2f), glDisplayObject.getPosY(surfaceHeight) + (viewHeight - surfaceHeight) / 2f)
        this.rotation = glDisplayObject.rotation
        this.scaleX = glDisplayObject.scaleX
        this.scaleY = glDisplayObject.scaleY
    }

    /**
     * Two text items count as equal when their text and style id match. Position, rotation, scale
     * and style settings are not compared.
     */
    override fun equalContents(other: DecorationItem): Boolean {
        return if (other !is DecorationTextItem) {
            false
        } else {
            if (this.text != other.text) {
                false
            } else {
                this.textStyle.id == other.textStyle.id
            }
        }
    }

    /**
     * adjust keyboard position for render editing box.
     * @param height keyboard height value.
     */
    fun adjustKeyboardPosition(height: Int, surfaceSize: SizeCompat, viewSize: SizeCompat): Boolean {
        // -1 leaves the item untouched and returns false. A height above 10 is treated as a shown
        // keyboard; any other value is treated as a hidden one.
        if (height == -1) return false

        if (height > 10) {
            // Already lifted, so the first saved center is kept rather than replaced by the lifted
            // position.
            if (this.savedPosition != null) return false
            // Style types without a sticker container fall back to 0x0, so the saved center is
            // then just the top-left corner.
            val textSize = if (textStyle is CustomTextStyle) {
                (textStyle as CustomTextStyle).decorationHelper.containerSize
            } else if (textStyle is SnowTextStyle) {
                (textStyle as SnowTextStyle).textSticker.owner.decorationHelper.containerSize
            } else if (textStyle is CaptionTextStyle) {
                (textStyle as CaptionTextStyle).captionSticker.owner.decorationHelper.containerSize
            } else if (textStyle is CollageTextStyle) {
                (textStyle as CollageTextStyle).collageTextSticker.owner.decorationHelper.containerSize
            } else {
                SizeF(0f, 0f)
            }
            // Saved as a center, so the restore can subtract the size measured at that later time
            // and keep the center even if the text grew while editing.
            this.savedPosition = PointF(
                this.position.x + textSize.width / 2f,
                this.position.y + textSize.height / 2f
            )
            val centerTextY = textSize.height / 2f
            // Example at a density where 280dp is 840px and 50dp is 150px: screen height 2000 and
            // view height 1000 give dstY = 580 - 500 = 80. A keyboard of 800 gives srcY = 2000 -
            // 800 - 150 = 1050, so diffH is 970. A text height of 100 then gives textY = 485 - 50
            // = 435.
            val dstY = (DisplayUtil.getScreenSize().y - DisplayUtil.dipToPx(280f)) / 2f - viewSize.height / 2f
            val srcY = DisplayUtil.getScreenSize().y - height - DisplayUtil.dipToPx(50f)
            // Centers the text horizontally in the view. For example, view width 1080 and text
            // width 400 give x = 340.
            val diffW = (viewSize.width - textSize.width) / 2f
            val diffH = srcY - dstY
            // When the keyboard reaches above dstY, the text is pinned to the top (y = 0) instead
            // of getting a negative offset.
            val textY = if (diffH > 0) {
                diffH / 2f - centerTextY
            } else {
                0f
            }
            position.set(diffW, textY)
            // While editing, templateCenterPos holds this pixel position. The restore branch sets
            // it to null, so any template center from before is gone after editing.
            this.templateCenterPos = PointF(diffW, textY)
            return true
        } else {
            return if (this.savedPosition != null) {
                val textSize = if (textStyle is CustomTextStyle) {
                    (textStyle as CustomTextStyle).decorationHelper.containerSize
                } else if (textStyle is SnowTextStyle) {
                    (textStyle as SnowTextStyle).textSticker.owner.decorationHelper.containerSize
                } else if (textStyle is CaptionTextStyle) {
                    (textStyle as CaptionTextStyle).captionSticker.owner.decorationHelper.containerSize
                } else if (textStyle is CollageTextStyle) {
                    (textStyle as CollageTextStyle).collageTextSticker.owner.decorationHelper.containerSize
                } else {
                    SizeF(0f, 0f)
                }
                // Turns the saved center back into a top-left corner using the current container
                // size.
                position.set(this.savedPosition!!.x - textSize.width / 2, this.savedPosition!!.y - textSize.height / 2)
                // Clearing savedPosition lets the next keyboard show save a new center.
                this.savedPosition = null
                this.templateCenterPos = null
                true
            } else {
                false
            }
        }
    }

    /**
     * Puts a copy 50 px right and below the original. Each axis flips to 50 px left or above when
     * the shifted value would leave the surface band, which is inset 50 px and centered in the
     * view. Example: surface 1000, view 1080 gives dx = 40; x = 980 moves to 1030, which is beyond
     * 990, so it becomes 930. The flipped value is not checked again.
     */
    fun setCopyItemCenterPos(surfaceWidth: Int, surfaceHeight: Int, viewSize: SizeCompat) {
        val dx = (viewSize.width - surfaceWidth) / 2
        val dy = (viewSize.height - surfaceHeight) / 2
        var textX = position.x + 50
        var textY = position.y + 50
        if (textX > dx + surfaceWidth - 50 || textX < dx + 50) {
            textX = position.x - 50
        }
        if (textY > dy + surfaceHeight - 50 || textY < dy + 50) {
            textY = position.y - 50
        }
        this.firstCopyItemPosition = PointF(textX, textY)
    }

    /**
     * calc surface scale by decoration base size.
     * @param surfaceSize surface size.
     */
    fun calcSurfaceScaleFromDecorationBase(surfaceSize: SizeCompat): Float {
        // An empty surface gives the neutral scale 1.
        if (surfaceSize.isEmpty()) return 1f
        // Fits the surface aspect ratio with DecorationRectCalculator.fitSize, then takes the
        // surface width ratio against that fit size. When widthRatioOrNull returns null, the
        // result is 1.
        return surfaceSize.aspectRatio().let {
            val fitSize = DecorationRectCalculator.fitSize(it.toDouble())
            surfaceSize.widthRatioOrNull(fitSize) ?: 1f
        }
    }

    /**
     * calc update view position x value.
     * @param adjustCenter flag for keeping the horizontal center of the view.
     * @param prevWidth prev value for check view size changed.
     * @param verticalTransformMode vertical transform mode flag.
     * @param size decoration view size value.
     */
    fun calcUpdateViewPositionX(
        adjustCenter: Boolean,
        prevWidth: Int,
        verticalTransformMode: Boolean,
        size: Size
    ): Float {
        // Keeps the horizontal center when the view width changes: x + prevWidth/2 - newWidth/2,
        // using integer halves. Example: x 100, previous width 300, new width 200 gives 150.
        when (textStyle) {
            is CaptionTextStyle -> {
                // Caption styles leave x unchanged in vertical transform mode or with no known
                // previous width. Other styles skip the prevWidth check, so a prevWidth of 0
                // shifts them left by half the new width.
                if (verticalTransformMode) return position.x
                if (prevWidth <= 0 || !adjustCenter) return position.x
                return position.x + prevWidth / 2 - size.width / 2
            }
            else -> {
                if (!adjustCenter) return position.x
                return position.x + prevWidth / 2 - size.width / 2
            }
        }
    }

    /**
     * calc template view position x value.
     * @param surfaceWidth surface width.
     * @param size view size value.
     */
    fun calcTemplateViewPositionX(surfaceWidth: Int, size: Size): Float {
        // Only exactly ±90 or ±270 degrees add a term, width·cos − height·sin. At 90 that is about
        // −height, and at −90 or 270 about +height. cos at these angles is a tiny nonzero float,
        // not 0.
        val extra = if (abs(rotation) == 90f || abs(rotation) == 270f) {
            (size.width * cos(Math.toRadians(rotation.toDouble())) - size.height * sin(Math.toRadians(rotation.toDouble()))).toFloat()
        } else {
            0f
        }
        return when {
            // The view scales about its center, so the scaled left edge is (width −
            // width·scaleX)/2 inside the view's left. Subtracting that puts the scaled left edge
            // on the anchor. Example: width 200, scaleX 0.5, anchor 100 gives 50, so the content
            // spans 100–200.
            textStyle.isLeftAlign -> {
                templateAnchorPos!!.x - size.width * (1 - scaleX) / 2 + extra
            }
            textStyle.isRightAlign -> {
                // The mirror of the left case, so the scaled right edge sits on the anchor.
                // Example: width 200, scaleX 0.5, anchor 300 gives 150, so the content spans
                // 150–300.
                templateAnchorPos!!.x - size.width + size.width * (1 - scaleX) / 2 + extra
            }
            else -> {
                // Here templateCenterPos.x is taken as a fraction of the surface width, and the
                // view is centered on it. A null templateAnchorPos or templateCenterPos throws.
                templateCenterPos!!.x * surfaceWidth - size.width / 2f
            }
        }
    }

    /**
     * calculateAutoCaptionPosition.
     * @param width auto caption width value.
     * @param height auto caption height value.
     * @param surfaceWidth surface width.
     * @param surfaceHeight surface height.
     */
    fun calculateAutoCaptionPosition(
        width: Float,
        height: Float,
        surfaceWidth: Int,
        surfaceHeight: Int
    ): PointF {
        // Centers the caption horizontally, using an integer half of the surface width. Its bottom
        // sits 14dp above the surface bottom, moved down by half of
        // DecorationItemView.paddingDelta.
        val centerX = (surfaceWidth / 2 - width / 2)
        val centerY = surfaceHeight - DisplayUtil.dipToPx(14f) - height + DecorationItemView.paddingDelta / 2f
        return PointF(centerX, centerY)
    }

    /**
     * set auto caption data.
     */
    fun setAutoCaptionData() {
        // Acts only when the id captured by isAutoCaptionItem still equals the style id. It then
        // gives the owning sticker a fresh decoration helper, forces a position update, and
        // anchors it to the bottom with translate (0, −0.1). Styles other than caption and snow
        // are left untouched.
        val captionId = autoCaptionStickerId
        val styleId = textStyle.id

        if (captionId != null && captionId == styleId) {
            if (textStyle is CaptionTextStyle) {
                (textStyle as CaptionTextStyle).captionSticker.owner.decorationHelper = StickerItemDecorationHelper()
                (textStyle as CaptionTextStyle).captionSticker.owner.decorationHelper.forceToUpdateStickerPosition()
                (textStyle as CaptionTextStyle).captionSticker.owner.translateX = 0F
                (textStyle as CaptionTextStyle).captionSticker.owner.translateY = -0.1F
                (textStyle as CaptionTextStyle).captionSticker.owner.anchorType = Sticker.AnchorType.BOTTOM
            } else if (textStyle is SnowTextStyle) {
                (textStyle as SnowTextStyle).textSticker.owner.decorationHelper = StickerItemDecorationHelper()
                (textStyle as SnowTextStyle).textSticker.owner.decorationHelper.forceToUpdateStickerPosition()
                (textStyle as SnowTextStyle).textSticker.owner.translateX = 0F
                (textStyle as SnowTextStyle).textSticker.owner.translateY = -0.1F
                (textStyle as SnowTextStyle).textSticker.owner.anchorType = Sticker.AnchorType.BOTTOM
            }
        }
    }

    /**
     * is changed pre-scale value.
     * @param preScaledValue new dpi value.
     */
    fun diffPreScaleValue(preScaledValue: Float): Boolean {
        // Exact float comparison with the stored factor, so any difference at all counts as a
        // change.
        return this.scaledValue != preScaledValue
    }

    /**
     * is initial transform.
     */
    fun isInitialTransform(): Boolean {
        // Checks only X scale, with the pre-scale undone, and rotation against the style's initial
        // (scale, rotation) pair, both by exact float equality. scaleY is not compared.
        val transform = this.textStyle.initialTransform
        val initialScale = transform.first
        val initialRotation = transform.second

        return initialScale == this.originalScaleX() && initialRotation == this.rotation
    }

    /**
     * update center position.
     */
    fun updateCenterPosition() {
        // Stores the center of the container by adding half its size to the top-left position.
        // Style types without a container give the top-left itself. removeCenterPosition clears
        // the value again.
        val textSize = if (textStyle is CustomTextStyle) {
            (textStyle as CustomTextStyle).decorationHelper.containerSize
        } else if (textStyle is SnowTextStyle) {
            (textStyle as SnowTextStyle).textSticker.owner.decorationHelper.containerSize
        } else if (textStyle is CaptionTextStyle) {
            (textStyle as CaptionTextStyle).captionSticker.owner.decorationHelper.containerSize
        } else if (textStyle is CollageTextStyle) {
            (textStyle as CollageTextStyle).collageTextSticker.owner.decorationHelper.containerSize
        } else {
            SizeF(0f, 0f)
        }
        this.tempCenterPosition = PointF(position.x + textSize.width / 2f, position.y + textSize.height / 2f)
    }

    fun removeCenterPosition() {
        this.tempCenterPosition = null
    }

    /** A copy keeps the place of its sticker (a text sticker or collage style): its first position is not set again. */
    fun skipStickerInitialPosition() {
        // Only snow styles, through their first sticker item when it has a helper, and collage
        // styles are affected. Other styles do nothing.
        when (val style = textStyle) {
            is SnowTextStyle -> style.stickerItems.firstOrNull()?.decorationHelper?.skipStickerPosition()
            is CollageTextStyle -> style.decorationHelper.skipStickerPosition()
        }
    }

    /**
     * migrate scaled value (0 -> 2.5f or 1f).
     */
    fun migrateScaledValue() {
        val scaled = this.scaled

        // A stored 0 is replaced by 2.5 for items marked scaled and by 1 otherwise. The (possibly
        // replaced) value is then always passed on to the style's migratePreScale.
        if (scaledValue == 0f) {
            scaledValue = if (scaled) {
                2.5f // default value.
            } else {
                1f
            }
        }

        textStyle.migratePreScale(scaled, scaledValue)
    }

    /**
     * clear scaled flag when a caption style stays a caption style without pre-scale.
     * @param newTextStyleType type of the new text style.
     */
    fun resetScaledValueOnCaption(newTextStyleType: DecorationTextStyle.TextStyleType) {
        val captionType = DecorationTextStyle.TextStyleType.CAPTION
        // All three must hold: the current style is a caption, the new style is a caption, and the
        // factor is exactly 1. Only the flag is cleared; scaledValue stays as it is.
        if (textStyle.type == captionType && newTextStyleType == captionType && scaledValue == 1f) {
            scaled = false
        }
    }

    companion object {
        /**
         * create default caption item.
         */
        fun createDefaultCaptionItem(): DecorationTextItem {
            // Builds a default custom style whose default and pixel font sizes are both the
            // auto-caption size. The tag is "textView" plus the current milliseconds, so two items
            // made in the same millisecond share a tag.
            return CustomTextStyle.createDefaultStyle().apply {
                this.defaultFontSize = CustomTextStyle.getAutoCaptionFontSize()
                this.pixelFontSize = CustomTextStyle.getAutoCaptionFontSize()
            }.let {
                val inputText = DecorationConstants.STRING_DEFAULT_TEXT
                val tag = "textView" + System.currentTimeMillis()
                DecorationTextItem(it, inputText, tag, scaleX = 1f, scaleY = 1f, categoryId = null).apply {
                    // Set before the pre-scale update, so autoCaptionStickerId captures the id of
                    // this new style.
                    this.isAutoCaptionItem = true
                }.also { item ->
                    item.updatePreScaledForTemplate(
                        initTransform = false,
                        preScaledValue = 1f,
                        originalPixelFontSize = CustomTextStyle.getAutoCaptionFontSize()
                    )
                }
            }
        }

        /**
         * create text item with style.
         */
        fun createWithStyle(style: CustomTextStyle? = null): DecorationTextItem {
            // A style passed in is changed in place: its pixelFontSize is overwritten, not copied
            // first.
            val textStyle = style ?: CustomTextStyle.createPlainStyle()

            return textStyle.apply {
                this.pixelFontSize = CustomTextStyle.getBasicFontSize()
            }.let {
                val inputText = DecorationConstants.STRING_DEFAULT_TEXT
                val tag = "textView" + System.currentTimeMillis()
                DecorationTextItem(textStyle, inputText, tag, scaleX = 1f, scaleY = 1f, categoryId = null).apply {
                    // The item starts at identity scale and unscaled. For a custom style this
                    // takes the first branch of updatePreScaled, so scaleX becomes 1 divided by
                    // the clamped factor.
                    this.updatePreScaled(false, TextScaleHelper.clampScale(1f))
                }
            }
        }
    }


    /**
     * update pre-scale.
     * @param initTransform flag for preventing scale update when transform is initialized.
     * @param preScaledValue new pre-scaled value.
     * @param originalFontSize font size used instead of the style's original pixel font size.
     * @param inversePixelFontSizeIfNeed called when the scale was not changed by this update.
     */
    fun updatePreScaled(
        initTransform: Boolean,
        preScaledValue: Float,
        originalFontSize: Float? = null,
        inversePixelFontSizeIfNeed: (DecorationTextStyle, Float) -> Unit = { _, _ -> }
    ) {
        // Only custom, snow and caption styles are handled; any other style type leaves the item
        // unchanged.
        when (textStyle) {
            is CustomTextStyle -> {
                (textStyle as CustomTextStyle).run {
                    this.preScaled = true
                    this.preScaledValue = preScaledValue
                    var pixelFontSizeApplied = false
                    // update pixel font size with scale value.
                    this.pixelFontSize = (originalFontSize ?: this.originPixelFontSize) * preScaledValue
                    // First pre-scale of an untouched item: the scale is divided by the factor so
                    // that scaleX·scaledValue stays 1. With factor 2.5, the scale becomes 0.4.
                    if (!scaled && scaleX == 1f && scaleY == 1f) {
                        scaleX /= preScaledValue
                        scaleY /= preScaledValue
                        scaledValue = preScaledValue
                        pixelFontSizeApplied = true
                    } else if (scaled && preScaledValue != scaledValue) {
                        scaleX *= scaledValue
                        scaleY *= scaledValue
                        scaleX /= preScaledValue
                        scaleY /= preScaledValue
                        scaledValue = preScaledValue
                        pixelFontSizeApplied = true
                    }
                    scaled = true

                    // Neither branch touched the scale: the item was unscaled with a non-identity
                    // scale, or the factor did not change. In that case the caller's callback gets
                    // the style and the factor instead.
                    if (pixelFontSizeApplied.not()) {
                        inversePixelFontSizeIfNeed.invoke(this, preScaledValue)
                    }
                }
            }
            is SnowTextStyle -> {
                // Snow styles are never pre-scaled. A scale that is still exactly 1/factor on both
                // axes goes back to 1; any other scale is left as it is. Skipped when
                // initTransform is true.
                if (scaled && !initTransform) {
                    if (scaleX == 1 / preScaledValue && scaleY == 1 / preScaledValue) {
                        scaleX *= preScaledValue
                        scaleY *= preScaledValue
                    }
                }
                textStyle.preScaled = false
                textStyle.preScaledValue = 1f
                scaled = false
            }
            is CaptionTextStyle -> {
                (textStyle as CaptionTextStyle).run {
                    // Captions with a fill box drop pre-scaling entirely and reset the scale to
                    // identity, discarding any user scale.
                    if (this.captionSticker.hasFillBox) {
                        this.preScaled = false
                        this.preScaledValue = 1f
                        scaled = false
                        scaleX = 1f
                        scaleY = 1f
                    } else {
                        var pixelFontSizeApplied = false
                        // update pixel font size with scale value.
                        this.pixelFontSize = DensityUtils.fontSizeToPx(this.captionSticker.fontSize) * preScaledValue
                        this.preScaled = true
                        this.preScaledValue = preScaledValue
                        if (!scaled && scaleX == 1f && scaleY == 1f) {
                            scaleX /= preScaledValue
                            scaleY /= preScaledValue
                            scaledValue = preScaledValue
                            pixelFontSizeApplied = true
                        } else if (scaled && preScaledValue != scaledValue) {
                            scaleX *= scaledValue
                            scaleY *= scaledValue
                            scaleX /= preScaledValue
                            scaleY /= preScaledValue
                            scaledValue = preScaledValue
                            pixelFontSizeApplied = true
                        }
                        scaled = true
                        if (pixelFontSizeApplied.not()) {
                            inversePixelFontSizeIfNeed.invoke(this, preScaledValue)
                        }
                    }
                }
            }
        }
    }


    /**
     * updatePreScaledForTemplate.
     * @param initTransform initTransform value.
     * @param preScaledValue new pre-scaled value.
     * @param originalPixelFontSize original pixel font size value.
     */
    fun updatePreScaledForTemplate(
        initTransform: Boolean,
        preScaledValue: Float,
        originalPixelFontSize: Float
    ) {
        when (textStyle) {
            is CustomTextStyle -> {
                (textStyle as CustomTextStyle).run {
                    // Unlike updatePreScaled, the custom branch divides the scale with no checks.
                    // Calling it twice with factor 2 turns a scale of 1 into 0.25 while
                    // scaledValue stays 2.
                    this.preScaled = true
                    this.preScaledValue = preScaledValue
                    this.pixelFontSize = originalPixelFontSize * preScaledValue
                    scaleX /= preScaledValue
                    scaleY /= preScaledValue
                    scaledValue = preScaledValue
                    scaled = true
                }
            }
            is SnowTextStyle -> {
                if (scaled && !initTransform) {
                    if (scaleX == 1 / preScaledValue && scaleY == 1 / preScaledValue) {
                        scaleX *= preScaledValue
                        scaleY *= preScaledValue
                    }
                }
                textStyle.preScaled = false
                textStyle.preScaledValue = 1f
                scaled = false
            }
            is CaptionTextStyle -> {
                (textStyle as CaptionTextStyle).run {
                    if (this.captionSticker.hasFillBox) {
                        this.preScaled = false
                        this.preScaledValue = 1f
                        scaled = false
                        scaleX = 1f
                        scaleY = 1f
                    } else {
                        // update pixel font size with scale value.
                        this.pixelFontSize = DensityUtils.fontSizeToPx(this.captionSticker.fontSize) * preScaledValue
                        this.preScaled = true
                        this.preScaledValue = preScaledValue
                        if (!scaled && scaleX == 1f && scaleY == 1f) {
                            scaleX /= preScaledValue
                            scaleY /= preScaledValue
                            scaledValue = preScaledValue
                        } else if (scaled && preScaledValue != scaledValue) {
                            scaleX *= scaledValue
                            scaleY *= scaledValue
                            scaleX /= preScaledValue
                            scaleY /= preScaledValue
                            scaledValue = preScaledValue
                        }
                        scaled = true
                    }
                }
            }
        }
    }

    /**
     * update template anchor position.
     * @param contentRect content rect.
     * @param parentWidth parent width.
     */
    fun updateTemplateAnchorPosition(contentRect: RectF, parentWidth: Int) {
        // The anchor records the left or right edge of the scaled content from the template center
        // (a fraction of parentWidth). calcTemplateViewPositionX adds back the same rotation term
        // that is subtracted here. Left or right alignment needs templateCenterPos to be non-null.
        if (textStyle.isLeftAlign) {
            val extra = if (abs(rotation) == 90f || abs(rotation) == 270f) {
                (contentRect.width() * cos(Math.toRadians(rotation.toDouble())) - contentRect.height() * sin(Math.toRadians(rotation.toDouble()))).toFloat()
            } else {
                0f
            }
            templateAnchorPos = PointF(
                parentWidth * templateCenterPos!!.x - contentRect.width() * scaleX / 2 - extra,
                position.y
            )
        } else if (textStyle.isRightAlign) {
            val extra = if (abs(rotation) == 90f || abs(rotation) == 270f) {
                (contentRect.width() * cos(Math.toRadians(rotation.toDouble())) - contentRect.height() * sin(Math.toRadians(rotation.toDouble()))).toFloat()
            } else {
                0f
            }
            templateAnchorPos = PointF(
                parentWidth * templateCenterPos!!.x + contentRect.width() * scaleX / 2 - extra,
                position.y
            )
        } else {
            // Centered text simply anchors at its current top-left position.
            templateAnchorPos = PointF(position.x, position.y)
        }
    }

    /**
     * Points are copied into new PointF objects so the two items don't share them.
     * templateContentsViewRatio and templateExtraScale keep whatever this item already has.
     */
    fun templateInfoFrom(other: DecorationTextItem) {
        isTemplate = other.isTemplate
        templateContentsExtraScale = other.templateContentsExtraScale
        templateCenterPos = other.templateCenterPos?.run { PointF(x, y) }
        templateAnchorPos = other.templateAnchorPos?.run { PointF(x, y) }
        enableTemplateDecorationBaseSize = other.enableTemplateDecorationBaseSize
    }

    /**
     * update template information.
     * @param isTemplate flag for template.
     * @param centerX center x pos value.
     * @param centerY center y pos value.
     * @param contentsExtraScale extra scale value.
     * @param viewRatio contents view ratio.
     * @param enableTemplateDecorationBaseSize flag for enable template size.
     */
    fun updateTemplateInfo(
        isTemplate: Boolean = true,
        centerX: Float,
        centerY: Float,
        contentsExtraScale: Float,
        viewRatio: PointF?,
        enableTemplateDecorationBaseSize: Boolean
    ) {
        this.isTemplate = isTemplate
        templateCenterPos = PointF(centerX, centerY)
        templateContentsExtraScale = contentsExtraScale
        // The PointF is stored as passed, not copied.
        templateContentsViewRatio = viewRatio
        this.enableTemplateDecorationBaseSize = enableTemplateDecorationBaseSize
    }

    override fun copy(): DecorationItem {
        // The style is copied with its own copy() and position is rebuilt. savedPosition,
        // tempCenterPosition and ttsAudioTrimIds are the same instances as in the original.
        return DecorationTextItem(
            textStyle.copy(),
            text,
            tag,
            PointF(position.x, position.y),
            rotation,
            scaleX,
            scaleY,
            scaled,
            categoryId,
            savedPosition,
            tempCenterPosition,
            inputText,
            originalTemplateText
        ).also { item ->
            item.templateInfoFrom(this)
            item.scaledValue = this.scaledValue
            // This setter writes the copy's own style id into autoCaptionStickerId, so the next
            // line must come after it to restore the original's captured id.
            item.isAutoCaptionItem = this.isAutoCaptionItem
            item.autoCaptionStickerId = this.autoCaptionStickerId
            // firstCopyItemPosition, recreateKuruSceneFromTool, templateExtraScale,
            // templateContentsViewRatio, baseSurfaceSize and skipAnimationValue are not carried
            // into the copy.
            item.isCoverMode = this.isCoverMode
            item.ttsAudioTrimIds = ttsAudioTrimIds
        }
    }

    override fun toString(): String {
        return "position : $position \n" +
                "rotation : $rotation \n" +
                "scale : $scaleX   $scaleY \n" +
                "textStyle : $textStyle"
    }

    override fun getInfoHash(hasAnimation: Boolean): String {
        // Without animation, caption, custom and collage items all give the same "decoration" key.
        // Snow-style items are always keyed by their tag.
        return when (textStyle) {
            is CaptionTextStyle -> {
                if (hasAnimation) "$tag" + "decoration" else "decoration"
            }
            is CustomTextStyle -> {
                if (hasAnimation) "$tag" + "customDecoration" else "decoration"
            }
            is CollageTextStyle -> {
                if (hasAnimation) "$tag" + "collageDecoration" else "decoration"
            }
            else -> {
                "$tag" + "snowTextStyle"
            }
        }
    }

    val surfaceScaleFromDecorationBase: Float
        get() {
            // Falls back to 1 when no base surface size is set or it is empty.
            return if (baseSurfaceSize != null && !baseSurfaceSize!!.isEmpty()) {
                calcSurfaceScaleFromDecorationBase(baseSurfaceSize!!)
            } else {
                1f
            }
        }

    /**
     * The surface size that surfaceScaleFromDecorationBase scales against; null until it is
     * assigned.
     */
    @FieldTypeMarker()
    var baseSurfaceSize: SizeCompat? = null

    @FieldTypeMarker()
    var skipAnimationValue = false
}
