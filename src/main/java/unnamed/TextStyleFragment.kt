/*
 * Runs the editor's text style panel. It shows preset, submenu, option and property lists plus
 * four labelled SeekBars, and writes the user's choices into the current text item's
 * CustomTextStyle. Clicks, color picker events and SeekBar drags go to helper methods that change
 * the style and then push a DecorationTextState onto editorTextViewModel.decorationChangedSubject.
 * Data also flows the other way: TextMenuViewModel LiveData for the submenu, options, properties
 * and each SeekBar is rendered by observers set up in onViewCreated. The binding exists only
 * between onCreateView and onDestroyView, and every Rx subscription goes into one
 * CompositeDisposable that onDestroyView clears.
 */
package unnamed

import io.reactivex.BackpressureStrategy
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.extension.setInvisible
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar
import com.quavetia.stuckyi.common.view.colorpicker.ColorPickerViewModel
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.data.local.model.ColorPickerType
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.template.converter.model.CustomTextColor
import com.quavetia.stuckyi.data.template.converter.model.StyleDataIOS
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.dpToPxFloat
import androidx.core.graphics.ColorUtils
import com.quavetia.stuckyi.presentation.editor.text.data.TextDecorationType
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem
import com.quavetia.stuckyi.presentation.editor.text.data.ToolbarItem
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.DecorationChangeType
import com.quavetia.stuckyi.presentation.viewmodel.DecorationTextState
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationConstants
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.bg.BGSource
import com.quavetia.stuckyi.ui.decoration.data.bg.RectObject
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import com.quavetia.stuckyi.presentation.toast.ToastFragment
import io.reactivex.rxkotlin.addTo
import androidx.core.view.MarginLayoutParamsCompat
import com.quavetia.stuckyi.presentation.editor.text.data.TextMenuItem

/**
 * Dagger-injected fragment. Its helper methods all act on
 * editorTextViewModel.getCurrentTextItem(), and most of them do nothing when that returns null or
 * when the item's style is not a CustomTextStyle.
 */
class TextStyleFragment : DaggerFragment() {

    // region 공용 상수, Companion Function
    companion object {
        /**
         * Takes no arguments; all state comes from the injected view models once the view is
         * created.
         */
        fun newInstance(): TextStyleFragment = TextStyleFragment()

        /**
         * 커스텀 Margin 값들
         */
        private val bottomMarginSmall: Int = DisplayUtil.dipToPx(8f).toInt()
        /**
         * These margins are converted from dp once, when the companion is first used.
         * onSubmenuSelected picks between the small and large pairs depending on how many SeekBars
         * the selected menu shows.
         */
        private val bottomMarginLarge: Int = DisplayUtil.dipToPx(34f).toInt()
        private val topMarginSmall: Int = DisplayUtil.dipToPx(4f).toInt()
        private val topMarginLarge: Int = DisplayUtil.dipToPx(10f).toInt()
    }
    // endregion

    // region 바인딩 접근
    private var binding: TextFontBinding? = null

    /**
     * Throws if called while binding is null, that is before onCreateView or after onDestroyView.
     * Delayed and posted callbacks therefore check binding for null before they reach this.
     */
    private fun getBinding(): TextFontBinding {
        return binding!!
    }
    // endregion

    // region ViewModel 및 Dependency Injection 관련 프로퍼티
    @Inject
    lateinit var stickerChooserViewModel: StickerViewModel2

    @Inject
    lateinit var editorTextViewModel: TextEditorViewModel

    @Inject
    lateinit var textFontViewModel: TextMenuViewModel

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var colorPickerViewModel: ColorPickerViewModel

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var stickerDownloader: ContentDownloader

    @Inject
    lateinit var localStore: DebugSettings

    @Inject
    lateinit var toastController: LazyFragmentProvider<ToastFragment>

    /**
     * Kept in a field so onDestroyView can dismiss a dialog that is still open when the view goes
     * away.
     */
    private var colorPickerDialog: ConfirmDialog? = null
    // endregion

    // region UI 상태 관리 관련 프로퍼티
    private var isFirstSeekBarTracking: Boolean = false
    /**
     * Each tracking flag is true only between onStartTrackingTouch and onStopTrackingTouch of its
     * SeekBar. The progress listeners ignore changes while the flag is false, so progress set from
     * code by observers or sync methods is not written back into the style.
     */
    private var isSecondSeekBarTracking: Boolean = false
    private var isThirdSeekBarTracking: Boolean = false
    private var isFourthSeekBarTracking: Boolean = false

    /**
     * All four adapters are created in onViewCreated. The click streams there are subscribed with
     * !!, so they must be set before those subscriptions run.
     */
    private var textPresetAdapter: PresetAdapter? = null
    private var textSubmenuAdapter: TextElementAdapter? = null
    private var textOptionmenuAdapter: TextElementAdapter? = null
    private var textPropertyAdapter: TextItemAdapter? = null
    /**
     * clear() rather than dispose() is used in onDestroyView, so this container stays usable when
     * the view is created again.
     */
    private val disposables = CompositeDisposable()

    /**
     * Each formatter is replaced by the matching SeekBar state observer. The SeekBar bubble
     * callback reads this field on every call, so it always uses the most recent formatter.
     */
    private var firstLabelFormatter: (Int) -> String = { it.toString() }
    private var secondLabelFormatter: (Int) -> String = { it.toString() }
    private var thirdLabelFormatter: (Int) -> String = { it.toString() }
    private var fourthLabelFormatter: (Int) -> String = { it.toString() }

    /**
     * One shared instance is added to and removed from all three option lists, so
     * removeOnItemTouchListener can find the same object later.
     */
    private val overlayTouchListener = OverlayTouchListener()
    // endregion

    // region 헬퍼 함수: View 좌표 및 레이아웃
    /**
     * 화면상에서 view의 절대 좌표(사각형)를 반환한다.
     */
    private fun getRectOnScreen(view: View): Rect {
        // Uses measured size, not laid-out size. Before the first measure pass the rectangle has
        // zero width and height.
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Rect(location[0], location[1], location[0] + view.measuredWidth, location[1] + view.measuredHeight)
    }

    /**
     * 스크롤뷰 기준으로 뷰의 Y 오프셋을 반환 (스크롤 포함).
     */
    private fun getScrollYOffset(view: View): Int {
        // Converts the view's on-screen top into a y position inside the scroll content. For
        // example, a view at screen y 900 inside a scroll view whose top is at 300 and that is
        // already scrolled by 200 gives 900 + 200 - 300 = 800, which smoothScrollTo can use
        // directly.
        val offset = getRectOnScreen(view).top + getBinding().scrollView.scrollY
        return offset - getRectOnScreen(getBinding().scrollView).top
    }
    // endregion

    // region ViewModel 및 비즈니스 로직 관련 헬퍼 함수
    private fun getCurrentColor(item: ToolbarItem): Int? {
        // Returns the color the selected submenu currently edits, or null when there is no current
        // item, the style is not custom, or the menu has no color. Callers use null to skip color
        // syncing.
        val textItem = editorTextViewModel.getCurrentTextItem() ?: return null
        val customTextStyle = textItem.textStyle as? CustomTextStyle ?: return null

        return when (item) {
            is ToolbarItem.TextButton -> customTextStyle.mTextColor
            is ToolbarItem.BorderButton -> customTextStyle.mOutlineColor
            is ToolbarItem.ShadowButton -> customTextStyle.mShadowColor
            is ToolbarItem.LabelButton -> customTextStyle.bgSource?.rectList?.firstOrNull()?.fillColor ?: Color.WHITE
            else -> null
        }
    }

    /**
     * Handles the second SeekBar. progress is the fraction progress/max from the listener, and max
     * is passed so spacing can be computed on the raw scale.
     */
    private fun applyLineSpacing(
        item: ToolbarItem,
        progress: Float,
        max: Int,
    ) {
        when (item) {
            is ToolbarItem.SpaceButton -> {
                val textItem = editorTextViewModel.getCurrentTextItem() ?: return
                // Piecewise map with a neutral point at a quarter of the bar. With max 100,
                // progress 0.55 gives (55 - 25) / 75 * 30 = 12, and progress 0.1 gives -10 * (25 -
                // 10) / 25 = -6. The ends map to -10 and 30.
                val lineSpacing = if (progress > 1 / 4f) {
                    (progress * max - 25f) / 75f * 30f
                } else {
                    val a: Float = 25f - (progress * max)
                    val r: Float = a / 25f
                    -10 * r
                }
                (textItem.textStyle as? CustomTextStyle)?.changeLineSpacing((lineSpacing * 10).toInt() / 10f)
                // Spacing changes use SPACING_CHANGED, while shadow and label changes below use
                // PROPERTY_CHANGED_WITH_CENTER.
                editorTextViewModel.decorationChangedSubject.onNext(
                    DecorationTextState(textItem, DecorationChangeType.SPACING_CHANGED),
                )
            }

            is ToolbarItem.ShadowButton -> {
                val textItem = editorTextViewModel.getCurrentTextItem() ?: return
                (textItem.textStyle as? CustomTextStyle)?.changeShadowRadiusByProgress(progress)
                editorTextViewModel.decorationChangedSubject.onNext(
                    DecorationTextState(textItem, DecorationChangeType.PROPERTY_CHANGED_WITH_CENTER),
                )
            }

            is ToolbarItem.LabelButton -> {
                val textItem = editorTextViewModel.getCurrentTextItem() ?: return
                (textItem.textStyle as? CustomTextStyle)?.changeLabelOutlineWidthByProgress(progress)
                editorTextViewModel.decorationChangedSubject.onNext(
                    DecorationTextState(textItem, DecorationChangeType.PROPERTY_CHANGED_WITH_CENTER),
                )
            }

            else -> {
                // no-op
            }
        }
    }

