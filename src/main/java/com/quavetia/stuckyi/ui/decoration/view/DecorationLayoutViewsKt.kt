/*
 * Builds, updates and rebuilds the on-screen views that show decoration items over a media
 * surface. Each decoration is placed inside a larger view with the surface centred in it, so
 * surface coordinates are shifted by half the size difference. Every path does the same steps: it
 * picks a view class by item type, works out a content rectangle or size, turns it into a view
 * position and adds the view under the item's tag with addContainerView. The functions share the
 * layout's surface and view sizes, the captured-view fields and stackSender, which receives CREATE
 * or UPDATE records of an item with its GLDisplayObject. restoreDecorationViews and
 * addCaptionViews first remove all views and store new sizes, so calls made after them use those
 * sizes.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.graphics.Point
import android.graphics.RectF
import android.util.Size
import android.view.ViewGroup
import android.widget.FrameLayout
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.engine.text.data.LayerType
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.presentation.editor.caption.CaptionDecorationPair
import com.quavetia.stuckyi.presentation.viewmodel.TextScaleHelper
import com.quavetia.stuckyi.ui.decoration.DecorationDisplayObjectFactory
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CollageTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationAction
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationRectCalculator
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.EditTextItem
import com.quavetia.stuckyi.ui.decoration.data.EmptyDecorationItem
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import unnamed.BuildFlavor
import unnamed.CaptionTextMeasurer
import unnamed.DecorationLayer
import io.reactivex.Maybe
import kotlin.math.abs
import kotlin.math.max

/**
 * Fixed 50 dp margin, converted to pixels once when the file is loaded. updateContainer subtracts
 * it from the surface height when it re-measures fill-box captions.
 */
private val defaultMarginPx = DisplayUtil.dipToPx(50f).toInt()

/**
 * Adds the view for item, or updates it in place if a view already has the item's tag; in that
 * case sendCreate is passed on as the update flag. A new view is sized from its type-specific
 * rectangle, placed and added, and a CREATE record is published after a post. fitOnly goes to
 * createView as isWatermarkPro or useReacalcIfScaledDown depending on the branch. keepPosition
 * stops the computed rectangle from overwriting item.position. When capture is set, the resulting
 * view becomes the captured view.
 */
