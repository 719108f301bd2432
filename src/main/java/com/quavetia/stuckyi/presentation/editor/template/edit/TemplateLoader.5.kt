package com.quavetia.stuckyi.presentation.editor.template.edit

import android.graphics.PointF
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.common.component.util.B612FontManager
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.data.template.converter.model.CoverMeta
import com.quavetia.stuckyi.data.template.converter.model.TemplateMetaHelper
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.ui.decoration.DecorationDisplayObjectFactory
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CollageTextStyle
import com.quavetia.stuckyi.ui.decoration.data.ColorChangeableType
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationConstants
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.quavetia.stuckyi.ui.decoration.data.TextType
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import kotlin.jvm.internal.Ref
import unnamed.au0
import unnamed.bs0
import unnamed.ci5
import unnamed.ph5
import unnamed.rh5
import unnamed.ts0
import unnamed.ve1
import unnamed.xs5

class TemplateLoader {

    lateinit var contentStore: au0
    lateinit var backgroundHelper: ts0

    private val disposables: ci5 = ci5()

    private var canvasHost: PlaybackSource? = null
    private var mediaInfoProvider: MediaInfoProvider? = null
    private var listener: TemplateLoadListener? = null

    lateinit var animationSource: bs0
    private var completionCallback: (() -> Unit)? = null

    data class TrackMotionCreateParam(
        val mediaHash: Int,
        val animationModel: AnimationModel
    )

    data class CoverResult(val coverMeta: CoverMeta)

    interface PlaybackSource {
        fun getSize(): SizeCompat?
        fun getScale(): Double
        fun refresh()
    }

