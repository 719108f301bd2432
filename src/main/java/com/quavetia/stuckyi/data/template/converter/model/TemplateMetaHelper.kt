/*
 * Derives scale factors and validity checks that map template text from its render base size onto
 * the current surface or view. Each method takes renderBaseSize as width at index 0 and height at
 * index 1, and returns a neutral value (1f, false or null) when it is null. A base whose larger
 * side exceeds 800 is treated as rendered at double size.
 */
package com.quavetia.stuckyi.data.template.converter.model

import android.graphics.PointF
import android.util.Size

import com.quavetia.stuckyi.common.component.util.DisplayUtil

import kotlin.math.max

import unnamed.DensityUtils

object TemplateMetaHelper {

    /**
     * Larger base sides above this switch textContentsExtraScale to halve the height and make
     * isValidTextViewSize fail.
     */
    private const val BASE_RENDERSIZE_THRESHOLD_LINE = 800.0

    private const val UNITY_RENDERSIZE_RATIO = 2

    var resizeFontList: List<String> = listOf("ko_tvnfunstory", "ko_gmarketsansbold", "ko_yanolzabold", "ko_utopeachtint")

    fun customTextContentsExtraScale(
        renderBaseSize: DoubleArray?,
        fontName: String,
        surfaceSize: Size
    ): Float {
        if (renderBaseSize == null) {
            return 1f
        }

        // Surface height over base height, divided by the pixel value of one dip; e.g. height 1920
        // on base 960 gives 2 / dipToPx(1f).
        return 1f / DisplayUtil.dipToPx(1f) * (surfaceSize.height.toFloat() / renderBaseSize[1].toFloat())
    }

    fun isValidTextViewSize(renderBaseSize: DoubleArray?, textViewSize: FloatArray? = null): Boolean {
        if (textViewSize == null || renderBaseSize == null) {
            return false
        }

        // Needs both arrays; e.g. base 1080x1920 has larger side 1920 > 800, so false.
        return !(max(renderBaseSize[0], renderBaseSize[1]) > BASE_RENDERSIZE_THRESHOLD_LINE)
    }

    fun snowTextContentsExtraScale(renderBaseSize: DoubleArray?, surfaceSize: Size): Float {
        if (renderBaseSize == null) {
            return 1f
        }

        return 1f / DisplayUtil.dipToPx(1f) * (surfaceSize.height.toFloat() / renderBaseSize[1].toFloat())
    }

    fun textContentsExtraScale(
        renderBaseSize: DoubleArray?,
        templateSurfaceSize: Size,
        stickerFontSizeDp: Float
    ): Float {
        if (renderBaseSize == null) {
            return 1f
        }

        // Only the larger side decides the ratio; e.g. 720x1280 gives 2.
        val unityBaseRenderRatio = if (max(
                renderBaseSize[0],
                renderBaseSize[1]
            ) > BASE_RENDERSIZE_THRESHOLD_LINE
        ) {
            UNITY_RENDERSIZE_RATIO
        } else {
            1
        }

        // With ratio 2 and base height 1280, the font size is divided by 640.
        val editorFontSize = stickerFontSizeDp.toDouble() / (renderBaseSize[1] / unityBaseRenderRatio)
        val exportFontSize = stickerFontSizeDp / DensityUtils.pxToDp(templateSurfaceSize.height)
        // A non-zero font size cancels out, leaving pxToDp(surface height) over the effective base
        // height.
        return (editorFontSize / exportFontSize).toFloat()
    }

    fun textContentsViewRatio(renderBaseSize: DoubleArray?, textViewSize: FloatArray? = null): PointF? {
        if (textViewSize == null || renderBaseSize == null) {
            return null
        }
        // Per-axis view-to-base ratio; e.g. view 360x640 on base 720x1280 gives (0.5, 0.5).
        return PointF(
            textViewSize[0] / renderBaseSize[0].toFloat(),
            textViewSize[1] / renderBaseSize[1].toFloat()
        )
    }
}
