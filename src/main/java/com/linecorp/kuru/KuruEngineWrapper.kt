/*
 * Wraps a native rendering engine whose libraries the companion loads once, under one
 * ReentrantLock shared by every instance. initialize creates the engine, pushes Kotlin config
 * objects through external setters and publishes CREATED on status. Per-frame work then runs
 * through updateFrame, moveFrame or updateElapsedAndFrame, and callers bracket engine work with
 * lock/unlock or buildSafeRunnable. The touch extension functions gate MotionEvents on
 * engineStatus.touchActivated and on vm's valid rect, normalize coordinates against vm's normalize
 * rect and forward them. The GL readback helpers use GLES20 directly, so they need a current GL
 * context on the calling thread.
 */
@file:JvmName("KuruEngineWrapper_Kt")

package com.linecorp.kuru

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import android.opengl.GLES20
import android.util.Log
import android.view.MotionEvent
import com.linecorp.b612.android.utils.DeviceInfo
import com.linecorp.b612.android.utils.DeviceLevel
import com.linecorp.kale.android.config.DeviceConfig
import com.linecorp.kale.android.filter.oasis.filter.utils.VoidType
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.HumanModel
import com.linecorp.kuru.impl.Size
import com.linecorp.kuru.impl.TrackerHolder
import com.linecorp.kuru.sound.KuruSoundExtension
import com.linecorp.kuru.utils.ArrayUtil
import com.linecorp.kuru.utils.KuruLogging
import com.quavetia.stuckyi.data.sticker.SequenceSticker
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.sticker.StickerHelper
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustItem
import com.sensetime.slam.SLAMData
import com.sensetime.stmobileapi.ContentModel
import com.sensetime.stmobileapi.SenseTimeTracker
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import unnamed.ChromakeyState
import unnamed.EffectSceneManager
import unnamed.EnhanceSceneCache
import unnamed.StorageRoots
import unnamed.TextureCopyRenderer
import unnamed.KuruSceneManager
import unnamed.LutAsset
import unnamed.NativeLibraryLoader
import unnamed.StickerTextRegistry
import unnamed.StoragePaths
import unnamed.TextureCache4
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * Every touch entry point below returns early while this flag is false; touchActivated starts
 * false and changes only through EngineStatus.setTouchActivated.
 */
private fun KuruEngineWrapper.ableToTouch(): Boolean {
    val b = engineStatus.touchActivated.value ?: false
    return b
}

/**
 * True only while the type is in countTypes, which setCountTypeEnabled fills and empties.
 */
fun KuruEngineWrapper.enabled(type: KuruEngineWrapper.CountType) = countTypes.contains(type)

/**
 * True only when touch is active, a down is in progress, the pointer at vm.actionIdx lies in
 * touchRectForValid, and at least one more pointer follows it; for example actionIdx 0 with two
 * pointers gives true.
 */
fun KuruEngineWrapper.isMultiTouchMove(e: MotionEvent): Boolean {

    if (!ableToTouch()) return false

    if (!vm.isDown) return false

    // validation
    if (!vm.isValid(e, vm.actionIdx)) return false

    // mutli touch
    return e.pointerCount > vm.actionIdx + 1
}

/**
 * Returns true only when the down was forwarded and isDown set. The normalized point must fall
 * inside one of engineStatus.touchRects, unless mUsePlatformTextureViewTransform is true (its
 * default), in which case any point that passed isValid is accepted.
 */
fun KuruEngineWrapper.onTouchDown(e: MotionEvent): Boolean {

    if (!ableToTouch()) return false

    // validation
    if (!vm.isValid(e, vm.actionIdx)) return false

    // With touchRectForNormalize (100, 200, 500, 600), a touch at (300, 400) becomes (0.5, 0.5).
    val v = vm.normalize(e, vm.actionIdx)
    if (engineStatus.canTouch(v) || this.mUsePlatformTextureViewTransform) {
        // kuru touchDown
        kuruTouchDown(v.x, v.y, e.eventTime)

        // isDown gates onTouchMove and isMultiTouchMove and is cleared only in onTouchUp.
        vm.isDown = true
        return true
    }

    KuruLogging.CUR_LOG.warn("v = $v is not touch area")

    return false
}

/**
 * Only the pointer at actionIdx is checked against the valid rect; when a second pointer follows
 * it, both are normalized and sent as one multi-touch move, otherwise a single-pointer move is
 * sent.
 */
fun KuruEngineWrapper.onTouchMove(e: MotionEvent) {

    if (!ableToTouch()) return

    if (!vm.isDown) return

    // validation
    if (!vm.isValid(e, vm.actionIdx)) {
        return
    }

    // mutli touch
    if (e.pointerCount > vm.actionIdx + 1) {
        val v1 = vm.normalize(e, vm.actionIdx)
        val v2 = vm.normalize(e, vm.actionIdx + 1)
        kuruMultiTouchMove(v1.x, v1.y, v2.x, v2.y, e.eventTime)
        KuruLogging.K_LOG.info("kuruMultiTouchMove v1 = ${v1.toString()}, v2 = ${v2.toString()}")
        // Every multi-touch move also pushes true to multiTouchInvalid, the same signal
        // onMultiTouchViewInvaild sends.
        vm.multiTouchInvalid.onNext(true)
    } else {

        val v = vm.normalize(e, vm.actionIdx)
        kuruTouchMove(v.x, v.y, e.eventTime)
        KuruLogging.K_LOG.info("kuruTouchMove v = ${v.toString()}")
    }

}

/**
 * Unlike down and move, this skips the isDown and rect checks, so every up or cancel is forwarded
 * while touch is active.
 */
fun KuruEngineWrapper.onTouchUp(e: MotionEvent) {

    if (!ableToTouch()) return

    // on release or cancel pass the pointer count, otherwise 1
    val pointerIndex = when (e.action) {
        MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> e.pointerCount
        MotionEvent.ACTION_POINTER_UP -> e.pointerCount
        else -> 1
    }
    kuruTouchUp(pointerIndex)
    // isDown is cleared only when the value passed is 1: a single-pointer UP passes pointerCount 1
    // and clears it, while a CANCEL with two pointers passes 2 and leaves it set.
    if (pointerIndex == 1) {

        vm.isDown = false
    }
}


/**
 * Owns the engine handle, the config objects it pushes to native code, the scene and texture
 * providers, and the touch view model; licensePath becomes the sensetimeLicensePath of the
 * DeviceConfig sent in updateDeviceConfig.
 */
class KuruEngineWrapper(val licensePath: String) {

