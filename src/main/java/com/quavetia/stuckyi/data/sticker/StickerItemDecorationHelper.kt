/*
 * Holds one sticker view's geometry on a drawing surface: the surface size, the container's size
 * and top-left, the view's rect, and the view's offset inside the container. update fills all of
 * it from rects. Once the updated flag is set, updateSurfaceSize rescales the view and container
 * centers to a new surface size while keeping their sizes. The normalizedViewDx and
 * normalizedViewDy getters give the view's center offset from the container's center as a fraction
 * of the surface, and the ByAngle methods rotate and scale that offset. The updated flag is set
 * only under BuildFlavor.isApp, by update or skipStickerPosition, and forceToUpdateStickerPosition
 * clears it.
 */
package com.quavetia.stuckyi.data.sticker

import android.graphics.PointF
import android.graphics.RectF
import android.util.SizeF
import kotlin.math.cos
import kotlin.math.sin

import unnamed.BuildFlavor

/**
 * view 의 상하좌우 패딩 계산
 * 뷰 객체와 독립적으로 사용된다는 점에서 상태 보유형 헬퍼라고 하면 될것 같다.
 */
class StickerItemDecorationHelper {
    var surfaceSize: SizeF = SizeF(0f, 0f)
    var containerSize: SizeF = SizeF(0f, 0f)
    var containerPosition: PointF = PointF(0f, 0f)
    var viewSize = SizeF(0f, 0f)
    var viewPositionRelativeContainer = PointF(0f, 0f)
    var viewRectInSurface = RectF()
    var containerPadding: Float = 0f
    var textWidthOffset: Float = 0f
    /**
     * While this is false, updateSurfaceSize returns without changing anything; copy and from
     * carry it across.
     */
    var updated = false
        private set

    fun update(
        surfaceSize: SizeF,
        containerRect: RectF,
        stickerViewRectInSurface: RectF,
        containerPadding: Float,
        textWidthOffset: Float = 0f
    ) {
        this.surfaceSize = surfaceSize
        this.containerSize = SizeF(containerRect.width(), containerRect.height())
        this.containerPosition = PointF(containerRect.left, containerRect.top)
        this.containerPadding = containerPadding

        this.viewSize = SizeF(stickerViewRectInSurface.width(), stickerViewRectInSurface.height())
        this.viewPositionRelativeContainer = PointF(
            stickerViewRectInSurface.left - containerRect.left,
            stickerViewRectInSurface.top - containerRect.top
        )
        // The caller's RectF is kept by reference, so later changes to it show up here; copy and
        // from give their own RectF instead.
        this.viewRectInSurface = stickerViewRectInSurface

        // Outside the app flavor, textWidthOffset and updated keep their previous values even
        // though the geometry above is replaced.
        if (BuildFlavor.isApp) {
            this.textWidthOffset = textWidthOffset
            updated = true
        }
    }

    fun updateSurfaceSize(surfaceSize: SizeF) {
        if (updated.not()) return

        // The old size must be read before it is overwritten, because positions are scaled by
        // new/old; an old width or height of 0 gives non-finite coordinates.
        val oldSurfaceSize = this.surfaceSize
        this.surfaceSize = SizeF(surfaceSize.width, surfaceSize.height)

        //view Rect 값 갱신
        this.viewRectInSurface.run {
            // newCenterX holds the new left edge: the old center's fraction of the surface is
            // applied to the new size, then half the unchanged width is taken off. Example: center
            // 100 on a 200-wide surface, width 50, new width 400 gives 200 - 25 = 175.
            val newCenterX = (this.centerX() / oldSurfaceSize.width * surfaceSize.width) - (this.width() / 2f)
            val newCenterY = (this.centerY() / oldSurfaceSize.height * surfaceSize.height) - (this.height() / 2f)
            this@StickerItemDecorationHelper.viewRectInSurface = RectF(
                newCenterX, newCenterY, newCenterX + this.width(), newCenterY + height()
            )
        }

        // The container's center is scaled the same way, and its size stays fixed.
        this.containerPosition = PointF(
            (this.containerPosition.x + (containerSize.width / 2f)) / oldSurfaceSize.width * surfaceSize.width - this.containerSize.width / 2f,
            (this.containerPosition.y + (containerSize.height / 2f)) / oldSurfaceSize.height * surfaceSize.height - this.containerSize.height / 2f
        )

        // This must come after the two steps above, since it reads the new view rect and the new
        // container position.
        this.viewPositionRelativeContainer = PointF(
            this.viewRectInSurface.left - this.containerPosition.x,
            this.viewRectInSurface.top - this.containerPosition.y
        )
    }