    /**
     * Handles the first SeekBar, whose meaning depends on the submenu: text alpha, shadow alpha,
     * outline size, label alpha or letter spacing.
     */
    private fun applyFirstSeekBarProgress(item: ToolbarItem, progress: Float, max: Int) {
        when (item) {
            is ToolbarItem.TextButton -> {
                val textItem = editorTextViewModel.getCurrentTextItem() ?: return
                // progress 0.5 gives an alpha of 127, because 127.5 is truncated.
                val alpha = (255 * progress).toInt()
                (textItem.textStyle as? CustomTextStyle)?.changeTextAlpha(alpha)
                editorTextViewModel.decorationChangedSubject.onNext(
                    DecorationTextState(textItem, DecorationChangeType.PROPERTY_CHANGED),
                )
            }

            is ToolbarItem.ShadowButton -> {
                val textItem = editorTextViewModel.getCurrentTextItem() ?: return
                val alpha = (255 * progress).toInt()
                (textItem.textStyle as? CustomTextStyle)?.changeShadowAlpha(alpha)
                editorTextViewModel.decorationChangedSubject.onNext(
                    DecorationTextState(textItem, DecorationChangeType.PROPERTY_CHANGED),
                )
            }

            is ToolbarItem.BorderButton -> {
                val textItem = editorTextViewModel.getCurrentTextItem() ?: return
                (textItem.textStyle as? CustomTextStyle)?.changeOutlineSizeByProgress(progress)
                // The span is rebuilt right after the outline size changes so the outline redraws
                // with the new width.
                textItem.textStyle.updateSpan()
                editorTextViewModel.decorationChangedSubject.onNext(
                    DecorationTextState(textItem, DecorationChangeType.PROPERTY_CHANGED_WITH_CENTER),
                )
            }

            is ToolbarItem.LabelButton -> {
                val textItem = editorTextViewModel.getCurrentTextItem() ?: return
                val alpha = (255 * progress).toInt()
                (textItem.textStyle as? CustomTextStyle)?.changeLabelAlpha(alpha)
                editorTextViewModel.decorationChangedSubject.onNext(
                    DecorationTextState(textItem, DecorationChangeType.PROPERTY_CHANGED_WITH_CENTER),
                )
            }

            is ToolbarItem.SpaceButton -> {
                val textItem = editorTextViewModel.getCurrentTextItem() ?: return
                // Letter spacing is neutral at one fifth of the bar. With max 100, progress 0.6
                // gives (60 - 20) / 80 * 1.5 = 0.75, which is truncated to 0.7 below, and progress
                // 0.1 gives -0.3 * (20 - 10) / 20 = -0.15. The ends map to -0.3 and 1.5.
                val letterSpacing = if (progress > 0.2f) {
                    (progress * max - 20f) / 80f * 1.5f
                } else {
                    -0.3f * ((20f - progress * max) / 20f)
                }
                val customStyle = textItem.textStyle as? CustomTextStyle
                // The event is sent only when changeLetterSpacing returns true, so it is skipped
                // when the style is not custom or the call reports false.
                if (customStyle?.changeLetterSpacing((letterSpacing * 10).toInt() / 10f) == true) {
                    editorTextViewModel.decorationChangedSubject.onNext(
                        DecorationTextState(textItem, DecorationChangeType.SPACING_CHANGED),
                    )
                }
            }

            else -> {
                // no-op
            }
        }
    }

    /**
     * Handles the third SeekBar: shadow distance for the shadow menu and corner radius for the
     * label menu. max is not used here.
     */
    private fun applyThirdSeekBarProgress(item: ToolbarItem, progress: Float, max: Int) {
        when (item) {
            is ToolbarItem.ShadowButton -> {
                val textItem = editorTextViewModel.getCurrentTextItem() ?: return
                (textItem.textStyle as? CustomTextStyle)?.changeShadowDistanceByProgress(progress)
                editorTextViewModel.decorationChangedSubject.onNext(
                    DecorationTextState(textItem, DecorationChangeType.PROPERTY_CHANGED_WITH_CENTER),
                )
            }

            is ToolbarItem.LabelButton -> {
                val textItem = editorTextViewModel.getCurrentTextItem() ?: return
                (textItem.textStyle as? CustomTextStyle)?.changeLabelRadiusByProgress(progress)
                editorTextViewModel.decorationChangedSubject.onNext(
                    DecorationTextState(textItem, DecorationChangeType.PROPERTY_CHANGED_WITH_CENTER),
                )
            }

            else -> {
                // no-op
            }
        }
    }

    /**
     * Handles the fourth SeekBar: shadow rotation for the shadow menu and extra margin for the
     * label menu. syncFourthSeekBar does the reverse mapping.
     */
    private fun applyFourthSeekBarProgress(item: ToolbarItem, progress: Float, max: Int) {
        when (item) {
            is ToolbarItem.ShadowButton -> {
                val textItem = editorTextViewModel.getCurrentTextItem() ?: return
                (textItem.textStyle as? CustomTextStyle)?.changeShadowRotationByProgress(progress)
                editorTextViewModel.decorationChangedSubject.onNext(
                    DecorationTextState(textItem, DecorationChangeType.PROPERTY_CHANGED_WITH_CENTER),
                )
            }

            is ToolbarItem.LabelButton -> {
                val textItem = editorTextViewModel.getCurrentTextItem() ?: return
                (textItem.textStyle as? CustomTextStyle)?.changeLabelExtraMarginByProgress(progress)
                editorTextViewModel.decorationChangedSubject.onNext(
                    DecorationTextState(textItem, DecorationChangeType.PROPERTY_CHANGED_WITH_CENTER),
                )
            }

            else -> {
                // no-op
            }
        }
    }

    /**
     * Builds the style a preset produces, starting from the current item's style. The caller then
     * assigns the result to the item. Returns null only when there is no current item.
     */
    private fun applyCustomStyle(style: StyleDataIOS): DecorationTextStyle? {
        if (editorTextViewModel.getCurrentTextItem() == null) return null
        val currentStyle = editorTextViewModel.getCurrentTextItem()!!.textStyle
        // If the current style is not custom, a fresh default CustomTextStyle is changed instead,
        // so the item's non-custom style is left alone until the caller swaps it.
        val textStyle = if (currentStyle is CustomTextStyle) currentStyle else CustomTextStyle.createDefaultStyle()
        val customStyle = textStyle as CustomTextStyle

        // The no-preset entry from loadPresetStyle arrives with this key. It clears the border and
        // label and resets the text to white. Shadow, spacing and alignment are left as they were,
        // in this branch and in the one below.
        if (style.key == "PRESET_NONE") {
            customStyle.removeBorder()
            customStyle.removeLabel()
            customStyle.changeTextColor(Color.WHITE)
        } else {
            // 프리셋에 없는 항목은 제거하거나 기본값으로 되돌린다
            style.border?.let {
                // Each of border, box and text color is either applied from the preset or reset.
                // The preset fully decides these three properties instead of merging with the
                // previous style.
                customStyle.changeOutlineSizeByProgress(it.androidThickness)
                customStyle.changeBorderColor(it.color.androidColor)
            } ?: run { customStyle.removeBorder() }

            style.box?.let {
                val alpha = it.color.androidAlpha
                // The box alpha is put into the color with setAlphaComponent before the label
                // color is changed.
                customStyle.changeLabelColor(ColorUtils.setAlphaComponent(it.color.androidColor, alpha))
            } ?: run { customStyle.removeLabel() }

            style.textColor?.let {
                val alpha = it.androidAlpha
                customStyle.changeTextColor(ColorUtils.setAlphaComponent(it.androidColor, alpha))
            } ?: run { customStyle.changeTextColor(Color.WHITE) }
        }
        return textStyle
    }

    /**
     * Applies an alignment choice. The vertical flag is compared before it is overwritten, so the
     * direction change can be detected.
     */
    private fun onAlignSelected(item: ToolbarItem, alignItem: TextOptionItem.AlignOptionItem) {
        if (item !is ToolbarItem.AlignButton) return
        val textItem = editorTextViewModel.getCurrentTextItem() ?: return
        val customStyle = textItem.textStyle as? CustomTextStyle
        if (customStyle != null) {
            customStyle.changeAlign(alignItem.align)
            val isDirectionChanged = customStyle.isVertical() != alignItem.isVertical
            customStyle.isVerticalWriting = alignItem.isVertical
            textFontViewModel.setModified(true)
            // Rotation changes only when the writing direction actually flips and the style's
            // isVerticalAlign is set: 90 degrees for vertical, 0 for horizontal. Choosing another
            // alignment in the same direction keeps any rotation the user applied.
            if (isDirectionChanged && customStyle.isVerticalAlign) {
                if (alignItem.isVertical) {
                    textItem.rotation = 90f
                } else {
                    textItem.rotation = 0f
                }
            }
        }
        // This event is sent even when the style is not custom and nothing changed.
        editorTextViewModel.decorationChangedSubject.onNext(
            DecorationTextState(textItem, DecorationChangeType.PROPERTY_CHANGED),
        )
    }

    /**
     * Toggles one text decoration. A null flag counts as false, so the first toggle always turns
     * it on. updateSpan rebuilds the text spans after each toggle.
     */
    private fun toggleFontStyle(item: ToolbarItem, fontStyleItem: TextOptionItem.TextTypeOptionItem) {
        if (item !is ToolbarItem.EmphasisButton) return
        val textItem = editorTextViewModel.getCurrentTextItem() ?: return
        when (fontStyleItem.textType) {
            TextDecorationType.BOLD -> {
                val customStyle = textItem.textStyle as? CustomTextStyle
                if (customStyle != null) {
                    customStyle.useBold = !(customStyle.useBold ?: false)
                    customStyle.updateSpan()
                    textFontViewModel.setModified(true)
                }
            }

            TextDecorationType.ITALIC -> {
                val customStyle = textItem.textStyle as? CustomTextStyle
                if (customStyle != null) {
                    customStyle.useItalic = !(customStyle.useItalic ?: false)
                    customStyle.updateSpan()
                    textFontViewModel.setModified(true)
                }
            }

            TextDecorationType.UNDER_LINE -> {
                val customStyle = textItem.textStyle as? CustomTextStyle
                if (customStyle != null) {
                    customStyle.useUnderline = !(customStyle.useUnderline ?: false)
                    customStyle.updateSpan()
                    textFontViewModel.setModified(true)
                }
            }

            TextDecorationType.CENTER_LINE -> {
                val customStyle = textItem.textStyle as? CustomTextStyle
                if (customStyle != null) {
                    customStyle.useStrikeThrough = !(customStyle.useStrikeThrough ?: false)
                    customStyle.updateSpan()
                    textFontViewModel.setModified(true)
                }
            }

            else -> {
                // no-op
            }
        }
        editorTextViewModel.decorationChangedSubject.onNext(
            DecorationTextState(textItem, DecorationChangeType.PROPERTY_CHANGED),
        )
    }

    /**
     * Applies a font mask property. The download indicator is shown only for masks that are not on
     * the device yet. downloadFontMask is still called for masks already downloaded, and its
     * result id is what gets applied.
     */
    private fun applyFontMaskItem(item: ToolbarItem, imageItem: TextOptionItem.BackgroundOptionItem, position: Int) {
        if (item !is ToolbarItem.TextButton) return
        if (!imageItem.isDownloaded) {
            textFontViewModel.showDownloading(position)
        }
        textFontViewModel.downloadFontMask(imageItem.backgroundId, imageItem.sourcePath, imageItem.version)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bgId -> onFontMaskDownloaded(position, imageItem, bgId) }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    /**
     * Gets the downloaded mask id. On success it applies the mask and marks the property as
     * selected. On -1 it only hides the download indicator at that position.
     */
    private fun onFontMaskDownloaded(position: Int, imageItem: TextOptionItem.BackgroundOptionItem, bgId: Int?) {
        // -1 은 다운로드 실패
        if (bgId != -1) {
            // If the text item disappeared during the download, the property is still marked
            // selected, but no style is changed.
            val textItem = editorTextViewModel.getCurrentTextItem()
            if (textItem != null) {
                val customStyle = textItem.textStyle as? CustomTextStyle
                if (customStyle != null) {
                    customStyle.applyFontMask(bgId!!, imageItem.categoryType)
                    textFontViewModel.setModified(true)
                }
                editorTextViewModel.decorationChangedSubject.onNext(
                    DecorationTextState(textItem, DecorationChangeType.PROPERTY_CHANGED),
                )
            }
            textFontViewModel.selectProperty(position)
            return
        }
        textFontViewModel.hideDownloading(position)
    }
    // endregion