    companion object {

        private val TAG = KuruEngineWrapper::class.java.simpleName

        private val externalDirectory = "${StorageRoots.externalRoot.absolutePath}/sticker/"

        /**
         * One lock for every instance; lock() and unlock() below wrap it, and being reentrant it
         * can be taken again by a thread already holding it.
         */
        val lock = ReentrantLock()
        /**
         * Set to true only if all four library loads succeed; unlock checks it before calling into
         * the engine's static status.
         */
        var loaded = AtomicBoolean(false)

        /**
         * Runs on first use of the companion; a throw from any load stops the remaining loads, is
         * logged and swallowed, and leaves loaded false.
         */
        init {
            try {
                NativeLibraryLoader.load(KuruContext.context, "opencv_java4")
                NativeLibraryLoader.load(KuruContext.context, "kuru")
                NativeLibraryLoader.load(KuruContext.context, "st_mobile")
                NativeLibraryLoader.load(KuruContext.context, "native-lib")

                loaded.set(true)
            } catch (t: Throwable) {
                KuruLogging.CUR_LOG.warn(t)
            }
        }

        private const val USE_BUILTIN_DIST_IN_SCRIPT = "useBuiltInDistortionInScript"

        val UNI_DISTORTION_PATH = "asset://kuru/distortions/uni.json"
        val UNI_DISTORTION_V2_PATH = "asset://kuru/distortions/uni_v2.json"

        val MESH_CONTOUR_CHIC_JSON_PATH = "makeup/mesh_contour_chic.json"
        val MESH_CONTOUR_NATURAL_JSON_PATH = "makeup/mesh_contour_natural.json"

        /**
         * 300 MiB, that is 314572800 bytes.
         */
        const val DEFAULT_TEXTURE_CACHE_LIMIT = 300L * 1024 * 1024
    }

    /**
     * Holds the global lock for the whole setup, runs it inside KuruEngine.runWithSafeState, and
     * always unlocks and stops the profiler in finally. kuruEngine and its handle must be assigned
     * before firstFrame, which calls frame() on kuruEngine. Because the handle is still 0 when
     * lock() runs here, active() is not called for this first lock.
     */
    fun initialize(textureCacheLimit: Long = DEFAULT_TEXTURE_CACHE_LIMIT, onGLOutOfMemoryError: (() -> Unit)? = null) {
        lock()
        KuruLogging.PROFILER.tick()
        try {
            KuruEngine.runWithSafeState {
                KuruEngine.initialize(externalDirectory, StickerHelper.getKuruInternalDir())

                kuruEngine = KuruEngine()
                kuruEngineHandle = kuruEngine.handle
                setUsePlatformViewTransform(mUsePlatformTextureViewTransform)
                initKuru(InitParam.INSTANCE)
                sound = KuruSoundExtension()
                firstFrame()
                setServiceConfig(ServiceConfig.INSTANCE)
                updateDeviceConfig()
                // CREATED is published before deviceLevel, the texture cache limit and the
                // out-of-memory callback are set, so a subscriber reacting at once can still see
                // LEVEL_UNKNOWN.
                status.onNext(Status.CREATED)
                deviceLevel = DeviceInfo.getDeviceLevel()
                setTextureCacheLimitInBytes(textureCacheLimit)

                engineStatus.onGLOutOfMemory = onGLOutOfMemoryError
            }
        } finally {
            unlock()
            KuruLogging.PROFILER.tockWithInfo("===== [+] KuruEngine.initialize() $this")
        }
    }


    /**
     * Starts at NOT_INIT; initialized() treats every other value, DESTROYED included, as
     * initialized.
     */
    val status = BehaviorSubject.createDefault(Status.NOT_INIT)
    /**
     * Keeps only the new sticker id and blanks the per-sticker fields before pushing the whole
     * config to native code; maleMakeupOptimization, noUsingFilterOnEdit and persistentConfig are
     * not touched and keep earlier values.
     */
    fun updateCustomKuruConfig(stickerId: Long) {
        mKuruConfig.stickerId = stickerId
        mKuruConfig.stickerConfig.apply {
            this.imageFilesExtRenamed = false
            this.encryptionSuffix = ""
            this.countScene = true
            this.path = ""
            this.fromCategoryIndexType = ""
            this.seekMode = true
            this.triggerMaxDurations = longArrayOf()
            this.triggerTypeArray = intArrayOf()
            this.maxFrameCount = 0
        }
        setKuruConfig(mKuruConfig)
    }

    private fun getResourceModelDir(name: String) : File {
        val resourceModelDir = StoragePaths.resourceModelPath
        // For "face.zip" this yields resourceModelPath/face.
        return File("$resourceModelDir/${getUnzipFilePath(name)}")
    }

    private fun getUnzipFilePath(path : String) : String{
        // Replaces every ".zip" in the string, not only a trailing one.
        return path.replace(".zip", "")
    }

    /**
     * The path is returned whether or not the file exists; a missing file is only logged.
     */
    fun getResourcePathFromZip(name: String, modelName: String): String {
        val path = getResourceModelDir(name).path + "/${modelName}"
        Log.d(TAG, "getResourcePathFromZip path : ${path}")
        val file = File(path)
        if (!file.exists()) {
            Log.d(TAG, "no exists : ${path}")

        }
        return path
    }

    /**
     * Only the one key maps to an asset; any other name gives null.
     */
    fun getResourcePath(name: String): String? {
        return when (name) {
            "NALBI_BOKEH_KERNEL" -> "asset://nalbi/bokek_kernel.png"
            else -> null
        }
    }

    fun getContentModelPath(name: String): String {
        if (!ContentModel.values().map { it.name }.contains(name)) {
            return ""
        }

        val contentModel = ContentModel.valueOf(name)
        return if (contentModel.isDownloadable) {
            StoragePaths.contentModelPath + contentModel.resourceName
        } else {
            "asset://" + contentModel.resourceName
        }
    }

    var mCameraConfig = CameraConfig()
    var mKuruConfig = KuruConfig()
    var mRenderConfig = RenderConfig()
    var mSceneRenderConfig = SceneRenderConfig()
    var lastElapsedTime = 0f
    var videoSequenceConfig = VideoSequenceConfig()
    var engineStatus = EngineStatus()
    /**
     * Read by initialize, which sends it to native code, and by onTouchDown, where true lets
     * touches bypass the touchRects check.
     */
    var mUsePlatformTextureViewTransform = true
    val ableToUseViewTransform: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    private val deviceConfig = DeviceConfig().apply { sensetimeLicensePath = licensePath }
    val resetView: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    var vm = ViewModel()
    /**
     * Filled in unlock only while KuruContext.logging is on.
     */
    private val memoryMonitor = MemoryMonitor()

    var lastFilterStrength = 1f
    var lastStickerSliderStrength = 1f
    var lastStickerSliderHashMap = hashMapOf<String, Float>()
    private var currentSticker: Sticker? = null

    var sound: KuruSoundExtension? = null
    var bufferCache = FrameBufferPool()
    /**
     * Created on first GL readback by prepareBuffer; each readback writes a new framebuffer id
     * into its single slot.
     */
    private var bufferId: IntArray? = null
    var seekEnable: Boolean = true

    val transitionSceneProvider = EnhanceSceneCache()
    val textCollageSceneProvider = KuruSceneManager()
    val effectSceneProvider = EffectSceneManager()
    val filterSceneProvider = EffectSceneManager()
    val textResourceProvider = StickerTextRegistry()
    val chromakeyFrameProvider = ChromakeyState()
    val collageTextFrameProvider = TextureCopyRenderer()
    val imageTextureProvider = TextureCache4()

