/*
 * Runs human and face detection on raw image frames through a native tracking engine and keeps the
 * results in a shared model. Ctrl holds an optional KuruEngineWrapper and a ViewModel. Each
 * tracking call first syncs the image size: when the frame size changes, it rebuilds the gallery
 * matrix and pushes a new camera config to the engine. It then hands a native buffer pointer to
 * the engine, rebuilds humanModel and signals tracking completion in a finally block. Byte-array
 * entry points create the native pointer and release it afterward, while pointer entry points
 * leave the buffer to the caller.
 */
package com.linecorp.kuru.impl

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import com.linecorp.kale.android.filter.oasis.filter.utils.GLMatrix
import com.linecorp.kuru.KuruEngine
import com.linecorp.kuru.KuruEngineWrapper
import com.quavetia.plugin.media.b612.define.Orientation
import com.quavetia.plugin.media.compat.SizeCompat

class HumanDetection {
    /**
     * Every public call returns a neutral value (false, 0 or null) or does nothing when engine is
     * null, except updateSize and updateCameraConfig.
     */
    class Ctrl {
        var engine: KuruEngineWrapper? = null

        /**
         * The lambda reads the engine field each time it runs, so a later assignment to engine is
         * visible through vm.
         */
        val vm = ViewModel { engine }

        private var oddLastDetectHashId = -1
        private var evenLastDetectHashId = -1
        private var cacheLastDetectHashId = -1

        fun reset() {
            vm.humanModel.build()
        }

        fun track(
            bytes: ByteArray,
            w: Int, h: Int,
            mediaHashId: Int, currentPositionMs: Long,
            disableCache: Boolean
        ): Boolean {
            if (engine == null) {
                return false
            }
            // The rebuild runs only when the size changes, and the order matters:
            // buildMatrixForGallery reads imageSize, and updateCameraConfig reads both imageSize
            // and gm. For example, a 1080x1920 frame after 720x1280 frames rebuilds once, and
            // further 1080x1920 frames skip the rebuild.
            if (vm.imageSize.width == w && vm.imageSize.height == h) {
            } else {
                vm.setImageSize(w, h)
                vm.buildMatrixForGallery()
                updateCameraConfig()
            }
            // The pointer is released in finally, so it is freed whether tracking succeeds or
            // throws.
            val bytesPtr = engine!!.byteArrayToByteArrayPtr(bytes)
            try {
                engine!!.trackAndBuildModelPtr(
                    vm.humanModel, bytesPtr, 3, Orientation.PORTRAIT_0.direction, w, h,
                    mediaHashId, currentPositionMs, disableCache
                )
                vm.humanModel.build()
            } catch (e: java.lang.Exception) {
                Log.d("tttest", "error == " + e)
                return false
            } finally {
                engine!!.releaseByteArrayPtr(bytes, bytesPtr)
                // Completion is signalled in finally, so anything waiting on it is notified even
                // after a failure.
                KuruEngine.EngineStatus.notifyTrackingCompleted()
            }
            // The result comes from the model, not from the engine's return value. After an
            // exception the result is false.
            return vm.humanModel.faceDetected()
        }


        /**
         * Here the caller owns bytesPtr and nothing is released. Unlike the byte-array overload,
         * the result is the engine's return value, so 0 gives false even if the model reports a
         * face.
         */
        fun track(
            bytesPtr: Long,
            w: Int, h: Int,
            mediaHashId: Int, currentPositionMs: Long,
            disableCache: Boolean
        ): Boolean {
            if (engine == null) {
                return false
            }
            if (vm.imageSize.width == w && vm.imageSize.height == h) {
            } else {
                vm.setImageSize(w, h)
                vm.buildMatrixForGallery()
                updateCameraConfig()
            }
            return try {
                val filteredRet: Int = engine!!.trackAndBuildModelPtr(
                    vm.humanModel, bytesPtr, 3, Orientation.PORTRAIT_0.direction, w, h,
                    mediaHashId, currentPositionMs, disableCache
                )
                vm.humanModel.build()
                filteredRet > 0
            } catch (e: java.lang.Exception) {
                Log.d("tttest", "error == " + e)
                false
            } finally {
                KuruEngine.EngineStatus.notifyTrackingCompleted()
            }
        }