    // region UI 업데이트 및 색상 선택 관련 함수
    private fun showColorDeleteConfirmDialog(item: TextOptionItem.PickedColorOptionItem) {
        // Does nothing when the fragment is not attached to an activity. The confirm action
        // deletes the saved color by its database id and logs the deletion.
        activity?.let {
            with(ConfirmDialog.Builder(it, getString(R.string.text_character_color_popup_desc))) {
                setCancelButton(getString(R.string.cancel_btn), listener = { })
                setConfirmButton(getString(R.string.ok_btn), Color.parseColor("#ff1146")) {
                    colorPickerViewModel.removeColor(item.databaseId)
                    analyticsExecutor.logEvent(
                        EventTracker.EventType.TEXT_CHARACTER_COLOR_DELETE,
                        AnalyticsParam(custom = String.format("#%06X", 0xFFFFFF and item.color)),
                    )
                }
                // The built dialog is kept in colorPickerDialog so onDestroyView can dismiss it.
                colorPickerDialog = ConfirmDialog(this)
            }
            colorPickerDialog!!.show()
        }
    }

    /**
     * Places a bubble tooltip above the anchor item. A null anchor, for example a list item that
     * is not laid out yet, returns before the tooltip is marked as seen, so it will be tried
     * again.
     */
    private fun showColorTooltip(anchor: View?) {
        if (anchor == null) return

        val anchorLocation = IntArray(2)
        anchor.getLocationInWindow(anchorLocation)

        val tipText = getString(R.string.text_character_color_tooltip_desc)
        val textPaint = Paint().apply {
            textSize = DisplayUtil.spToPx(12f)
        }
        val bounds = Rect()
        textPaint.getTextBounds(tipText, 0, tipText.length, bounds)

        val textWidth = bounds.width()
        val extraWidth = 30.dpToPxFloat(requireContext())
        val anchorX = anchorLocation[0]
        // Estimates the right edge of the tooltip as anchor x plus text width plus fixed padding,
        // using a 12sp Paint to measure the text.
        val tipWidth = textWidth + anchorX + extraWidth + DisplayUtil.dipToPx(12f).toInt()
        val anchorWidth = (anchor.width / 2).toFloat()

        // rawArrowPosition is the arrow offset from the anchor's left edge: half the anchor's
        // width minus 5dp.
        val rawArrowPosition = (anchorWidth - 5f.dpToPx(requireContext())).toInt()
        // 툴팁이 화면 밖으로 나가면 왼쪽으로 이동
        val xOffset = if (tipWidth > DisplayUtil.getScreenSize().x) {
            // When the estimate passes the screen width, the bubble moves left by the overflow
            // plus the arrow offset. For example, anchor x 900, screen 1080, estimated edge 1200
            // and arrow offset 40 give 900 - 120 - 40 = 740.
            anchorX - (tipWidth - DisplayUtil.getScreenSize().x).toInt() - rawArrowPosition
        } else {
            anchorX
        }
        val yOffset = anchorLocation[1] - DisplayUtil.dipToPx(10f).toInt()

        // Measures the arrow from the bubble's new left edge so it still points at the anchor.
        // With the example above, 900 + 40 - 740 = 200. Without overflow, xOffset equals anchor x
        // and the arrow padding is just rawArrowPosition.
        val arrowPosition = anchorLocation[0] + rawArrowPosition - xOffset
        val tooltip = ToastDisplay(
            show = true,
            type = ToastDisplay.DisplayType.BUBBLE,
            desc = tipText,
            x = xOffset,
            y = yOffset,
            displayMills = 2000L,
            bottomArrowPosition = ToastDisplay.BottomArrowPosition.LEFT,
            arrowPadding = arrowPosition,
            onDismiss = { },
        )
        // Showing the tooltip marks it as seen right away, so the propertyState observer does not
        // show it again.
        mediaViewModel.toastSubject.onNext(tooltip)
        colorPickerViewModel.colorRepository.markTextColorDeleteTooltipSeen()
    }

    private fun onColorSelected(item: ToolbarItem, color: Int) {
        // isFirstApply is true only when the first SeekBar was hidden, which is the state
        // onNoneSelected leaves. It decides whether default strengths are written along with the
        // color.
        var isFirstApply = false
        // 아무 값도 없던 상태에서 색을 고르면 슬라이더를 활성화한다
        if (getBinding().seekbarFirst.visibility != View.VISIBLE) {
            getBinding().seekbarFirst.show()
            getBinding().emptyFirstSeekBarView.setGone()
            getBinding().tvFirstName.alpha = 1f
            getBinding().firstValueView.alpha = 1f
            getBinding().seekbarSecond.show()
            getBinding().emptySecondSeekBarView.setGone()
            getBinding().tvSecondName.alpha = 1f
            getBinding().secondValueView.alpha = 1f
            getBinding().seekbarThird.show()
            getBinding().emptyThirdSeekBarView.setGone()
            getBinding().tvThirdName.alpha = 1f
            getBinding().thirdValueView.alpha = 1f
            getBinding().seekbarFourth.show()
            getBinding().emptyFourthSeekBarView.setGone()
            getBinding().tvFourthName.alpha = 1f
            getBinding().fourthValueView.alpha = 1f
            isFirstApply = true
        }
        // The label keeps full alpha (255) on a first apply and otherwise takes the current alpha
        // from the first SeekBar.
        var labelAlpha = 255
        when (item) {
            is ToolbarItem.TextButton -> {
                // The text alpha comes from the first SeekBar's 0 to 100 progress. Progress 50
                // gives 50 * 255 / 100 = 127.
                val textColor = ColorUtils.setAlphaComponent(
                    color,
                    (getBinding().seekbarFirst.progress * 255 / 100f).toInt(),
                )
                val textItem = editorTextViewModel.getCurrentTextItem() ?: return
                val customStyle = textItem.textStyle as? CustomTextStyle
                if (customStyle != null) {
                    customStyle.changeTextColor(textColor)
                    customStyle.changeTextColor(textColor)
                    textFontViewModel.setModified(true)
                }
                editorTextViewModel.decorationChangedSubject.onNext(
                    DecorationTextState(textItem, DecorationChangeType.PROPERTY_CHANGED),
                )
            }

            is ToolbarItem.BorderButton -> {
                val textItem = editorTextViewModel.getCurrentTextItem() ?: return
                val customStyle = textItem.textStyle as? CustomTextStyle
                if (customStyle != null) {
                    if (isFirstApply) {
                        // A first border gets a default thickness, and the SeekBar is moved to
                        // match: 100 * 0.2631579 is truncated to 26.
                        customStyle.changeOutlineSizeByProgress(0.2631579f)
                        getBinding().seekbarFirst.progress = (100 * 0.2631579f).toInt()
                        getBinding().firstValueView.text = firstLabelFormatter(getBinding().seekbarFirst.progress)
                    }
                    customStyle.changeBorderColor(color)
                    textFontViewModel.setModified(true)
                }
                editorTextViewModel.decorationChangedSubject.onNext(
                    DecorationTextState(textItem, DecorationChangeType.PROPERTY_CHANGED),
                )
            }

            is ToolbarItem.ShadowButton -> {
                var shadowAlpha = (getBinding().seekbarFirst.progress * 255 / 100f).toInt()
                if (isFirstApply) {
                    // A first shadow starts at alpha 64, shown on the SeekBar as (64 / 255 * 100)
                    // = 25. The default shadow geometry is written before the second to fourth
                    // SeekBars are synced from the style.
                    shadowAlpha = 64
                    getBinding().seekbarFirst.progress = (64 / 255f * 100).toInt()
                    getBinding().firstValueView.text = firstLabelFormatter(getBinding().seekbarFirst.progress)
                    val currentItem = editorTextViewModel.getCurrentTextItem()
                    if (currentItem != null) {
                        val defaultStyle = currentItem.textStyle as? CustomTextStyle
                        if (defaultStyle != null) {
                            defaultStyle.mShadowRotation = DecorationConstants.defaultShadowRotation
                            defaultStyle.mShadowDy = DecorationConstants.defaultShadowDy
                            defaultStyle.mShadowDx = DecorationConstants.defaultShadowDx
                            defaultStyle.mShadowRadius = DecorationConstants.defaultShadowRadius
                            updateSeekBarsForSelectedItem()
                            syncThirdSeekBar()
                            syncFourthSeekBar()
                        }
                    }
                }
                val shadowColor = ColorUtils.setAlphaComponent(color, shadowAlpha)
                val textItem = editorTextViewModel.getCurrentTextItem() ?: return
                val customStyle = textItem.textStyle as? CustomTextStyle
                if (customStyle != null) {
                    customStyle.changeShadowColor(shadowColor)
                    textFontViewModel.setModified(true)
                }
                editorTextViewModel.decorationChangedSubject.onNext(
                    DecorationTextState(textItem, DecorationChangeType.PROPERTY_CHANGED),
                )
            }

            is ToolbarItem.LabelButton -> {
                val progressAlpha = (getBinding().seekbarFirst.progress * 255 / 100f).toInt()
                if (isFirstApply) {
                    // A first label sets the SeekBar to 100 for full alpha and resets outline
                    // width and extra margin to the defaults.
                    getBinding().seekbarFirst.progress = (255 / 255f * 100).toInt()
                    getBinding().firstValueView.text = firstLabelFormatter(getBinding().seekbarFirst.progress)
                    val currentItem = editorTextViewModel.getCurrentTextItem()
                    if (currentItem != null) {
                        val defaultStyle = currentItem.textStyle as? CustomTextStyle
                        if (defaultStyle != null) {
                            defaultStyle.labelOutlineWidth = DecorationConstants.defaultLabelOutlineWidth
                            defaultStyle.labelExtraMargin = DecorationConstants.defaultLabelExtraMargin
                            // An existing background rectangle only gets its radius set to 0.
                            // Otherwise a single square RectObject is built from the extra margin
                            // and set as the label background.
                            if (defaultStyle.bgSource != null && defaultStyle.bgSource!!.rectList.isNotEmpty()) {
                                defaultStyle.bgSource?.changeRadius(0f)
                            } else {
                                val rectObject = RectObject(
                                    -1,
                                    BGSource.createRectF(
                                        defaultStyle.labelExtraMargin ?: DecorationConstants.defaultLabelExtraMargin,
                                    ),
                                    _radius = 0f,
                                    includeOutlineMargin = true,
                                )
                                defaultStyle.bgSource = BGSource(-1, listOf(rectObject))
                            }
                            updateSeekBarsForSelectedItem()
                            syncThirdSeekBar()
                            syncFourthSeekBar()
                        }
                    }
                } else {
                    // Not a first apply, so the alpha the user set on the SeekBar is kept for the
                    // new label color.
                    labelAlpha = progressAlpha
                }
                val labelColor = ColorUtils.setAlphaComponent(color, labelAlpha)
                val textItem = editorTextViewModel.getCurrentTextItem() ?: return
                val customStyle = textItem.textStyle as? CustomTextStyle
                if (customStyle != null) {
                    customStyle.changeLabelColor(labelColor)
                    textFontViewModel.setModified(true)
                }
                editorTextViewModel.decorationChangedSubject.onNext(
                    DecorationTextState(textItem, DecorationChangeType.PROPERTY_CHANGED),
                )
            }

            else -> {
                // no-op
            }
        }
    }

