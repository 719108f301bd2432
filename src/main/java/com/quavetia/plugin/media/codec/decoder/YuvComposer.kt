/*
 * Converts an Android YUV 420 frame into I420 planes through LibyuvConverter. The frame arrives as
 * three plane buffers with row and pixel strides, and every size, stride and crop edge is read
 * from one YuvFormat. composeYuv420 keeps the source size. composeYuvWithTemp also passes a
 * caller-supplied temporary buffer and scaledWidth by scaledHeight. Both return the converter's
 * integer result.
 */
package com.quavetia.plugin.media.codec.decoder

import android.util.Log
import com.quavetia.plugin.media.codec.common.YuvFormat
import com.quavetia.plugin.media.component.yuv.LibyuvConverter
import java.nio.ByteBuffer

class YuvComposer {
    companion object {

        /**
         * DEBUG is always false here, so none of the log calls in this class run.
         */
        private val DEBUG: Boolean = false

        fun composeYuv420(
            yuvFormat: YuvFormat,
            srcBufferY: ByteBuffer, srcBufferU: ByteBuffer, srcBufferV: ByteBuffer,
            dstBufferY: ByteBuffer, dstBufferU: ByteBuffer, dstBufferV: ByteBuffer
        ): Int {
            if (DEBUG) Log.d(
                "YuvComposer", "composeYuvAndroid420YuvLib $yuvFormat"
            )

            // U and V both receive dstStrideUV, so the two chroma destinations share one stride.
            // The apply block only logs, so the converter's value is returned unchanged.
            return LibyuvConverter.convertAndroid420ToI420EachPlaneTimed(
                srcBufferY, srcBufferU, srcBufferV,
                yuvFormat.width, yuvFormat.height,
                yuvFormat.rowStrideY, yuvFormat.rowStrideU, yuvFormat.rowStrideV,
                yuvFormat.pixelStrideU, yuvFormat.pixelStrideV,
                yuvFormat.cropRect.left, yuvFormat.cropRect.top,
                yuvFormat.cropRect.right, yuvFormat.cropRect.bottom,
                dstBufferY, dstBufferU, dstBufferV,
                yuvFormat.dstStrideY, yuvFormat.dstStrideUV, yuvFormat.dstStrideUV
            ).apply {
                if (DEBUG) Log.d(
                    "YuvComposer", "composeYuvAndroid420YuvLib $this"
                )
            }
        }

        fun composeYuvWithTemp(
            yuvFormat: YuvFormat,
            srcBufferY: ByteBuffer, srcBufferU: ByteBuffer, srcBufferV: ByteBuffer,
            tempbuffer: ByteBuffer,
            dstBufferY: ByteBuffer, dstBufferU: ByteBuffer, dstBufferV: ByteBuffer
        ): Int {
            if (DEBUG) Log.d(
                "YuvComposer", "composeYuvAndroid420YuvLib $yuvFormat"
            )

            // The arguments match composeYuv420 except for two changes. The temp buffer comes
            // right after the source planes, and the scaled width and height are appended last.
            return LibyuvConverter.convertAndroid420ToI420EachPlaneScaledTimed(
                srcBufferY, srcBufferU, srcBufferV, tempbuffer,
                yuvFormat.width, yuvFormat.height,
                yuvFormat.rowStrideY, yuvFormat.rowStrideU, yuvFormat.rowStrideV,
                yuvFormat.pixelStrideU, yuvFormat.pixelStrideV,
                yuvFormat.cropRect.left, yuvFormat.cropRect.top,
                yuvFormat.cropRect.right, yuvFormat.cropRect.bottom,
                dstBufferY, dstBufferU, dstBufferV,
                yuvFormat.dstStrideY, yuvFormat.dstStrideUV, yuvFormat.dstStrideUV,
                yuvFormat.scaledWidth, yuvFormat.scaledHeight
            ).apply {
                if (DEBUG) Log.d(
                    "YuvComposer", "composeYuvAndroid420YuvLib $this"
                )
            }
        }
    }
}