fun DecorationLayout.addDecorationView(
    item: DecorationItem,
    capture: Boolean = true,
    sendCreate: Boolean = true,
    onAdded: Runnable? = null,
    fitOnly: Boolean = false,
    recalc: Boolean = true,
    keepPosition: Boolean = false,
    centerMode: Boolean = false,
    hideMenu: Boolean = false
) {
    // Existing-view path: updateContainer re-measures and repositions that view, and the same view
    // is then used for capture and onAdded.
    val container = findViewByTag(item.tag)
        ?.let {
            updateContainer(it, item, sendCreate, recalc, centerMode)
            it
        }
        ?: run {
            // width and height start as the full view size and each branch replaces them with the
            // measured content size. The padding is the offset of the centred surface: a 1080 px
            // view with a 900 px surface gives paddingX 90.
            var width = viewWidth
            var height: Int = viewHeight
            var paddingX = (viewWidth - surfaceWidth) / 2F
            val paddingY = (viewHeight - surfaceHeight) / 2F
            // Multiplies the item scale when the view is added. Only the text and image branches
            // set it, from surfaceScaleFromDecorationBase; the other types keep 1.
            var scaleFromBase = 1f
            val c: DecorationItemView
            when (item) {
                is EditTextItem -> {
                    // Edit-text views are bounded by the surface size, while DecorationTextItem
                    // views below are bounded by the view size.
                    c = createView(
                        TextDecoration(context),
                        item,
                        Point(surfaceWidth, surfaceHeight),
                        context,
                        isWatermarkPro = fitOnly,
                        hideMenu = hideMenu
                    )
                    // The pre-measured size, not a calculator rectangle, becomes the container
                    // size for edit text.
                    c.measurePreSize(viewWidth, viewHeight, surfaceWidth, surfaceHeight, item)
                        .apply {
                            width = this.width
                            height = this.height
                        }
                }
                is DecorationTextItem -> {
                    // baseSurfaceSize is assigned before surfaceScaleFromDecorationBase is read on
                    // the next step, so the scale is read after this surface size is recorded.
                    // Items with disableDecorationBaseSize get null instead.
                    if (!item.disableDecorationBaseSize) {
                        item.baseSurfaceSize = SizeCompat(surfaceWidth, surfaceHeight)
                    } else {
                        item.baseSurfaceSize = null
                    }
                    scaleFromBase = item.surfaceScaleFromDecorationBase

                    var f = RectF()
                    var isManualTextCaption = false
                    // Snow text takes its rectangle from the union of its sticker items when it
                    // has any, and otherwise from the text sticker itself.
                    if (item.textStyle is SnowTextStyle) {
                        if ((item.textStyle as SnowTextStyle).stickerItems.isNotEmpty()) {
                            f =
                                DecorationRectCalculator.getItemsUnionRectAdjusted(
                                    surfaceWidth, surfaceHeight, (item.textStyle as SnowTextStyle).stickerItems,
                                    DecorationItemView.paddingDelta, item, checkUpdated = recalc
                                )

                            // fitTemplate may change the item's scale, but width and height are
                            // still read from the rectangle computed before it.
                            fitTemplate(item, viewWidth, viewHeight, f)
                            width = f.width().toInt()
                            height = f.height().toInt()

                            // Rectangle coordinates are relative to the surface, so the padding is
                            // added: f.left 100 with paddingX 90 puts the item at x 190.
                            if (!keepPosition) {
                                paddingX += f.left
                                item.position.x = paddingX
                                item.position.y = f.top + paddingY
                            }
                        } else {
                            // An image layer only decides which of two getTextRect paths is taken;
                            // both measure the text sticker.
                            val hasImageLayer = (item.textStyle as SnowTextStyle).textSticker.layers.any {
                                it.layerType == LayerType.IMAGE
                            }

                            if (hasImageLayer) {
                                f = DecorationRectCalculator.getTextRect(
                                    surfaceWidth, surfaceHeight, (item.textStyle as SnowTextStyle).textSticker,
                                    DecorationItemView.paddingDelta, item, checkUpdated = recalc
                                )
                                width = f.width().toInt()
                                height = f.height().toInt()

                                fitTemplate(item, viewWidth, viewHeight, f)
                                if (!keepPosition) {
                                    paddingX += f.left
                                    item.position.x = paddingX
                                    item.position.y = f.top + paddingY
                                }
                            } else {
                                f =
                                    DecorationRectCalculator.getTextRect(
                                        surfaceWidth, surfaceHeight, (item.textStyle as SnowTextStyle).textSticker,
                                        DecorationItemView.paddingDelta, item, checkUpdated = recalc
                                    )

                                fitTemplate(item, viewWidth, viewHeight, f)
                                width = f.width().toInt()
                                height = f.height().toInt()

                                if (!keepPosition) {
                                    paddingX += f.left
                                    item.position.x = paddingX
                                    item.position.y = f.top + paddingY
                                }
                            }
                        }
                    } else if (item.textStyle is CaptionTextStyle) {
                        // A caption whose sticker owner has no captionSticker is not measured
                        // here; it is flagged as a manual caption and sized from the created view
                        // further down.
                        val styleItem = item.textStyle as CaptionTextStyle

                        if (styleItem.captionSticker.owner.captionSticker != null) {
                            val boxSize = styleItem.captionSticker.owner.captionSticker!!.owner.decorationHelper.containerSize
                            // Despite its name, this holds an integer box height, passed to
                            // getCaptionRect as maxWidth. It is set only for fill-box captions
                            // whose container size is positive in both axes; otherwise it is null.
                            val scaleY = if (styleItem.captionSticker.owner.captionSticker!!.hasFillBox) {
                                if (boxSize.width > 0F && boxSize.height > 0F) {
                                    boxSize.height.toInt()
                                } else {
                                    null
                                }
                            } else {
                                null
                            }

                            f = DecorationRectCalculator.getCaptionRect(
                                surfaceWidth, surfaceHeight,
                                (item.textStyle as CaptionTextStyle).captionSticker,
                                DecorationItemView.paddingDelta, item, checkUpdated = recalc, maxWidth = scaleY
                            )
                            width = f.width().toInt()
                            height = f.height().toInt()

                            // A true result from fitTemplate means the item's scale changed, so
                            // the caption rectangle is measured again with the new scale.
                            if (fitTemplate(item, viewWidth, viewHeight, f)) {
                                f = DecorationRectCalculator.getCaptionRect(
                                    surfaceWidth, surfaceHeight,
                                    (item.textStyle as CaptionTextStyle).captionSticker,
                                    DecorationItemView.paddingDelta, item, checkUpdated = recalc, maxWidth = scaleY
                                )
                                width = f.width().toInt()
                                height = f.height().toInt()
                            }

                            if (!keepPosition) {
                                paddingX += f.left
                                item.position.x = paddingX
                                item.position.y = f.top + paddingY
                            }

                            // With a fill box, scaleY is stretched by the ratio of the laid-out
                            // height to the box height: a 120 px rectangle over a 100 px box
                            // multiplies scaleY by 1.2.
                            scaleY?.let {
                                item.scaleY = item.scaleY * (f.height() / it.toFloat())
                            }
                        } else {
                            isManualTextCaption = true
                        }
                    } else if (item.textStyle is CustomTextStyle) {
                        // The first measurement prefers originalTemplateText, while the
                        // measurement after fitTemplate uses item.text. This branch never writes
                        // item.position.
                        val text = item.originalTemplateText ?: item.text
                        f = (item.textStyle as CustomTextStyle).calculateRect(surfaceWidth, surfaceHeight, text, item.isTemplate)
                        width = f.width().toInt()
                        height = f.height().toInt()

                        if (fitTemplate(item, viewWidth, viewHeight, f)) {
                            f = (item.textStyle as CustomTextStyle).calculateRect(surfaceWidth, surfaceHeight, item.text, item.isTemplate)
                            width = f.width().toInt()
                            height = f.height().toInt()
                        }
                    } else if (item.textStyle is CollageTextStyle) {
                        f =
                            DecorationRectCalculator.getCollageRect(
                                surfaceWidth, surfaceHeight, (item.textStyle as CollageTextStyle),
                                DecorationItemView.paddingDelta, item, checkUpdated = recalc
                            )
                        width = f.width().toInt()
                        height = f.height().toInt()

                        fitTemplate(item, viewWidth, viewHeight, f)
                        if (!keepPosition) {
                            paddingX += f.left
                            item.position.x = paddingX
                            item.position.y = f.top + paddingY
                        }
                    }

                    // In cover mode a copied item takes the stored position of its first copy,
                    // once, because the field is cleared. x is skipped for vertical-transform
                    // styles. fitTemplate returns early while this field is set, so copies are not
                    // refitted.
                    if (isCoverMode && item.firstCopyItemPosition != null) {
                        if (!item.textStyle.verticalTransformMode()) {
                            item.position.x = item.firstCopyItemPosition!!.x
                        }
                        item.position.y = item.firstCopyItemPosition!!.y
                        item.firstCopyItemPosition = null
                    }

                    // For templates with a stored centre, this re-centres the item on the computed
                    // rectangle, after the rectangle-based position above.
                    if (!keepPosition) {
                        updateTextTemplatePosition(item, viewWidth, viewHeight, f)
                    }

                    c = createView(
                        DecorationTextView(context), item, Point(viewWidth, viewHeight), context, useReacalcIfScaledDown = fitOnly, hideMenu = hideMenu
                    )

                    // Manual captions have no calculator rectangle, so their size comes from
                    // measuring the view against its own maximum width and height.
                    if (isManualTextCaption) {
                        c.measurePreSize(c.maxWidth, c.maxHeight, surfaceWidth, surfaceHeight, item)
                            .apply {
                                width = this.width
                                height = this.height
                            }
                    }
                }
                is DecorationImageItem -> {
                    if (!item.disableDecorationBaseSize) {
                        item.baseSurfaceSize = SizeCompat(surfaceWidth, surfaceHeight)
                    } else {
                        item.baseSurfaceSize = null
                    }
                    scaleFromBase = item.surfaceScaleFromDecorationBase

                    // The image's size is the union of its sticker items' rectangles, shifted into
                    // view coordinates by the padding below.
                    val f =
                        DecorationRectCalculator.getItemsUnionRectAdjusted(
                            surfaceWidth, surfaceHeight, item.stickerItems,
                            DecorationItemView.paddingDelta, item, checkUpdated = recalc
                        )
                    width = f.width().toInt()
                    height = f.height().toInt()

                    if (!keepPosition) {
                        paddingX += f.left
                        item.position.x = paddingX
                        item.position.y = f.top + paddingY
                    }

                    // One-shot centre request: the item is centred on the point and the field is
                    // cleared, even when keepPosition is set. For example, centre (500, 400) with
                    // a 200×100 rectangle gives (400, 350).
                    item.consumingCenterPosition?.let {
                        item.position.x = it.x - f.width() / 2
                        item.position.y = it.y - f.height() / 2
                        item.consumingCenterPosition = null
                    }

                    c = createView(
                        ImageDecorationView(context), item, Point(surfaceWidth, surfaceHeight), context, useReacalcIfScaledDown = fitOnly, hideMenu = hideMenu
                    )

                    // Template centre positioning runs after the consumed centre, so for templates
                    // with templateCenterPos it wins.
                    if (!keepPosition) {
                        updateImageTemplatePosition(item, viewWidth, viewHeight, f)
                    }
                }
                is DecorationMosaicItem -> {
                    // Mosaics never use base-surface scaling. Their size is the stored
                    // mosaicViewSize, or a default derived from the surface size.
                    item.baseSurfaceSize = null
                    val size = item.mosaicViewSize
                        ?: DecorationMosaicItem.createScaledSize(surfaceWidth, surfaceHeight)

                    width = size.width
                    height = size.height

                    c = createView(MosaicDecorationView(context), item, Point(surfaceWidth, surfaceHeight), context, useReacalcIfScaledDown = fitOnly, hideMenu = hideMenu)

                    if (!keepPosition) {
                        updateMosaicTemplatePosition(item, viewWidth, viewHeight, size)
                    }
                }
                else -> {
                    // Any other item type falls back to an image view sized by measurePreSize;
                    // hideMenu is not passed on here.
                    c = createView(ImageDecorationView(context), item, Point(surfaceWidth, surfaceHeight), context, isWatermarkPro = fitOnly)
                    c.measurePreSize(viewWidth, viewHeight, surfaceWidth, surfaceHeight, item)
                        .apply {
                            width = this.width
                            height = this.height
                        }
                }
            }

            // While the layout is editing, new views get the current edit mode and start with
            // their container hidden.
            if (isEditing) {
                c.applyEditMode(editingMode)
                c.hideViewContainer()
            } else {
                c.showViewContainer()
            }

            // Position is already in view coordinates; scale is the item scale times
            // scaleFromBase.
            addContainerView(
                c,
                item.tag,
                item.position.x,
                item.position.y,
                item.scaleX * scaleFromBase,
                item.scaleY * scaleFromBase,
                item.rotation,
                width,
                height
            )

            // Publishing is deferred to the view's queue, so the display object is built from the
            // container after it has been added.
            c.post {
                if (sendCreate) {
                    stackSender.publish(
                        item.copy(),
                        DecorationDisplayObjectFactory
                            .fromContainer(c, surfaceWidth, surfaceHeight, viewWidth, viewHeight),
                        DecorationAction.CREATE
                    )
                }
            }

            c.showMenuLayout()
            c
        }

    // Capture is only rewritten when it changes the captured view; then mViewCaptured is also set.
    if (capture && mCapturedView != container) {
        mViewCaptured = true
        mCapturedView = container
    }

    container.post(onAdded)
}