    /**
     * Handles the "none" property. All four SeekBars are hidden behind their empty placeholders at
     * 0.2 alpha and their labels show 0, then the style part for the selected menu is removed.
     */
    private fun onNoneSelected(item: ToolbarItem) {
        getBinding().seekbarFirst.setInvisible()
        getBinding().emptyFirstSeekBarView.show()
        getBinding().tvFirstName.alpha = 0.2f
        getBinding().firstValueView.alpha = 0.2f
        getBinding().firstValueView.text = firstLabelFormatter(0)
        getBinding().seekbarSecond.setInvisible()
        getBinding().emptySecondSeekBarView.show()
        getBinding().tvSecondName.alpha = 0.2f
        getBinding().secondValueView.alpha = 0.2f
        getBinding().secondValueView.text = secondLabelFormatter(0)
        getBinding().seekbarThird.setInvisible()
        getBinding().emptyThirdSeekBarView.show()
        getBinding().tvThirdName.alpha = 0.2f
        getBinding().thirdValueView.alpha = 0.2f
        getBinding().thirdValueView.text = thirdLabelFormatter(0)
        getBinding().seekbarFourth.setInvisible()
        getBinding().emptyFourthSeekBarView.show()
        getBinding().tvFourthName.alpha = 0.2f
        getBinding().fourthValueView.alpha = 0.2f
        getBinding().fourthValueView.text = fourthLabelFormatter(0)
        // Only shadow, label and border have a none action. For other menus the SeekBars are
        // dimmed but the style is not changed.
        when (item) {
            is ToolbarItem.ShadowButton -> {
                val textItem = editorTextViewModel.getCurrentTextItem() ?: return
                val customStyle = textItem.textStyle as? CustomTextStyle
                if (customStyle != null) {
                    customStyle.removeShadow()
                    textFontViewModel.setModified(true)
                }
                editorTextViewModel.decorationChangedSubject.onNext(
                    DecorationTextState(textItem, DecorationChangeType.PROPERTY_CHANGED),
                )
            }

            is ToolbarItem.LabelButton -> {
                val textItem = editorTextViewModel.getCurrentTextItem() ?: return
                val customStyle = textItem.textStyle as? CustomTextStyle
                if (customStyle != null) {
                    customStyle.removeLabel()
                    textFontViewModel.setModified(true)
                }
                editorTextViewModel.decorationChangedSubject.onNext(
                    DecorationTextState(textItem, DecorationChangeType.PROPERTY_CHANGED),
                )
            }

            is ToolbarItem.BorderButton -> {
                // The border label is set to "0" before any other check, so it shows 0 even when
                // there is no current item.
                getBinding().firstValueView.text = "0"
                val textItem = editorTextViewModel.getCurrentTextItem() ?: return
                val customStyle = textItem.textStyle as? CustomTextStyle
                if (customStyle != null) {
                    customStyle.removeBorder()
                    textFontViewModel.setModified(true)
                }
                editorTextViewModel.decorationChangedSubject.onNext(
                    DecorationTextState(textItem, DecorationChangeType.PROPERTY_CHANGED),
                )
            }

            else -> {
                // no-op
            }
        }
    }
    // endregion

    // region 세부메뉴 선택 및 SeekBar 동기화
    private fun onSubmenuSelected(item: ToolbarItem) {
        // Records the selected submenu and sets up the property list and SeekBar margins for it.
        // Nothing happens without a current text item.
        if (editorTextViewModel.getCurrentTextItem() == null) return
        textFontViewModel.setSelectedMenuType(item)
        if (item.secondaryItems.isEmpty()) {
            getBinding().rcItem.setGone()
        } else {
            // The type of the first secondary item decides how the property list is laid out. The
            // layout runs in a posted task, and the method checks binding again at that point, so
            // it is safe if the view is destroyed in between.
            when (item.secondaryItems.first()) {
                is TextOptionItem.ColorOptionItem,
                is TextOptionItem.DefaultOptionItem,
                is TextOptionItem.ResourceOptionItem,
                is TextOptionItem.BackgroundOptionItem,
                -> getBinding().rcItem.post { layoutColorItems() }

                is TextOptionItem.AlignOptionItem -> getBinding().rcItem.post { layoutAlignItems() }

                is TextOptionItem.TextTypeOptionItem -> getBinding().rcItem.post { layoutFontStyleItems() }

                else -> {
                    // Secondary items of any other type hide the property list and show
                    // uiUpdateScreen instead.
                    getBinding().uiUpdateScreen.show()
                    getBinding().rcItem.setGone()
                }
            }
        }
        // Only 1, 2 or 4 SeekBars change the margins. With any other count, the margins from the
        // previous selection stay. The last visible SeekBar layout always gets bottomMarginLarge.
        when (item.tertiaryItems.size) {
            1 -> {
                val params = getBinding().firstSeekbarLayout.layoutParams as ConstraintLayout.LayoutParams
                params.topMargin = topMarginLarge
                params.bottomMargin = bottomMarginLarge
                getBinding().firstSeekbarLayout.layoutParams = params
            }

            2 -> {
                val params = getBinding().firstSeekbarLayout.layoutParams as ConstraintLayout.LayoutParams
                params.topMargin = topMarginSmall
                params.bottomMargin = bottomMarginSmall
                getBinding().firstSeekbarLayout.layoutParams = params
                val secondParams = getBinding().secondSeekbarLayout.layoutParams as ConstraintLayout.LayoutParams
                secondParams.bottomMargin = bottomMarginLarge
                getBinding().secondSeekbarLayout.layoutParams = secondParams
            }

            4 -> {
                val params = getBinding().firstSeekbarLayout.layoutParams as ConstraintLayout.LayoutParams
                params.topMargin = topMarginSmall
                params.bottomMargin = 0
                getBinding().firstSeekbarLayout.layoutParams = params
                val secondParams = getBinding().secondSeekbarLayout.layoutParams as ConstraintLayout.LayoutParams
                secondParams.bottomMargin = 0
                getBinding().secondSeekbarLayout.layoutParams = secondParams
                val thirdParams = getBinding().thirdSeekbarLayout.layoutParams as ConstraintLayout.LayoutParams
                thirdParams.bottomMargin = 0
                getBinding().thirdSeekbarLayout.layoutParams = thirdParams
                val fourthParams = getBinding().fourthSeekbarLayout.layoutParams as ConstraintLayout.LayoutParams
                fourthParams.bottomMargin = bottomMarginLarge
                getBinding().fourthSeekbarLayout.layoutParams = fourthParams
            }
        }
    }

    /**
     * Layout for color, default, resource and background items: 7dp spacing between items and 13dp
     * side padding.
     */
    private fun layoutColorItems() {
        val rcItem = binding?.rcItem ?: return
        val topMargin = 6f.dpToPx(requireContext()).toInt()
        val bottomMargin = 6f.dpToPx(requireContext()).toInt()
        val params = rcItem.layoutParams as ConstraintLayout.LayoutParams
        // The existing decoration at index 0 is removed before a new one is added. Otherwise each
        // submenu change would add another spacing decoration.
        if (getBinding().rcItem.itemDecorationCount > 0) {
            getBinding().rcItem.removeItemDecorationAt(0)
        }
        rcItem.addItemDecoration(EdgeSpacingDecoration(7f.dpToPx(requireContext()).toInt(), 0))
        rcItem.setPadding(13f.dpToPx(requireContext()).toInt(), 0, 13f.dpToPx(requireContext()).toInt(), 0)
        params.topMargin = topMargin
        params.bottomMargin = bottomMargin
        getBinding().rcItem.show()
        getBinding().uiUpdateScreen.setGone()
    }

    /**
     * Centers six 35.5dp align buttons. Example at density 1 on a 360dp screen: 360 - 5 * 13 = 295
     * remain, minus 6 * 35.5 = 213, which leaves 82, so 41dp of padding on each side.
     */
    private fun layoutAlignItems() {
        val rcItem = binding?.rcItem ?: return
        val spacing = 13f.dpToPx(requireContext()).toInt()
        val remainWidth = (DisplayUtil.getScreenSize().x - spacing * 5).toFloat()
        val sidePadding = (remainWidth - 35.5f.dpToPx(requireContext()) * 6) / 2
        if (getBinding().rcItem.itemDecorationCount > 0) {
            getBinding().rcItem.removeItemDecorationAt(0)
        }
        rcItem.addItemDecoration(EdgeSpacingDecoration(spacing, 0))
        rcItem.setPadding(sidePadding.toInt(), 0, sidePadding.toInt(), 0)
        val params = rcItem.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = 38.5f.dpToPx(requireContext()).toInt()
        params.bottomMargin = 38.5f.dpToPx(requireContext()).toInt()
        getBinding().rcItem.show()
        getBinding().uiUpdateScreen.setGone()
    }

    /**
     * Centers four 40dp font style buttons. At density 1 on a 360dp screen: 360 - 3 * 34 = 258,
     * minus 4 * 40 = 160, which leaves 98, so 49dp of padding on each side.
     */
    private fun layoutFontStyleItems() {
        val rcItem = binding?.rcItem ?: return
        val spacing = 34f.dpToPx(requireContext()).toInt()
        val remainWidth = (DisplayUtil.getScreenSize().x - spacing * 3).toFloat()
        val sidePadding = (remainWidth - 40f.dpToPx(requireContext()) * 4) / 2
        if (getBinding().rcItem.itemDecorationCount > 0) {
            getBinding().rcItem.removeItemDecorationAt(0)
        }
        rcItem.addItemDecoration(EdgeSpacingDecoration(spacing, 0))
        rcItem.setPadding(sidePadding.toInt(), 0, sidePadding.toInt(), 0)
        val params = rcItem.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = 27f.dpToPx(requireContext()).toInt()
        params.bottomMargin = 27f.dpToPx(requireContext()).toInt()
        getBinding().rcItem.show()
        getBinding().uiUpdateScreen.setGone()
    }