    /**
     * Stays KuruEngine.NULL until initialize replaces it; only this class can assign it.
     */
    var kuruEngine: KuruEngine = KuruEngine.NULL
        private set
    var kuruEngineHandle = 0L
    var humanModel : HumanModel? = null
    var deviceLevel: DeviceLevel = DeviceLevel.LEVEL_UNKNOWN

    /**
     * Every call must be matched by unlock(). The engine is activated only once a nonzero handle
     * exists.
     */
    fun lock() {
        lock.lock()
        if (kuruEngineHandle != 0L)
            kuruEngine.active()
    }

    /**
     * The end-of-frame notice and the logging statistics run before the lock is released, so they
     * still run under it.
     */
    fun unlock() {
        if (loaded.get()) {
            KuruEngine.EngineStatus.notifyEndOfFrame()
        }

        if (KuruContext.logging) {
            kuruEngine.engineStatistics.populate()
            populateMemoryMonitor(memoryMonitor)
        }
        lock.unlock()
    }

    fun setUniDetailWeight1(name: String, value: Float) {
        setUniDetailWeight(name, value)
        if (KuruContext.logging) {
            KuruLogging.K_LOG.debug("===== setUniDetailWeight (${name}) = ${value}")
        }
    }

    fun getTextureCacheLimitInBytes() = KuruEngine.MemoryMonitor.textureCacheLimitInBytes

    fun setTextureCacheLimitInBytes(limit: Long) {
        KuruEngine.MemoryMonitor.setTextureCacheLimitInBytesEx(limit)
    }

    fun checkResume() {
        // Reads vm.ableToUpdateRendering each frame: false pauses, true resumes. resume() acts
        // only from PAUSE or STOP, so right after initialize (CREATED) it changes nothing.
        if (!vm.ableToUpdateRendering.value!!) {
            pause()
        } else {
            resume()
        }
    }

    /**
     * Returns without rendering until status has left NOT_INIT.
     */
    fun updateFrame() {
        if (!initialized())
            return

        checkResume()
        updateElapsedAndFrame()
    }

    fun clearTextureCache() {
        KuruEngine.CacheManager.clearTextureCache()
    }

    private fun initialized(): Boolean {
        return status.value!!.initialized()
    }

    /**
     * Stores the caller's elapsedTime in lastElapsedTime while the engine clock moves by its own
     * updateElapsedTime. updateElapsedAndFrame instead feeds the engine's value back through
     * setElapsed.
     */
    fun moveFrame(elapsedTime: Float) {
        checkResume()
        kuruEngine.updateElapsedTime()

        lastElapsedTime = elapsedTime
        kuruEngine.frame()
    }

    fun updateElapsedAndFrame() {
        val elapsed = kuruEngine.updateElapsedTime()
        lastElapsedTime = elapsed
        kuruEngine.setElapsed(elapsed)
        kuruEngine.frame()
    }

    fun activateSticker(stickerId: Long, fromCategoryIndexType: String? = null) {
        KuruEngine.StickerConfig.activate(stickerId, fromCategoryIndexType)
    }

    /**
     * Sets, in order, the engine seek flag, the active sticker, its seek mode and its frame time,
     * then optionally the engine clock. The four video-sequence values are sent every time: with a
     * null param they are 0, -1, -1, -1.
     */
    fun seekEnableEx(seekEnable: Boolean, elapsedTime: Float, stickerId: Long, fromCategoryIndexType: String? = null, videoSequenceConfigParam: VideoSequenceConfig.Param? = null, needUpdateEngineElapsedTime: Boolean = false) {
        kuruEngine.engineStatus.setSeekEnabledEx(seekEnable)
        KuruEngine.StickerConfig.activate(stickerId, fromCategoryIndexType)
        KuruEngine.StickerConfig.setSeekMode(seekEnable)
        KuruEngine.StickerConfig.frame(elapsedTime)
        if (needUpdateEngineElapsedTime) {
            updateEngineElapsedTime(elapsedTime)
        }
        if(videoSequenceConfigParam == null) {
            videoSequenceConfig.reset()
        } else {
            videoSequenceConfig.update(videoSequenceConfigParam)
        }
        setVideoSequenceConfig(videoSequenceConfig.frameTypeValue, videoSequenceConfig.totalFrameCount, videoSequenceConfig.loopStartIndex, videoSequenceConfig.loopEndIndex)
    }

    /**
     * stickerItems.first() throws on an empty list. Times are in microseconds at 33333 per frame.
     * Max frameCount 300 and durationUs 20000000 give 9999900. The limit is 100 frames, 3333300.
     * jump is 3.0, so frameTime is 99999 and the loop renders 100 steps, each seeked to time/1000
     * as a float.
     */
    fun prepareBackgroundResource(stickerItems: List<StickerItem>, kuruSceneWrapper: KuruSceneWrapper, width: Int, height: Int, durationUs: Long, maxTextureCacheSizeMb: Float, limitFrameCount: Int = 100) {
        val item = stickerItems.first()
        val stickerId = item.owner.stickerId
        val groupFrameBuffer = GroupFrameBuffer.getDefaultGroupFrameBuffer()
        // Binding first sends the rendered scenes into the group framebuffer, whose texture id is
        // then given to bufferCache; it is unbound once the loop ends.
        groupFrameBuffer.bind()

        bufferCache.setSceneFrameBuffer(groupFrameBuffer.textureId)
        seekEnableEx(true, 0f, stickerId)

        val frameFrameCount = stickerItems.map { it.frameCount }.maxOrNull()
        val stickerFrameMaxTimeMs = frameFrameCount?.times(33333L)?.coerceAtMost(durationUs) ?: 0L
        val totalDuration = limitFrameCount * 33333L
        updateCurrentSticker(item.owner)
        val frameTime = if (stickerFrameMaxTimeMs > totalDuration) {
            val jump = stickerFrameMaxTimeMs.toDouble() / totalDuration.toDouble()
            33333L * Math.ceil(jump).toLong()
        } else 33333L
        val memoryMonitor = MemoryMonitor()
        for (time in 0 until stickerFrameMaxTimeMs step frameTime) {
            populateMemoryMonitor(memoryMonitor)
            // Stops early once texture memory passes 90% of the limit, for example above 180 MB
            // when the limit is 200. A null size counts as 0.
            if ((memoryMonitor.sizeMb(MemoryMonitor.Type.TEXTURE) ?: 0f) > 0.9f * maxTextureCacheSizeMb) {
                break
            }
            val elapsedTime = (time / 1000L).toFloat()
            seekEnableEx(true, elapsedTime, item.owner.stickerId)
            kuruSceneWrapper.renderScene(-1, width, height)
        }
        notifyEndOfRenderStickerConfig()
        groupFrameBuffer.unbindAndGetTexture()
        updateCurrentSticker(null)
    }