/**
 * Returns false when no view has the tag or no display object can be built from it. It returns
 * true even when the view's type differs from decorationType, in which case the callback is
 * skipped.
 */
fun DecorationLayout.invokeForTag(
    tag: String,
    decorationType: DecorationType,
    callback: (DecorationItemView, GLDisplayObject) -> Unit
): Boolean {
    val container = findViewByTag(tag) ?: return false
    val displayObject = DecorationDisplayObjectFactory
        .fromContainer(container, surfaceWidth, surfaceHeight, viewWidth, viewHeight)
        ?: return false

    if (container.getType() == decorationType) {
        callback(container, displayObject)
    }

    return true
}

/**
 * Passes the lock flag straight to the view's copy button; nothing happens when no view has the
 * tag.
 */
fun DecorationLayout.setDecorationLocked(tag: String, isLocked: Boolean) {
    findViewByTag(tag)
        ?.setCopyButtonEnabled(isLocked)
}

/**
 * Turns a template's stored content-to-view ratio into a scale, so the rendered text takes the
 * same share of the view as the template expects. Skipped for non-templates, empty rectangles and
 * cover copies. The ratio is cleared after use, so it applies only once;
 * templateContentsExtraScale is reset to 1 at the end. The result is item.scaled after the
 * pre-scale updates, and callers treat true as a reason to re-measure.
 */
private fun DecorationLayout.fitTemplate(
    item: DecorationTextItem,
    viewWidth: Int,
    viewHeight: Int,
    f: RectF
): Boolean {
    if (!item.isTemplate || f.isEmpty || item.firstCopyItemPosition != null) {
        return false
    }

    var updatedPreSize = false

    item.templateContentsViewRatio?.let {
        val fontSize = item.textStyle.font
        // Line count comes from splitting on newlines: "a\nb" counts as 2. It feeds the font
        // padding subtracted from the height below.
        val lineCount = item.text.split("\n").size
        val fontHeightWeight = CaptionTextMeasurer.getFontHeightBonus(fontSize)
        val fontPadding = CaptionTextMeasurer.getFontPadding(fontSize, lineCount)
        var contentsViewWidth = 0f
        var contentsViewHeight = 0f

        if (item.textStyle is SnowTextStyle) {
            val snowStyle = item.textStyle as SnowTextStyle

            // For Snow styles the content size is the helper's view size times the item scale, as
            // a fraction of the view size.
            contentsViewWidth =
                (snowStyle.textSticker.owner.decorationHelper.viewSize.width * item.scaleX) / viewWidth
            contentsViewHeight =
                (snowStyle.textSticker.owner.decorationHelper.viewSize.height * item.scaleY) / viewHeight
            item.templateContentsViewRatio?.apply {
                // If the stored aspect ratio differs from the current one by more than 0.2, the
                // stored ratio is replaced and the rate below comes out near 1. The style's
                // initialScale is then applied later. Example: stored 0.5/0.25 = 2.0 against
                // current 0.4/0.25 = 1.6 differs by 0.4. Otherwise the extra scale is reset and
                // initialScale is skipped.
                if (abs(x / y - contentsViewWidth / contentsViewHeight) > 0.2f) {
                    item.templateContentsViewRatio?.set(contentsViewWidth, contentsViewHeight)

                    updatedPreSize = false
                } else {
                    item.templateContentsExtraScale = 1f
                    updatedPreSize = true
                }
            }
        } else {
            // Other styles use the rectangle minus paddingDelta and the font's extra height or
            // padding, times scale, as a fraction of the view.
            contentsViewWidth =
                ((f.width() - DecorationItemView.paddingDelta - fontHeightWeight) * item.scaleX) / viewWidth
            contentsViewHeight =
                ((f.height() - DecorationItemView.paddingDelta - fontPadding) * item.scaleY) / viewHeight

            updatedPreSize = true
        }

        // Horizontal custom text and captions match on width; the rest match on their longer side.
        // A stored width ratio of 0.5 against a current 0.25 gives a rate of 2, doubling both
        // scales.
        val curSizeRate =
            if (item.textStyle is CustomTextStyle && !(item.textStyle as CustomTextStyle).isVertical()) {
                item.templateContentsViewRatio!!.x / contentsViewWidth
            } else {
                if (item.textStyle is CaptionTextStyle) {
                    item.templateContentsViewRatio!!.x / contentsViewWidth
                } else {
                    if (contentsViewWidth > contentsViewHeight) {
                        item.templateContentsViewRatio!!.x / contentsViewWidth
                    } else {
                        item.templateContentsViewRatio!!.y / contentsViewHeight
                    }
                }
            }

        // Clamped at 0.001 so a tiny or zero rate never leaves a zero or negative scale.
        item.scaleX = (item.scaleX * curSizeRate).coerceAtLeast(0.001f)
        item.scaleY = (item.scaleY * curSizeRate).coerceAtLeast(0.001f)

        item.templateExtraScale = curSizeRate
        item.templateContentsViewRatio = null
    }

    // Fill-box captions only take the extra scale vertically, and their templateExtraScale is left
    // unchanged.
    val isCaptionWithFillBox = (item.textStyle as? CaptionTextStyle)
        ?.captionSticker
        ?.hasFillBox == true

    if (isCaptionWithFillBox) {
        item.scaleY *= item.templateContentsExtraScale
    } else {
        // When the pre-size was not confirmed above, or no stored ratio existed, the style's
        // initialScale is applied along with the extra scale.
        val initialShift =
            if (updatedPreSize) {
                1f
            } else {
                item.textStyle.initialScale
            }

        item.scaleX = (item.scaleX * item.templateContentsExtraScale * initialShift).coerceAtLeast(0.001f)
        item.scaleY = (item.scaleY * item.templateContentsExtraScale * initialShift).coerceAtLeast(0.001f)

        // templateExtraScale accumulates: a missing value counts as 1, so 1 × 1.2 × 0.8 gives
        // 0.96.
        item.templateExtraScale = (item.templateExtraScale ?: 1f) * item.templateContentsExtraScale * initialShift
    }

    item.templateContentsExtraScale = 1f

    // Captions that use pre-scaling, and every custom style, refresh their pre-scaled font data
    // from the clamped original scale before updateSpan rebuilds their spans.
    val updatedTemplatePreSize =
        when (item.textStyle) {
            is CaptionTextStyle -> {
                val spanProps = item.textStyle as CaptionTextStyle

                if (spanProps.usePreScale()) {
                    item.updatePreScaled(
                        true,
                        TextScaleHelper.clampScale(item.originalScaleX())
                    )
                }

                item.textStyle.updateSpan()
                null
            }
            is CustomTextStyle -> {
                val spanProps = item.textStyle as CustomTextStyle

                item.updatePreScaledForTemplate(
                    true,
                    TextScaleHelper.clampScale(item.originalScaleX()),
                    spanProps.pixelFontSize
                )

                item.textStyle.updateSpan()
                null
            }
            else -> item.scaled
        }

    return updatedTemplatePreSize ?: item.scaled
}

/**
 * Brings layer views up to date for the given time. Existing views are left in place, except that
 * while editing in visible mode every view other than the captured one is moved to its keyframe
 * transform. Layers without a view get one from createTrimView, made invisible. onAdded is posted
 * when views were created and run at once otherwise.
 */