    // 세부메뉴 > 선택된 스타일 값에 따라 두 번째 SeekBar 업데이트
    private fun updateSeekBarsForSelectedItem() {
        // Reverse of applyLineSpacing and the shadow and label cases of the second SeekBar: reads
        // the style and moves the SeekBar and its label to match. A missing binding or no selected
        // menu returns early.
        val item = textFontViewModel.getSelectedMenuType() ?: return
        val seekBar: SeekBar = binding?.seekbarSecond ?: return
        when (item) {
            is ToolbarItem.SpaceButton -> {
                val lineSpacing =
                    (editorTextViewModel.getCurrentTextItem()?.textStyle as? CustomTextStyle)?.lineSpacing ?: 0f

                // Uses a fixed 0 to 100 scale. A line spacing of 12 gives 12 / 30 * 75 + 25 = 55,
                // -6 gives (-10 + 6) / -10 * 25 = 10, and 0 gives 25, the neutral point used by
                // applyLineSpacing.
                val p = (if (lineSpacing > 0f) {
                    (lineSpacing / 30 * (75f)) + 25f
                } else {
                    (-10f - lineSpacing) / -10f * 25f
                }).toInt()

                getBinding().secondValueView.text = secondLabelFormatter(p)
                seekBar.progress = p
            }

            is ToolbarItem.ShadowButton -> {
                val shadowRadius =
                    (editorTextViewModel.getCurrentTextItem()?.textStyle as? CustomTextStyle)?.mShadowRadius ?: 0f
                // Linear map from the radius range to 0..seekBar.max. A radius a quarter of the
                // way from min to max lands at 25 on a 100 bar.
                val p = ((shadowRadius - DecorationConstants.minShadowRadius) /
                    (DecorationConstants.maxShadowRadius - DecorationConstants.minShadowRadius) * seekBar.max).toInt()

                getBinding().secondValueView.text = secondLabelFormatter(p)
                seekBar.progress = p
            }

            is ToolbarItem.LabelButton -> {
                val customTextStyle = editorTextViewModel.getCurrentTextItem()?.textStyle as? CustomTextStyle
                val labelOutlineWidth = customTextStyle?.labelOutlineWidth ?: 0f

                // Same linear mapping for label outline width, using the label min and max
                // constants.
                val p = ((labelOutlineWidth - DecorationConstants.minLabelOutlineWidth) /
                    (DecorationConstants.maxLabelOutlineWidth - DecorationConstants.minLabelOutlineWidth) *
                    seekBar.max).toInt()

                getBinding().secondValueView.text = secondLabelFormatter(p)
                seekBar.progress = p
            }

            else -> {
                // no-op
            }
        }
    }

    /**
     * Moves the third SeekBar to the style's shadow x offset or label corner radius. Called after
     * a drag ends and after first-apply defaults are written.
     */
    private fun syncThirdSeekBar() {
        val item = textFontViewModel.getSelectedMenuType() ?: return
        val seekBar: SeekBar = binding?.seekbarThird ?: return
        when (item) {
            is ToolbarItem.ShadowButton -> {
                // Only mShadowDx is read. The y offset is not reflected on this SeekBar.
                val shadowDx = (editorTextViewModel.getCurrentTextItem()?.textStyle as? CustomTextStyle)?.mShadowDx ?: 0f
                val p = ((shadowDx - DecorationConstants.minShadowDx) /
                    (DecorationConstants.maxShadowDx - DecorationConstants.minShadowDx) * seekBar.max).toInt()
                getBinding().thirdValueView.text = thirdLabelFormatter(p)
                seekBar.progress = p
            }

            is ToolbarItem.LabelButton -> {
                val customTextStyle = editorTextViewModel.getCurrentTextItem()?.textStyle as? CustomTextStyle
                // Without a background rectangle the radius counts as 0, so the SeekBar sits at
                // the position for 0 within the min..max range.
                var labelRadius = 0f
                if (customTextStyle != null) {
                    val radius = customTextStyle.bgSource?.rectList?.firstOrNull()?._radius
                    if (radius != null) {
                        labelRadius = radius
                    }
                }
                val p = ((labelRadius - DecorationConstants.minLabelRadius) /
                    (DecorationConstants.maxLabelRadius - DecorationConstants.minLabelRadius) * seekBar.max).toInt()
                getBinding().thirdValueView.text = thirdLabelFormatter(p)
                seekBar.progress = p
            }

            else -> {
                // no-op
            }
        }
    }

    /**
     * Moves the fourth SeekBar to the style's shadow rotation or label extra margin.
     */
    private fun syncFourthSeekBar() {
        val item = textFontViewModel.getSelectedMenuType() ?: return
        val seekBar: SeekBar = binding?.seekbarFourth ?: return
        when (item) {
            is ToolbarItem.ShadowButton -> {
                val customTextStyle = editorTextViewModel.getCurrentTextItem()?.textStyle as? CustomTextStyle
                // The stored rotation is negated before mapping, so the SeekBar direction is the
                // reverse of the stored sign.
                val rotation = (customTextStyle?.mShadowRotation ?: 0f) * -1f
                val p = ((rotation - DecorationConstants.minShadowRotation) /
                    (DecorationConstants.maxShadowRotation - DecorationConstants.minShadowRotation) *
                    seekBar.max).toInt()
                getBinding().fourthValueView.text = fourthLabelFormatter(p)
                seekBar.progress = p
            }

            is ToolbarItem.LabelButton -> {
                val customTextStyle = editorTextViewModel.getCurrentTextItem()?.textStyle as? CustomTextStyle
                val extraMargin = customTextStyle?.labelExtraMargin ?: 0f
                val p = ((extraMargin - DecorationConstants.minLabelExtraMargin) /
                    (DecorationConstants.maxLabelExtraMargin - DecorationConstants.minLabelExtraMargin) *
                    seekBar.max).toInt()
                getBinding().fourthValueView.text = fourthLabelFormatter(p)
                seekBar.progress = p
            }

            else -> {
                // no-op
            }
        }
    }

    /**
     * Reverse of the letter spacing case in applyFirstSeekBarProgress. It runs after the first
     * SeekBar is released, so the thumb lands on the value that was actually stored after
     * truncation.
     */
    private fun syncLetterSpacing() {
        val item = textFontViewModel.getSelectedMenuType() ?: return
        if (item is ToolbarItem.SpaceButton) {
            val letterSpacing =
                (editorTextViewModel.getCurrentTextItem()?.textStyle as? CustomTextStyle)?.letterSpacing ?: 0f
            // A letter spacing of 0.75 gives 0.75 / 1.5 * 80 + 20 = 60, -0.15 gives (-0.3 + 0.15)
            // / -0.3 * 20 = 10, and 0 gives the neutral value 20. The value label is not updated
            // here.
            val p = (if (letterSpacing > 0f) {
                letterSpacing / 1.5f * 80f + 20f
            } else {
                (-0.3f - letterSpacing) / -0.3f * 20f
            }).toInt()
            getBinding().seekbarFirst.progress = p
        }
    }
    // endregion

    // region 색상, 폰트, 스타일 등 UI 이벤트 처리 함수
    private fun onTextItemStateChanged(item: DecorationTextItem) {
        // For custom styles, full alpha and enabled SeekBars mark the panel as active. The click
        // stream filters in onViewCreated test this same alpha of 1.
        if (item.textStyle.type == DecorationTextStyle.TextStyleType.CUSTOM) {
            getBinding().rcSubmenu.alpha = 1f
            getBinding().rcItem.alpha = 1f
            getBinding().rcOptionMenu.alpha = 1f
            getBinding().seekbarFirst.isEnabled = true
            getBinding().seekbarSecond.isEnabled = true
            getBinding().seekbarThird.isEnabled = true
            getBinding().seekbarFourth.isEnabled = true
            // The blocking listener is removed from all three lists before the view model binds
            // the item, so touches reach the items again.
            getBinding().rcItem.removeOnItemTouchListener(overlayTouchListener)
            getBinding().rcSubmenu.removeOnItemTouchListener(overlayTouchListener)
            getBinding().rcOptionMenu.removeOnItemTouchListener(overlayTouchListener)
            textFontViewModel.bindTextItem(item)
            val menu = textFontViewModel.getSelectedMenuType() ?: return
            // Sends the current color to the color picker so its selection matches the item now
            // being edited.
            getCurrentColor(menu)?.let { colorPickerViewModel.colorSetSubject.onNext(it) }
        } else {
            getBinding().rcSubmenu.alpha = 0.5f
            getBinding().rcItem.alpha = 0.2f
            getBinding().rcOptionMenu.alpha = 0.2f
            getBinding().seekbarFirst.isEnabled = false
            getBinding().seekbarSecond.isEnabled = false
            getBinding().seekbarThird.isEnabled = false
            getBinding().seekbarFourth.isEnabled = false
            // For non-custom styles the menus are reset and the lists dimmed below alpha 1, so the
            // click filters drop their events.
            textFontViewModel.resetMenus()
            // Each remove comes before its add, so repeated calls keep at most one registration of
            // the shared listener on each list.
            getBinding().rcItem.removeOnItemTouchListener(overlayTouchListener)
            getBinding().rcItem.addOnItemTouchListener(overlayTouchListener)
            getBinding().rcOptionMenu.removeOnItemTouchListener(overlayTouchListener)
            getBinding().rcOptionMenu.addOnItemTouchListener(overlayTouchListener)
            getBinding().rcSubmenu.removeOnItemTouchListener(overlayTouchListener)
            getBinding().rcSubmenu.addOnItemTouchListener(overlayTouchListener)
        }
    }

    /**
     * Selects the tapped submenu. needScroll is requested only for label and shadow, the menus
     * whose extra SeekBars may need the panel scrolled into view.
     */
    private fun onSubmenuClicked(holder: RecyclerView.ViewHolder) {
        val menu = textSubmenuAdapter?.getItems()?.get(holder.layoutPosition) ?: return
        textFontViewModel.selectSubmenu(
            menu,
            editorTextViewModel.getCurrentTextItem()!!,
            holder.layoutPosition,
            needScroll = menu is ToolbarItem.LabelButton || menu is ToolbarItem.ShadowButton,
        )
        // The bubbles are refreshed after selection, because the SeekBar states the view model
        // publishes may have changed max and formatter.
        getBinding().seekbarFirst.refreshBubble()
        getBinding().seekbarSecond.refreshBubble()
        getBinding().seekbarThird.refreshBubble()
        getBinding().seekbarFourth.refreshBubble()
    }