    fun renderOnceForPrepare(sticker: Sticker, kuruSceneWrapper: KuruSceneWrapper, width: Int, height: Int) {
        val stickerId = sticker.stickerId
        val groupFrameBuffer = GroupFrameBuffer.getDefaultGroupFrameBuffer()
        if (groupFrameBuffer.textureId == -1) {
            /**
             * 만약에 캐싱된 버퍼가 없다면, 새로 만들어서 적용합니다.
             */
            groupFrameBuffer.bind()
            groupFrameBuffer.unbindAndGetTexture()
        }

        bufferCache.setSceneFrameBuffer(groupFrameBuffer.textureId)
        seekEnableEx(true, 0f, stickerId)
        // Setting the sticker before rendering makes isAlways answer for it during the render; it
        // is cleared again afterwards.
        updateCurrentSticker(sticker)
        kuruSceneWrapper.renderScene(-1, width, height)
        notifyEndOfRenderStickerConfig()

        groupFrameBuffer.unbindAndGetTexture()
        updateCurrentSticker(null)
    }

    fun setCameraConfig() {
        setCameraConfig(mCameraConfig)
    }

    fun updateDeviceConfig() {
        setDeviceConfig(deviceConfig)
    }

    /**
     * encryptionSuffix is the sticker id for remote stickers unless resourceEncryption is
     * explicitly false, since null counts as true. path ends up as the given path in every branch;
     * for a local non-asset path, mkdirs runs first to create the directory. setSceneConfig is
     * skipped when the sticker has no sceneConfig.
     */
    fun updateKuruConfig(sticker: Sticker, path: String) {
        mKuruConfig.stickerId = sticker.stickerId
        mKuruConfig.stickerConfig.apply {
            this.imageFilesExtRenamed = sticker.hasRenameImageExtension
            this.encryptionSuffix = if (sticker.downloadType.isRemote() && sticker.resourceEncryption
                            ?: true) sticker.stickerId.toString() else ""
            this.countScene = sticker.specialFilter.not()
            this.path = if (sticker.downloadType.isLocal() && path.startsWith("asset://").not()) if (File(path).mkdirs()) path else path else path
            this.fromCategoryIndexType = ""
            this.seekMode = true
            this.triggerTypeArray = sticker.triggerTypeList ?: intArrayOf()
            this.maxFrameCount = sticker.maxFrameCount
            this.triggerMaxDurations = sticker.triggerMaxDurations ?: longArrayOf()
        }
        setKuruConfig(mKuruConfig)
        sticker.sceneConfig?.let { config ->
            setSceneConfig(config)
        }
    }

    fun updateRenderConfig() {
        setRenderConfig(mRenderConfig)
    }

    /**
     * The log shows the values set by callers, but the render mode is then forced to VIDEO before
     * pushing. The logged snapshot flag can therefore differ from what native code receives.
     */
    fun updateSceneRenderConfig() {
        KuruLogging.CUR_LOG.info(String.format("setSceneRenderConfig high: %s, snapshot :  %s, %d x %d",
                mSceneRenderConfig.isHighResCapture,
                mSceneRenderConfig.isSnapshotMode,
                mSceneRenderConfig.scenePreviewCaptureWidth,
                mSceneRenderConfig.scenePreviewCaptureHeight))
        mSceneRenderConfig.setRenderMode(false, true)
        setSceneRenderConfig(mSceneRenderConfig)
    }

    fun notifyEndOfRenderStickerConfig() {
        KuruEngine.StickerConfig.notifyEndOfFrame()
    }