fun DecorationLayout.updateDecorationViews(
    trims: List<DecorationLayer>,
    time: Long,
    onAdded: Runnable?
) {
    var hasNewViews = false

    trims.forEach {
        findViewByTag(it.viewTag)?.let { view ->
            if (isEditing && isVisibleMode && mCapturedView?.tag != view.tag) {
                // Keyframe time is relative to the layer: time 5000 with a start at 2000 evaluates
                // 3000 into the layer. A null result leaves the view untouched.
                val newItem = it.keyFrameModel?.updateDecorationItem(
                    view.width,
                    view.height,
                    time - it.startPresentationTime,
                    it.decorationItem,
                    surfaceWidth,
                    surfaceHeight,
                    viewWidth,
                    viewHeight
                )
                newItem?.let {
                    view.x = newItem.position.x
                    view.y = newItem.position.y
                    view.scaleX = newItem.scaleX
                    view.scaleY = newItem.scaleY
                    view.rotation = newItem.rotation
                }
            }

            return@forEach
        }

        createTrimView(it, time).setInvisible()
        hasNewViews = true
    }

    if (hasNewViews) {
        post(onAdded)
    } else {
        onAdded?.run()
    }
}

/**
 * Resets both capture fields together, so getCapturedItem returns the EMPTY item afterwards.
 */
fun DecorationLayout.clearCapturedView() {
    mCapturedView = null
    mViewCaptured = false
}

/**
 * Replaces every view with auto-caption text views and stores the given sizes on the layout first,
 * since later helpers read them. Each caption's item is marked as an auto caption, given the
 * caption text, scaled, placed at its rectangle's top-left and tagged with its uniqueKey. onAdded
 * is posted 500 ms after the last view is added, so an empty list never runs it.
 */
fun DecorationLayout.addCaptionViews(
    captions: List<CaptionDecorationPair>,
    surfaceWidth: Int,
    surfaceHeight: Int,
    viewWidth: Int,
    viewHeight: Int,
    exportWidth: Int,
    onAdded: Runnable?
) {
    removeAllViews()

    this.surfaceWidth = surfaceWidth
    this.surfaceHeight = surfaceHeight
    this.viewWidth = viewWidth
    this.viewHeight = viewHeight

    var f = RectF()

    captions.forEachIndexed { i, it ->
        it.decorationItem.isAutoCaptionItem = true
        it.decorationItem.setAutoCaptionData()
        it.decorationItem.inputText = it.caption.text

        // On the China flavour, scale = 38 / pixelFontSize × exportWidth / 468. A 38 px font with
        // a 936 px export width gives 2; other flavours use 1.
        val scale = if (BuildFlavor.isChina) {
            38f / it.decorationItem.textStyle.pixelFontSize.toFloat() * exportWidth / 468f
        } else {
            1f
        }
        var scaleX = scale

        when (it.decorationItem.textStyle) {
            is CaptionTextStyle -> {
                val hasFillBox = (it.decorationItem.textStyle as CaptionTextStyle).captionSticker.hasFillBox

                // Fill-box captions keep horizontal scale 1 and only scale vertically. Only the
                // caption branch writes the scale into the item; the other styles only pass it to
                // the container.
                scaleX =
                    if (hasFillBox) {
                        1f
                    } else {
                        scale
                    }
                it.decorationItem.scaleX = scaleX

                it.decorationItem.scaleY = scale
                f = DecorationRectCalculator.getCaptionRect(surfaceWidth, surfaceHeight,
                    (it.decorationItem.textStyle as CaptionTextStyle).captionSticker, DecorationItemView.paddingDelta,
                    it.decorationItem)
            }
            is SnowTextStyle -> {
                f = DecorationRectCalculator.getTextRect(surfaceWidth, surfaceHeight,
                    (it.decorationItem.textStyle as SnowTextStyle).textSticker,
                    DecorationItemView.paddingDelta, it.decorationItem)
            }
            is CustomTextStyle -> {
                // Custom styles are placed by calculateAutoCaptionPosition; only the rectangle's
                // left and top are read afterwards.
                f = (it.decorationItem.textStyle as CustomTextStyle).calculateRect(surfaceWidth, surfaceHeight, it.caption.text)

                val position = it.decorationItem.calculateAutoCaptionPosition(f.width(), f.height(), surfaceWidth, surfaceHeight)
                f.left = position.x
                f.top = position.y
            }
            is CollageTextStyle -> {
                f = DecorationRectCalculator.getCollageRect(surfaceWidth, surfaceHeight,
                    it.decorationItem.textStyle as CollageTextStyle, DecorationItemView.paddingDelta,
                    it.decorationItem)
            }
        }

        val textView = createView(
            DecorationTextView(context), it.decorationItem, Point(viewWidth, viewHeight), context
        )

        val size = textView.measurePreSize(viewWidth, viewHeight, surfaceWidth, surfaceHeight, it.decorationItem)

        // The tag is assigned after the view is created and before addContainerView, which
        // registers the view under it.
        it.decorationItem.tag = it.uniqueKey

        val finalX = f.left
        // y is shifted by height × scale × (1 − scale): no shift at scale 1, while height 100 at
        // scale 2 moves it by −200.
        val finalY = f.top + (size.height * scale * (1f - scale))

        it.decorationItem.position.set(finalX, finalY)

        addContainerView(
            textView,
            it.decorationItem.tag,
            finalX,
            finalY,
            scaleX,
            scale,
            0f,
            size.width,
            size.height
        )

        if (i == captions.size - 1) {
            textView.postDelayed(onAdded, 500)
        }
    }
}

/**
 * Builds one layer's view from its display object at a point in time: the item is filled from the
 * display object, a view is chosen by type, then measured, placed and added. Visibility is not
 * changed here; callers such as updateDecorationViews hide the view. onAdded is posted and the
 * view is returned.
 */
