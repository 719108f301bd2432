/*
 * Immutable description of one YUV 4:2:0 frame: the source Image's size, per-plane row and pixel
 * strides, crop and format, a tightly packed destination layout, a caller-chosen scaled size and a
 * timestamp. fromImage fills it from an android.media.Image. equals and hashCode use every field,
 * including presentationTimeUs, so formats of two different frames compare unequal even when their
 * layouts match.
 */
package com.quavetia.plugin.media.codec.common

import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image

/**
 * pixelStrideY, dstLengthY, dstLengthUV and format are private and are read here only by equals,
 * hashCode and toString.
 */
class YuvFormat(
    // 原始帧宽度
    val width: Int,
    // 原始帧高度
    val height: Int,
    val scaledWidth: Int,
    val scaledHeight: Int,

    // 目标帧Y通道总长度
    private val dstLengthY: Int,
    // 目标帧U/V通道长度
    private val dstLengthUV: Int,
    // 目标帧Y通道行步幅
    val dstStrideY: Int,
    // 目标帧UV通道行步幅
    val dstStrideUV: Int,

    // 原始帧Y通道行步幅
    val rowStrideY: Int,
    // 原始帧U通道行步幅
    val rowStrideU: Int,
    // 原始帧V通道行步幅
    val rowStrideV: Int,

    // 原始帧Y通道像素步幅
    private val pixelStrideY: Int,
    // 原始帧U通道像素步幅
    val pixelStrideU: Int,
    // 原始帧V通道像素步幅
    val pixelStrideV: Int,
    // 每像素字节数
    val bytesPerPixel: Int,

    // 裁剪矩形
    val cropRect: Rect,
    private val format: Int,
    val presentationTimeUs: Long,
) {
    /**
     * cropRect is compared with Rect.equals, by its four edges.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is YuvFormat) return false

        if (width != other.width) return false
        if (height != other.height) return false
        if (scaledWidth != other.scaledWidth) return false
        if (scaledHeight != other.scaledHeight) return false
        if (dstLengthY != other.dstLengthY) return false
        if (dstLengthUV != other.dstLengthUV) return false
        if (dstStrideY != other.dstStrideY) return false
        if (dstStrideUV != other.dstStrideUV) return false
        if (rowStrideY != other.rowStrideY) return false
        if (rowStrideU != other.rowStrideU) return false
        if (rowStrideV != other.rowStrideV) return false
        if (pixelStrideY != other.pixelStrideY) return false
        if (pixelStrideU != other.pixelStrideU) return false
        if (pixelStrideV != other.pixelStrideV) return false
        if (bytesPerPixel != other.bytesPerPixel) return false
        if (cropRect != other.cropRect) return false
        if (format != other.format) return false
        if (presentationTimeUs != other.presentationTimeUs) return false

        return true
    }

    /**
     * Folds the same fields as equals, so equal formats hash alike.
     */
    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        result = 31 * result + scaledWidth
        result = 31 * result + scaledHeight
        result = 31 * result + dstLengthY
        result = 31 * result + dstLengthUV
        result = 31 * result + dstStrideY
        result = 31 * result + dstStrideUV
        result = 31 * result + rowStrideY
        result = 31 * result + rowStrideU
        result = 31 * result + rowStrideV
        result = 31 * result + pixelStrideY
        result = 31 * result + pixelStrideU
        result = 31 * result + pixelStrideV
        result = 31 * result + bytesPerPixel
        result = 31 * result + cropRect.hashCode()
        result = 31 * result + format
        result = 31 * result + presentationTimeUs.hashCode()
        return result
    }

    override fun toString(): String {
        return "YuvFormat(width=$width, height=$height, scaledWidth=$scaledWidth, scaledHeight=$scaledHeight, dstLengthY=$dstLengthY, dstLengthUV=$dstLengthUV, dstStrideY=$dstStrideY, dstStrideUV=$dstStrideUV, rowStrideY=$rowStrideY, rowStrideU=$rowStrideU, rowStrideV=$rowStrideV, pixelStrideY=$pixelStrideY, pixelStrideU=$pixelStrideU, pixelStrideV=$pixelStrideV, bytesPerPixel=$bytesPerPixel, cropRect=$cropRect, format=$format, presentationTimeUs=$presentationTimeUs)"
    }

    companion object {
        /**
         * 从 Image 创建 YUV 格式信息
         */
        fun fromImage(
            image: Image,
            scaledWidth: Int,
            scaledHeight: Int,
            presentationTimeUs: Long
        ): YuvFormat {
            val width = image.width
            val height = image.height
            // The destination has no row padding: Y stride equals width and each chroma plane is
            // half as wide, so 1920x1080 gives strides 1920 and 960, dstLengthY 2,073,600 and
            // dstLengthUV 518,400. An odd width truncates, e.g. 1281 gives a UV stride of 640.
            val dstStrideY = width
            val dstStrideUV = width / 2
            val dstLengthY = width * height
            val dstLengthUV = dstLengthY / 4
            // YUV_420_888 images list their planes as Y, U, V; a row stride can exceed the width,
            // and a chroma pixel stride of 2 means U and V bytes are interleaved.
            val rowStrideY = image.planes[0].rowStride
            val rowStrideU = image.planes[1].rowStride
            val rowStrideV = image.planes[2].rowStride
            val pixelStrideY = image.planes[0].pixelStride
            val pixelStrideU = image.planes[1].pixelStride
            val pixelStrideV = image.planes[2].pixelStride
            // getBitsPerPixel(YUV_420_888) is 12, and integer division by 8 yields 1; it comes
            // from that constant, not from image.format.
            val bytesPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8
            val cropRect = image.cropRect
            val format = image.format

            // scaledWidth and scaledHeight are stored as passed; nothing here derives them from
            // the image.
            return YuvFormat(
                width = width,
                height = height,
                dstLengthY = dstLengthY,
                dstLengthUV = dstLengthUV,
                dstStrideY = dstStrideY,
                dstStrideUV = dstStrideUV,
                scaledWidth = scaledWidth,
                scaledHeight = scaledHeight,
                rowStrideY = rowStrideY,
                rowStrideU = rowStrideU,
                rowStrideV = rowStrideV,
                pixelStrideY = pixelStrideY,
                pixelStrideU = pixelStrideU,
                pixelStrideV = pixelStrideV,
                bytesPerPixel = bytesPerPixel,
                cropRect = cropRect,
                format = format,
                presentationTimeUs = presentationTimeUs,
            )
        }
    }
}