    companion object {
        /**
         * Builds one text decoration from a template track and its optional replacement text. With
         * asObservable the returned stream carries the real outcome, reported later through
         * onResult. Without it, results are dropped and the returned value does not wait for them.
         */
        private fun TemplateLoader.applyTextItemTemplate(
            logicLevelList: DoubleArray,
            templateDesignPixel: Double,
            asObservable: Boolean,
            pair: Pair<TemplateTrackData, String?>,
        ): rh5<*> {
            val textModel = pair.first
            val text = pair.second

            val subject: xs5<Boolean> = xs5.W0()

            // Results are forwarded only in observable mode. Every failure path below goes through
            // here, so the non-observable caller never learns of a failure.
            fun onResult(result: Boolean) {
                if (asObservable) {
                    subject.d(result)
                }
            }

            // Sticker-based styles need both a sticker and a content path. The first item that
            // yields a style wins, trying text sticker, then caption, then collage. If no item
            // matches, textStyle stays null and the load fails below.
            val textStyle: DecorationTextStyle? = if (textModel.sticker != null && textModel.path != null) {
                textModel.sticker.items.firstNotNullOfOrNull { item ->
                    item.textSticker?.let { textSticker ->
                        SnowTextStyle(
                            stickerId = textModel.sticker.stickerId,
                            baseTextSticker = textSticker,
                            stickerItems = textModel.sticker.items,
                            contentPath = textModel.path,
                        ).apply {
                            font = textSticker.fontName
                            stickerItems = textModel.sticker.items
                            contentPath = textModel.path
                            // A template font size overrides the sticker's. Only the sticker's own
                            // size is refit to the text, so an explicit size is kept as is.
                            textModel.textModel.meta.styleData.fontSize?.let {
                                pixelFontSize = ve1.b(it)
                            } ?: run {
                                pixelFontSize = ve1.b(textSticker.fontSize)
                                resizePixelFontSize(textModel.textModel.meta.styleData.text)
                            }
                        }
                    } ?: item.captionSticker?.run {
                        CaptionTextStyle(
                            stickerId = textModel.sticker.stickerId,
                            textType = TextType.SUBTITLE,
                            colorChangeableType = ColorChangeableType.ALL,
                            captionSticker = this,
                        ).apply {
                            this.update(this@run)
                            updateTemplateInfo(
                                textModel.textModel.meta.styleData.color?.androidColor,
                                textModel.textModel.meta.styleData.alignGravity,
                            )
                        }
                    } ?: item.collageTextSticker?.run {
                        CollageTextStyle(
                            stickerId = textModel.sticker.stickerId,
                            collageTextSticker = this,
                        )
                    }
                }
            } else {
                val styleData = textModel.textModel.meta.styleData
                val font = styleData.font
                // A font that is named but not yet on disk aborts before any style is built. In
                // observable mode false is pushed before the stream is returned.
                if (font != null && !B612FontManager.isFontFileReady(font)) {
                    return if (asObservable) {
                        onResult(false)
                        subject.M().z(TemplateLoaderXBooleanConsumer(textModel))
                    } else {
                        ph5.y(textModel)
                    }
                }

                CustomTextStyle.create().apply {
                    verticalWriting = styleData.isVerticalWriting

                    styleData.box?.let {
                        changeLabel(
                            it.padding,
                            it.radius,
                            it.color.androidColor,
                            it.color.androidAlpha,
                            it.outline,
                            it.androidSpace
                        )
                    }

                    styleData.border?.let {
                        changeBorderColor(it.color.androidColor)
                        changeOutlineSizeByProgress(it.androidThickness)
                    }

                    styleData.font?.let {
                        changeFont(it, 0L)
                    }

                    styleData.textColor?.let {
                        changeTextColor(it.androidColor)
                        changeTextAlpha(it.androidAlpha)
                        backgroundId = it.backgroundId
                    }

                    styleData.space?.let {
                        changeLetterSpacing(it.androidLetter)
                        changeLineSpacing(it.androidLine)
                    }

                    changeAlign(styleData.alignGravity)

                    // shadowColor only sets a fixed offset plus color and alpha. A full shadow
                    // block below runs after it, so its color and alpha win when both are present.
                    styleData.shadowColor?.let { it2 ->
                        mShadowDx = DecorationConstants.scaleStep
                        mShadowDy = DecorationConstants.strokeWidthUnit
                        changeShadowColor(it2.androidColor)
                        changeShadowAlpha(it2.androidAlpha)
                    }

                    styleData.shadow?.let {
                        changeShadowAlpha(it.color.androidAlpha)
                        changeShadowColor(it.color.androidColor)
                        changeShadowRadiusByProgress(it.blur)
                        changeShadowDistanceByProgress(it.distance)
                        mShadowRotation = it.angle
                    }

                    styleData.boldItalic?.let {
                        useUnderline = it.hasUnderline
                        useStrikeThrough = it.hasStrikethrough
                        useBold = it.isBold
                        useItalic = it.isItalic
                    }

                    // Template sizes are in dp. The default is set equal so the converted size
                    // counts as the baseline.
                    styleData.fontSize?.let {
                        pixelFontSize = DisplayUtil.dipToPx(it)
                        defaultFontSize = pixelFontSize
                    }
                }
            }

            val item = Ref.ObjectRef<DecorationTextItem>()
            if (textStyle != null) {
                val captionTextStyle =
                    if (textStyle is CaptionTextStyle) (textStyle as CaptionTextStyle) else null
                val captionSticker = captionTextStyle?.captionSticker
                val hasFillBox = captionSticker?.hasFillBox ?: false

                // Template rotation is in radians. It is converted to degrees with the sign
                // flipped, so 0.5 rad becomes about -28.6°.
                val rotate = -1f * Math.toDegrees(textModel.textModel.meta.transform.rotate)
                    .toFloat()
                textStyle.baseTextSticker.fontSize

                val scaleX: Float
                val scaleY: Float
                // Fill-box captions ignore the template scale and always start at 1×. The
                // first-keyframe scale is skipped for them too.
                if (hasFillBox) {
                    scaleX = 1f
                    scaleY = 1f
                } else {
                    scaleX = textModel.textModel.meta.transform.scale.toFloat()
                    scaleY = textModel.textModel.meta.transform.scale.toFloat()
                }

                // Maps an anchor given relative to the preview into the playback canvas, with the
                // preview centred inside it. Example: anchor 0.25, preview 1000, canvas 1200 gives
                // (250 + 100) / 1200 ≈ 0.29. Without a canvas size the anchor is used unchanged.
                val normalizedX: Float = if (canvasHost?.getSize() != null) {
                    (textModel.textModel.meta.transform.anchor[0].toFloat() * requireAdapter().getPreviewSize().width + (canvasHost!!.getSize()!!.width - requireAdapter().getPreviewSize().width) / 2f) / canvasHost!!.getSize()!!.width
                } else {
                    textModel.textModel.meta.transform.anchor[0].toFloat()
                }

                val normalizedY: Float = if (canvasHost?.getSize() != null) {
                    (textModel.textModel.meta.transform.anchor[1].toFloat() * requireAdapter().getPreviewSize().height + (canvasHost!!.getSize()!!.height - requireAdapter().getPreviewSize().height) / 2f) / canvasHost!!.getSize()!!.height
                } else {
                    textModel.textModel.meta.transform.anchor[1].toFloat()
                }

                val rotate2 = rotate
                val animationModel = textModel.textModel.animationModel
                // An explicit target layer takes precedence over the meta order.
                val loadLevel =
                    textModel.textModel.targetLayerHierarchy ?: textModel.textModel.meta.order
                val newScaleX: Float
                val newScaleY: Float
                val textViewRatio: PointF?
                val scaleFactor: Float

                val firstKeyFrame = textModel.textModel.firstKeyframeData
                // When keyframes exist, the first one's scale replaces the meta scale, so the item
                // starts where the animation starts.
                if (firstKeyFrame != null) {
                    if (!hasFillBox) {
                        newScaleX = firstKeyFrame.canvasTransform.scale.toFloat()
                        newScaleY = firstKeyFrame.canvasTransform.scale.toFloat()
                    } else {
                        newScaleX = scaleX
                        newScaleY = scaleY
                    }
                } else {
                    newScaleX = scaleX
                    newScaleY = scaleY
                }

                // Each style picks a view ratio and an extra scale factor. For both custom and
                // caption text the extra scale applies only when no ratio is valid and no preview
                // host is attached; otherwise it is 1.
                if (textStyle is CustomTextStyle) {
                    textViewRatio =
                        if (TemplateMetaHelper.isValidTextViewSize(
                                logicLevelList,
                                textModel.textModel.firstKeyframeData?.viewSize ?: textModel.textModel.meta.textViewSize
                            )
                        ) {
                            TemplateMetaHelper.textContentsViewRatio(
                                logicLevelList,
                                textModel.textModel.firstKeyframeData?.viewSize
                                    ?: textModel.textModel.meta.textViewSize
                            )
                        } else {
                            null
                        }

                    scaleFactor = if (textViewRatio == null && !hasPreviewHost()) {
                        TemplateMetaHelper.customTextContentsExtraScale(
                            logicLevelList, (textStyle as CustomTextStyle).font, requireAdapter().getPreviewSize().toSize()
                        )
                    } else {
                        1f
                    }
                } else if (textStyle is CaptionTextStyle) {
                    // Captions in vertical transform mode never use a view ratio, even when the
                    // template gives a valid size.
                    textViewRatio =
                        if (TemplateMetaHelper.isValidTextViewSize(
                                logicLevelList,
                                textModel.textModel.firstKeyframeData?.viewSize ?: textModel.textModel.meta.textViewSize
                            ) && !textStyle.verticalTransformMode()
                        ) {
                            TemplateMetaHelper.textContentsViewRatio(
                                logicLevelList,
                                textModel.textModel.firstKeyframeData?.viewSize
                                    ?: textModel.textModel.meta.textViewSize
                            )
                        } else {
                            null
                        }

                    scaleFactor = if (textViewRatio == null && !hasPreviewHost()) {
                        TemplateMetaHelper.customTextContentsExtraScale(
                            logicLevelList, "", requireAdapter().getPreviewSize().toSize()
                        )
                    } else {
                        1f
                    }
                } else if (textStyle is SnowTextStyle) {
                    // Preview aspect divided by the template's design aspect. For example, a
                    // 1080×1920 preview against 0.5625 gives 1.0, so the template's own extra
                    // scale is used unchanged.
                    val aspectRatio =
                        (requireAdapter().getPreviewSize().width.toFloat() / requireAdapter().getPreviewSize().height / templateDesignPixel).toFloat()

                    // The view ratio is dropped whenever a prepare listener or preview host is
                    // attached. The aspect-based scale below still applies.
                    textViewRatio = if (hasPrepareListener() || hasPreviewHost()) {
                        null
                    } else {
                        TemplateMetaHelper.textContentsViewRatio(
                            logicLevelList,
                            textModel.textModel.firstKeyframeData?.viewSize
                                ?: textModel.textModel.meta.textViewSize
                        )
                    }

                    scaleFactor = aspectRatio * TemplateMetaHelper.snowTextContentsExtraScale(
                        logicLevelList, requireAdapter().getPreviewSize().toSize()
                    )
                } else if (textStyle is CollageTextStyle) {
                    textViewRatio = TemplateMetaHelper.textContentsViewRatio(
                        logicLevelList,
                        textModel.textModel.firstKeyframeData?.viewSize
                            ?: textModel.textModel.meta.textViewSize
                    )
                    scaleFactor = 1f
                } else {
                    textViewRatio = null
                    scaleFactor = TemplateMetaHelper.snowTextContentsExtraScale(
                        logicLevelList, requireAdapter().getPreviewSize().toSize()
                    )
                }

                // Replacement text, when given, is what is shown. The last two constructor
                // arguments still receive the template's original text.
                val textContent = text ?: textModel.textModel.meta.styleData.text
                val tag = textModel.textModel.tag

                item.element = DecorationTextItem(
                    textStyle,
                    textContent,
                    tag,
                    PointF(),
                    rotate2,
                    newScaleX,
                    newScaleY,
                    !hasFillBox,
                    -1L,
                    null,
                    null,
                    textModel.textModel.meta.styleData.text,
                    textModel.textModel.meta.styleData.text
                )
                // The template position, scale and ratio must be set on the item before the span
                // is rebuilt.
                item.element.updateTemplateInfo(
                    true, normalizedX, normalizedY,
                    scaleFactor, textViewRatio, shouldUseTrackCover()
                )
                item.element.textStyle.recreateSpan()

                // Runs once the view exists. The export size falls back to the preview size when
                // the playback source has no size.
                val onCreated: (DecorationItemView) -> Unit = { view ->
                    val glObject = DecorationDisplayObjectFactory.createDisplayObject(
                        decorationItemView = view,
                        previewViewWidth = requireAdapter().getPreviewSize().width,
                        previewViewHeight = requireAdapter().getPreviewSize().height,
                        exportWidth = getPlaybackSource()?.getSize()?.width
                            ?: requireAdapter().getPreviewSize().width,
                        exportHeight = getPlaybackSource()?.getSize()?.height
                            ?: requireAdapter().getPreviewSize().height,
                    )

                    if (glObject != null) {
                        // The item's surface scale is divided out of the display object. The
                        // keyframes are rescaled the same way, with a missing template extra scale
                        // counting as 1. For example, extra 1.2 and surface scale 2 turn a
                        // keyframe scaleX of 1.0 into 0.6.
                        glObject.scaleX /= item.element.surfaceScaleFromDecorationBase
                        glObject.scaleY /= item.element.surfaceScaleFromDecorationBase
                        // This writes into the track's own keyframe list. Running it again on the
                        // same track compounds the factor.
                        textModel.textModel.keyFrameModel?.keyFrameList?.forEach {
                            it.transform.scaleX =
                                it.transform.scaleX * (item.element.templateExtraScale ?: 1f) / item.element.surfaceScaleFromDecorationBase
                            it.transform.scaleY =
                                it.transform.scaleY * (item.element.templateExtraScale
                                    ?: 1f) / item.element.surfaceScaleFromDecorationBase
                        }

                        // The trim callback holds onResult, so the final outcome is reported once
                        // the trim is applied.
                        requireAdapter().registerCallback(
                            DecorationLoadParams(
                                decorationObject = glObject,
                                decorationItem = item.element,
                                animationModel = animationModel,
                                keyFrameModel = textModel.textModel.keyFrameModel,
                                layerIndex = loadLevel,
                                presentationTimeUs = textModel.textModel.startPresentationTimeUs,
                                targetDuration = textModel.textModel.duration,
                                trimType = TrimExpressionType.DRAWER,
                                mediaArrangeAnimation = false,
                                mediaFadeAnimation = false,
                                pipMode = isSuspended(),
                                backgroundLinked = false,
                                trimCallback = TrimApplyCallback(
                                    this@applyTextItemTemplate,
                                    item,
                                    glObject,
                                    textModel,
                                    ::onResult
                                )
                            )
                        )
                    } else {
                        // No display object could be made for this view, so the load is reported
                        // as failed.
                        onResult(false)
                    }
                }

                // The view is created through the prepare callback, which hands onCreated and
                // onResult onward. Nothing is registered until that callback runs.
                val response = DecorationAddRequest(
                    decorationItem = item.element,
                    isTextMode = false,
                    isThumbnailMode = false,
                    prepareCallback = {
                        notifyDecorationReady(
                            item.element,
                            textModel,
                            hasFillBox,
                            onCreated,
                            ::onResult
                        )
                    },
                    needPrepare = false,
                    callbackAfterPrepare = false,
                )

                requireAdapter().addDecoration(response)
            } else {
                onResult(false)
            }

            // Both branches return immediately. In observable mode the actual outcome arrives
            // later through the subject.
            return if (asObservable) {
                subject.M().z(TemplateLoaderXBooleanConsumer(textModel))
            } else {
                ph5.y(textModel)
            }
        }
    }

    interface DecorationListener {
        fun createDecorationView(item: DecorationItem): DecorationItemView
        fun createDecorationViewWithOptions(
            item: DecorationItem,
            trackData: TemplateTrackData,
            isNewItem: Boolean
        ): DecorationItemView

        fun onLayerChanged(newIndex: Int)
        fun applyTrim(trim: DecorationTrim)
    }
}