fun DecorationLayout.createTrimView(
    trim: DecorationLayer,
    time: Long,
    onAdded: Runnable? = null
): DecorationItemView {
    val decorationItem = trim.decorationItem
    val displayObject = trim.displayObject
    val keyFrameModel = trim.keyFrameModel

    decorationItem.from(displayObject, surfaceWidth, surfaceHeight, viewWidth, viewHeight)

    var scaleFromBase = 1f
    val c: DecorationItemView

    when (decorationItem) {
        is EditTextItem -> {
            c = createView(TextDecoration(context), decorationItem, Point(viewWidth, viewHeight), context)
        }
        is DecorationTextItem -> {
            if (!decorationItem.disableDecorationBaseSize) {
                decorationItem.baseSurfaceSize = SizeCompat(surfaceWidth, surfaceHeight)
            } else {
                decorationItem.baseSurfaceSize = null
            }
            scaleFromBase = decorationItem.surfaceScaleFromDecorationBase

            if (decorationItem.isAutoCaptionItem) {
                decorationItem.setAutoCaptionData()
            }

            when (decorationItem.textStyle) {
                is SnowTextStyle -> {
                    DecorationRectCalculator.getItemsUnionRectAdjusted(surfaceWidth, surfaceHeight,
                        (decorationItem.textStyle as SnowTextStyle).stickerItems,
                        DecorationItemView.paddingDelta, decorationItem)
                }
                is CaptionTextStyle -> {
                    // With a fill box, the display object's height is used as the box limit and
                    // scaleY is multiplied by rect height / object height: 150 over 100 gives 1.5.
                    val scaleY = if ((decorationItem.textStyle as CaptionTextStyle).captionSticker.hasFillBox) {
                        displayObject.objectHeight.toInt()
                    } else {
                        null
                    }

                    val f = DecorationRectCalculator.getCaptionRect(surfaceWidth, surfaceHeight,
                        (decorationItem.textStyle as CaptionTextStyle).captionSticker,
                        DecorationItemView.paddingDelta, decorationItem, maxWidth = scaleY)

                    scaleY?.let {
                        decorationItem.scaleY = f.height() / it * decorationItem.scaleY
                    }
                }
                is CustomTextStyle -> {
                    (decorationItem.textStyle as CustomTextStyle).calculateRect(surfaceWidth, surfaceHeight, decorationItem.text, decorationItem.isTemplate)
                }
                is CollageTextStyle -> {
                    DecorationRectCalculator.getCollageRect(surfaceWidth, surfaceHeight,
                        decorationItem.textStyle as CollageTextStyle, DecorationItemView.paddingDelta,
                        decorationItem)
                }
            }

            c = createView(DecorationTextView(context), decorationItem, Point(viewWidth, viewHeight), context)
        }
        is DecorationImageItem -> {
            if (!decorationItem.disableDecorationBaseSize) {
                decorationItem.baseSurfaceSize = SizeCompat(surfaceWidth, surfaceHeight)
            } else {
                decorationItem.baseSurfaceSize = null
            }
            scaleFromBase = decorationItem.surfaceScaleFromDecorationBase

            DecorationRectCalculator.getItemsUnionRectAdjusted(surfaceWidth, surfaceHeight, decorationItem.stickerItems,
                DecorationItemView.paddingDelta, decorationItem)

            c = createView(ImageDecorationView(context), decorationItem, Point(viewWidth, viewHeight), context)
        }
        is DecorationMosaicItem -> {
            decorationItem.baseSurfaceSize = null
            c = createView(MosaicDecorationView(context), decorationItem, Point(viewWidth, viewHeight), context)
        }
        else -> {
            c = createView(ImageDecorationView(context), decorationItem, Point(viewWidth, viewHeight), context)
        }
    }

    // Sizes are measured after the type-specific setup above, because the placement below
    // subtracts half of them for centred items.
    val size = c.measurePreSize(viewWidth, viewHeight, surfaceWidth, surfaceHeight, decorationItem)
    val paddingX = (viewWidth - surfaceWidth) / 2
    val paddingY = (viewHeight - surfaceHeight) / 2

    // Fill-type text and mosaic items are placed by their center, others by their top-left corner
    var x =
        if (decorationItem.decorationType != DecorationType.MOSAIC) {
            val textItem = decorationItem as? DecorationTextItem
            if (!(textItem != null && textItem.isFilType())) {
                displayObject.getPosX(surfaceWidth) + paddingX
            } else {
                displayObject.getCenterX(surfaceWidth) + paddingX - size.width / 2f
            }
        } else {
            displayObject.getCenterX(surfaceWidth) + paddingX - size.width / 2f
        }

    var y =
        if (decorationItem.decorationType != DecorationType.MOSAIC) {
            val textItem = decorationItem as? DecorationTextItem
            if (!(textItem != null && textItem.isFilType())) {
                displayObject.getPosY(surfaceHeight) + paddingY
            } else {
                displayObject.getCenterY(surfaceHeight) + paddingY - size.height / 2f
            }
        } else {
            displayObject.getCenterY(surfaceHeight) + paddingY - size.height / 2f
        }

    var scaleX = decorationItem.scaleX
    var scaleY = decorationItem.scaleY
    var rotation = decorationItem.rotation

    // Keyframe values replace position, scale and rotation entirely; the position they give is
    // used without adding padding.
    if (keyFrameModel != null) {
        val keyFrameItem = keyFrameModel.updateDecorationItem(
            size.width,
            size.height,
            time - trim.startPresentationTime,
            decorationItem,
            surfaceWidth,
            surfaceHeight,
            viewWidth,
            viewHeight
        )
        if (keyFrameItem != null) {
            x = keyFrameItem.position.x
            y = keyFrameItem.position.y
            scaleX = keyFrameItem.scaleX
            scaleY = keyFrameItem.scaleY
            rotation = keyFrameItem.rotation
        }
    }

    // Scale is multiplied by scaleFromBase, which is 1 for edit text, mosaic and fallback items.
    addContainerView(c, decorationItem.tag, x, y, scaleX * scaleFromBase, scaleY * scaleFromBase, rotation, size.width, size.height)
    post(onAdded)
    return c
}

/**
 * Removes all views and recreates one per layer from its display object, using the given sizes,
 * which are stored on the layout first. All views are added invisible. Text items then get a
 * minimum scale and may be re-centred when their measured size differs from the stored object
 * size. onAdded is posted once after the loop.
 */
