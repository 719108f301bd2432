package com.quavetia.stuckyi.common.view.chromakey

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.quavetia.plugin.media.model.ChromakeyData
import com.quavetia.stuckyi.common.view.mask.QuadVertices
import com.quavetia.stuckyi.extension.dpToPx

/**
 * Draws the chromakey picker over the quad given as vertex: a ring at the quad centre plus the
 * data's view offset, filled with the picked colour. Nothing is drawn until vertex and data are set.
 */
class ChromakeyView(
    context: Context, attrs: AttributeSet?, defStyle: Int
) : View(context, attrs, defStyle) {
    constructor(context: Context) : this(context, null, 0)

    var vertex: QuadVertices? = null
    var data: ChromakeyData? = null

    private val radius = 12f.dpToPx(context)
    private val strokeWidth = 2f.dpToPx(context)

    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = this@ChromakeyView.strokeWidth
    }

    private val colorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val vertex = vertex ?: return
        val data = data ?: return
        // The picker sits at the quad centre moved by the offset the picker layout keeps in view
        // coordinates.
        val x = vertex.centerX + data.viewTranslateX
        val y = vertex.centerY + data.viewTranslateY
        colorPaint.color = data.color
        canvas.drawCircle(x, y, radius, colorPaint)
        canvas.drawCircle(x, y, radius, ringPaint)
    }
}
