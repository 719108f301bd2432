/*
 * An EditText for decoration text that reshapes itself for each style passed to applyTextStyle:
 * snow stickers made of layers, captions, and custom styles. It shrinks the font to fit in
 * single-line mode, wraps fill-box captions to a width, and reports size, font, gravity, layout
 * and scroll changes to editTextSizeWatcher. The view listens to its own edits; afterTextChanged
 * detaches itself while it may rewrite the text, then emits on textChanged. pendingText holds the
 * style's placeholder text, which onSelectionChanged clears once the cursor lands inside it.
 * Vertical text is stored with a newline after each character, kept by an input filter.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Layout
import android.text.Spannable
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.component.util.MainThreadUtils
import com.quavetia.stuckyi.data.sticker.CaptionSticker
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.fendezo.vitacn.R
import unnamed.CaptionTextMeasurer
import unnamed.DensityUtils
import unnamed.OffsetTextSpan
import unnamed.PlaceholderSpan
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import unnamed.TextStickerSpan
import kotlin.math.abs

@SuppressLint("AppCompatCustomView")
class ResizeEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyle), TextWatcher {

    /**
     * A single span instance that is reused. afterTextChanged attaches it to the last character,
     * and applyTextStyle removes it and resets its offsets from the new style.
     */
    private val textSpan = OffsetTextSpan()
    /**
     * Shared scratch builder for newlineStripFilter and the horizontal branch of setVerticalMode;
     * both clear it before use.
     */
    private val buffer = StringBuilder("")
    private var textOffsetX = 0F
    private var textOffsetY = 0F
    /**
     * When positive, layerWidth and layerHeight replace the view's content size as the box the
     * text must fit, through textLayerWidth and textLayerHeight. Only the snow style sets them;
     * other styles reset them to 0.
     */
    private var layerWidth = 0F
    private var layerHeight = 0F
    /**
     * The size updateTextSize resets the paint to before shrinking, so the text can grow back
     * after deletions.
     */
    private var fontSize: Float = 0f
    /**
     * The theme text size captured at construction, used when a style's font size is not positive.
     */
    private var defaultTextSize: Float = 0f
    /**
     * The current mode, so that setVerticalMode rewrites the text only when the mode actually
     * changes.
     */
    private var vertical = false

    var editTextSizeWatcher: TextStyleApplier? = null
    /**
     * When true, updateTextSize returns at once and nothing is auto-shrunk. Caption and custom
     * styles set it true; the snow style sets it false.
     */
    var useMultiLine: Boolean = false
    var defaultCount = 4
    var backPressListener: (() -> Unit)? = null

    /**
     * The text last fitted by fitTextSize. updateTextSize skips fitting while the text is
     * unchanged, and applyTextStyle nulls it to force a refit.
     */
    private var lastLayoutText: String? = null
    private var pendingText: String? = null
    /**
     * Set in beforeTextChanged and cleared by clearPendingText.
     */
    private var textTransform: ((String) -> String)? = null

    private var fillBox: Boolean = false
    /**
     * The wrap width afterTextChanged uses for fill-box captions; maxWidth applies when it is
     * null.
     */
    private var maxWidthOverride: Int? = null
    private var captionSticker: CaptionSticker? = null
    /**
     * Each 28dp margin is subtracted from the screen width when the caption has no fill box.
     */
    private val marginStart = DensityUtils.dpToPx(28f).toInt()
    private val marginEnd = DensityUtils.dpToPx(28f).toInt()

    /**
     * Receives the text after every edit seen by afterTextChanged. As a PublishSubject, it
     * delivers only to observers already subscribed at that moment.
     */
    val textChanged: Subject<String> = PublishSubject.create()

    // Puts a line break after every character (used for vertical text)
    private val newlineStripFilter = InputFilter { source, _, _, _, _, _ ->
        source?.let {
            buffer.clear()
            // For example, source "ab\n" becomes "a\nb\n", because existing newlines are dropped
            // before each character gets its own. A null source yields null, which InputFilter
            // treats as accepting the input unchanged.
            for (index in 0 until it.length) {
                val char = it[index]
                if (char != '\n') {
                    buffer.append(char).append("\n")
                }
            }
            buffer.toString()
        }
    }

    /**
     * The editable factory is installed before any text exists, so the Editable can be the
     * StickerEditableText that applyTextStyle casts to. defaultTextSize is read before any style
     * changes the size. The view starts with no filters, multi-line input and no suggestions.
     */
    init {
        setEditableFactory(StickerEditableFactory())
        this.includeFontPadding = false
        setCursorDrawable(R.drawable.cursor)
        defaultTextSize = this.textSize
        fontSize = defaultTextSize
        addTextChangedListener(this)
        filters = buildFilters(null)
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or
            InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    }

    fun getString(): String = text.toString()

    /**
     * Returns a mapper that turns any string contained in s into "" and leaves others as they are.
     * With s = "Hello", "ell" becomes "" and "Hex" stays "Hex".
     */
    private fun createTextFilter(s: String) = { current: String ->
        if (s.contains(current)) {
            ""
        } else {
            current
        }
    }

    /**
     * If the mode is unchanged, only the filters are refreshed. Otherwise the text is rebuilt for
     * the new mode before the flag is stored.
     */
    private fun setVerticalMode(vertical: Boolean, width: Int) {
        if (this.vertical == vertical) {
            filters = buildFilters(if (vertical) newlineStripFilter else null)
            return
        }
        if (vertical) { // vertical
            filters = buildFilters(newlineStripFilter)
            val text = getText().toString()
            val n = buildString {
                text.forEachIndexed { _, c ->
                    if (c != '\n') append("$c\n")
                }
            }
            setText("")
            // The text is cleared and then inserted into the editable, so the new filters see it.
            // The newline filter reproduces the same "c\n" form, so the result is unchanged.
            getEditableText().insert(0, n)
            val orgHeight = abs(paint.ascent()) + abs(paint.descent())
            // The extra line spacing is twice the gap between a laid-out line and the raw ascent
            // plus descent. For example, a layout height of 60 and ascent plus descent of 50 gives
            // a spacing of 20.
            val lineSpace = ((measureTextHeight("a", paint, width) - orgHeight) * 2)
            setLineSpacing(lineSpace, 1f)
        } else { // horizontal
            filters = buildFilters(null)
            val text = getText().toString()
            buffer.clear()
            // All newlines are removed, including ones the user typed, so "a\nb\n" becomes "ab".
            text.forEachIndexed { _, c ->
                if (c != '\n') buffer.append(c)
            }
            setText("")
            getEditableText().insert(0, buffer.toString())
            setLineSpacing(0f, 1f)
        }
        this.vertical = vertical
    }

    /**
     * The reset is posted so that it runs after the current selection callback finishes. Both
     * fields are cleared immediately so that repeat calls do nothing.
     */
    private fun clearPendingText() {
        if (!pendingText.isNullOrEmpty() || textTransform != null) {
            post { resetText() }
            pendingText = null
            textTransform = null
        }
    }

    /**
     * The layer size is used when set (snow style); otherwise the view's content area is used.
     */
    private val textLayerHeight
        get() = if (layerHeight > 0) layerHeight.toInt() else height - paddingTop - paddingBottom

    private val textLayerWidth
        get() = if (layerWidth > 0) layerWidth.toInt() else width - paddingLeft - paddingRight

    /**
     * Height of the text wrapped at width, with no added line spacing and honoring
     * includeFontPadding.
     */
    private fun measureTextHeight(str: String, paint: TextPaint, width: Int): Int {
        return StaticLayout(str, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, includeFontPadding).height
    }

    /**
     * Shrinks paint.textSize in 10% steps until the widest line fits the width and the wrapped
     * text fits the height. Trailing empty lines are dropped, so "ab\ncd\n\n" yields ["ab","cd"].
     * If every line is empty, indexOfLast gives -1, the slice is empty, and the width loop ends at
     * once. Worked example: a line measuring 130 against a width of 100 goes 130 → 117 → 105.3 →
     * 94.8, which takes three shrinks.
     */
    private fun fitTextSize(layoutText: String) {
        if (width <= 0) return
        var hintLongestText = ""
        var hintLongestWidth = 0F
        val hintLines = layoutText.split("\n").let {
            it.slice(0..it.indexOfLast { s -> s.isNotEmpty() })
        }.toTypedArray()
        for (index in hintLines.indices) {
            val lineWidth = paint.measureText(hintLines[index])
            if (lineWidth > hintLongestWidth) {
                hintLongestText = hintLines[index]
                hintLongestWidth = lineWidth
            }
        }
        val width = textLayerWidth
        val height = textLayerHeight
        while (paint.measureText(hintLongestText) > width) {
            // 줄별로 최대한 줄이기
            paint.textSize *= 0.9F
        }
        while (measureTextHeight(layoutText, paint, width) > height) {
            // 최대한 줄이기
            paint.textSize *= 0.9F
        }
        lastLayoutText = layoutText
    }

    /**
     * The paint is reset to fontSize before fitting, then the fitted size is applied in pixels and
     * reported to the watcher. This runs from onLayout with the current text, from
     * afterTextChanged only when the text ends with a newline, and from the snow branch of
     * applyTextStyle.
     */
    private fun updateTextSize(value: String?) {
        if (useMultiLine) {
            return
        }
        val layoutText = value ?: getText().toString()
        if (lastLayoutText == layoutText) {
            return
        }
        // 폰트 사이즈 맞추기
        paint.textSize = fontSize
        fitTextSize(layoutText)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.textSize)
        editTextSizeWatcher?.setTextFont(layoutText, paint.textSize, typeface ?: Typeface.DEFAULT)
    }

    /**
     * Writes TextView's private mCursorDrawableRes field by reflection. Any failure is swallowed,
     * and the default cursor stays.
     */
    private fun setCursorDrawable(drawable: Int) {
        try {
            val mCursorDrawableRes = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            mCursorDrawableRes.isAccessible = true
            mCursorDrawableRes[this] = drawable
        } catch (e: Exception) {
        }
    }

    /**
     * Returns either the newline filter alone or no filters at all, replacing whatever filters
     * were set before.
     */
    private fun buildFilters(newlineStripFilter: InputFilter?): Array<InputFilter> {
        return if (newlineStripFilter != null) {
            arrayOf(newlineStripFilter)
        } else {
            arrayOf()
        }
    }

    private fun resetText() {
        replaceText("")
    }

    /**
     * The insert passes through the filters and fires this view's TextWatcher callbacks.
     */
    private fun replaceText(replacement: String) {
        this.setText("")
        this.text.insert(0, replacement)
    }

    /**
     * The listener is removed so that replaceText below cannot re-enter this method, and it is
     * added back before subscribers are notified.
     */
    override fun afterTextChanged(snapshot: Editable?) {
        removeTextChangedListener(this)

        var current = snapshot?.toString() ?: ""
        if (!useMultiLine) {
            if (current.endsWith("\n")) {
                updateTextSize(current)
            }
        } else if (fillBox && current.isNotEmpty()) {
            val allocation = maxWidthOverride ?: this.maxWidth
            // Fill-box captions are re-wrapped to the override width or maxWidth, and the text is
            // replaced only when wrapping changed it.
            val wrapped = CaptionTextMeasurer.wrapText(
                text = current,
                limitWidth = allocation,
                lineBreakSeparator = null,
                offsetWidth = captionSticker?.maxExtraWidth() ?: 0f,
                textWidthCalculateBlock = { captionStickerTextWidth(it) }
            )
            if (wrapped != current) {
                replaceText(wrapped)
                current = wrapped
            }
        }
        requestLayout()
        addTextChangedListener(this)

        // Notify text changed
        textChanged.onNext(current)

        // Reset span when text changed
        if (!current.isNullOrEmpty() && text.isNotEmpty() && text.toString().length >= current.length) {
            // Covers only the last character: for "abc" the span runs from 2 to 3. The guard
            // ensures the editable is at least as long as the text.
            text.setSpan(textSpan, current.length - 1, current.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Update editing text
        editTextSizeWatcher?.setTextFont(current, paint.textSize, typeface ?: Typeface.DEFAULT)
    }

    /**
     * Width of a caption at the current paint size, using the sticker's font. Without a caption
     * sticker it returns 0, so any text fits. The view's includeFontPadding flag is passed as
     * hasShadowEffect.
     */
    private fun captionStickerTextWidth(s: String): Float {
        val sticker = captionSticker ?: return 0f
        return CaptionTextMeasurer.measureCaptionSize(
            text = s,
            fontSize = paint.textSize,
            fontResPath = sticker.fontName,
            sticker = sticker,
            unit = sticker.owner,
            hasShadowEffect = this.includeFontPadding
        ).first.width
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // When a deletion (after == 0) starts from text equal to pendingText, a mapper built from
        // pendingText is stored in textTransform.
        if (!pendingText.isNullOrEmpty() && after == 0 && s != null && pendingText == s.toString()) {
            textTransform = createTextFilter(pendingText!!)
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    fun setGravityFlags(gravity: Int) {
        // CENTER_VERTICAL is added to whatever gravity is requested, and the combined value is
        // reported.
        this.gravity = gravity or Gravity.CENTER_VERTICAL
        editTextSizeWatcher?.setTextGravity(this.gravity)
    }

    fun dispatchSpan(span: PlaceholderSpan) {
        editTextSizeWatcher?.setTextData(span)
    }

    /**
     * With cache set, the style's default text becomes pendingText; otherwise pending state and
     * fillBox are reset. The span is re-offset, and the per-style branch sizes and positions the
     * view. The chosen text is then set and the layout reported to the watcher.
     */
    fun applyTextStyle(textStyle: DecorationTextStyle, content: String?, caption: Int?, force: Boolean, cache: Boolean, surfaceSize: SizeCompat) {
        val sticker = textStyle
        var copy: String? = sticker.defaultText

        if (cache) {
            pendingText = copy
        } else {
            pendingText = null
            fillBox = false
            textTransform = null
        }
        lastLayoutText = null
        maxWidthOverride = caption

        editableText.removeSpan(textSpan)
        editTextSizeWatcher?.setTextStyle(sticker)

        (editableText as? StickerEditableText)?.setStickerText(copy)
        typeface = sticker.typeface

        val s = sticker.span
        when {
            s is TextStickerSpan -> {
                // strokePadding, sx, sy, dx, dy, rx, ry
                textSpan.setOffset(s.strokePadding, dx = s.maxOffsetX, dy = s.maxOffsetY, rx = s.minOffsetX, ry = s.minOffsetY)
            }

            sticker is CaptionTextStyle -> {
                textSpan.setOffset(
                    sticker.captionSticker.strokeWidth,
                    sticker.captionSticker.shadowDx,
                    sticker.captionSticker.shadowDy
                )
            }

            else -> {}
        }
        textSpan.setTextStyle(paint.textSize, typeface ?: Typeface.DEFAULT)

        this.includeFontPadding = sticker.includeFontPadding()
        // If the content equals the cached default text, it is shown unless the cursor is visible
        // or force is set, in which case the box starts empty. Any other content is shown as
        // given.
        if (content == copy && cache) {
            if (isCursorVisible || force) {
                copy = null
            }
        } else {
            copy = content
        }
        when (sticker) {
            is SnowTextStyle -> {
                useMultiLine = false
                fillBox = false
                captionSticker = null
                layerWidth = 0F
                layerHeight = 0F
                fontSize = DensityUtils.dpToPxFloat(sticker.textSticker.fontSize)
                var minLeft = Float.MAX_VALUE
                var minTop = Float.MAX_VALUE
                setHorizontallyScrolling(true)
                // minLeft and minTop are the smallest text-layer offsets in px, while the layer
                // box takes the size of the last text layer. With no text layers, both offsets
                // fall back to 0.
                sticker.textSticker.layers.forEach { layer ->
                    if (layer.isText) {
                        minLeft = minOf(minLeft, DensityUtils.dpToPxFloat(layer.scaledTranslateX(fontSize)))
                    }
                    if (layer.isText) {
                        minTop = minOf(minTop, DensityUtils.dpToPxFloat(layer.scaledTranslateY(fontSize)))
                    }
                    if (layer.isText) {
                        layerWidth = maxOf(0F, sticker.measuredWidth * layer.textRectScale.x)
                        layerHeight = maxOf(0F, sticker.measuredHeight * layer.textRectScale.y)
                    }
                }

                if (minLeft == Float.MAX_VALUE) {
                    minLeft = 0F
                }

                if (minTop == Float.MAX_VALUE) {
                    minTop = 0F
                }

                val centerX = minLeft + sticker.measuredWidth * 0.5f //텍스트 rect 중심 x
                val centerY = minTop + sticker.measuredHeight * 0.5f //텍스트 rect 중심 y

                // The padding centers the layer box on the text rect. For example, measuredWidth
                // 200, minLeft 20 and layerWidth 100 give centerX 120, left padding 70 and right
                // padding 30.
                setPadding(
                    (centerX - layerWidth * 0.5f).toInt(),
                    (centerY - layerHeight * 0.5f).toInt(),
                    (sticker.measuredWidth - (centerX + layerWidth * 0.5f)).toInt(),
                    (sticker.measuredHeight - (centerY + layerHeight * 0.5f)).toInt()
                )

                layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                    width = sticker.measuredWidth
                    height = sticker.measuredHeight
                }

                paint.textSize = fontSize
                paint.letterSpacing = sticker.baseTextSticker.letterSpacing
                setLineSpacing(sticker.baseTextSticker.lineSpacingPx, 1f)
                textOffsetX = minLeft
                textOffsetY = minTop
                updateTextSize(content)
                // minWidth is lowered so it cannot exceed the sticker's width.
                if (sticker.measuredWidth < minWidth) {
                    minWidth = sticker.measuredWidth
                }
                requestLayout()
                setVerticalMode(sticker.textSticker.textDirection.isVertical, width)
            }

            is CaptionTextStyle -> {
                useMultiLine = true
                this.captionSticker = sticker.captionSticker
                this.fillBox = sticker.captionSticker.hasFillBox
                layerWidth = 0F
                layerHeight = 0F
                fontSize = if (sticker.captionSticker.hasFillBox) {
                    sticker.pixelFontSize
                } else {
                    DensityUtils.dpToPxFloat(sticker.captionSticker.fontSize)
                }
                setHorizontallyScrolling(true)
                setPadding(0, 0, 0, 0)

                // A fill box spans the full screen width; otherwise the two 28dp margins are
                // removed.
                val maxWidth = if (fillBox) {
                    DisplayUtil.getScreenSize().x
                } else {
                    DisplayUtil.getScreenSize().x - marginStart - marginEnd
                }

                layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                    width = if (fillBox) maxWidth else FrameLayout.LayoutParams.WRAP_CONTENT
                    height = FrameLayout.LayoutParams.WRAP_CONTENT
                }

                if (fontSize > 0) {
                    paint.textSize = fontSize
                } else {
                    paint.textSize = defaultTextSize
                }
                paint.letterSpacing = sticker.baseTextSticker.letterSpacing
                setLineSpacing(sticker.baseTextSticker.lineSpacingPx, 1f)
                textOffsetX = 0F
                textOffsetY = 0F
                x = textOffsetX
                y = textOffsetY

                // The minimum width is five "A" glyphs at the caption font size.
                minWidth = paint.measureText("AAAAA").toInt()
                setMaxWidth(maxWidth)
                setVerticalMode(false, width)

                if (fillBox) {
                    // The allocation is the caption width minus box margins and background
                    // horizontal padding. For example, 1000 - (40+40) - (10+10) = 900. Without a
                    // caption width, maxWidth is used instead.
                    val margin = (captionSticker?.let { it.minBoxMarginStart + it.minBoxMarginEnd } ?: 0f).toInt()
                    val bgPad = sticker.bgSource?.maxPadding?.let { it.left + it.right } ?: 0
                    val allocation = if (caption != null) caption - margin - bgPad else this.maxWidth

                    pendingText = CaptionTextMeasurer.wrapText(
                        text = sticker.defaultText,
                        limitWidth = allocation,
                        lineBreakSeparator = null,
                        offsetWidth = captionSticker?.maxExtraWidth() ?: 0f
                    ) { s -> captionStickerTextWidth(s) }

                    // If the content matches the default text once newlines are ignored, the
                    // wrapped default is shown, keeping later comparisons with pendingText exact.
                    if (copy != null && pendingText != null && copy.replace("\n", "") == pendingText!!.replace("\n", "")) {
                        copy = pendingText
                    }
                    // Later edits in afterTextChanged wrap to this same width.
                    maxWidthOverride = allocation
                }
            }

            is CustomTextStyle -> {
                useMultiLine = true
                this.captionSticker = null
                this.fillBox = false
                layerWidth = 0F
                layerHeight = 0F
                fontSize = sticker.pixelFontSize
                setHorizontallyScrolling(true)
                setPadding(0, 0, 0, 0)

                // fillBox was just set false, so this is always the screen width minus the
                // margins.
                val maxWidth = if (fillBox) {
                    DisplayUtil.getScreenSize().x
                } else {
                    DisplayUtil.getScreenSize().x - marginStart - marginEnd
                }

                val isVertical = sticker.isVerticalWriting

                val rect: RectF = sticker.calculateRect(
                    surfaceSize.width,
                    surfaceSize.height,
                    content ?: "",
                    true, false
                )

                // Vertical writing gets a fixed size from calculateRect, and anything else wraps
                // its content. setVerticalMode is still given false in both cases.
                layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                    if (isVertical){
                        width = rect.width().toInt()
                        height = rect.height().toInt()
                    } else{
                        width = FrameLayout.LayoutParams.WRAP_CONTENT
                        height = FrameLayout.LayoutParams.WRAP_CONTENT
                    }
                }
                if (fontSize > 0) {
                    paint.textSize = fontSize
                } else {
                    paint.textSize = defaultTextSize
                }
                paint.letterSpacing = sticker.letterSpacing
                setLineSpacing(sticker.lineSpacing, 1f)
                textOffsetX = 0F
                textOffsetY = 0F
                x = textOffsetX
                y = textOffsetY

                setMaxWidth(maxWidth)
                setVerticalMode(false, width)
            }

            else -> {}
        }

        // Setting the text triggers afterTextChanged. The width and height reported next are
        // layout params, so they may be WRAP_CONTENT rather than pixels.
        this@ResizeEditText.replaceText(copy ?: "")
        editTextSizeWatcher?.updateTextLayout(
            getLayoutParams().width,
            getLayoutParams().height,
            x,
            y,
            paddingLeft,
            paddingTop,
            paddingRight,
            paddingBottom,
            gravity,
            minWidth,
            maxWidth
        )
    }

    /**
     * Only when force is set does the clear skip afterTextChanged, and with it the textChanged
     * emission.
     */
    fun clearTextSilently(force: Boolean) {
        if (force) {
            this.removeTextChangedListener(this)
        }
        setText("")
        if (force) {
            addTextChangedListener(this)
        }
    }

    fun bindItem(item: DecorationTextItem) {
        setText("")
        // Appending sends the item text through the current filters. Only snow styles change the
        // vertical mode; other styles keep the current one.
        this.text.append(item.text)
        typeface = item.textStyle.typeface
        val style = item.textStyle
        if (style is SnowTextStyle) {
            setVerticalMode(style.textSticker.textDirection.isVertical, width)
        }
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is reported before the IME handles it, and it is not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressListener?.invoke()
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The text is refitted after every layout pass; the lastLayoutText check avoids repeat
        // work while the text is unchanged.
        updateTextSize(null)
    }

    override fun onScrollChanged(horiz: Int, vert: Int, oldHoriz: Int, oldVert: Int) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert)
        // Scroll changes are forwarded on the UI thread.
        MainThreadUtils.runOnUiThread {
            editTextSizeWatcher?.setTextBounds(horiz, vert, oldHoriz, oldVert)
        }
    }

    /**
     * Pending text is cleared only when the cursor lands strictly inside it. The method returns
     * early at position 0, when the text differs from pendingText, or when the cursor sits at the
     * end, counted with or without newlines. For example, with pending "Hello", a tap at 2 clears
     * it and a tap at 5 keeps it.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        if (selStart == 0) {
            return
        }
        if (pendingText != text.toString()) {
            return
        }
        if ((pendingText != null && pendingText!!.length == selStart) || (pendingText != null && pendingText!!.contains("\n") && pendingText!!.replace("\n", "").length == selStart)) {
            return
        }
        clearPendingText()
    }
}