fun DecorationLayout.restoreDecorationViews(
    trims: List<DecorationLayer>,
    surfaceWidth: Int,
    surfaceHeight: Int,
    viewWidth: Int,
    viewHeight: Int,
    rescale: Boolean = false,
    baseViewWidth: Int = -1,
    onAdded: Runnable? = null
) {
    removeAllViews()

    this.surfaceWidth = surfaceWidth
    this.surfaceHeight = surfaceHeight
    this.viewWidth = viewWidth
    this.viewHeight = viewHeight

    for (trim in trims) {
        val decorationItem = trim.decorationItem
        val displayObject = trim.displayObject
        val keyFrameModel = trim.keyFrameModel

        decorationItem.from(displayObject, surfaceWidth, surfaceHeight, this.viewWidth, this.viewHeight)

        if (keyFrameModel != null) {
            // The initial keyframe is seeded with the object size at the current surface width;
            // both getters receive surfaceWidth.
            keyFrameModel.updateInitialKeyFrameTransform(
                displayObject.getObjectWidth(surfaceWidth, false).toInt(),
                displayObject.getObjectHeight(surfaceWidth, false).toInt(),
                decorationItem,
                surfaceWidth,
                surfaceHeight,
                this.viewWidth,
                this.viewHeight
            )
        }

        displayObject.diffScale

        // Scales by the new-to-base view width ratio: 1080 over a 720 base gives 1.5. It only
        // applies when a base width was given, since −1 marks none.
        if (rescale && baseViewWidth != -1) {
            val ratio = viewWidth.toFloat() / baseViewWidth
            decorationItem.scaleX = decorationItem.scaleX * ratio
            decorationItem.scaleY = decorationItem.scaleY * ratio
        }

        // Non-uniform scales are unified to the larger one, except for vertically transformed text
        if (decorationItem.decorationType != DecorationType.MOSAIC && decorationItem.scaleX != decorationItem.scaleY) {
            val maxScale = max(decorationItem.scaleX, decorationItem.scaleY)
            val textItem = decorationItem as? DecorationTextItem
            if (textItem != null) {
                if (!textItem.textStyle.verticalTransformMode()) {
                    textItem.scaleX = maxScale
                    textItem.scaleY = maxScale
                }
            } else {
                decorationItem.scaleX = maxScale
                decorationItem.scaleY = maxScale
            }
        }

        var scaleFromBase = 1f
        val c: DecorationItemView

        when (decorationItem) {
            is EditTextItem -> {
                c = createView(TextDecoration(context), decorationItem, Point(this.viewWidth, this.viewHeight), context)
            }
            is DecorationTextItem -> {
                if (!decorationItem.disableDecorationBaseSize) {
                    decorationItem.baseSurfaceSize = SizeCompat(surfaceWidth, surfaceHeight)
                } else {
                    decorationItem.baseSurfaceSize = null
                }
                scaleFromBase = decorationItem.surfaceScaleFromDecorationBase

                if (decorationItem.isAutoCaptionItem) {
                    decorationItem.setAutoCaptionData()
                }

                when (decorationItem.textStyle) {
                    is SnowTextStyle -> {
                        DecorationRectCalculator.getItemsUnionRectAdjusted(surfaceWidth, surfaceHeight,
                            (decorationItem.textStyle as SnowTextStyle).stickerItems,
                            DecorationItemView.paddingDelta, decorationItem)
                    }
                    is CaptionTextStyle -> {
                        // Fill-box captions are limited by the stored object height, and scaleY is
                        // then multiplied by rect height / object height.
                        val scaleY = if ((decorationItem.textStyle as CaptionTextStyle).captionSticker.hasFillBox) {
                            displayObject.objectHeight.toInt()
                        } else {
                            null
                        }

                        val f = DecorationRectCalculator.getCaptionRect(surfaceWidth, surfaceHeight,
                            (decorationItem.textStyle as CaptionTextStyle).captionSticker,
                            DecorationItemView.paddingDelta, decorationItem, maxWidth = scaleY)

                        scaleY?.let {
                            decorationItem.scaleY = f.height() / it * decorationItem.scaleY
                        }
                    }
                    is CustomTextStyle -> {
                        (decorationItem.textStyle as CustomTextStyle).calculateRect(surfaceWidth, surfaceHeight, decorationItem.text, decorationItem.isTemplate)
                    }
                    is CollageTextStyle -> {
                        DecorationRectCalculator.getCollageRect(surfaceWidth, surfaceHeight,
                            decorationItem.textStyle as CollageTextStyle, DecorationItemView.paddingDelta,
                            decorationItem)
                    }
                }

                c = createView(DecorationTextView(context), decorationItem, Point(this.viewWidth, this.viewHeight), context)
            }
            is DecorationImageItem -> {
                if (!decorationItem.disableDecorationBaseSize) {
                    decorationItem.baseSurfaceSize = SizeCompat(surfaceWidth, surfaceHeight)
                } else {
                    decorationItem.baseSurfaceSize = null
                }
                scaleFromBase = decorationItem.surfaceScaleFromDecorationBase

                DecorationRectCalculator.getItemsUnionRectAdjusted(surfaceWidth, surfaceHeight, decorationItem.stickerItems,
                    DecorationItemView.paddingDelta, decorationItem)

                c = createView(ImageDecorationView(context), decorationItem, Point(this.viewWidth, this.viewHeight), context)
            }
            is DecorationMosaicItem -> {
                decorationItem.baseSurfaceSize = null
                c = createView(MosaicDecorationView(context), decorationItem, Point(this.viewWidth, this.viewHeight), context)
            }
            else -> {
                c = createView(ImageDecorationView(context), decorationItem, Point(this.viewWidth, this.viewHeight), context)
            }
        }

        val size = c.measurePreSize(this.viewWidth, this.viewHeight, surfaceWidth, surfaceHeight, decorationItem)

        // When rescaling, the object size is replaced by the measured size. The stored width then
        // matches size.width, so the re-centring below is skipped unless the scale was raised.
        if (rescale && displayObject.objectWidth != size.width.toFloat()) {
            displayObject.objectWidth = size.width.toFloat()
            displayObject.objectHeight = size.height.toFloat()
        }

        // Edited layouts keep the view container hidden; otherwise it is shown.
        if (isEditing) {
            c.hideViewContainer()
        } else {
            c.showViewContainer()
        }

        val paddingX = (this.viewWidth - surfaceWidth) / 2
        val paddingY = (this.viewHeight - surfaceHeight) / 2

        addContainerView(
            c,
            decorationItem.tag,
            displayObject.getPosX(surfaceWidth) + paddingX,
            displayObject.getPosY(surfaceHeight) + paddingY,
            decorationItem.scaleX * scaleFromBase,
            decorationItem.scaleY * scaleFromBase,
            decorationItem.rotation,
            size.width,
            size.height
        )

        // The menu layout is shown before the whole view is made invisible, so it is in place once
        // the view is shown again.
        c.showMenuLayout()
        c.setInvisible()

        if (decorationItem is DecorationTextItem) {
            val objectWidth = displayObject.objectWidth
            val objectHeight = displayObject.objectHeight

            // Templates only need the 0.001 floor. Other text must keep at least the larger of the
            // scales computeScaleX and computeScaleY derive from the measured size and the view
            // size.
            val minScale = if (decorationItem.isTemplate) {
                0.001f
            } else {
                max(DecorationItemView.computeScaleX(size.width.toFloat(), viewWidth.toFloat()), DecorationItemView.computeScaleY(size.height, viewHeight))
            }

            val isVerticalMode = decorationItem.textStyle.verticalTransformMode()

            var scaledUp = false
            // Vertical-transform text is never raised. Otherwise, if either axis is below the
            // floor, both axes of the item and the view are set to it.
            if (!isVerticalMode && (decorationItem.scaleX < minScale || decorationItem.scaleY < minScale)) {
                decorationItem.scaleX = minScale
                decorationItem.scaleY = minScale
                c.scaleX = decorationItem.scaleX
                c.scaleY = decorationItem.scaleY
                scaledUp = true
            }

            // Nothing to re-center when the measured size is unchanged and no scale was forced
            if (objectWidth == size.width.toFloat() && objectHeight == size.height.toFloat() && !scaledUp) {
                continue
            }

            val isCaption = decorationItem.textStyle is CaptionTextStyle
            c.updateItem(decorationItem)

            // Keeps the old centre: position 100, object width 300 and new width 200 give 100 +
            // 150 − 100 = 150. Horizontal captions with no positive object width keep the stored
            // x.
            c.x =
                if (isCaption) {
                    if (c.isVerticalTransformMode()) {
                        decorationItem.position.x + objectWidth / 2 - size.width / 2
                    } else if (objectWidth <= 0f) {
                        decorationItem.position.x
                    } else {
                        decorationItem.position.x + objectWidth / 2 - size.width / 2
                    }
                } else {
                    decorationItem.position.x + objectWidth / 2 - size.width / 2
                }

            c.y =
                if (isCaption) {
                    if (c.isVerticalTransformMode()) {
                        decorationItem.position.y + objectHeight / 2 - size.height / 2
                    } else if (objectHeight <= 0f) {
                        decorationItem.position.y
                    } else {
                        decorationItem.position.y + objectHeight / 2 - size.height / 2
                    }
                } else {
                    decorationItem.position.y + objectHeight / 2 - size.height / 2
                }

            // A temporary centre, when present, overrides the re-centred position.
            if (decorationItem.tempCenterPosition != null) {
                c.x = decorationItem.tempCenterPosition!!.x - size.width / 2
                c.y = decorationItem.tempCenterPosition!!.y - size.height / 2
            }

            // The final view position is written back, so the item matches what is on screen.
            decorationItem.position.x = c.x
            decorationItem.position.y = c.y
        }
    }

    post(onAdded)
}

/**
 * Uses addDecorationView's defaults: the view is captured, CREATE is published, the position is
 * recomputed and there is no centre mode.
 */
fun DecorationLayout.addDecorationItem(item: DecorationItem, onAdded: Runnable?) {
    addDecorationView(item, onAdded = onAdded)
}

/**
 * Centres a template image on its stored fractional centre. (0.5, 0.5) in a 1080×1920 view with a
 * 200×100 rectangle gives (440, 910). Non-templates, empty rectangles and a null centre leave the
 * position alone.
 */
private fun DecorationLayout.updateImageTemplatePosition(
    item: DecorationImageItem,
    viewWidth: Int,
    viewHeight: Int,
    f: RectF
) {
    if (item.isTemplate && !f.isEmpty) {
        item.templateCenterPos?.let {
            item.position.x = (viewWidth * it.x) - f.width() / 2F
            item.position.y = (viewHeight * it.y) - f.height() / 2F
        }
    }
}

private fun DecorationLayout.updateMosaicTemplatePosition(
    item: DecorationMosaicItem,
    viewWidth: Int,
    viewHeight: Int,
    size: SizeCompat
) {
    // Same centring for mosaics, using the measured size; there is no empty-size check.
    if (!item.isTemplate) return
    item.templateCenterPos?.let {
        item.position.x = (viewWidth * it.x) - size.width / 2F
        item.position.y = (viewHeight * it.y) - size.height / 2F
    }
}

private fun DecorationLayout.updateTextTemplatePosition(
    item: DecorationTextItem,
    viewWidth: Int,
    viewHeight: Int,
    f: RectF
) {
    if (item.isTemplate && !f.isEmpty) {
        item.templateCenterPos?.let {
            item.position.x = (viewWidth * it.x) - f.width() / 2F
            item.position.y = (viewHeight * it.y) - f.height() / 2F

            // After centring, the template anchor is updated from the same rectangle and view
            // width.
            item.updateTemplateAnchorPosition(f, viewWidth)
        }
    }
}

/**
 * Re-measures an existing view after its item changed. It recomputes the type-specific rectangle,
 * handles fill-box caption scaling, applies the new size, scale, rotation and item, then
 * repositions the view. In centre mode the old centre is kept and written back to the item. With
 * sendUpdate, an UPDATE record with a copy of the updated item is published after a post.
 */
