/*
 * Measures Android caption and text-sticker text. It wraps lines to a width limit, computes block
 * sizes from font metrics plus per-font and per-device bonuses, and shrinks a font size until text
 * fits a sticker rectangle. measureTextBlock, measureTextBlockWithRect and fitTextSize share one
 * TextPaint and one typeface cache keyed by font path, and each resets the paint before
 * configuring it. The font-name lists are matched against resource paths, mostly by substring and
 * in two places by prefix, to choose padding and height extras. measureCaptionSize converts a
 * pixel font size to dp, delegates to measureTextBlock, and converts the dp result back to pixels.
 */
package unnamed

import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.SizeF
import com.quavetia.stuckyi.common.component.util.B612FontManager
import com.quavetia.stuckyi.common.component.util.TextUtil
import com.quavetia.stuckyi.data.sticker.CaptionSticker
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.engine.text.TextStickerProperties
import com.quavetia.stuckyi.extension.measureTextWidth
import java.text.BreakIterator
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * Stateless apart from the shared paint and typeface cache, so results depend only on the
 * arguments and on the device and locale checks.
 */
object CaptionTextMeasurer {

    /**
     * Only successful loads are stored, so a font path whose load returns null is loaded again on
     * every call.
     */
    private val typefaceCache: MutableMap<String, Typeface> = mutableMapOf()
    /**
     * Shared by every measuring method. Each call overwrites size, style and typeface after reset,
     * and fitTextSize leaves its shrunken textSize on it.
     */
    private val paint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    val allFontNames = listOf(
        // 한글
        "ko_nixgon",
        // 영어
        "en_bacana",
        "en_apesonparade",
        "en_get_show",
        "en_winkle",
        "en_fettebauersche",
        "en_keepontruckin",
        "en_klarissa",
        "en_alegreyaSansSC_BlackItalic",
        "en_jocky_starline",
        "en_hellosarrah",
        "en_paramount",
        "en_lauraclaire",
        "en_doergon_backshift",
        "en_thedood_regular",
        "en_signatura_monoline",
        "en_cursedtimerulil_aznm",
    )

    /**
     * Matched with startsWith in hasPrefixFont, not by substring like the other lists, so an entry
     * must start the path.
     */
    private val prefixFontNames = listOf(
        "en_bacana",
        "en_apesonparade",
        "en_get_show",
        "en_winkle",
        "en_fettebauersche",
        "en_keepontruckin",
        "en_klarissa",
        "en_alegreyaSansSC_BlackItalic",
        "en_jocky_starline",
        "en_hellosarrah",
        "en_paramount",
        "en_lauraclaire",
        "en_doergon_backshift",
        "en_thedood_regular",
        "en_signatura_monoline",
        "en_cursedtimerulil_aznm",
    )

    private val robotoFontNames = listOf(
        "en_roboto",
    )

    /**
     * A path containing any of these gets one space added on each side of every line before
     * measurement, so the measured width includes two extra space advances.
     */
    val italicFontNames = listOf(
        "en_roboto_boldItalic",
        "en_notoserif_italic",
        "en_roboto_italic",
        "en_notoserif_bolditalic",
        "en_heyoctober",
        "en_hellosarrah",
        "en_signatura_monoline",
        "en_cooperstd_black",
        "en_abrilfatface-regular",
        "en_magnoliascript",
        "NotoSerif-Bold",
    )

    /**
     * Adds a flat 30 in getFontPadding, but only when no typewriter entry matched first.
     */
    private val wideFontNames = listOf(
        "en_vcr_osd_mono",
        "en_leaguescript",
        "ko_yangfont",
        "en_nanumbarungothic",
        "en_magnoliascript",
        "ko_nixgon_m",
        "ko_gmarketsansbold",
        "ko_bmjua",
        "en_cooperstd_black",
        "en_winkle",
        "ko_yangjin",
        "en_ammyshandwriting",
        "en_rowo_typeface",
        "ko_nanumhandwriting_barunhippie",
        "en_Cyrene_Regular",
        "ko_hsbombaram",
        "ko_angmuburi",
        "ko_hs_yuji",
    )

    /**
     * Adds 70 per line in getFontPadding and takes priority over the wide-font bonus.
     */
    private val typewriterFontNames = listOf(
        "en_typewriter_bold",
        "en_thedood_regular",
    )