    private fun onOptionClicked(holder: RecyclerView.ViewHolder) {
        // Only the first SeekBar's bubble is refreshed after an option change.
        textFontViewModel.selectOption(holder.layoutPosition, editorTextViewModel.getCurrentTextItem()!!)
        getBinding().seekbarFirst.refreshBubble()
    }

    /**
     * Sends a tapped property to the handler for its type. Color, align and none select one
     * position, and text type toggles its position.
     */
    private fun onPropertyClicked(holder: RecyclerView.ViewHolder) {
        val propertyItem = textPropertyAdapter?.getItems()?.get(holder.layoutPosition) ?: return
        val menu = textFontViewModel.getSelectedMenuType() ?: return
        when (propertyItem) {
            is TextOptionItem.ColorOptionItem -> {
                onColorSelected(menu, propertyItem.color)
                textFontViewModel.selectProperty(holder.layoutPosition)
            }

            is TextOptionItem.AlignOptionItem -> {
                onAlignSelected(menu, propertyItem)
                textFontViewModel.selectProperty(holder.layoutPosition)
            }

            is TextOptionItem.TextTypeOptionItem -> {
                toggleFontStyle(menu, propertyItem)
                textFontViewModel.toggleProperty(holder.layoutPosition)
            }

            is TextOptionItem.DefaultOptionItem -> {
                onNoneSelected(menu)
                textFontViewModel.selectProperty(holder.layoutPosition)
            }

            is TextOptionItem.ResourceOptionItem -> {
                // Opens the color picker starting at the current color, or 0 when there is none.
                // If the picker reports the color was not added, a top toast is shown.
                val color = getCurrentColor(menu) ?: 0
                colorPickerViewModel.showColorPicker(color, ColorPickerType.TEXT)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ isAdded ->
                        if (!isAdded) {
                            mediaViewModel.toastSubject.onNext(
                                ToastDisplay(
                                    type = ToastDisplay.DisplayType.TOP,
                                    desc = getString(R.string.text_character_toast_02_desc),
                                ),
                            )
                        }
                    }, { it.printStackTrace() })
                    .addTo(disposables)
            }

            is TextOptionItem.BackgroundOptionItem -> {
                applyFontMaskItem(menu, propertyItem, holder.layoutPosition)
            }

