package com.quavetia.stuckyi.common.view.mask

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import com.quavetia.plugin.media.model.MaskType
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.media.model.PipTrim
import kotlin.math.cos
import kotlin.math.sin

/**
 * The mask outline of a PIP clip, drawn over the clip's quad (setVertex): the mask's centre handle,
 * the mask line(s) of a linear or mirror mask through it, and the clip's quad for the other types.
 * Nothing is drawn until a trim with a mask is set.
 */
class MaskView(context: Context) : View(context) {

    var pipTrim: PipTrim? = null
    var pipViewRect: RectF? = null
    var surfaceRect: Rect? = null
    var pipRectMatrix: Matrix? = null

    private var vertices = QuadVertices()
    private val strokeWidth = 2f.dpToPx(context)
    private val radius = 6f.dpToPx(context)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#ffea25")
        strokeWidth = this@MaskView.strokeWidth
        style = Paint.Style.STROKE
    }

    /**
     * Keeps the reference: later changes to the quad show at the next draw.
     */
    fun setVertex(vertex: QuadVertices) {
        vertices = vertex
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val source = pipTrim?.source ?: return
        val mask = source.maskData
        if (mask.type == MaskType.NONE) return
        val centerX = vertices.centerX + mask.viewTranslateX
        val centerY = vertices.centerY + mask.viewTranslateY
        when (mask.type) {
            MaskType.LINEAR, MaskType.MIRROR -> {
                val angle = source.mediaPlayInfo.transform.userRotationF + source.pipTransform.userRotationF + mask.rotation
                val radian = Math.toRadians(angle.toDouble())
                val length = vertices.diagonal()
                val dx = (cos(radian) * length).toFloat()
                val dy = (sin(radian) * length).toFloat()
                canvas.drawLine(centerX - dx, centerY - dy, centerX + dx, centerY + dy, paint)
            }
            else -> {
                canvas.drawLine(vertices.x0, vertices.y0, vertices.x1, vertices.y1, paint)
                canvas.drawLine(vertices.x1, vertices.y1, vertices.x3, vertices.y3, paint)
                canvas.drawLine(vertices.x3, vertices.y3, vertices.x2, vertices.y2, paint)
                canvas.drawLine(vertices.x2, vertices.y2, vertices.x0, vertices.y0, paint)
            }
        }
        canvas.drawCircle(centerX, centerY, radius, paint)
    }
}
