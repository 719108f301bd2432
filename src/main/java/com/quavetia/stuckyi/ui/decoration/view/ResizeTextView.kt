/*
 * A TextView driven through TextStyleApplier: updateTextLayout sizes and places it in a
 * FrameLayout, setTextData and setTextFont rebuild its content line by line under one
 * PlaceholderSpan, and setTextStyle swaps typeface, spacing and vertical mode. setTextFont does
 * nothing until a span has been stored. A scroll position pinned by setTextBounds is restored
 * after later scrolls until a SnowTextStyle clears it.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import unnamed.PlaceholderSpan

class ResizeTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyle: Int = android.R.attr.textViewStyle
) : TextView(context, attrs, defStyle), TextStyleApplier {

    private var span: PlaceholderSpan? = null
    /**
     * Last text and typeface passed to setTextFont, compared there so the content is rebuilt only
     * when something changed.
     */
    private var text: String = ""
    private var typeface: Typeface = Typeface.DEFAULT
    /**
     * Pinned scroll position from setTextBounds; both are set and cleared together, and both null
     * means scrolling is left free.
     */
    private var savedScrollX: Int? = null
    private var savedScrollY: Int? = null

    override fun updateTextLayout(
        width: Int,
        height: Int,
        x: Float,
        y: Float,
        paddingStart: Int,
        paddingTop: Int,
        paddingEnd: Int,
        paddingBottom: Int,
        textAlign: Int,
        minWidth: Int,
        maxWidth: Int,
    ) {
        (layoutParams as FrameLayout.LayoutParams).run {
            // The cast requires a FrameLayout parent, and any other params type throws
            // ClassCastException.
            this.width = width
            this.height = height
            layoutParams = this
        }

        this.x = x
        this.y = y

        setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)

        gravity = textAlign

        this.minWidth = minWidth
        this.maxWidth = maxWidth

        // LayoutParams 변경 커밋
        requestLayout()
    }

    override fun setTextFont(
        text: String, textSize: Float, typeface: Typeface
    ) {
        val sbTag = span ?: return

        val hasTypefaceChanged = this.typeface != typeface
        var needsUpdate = false
        if (hasTypefaceChanged) {
            setTypeface(typeface)
            needsUpdate = true
        }
        this.typeface = typeface

        // Compared with and written to the paint directly, in pixels; the new size shows through
        // the rebuild below.
        val hasTextSizeChanged = paint.textSize != textSize
        if (hasTextSizeChanged) {
            paint.textSize = textSize
            needsUpdate = true
        }

        val hasTextChanged = this.text != text

        if (hasTextChanged || needsUpdate) {
            // 텍스트나 폰트가 바뀌었을 때에만 새로 텍스트를 설정함.
            appendSpannedLines(text, sbTag)
        }
        this.text = text

        val scrollX = savedScrollX
        val scrollY = savedScrollY

        // A pinned scroll is reapplied on every call; otherwise the view is invalidated only after
        // a change.
        if (scrollX != null && scrollY != null) {
            applyScroll(scrollX, scrollY)
        } else if (hasTextChanged || needsUpdate) {
            invalidate()
        }
    }

    override fun setTextBounds(
        scrollX: Int,
        scrollY: Int,
        maxViewWidth: Int,
        maxViewHeight: Int,
    ) {
        // 스크롤 위치를 저장하고 setScrollX, setScrollY 로 직접 적용함
        savedScrollX = scrollX
        savedScrollY = scrollY

        applyScroll(scrollX, scrollY)
    }

    override fun setTextData(span: PlaceholderSpan) {
        this.span = span
        // getText() reads the shown content, not the private text field that only setTextFont
        // updates.
        val text = getText()?.toString() ?: ""
        appendSpannedLines(text, span)
    }

    private fun appendSpannedLines(text: String, span: PlaceholderSpan) {

        setText("")

        // Each line is appended on its own; an empty string still yields one empty line. A span is
        // attached once per text (attaching it again moves it), so it is set over all lines at the end.
        text.split("\n").forEachIndexed { idx, rawS ->
            val builder = SpannableStringBuilder()

            if (idx > 0) {
                builder.append("\n")
            }

            builder.append(rawS)
            // Example: for "a", newline, "b", the first builder spans 0 to 1 over "a"; the second
            // holds newline plus "b" and spans 1 to 2, leaving the newline out.
            builder.setSpan(
                span,
                builder.length - rawS.length,
                builder.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )

            append(builder)
        }
        // Covers the whole content, newlines included; skipped when there is no editable buffer.
        editableText?.let { it.setSpan(span, 0, it.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE) }
    }

    /**
     * True only after a CustomTextStyle with isVerticalWriting; onDraw then draws no text.
     */
    private var verticalWriting: Boolean = false

    /**
     * 텍스트 스타일을 적용함.
     *
     * 세로로 글 쓰기일 경우, 이 View 에서는 텍스트를 그리지 않음.
     */
    override fun setTextStyle(textStyle: DecorationTextStyle) {
        // The settings below run only when the style brings a different span; otherwise only the
        // span is reassigned.
        if (span != textStyle.span) {
            setTypeface(textStyle.typeface)
            includeFontPadding = textStyle.includeFontPadding()

            if (textStyle is SnowTextStyle) {
                setHorizontallyScrolling(true)
                // 다시 원래대로 스크롤 자유롭게 할 수 있도록 초기화
                savedScrollX = null
                savedScrollY = null
                verticalWriting = false
            } else if (textStyle is CustomTextStyle) {
                // Snow and other styles leave letter and line spacing at whatever the last
                // CustomTextStyle set.
                setHorizontallyScrolling(true)
                paint.apply {
                    letterSpacing = textStyle.letterSpacing
                }
                // lineSpacing is added as extra pixels per line; multiplier 1 keeps the base line
                // height.
                setLineSpacing(textStyle.lineSpacing, 1f)
                verticalWriting = textStyle.isVerticalWriting
            } else {
                setHorizontallyScrolling(true)
                verticalWriting = false
            }
        }

        this.span = textStyle.span
    }

    override fun setTextGravity(gravity: Int) {
        setGravity(gravity)
    }

    override fun onDraw(canvas: Canvas) {
        // View.draw paints the background before onDraw, so only TextView's own drawing is
        // skipped.
        if (!verticalWriting) {
            super.onDraw(canvas)
        }
    }

    override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
        super.onScrollChanged(x, y, oldx, oldy)

        val scrollX = savedScrollX
        val scrollY = savedScrollY

        if (scrollX != null && scrollY != null) {
            // 저장된 스크롤 위치가 있고,
            // 현재 스크롤 위치와 저장된 위치가 다를 경우
            // (ex: 유저가 스크롤을 한 경우)
            // 저장된 스크롤 위치로 강제 재지정함

            if (scrollX != x || scrollY != y) {
                // Example: pinned at (0, 40), a drag to (0, 55) scrolls back to (0, 40), and the
                // callback that follows matches and stops.
                applyScroll(scrollX, scrollY)
            }
        }
    }

    private fun applyScroll(scrollX: Int, scrollY: Int) {
        setScrollX(scrollX)
        setScrollY(scrollY)
    }
}