    /**
     * Used only in the final fallback branch of the width and height bonus functions, where a
     * match gives 40 instead of 0.
     */
    private val mediumFontNames = listOf(
        "ko_bmdohyeon",
        "en_hellosarrah",
        "en_quentin",
        "en_get_show",
        "en_newagaints",
    )

    /**
     * Within the first device branch, a match raises the width bonus from 20 to 50 and the height
     * bonus from 40 to 100.
     */
    private val condensedFontNames = listOf(
        "ko_blackhansans_regular",
        "ko_ungungseo",
        "en_anton_regular",
        "en_leaguescript",
    )

    /**
     * Within the first device branch of getFontPadding, a match gives lineCount * 20 + 40 and is
     * checked before the notoserif and system/roboto cases.
     */
    private val narrowFontNames = listOf(
        "en_bodonixt",
        "en_raleway-black",
        "en_montserrat-extraBold",
        "en_droidiga",
        "en_vcr_osd_mono",
        "ko_blackhansans_regular",
        "en_leaguescript",
    )

    /**
     * The entry includes a file extension, so only paths containing that full file name match.
     */
    private val yanoljaFontNames = listOf(
        "ko_yanolja_regular.otf"
    )

    /**
     * In layered or contour mode, a path containing any of these adds (textSize - 1) * 2 to the
     * line height.
     */
    private val extraHeightFontNames = listOf(
        "ComingSoon.ttf",
        "en_klarissa_contour",
        "CarroisGothicSC-Regular"
    )

    // 줄바꿈 위치를 보정할 오프셋을 구한다 (0 또는 -1)
    private fun adjustBreakIndex(text: String, breakIndex: Int): Int {
        // 문자열이 2글자보다 짧으면 넘어간다
        if (text.length < 2) return 0
        // 찾아낸 줄바꿈 위치가 2글자를 볼 수 없는 위치이면 넘어간다
        if (breakIndex < 2) return 0
        // 줄바꿈 위치 이전의 두 글자를 확인한다
        val text2 = text.substring(breakIndex - 2, breakIndex)
        // Returns -1 to pull the break one character earlier so a pair that isJoinedPair accepts
        // is not split. For breakIndex 5 it checks [3,5), then [4,6) across the break, then [2,4).
        var offset = 0
        // If the two characters just before the break form a pair, breaking after them keeps them
        // together, so the offset stays 0.
        var joinedPair = CharacterClassifier.isJoinedPair(text2)
        if (!joinedPair) {
            // 줄바꿈 위치 전후의 글자도 검사
            if (text.length > breakIndex && breakIndex >= 1) {
                // The text.length > breakIndex guard keeps breakIndex + 1 inside the string for
                // this straddling substring.
                val beforeAfterLineBreakChar = text.substring(breakIndex - 1, breakIndex + 1)
                joinedPair = CharacterClassifier.isJoinedPair(beforeAfterLineBreakChar)
                if (joinedPair) {
                    offset = -1
                }
            }

            // If the pair ends one character before the break, moving the break back one keeps
            // that pair on the current line and starts the next line with the following character.
            if (!joinedPair && text.length >= 3 && breakIndex >= 3) {
                // 줄바꿈 위치 세 글자 앞부터 두 글자를 확인
                val beforeLineBreakChars = text.substring(breakIndex - 3, breakIndex - 1)
                if (CharacterClassifier.isJoinedPair(beforeLineBreakChars)) {
                    // Only one -1 is ever returned, even when several checks match.
                    offset = -1
                }
            }
        }
        return offset
    }