        fun trackOrApplyLatest(
            bytesPtr: Long,
            w: Int, h: Int,
            mediaHashId: Int, currentPositionMs: Long,
            disableCache: Boolean
        ): Boolean {
            if (engine == null) {
                return false
            }
            if (vm.imageSize.width == w && vm.imageSize.height == h) {
            } else {
                vm.setImageSize(w, h)
                vm.buildMatrixForGallery()
                updateCameraConfig()
            }
            return try {
                // This follows the same flow as the pointer track call but uses the engine's
                // trackOrApplyLatest, and it returns false on an exception without logging it.
                val filteredRet: Int = engine!!.trackOrApplyLatest(
                    vm.humanModel, bytesPtr, 3, Orientation.PORTRAIT_0.direction, w, h,
                    mediaHashId, currentPositionMs, disableCache
                )
                vm.humanModel.build()
                filteredRet > 0
            } catch (e: java.lang.Exception) {
                false
            } finally {
                KuruEngine.EngineStatus.notifyTrackingCompleted()
            }
        }


        /**
         * 멀티 트랙
         */
        fun trackMulti(bytes: ByteArray, w: Int, h: Int) {
            if (engine == null) {
                return
            }
            // The Boolean result from trackMultiInternal is dropped, so callers learn of success
            // only through humanModel.
            val bytesPtr = engine!!.byteArrayToByteArrayPtr(bytes)
            try {
                trackMultiInternal(bytesPtr, w, h)
            } finally {
                engine!!.releaseByteArrayPtr(bytes, bytesPtr)
            }
        }

        private fun trackMultiInternal(bytesPtr: Long, w: Int, h: Int): Boolean {
            if (engine == null) {
                return false
            }
            if (vm.imageSize.width != w || vm.imageSize.height != h) {
                vm.setImageSize(w, h)
                vm.buildMatrixForGallery()
                updateCameraConfig()
            }
            return try {
                // This passes 6 where the single-track calls pass 3, a fixed 0L timestamp and
                // nulls for the remaining arguments, so no media hash or cache flag reaches the
                // engine.
                val filteredRet: Int = engine!!.trackAndBuildModelPtrMulti(
                    vm.humanModel, bytesPtr, 6, Orientation.PORTRAIT_0.direction, w, h,
                    0L, null, null, 0.0, null
                )
                vm.humanModel.build()
                filteredRet > 0
            } catch (e: java.lang.Exception) {
                Log.d("tttest", "error == " + e)
                false
            } finally {
                KuruEngine.EngineStatus.notifyTrackingCompleted()
            }
        }

        /**
         * 미리 검출을 하고 그에 해당하는 struct 를 cache에 저장한다.
         */
        fun preDetectAndAddCache(
            bytes: ByteArray,
            w: Int,
            h: Int,
            mediaHashId: Int,
            currentPositionMs: Long
        ): Int {
            if (engine == null) {
                return 0
            }
            if (vm.imageSize.width == w && vm.imageSize.height == h) {
            } else {
                vm.setImageSize(w, h)
                vm.buildMatrixForGallery()
                updateCameraConfig()
            }
            val bytesPtr = engine!!.byteArrayToByteArrayPtr(bytes)
            // The result is 0 both when the engine is missing and when the call throws, so 0
            // cannot tell those cases apart from an engine result of 0. Orientation is passed as
            // degree.toInt() here, where the track calls pass direction.
            val ret: Int = try {
                engine!!.preDetectAndAddCache(
                    vm.humanModel, bytesPtr, 1, Orientation.PORTRAIT_0.degree.toInt(), w, h,
                    mediaHashId, currentPositionMs
                )
            } catch (e: Exception) {
                Log.d("tttest", "addCache error == " + e)
                0
            } finally {
                engine!!.releaseByteArrayPtr(bytes, bytesPtr)
                KuruEngine.EngineStatus.notifyTrackingCompleted()
            }
            return ret
        }

        /**
         * The result is null when no engine is set. Otherwise it is whatever size the engine
         * reports for that media hash and position.
         */
        fun getCacheSize(mediaHashId: Int, currentPositionMs: Long, srcSize: SizeCompat): Size? {
            val ret: Size? = if (engine != null) {
                engine!!.getCacheDataSize(
                    mediaHashId, currentPositionMs,
                    srcSize.width, srcSize.height
                )
            } else {
                null
            }
            return ret
        }