@Suppress("UNCHECKED_CAST")
fun DecorationLayout.updateContainer(container: DecorationItemView, item: DecorationItem, sendUpdate: Boolean,
                                     recalc: Boolean, centerMode: Boolean) {
    val textItem = item as? DecorationTextItem
    val isAutoTextCaption = textItem?.textStyle is CaptionTextStyle
    val paddingX = (viewWidth - surfaceWidth) / 2F
    val paddingY = (viewHeight - surfaceHeight) / 2F

    when (item) {
        is DecorationTextItem -> {
            if (!item.disableDecorationBaseSize) {
                item.baseSurfaceSize = SizeCompat(surfaceWidth, surfaceHeight)
            } else {
                item.baseSurfaceSize = null
            }
            item.surfaceScaleFromDecorationBase

            when (item.textStyle) {
                is SnowTextStyle -> {
                    if ((item.textStyle as SnowTextStyle).stickerItems.isNotEmpty()) {
                        DecorationRectCalculator.getItemsUnionRectAdjusted(surfaceWidth, surfaceHeight,
                            (item.textStyle as SnowTextStyle).stickerItems, DecorationItemView.paddingDelta, item, recalc)
                    } else {
                        val hasImageLayer = (item.textStyle as SnowTextStyle).textSticker.layers.any {
                            it.layerType == LayerType.IMAGE
                        }
                        if (hasImageLayer) {
                            DecorationRectCalculator.getTextRect(surfaceWidth, surfaceHeight,
                                (item.textStyle as SnowTextStyle).textSticker, DecorationItemView.paddingDelta, item, recalc)
                        } else {
                            DecorationRectCalculator.getTextRect(surfaceWidth, surfaceHeight,
                                (item.textStyle as SnowTextStyle).textSticker, DecorationItemView.paddingDelta, item, recalc)
                        }
                    }
                }
                is CaptionTextStyle -> {
                    if ((item.textStyle as CaptionTextStyle).captionSticker.owner.captionSticker != null) {
                        val styleItem = item.textStyle as CaptionTextStyle

                        // The font counts as updated when the view's transform data has a style id
                        // other than the item's style. Then scaleY resets to 1 and no height limit
                        // is used.
                        if (styleItem.captionSticker.hasFillBox) {
                            val isFontUpdated = if (styleItem.captionSticker.hasFillBox) {
                                (container.uiDecoration as? Transformable<DecorationTextView.TransformData>)
                                    ?.transformData
                                    ?.let { it.styleId != item.textStyle.id }
                                    ?: false
                            } else {
                                false
                            }

                            val scaleY = if (isFontUpdated) {
                                item.scaleY = 1f
                                null
                            } else {
                                // Otherwise the text, font size, unit scale and style id are
                                // applied. The container's height becomes the limit only when
                                // applyTransform reports false.
                                val data = DecorationTextView.TransformData(
                                    item.text,
                                    item.textStyle.pixelFontSize,
                                    1f,
                                    item.textStyle.id
                                )

                                // The container height is only used when the transform was not applied
                                (container.uiDecoration as? Transformable<DecorationTextView.TransformData>)
                                    ?.applyTransform(data)
                                    ?.takeIf { !it }
                                    ?.let { container.height }
                            }

                            // The fill-box rectangle is measured against the surface height minus
                            // the 50 dp margin.
                            val f = DecorationRectCalculator.getCaptionRect(surfaceWidth, surfaceHeight - defaultMarginPx,
                                (item.textStyle as CaptionTextStyle).captionSticker, DecorationItemView.paddingDelta, item, recalc, scaleY)

                            // A font change or a moved rectangle resets scaleX and rotation and
                            // moves x to the rectangle's left plus padding. y is moved only when
                            // it differs from the rectangle top.
                            if (isFontUpdated || item.position.x != f.left) {
                                item.scaleX = 1f
                                item.position.x = paddingX + f.left

                                if (item.position.y != f.top) {
                                    item.position.y = paddingY + f.top
                                }

                                item.rotation = 0f
                            }

                            // scaleY becomes the container's current scaleY times rect height /
                            // limiting height.
                            scaleY?.let {
                                item.scaleY = container.scaleY * (f.height() / it.toFloat())
                            }
                        } else {
                            DecorationRectCalculator.getCaptionRect(
                                surfaceWidth, surfaceHeight,
                                (item.textStyle as CaptionTextStyle).captionSticker,
                                DecorationItemView.paddingDelta, item, recalc, null
                            )

                            // Non-fill-box captions with unequal axes are reset to uniform scale
                            // 1.
                            if (item.scaleX != item.scaleY) {
                                item.scaleX = 1f
                                item.scaleY = 1f
                            }
                        }
                    }
                }
                is CustomTextStyle -> {
                    (item.textStyle as CustomTextStyle).calculateRect(surfaceWidth, surfaceHeight, item.text, item.isTemplate)
                    Unit
                }
                is CollageTextStyle -> {
                    DecorationRectCalculator.getCollageRect(surfaceWidth, surfaceHeight,
                        (item.textStyle as CollageTextStyle), DecorationItemView.paddingDelta, item, recalc)
                    Unit
                }
            }
        }
        is DecorationImageItem -> {
            if (!item.disableDecorationBaseSize) {
                item.baseSurfaceSize = SizeCompat(surfaceWidth, surfaceHeight)
            } else {
                item.baseSurfaceSize = null
            }
            item.surfaceScaleFromDecorationBase

            DecorationRectCalculator.getItemsUnionRectAdjusted(surfaceWidth, surfaceHeight, item.stickerItems, DecorationItemView.paddingDelta, item, recalc)

            DecorationRectCalculator.getItemsUnionRectAdjusted(
                surfaceWidth, surfaceHeight, item.stickerItems,
                DecorationItemView.paddingDelta, item, checkUpdated = recalc
            )
        }
    }

    // The size before re-measuring is kept so the centre-keeping placement below can subtract the
    // new half size from the old half size.
    val prevWidth = container.width
    val prevHeight = container.height

    val size = container.measurePreSize(viewWidth, viewHeight, surfaceWidth, surfaceHeight, item)

    val layoutParams = FrameLayout.LayoutParams(size.width, size.height)
    container.layoutParams = layoutParams

    container.setViewScaleX(item.scaleX)
    container.setViewScaleY(item.scaleY)
    container.rotation = item.rotation
    container.updateItem(item)

    // A fixed-size view narrower than the layout that was entirely off the left edge snaps to x 0.
    // For example, x −300 with width 200 ends at −100, which is below 0.
    val itemX =
        if (layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT &&
            layoutParams.width < viewWidth &&
            container.x + prevWidth < 0
        ) {
            0f
        } else {
            when (item.decorationType) {
                DecorationType.TEXT -> {
                    val textItem = item as DecorationTextItem
                    // A frame counts only for horizontal custom or collage text with a previous
                    // width, outside vertical-transform mode and not Snow style.
                    val hasFrame =
                        prevWidth > 0 &&
                            textItem.textStyle !is SnowTextStyle &&
                            !container.isVerticalTransformMode() &&
                            ((textItem.textStyle as? CustomTextStyle)?.isVertical() == false ||
                                textItem.textStyle is CollageTextStyle)

                    // Framed templates in centre mode with both anchor and centre stored take
                    // their x from the template; all other text uses calcUpdateViewPositionX.
                    if (container.isTemplate() &&
                        textItem.templateAnchorPos != null &&
                        textItem.templateCenterPos != null &&
                        centerMode &&
                        hasFrame
                    ) {
                        textItem.calcTemplateViewPositionX(surfaceWidth, size)
                    } else {
                        textItem.calcUpdateViewPositionX(centerMode, prevWidth, container.isVerticalTransformMode(), size)
                    }
                }
                else -> {
                    if (centerMode) {
                        // Keeps the centre: x 100, old width 300, new width 200 gives 150.
                        item.position.x + prevWidth / 2 - size.width / 2
                    } else {
                        item.position.x
                    }
                }
            }
        }

    container.x = itemX

    // Same off-screen snap for y. Auto captions in vertical mode or without a previous height keep
    // their stored y even in centre mode.
    val h =
        if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT &&
            layoutParams.height < viewHeight &&
            container.y + prevHeight < 0
        ) {
            0f
        } else {
            if (isAutoTextCaption) {
                if (container.isVerticalTransformMode()) {
                    item.position.y
                } else {
                    if (prevHeight <= 0) {
                        item.position.y
                    } else {
                        if (!centerMode) {
                            item.position.y
                        } else {
                            item.position.y + prevHeight / 2 - size.height / 2
                        }
                    }
                }
            } else {
                if (!centerMode) {
                    item.position.y
                } else {
                    item.position.y + prevHeight / 2 - size.height / 2
                }
            }
        }

    container.y = h

    // A temporary centre overrides both computed coordinates.
    if (item.tempCenterPosition != null) {
        container.x = item.tempCenterPosition!!.x - size.width / 2
        container.y = item.tempCenterPosition!!.y - size.height / 2
    }

    // Only centre mode writes the new position back to the item; otherwise item.position is left
    // as it was.
    if (centerMode) {
        item.position.x = container.x
        item.position.y = container.y
    }

    if (sendUpdate) {
        container.post {
            this.stackSender.publish(
                container.getUpdatedItem().copy(),
                DecorationDisplayObjectFactory
                    .fromContainer(container, surfaceWidth, surfaceHeight, viewWidth, viewHeight),
                DecorationAction.UPDATE
            )
        }
    }
}

