/*
 * Converts video frames between packed ABGR, planar I420 and three-plane Android YUV 420 buffers
 * by calling functions in the native library "yuv-jni". All behaviour lives in the companion
 * object: its init block loads the library on first access, private external functions do the
 * pixel work, and public wrappers forward to them. The ByteArray wrappers treat a native result of
 * 0 as success and return the destination array; otherwise they log and return the source array
 * unchanged. The ByteBuffer wrappers return the native status code as is. Callers supply every
 * destination buffer, and no wrapper allocates or resizes one.
 */
package com.quavetia.plugin.media.component.yuv

import android.util.Log
import java.nio.ByteBuffer

/**
 * The class holds no state; every entry point is a member of its companion object Api.
 */
class LibyuvConverter {
    companion object Api {
        /**
         * Fixed at false, so the size and latency logs guarded by it are skipped; set it to true
         * to see them.
         */
        private val DEBUG = false

        /**
         * Runs when the companion is first touched, so the native library is bound before any
         * external function is called. If it cannot load, the failure is logged and each external
         * call throws UnsatisfiedLinkError instead.
         */
        init {
            try {
                System.loadLibrary("yuv-jni")
            } catch (e: UnsatisfiedLinkError) {
                // A literal tag is used because TAG is declared below this block, and companion
                // initializers run in textual order, so TAG is still unassigned here.
                Log.w("LibyuvConverter", "yuv-jni not loaded", e)
            }
        }

        private val TAG = LibyuvConverter::class.java.simpleName

        /**
         * Converts packed ABGR in src into I420 in dst; the wrapper treats 0 as success and any
         * other value as failure.
         */
        @JvmStatic
        private external fun nativeABGRToI420(
            src: ByteArray,
            srcWidth: Int,
            srcHeight: Int,
            dst: ByteArray,
            dstWidth: Int,
            dstHeight: Int
        ): Int

        @JvmStatic
        private external fun nativeI420ToABGR(
            src: ByteArray?,
            srcWidth: Int,
            srcHeight: Int,
            dst: ByteArray?,
            dstWidth: Int,
            dstHeight: Int
        ): Int

        /**
         * The only external function that is public, so callers can scale I420 directly and must
         * check the raw status code themselves, with no fallback to src.
         */
        @JvmStatic
        external fun nativeScaleI420(
            src: ByteArray?,
            srcWidth: Int,
            srcHeight: Int,
            dst: ByteArray?,
            dstWidth: Int,
            dstHeight: Int
        ): Int

        /** Rotates YUV image in the case of if rotation is needed  */
        @JvmStatic
        private external fun nativeRotateYuv(
            src: ByteArray?,
            srcWidth: Int,
            srcHeight: Int,
            dst: ByteArray?,
            dstWidth: Int,
            dstHeight: Int,
            rotation: Int
        ): Int

        /**
         * Reads a crop rectangle from three source planes described by row strides and one chroma
         * pixel stride, and writes rotated I420 into the three destination buffers.
         */
        @JvmStatic
        private external fun nativeConvertAndroid420ToI420EachPlane(
            srcY: ByteBuffer?,
            srcU: ByteBuffer?,
            srcV: ByteBuffer?,
            srcStrideY: Int,
            srcStrideU: Int,
            srcStrideV: Int,
            srcPixelStrideUv: Int,
            srcCropX: Int,
            srcCropY: Int,
            srcCropWidth: Int,
            srcCropHeight: Int,
            srcWidth: Int,
            srcHeight: Int,
            srcFormat: Int,
            dstY: ByteBuffer?,
            dstU: ByteBuffer?,
            dstV: ByteBuffer?,
            dstWidth: Int,
            dstHeight: Int,
            rotation: Int
        ): Int

        /**
         * Same inputs as the unscaled variant plus tempBuffer and a scaledWidth by scaledHeight
         * target size, with the same status-code return.
         */
        @JvmStatic
        private external fun nativeConvertAndroid420ToI420EachPlaneScaled(
            srcY: ByteBuffer?,
            srcU: ByteBuffer?,
            srcV: ByteBuffer?,
            tempBuffer: ByteBuffer?,
            srcStrideY: Int,
            srcStrideU: Int,
            srcStrideV: Int,
            srcPixelStrideUv: Int,
            srcCropX: Int,
            srcCropY: Int,
            srcCropWidth: Int,
            srcCropHeight: Int,
            srcWidth: Int,
            srcHeight: Int,
            srcFormat: Int,
            dstY: ByteBuffer?,
            dstU: ByteBuffer?,
            dstV: ByteBuffer?,
            dstWidth: Int,
            dstHeight: Int,
            scaledWidth: Int,
            scaledHeight: Int,
            rotation: Int
        ): Int

        /**
         * Returns dst on success; on failure it returns src, so a caller can test whether the
         * returned array is dst. For example, a nonzero native result gives back the very ABGR
         * array that was passed in, and dst may hold partial data.
         */
        fun convertABGRToI420(
            src: ByteArray,
            dst: ByteArray,
            srcWidth: Int,
            srcHeight: Int,
            dstWidth: Int,
            dstHeight: Int
        ): ByteArray? {
            if (DEBUG) {
                Log.d(
                    "LibyuvConverter",
                    "convertABGRToI420() - src.leng: ${src.size}, dst.leng: ${dst.size}"
                )
            }
            val result = nativeABGRToI420(src, srcWidth, srcHeight, dst, dstWidth, dstHeight)
            if (result != 0) {
                Log.d(TAG, "nativeABGRToI420() - failed. Return original source.")
                return src
            }
            return dst
        }

        /**
         * Same success and fallback rule as convertABGRToI420: dst when the native result is 0,
         * otherwise the original I420 src.
         */
        fun convertI420ToABGR(
            src: ByteArray,
            dst: ByteArray,
            srcWidth: Int,
            srcHeight: Int,
            dstWidth: Int,
            dstHeight: Int
        ): ByteArray? {
            if (DEBUG) {
                Log.d(
                    "LibyuvConverter",
                    "convertI420ToABGR() - src.leng: ${src.size}, dst.leng: ${dst.size}"
                )
            }
            val result = nativeI420ToABGR(src, srcWidth, srcHeight, dst, dstWidth, dstHeight)
            if (result != 0) {
                Log.d(TAG, "convertI420ToABGR() - failed. Return original source.")
                return src
            }
            return dst
        }

        /**
         * Despite the name, rotation is passed to native code unchanged rather than fixed at 90.
         */
        fun rotateYuv90(
            src: ByteArray,
            srcWidth: Int,
            srcHeight: Int,
            dst: ByteArray,
            dstWidth: Int,
            dstHeight: Int,
            rotation: Int
        ): ByteArray {
            // A rotation of 0 returns src at once without calling native code, so dst is left
            // untouched in that case.
            if (rotation == 0) {
                return src
            }
            val result = nativeRotateYuv(src, srcWidth, srcHeight, dst, dstWidth, dstHeight, rotation)
            // Any nonzero native result also returns src, so the caller cannot tell a skipped
            // rotation from a failed one by the returned array alone.
            if (result != 0) {
                Log.d(TAG, "rotateYuv90() - failed. Return original source.")
                return src
            }
            return dst
        }

        /**
         * Unlike the ByteArray wrappers, there is no fallback here: the native status code is
         * returned as is and the destination buffers are the only output.
         */
        fun convertAndroid420ToI420EachPlaneTimed(
            srcY: ByteBuffer,
            srcU: ByteBuffer,
            srcV: ByteBuffer,
            srcRowStrideY: Int,
            srcRowStrideU: Int,
            srcRowStrideV: Int,
            srcPixelStrideUv: Int,
            srcCropX: Int,
            srcCropY: Int,
            srcCropWidth: Int,
            srcCropHeight: Int,
            srcWidth: Int,
            srcHeight: Int,
            srcFormat: Int,
            dstBufferY: ByteBuffer,
            dstBufferU: ByteBuffer,
            dstBufferV: ByteBuffer,
            dstWidth: Int,
            dstHeight: Int,
            rotation: Int
        ): Int {
            // The start time is taken before the native call so the logged latency covers only the
            // conversion; it is logged only when DEBUG is true.
            val start = System.currentTimeMillis()
            val result = nativeConvertAndroid420ToI420EachPlane(
                srcY,
                srcU,
                srcV,
                srcRowStrideY,
                srcRowStrideU,
                srcRowStrideV,
                srcPixelStrideUv,
                srcCropX,
                srcCropY,
                srcCropWidth,
                srcCropHeight,
                srcWidth,
                srcHeight,
                srcFormat,
                dstBufferY,
                dstBufferU,
                dstBufferV,
                dstWidth,
                dstHeight,
                rotation
            )
            if (DEBUG) {
                Log.d(TAG, "convertAndroid420ToI420EachPlane latench ${System.currentTimeMillis() - start}")
            }
            return result
        }

        /**
         * Scaled counterpart of the timed conversion; tempBuffer is passed to native code along
         * with the destination planes, and the native status code is returned unchanged.
         */
        fun convertAndroid420ToI420EachPlaneScaledTimed(
            srcY: ByteBuffer,
            srcU: ByteBuffer,
            srcV: ByteBuffer,
            tempBuffer: ByteBuffer,
            srcRowStrideY: Int,
            srcRowStrideU: Int,
            srcRowStrideV: Int,
            srcPixelStrideUv: Int,
            srcCropX: Int,
            srcCropY: Int,
            srcCropWidth: Int,
            srcCropHeight: Int,
            srcWidth: Int,
            srcHeight: Int,
            srcFormat: Int,
            dstBufferY: ByteBuffer,
            dstBufferU: ByteBuffer,
            dstBufferV: ByteBuffer,
            dstWidth: Int,
            dstHeight: Int,
            scaledWidth: Int,
            scaledHeight: Int,
            rotation: Int
        ): Int {
            val start = System.currentTimeMillis()
            val result = nativeConvertAndroid420ToI420EachPlaneScaled(
                srcY,
                srcU,
                srcV,
                tempBuffer,
                srcRowStrideY,
                srcRowStrideU,
                srcRowStrideV,
                srcPixelStrideUv,
                srcCropX,
                srcCropY,
                srcCropWidth,
                srcCropHeight,
                srcWidth,
                srcHeight,
                srcFormat,
                dstBufferY,
                dstBufferU,
                dstBufferV,
                dstWidth,
                dstHeight,
                scaledWidth,
                scaledHeight,
                rotation
            )
            if (DEBUG) {
                // This message carries the same text as the unscaled variant's log, so the two
                // cannot be told apart in logs.
                Log.d(TAG, "convertAndroid420ToI420EachPlane latench ${System.currentTimeMillis() - start}")
            }
            return result
        }
    }
}