    /**
     * Lays the text out at the given width with multiplier 1 and no added spacing. The height
     * includes font top/bottom padding only when includePadding is true.
     */
    private fun measureTextHeight(text: String, paint: TextPaint, width: Int, includePadding: Boolean): Int {
        val staticLayout = StaticLayout
            .Builder
            .obtain(text, 0, text.length, paint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(0f, 1f)
            .setIncludePad(includePadding)
            .build()

        return staticLayout.height
    }

    /**
     * 제한 넓이에 따라 텍스트를 줄바꿈 하기
     *
     * @param text 텍스트
     * @param limitWidth 제한 넓이
     * @param lineBreakSeparator 줄바꿈 토큰
     * @param offsetWidth 여유 넓이
     * @param textWidthCalculateBlock 텍스트 넓이 계산식
     */
    fun wrapText(
        text: String,
        limitWidth: Int,
        lineBreakSeparator: String?,
        offsetWidth: Float,
        textWidthCalculateBlock: (String) -> Float
    ): String {
        // Existing newlines are kept, and each input line is wrapped on its own.
        val inputLines = text.split("\n")
        val outputLines = mutableListOf<String>()
        // The offset is subtracted before truncating to Int. For example, 300 - 12.5 gives 287.
        val limitedWidthWithoutOffset = (limitWidth - offsetWidth).toInt()
        // Decided once for the whole text and controls both the odd-count start rule and
        // adjustBreakIndex.
        val breakUnrenderableWords = TextUtil.isUnrenderable(text)

        inputLines.forEach { line: String ->
            var restLine = line
            val lineWidth = textWidthCalculateBlock(restLine)
            val limitWidthFloat = limitedWidthWithoutOffset.toFloat()

            // The comparison is strict, so a line exactly as wide as the limit still goes through
            // wrapping.
            if (lineWidth < limitWidthFloat) {
                outputLines.add(restLine)
                return@forEach
            }

            // 평균 글자 폭으로 한 줄에 들어갈 글자 수를 구한다
            val averageCharWidth = (floor(lineWidth.toDouble() / restLine.length) * 10).toInt() / 10
            val breakIndex = limitedWidthWithoutOffset / averageCharWidth

            // The first candidate chunk length is the estimated break capped at the remaining
            // length.
            var startIndex = min(breakIndex, restLine.length)
            // Zero means a single average character is wider than the limit, so the line is
            // emitted unwrapped.
            if (startIndex == 0) {
                // 글자 폭보다 넓은 경우 빠져나감
                outputLines.add(restLine)
                return@forEach
            }

            // 글자 수가 홀수이면서 3글자 이상이면 한 글자 줄여서 시작한다
            var restLineAvailable = !(breakUnrenderableWords && startIndex % 2 == 1 && startIndex > 2)

            // Each pass either emits a chunk or shrinks the candidate by one character. The loop
            // ends only when restLine is empty.
            while (true) {
                // A false flag means the previous candidate measured too wide, so the loop retries
                // with one character fewer.
                if (!restLineAvailable) {
                    // 제한 넓이를 넘긴 경우 한 글자 줄여서 다시 시도
                    startIndex--
                    restLineAvailable = true
                    continue
                }
                if (restLine.isEmpty()) {
                    break
                }
                if (breakUnrenderableWords) {
                    // The adjustment is reapplied on every retry, so the -1 can add up across
                    // passes.
                    startIndex += adjustBreakIndex(restLine, startIndex)
                }

                // 정해진 폭에 맞게 글자를 자르는 역할
                val line = restLine.substring(0, startIndex)
                // The real width of the candidate comes from the caller's block, not from the
                // average estimate.
                val calculateLine = textWidthCalculateBlock(line)

                // 제한 넓이 안에 들어오면 잘라낸 문자열을 추가함
                if (calculateLine < limitWidthFloat || startIndex <= 1) {
                    restLine = restLine.substring(startIndex, restLine.length)
                    // Each new chunk starts again from the original estimate, not from the last
                    // accepted length.
                    startIndex = min(breakIndex, restLine.length)

                    // The separator is added only when the remainder is longer than breakIndex.
                    // Example: with breakIndex 11 and 8 characters left, startIndex equals 8, so
                    // this chunk gets no separator and the join adds "\n" instead.
                    if (restLine.isNotEmpty() && startIndex != restLine.length && lineBreakSeparator != null) {
                        // 넓이 제한을 넘겨 자른 문자열이면, 줄바꿈 문자열을 추가함
                        outputLines.add(line + lineBreakSeparator)
                    } else {
                        outputLines.add(line)
                    }
                } else {
                    restLineAvailable = false
                }
            }
        }

        // Lines are joined with "\n" except after a line ending in the separator.
        // ["abc-","de","fg"] with "-" gives "abc-de\nfg". An input line that already ends with the
        // separator also gets no newline.
        val result = StringBuilder()
        outputLines.forEachIndexed { index, line ->
            result.append(line)
            if (index < outputLines.size - 1) {
                if (lineBreakSeparator == null) {
                    result.append("\n")
                } else {
                    if (!line.endsWith(lineBreakSeparator)) {
                        result.append("\n")
                    }
                }
            }
        }

        return result.toString()
    }

    /**
     * Returns the height of one line in pixels from the given font metrics plus font-specific
     * extras.
     */
    fun getLineHeight(
        fontMetrics: Paint.FontMetrics,
        layeredText: Boolean,
        resourcePath: String,
        textSize: Int,
        hasContourFont: Boolean
    ): Float {
        var accent = 0f
        // Layered or contour text uses the full top-to-bottom extent; other text uses descent
        // minus ascent.
        return if (layeredText || hasContourFont) {
            var coordinateHeight = 0f
            if (hasPrefixFont(resourcePath) || hasContourFont) {
                // Adds the gap between the two extents again. With top -40, bottom 12, ascent -35
                // and descent 9, it is 52 - 44 = 8, so the line height is 60 before accent.
                coordinateHeight = (fontMetrics.bottom - fontMetrics.top) -
                    (fontMetrics.descent - fontMetrics.ascent)
            }
            // 일부 폰트는 줄 수에 비례해 높이를 더한다
            if (extraHeightFontNames.any { resourcePath.contains(it) }) {
                // measureTextBlock passes the line count as textSize, so 3 lines give an accent of
                // 4 on each line's height.
                accent = (textSize - 1) * 2f
            }
            fontMetrics.bottom - fontMetrics.top + coordinateHeight + accent
        } else {
            fontMetrics.descent - fontMetrics.ascent
        }
    }

    /**
     * Caption sizes arrive in pixels. The font size is truncated to Int and converted to dp for
     * measureTextBlock, and the dp result is converted back to pixels.
     */
    fun measureCaptionSize(text: String, fontSize: Float, fontResPath: String, sticker: CaptionSticker, unit: StickerItem, hasShadowEffect: Boolean): Pair<SizeF, Float> {
        val maxExtraWidth = sticker.maxExtraWidth()
        val maxExtraHeight = sticker.maxExtraHeight()
        val (pixelSize, extraLeading) = measureTextBlock(
            textSize = DensityUtils.pxToDp(fontSize.toInt()), // Int로 전환됨.
            fontResPath = fontResPath,
            fontColor = sticker.fontColor,
            text = text,
            isLocal = unit.location.isLocal(),
            maxExtraWidth = maxExtraWidth,
            maxExtraHeight = maxExtraHeight,
            layeredText = hasShadowEffect,
            letterSpacing = sticker.letterSpacing,
            lineSpacing = sticker.lineSpacingPx,
        )
        // The second value is passed through unchanged from measureTextBlock.
        return SizeF(
            DensityUtils.dpToPx(pixelSize.width),
            DensityUtils.dpToPx(pixelSize.height),
        ) to extraLeading
    }

    /**
     * Puts the baseline so that the ascent-to-descent box is centred on maxExtraHeight. With
     * ascent -30 and descent 10, it returns maxExtraHeight + 10, and the box spans ±20 around it.
     */
    fun getBaselineOffset(paint: Paint, maxExtraHeight: Float): Float {
        val descent = paint.fontMetrics.descent
        val rect = descent - paint.fontMetrics.ascent
        return maxExtraHeight + (rect * 0.5f) - descent
    }

    fun getFontWidthBonus(resourcePath: String): Float {
        // Branches are tried in order, so the device checks win over the locale check, and the
        // per-font check applies only when none of them match.
        return when {
            DeviceDetails.isLgDevice() -> {
                if (condensedFontNames.any { resourcePath.contains(it) }) {
                    50f
                } else {
                    20f
                }
            }

            DeviceDetails.isOppoDevice -> {
                if (yanoljaFontNames.any { resourcePath.contains(it) }) {
                    50f
                } else {
                    0f
                }
            }

            DeviceDetails.isSpanishOrPortuguese() -> {
                40f
            }

            else -> {
                if (mediumFontNames.any { resourcePath.contains(it) }) {
                    40f
                } else { 0f }
            }
        }
    }

    /**
     * Always returns 0 and ignores the paint, so extraLeading adds nothing to widths and is
     * returned as 0.
     */
    fun getExtraLeading(paint: Paint): Float {
        return 0F
    }

    /**
     * Sums a font-specific bonus and a device-specific per-line padding. Example: a typewriter
     * font with 3 lines under the first device branch gives 210 + 90 = 300.
     */
    fun getFontPadding(resourcePath: String, lineCount: Int): Float {
        val typepaceBonus = if (typewriterFontNames.any { resourcePath.contains(it) }) {
            lineCount * 70f
        } else {
            if (wideFontNames.any { resourcePath.contains(it) }) 30f else 0f
        }

        val devicePadding = if (DeviceDetails.isLgDevice()) {
            when {
                narrowFontNames.any { resourcePath.contains(it) } -> {
                        lineCount * 20f + 40f
                    }

                // Checked after the narrow list, so a narrow notoserif path gets the narrow
                // formula.
                resourcePath.contains("en_notoserif") -> lineCount * 3f

                // Plain substring checks, so any path containing "system" or "roboto" gets 20 per
                // line.
                resourcePath.contains("system") || resourcePath.contains("roboto") -> {
                        lineCount * 20f
                    }

                else -> lineCount * 30f
            }
        } else if (DeviceDetails.isOppoDevice) {
            lineCount * 30f
        } else {
            0f
        }

        return typepaceBonus + devicePadding
    }

    /**
     * Same branch order as getFontWidthBonus, but the first device branch gives 100 or 40 instead
     * of 50 or 20.
     */
    fun getFontHeightBonus(resourcePath: String): Float {
        return when {
            DeviceDetails.isLgDevice() -> {
                if (condensedFontNames.any { resourcePath.contains(it) }) {
                    100f
                } else {
                    40f
                }
            }

            DeviceDetails.isOppoDevice -> {
                if (yanoljaFontNames.any { resourcePath.contains(it) }) {
                    100f
                } else {
                    0f
                }
            }

            DeviceDetails.isSpanishOrPortuguese() -> {
                40f
            }

            else -> {
                if (mediumFontNames.any { resourcePath.contains(it) }) {
                    40f
                } else {
                    0f
                }
            }
        }
    }

    /**
     * 주어진 텍스트를 기반으로 텍스트 블록의 크기를 계산합니다.
     *
     * @param textSize 텍스트 크기
     * @param fontResPath 폰트 리소스 경로
     * @param fontColor 폰트 색상
     * @param text 텍스트 문자열
     * @param isLocal 로컬 폰트 여부
     * @param maxExtraWidth 최대 추가 너비
     * @param maxExtraHeight 최대 추가 높이
     * @param isBold 볼드체 여부
     * @param isItalic 이탤릭체 여부
     * @param isUnderLine 밑줄 여부
     * @param splitWithGraphemes 그래프임 단위로 텍스트 분할 여부
     * @param hasContourFont 외곽선 폰트 여부
     * @param layeredText 레이어 텍스트 여부
     * @param letterSpacing letterSpacing, 자간 간격
     * @param lineSpacing lineSpacing, 행간 간격
     * @param underlineOffsetForSpanish 밑줄 여백
     * @param removeSpaceBorderForIos 사용되지 않음
     * @return 텍스트 블록의 크기를 나타내는 SizeF 객체와 여백 값
     */
    fun measureTextBlock(
        textSize: Float,
        fontResPath: String,
        fontColor: String,
        text: String,
        isLocal: Boolean,
        maxExtraWidth: Float,
        maxExtraHeight: Float,
        isBold: Boolean = false,
        isItalic: Boolean = false,
        isUnderLine: Boolean = false,
        splitWithGraphemes: Boolean = false,
        hasContourFont: Boolean = false,
        layeredText: Boolean,
        letterSpacing: Float = 0f,
        lineSpacing: Float = 0f,
        underlineOffsetForSpanish: Float = 0f,
        removeSpaceBorderForIos: Boolean = false
    ): Pair<SizeF, Float> {
        // textSize is in dp. Everything below is measured in pixels and converted back to dp at
        // the end.
        val textSizePx = DensityUtils.dpToPx(textSize)

        // Canvas글자 처리를 위한 Paint()
        paint.reset()
        // The paint is shared, so every property is set again after reset.
        paint.isAntiAlias = true
        paint.textSize = textSizePx
        paint.color = ColorConstants.parseColor(fontColor)
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.isUnderlineText = isUnderLine
        paint.letterSpacing = letterSpacing

        // Looks up the cache first and loads on a miss. A null load leaves typeface null, and the
        // style calls below then use the platform default family.
        val typeface = if (StringUtils2.isNotEmpty(fontResPath)) {
            typefaceCache[fontResPath] ?: run {
                val tempTypeface = B612FontManager.loadTypeface(
                    fontResPath,
                    isLocal
                )
                if (tempTypeface != null) {
                    typefaceCache[fontResPath] = tempTypeface
                }
                tempTypeface
            }
        } else {
            Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        }

        // Bold, Italic 모두 적용 시 BOLD_ITALIC, 하나만 적용 시 BOLD
        if (isBold && isItalic) {
            paint.typeface = Typeface.create(typeface, Typeface.BOLD_ITALIC)
        } else if (isBold) {
            paint.typeface = Typeface.create(typeface, Typeface.BOLD)
        } else if (isItalic) {
            paint.typeface = Typeface.create(typeface, Typeface.BOLD)
        } else {
            paint.typeface = typeface
        }

        /**
         * 텍스트를 분할 할때 그래프임 단위로 함.
         * 그렇지 않은 경우 줄바꿈 문자 단위로만 나눔.
         */
        val lines = when {
            // In grapheme mode each grapheme cluster becomes its own "line". Width is then the
            // widest single grapheme, and height counts one line per grapheme.
            splitWithGraphemes -> {
                // 그래프임 쪼개기
                val truncatedString = StringUtils2.truncateToGraphemes(
                    text,
                    Int.MAX_VALUE,
                )
                val boundary = BreakIterator.getCharacterInstance()
                boundary.setText(truncatedString)

                var layers = 0
                var startIndex = 0
                var endIndex: Int
                val resultLines = mutableListOf<String>()
                // The Int.MAX_VALUE bound never stops this loop in practice; it ends when the
                // iterator returns DONE (-1).
                while (Int.MAX_VALUE > layers && boundary.next() != -1) {
                    endIndex = boundary.current()
                    resultLines.add(truncatedString.substring(startIndex, endIndex))
                    startIndex = endIndex
                    layers++
                }
                resultLines
            }
            else -> {
                // 줄바꿈 단위로 나누기
                text.split("\n").toMutableList()
            }
        }

        // Always 0 here, so it only adds zero to the widths and is returned as the second value.
        val extraLeading = getExtraLeading(paint)
        val isItalicFont = italicFontNames.any { fontResPath.contains(it) }

        // 텍스트가 잘리는 폰트에 대해 진행
        val fontWidthBonus = getFontHeightBonus(fontResPath)

        // 텍스트 리스트 중 가장 큰 상태 구하기
        var maxWidth = 0f
        // Width is the largest of measured width + extraLeading + maxExtraWidth + bonus. Lines of
        // 120 and 180 px with extras of 10 and 40 give 230.
        lines.forEach { line: String ->
            val temp = if (isItalicFont) {
                " $line "
            } else {
                line
            }
            val width = paint.measureTextWidth(temp)
            maxWidth = max(maxWidth, width + extraLeading + maxExtraWidth + fontWidthBonus)
        }

        // 텍스트 높이 계산 > Canvas 방식으로
        val lineHeight = getLineHeight(
            fontMetrics = paint.fontMetrics,
            layeredText = layeredText,
            resourcePath = fontResPath,
            textSize = lines.size,
            hasContourFont = hasContourFont
        ) + maxExtraHeight

        // Depends on the line count, so grapheme mode with many clusters gets proportionally more
        // padding.
        val fontPadding = getFontPadding(fontResPath, lines.size)

        // This adds (lines - 1) * 3 only when DeviceDetails.isChineseLocale(). For example, 4 lines give
        // 9.
        val chineseLineGap = if (DeviceDetails.isChineseLocale()) {
            robotoFontNames.any { fontResPath.startsWith(it) }
            (lines.size - 1) * 3f
        } else {
            0f
        }

        // 행간 간격과 밑줄 여백 추가 (자간은 canvas에서 처리)
        val height = lineHeight * lines.size + (lines.size - 1) * lineSpacing + fontPadding + chineseLineGap +
            (if (isUnderLine) underlineOffsetForSpanish * 2 else 0f)

        // Height is lineHeight * lines + (lines - 1) * lineSpacing + extras. 60 px lines × 3 with
        // spacing 8 give 196 px. Both sizes are truncated to Int pixels before dp conversion.
        return SizeF(
            DensityUtils.pxToDp(
                maxWidth.toInt()
            ),
            DensityUtils.pxToDp(
                height.toInt()
            )
        ) to extraLeading
    }

    /**
     * 주어진 텍스트를 기반으로 텍스트 블록 크기를 계산하고 반환합니다.
     * 안드로이드의 Canvas를 사용하여 텍스트 영역을 계산합니다.
     *
     * @param textSize 폰트 크기
     * @param fontResPath 폰트 리소스 경로
     * @param fontColor 폰트 색상
     * @param text 텍스트 내용
     * @param isLocal 로컬 폰트 여부
     * @param maxExtraWidth 최대 추가 너비 (사용되지 않음)
     * @param maxExtraHeight 최대 추가 높이 (사용되지 않음)
     * @param isBold 볼드체 여부
     * @param isItalic 이탤릭체 여부
     * @param isUnderLine 밑줄 여부
     * @param splitWithGraphemes 그래프임 단위로 텍스트 분할 여부 (사용되지 않음)
     * @param layeredText 레이어 텍스트 여부 (사용되지 않음)
     * @param letterSpacing letterSpacing, 자간 간격
     * @param lineSpacing lineSpacing, 행간 간격
     * @param underlineOffsetForSpanish underline offset value
     * @param extraPadding 사방에 더할 여백
     * @param removeSpaceBorderForIos 문자열 영역 계산 시 공백 테두리 제거 여부
     *
     * @return 계산된 텍스트 블록의 사이즈와 행간 특성(extraLeading)을 담은 Pair 객체 (크기는 SizeF 객체로 표현되며, 행간 특성은 Float 값)
     */
    fun measureTextBlockWithRect(
        textSize: Float,
        fontResPath: String,
        fontColor: String,
        text: String,
        isLocal: Boolean,
        maxExtraWidth: Float,
        maxExtraHeight: Float,
        isBold: Boolean = false,
        isItalic: Boolean = false,
        isUnderLine: Boolean = false,
        splitWithGraphemes: Boolean = false,
        layeredText: Boolean,
        letterSpacing: Float = 0f,
        lineSpacing: Float = 0f,
        underlineOffsetForSpanish: Float,
        extraPadding: Float,
        removeSpaceBorderForIos: Boolean
    ): Pair<SizeF, Float> {
        // Same paint setup as measureTextBlock except that letterSpacing stays at its reset
        // default on the paint and is passed to the bounds measurement instead.
        val textSizePx = DensityUtils.dpToPx(textSize)

        // Canvas글자 처리를 위한 Paint()
        paint.reset()
        paint.isAntiAlias = true
        paint.textSize = textSizePx
        paint.color = ColorConstants.parseColor(fontColor)
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.isUnderlineText = isUnderLine

        val typeface = if (StringUtils2.isNotEmpty(fontResPath)) {
            typefaceCache[fontResPath] ?: run {
                val tempTypeface = B612FontManager.loadTypeface(
                    fontResPath,
                    isLocal
                )
                if (tempTypeface != null) {
                    typefaceCache[fontResPath] = tempTypeface
                }
                tempTypeface
            }
        } else {
            Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        }

        // Bold, Italic 모두 적용 시 BOLD_ITALIC, 하나만 적용 시 BOLD
        if (isBold && isItalic) {
            paint.typeface = Typeface.create(typeface, Typeface.BOLD_ITALIC)
        } else if (isBold) {
            paint.typeface = Typeface.create(typeface, Typeface.BOLD)
        } else if (isItalic) {
            paint.typeface = Typeface.create(typeface, Typeface.BOLD)
        } else {
            paint.typeface = typeface
        }

        // Measures the whole text, after reverseLines, in one call, with spacing, underline and
        // padding handled by TextLineLayout.
        val rect = TextLineLayout.measureTextBounds(
            TextLineLayout.reverseLines(text),
            0,
            text.length,
            paint,
            lineSpacing,
            letterSpacing,
            underlineOffsetForSpanish,
            fontResPath,
            isUnderLine,
            extraPadding,
            removeSpaceBorderForIos,
        )

        // Applied to height only, using the same per-font and per-device rules as
        // measureTextBlock.
        val sizeAdjustForEnglishTail: Float = getFontHeightBonus(fontResPath)
        // extraPadding on both sides, truncated to Int. For example, 5.6 becomes 11.
        val extendSize = (2 * extraPadding).toInt()

        // The second value is fixed at 0f.
        return SizeF(
            DensityUtils.pxToDp(
                (rect.width() + extendSize)
            ),
            DensityUtils.pxToDp(
                (rect.height() + sizeAdjustForEnglishTail.toInt() + extendSize)
            ),
        ) to 0f
    }

    /**
     * A prefix match, unlike the substring matches used for the other font lists.
     */
    fun hasPrefixFont(fontName: String): Boolean {
        return prefixFontNames.any { fontName.startsWith(it) }
    }

    fun fitTextSize(
        text: String,
        initialSize: Float,
        fontAssetPath: String,
        baseTextSticker: TextStickerProperties,
        lastTextLine: Boolean,
        addEmptyStringForSpacing: Boolean
    ): Float {
        // Without a text layer there is no rectangle to fit, so the starting size is returned
        // unchanged.
        val currentLayer = baseTextSticker.layers.firstOrNull { layer -> layer.isText } ?: return initialSize
        val paint = paint
        paint.reset()

        // 글자 크기를 Float으로 설정
        paint.isAntiAlias = true
        // initialSize is applied directly as pixels, with no dp conversion.
        paint.textSize = initialSize
        paint.style = Paint.Style.FILL_AND_STROKE

        // Uses the same cache-then-load path as the block measurers, with locality taken from the
        // sticker owner's location.
        paint.typeface = if (StringUtils2.isNotEmpty(fontAssetPath)) {
            typefaceCache[fontAssetPath] ?: run {
                val tempTypeface = B612FontManager.loadTypeface(
                    fontAssetPath,
                    baseTextSticker.owner.location.isLocal()
                )
                if (tempTypeface != null) {
                    typefaceCache[fontAssetPath] = tempTypeface
                }
                tempTypeface
            }
        } else {
            Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        }

        // The target box is the sticker size converted to pixels and scaled by the text layer's
        // rect scale.
        val rectWidth =
            DensityUtils.dpToPx(baseTextSticker.width) * currentLayer.textRectScale.x // 텍스트 너비
        val rectHeight =
            DensityUtils.dpToPx(baseTextSticker.height) * currentLayer.textRectScale.y // 텍스트 높이

        // When spacing is requested, all lines are joined into one so that the width check uses
        // the full unbroken run.
        val lines = if (addEmptyStringForSpacing) {
            // 줄바꿈을 제거하여 한 줄로 측정
            val fakeText = text
                .split("\n")
                .joinToString("")

            listOf(fakeText)
        } else {
            text.split("\n")
        }

        // Picks the widest line once at the starting size, so only that line is rechecked as the
        // size shrinks.
        var widestLineWidth = 0f
        var widestLine = ""
        lines.forEach { line ->
            val lineWidth = paint.measureText(line)
            if (lineWidth > widestLineWidth) {
                widestLineWidth = lineWidth
                widestLine = line
            }
        }
        // 너비를 줄입니다.
        while (paint.measureTextWidth(widestLine) > rectWidth) {
            paint.textSize = paint.textSize * 0.9f
        }
        // 높이를 줄입니다.
        while (
            measureTextHeight(
                text = text,
                paint = paint,
                width = rectWidth.toInt(),
                includePadding = lastTextLine
            ) > rectHeight
        ) {
            paint.textSize = paint.textSize * 0.9f
        }
        // The shared paint keeps this final size until its next reset.
        return paint.textSize
    }
}