        fun release() {
            if (engine != null) {
                engine!!.release()
            }
            // resetTime runs even without an engine, so the model's timing is cleared in every
            // case.
            vm.humanModel.resetTime()
        }

        fun updateSize(width: Int, height: Int) {
            if (vm.imageSize.width != width || vm.imageSize.height != height) {
                vm.setImageSize(width, height)
                vm.buildMatrixForGallery()
                updateCameraConfig()
            }
        }

        /**
         * The engine is dereferenced with !!, so it must be non-null before this runs. Callers
         * inside Ctrl check that first, but updateSize does not.
         */
        fun updateCameraConfig() {
            val cc = vm.cc
            cc.isFaceFront = false
            cc.previewWidth = vm.imageSize.width
            cc.previewHeight = vm.imageSize.height
            vm.preview.set(
                cc.previewWidth,
                cc.previewHeight
            )
            // The matrix comes from gm, which buildMatrixForGallery sets, so that method must run
            // before this one to match the current size.
            val matrix = vm.gm.getM()
            cc.matrix = matrix


            cc.mode = vm.mode.ordinal
            engine!!.mCameraConfig = cc
            engine!!.setCameraConfig()
        }


        fun videoInstanceReset() {
            engine?.resetSensetimeVideoInstances()
        }
    }

    /**
     * This holds the size, matrix and config state that Ctrl mutates and reads on every call.
     * humanModel receives this instance.
     */
    class ViewModel(val getKuruEngineWrapper: () -> KuruEngineWrapper?) {
        var sensetimeDir = Orientation.PORTRAIT_0
        var preview: Size = Size()
        var orientation: CameraDisplayOrientationHelper.Result = CameraDisplayOrientationHelper.Result()
        var cc: KuruEngineWrapper.CameraConfig = KuruEngineWrapper.CameraConfig()
        val humanModel: HumanModel = HumanModel(this)

        var shapeMatrix: Matrix = Matrix()
        var vertexMatrix: Matrix = Matrix()
        var matrix: Matrix = Matrix()
        var gm: GLMatrix = GLMatrix()


        var imageSize: Size = Size()
        var imageInHighResolution: Bitmap? = null
        var galleryImage: Bitmap? = null

        var imageSizeInHighResolution = Size()

        fun isHighAvailable(): Boolean {
            return !imageSizeInHighResolution.isEmpty
        }

        /**
         * Returns imageSize for previews or when isHighAvailable is false, and otherwise returns
         * the high-resolution size.
         */
        fun getImageSize(isPreview: Boolean): Size {
            return if (isPreview || !isHighAvailable()) {
                imageSize
            } else {
                imageSizeInHighResolution
            }
        }


        /**
         * Maps pixel coordinates to GL clip space. Scaling by 1/w and 1/h gives the range 0 to 1,
         * the rotation by 0 leaves points unchanged, and shifting by -0.5 then scaling by (2, -2)
         * gives the range -1 to 1 with y flipped. For w=1000, h=500: pixel (1000,0) becomes (1,0),
         * then (0.5,-0.5), then (1,1); pixel (0,500) ends at (-1,-1).
         */
        fun buildMatrixForGallery() {
            shapeMatrix.reset()
            val w = imageSize.width
            val h = imageSize.height

            shapeMatrix.postScale(1f / w, 1f / h)
            shapeMatrix.postRotate(0f, 0.5f, 0.5f)

            vertexMatrix.reset()
            vertexMatrix.postTranslate(-0.5f, -0.5f)
            vertexMatrix.postScale(2f, -2f)

            // shapeMatrix is applied first and vertexMatrix after it. Reversing the order would
            // scale the offset by 2 and stop mapping to the -1 to 1 range.
            matrix.set(shapeMatrix)
            matrix.postConcat(vertexMatrix)

            gm.set(matrix)
        }

        var imageBytes: ByteArray? = null

        /**
         * This updates imageSize without rebuilding matrices or the camera config, so a later Ctrl
         * call with the same dimensions skips that rebuild.
         */
        fun setImage(image: Bitmap) {
            galleryImage = image
            imageSize.width = image.width
            imageSize.height = image.height
        }

        fun setImageSize(w: Int, h: Int) {
            imageSize.width = w
            imageSize.height = h
        }

        var mode: KuruEngineWrapper.CameraConfig.Mode = KuruEngineWrapper.CameraConfig.Mode.VIDEO


        var trackingCount = 0

    }
}