/**
 * Removes all views and recreates them at view size, using the view size as the surface size too.
 * The default scaleItem fills the item from the layout's stored sizes, not from the width and
 * height it receives. The caller's recalculatePosition returns the x and y for each view. Views
 * are added with the item's own scale, without base-surface scaling, and left invisible. onAdded
 * is posted only when it is non-null.
 */
fun DecorationLayout.rebuildDecorationViews(
    trims: List<DecorationLayer>,
    viewWidth: Int,
    viewHeight: Int,
    isCaption: Boolean,
    scaleItem: ((DecorationItem, GLDisplayObject, Int, Int) -> Unit)? = { decorationItem: DecorationItem, displayObject: GLDisplayObject, viewWidth: Int, viewHeight: Int ->
        decorationItem.from(displayObject, surfaceWidth, surfaceHeight, this.viewWidth, this.viewHeight)
    },
    recalculatePosition: (GLDisplayObject, DecorationItem, Size) -> Pair<Float, Float>,
    onAdded: Runnable? = null
) {
    removeAllViews()

    trims.forEach {
        val decorationItem = it.decorationItem
        val displayObject = it.displayObject

        scaleItem?.invoke(decorationItem, displayObject, viewWidth, viewHeight)

        val c: DecorationItemView

        when (decorationItem) {
            is EditTextItem -> {
                c = createView(
                    TextDecoration(context), decorationItem, Point(viewWidth, viewHeight),
                    context
                )
            }
            is DecorationTextItem -> {
                when (decorationItem.textStyle) {
                    is SnowTextStyle -> {
                        DecorationRectCalculator.getItemsUnionRectAdjusted(viewWidth, viewHeight, (decorationItem.textStyle as SnowTextStyle).stickerItems,
                            DecorationItemView.paddingDelta, decorationItem)
                    }
                    is CaptionTextStyle -> {
                        // The caption sticker's owner must hold a captionSticker; a null one
                        // throws here.
                        val ownerSticker = (decorationItem.textStyle as CaptionTextStyle)
                            .captionSticker
                            .owner
                            .captionSticker!!
                        val boxSize = ownerSticker
                            .owner
                            .decorationHelper
                            .containerSize

                        // Only caption rebuilds of fill-box stickers with a positive container
                        // size use the box height as a limit. In that case scaleY is reset to 1
                        // after measuring.
                        val scaleY = if (isCaption && ownerSticker.hasFillBox) {
                            if (boxSize.width > 0F && boxSize.height > 0F) {
                                boxSize.height.toInt()
                            } else {
                                null
                            }
                        } else {
                            null
                        }

                        DecorationRectCalculator.getCaptionRect(viewWidth, viewHeight,
                            (decorationItem.textStyle as CaptionTextStyle).captionSticker,
                            DecorationItemView.paddingDelta, decorationItem, maxWidth = scaleY)

                        scaleY?.let {
                            decorationItem.scaleY = 1f
                        }
                    }
                    is CustomTextStyle -> {
                        (decorationItem.textStyle as CustomTextStyle).calculateRect(viewWidth, viewHeight, decorationItem.text, decorationItem.isTemplate)
                        Unit
                    }
                    is CollageTextStyle -> {
                        DecorationRectCalculator.getCollageRect(viewWidth, viewHeight,
                            decorationItem.textStyle as CollageTextStyle, DecorationItemView.paddingDelta,
                            decorationItem)
                        Unit
                    }
                }

                // Caption rebuilds create their text views with the watermark flag set.
                c = createView(
                    DecorationTextView(context), decorationItem, Point(viewWidth, viewHeight),
                    context, isWatermarkPro = isCaption
                )
            }

            is DecorationImageItem -> {
                DecorationRectCalculator.getItemsUnionRectAdjusted(viewWidth, viewHeight, (decorationItem as DecorationImageItem).stickerItems,
                    DecorationItemView.paddingDelta, decorationItem)

                c = createView(ImageDecorationView(context), decorationItem, Point(viewWidth, viewHeight), context)
            }
            is DecorationMosaicItem -> {
                c = createView(MosaicDecorationView(context), decorationItem, Point(viewWidth, viewHeight), context)
            }
            else -> {
                c = createView(ImageDecorationView(context), decorationItem, Point(viewWidth, viewHeight), context)
            }
        }

        // The trailing true is an extra measurePreSize option that only this rebuild passes.
        val size = c.measurePreSize(viewWidth, viewHeight, viewWidth, viewHeight, decorationItem, true)

        val (x, y) = recalculatePosition(displayObject, decorationItem, size)

        addContainerView(c, decorationItem.tag, x, y, decorationItem.scaleX, decorationItem.scaleY, decorationItem.rotation, size.width, size.height)

        c.showMenuLayout()

        c.setInvisible()
    }

    onAdded?.let {
        post(it)
    }
}

/**
 * Returns empty when no view exists or can be created for the tag. The rest is deferred, so it
 * runs on each subscription. For text items whose decoration exposes a child-transform event,
 * consume builds a display object from the container. A non-null result is emitted and, with
 * sendUpdate, published as UPDATE with the container's item itself rather than a copy.
 */
fun DecorationLayout.extractGLDisplayObjectOnChildTransform(viewTag: String, sendUpdate: Boolean, time: Long): Maybe<GLDisplayObject> {
    val container = getOrCreateView(viewTag, time) ?: return Maybe.empty()

    container.getUpdatedItem()

    return Maybe.defer {
        var displayObject: GLDisplayObject? = null

        if (container.item is DecorationTextItem) {
            val childTransformChangedEvent = (container.uiDecoration as? Transformable<*>)?.childTransformChangedEvent

            if (childTransformChangedEvent != null) {
                // The consumed result is cast to a nullable display object; null gives an empty
                // Maybe and no publication.
                displayObject = childTransformChangedEvent.consume {
                    DecorationDisplayObjectFactory.fromContainer(container, surfaceWidth, surfaceHeight, viewWidth, viewHeight)
                } as GLDisplayObject?
            }
        }

        if (displayObject != null && sendUpdate) {
            stackSender.publish(container.item, displayObject, DecorationAction.UPDATE)
        }

        displayObject?.let { Maybe.just(it) } ?: Maybe.empty<GLDisplayObject>()
    }
}

/**
 * Never returns null: without a captured view the shared EMPTY item is returned.
 */
fun DecorationLayout.getCapturedItem(): DecorationItem {
    return mCapturedView?.item ?: EmptyDecorationItem.EMPTY
}