            else -> {
                // no-op
            }
        }
    }

    /**
     * Handles a long press. A saved color that is selected only gets a toast, one that is not
     * selected asks to be deleted, and a built-in color gets a different toast.
     */
    private fun onPropertyLongClicked(holder: RecyclerView.ViewHolder) {
        val propertyItem = textPropertyAdapter?.getItems()?.get(holder.adapterPosition) ?: return
        // Saved colors are checked before plain ColorOptionItem, so they take the delete path.
        if (propertyItem is TextOptionItem.PickedColorOptionItem) {
            if (propertyItem.checked) {
                mediaViewModel.toastSubject.onNext(
                    ToastDisplay(
                        type = ToastDisplay.DisplayType.TOP,
                        desc = getString(R.string.text_character_toast_03_desc),
                    ),
                )
            } else {
                showColorDeleteConfirmDialog(propertyItem)
            }
        } else if (propertyItem is TextOptionItem.ColorOptionItem) {
            mediaViewModel.toastSubject.onNext(
                ToastDisplay(
                    type = ToastDisplay.DisplayType.TOP,
                    desc = getString(R.string.text_character_toast_01_desc),
                ),
            )
        }
    }

    /**
     * Called for each change to the color list after the first. It pushes the new list and then
     * reselects the menu's current color at the submenu's index.
     */
    private fun onColorListChanged(colorList: List<*>) {
        textFontViewModel.updateColorList(colorList)
        val menu = textFontViewModel.getSelectedMenuType() ?: return
        val color = getCurrentColor(menu)
        if (color != null) {
            // indexOf returns -1 when the selected menu is not in the submenu list, and the
            // selection update is skipped.
            val index = textSubmenuAdapter?.getItems()?.indexOf(menu) ?: -1
            if (index > -1) {
                textFontViewModel.updateSelectedColor(menu, index, color)
            }
        }
    }

    /**
     * Reselects the current color when the picker reports the color already exists.
     * onColorSelected then reapplies that current color to the submenu at the same index; the
     * existColor argument is not read.
     */
    private fun onAlreadyExistColor(existColor: Int) {
        val menu = textFontViewModel.getSelectedMenuType() ?: return
        val color = getCurrentColor(menu)
        if (color != null) {
            val index = textSubmenuAdapter?.getItems()?.indexOf(menu) ?: -1
            if (index > -1) {
                textFontViewModel.updateSelectedColor(menu, index, color)
                textSubmenuAdapter?.getItems()?.getOrNull(index)?.let { onColorSelected(it, color) }
            }
        }
    }

    /**
     * Runs inside Single.defer on the io scheduler. Gives the preset style for a preset position,
     * paired with that position so the result can be matched back to its list item.
     */
    @Suppress("UNCHECKED_CAST")
    private fun loadPresetStyle(position: Int): SingleSource<Pair<StyleDataIOS?, Int>> {
        val viewItem = textPresetAdapter?.getItems()?.get(position)
        // This casts the item at the clicked position, so the preset adapter's items must be
        // StickerViewItem2 with data whose item is a StickerV2View.
        val sticker = (viewItem as StickerViewItem2).data!!
        val item = sticker.item as StickerV2View
        val stickerId = item.stickerId
        // A sticker id equal to TextPresetViewItem.version means the no-preset entry. Nothing is
        // downloaded, the analytics param is 0, and a PRESET_NONE style is returned.
        if (stickerId != TextPresetViewItem.version) {
            analyticsExecutor.logEvent(
                EventTracker.EventType.TEXT_FONT_PRESET,
                AnalyticsParam(item.stickerId),
            )
            // Downloads the sticker and then loads it through stickerFilterLoader. The preset
            // comes from the first item of the loaded Sticker, and is null when that item has no
            // customTextPreset.
            return stickerDownloader.downloadSticker(item.stickerId!!, item.version ?: 0L, null, null, null)
                .flatMap { id -> stickerDownloader.stickerFilterLoader.invoke(id, null, false) }.toSingle()
                .map { pair -> (pair.second as Sticker).items.first().customTextPreset to position }
        }
        analyticsExecutor.logEvent(EventTracker.EventType.TEXT_FONT_PRESET, AnalyticsParam(0))
        // fromAndroid(-1) gives the opaque white ARGB int as the text color of the no-preset
        // style.
        return Single.just(
            StyleDataIOS("PRESET_NONE", "", null, CustomTextColor.fromAndroid(-1)) to position,
        )
    }

    /**
     * Runs on the main thread with the result of loadPresetStyle. A null style, which also comes
     * from onErrorReturn on failure, leaves the list item and the text unchanged.
     */
    private fun onPresetStyleLoaded(pair: Pair<StyleDataIOS?, Int>) {
        val style = pair.first
        val position = pair.second
        if (style == null) return
        val viewItem = textPresetAdapter?.getItems()?.get(position)
        val presetSticker = (viewItem as? StickerViewItem2)?.data as? TextPresetViewItem
        // The preset item is marked downloaded and no longer downloading, and only that list
        // position is redrawn.
        presetSticker?.isDownloaded = true
        presetSticker?.isDownloading = false
        textPresetAdapter?.notifyItemChanged(position)
        Log.d("Preset", "download TextPrest : \n" + style.toJSON())
        // applyCustomStyle may return a fresh CustomTextStyle, so the result is assigned back to
        // the current item before any menu is refreshed.
        val textStyle = applyCustomStyle(style)
        if (textStyle != null) {
            textFontViewModel.setModified(true)
            editorTextViewModel.getCurrentTextItem()!!.textStyle = textStyle
            val menu = textFontViewModel.getSelectedMenuType()
            val index = textSubmenuAdapter?.getItems()?.indexOf(menu) ?: -1
            if (menu != null && index > -1) {
                // forceUpdate makes the view model republish the submenu for the same index, so
                // SeekBars and properties show the preset's values.
                textFontViewModel.selectSubmenu(
                    menu,
                    editorTextViewModel.getCurrentTextItem()!!,
                    index,
                    forceUpdate = true,
                )
            }
            editorTextViewModel.decorationChangedSubject.onNext(
                DecorationTextState(editorTextViewModel.getCurrentTextItem()!!, DecorationChangeType.PROPERTY_CHANGED),
            )
            // textItemRelayEvent is also an input to the combineLatest in onViewCreated, so this
            // re-runs onTextItemStateChanged for the item.
            editorTextViewModel.textItemRelayEvent.onNext(editorTextViewModel.getCurrentTextItem()!!)
        }
    }
    // endregion

    // region Lifecycle 및 View 생성 관련
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is kept in a nullable field because it must be released in onDestroyView
        // while the fragment itself lives on.
        binding = TextFontBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        // Steps are ordered so nothing touches the view after it is gone. The dialog is dismissed
        // and subscriptions are cleared before super, and the binding is released last.
        colorPickerDialog?.dismiss()
        requestManager.onDestroy()
        disposables.clear()
        super.onDestroyView()
        binding = null
    }

    /**
     * Sets up adapters, subscriptions, LiveData observers and SeekBar listeners each time the view
     * is created. Everything here is undone by onDestroyView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The injected request manager is replaced with one tied to this fragment's lifecycle, and
        // both adapters that load images receive it.
        requestManager = Glide.with(this)
        // Each new view starts as unmodified. Later setModified(true) calls record user edits.
        textFontViewModel.setModified(false)

        textPresetAdapter = PresetAdapter(requestManager)
        getBinding().rcTextPreset.adapter = textPresetAdapter
        getBinding().rcTextPreset.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        getBinding().rcTextPreset.addItemDecoration(
            EdgeSpacingDecoration(5f.dpToPx(requireContext()).toInt(), 12f.dpToPx(requireContext()).toInt()),
        )

        textSubmenuAdapter = TextElementAdapter()
        getBinding().rcSubmenu.adapter = textSubmenuAdapter
        getBinding().rcSubmenu.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        getBinding().rcSubmenu.addItemDecoration(
            EdgeSpacingDecoration(27f.dpToPx(requireContext()).toInt(), 16f.dpToPx(requireContext()).toInt()),
        )

        textOptionmenuAdapter = TextElementAdapter()
        getBinding().rcOptionMenu.adapter = textOptionmenuAdapter
        getBinding().rcOptionMenu.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        getBinding().rcOptionMenu.addItemDecoration(
            EdgeSpacingDecoration(2f.dpToPx(requireContext()).toInt(), 6f.dpToPx(requireContext()).toInt()),
        )

        textPropertyAdapter = TextItemAdapter(requestManager)
        getBinding().rcItem.adapter = textPropertyAdapter
        getBinding().rcItem.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Item change animations are turned off for the property list, so frequent selection
        // updates are not animated.
        getBinding().rcItem.itemAnimator = null
        if (getBinding().rcItem.itemDecorationCount > 0) {
            getBinding().rcItem.removeItemDecorationAt(0)
        }
        getBinding().rcItem.addItemDecoration(EdgeSpacingDecoration(7f.dpToPx(requireContext()).toInt(), 0))
        getBinding().rcItem.setPadding(
            13f.dpToPx(requireContext()).toInt(),
            0,
            13f.dpToPx(requireContext()).toInt(),
            0,
        )

        // Fills the preset list from the text preset pack list on the io scheduler. Empty pack
        // lists and flattened lists with one item or fewer are ignored.
        stickerChooserViewModel.getPackListSubject(EffectCategory.TEXT_PRESET.value)
            .filter { it.isNotEmpty() }
            .map { groups -> groups.flatMap { it.items } }
            .filter { it.size > 1 }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ textPresetAdapter?.setItems(it) }, { it.printStackTrace() })
            .addTo(disposables)

        // Only the first emission of text colors is taken here. The skip(1) subscription further
        // down handles later changes, so the initial list and the updates go to different
        // handlers.
        val firstColorInfoChanged = colorPickerViewModel.getTextColors().take(1)
        firstColorInfoChanged
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ textFontViewModel.updateColorList(it) }, { it.printStackTrace() })
            .addTo(disposables)

        // combineLatest emits only after the text item relay, the menu event and the first color
        // list have each emitted. After that it emits on any change, and the filter keeps only
        // times when the style menu is active.
        Flowables.combineLatest(
            editorTextViewModel.textItemRelayEvent.toFlowable(BackpressureStrategy.LATEST),
            editorTextViewModel.menuEvent.toFlowable(BackpressureStrategy.LATEST),
            firstColorInfoChanged,
        )
            .filter { it.second is TextMenuItem.StyleMenuItem }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onTextItemStateChanged(it.first) }, { it.printStackTrace() })
            .addTo(disposables)

        // Each submenu state replaces the adapter items and, when an index is selected, applies
        // that submenu's layout and scrolls the list to it.
        textFontViewModel.submenuState.observe(viewLifecycleOwner) { state ->
            textSubmenuAdapter?.setItems(state.items)
            if (state.selectedIndex > -1) {
                onSubmenuSelected(state.items[state.selectedIndex] as ToolbarItem)
                getBinding().rcSubmenu.scrollToPosition(state.selectedIndex)
            }
            // The 200ms delay lets the new SeekBar layouts settle before the scroll target is
            // measured. The binding check covers a view destroyed during the wait.
            if (state.needScroll) {
                getBinding().scrollView.postDelayed({
                    if (binding == null) return@postDelayed
                    val offset = getScrollYOffset(getBinding().rcSubmenu)
                    getBinding().scrollView.smoothScrollTo(0, offset)
                }, 200L)
            }
        }

        // An empty option list hides both the option row and its top divider line. Only
        // ToolbarItem entries are passed to the adapter.
        textFontViewModel.optionMenuState.observe(viewLifecycleOwner) { state ->
            if (state.items.isEmpty()) {
                getBinding().rcOptionMenu.setGone()
                getBinding().optionTopLine.setGone()
            } else {
                getBinding().rcOptionMenu.show()
                getBinding().optionTopLine.show()
                textOptionmenuAdapter?.setItems(state.items.filterIsInstance<ToolbarItem>())
                if (state.selectedIndex > -1) {
                    getBinding().rcOptionMenu.scrollToPosition(state.selectedIndex)
                }
            }
        }

        // Scrolls the property list to the selected index, except on the very first fill when
        // white (-1) is selected, where it scrolls to the start.
        textFontViewModel.propertyState.observe(viewLifecycleOwner) { state ->
            var scrollToPosition = state.selectedIndex
            val selectedColorItem = state.items.getOrNull(scrollToPosition) as? TextOptionItem.ColorOptionItem
            val isWhiteSelected = selectedColorItem != null && selectedColorItem.color == -1
            // 처음 목록이 채워질 때 흰색이 선택되어 있으면 맨 앞으로 스크롤
            if (textPropertyAdapter?.getItems().isNullOrEmpty() && isWhiteSelected) {
                scrollToPosition = 0
            }
            textPropertyAdapter?.setItems(state.items)
            if (scrollToPosition > -1) {
                // The scroll is posted so it runs after setItems has been applied to the
                // RecyclerView.
                getBinding().rcItem.post {
                    if (binding != null) {
                        getBinding().rcItem.scrollToPosition(scrollToPosition)
                    }
                }
            }
            // The delete tooltip is shown only when it has not been seen yet and the checked item
            // is a saved color. The position is looked up after setItems has run.
            if (!colorPickerViewModel.colorRepository.isTextColorDeleteTooltipSeen()) {
                val selectedIndex = textPropertyAdapter?.getItems()?.indexOfFirst { it.checked } ?: -1
                val selectedItem = textPropertyAdapter?.getItems()?.firstOrNull { it.checked }
                if (selectedIndex != -1 && selectedItem != null &&
                    selectedItem is TextOptionItem.PickedColorOptionItem
                ) {
                    val layoutManager = getBinding().rcItem.layoutManager as? LinearLayoutManager
                    showColorTooltip(layoutManager?.findViewByPosition(selectedIndex))
                }
            }
        }

        // Aligns all SeekBars to the widest option name, measured with the first name label's
        // paint, plus that label's start margin.
        textFontViewModel.optionNames.observe(viewLifecycleOwner) { names ->
            // 가장 긴 이름에 맞춰 SeekBar 시작 위치를 정렬한다
            val bounds = Rect()
            var maxWidth = 0
            for (name in names) {
                getBinding().tvFirstName.paint.getTextBounds(name, 0, name.length, bounds)
                if (bounds.width() > maxWidth) {
                    maxWidth = bounds.width()
                }
            }
            val nameLayoutParams = getBinding().tvFirstName.layoutParams
            val seekBarMarginStart = maxWidth + if (nameLayoutParams is ViewGroup.MarginLayoutParams) {
                MarginLayoutParamsCompat.getMarginStart(nameLayoutParams)
            } else {
                0
            }
            val minSeekBarMargin = resources.getDimension(R.dimen.text_style_seekbar_margin_left).toInt()
            for (seekBar in listOf(
                getBinding().seekbarFirst,
                getBinding().seekbarSecond,
                getBinding().seekbarThird,
                getBinding().seekbarFourth,
            )) {
                val params = seekBar.layoutParams as ViewGroup.MarginLayoutParams
                // The SeekBar start is never below the dimension minimum. For example, a widest
                // name of 100px with a 20px label margin gives 120, which is kept if the minimum
                // is 80.
                params.marginStart = seekBarMarginStart.coerceAtLeast(minSeekBarMargin)
                seekBar.layoutParams = params
            }
            val minEmptyMargin = resources.getDimension(R.dimen.text_style_empty_seekbar_margin_left).toInt()
            // The empty placeholders keep the same offset from the SeekBars as their two minimum
            // dimensions. With the example above and a placeholder minimum of 90, the placeholder
            // start is 120 + 10 = 130.
            val emptyMarginStart = seekBarMarginStart + (minEmptyMargin - minSeekBarMargin)
            for (emptyView in listOf(
                getBinding().emptyFirstSeekBarView,
                getBinding().emptySecondSeekBarView,
                getBinding().emptyThirdSeekBarView,
                getBinding().emptyFourthSeekBarView,
            )) {
                val params = emptyView.layoutParams as ViewGroup.MarginLayoutParams
                params.marginStart = emptyMarginStart.coerceAtLeast(minEmptyMargin)
                emptyView.layoutParams = params
            }
        }

        // Renders the first SeekBar's state. isVisible controls the whole row, and isEnabled
        // switches between the SeekBar and its dimmed empty placeholder.
        textFontViewModel.firstSeekBarState.observe(viewLifecycleOwner) { state ->
            if (state.isVisible) {
                getBinding().firstSeekbarLayout.show()
            } else {
                getBinding().firstSeekbarLayout.setGone()
            }
            if (state.isEnabled) {
                getBinding().seekbarFirst.show()
                getBinding().emptyFirstSeekBarView.setGone()
                getBinding().tvFirstName.alpha = 1f
                getBinding().firstValueView.alpha = 1f
            } else {
                getBinding().seekbarFirst.setInvisible()
                getBinding().emptyFirstSeekBarView.show()
                getBinding().tvFirstName.alpha = 0.2f
                getBinding().firstValueView.alpha = 0.2f
            }
            // With no formatter, the bubble falls back to plain integer text, while the value
            // label below is given state.formatter's result as it is.
            firstLabelFormatter = state.formatter ?: { it.toString() }
            getBinding().seekbarFirst.setTextCallback { progress, _ -> firstLabelFormatter(progress) }
            getBinding().seekbarFirst.max = state.max
            getBinding().seekbarFirst.progress = state.progress
            getBinding().tvFirstName.text = state.name
            // Progress is set while isFirstSeekBarTracking is false, so the change listener does
            // not write this value back into the style.
            getBinding().firstValueView.text = state.formatter?.invoke(state.progress)
            getBinding().seekbarFirst.setRecommendProgress(state.recommendProgress)
        }

        // Same rendering as the first SeekBar, for the second. The recommend mark is set before
        // max and progress here.
        textFontViewModel.secondSeekBarState.observe(viewLifecycleOwner) { state ->
            if (state.isVisible) {
                getBinding().secondSeekbarLayout.show()
            } else {
                getBinding().secondSeekbarLayout.setGone()
            }
            if (state.isEnabled) {
                getBinding().seekbarSecond.show()
                getBinding().emptySecondSeekBarView.setGone()
                getBinding().tvSecondName.alpha = 1f
                getBinding().secondValueView.alpha = 1f
            } else {
                getBinding().seekbarSecond.setInvisible()
                getBinding().emptySecondSeekBarView.show()
                getBinding().tvSecondName.alpha = 0.2f
                getBinding().secondValueView.alpha = 0.2f
            }
            getBinding().seekbarSecond.setRecommendProgress(state.recommendProgress)
            secondLabelFormatter = state.formatter ?: { it.toString() }
            getBinding().seekbarSecond.setTextCallback { progress, _ -> secondLabelFormatter(progress) }
            getBinding().seekbarSecond.max = state.max
            getBinding().seekbarSecond.progress = state.progress
            getBinding().tvSecondName.text = state.name
            getBinding().secondValueView.text = state.formatter?.invoke(state.progress)
        }

        // Same rendering as the other SeekBars, for the third row.
        textFontViewModel.thirdSeekBarState.observe(viewLifecycleOwner) { state ->
            if (state.isVisible) {
                getBinding().thirdSeekbarLayout.show()
            } else {
                getBinding().thirdSeekbarLayout.setGone()
            }
            if (state.isEnabled) {
                getBinding().seekbarThird.show()
                getBinding().emptyThirdSeekBarView.setGone()
                getBinding().tvThirdName.alpha = 1f
                getBinding().thirdValueView.alpha = 1f
            } else {
                getBinding().seekbarThird.setInvisible()
                getBinding().emptyThirdSeekBarView.show()
                getBinding().tvThirdName.alpha = 0.2f
                getBinding().thirdValueView.alpha = 0.2f
            }
            getBinding().seekbarThird.setRecommendProgress(state.recommendProgress)
            thirdLabelFormatter = state.formatter ?: { it.toString() }
            getBinding().seekbarThird.setTextCallback { progress, _ -> thirdLabelFormatter(progress) }
            getBinding().seekbarThird.max = state.max
            getBinding().seekbarThird.progress = state.progress
            getBinding().tvThirdName.text = state.name
            getBinding().thirdValueView.text = state.formatter?.invoke(state.progress)
        }

        // Same rendering as the other SeekBars, for the fourth row.
        textFontViewModel.fourthSeekBarState.observe(viewLifecycleOwner) { state ->
            if (state.isVisible) {
                getBinding().fourthSeekbarLayout.show()
            } else {
                getBinding().fourthSeekbarLayout.setGone()
            }
            if (state.isEnabled) {
                getBinding().seekbarFourth.show()
                getBinding().emptyFourthSeekBarView.setGone()
                getBinding().tvFourthName.alpha = 1f
                getBinding().fourthValueView.alpha = 1f
            } else {
                getBinding().seekbarFourth.setInvisible()
                getBinding().emptyFourthSeekBarView.show()
                getBinding().tvFourthName.alpha = 0.2f
                getBinding().fourthValueView.alpha = 0.2f
            }
            getBinding().seekbarFourth.setRecommendProgress(state.recommendProgress)
            fourthLabelFormatter = state.formatter ?: { it.toString() }
            getBinding().seekbarFourth.setTextCallback { progress, _ -> fourthLabelFormatter(progress) }
            getBinding().seekbarFourth.max = state.max
            getBinding().seekbarFourth.progress = state.progress
            getBinding().tvFourthName.text = state.name
            getBinding().fourthValueView.text = state.formatter?.invoke(state.progress)
        }

        // A non-commercial font sends a toast with show set to false, and a commercial font shows
        // the license notice on a colored background.
        textFontViewModel.showLicenseToast
            .subscribe { isCommercialFont ->
                if (!isCommercialFont) {
                    mediaViewModel.toastSubject.onNext(ToastDisplay(false, ToastDisplay.DisplayType.TOP))
                } else {
                    mediaViewModel.toastSubject.onNext(
                        ToastDisplay(
                            true,
                            ToastDisplay.DisplayType.TOP,
                            getString(R.string.font_commercial_use_toast_desc),
                            background = Color.parseColor("#ff1146"),
                            paddingLeft = DensityUtils.dipToPxInt(20f),
                            paddingRight = DensityUtils.dipToPxInt(20f),
                        ),
                    )
                }
            }
            .addTo(disposables)

        // A color chosen in the picker is applied to the selected submenu. Nothing happens when no
        // submenu is selected.
        colorPickerViewModel.colorSelectedSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ color ->
                textFontViewModel.getSelectedMenuType()?.let { onColorSelected(it, color) }
            }, { it.printStackTrace() })
            .addTo(disposables)

        // skip(1) leaves the first emission to the take(1) subscription above, and this one
        // handles only later changes to the color list.
        colorPickerViewModel.getTextColors()
            .skip(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ colorList -> onColorListChanged(colorList) }, { it.printStackTrace() })
            .addTo(disposables)

        // Runs when the picker reports a duplicate color, so the current color is reselected
        // instead of a new entry being added.
        colorPickerViewModel.colorAlreadyExistsSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ color -> onAlreadyExistColor(color) }, { it.printStackTrace() })
            .addTo(disposables)

        // Turns preset clicks into styles. Positions are read on the main thread, then loading
        // runs on io. defer makes loadPresetStyle run at subscription time, and onErrorReturn
        // turns a failed load into a null style so the stream keeps working for later clicks.
        textPresetAdapter!!.subject
            .filter { it.adapterPosition > -1 }
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.adapterPosition }
            .observeOn(Schedulers.io())
            .flatMapSingle { position ->
                Single.defer<Pair<StyleDataIOS?, Int>> { loadPresetStyle(position) }
                    .doOnError { it.printStackTrace() }
                    .onErrorReturn { null to position }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onPresetStyleLoaded(it) }, { it.printStackTrace() })
            .addTo(disposables)

        // Submenu clicks count only while the submenu list is at full alpha, the active state
        // onTextItemStateChanged sets, and while the holder still has a layout position.
        textSubmenuAdapter!!.clickEvents
            .filter { getBinding().rcSubmenu.alpha == 1f }
            .filter { it.layoutPosition > -1 }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { onSubmenuClicked(it) }
            .subscribe()
            .addTo(disposables)

        // Option clicks are also gated on the submenu list's alpha rather than the option list's
        // own.
        textOptionmenuAdapter!!.clickEvents
            .filter { getBinding().rcSubmenu.alpha == 1f }
            .filter { it.layoutPosition > -1 }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { onOptionClicked(it) }
            .subscribe()
            .addTo(disposables)

        // Property taps count only while the property list is at full alpha, which
        // onTextItemStateChanged sets only for custom styles.
        textPropertyAdapter!!.primaryEvents
            .filter { getBinding().rcItem.alpha == 1f }
            .filter { it.layoutPosition > -1 }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { onPropertyClicked(it) }
            .subscribe()
            .addTo(disposables)

        // Long presses use adapterPosition, and taps use layoutPosition.
        textPropertyAdapter!!.secondaryEvents
            .filter { getBinding().rcItem.alpha == 1f }
            .filter { it.adapterPosition > -1 }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { onPropertyLongClicked(it) }
            .subscribe()
            .addTo(disposables)

        // The first SeekBar's listener turns drags into style changes through
        // applyFirstSeekBarProgress, converting progress to a fraction of max (for example 40 of
        // 100 becomes 0.4).
        getBinding().seekbarFirst.setOnSeekBarChangeListener(object : TextBubbleSeekBar.OnBubbleSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Without an active drag, progress changes come from code and are ignored.
                if (!isFirstSeekBarTracking) return
                val item = textFontViewModel.getSelectedMenuType() ?: return
                // Falls back to a max of 100 when the callback gets no SeekBar.
                val max = seekBar?.max ?: 100
                applyFirstSeekBarProgress(item, progress.toFloat() / max, max)
                getBinding().firstValueView.text = firstLabelFormatter(progress)
            }

            // updateCenterPosition is called when a drag starts, and removeCenterPosition when it
            // ends, around the changes that send PROPERTY_CHANGED_WITH_CENTER.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                editorTextViewModel.getCurrentTextItem()?.updateCenterPosition()
                isFirstSeekBarTracking = true
            }

            // The flag is cleared first so the letter spacing sync below can move the thumb
            // without sending the change back into the style.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isFirstSeekBarTracking = false
                editorTextViewModel.getCurrentTextItem()?.let { textItem ->
                    textItem.removeCenterPosition()
                    textFontViewModel.setModified(true)
                }
                // Only the letter spacing case is synced back after the drag. For other menus
                // syncLetterSpacing does nothing.
                syncLetterSpacing()
            }
        })

        // The second SeekBar's listener sends drags to applyLineSpacing, which covers line
        // spacing, shadow radius and label outline width.
        getBinding().seekbarSecond.setOnSeekBarChangeListener(object : TextBubbleSeekBar.OnBubbleSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (!isSecondSeekBarTracking) return
                val item = textFontViewModel.getSelectedMenuType() ?: return
                val max = seekBar?.max ?: 100
                // The fraction passed here is progress / max. applyLineSpacing uses max again to
                // return to the raw 0..max value.
                applyLineSpacing(item, progress.toFloat() / max, max)
                getBinding().secondValueView.text = secondLabelFormatter(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isSecondSeekBarTracking = true
                editorTextViewModel.getCurrentTextItem()?.updateCenterPosition()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isSecondSeekBarTracking = false
                // After release the thumb is moved to the stored value, which for line spacing has
                // been truncated to one decimal.
                updateSeekBarsForSelectedItem()
                editorTextViewModel.getCurrentTextItem()?.let { textItem ->
                    textItem.removeCenterPosition()
                    textFontViewModel.setModified(true)
                }
            }
        })

        // The third SeekBar's listener covers shadow distance and label radius, with the same
        // tracking flag and center position steps as the others.
        getBinding().seekbarThird.setOnSeekBarChangeListener(object : TextBubbleSeekBar.OnBubbleSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (!isThirdSeekBarTracking) return
                val item = textFontViewModel.getSelectedMenuType() ?: return
                val max = seekBar?.max ?: 100
                applyThirdSeekBarProgress(item, progress.toFloat() / max, max)
                getBinding().thirdValueView.text = thirdLabelFormatter(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isThirdSeekBarTracking = true
                editorTextViewModel.getCurrentTextItem()?.updateCenterPosition()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isThirdSeekBarTracking = false
                // The thumb is moved back to the position computed from the stored value once the
                // drag ends.
                syncThirdSeekBar()
                editorTextViewModel.getCurrentTextItem()?.let { textItem ->
                    textItem.removeCenterPosition()
                    textFontViewModel.setModified(true)
                }
            }
        })

        // The fourth SeekBar's listener covers shadow rotation and label extra margin, following
        // the same pattern as the others.
        getBinding().seekbarFourth.setOnSeekBarChangeListener(object : TextBubbleSeekBar.OnBubbleSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (!isFourthSeekBarTracking) return
                val item = textFontViewModel.getSelectedMenuType() ?: return
                val max = seekBar?.max ?: 100
                applyFourthSeekBarProgress(item, progress.toFloat() / max, max)
                getBinding().fourthValueView.text = fourthLabelFormatter(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isFourthSeekBarTracking = true
                editorTextViewModel.getCurrentTextItem()?.updateCenterPosition()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isFourthSeekBarTracking = false
                // The thumb is moved to the position read back from the style, which for shadow
                // rotation uses the negated value.
                syncFourthSeekBar()
                editorTextViewModel.getCurrentTextItem()?.let { textItem ->
                    textItem.removeCenterPosition()
                    textFontViewModel.setModified(true)
                }
            }
        })

        setupAfterViewCreated()
    }

    private fun setupAfterViewCreated() {}
    // endregion

    // 커스텀 스타일이 아닐 때 목록 터치를 막는다
    private class OverlayTouchListener : RecyclerView.OnItemTouchListener {
        /**
         * Returning true claims every gesture for this listener, and onTouchEvent does nothing
         * with it, so the list items never get touch events while it is attached.
         */
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = true

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }
}