    /**
     * Sets the flag without touching any geometry.
     */
    fun skipStickerPosition() {
        if (BuildFlavor.isApp) {
            updated = true
        }
    }

    fun forceToUpdateStickerPosition() {
        updated = false
    }

    /**
     * 각도 대한 view 의 이동량 조회
     */
    fun normalizedViewDyByAngle(angle: Float, scale: Float): Float {
        // The y part of the offset (Dx, Dy) rotated by angle degrees, times scale. Example: angle
        // 90, Dx 0.1, Dy 0, scale 2 gives 0.1 * 1 * 2 = 0.2.
        val radAngle = Math.toRadians(angle.toDouble())
        return (
                ((normalizedViewDx * sin(radAngle)) + (normalizedViewDy * cos(radAngle)))
                ).toFloat() * scale
    }

    /**
     * 각도 대한 view 의 이동량 조회
     */
    fun normalizedViewDxByAngle(angle: Float, scale: Float): Float {
        // The x part of the same rotation. Example: angle 90, Dx 0, Dy 0.2, scale 1 gives -0.2.
        val radAngle = Math.toRadians(angle.toDouble())
        return (
                ((normalizedViewDx * cos(radAngle)) - (normalizedViewDy * sin(radAngle)))
                ).toFloat() * scale
    }


    //기존값 복사
    fun copy(): StickerItemDecorationHelper {
        // Every stored geometry value is rebuilt as a new object, so later edits to either helper
        // do not reach the other.
        val colorItemHelper = StickerItemDecorationHelper()

        colorItemHelper.surfaceSize = SizeF(this.surfaceSize.width, this.surfaceSize.height)
        colorItemHelper.containerSize = SizeF(this.containerSize.width, this.containerSize.height)
        colorItemHelper.containerPosition = PointF(this.containerPosition.x, this.containerPosition.y)
        colorItemHelper.containerPadding = this.containerPadding

        colorItemHelper.viewSize = SizeF(this.viewSize.width, this.viewSize.height)
        colorItemHelper.viewPositionRelativeContainer = PointF(
            this.viewPositionRelativeContainer.x,
            this.viewPositionRelativeContainer.y
        )

        colorItemHelper.viewRectInSurface = RectF(this.viewRectInSurface)
        colorItemHelper.updated = this.updated

        return colorItemHelper
    }

    //대상 값 복사
    fun from(helper: StickerItemDecorationHelper) {
        // Same field-by-field deep copy as copy, but into this instance.
        this.surfaceSize = SizeF(helper.surfaceSize.width, helper.surfaceSize.height)
        this.containerSize = SizeF(helper.containerSize.width, helper.containerSize.height)
        this.containerPosition = PointF(helper.containerPosition.x, helper.containerPosition.y)
        this.containerPadding = helper.containerPadding

        this.viewSize = SizeF(helper.viewSize.width, helper.viewSize.height)
        this.viewPositionRelativeContainer = PointF(
            helper.viewPositionRelativeContainer.x,
            helper.viewPositionRelativeContainer.y
        )

        this.viewRectInSurface = RectF(helper.viewRectInSurface)
        this.updated = helper.updated
    }

    /**
     * 컨테이너 기준 뷰의 상대 좌표 (x)
     */
    var viewLeftMargin: Float = 0f
        get() = this.viewPositionRelativeContainer.x

    /**
     * 컨테이너 기준 뷰의 상대 좌표 (y)
     */
    var viewTopMargin: Float = 0f
        get() = this.viewPositionRelativeContainer.y

    /**
     * View center x minus container center x, divided by surface width. Example: left 150,
     * viewSize width 100, container x 0, width 200, surface 1000 gives (200 - 100) / 1000 = 0.1.
     */
    var normalizedViewDx: Float = 0f
        get() = (this.viewRectInSurface.left + (this.viewSize.width / 2f) - (this.containerPosition.x + (this.containerSize.width / 2f))) / surfaceSize.width

    /**
     * The same as normalizedViewDx along y, divided by the surface height.
     */
    var normalizedViewDy: Float = 0f
        get() = (this.viewRectInSurface.top + (this.viewSize.height / 2f) - (this.containerPosition.y + (this.containerSize.height / 2f))) / surfaceSize.height
}