    /**
     * Attaches the texture to a temporary framebuffer and reads it as RGBA, 4 bytes per pixel, for
     * example 640x480 gives 1228800 bytes. The rows are flipped to top-down order, the previous
     * framebuffer binding is restored, and the temporary one is deleted. The viewport stays at
     * width x height.
     */
    fun getByteBufferFromGL(textureId: Int, width: Int, height: Int): ByteBuffer {
        prepareBuffer()
        GLES20.glGenFramebuffers(1, bufferId, 0)
        val oldFbo = IntArray(1)
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, oldFbo, 0)
        GLES20.glViewport(0, 0, width, height)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bufferId!![0])
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0)
        // The buffer must be array-backed with offset 0, because reverseBuf swaps rows through
        // buf.array().
        val buffer = ByteBuffer.wrap(ByteArray(width * height * 4))
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
        reverseBuf(buffer, width, height)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldFbo[0])
        GLES20.glDeleteFramebuffers(1, bufferId, 0)

        return buffer
    }

    /**
     * Same temporary-framebuffer steps as getByteBufferFromGL, but without the row flip, so the
     * bitmap keeps GL's bottom-up row order.
     */
    fun buildBitmapFromGL(textureId: Int, width: Int, height: Int): Bitmap {
        prepareBuffer()
        GLES20.glGenFramebuffers(1, bufferId, 0)
        val oldFbo = IntArray(1)
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, oldFbo, 0)
        GLES20.glViewport(0, 0, width, height)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bufferId!![0])
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0)
        val bitmap = buildBitmapFromGL(0, 0, width, height)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldFbo[0])
        GLES20.glDeleteFramebuffers(1, bufferId, 0)

        return bitmap
    }

    /**
     * Reads from whatever framebuffer is bound at the time. A non-positive size returns a blank
     * 1x1 bitmap instead of allocating an empty or negative array.
     */
    fun buildBitmapFromGL(x: Int, y: Int, width: Int, height: Int): Bitmap {
        if (width <= 0 || height <= 0) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }
        val buffer = ByteBuffer.wrap(ByteArray(width * height * 4))
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
        val outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        outBitmap.copyPixelsFromBuffer(buffer)
        return outBitmap
    }

    private fun prepareBuffer() {
        if (bufferId != null)
            return

        bufferId = IntArray(1)
        GLES20.glGenFramebuffers(1, bufferId, 0)
    }

    /**
     * Only PAUSE or STOP lead to RESUME; from CREATED, RESUME or DESTROYED nothing happens.
     */
    private fun resume() {
        if (status.value!!.isPaused || status.value!!.isStopped) {
            status.onNext(Status.RESUME)

            kuruEngine.resume()
        }
    }

    /**
     * Swaps row i with row height-1-i in place. For width 2 (8 bytes per row) and height 4 (limit
     * 32), the first pass reads row 0 into the temp buffer, moving position to 8. It copies row 3
     * at 32-8 = 24 to offset 0 and writes the temp buffer to 24. The second pass swaps rows 1 and
     * 2 at offsets 8 and 16. With an odd height the middle row stays put. The rewind leaves
     * position 0 for readers.
     */
    private fun reverseBuf(buf: ByteBuffer, width: Int, height: Int) {
        val buf2 = ByteArray(width * 4) // create a temp buffer
        var pos = 0
        while (pos < height / 2) {
            buf.get(buf2) // temp stores the foremost unread line of buf
            // copy each pixel of the back line in buf to the front line
            System.arraycopy(buf.array(), buf.limit() - buf.position(), buf.array(), buf.position() - width * 4, width * 4)
            // read temp buffer into the back line in buf
            System.arraycopy(buf2, 0, buf.array(), buf.limit() - buf.position(), width * 4)
            pos++
        }
        buf.rewind()
    }

    /**
     * From any state other than PAUSE, including STOP, this publishes PAUSE and pauses the engine.
     */
    private fun pause() {
        if (status.value!!.isPaused) {
            // already paused
            return
        }
        status.onNext(Status.PAUSE)

        kuruEngine.pause()
    }

    /**
     * Frees every provider before the engine itself, then publishes DESTROYED. kuruEngine and
     * kuruEngineHandle keep their values.
     */
    fun release() {
        transitionSceneProvider.releaseAll()
        textCollageSceneProvider.releaseAll()
        effectSceneProvider.releaseAll()
        filterSceneProvider.releaseAll()
        textResourceProvider.clearAll()
        chromakeyFrameProvider.reset()
        collageTextFrameProvider.release()
        imageTextureProvider.unbindAll()
        bufferCache.clearEx()

        kuruEngine.release()

        status.onNext(Status.DESTROYED)
    }

    /**
     * The index is a CountType ordinal, which equals its kuruValue for every entry, so 10 selects
     * HAIR_SEGMENTATION. Indices at or past the end are ignored.
     */
    fun setCountTypeEnabled(value: Int, enabled: Boolean) {
        if(value < countTypesArray.size) {
            setCountTypeEnabled(countTypesArray[value], enabled)
        }
    }

    var countTypes: MutableSet<CountType> = hashSetOf()
    var countTypesArray: Array<CountType> = CountType.values()

    /**
     * Beyond the set update, only the five types with a detectType (HAIR_SEGMENTATION, MOUTH_AH,
     * HEAD_PITCH, BROW_JUMP, HAND_SKELETON_2D) also switch a SenseTime detector; the when branch
     * does nothing.
     */
    private fun setCountTypeEnabled(t: CountType, b: Boolean) {
        KuruLogging.K_LOG.info(String.format("* setCountTypeEnabled (%s,  %s)", t, b))

        if (b) {
            countTypes.add(t)
        } else {
            countTypes.remove(t)
        }

        t.detectType?.let {
            TrackerHolder.INSTANCE.setEnabled(it, b)
        } ?: when (t) {
            else -> {
            }
        }
    }

    fun onSimpleEvent(eventName: String, actionName: String) {
        KuruLogging.CUR_LOG.info(String.format("onSimpleEvent %s, %s", eventName, actionName))
        // eventPublishSubject is a PublishSubject, so only subscribers already attached receive
        // the event; nothing is replayed.
        vm.eventPublishSubject.onNext(ViewModel.SimpleEvent(eventName, actionName))
    }

    fun stickerStarted() {
        KuruEngine.EngineStatus.stickerStarted()
    }

    fun useMemoryLeakDetector(enable: Boolean) {
        KuruEngine.MemoryMonitor.useMemoryLeakDetector(enable)
    }

    fun notifyEngineStatusBeginningOfFrame() {
        KuruEngine.EngineStatus.notifyBeginningOfFrame()
    }

    /**
     * Exceptions are logged and swallowed, but Errors still propagate; the unlock in finally runs
     * either way, so the lock is never left held by r.
     */
    fun buildSafeRunnable(r: Runnable): Runnable {
        return Runnable {
            lock()
            try {
                r.run()
            } catch (e: Exception) {
                KuruLogging.K_LOG.warn(e)
            } finally {
                unlock()
            }
        }
    }

    fun onReset() {
        KuruLogging.CUR_LOG.info("onReset")
        Log.d(TAG, "onReset")
    }

    // Touch 관련 - Start

    fun onMultiTouchViewInvaild() {
        KuruLogging.CUR_LOG.info("onMultiTouchViewInvaild")
        vm.multiTouchInvalid.onNext(true)
    }

    // Touch 관련 - end

    fun onLensEditorTouchableStickerCountChanged(tattooCount : Int, pinCount : Int, floatingCount : Int) {

    }

    fun onLensEditorNClickStickerInfo(stickerIds : IntArray, lensAssetTypes: IntArray, nClickType : Int) {
    }

    private fun onLensEditorHitTestFailed() {
    }

    private fun onLensEditorSelectedKuruNodeChanged() {
    }

    /**
     * initialize passes the shared INSTANCE to initKuru, so changes to it must be made before
     * initialize.
     */
    class InitParam {
        var appVersion: String = "233.3.0"

        companion object {
            val INSTANCE = InitParam()
        }
    }

    fun ableToUseViewTransform(enable: Boolean) {
        ableToUseViewTransform.onNext(enable)
    }

    /**
     * Sent as a whole by setCameraConfig(). matrix and slamMatrix hold 16 floats each, room for a
     * 4x4 matrix. previewRectExceptMenus starts as [0, 0, 1, 1]. mode holds a Mode ordinal, VIDEO
     * (2) by default.
     */
    class CameraConfig {
        enum class Mode {
            CAMERA,
            GALLERY,
            VIDEO;

            val isCamera: Boolean
                get() = CAMERA == this
        }

        var cameraRotation = 90

        var previewWidth = 0
        var previewHeight = 0
        var isHighResolution = false
        var isFaceFront = false
        var usesPBOMode = false
        var deviceOrientation = 0

        var cropRatio = PointF(1f, 1f)
        var matrix = FloatArray(16)
        var slamMatrix = FloatArray(16)
        var fieldOfView = 65f
        var deviceRoll = 0f
        var aspectRatio = StickerItem.AspectRatio.ANY.kuruValue
        var mode = Mode.VIDEO.ordinal

        var gyroQuaternion = FloatArray(4)
        var previewRectExceptMenus = FloatArray(4) { if (it == 0 || it == 1) 0.0f else 1.0f }
    }

    class KuruConfig {
        var mute = false
            private set
        var stickerId = -1L
        val stickerConfig = StickerConfig()

        class StickerConfig {
            var imageFilesExtRenamed = false
            var encryptionSuffix = ""
            var countScene = true
            var maleMakeupOptimization = false
            var  noUsingFilterOnEdit = false
            var path: String? = null
            var persistentConfig = true
            var fromCategoryIndexType: String? = null
            var seekMode = true
            var triggerTypeArray: IntArray = intArrayOf()
            var triggerMaxDurations: LongArray = longArrayOf()
            var maxFrameCount: Int = 0

            // Copies every field; the arrays are assigned by reference, so both configs then share
            // the same IntArray and LongArray.
            fun set(config: StickerConfig) {
                imageFilesExtRenamed = config.imageFilesExtRenamed
                encryptionSuffix = config.encryptionSuffix
                countScene = config.countScene
                maleMakeupOptimization = config.maleMakeupOptimization
                noUsingFilterOnEdit = config.noUsingFilterOnEdit
                fromCategoryIndexType = config.fromCategoryIndexType
                path = config.path
                persistentConfig = config.persistentConfig
                seekMode = config.seekMode
                triggerTypeArray = config.triggerTypeArray
                maxFrameCount = config.maxFrameCount
                triggerMaxDurations = config.triggerMaxDurations
            }
        }
    }

    /**
     * reset restores only the background and face flags; detected, needToUpdateFrameTimeByForce
     * and stickerStartTime keep their values. The face array holds MAX_FACE entries.
     */
    class RenderConfig {
        var isBgAbleToDraw = true

        var detected = false
        var needToUpdateFrameTimeByForce = false

        var stickerStartTime: Long = 0
        var isFaceAbleToDraw = BooleanArray(MAX_FACE) { true }

        fun ableAllFaces() {
            for (i in isFaceAbleToDraw.indices)
                isFaceAbleToDraw[i] = true
        }

        fun disableAllFaces() {
            for (i in isFaceAbleToDraw.indices)
                isFaceAbleToDraw[i] = false
        }

        fun reset() {
            isBgAbleToDraw = true
            isFaceAbleToDraw.fill(true)
        }

        companion object {
            val MAX_FACE = 10
        }
    }

    class SceneRenderConfig {
        var filterId = 0
        var isHighResCapture = false
        var scenePreviewCaptureWidth = 0
        var scenePreviewCaptureHeight = 0
        var renderMode = RenderMode.PREVIEW.ordinal
        var originalImageWidth = 1f
        var originalImageHeight = 1f
        var collageSequence = 1
        var collageId = 2
        val isSnapshotMode: Boolean
            get() = renderMode == RenderMode.SNAPSHOT.ordinal

        /**
         * A still shot wins over recording; setRenderMode(true, true) yields SNAPSHOT.
         */
        fun setRenderMode(isStillShot: Boolean, isRecording: Boolean) {
            renderMode = if (isStillShot) {
                RenderMode.SNAPSHOT.ordinal
            } else if (isRecording) {
                RenderMode.VIDEO.ordinal
            } else {
                RenderMode.PREVIEW.ordinal
            }
        }
    }

    /**
     * -1 marks unset counts and loop bounds; reset restores exactly those defaults.
     */
    class VideoSequenceConfig {
        var frameTypeValue = 0
        var totalFrameCount = -1L
        var loopStartIndex = -1L
        var loopEndIndex = -1L
        fun reset() {
            frameTypeValue = 0
            totalFrameCount = -1
            loopStartIndex = -1
            loopEndIndex = -1

        }
        fun update(param: Param) {
            // A null sequenceSticker returns before any field changes, so seekEnableEx then sends
            // whatever values were set earlier.
            val sequenceSticker = param.sequenceSticker ?: return
            frameTypeValue = sequenceSticker.loopKuruValue()
            // Duration in microseconds times fps, truncated: 5000000 us at 30 fps gives 150
            // frames.
            totalFrameCount = ((param.stickerDurationUs / 1000000.0 * param.fps).toLong())
            loopStartIndex = sequenceSticker.loopStartIndex()
            loopEndIndex = sequenceSticker.loopEndIndex()
        }
        data class Param(
            val sequenceSticker : SequenceSticker? = null,
            val stickerDurationUs : Long = -1L,
            val fps : Int = 0
        )
    }


    enum class KuruMakeupNodeType(var kuruValue: Int) {
        BLUSH(0),
        LIP_COLOR(1),
        CONTOUR(2),
        EYE_COLOR(3),
        EYEBROWS(4),
        EYELINER(5),
        EYELASHES(6),
        EYESHADOW_LAYER0(7),
        EYESHADOW_LAYER1(8),
        EYESHADOW_LAYER2(9),
        EYELID(10),
        LIP_LAYER(11),
        EYEBROWS_LAYER0(11),
        EYEBROWS_LAYER1(12),
        EYEBROWS_LAYER2(13),
        IMAGE_EYE_PLIM(14),
        LENGTH(15);
    }


    class ViewModel {

        var touchRectForValid = RectF()
        fun isValid(e: MotionEvent, actionIdx: Int): Boolean {
            // The rect is rejected only when both width and height are non-positive.
            // RectF.contains is half-open, so for (0, 0, 100, 100) a point at x = 100 fails.
            return if (touchRectForValid.width() <= 0 && touchRectForValid.height() <= 0)
                false
            else
                touchRectForValid.contains(e.getX(actionIdx), e.getY(actionIdx))
        }

        var touchRectForNormalize = RectF()
        /**
         * Float division does not throw, so a zero-width or zero-height rect yields infinite or
         * NaN coordinates.
         */
        fun normalize(e: MotionEvent, actionIdx: Int): PointF {
            val pt = PointF()
            pt.x = (e.getX(actionIdx) - touchRectForNormalize.left) / touchRectForNormalize.width()
            pt.y = (e.getY(actionIdx) - touchRectForNormalize.top) / touchRectForNormalize.height()
            KuruLogging.CUR_LOG.debug(String.format("pt = %s, e = (%.2f, %.2f), rect = %s", pt.toString(), e.getX(actionIdx), e.getY(actionIdx), touchRectForNormalize.toShortString()))
            return pt
        }

        var isDown = false
        var glViewScale = 1f
        var glViewTranslation = Array(2) { 0f }
        var actionIdx = 0

        class SimpleEvent(name: String, arg: String)

        /**
         * Read by checkResume on each frame to choose between pause and resume.
         */
        var ableToUpdateRendering = BehaviorSubject.createDefault(true)
        val multiTouchInvalid: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
        val eventPublishSubject: PublishSubject<SimpleEvent> = PublishSubject.create()
    }

    //region native methods

    external fun initKuru(param: InitParam)
    external fun reset()

    external fun setUniDistortionPath(path: String)
    external fun byteArrayToByteArrayPtr(nv21Data: ByteArray): Long
    external fun setCameraConfig(mCameraConfig: CameraConfig)
    external fun setCameraConfigMode(mode: Int)
    external fun setKuruConfig(config: KuruConfig)
    external fun setDeviceConfig(deviceConfig: DeviceConfig)
    external fun setServiceConfig(serviceConfig: ServiceConfig)
    external fun setDeviceResolution(width: Float, height: Float)
    external fun setRenderConfig(mRenderConfig: RenderConfig)
    external fun setSceneRenderConfig(mSceneRenderConfig: SceneRenderConfig)
    external fun setSceneConfig(sceneConfig: Sticker.SceneConfig)
    external fun setMultiInputFrame(index: Int, textureId: Int)
    external fun setMultiInputFrameByName(name: String, textureId: Int)
    external fun setStringPropertyConfig(name: String, strValue: String)
    external fun setNumberPropertyConfig(name: String, value: Float)
    external fun setNumberExPropertyConfig(uid: String, name: String, value: Float)
    external fun resetPropertyConfig()
    fun firstFrame() { kuruEngine.updateElapsedTime(); lastElapsedTime = 0f; kuruEngine.frame() }
    external fun setUsePlatformViewTransform(usePlaformViewTransform: Boolean)
    external fun resetTime()
    external fun getGameTime(): Double
    external fun loadKuruModel(modelType : Int)
    external fun trackOrApplyLatest(hm: HumanModel, pixBuffer: Long, pfNativeFormat : Int, rotate: Int, width: Int, height: Int, processId: Int, timeStamp: Long, modelTrain: Boolean): Int
    external fun trackAndBuildModelPtr(hm: HumanModel, pixBuffer: Long, pfNativeFormat : Int, rotate: Int, width: Int, height: Int, processId: Int, timeStamp: Long, modelTrain: Boolean): Int
    external fun preDetectAndAddCache(hm: HumanModel, pixBuffer: Long, pfNativeFormat : Int, rotate: Int, width: Int, height: Int, processId: Int, timeStamp: Long): Int
    external fun trackAndBuildModelPtrMulti(hm: HumanModel, pixBuffer: Long, pfNativeFormat : Int, rotate: Int, width: Int, height: Int, slamHandle : Long, imuData: Array<SLAMData.IMU>?, attitude: SLAMData.Attitude?, imageTimestamp: Double, slamResultObj: SLAMData.SLAMResult?): Int
    external fun releaseByteArrayPtr(nv21Data: ByteArray, nv21DataPtr: Long)
    external fun clearSegmentationData()
    external fun clearManualTextureCache()
    external fun clearAllCache()
    external fun getCacheDataSize(mediaHashId: Int, timestamp: Long, width: Int, height: Int): Size
    fun setFrame(frame: Int, isPlay: Boolean, faceId: Int, stickerItemId: Int) {}

    external fun setDefaultBufferSize(w: Int, h: Int)
    external fun setUniDetailWeight(dir: String, weight: Float)
    external fun setMeshContourWeight(dir: String, alpha: Float)
    external fun isRunning(): Boolean
    external fun resetSensetimeConfig()
    external fun resetSensetimeVideoInstances()
    external fun postSimpleEventToKuru(eventName: String, actionName: String)
    external fun clearHumanData()

    external fun getStartTime(faceId: Int, classification: Int): Long
    external fun setVideoSequenceConfig(frameType : Int, totalFrameCount: Long, loopStartIndex : Long, loopEndIndex : Long)

    external fun getKuruResource(path: String): String
    external fun getKuruMakeupInfos(nativeHandle: Long): Array<LensEditorMakeupTypeInfos>

    fun onTriggerStateUpdated(index: Int, mouthOpen: Boolean, eyeClose: Boolean, shaking: Boolean, browJumping :Boolean) {}

    external fun hasBokehBlurNode(): Boolean
    external fun hasSegmentationNode(): Boolean

    /**
     * Single-pointer touches go to ImageSegNative; the timestamps and the pointer count given to
     * kuruTouchUp are not used.
     */
    fun kuruTouchDown(x: Float, y: Float, currentTimeMillis: Long) = ImageSegNative.touchDown(x, y)

    external fun kuruMultiTouchMove(x1: Float, y1: Float, x2: Float, y2: Float, currentTimeMillis: Long)

    fun kuruTouchMove(x: Float, y: Float, currentTimeMillis: Long) = ImageSegNative.touchMove(x, y)

    fun kuruTouchUp(pointerCount: Int) = ImageSegNative.touchUp()

    external fun kuruTouchExtensionViewTransform(glViewScale: Float, glViewTranslationX : Float, glViewTranslationY: Float, viewRatio: Float)

    external fun nativeGlReadPixels(x: Int, y: Int, width: Int, height: Int, formatInfo: Int, typeInfo: Int, nativePixelsPtr: Long)

    private external fun getPresentationTime(): Long

    //endregion

    fun updateStickerSliderValue(value: Float) {
        setNumberPropertyConfig("stickerSliderValue", value)
        lastStickerSliderStrength = value
    }

    fun updateTransitionProgress(value: Float) {
        setNumberPropertyConfig("mixProgress", value)
    }

    fun updateFloatProperty(name: String, value: Float) {
        setNumberPropertyConfig(name, value)
    }

    /**
     * Both properties receive the same value, and it is remembered in lastFilterStrength.
     */
    fun updateFilterStrength(value: Float) {
        setNumberPropertyConfig("blendPercent", value)
        setNumberPropertyConfig("specialFilterIntensity", value)
        lastFilterStrength = value
    }

    /**
     * SPEED items are skipped; every other item is sent as a number property under its key.
     */
    fun updateHashMapProperty(stickerParams: List<EffectAdjustItem>) {
        stickerParams.forEach {
            if (it.type != EffectAdjustItem.ItemType.SPEED) {
                setNumberPropertyConfig(it.key, it.value)
            }
        }
    }

    /**
     * False when no sticker is current.
     */
    fun isAlways(stickerItemId: Int): Boolean {
        return currentSticker?.isAlways(stickerItemId) ?: false
    }

    /**
     * The human model hears only about SenseTime stickers; passing null clears currentSticker but
     * does not notify humanModel.
     */
    fun updateCurrentSticker(sticker: Sticker?) {
        currentSticker = sticker
        if (sticker?.detectionType?.useSenseTime == true) {
            humanModel?.updateCurrentSticker(sticker)
        }
    }

    fun updateEngineElapsedTime(elapsedTimeMs: Float) {
        kuruEngine.setElapsed(elapsedTimeMs)
    }

    /**
     * Filled by the native populateMemoryMonitor. Counts cover all four types, but sizes exist
     * only for TEXTURE and FRAME_BUFFER, so sizeMb returns null for NODE and REF.
     */
    class MemoryMonitor {
        var countArray = IntArray(Type.values().size)
        var sizeArray = FloatArray(2)

        fun sizeMb(type : Type) : Float? {
            return if(type.ordinal < sizeArray.size) sizeArray[type.ordinal] else null;
        }

        enum class Type {
            TEXTURE, FRAME_BUFFER, NODE, REF
        }

        override fun toString() : String {
            return String.format("C[T,F,N,R] = %s\nS[T,F] = %s MB",  countArray.contentToString(), sizeArray.contentToString())
        }
    }

    external fun populateMemoryMonitor(m: MemoryMonitor)

    /**
     * touchRects holds MAX_RECT rects, and the first is set to the unit square so that normalized
     * points in [0, 1) are touchable. updateTouchRect only logs and changes no rect.
     */
    class EngineStatus {
        val touchActivated = BehaviorSubject.createDefault(false)

        var onGLOutOfMemory : (() -> Unit)? = null

        private val numberMap = hashMapOf<String, Float>()
        private var applyAction : ((String, String) -> String)? = null
        var changed = PublishSubject.create<VoidType>()
        var touchRects = ArrayUtil.buildArray(RectF::class.java, MAX_RECT)

        init {
            touchRects[0].set(0f, 0f, 1f,1f)
        }

        fun updateTouchRect(idx: Int, x: Float, y: Float, w: Float, h: Float) {
            KuruLogging.K_LOG.debug(String.format("===== EngineStatus.updateTouchRect(%d, [%.2f, %.2f], [%.2f x %.2f]", idx, x, y, w, h))
        }

        fun canTouch(value: PointF): Boolean {
            return touchRects.any { it.contains(value.x, value.y) }
        }

        fun setTouchActivated(flag: Boolean) {
            touchActivated.onNext(flag)
            KuruLogging.K_LOG.warn(String.format("===== EngineStatus.setTouchActivated(%s)", touchActivated.value))
        }

        // Each change, like clearValues, emits on changed so listeners can reread values.
        fun setNumber(key: String, value: Float) {
            numberMap[key] = value
            changed.onNext(VoidType.I)
            KuruLogging.K_LOG.debug(String.format("===== EngineStatus.setNumber(%s, %.2f)", key, value))
        }

        fun getNumber(key: String, defaultValue: Float) : Float {
            return numberMap[key] ?: defaultValue
        }

        fun setApplyListener(func: (String, String) -> String) {
            applyAction = func
        }

        // Returns an empty string when no listener is set or it returns null.
        fun apply(key: String, value: String): String {
            val result = applyAction?.invoke(key, value)
            if (result != null)
                return result
            return ""
        }

        // Only an exact 1.0 counts as true; 0.5 gives false, and a missing key gives the default.
        fun getBoolean(key: String, defaultValue: Boolean) : Boolean {
            val value = numberMap[key] ?: return defaultValue
            return value == 1.0f
        }

        val useBuiltInDistortionInScript : Boolean
            get() = getBoolean(USE_BUILTIN_DIST_IN_SCRIPT, false)

        fun clearValues() {
            numberMap.clear()
            changed.onNext(VoidType.I)
            KuruLogging.K_LOG.debug("===== EngineStatus.clearValues")
        }

        @Suppress("unused")
        fun onGameError(message: String, path: String, glErrorCode: Int, message2: String) {
            KuruLogging.CUR_LOG.error(String.format("onGameError %s, 0x%x, %s", message, glErrorCode, message2))

            // Only GL_OUT_OF_MEMORY runs the callback that initialize stored; other errors are
            // only logged.
            if (glErrorCode == GLES20.GL_OUT_OF_MEMORY)
                onGLOutOfMemory?.invoke()
        }

        companion object {
            internal val MAX_RECT = 10
        }
    }

    class ServiceConfig {

        private val STUCKYI_SERVICE_CODE = 10

        val serviceCode = STUCKYI_SERVICE_CODE
        var usePersonalBeautyInImage = true
        var usePersonalBeautyInSticker = false

        companion object {
            /**
             * initialize sends whatever INSTANCE holds at that moment, so replacing it afterwards
             * has no effect until setServiceConfig runs again.
             */
            var INSTANCE = ServiceConfig()
        }
    }

    enum class RenderMode {
        PREVIEW,
        SNAPSHOT,
        VIDEO
    }

    enum class Status {
        NOT_INIT,
        CREATED,
        RESUME,
        PAUSE,
        STOP,
        DESTROYED;

        val isDestroyed: Boolean
            get() = DESTROYED == this

        fun initialized(): Boolean {
            return this != NOT_INIT
        }

        val isPaused: Boolean
            get() = this == PAUSE

        val isStopped: Boolean
            get() = this == STOP
    }

    class LensEditorMakeupTypeInfos {
        var kuruMakeupNodeType: Int = 0
        var assetId: Int = 0
        var additionalAseetId: Int = 0
        var colorCode: Int = 0
        var strength: Float = 0.0f
    }

    enum class PropertyConfigMode constructor(var kuruValue : Int) {
        LEGACY(0), MULTI_STICKER_SLIDER(1)
    }

    fun getLutAssetPathById(assetId: Int): String? {
        val lutAsset = LutAsset.getById(assetId)
        // Null when the asset has no resolvable path; otherwise the path is turned into a URL by
        // StickerHelper.
        val resolvePath = lutAsset.resolvePath(false) ?: return null
        return StickerHelper.getLutAssetUrlPath(resolvePath)
    }

    enum class DistortionGroup {
        NONE, SLIM, LIFT, FACE_SHORT, CHIN_SHORT, CHIN_LONG, EYE_ENLARGE, EYE_TAIL, SMALLER, FACE;

        val isNone: Boolean
            get() = this == NONE
        val isJawLong: Boolean
            get() = this == CHIN_LONG
    }

    /**
     * Each entry's ordinal equals its kuruValue, 0 through 62, which the Int overload of
     * setCountTypeEnabled depends on when it indexes countTypesArray.
     */
    enum class CountType(val kuruValue: Int, val detectType: SenseTimeTracker.DetectType? = null) {
        BLEND_SHAPE(0),
        SEGMENTATION(1),
        EYEBALL(2),
        EXTRA_FACE(3),
        AR_3D(4),
        BOKEH_BLUR(5),
        BODY(6),
        HAND(7),
        ACCURATE_FACE_POSE(8),
        USE_GYRO(9),
        HAIR_SEGMENTATION(10, SenseTimeTracker.DetectType.HAIR),
        FACE_ATTRIBUTE(11),
        MOUTH_AH(12, SenseTimeTracker.DetectType.MOUTH_AH),
        HEAD_PITCH(13, SenseTimeTracker.DetectType.HEAD_PITCH),
        BROW_JUMP(14, SenseTimeTracker.DetectType.BROW_JUMP),
        EYE_BLINK(15),
        ENABLE_VIEW_TRANSFORM(16),
        MAKE_UP(17),
        DISABLE_BEAUTY_OPTIMIZE(18),
        TOUCH(19),
        PHYSICS(20),
        FACE_FITTING(21),
        FACE_FITTING_NORMAL(22),
        LIP_240(23),
        HAND_SKELETON_2D(24, SenseTimeTracker.DetectType.HAND_2D_SKELETON),
        CAT_FACE(25),
        DOMINANT_COLOR(26),
        MEAN_LUMINANCE(27),
        FACE_FITTING_MOUTH_MODEL(28),
        MULTIPART_SEGMENTATION(29),
        ANIMATION(30),
        STICKER_MANAGER(31),
        PREVIEW_STICKER(32),
        SOLVEPNP_EXCLUDE_CHIN(33),
        EAR(34),
        BODY_BEAUTIFY(35),
        FACE_ATTRIBUTE_EX(36),
        APP_COLOR_MAKEUP(37),
        FACE_LIGHT_DIR(38),
        SEG_SKIN(39),
        SEG_HEAD(40),
        SEG_LIP(41),
        SEG_FACE_OCCLUSION(42),
        SEG_SKY(43),
        DEPTH(44),
        PARTICLE_PHYSICS(45),
        DOG_FACE(46),
        FACE_MESH(47),
        FACE_MESH_FILL_EYES(48),
        FACE_MESH_FILL_MOUTH(49),
        FACE_MESH_ADD_EAR(50),
        FACE_MESH_ADD_NECK(51),
        FACE_MESH_ADD_SKULL(52),
        FACE_MESH_MOUTH_MODEL(53),
        FACE_MESH_ADVANCED(54),
        DISABLE_RENDERCHAIN_SKIN(55),
        KIRAKIRA_FEATURE_DETECT(56),
        NAIL(57),
        FOOT(58),
        SEG_TROUSER(59),
        SEG_CLOTHES(60),
        FACE_STATE_UPDATE(61),
        WRIST(62),
    }
}
