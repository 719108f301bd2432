/*
 * Keeps a process-wide pool of audio and video MediaCodec decoders, so a stream can take over a
 * decoder that another stream retained or abandoned instead of creating a new one. Every public
 * method takes the one ReentrantLock, then works on two maps from codec name to CodecSession lists
 * and on filepath-to-codec-name maps that later lookups by stream and file go through. Acquiring
 * first scans all pooled sessions for a retained or abandoned one whose format fits. Otherwise it
 * builds a codec, retrying once after clearing that codec name's spare sessions, and then releases
 * that name's retained and abandoned sessions once their number exceeds the stored limit. Abandon,
 * release and reset calls find sessions only through the path maps, so they act only on filepaths
 * an earlier acquire recorded.
 */
package unnamed

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.opengl.EGLContext
import android.os.Build
import android.util.Log
import com.quavetia.plugin.media.codec.common.CodecSupport
import com.quavetia.plugin.media.codec.common.MediaCodecQuery
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.codec.decoder.ScaleStrategy
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.max
import kotlin.math.min

/**
 * Pooled video/audio codec holders, keyed by codec name and guarded by a single lock.
 */
object HolderPool {

    /**
     * The message property returns the constructor text. The numeric code that callers pass in
     * comes from the companion's getErrorCode, which returns the same value for every instance.
     */
    class HolderException(private val errorMessage: String, errorCode: Int) : Throwable(errorMessage) {
        companion object {
            private val ERROR_CODE: Int = 0x65
            fun getErrorCode(): Int = ERROR_CODE
        }

        override val message: String
            get() = errorMessage
    }

    private val TAG = "rs"
    /**
     * When false, every DEBUG-guarded Log.d call is skipped; the unguarded Log.d, Log.w and Log.e
     * calls still run.
     */
    private val DEBUG = false

    /**
     * Guards all the maps below. Each public method locks it, while the private helpers never
     * lock, so they rely on being called from inside a locked public method.
     */
    private val lock = ReentrantLock()
    /**
     * Codec name -> sessions created for that codec. LinkedHashMap keeps insertion order, which
     * decides which reusable session the format search meets first. A key may still hold an empty
     * list, which lookups treat as no match.
     */
    private val videoHolders = LinkedHashMap<String, MutableList<CodecSession>>()
    private val audioHolders = LinkedHashMap<String, MutableList<CodecSession>>()

    /** filepath -> codec name */
    private val videoPaths = LinkedHashMap<String, String>()
    /**
     * A filepath maps to the codec name of its most recent acquire; the release methods leave the
     * entry in place.
     */
    private val audioPaths = LinkedHashMap<String, String>()

    /** codec name -> max instances */
    private val maxInstances = LinkedHashMap<String, Int>()

    /**
     * Gives each alias a distinct numeric suffix, so that two sessions of one codec name can be
     * told apart when removing by alias; audio and video count separately.
     */
    private val videoCounter = AtomicInteger(0)
    private val audioCounter = AtomicInteger(0)

    /**
     * Mutates the format in place: acquireDecoder always applies it, resetVideoCodec only for live
     * streams. A missing width or height (getInteger throws) becomes -1 and leaves the matching
     * max key unset; e.g. 1920x1080 sets KEY_MAX_WIDTH 1920 and KEY_MAX_HEIGHT 1080.
     */
    private val formatConfigurer = fun(trackFormat: MediaFormat, srcRotation: Rotation) {
        RenderMode.applyRotationMetadata(trackFormat, srcRotation)
        val width = try {
            trackFormat.getInteger(MediaFormat.KEY_WIDTH)
        } catch (e: Exception) {
            -1
        }
        val height = try {
            trackFormat.getInteger(MediaFormat.KEY_HEIGHT)
        } catch (e: Exception) {
            -1
        }
        if (width > -1) trackFormat.setInteger(MediaFormat.KEY_MAX_WIDTH, width)
        if (height > -1) trackFormat.setInteger(MediaFormat.KEY_MAX_HEIGHT, height)
    }

    /**
     * Builds and registers a new audio session for acquireAudioCodec. The CodecSession constructor
     * can throw CodecException; then spare sessions of that codec name are released and a fresh
     * codec is tried once before giving up with HolderException.
     */
    private val audioHolderFactory = fun(filepath: String, trackFormat: MediaFormat): CodecSession {
        val sdk = Build.VERSION.SDK_INT
        val audioNameId = audioCounter.incrementAndGet()
        val mime = trackFormat.getString(MediaFormat.KEY_MIME)
        var codec = createCodec(trackFormat)
        val alias = "audioCodec${codec.name}$audioNameId"
        val holder = try {
            CodecSession(codec, alias)
        } catch (e: MediaCodec.CodecException) {
            Log.w(TAG, "hw codec start fail!! release immediately and retry")
            try {
                // Frees retained and abandoned sessions under this codec name to make room. An
                // IllegalStateException from a release is printed and ignored, so the retry still
                // happens.
                releaseByTag(codec.name, isVideo = false, idleOnly = false)
            } catch (ignored: IllegalStateException) {
                ignored.printStackTrace()
            }
            // The retry goes through the same lookup as the first attempt.
            codec = createCodec(trackFormat)
            try {
                CodecSession(codec, alias)
            } catch (ex: MediaCodec.CodecException) {
                // CodecException.errorCode exists only from API 23 (M), so older devices report -1
                // in the message.
                val error = if (sdk >= Build.VERSION_CODES.M) ex.errorCode else -1
                throw HolderException(
                    "start audioCodec ${codec.name} fail. CodecException errorCode $error",
                    HolderException.getErrorCode()
                )
            }
        }
        // Registered under the codec's actual name, which is the key releaseExcessAudio and the
        // filepath lookups use.
        audioHolders.getOrPut(codec.name) { mutableListOf() }.add(holder)
        // max instance count
        var maxCount = 3
        if (sdk >= Build.VERSION_CODES.M) {
            val maxInstance = codec.codecInfo
                .getCapabilitiesForType(mime)
                .maxSupportedInstances
            if (DEBUG) Log.d(TAG, "codecName ${codec.name}, maxInstance $maxInstance")
            // The clamp yields 3 for every maxInstance: 32 gives max(3,16)=16, then min(3,16)=3; 2
            // gives max(3,1)=3, then 3.
            maxCount = min(3, max(3, maxInstance / 2))
        }
        // Overwritten on each new session, so the stored limit comes from the latest creation for
        // that name.
        maxInstances[codec.name] = maxCount
        return holder
    }

    // ------------------- audio pooling -------------------

    private fun releaseExcessAudio(codecName: String) {
        // Runs after a new session is added or an audio session is abandoned. When the sessions of
        // codecName across all lists outnumber the stored limit, every retained or abandoned one
        // is released, not only enough to reach the limit; sessions in neither state are left
        // alone. E.g. with limit 3 and five sessions, two of them abandoned, both are released and
        // three remain.
        val pool = audioHolders
        if (pool.isEmpty()) return
        // With no limit stored for this name, nothing is trimmed.
        val max = maxInstances[codecName] ?: return
        val sameCodec = pool.values.flatten().filter { it.codecName == codecName }
        if (sameCodec.size <= max) return

        // The natural order of CodecSession only sets the release order, since every matching
        // session is released.
        val sorted = sameCodec.sorted()
        val maxCounting = sorted.count { it.isRetained() || it.isAbandoned() }
        Log.d(TAG, "checkAndReleaseAudio counting $maxCounting, max $max")

        sorted.filter { it.isRetained() || it.isAbandoned() }
            .forEach { session ->
                val alias = session.alias
                val codecKey = session.codecName
                session.release()
                if (DEBUG) Log.d(TAG, "checkAndReleaseAudio $alias")
                // Removal is by alias, which the counter makes unique per session. The sorted list
                // is a separate copy, so editing the pool lists here does not disturb the loop.
                pool[codecKey]?.removeAll { it.alias == alias }
            }
        // Drops the key once its list is empty, so the map keeps no names without sessions.
        if (pool[codecName]?.size == 0) pool.remove(codecName)
    }

    // ------------------- video pooling -------------------

    private fun releaseExcessVideo(codecName: String) {
        // Video counterpart of releaseExcessAudio with the same rule: above the limit, all
        // retained or abandoned sessions of that codec name are released.
        val pool = videoHolders
        if (pool.isEmpty()) return
        val max = maxInstances[codecName] ?: return
        val sameCodec = pool.values.flatten().filter { it.codecName == codecName }
        if (sameCodec.size <= max) return

        val sorted = sameCodec.sorted()
        val maxCounting = sorted.count { it.isRetained() || it.isAbandoned() }
        Log.d(TAG, "checkAndReleaseVideo counting $maxCounting, max $max")

        sorted.filter { it.isRetained() || it.isAbandoned() }
            .forEach { session ->
                val alias = session.alias
                val codecKey = session.codecName
                session.release()
                if (DEBUG) Log.d(TAG, "checkAndReleaseVideo $alias")
                pool[codecKey]?.removeAll { it.alias == alias }
            }
        if (pool[codecName]?.size == 0) pool.remove(codecName)
    }

    /**
     * Asks MediaCodecQuery for a non-secure, hardware-preferred codec name and falls back to the
     * default decoder for the MIME type when it returns null. A missing MIME throws
     * NullPointerException at mime!!, and an IOException from creation propagates to the caller.
     */
    private fun createCodec(format: MediaFormat): MediaCodec {
        val mime = format.getString(MediaFormat.KEY_MIME)
        val codecName = MediaCodecQuery.findCodecName(format, secure = false, preferHardware = true)
        return codecName
            ?.let { MediaCodec.createByCodecName(it) }
            ?: MediaCodec.createDecoderByType(mime!!)
    }

    /**
     * Video counterpart of audioHolderFactory. It chooses a codec through selectCodec, wraps it in
     * a CodecSession, retries once after clearing spare sessions of that codec name, then records
     * adaptive-playback support and the instance limit.
     */
    private fun createVideoHolder(
        mime: String,
        filepath: String,
        format: MediaFormat,
        secure: Boolean,
        preferHardware: Boolean,
        forceUnsupported: Boolean
    ): CodecSession {
        val sdk = Build.VERSION.SDK_INT
        val videoNameId = videoCounter.incrementAndGet()
        var codec = selectCodec(format, secure, preferHardware, forceUnsupported)
        val alias = "videocodec${codec.name}$videoNameId"
        if (DEBUG) Log.d(TAG, "new videoCodec $filepath ${codec.name}")
        val holder = try {
            CodecSession(codec, alias)
        } catch (e: MediaCodec.CodecException) {
            Log.w(TAG, "hw codec start fail!! release immediately and retry")
            try {
                releaseByTag(codec.name, isVideo = true, idleOnly = false)
            } catch (ignored: IllegalStateException) {
                ignored.printStackTrace()
            }
            // The retry passes preferHardware=false, so selectCodec may take the frame-rate lookup
            // instead of the MIME default.
            codec = selectCodec(format, secure, false, forceUnsupported)
            try {
                CodecSession(codec, alias)
            } catch (ex: MediaCodec.CodecException) {
                val error = if (sdk >= Build.VERSION_CODES.M) ex.errorCode else -1
                throw HolderException(
                    "start videoCodec ${codec.name} fail. CodecException errorCode $error",
                    HolderException.getErrorCode()
                )
            }
        }
        // Queried on the codec that finally started, so after a retry it reflects the replacement
        // codec.
        holder.setAdaptivePlayback(
            codec.codecInfo.getCapabilitiesForType(mime)
                .isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback)
        )
        videoHolders.getOrPut(codec.name) { mutableListOf() }.add(holder)
        // max instance count
        var maxCount = 3
        if (sdk >= Build.VERSION_CODES.M) {
            val maxInstance = codec.codecInfo
                .getCapabilitiesForType(mime)
                .maxSupportedInstances
            if (DEBUG) Log.d(TAG, "codecName ${codec.name}, maxInstance $maxInstance")
            // As for audio, the clamp gives 3 for any maxInstance.
            maxCount = min(3, max(3, maxInstance / 2))
        }
        maxInstances[codec.name] = maxCount
        return holder
    }

    /**
     * With forceUnsupported it asks the filtered query, passing the software-name checks.
     * Otherwise it looks up a name only when preferHardware is false and a frame rate is known,
     * and discards any name that looks like a software codec. Without a usable name it creates the
     * default decoder for the MIME type; an IOException is rethrown as IllegalStateException.
     */
    private fun selectCodec(
        format: MediaFormat,
        secure: Boolean,
        preferHardware: Boolean,
        forceUnsupported: Boolean
    ): MediaCodec {
        val mime = format.getString(MediaFormat.KEY_MIME)
        // getInteger throws NullPointerException when KEY_FRAME_RATE is absent, and -1 then marks
        // the rate as unknown. Other exceptions, such as ClassCastException for a non-integer
        // value, propagate.
        val frameRate = try {
            format.getInteger(MediaFormat.KEY_FRAME_RATE)
        } catch (e: NullPointerException) {
            -1
        }
        val supportCodecName = if (forceUnsupported) {
            MediaCodecQuery.findCodecNameFiltered(
                format = format,
                frameRate = frameRate,
                secure = secure,
                softwareFilter = { name -> CodecSupport.isSoftwareCodecName(name) },
                nameFilter = { name -> name.contains("sw", true) }
            )
        } else {
            if (!preferHardware && frameRate != -1) {
                val name = MediaCodecQuery.findCodecNameForFrameRate(format, frameRate, secure)
                // Either check alone discards the name, so creation falls back to the MIME
                // default.
                if (name?.contains("sw", true) == true || (name != null && CodecSupport.isSoftwareCodecName(name))) {
                    null
                } else {
                    name?.also { Log.d(TAG, "found codec name:$it") }
                }
            } else {
                null
            }
        }
        var codec: MediaCodec
        // isNullOrEmpty also sends an empty name to the MIME default.
        if (!supportCodecName.isNullOrEmpty()) {
            codec = try {
                MediaCodec.createByCodecName(supportCodecName)
            } catch (exception: IOException) {
                throw IllegalStateException(exception)
            } catch (exception: MediaCodec.CodecException) {
                // Fall back to a decoder chosen by MIME type.
                try {
                    MediaCodec.createDecoderByType(mime!!)
                } catch (ex: IOException) {
                    throw IllegalStateException(ex)
                }
            }
        } else {
            codec = try {
                MediaCodec.createDecoderByType(mime!!)
            } catch (exception: IOException) {
                throw IllegalStateException(exception)
            }
        }
        return codec
    }

    /**
     * Returns null when the filepath was never acquired or its recorded codec name has no list.
     * Only sessions under that one name are checked, taking the first match in list order.
     */
    private fun findAudioHolder(
        streamId: Int,
        filepath: String,
        predicate: (session: CodecSession) -> Boolean
    ): CodecSession? {
        val codecName = getHolderKey(filepath, isVideo = false) ?: return null
        val sessions = audioHolders[codecName] ?: return null
        return sessions.firstOrNull(predicate)
    }

    /**
     * Scans the sessions of every audio codec name, in map order and then list order, and returns
     * the first that passes filter and then reusable.
     */
    private fun findAudioHolderByFormat(
        format: MediaFormat,
        filter: (session: CodecSession) -> Boolean,
        reusable: (session: CodecSession, format: MediaFormat) -> Boolean
    ): CodecSession? {
        val pool = audioHolders.values.flatten().filter(filter)
        return pool.firstOrNull { reusable(it, format) }
    }

    /**
     * Null when no acquire has recorded this filepath.
     */
    private fun getHolderKey(filepath: String, isVideo: Boolean): String? =
        if (isVideo) videoPaths[filepath] else audioPaths[filepath]

    /**
     * Video counterpart of findAudioHolder, going through videoPaths.
     */
    private fun findVideoHolder(
        streamId: Int,
        filepath: String,
        predicate: (session: CodecSession) -> Boolean
    ): CodecSession? {
        val codecName = getHolderKey(filepath, isVideo = true) ?: return null
        val sessions = videoHolders[codecName] ?: return null
        return sessions.firstOrNull(predicate)
    }

    /**
     * Video counterpart of findAudioHolderByFormat; acquireDecoder's reusable check also gets the
     * shared GL context and surface size.
     */
    private fun findVideoHolderByFormat(
        format: MediaFormat,
        filter: (session: CodecSession) -> Boolean,
        reusable: (session: CodecSession, format: MediaFormat) -> Boolean
    ): CodecSession? {
        val pool = videoHolders.values.flatten().filter(filter)
        return pool.firstOrNull { reusable(it, format) }
    }

    /**
     * Releases every abandoned video session of any codec name and removes each by alias;
     * acquireDecoder's recovery path calls it. flatten builds a new list, so removals do not
     * disturb the loop. An exception stops the remaining releases and is only printed, and emptied
     * keys stay in the map.
     */
    private fun releaseEndedVideo() {
        try {
            videoHolders.values.flatten()
                .filter { it.isAbandoned() }
                .forEach {
                    it.release()
                    videoHolders[it.codecName]?.removeAll { session -> session.alias == it.alias }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ------------------- pool hygiene -------------------

    private fun releaseExcessHolders(
        holders: MutableList<CodecSession>,
        pool: MutableMap<String, MutableList<CodecSession>>,
        idleOnly: Boolean,
        tag: String
    ) {
        // Releases the retained and abandoned sessions in holders, plus the idle ones when
        // idleOnly is true, removing each from the pool list of its own codec name. holders may
        // span several names when releaseByTag passes the whole pool, yet only the tag key is
        // dropped once empty.
        val sorted = holders.sorted()
        val count = sorted.count { it.isRetained() || it.isAbandoned() || (idleOnly && it.isIdle()) }
        // Nothing matches, so the pool is left unchanged.
        if (count <= 0) return

        sorted.filter { it.isRetained() || it.isAbandoned() || (idleOnly && it.isIdle()) }
            .forEach { session ->
                val alias = session.alias
                val codecKey = session.codecName
                session.release()
                if (DEBUG) Log.d(TAG, "releaseImmediately ${session.alias}")
                pool[codecKey]?.removeAll { it.alias == alias }
            }
        if (pool[tag]?.size == 0) pool.remove(tag)
    }

    /**
     * When tag has no list, the sweep covers every session in that pool regardless of name. E.g.
     * with tag absent and sessions under two other names, the matching sessions under both names
     * are released.
     */
    private fun releaseByTag(tag: String, isVideo: Boolean, idleOnly: Boolean = false) {
        val pool = if (isVideo) videoHolders else audioHolders
        val list = pool[tag]
        if (list != null) {
            releaseExcessHolders(list, pool, idleOnly, tag)
        } else {
            releaseExcessHolders(pool.values.flatten().toMutableList(), pool, idleOnly, tag)
        }
    }

    /**
     * lockInterruptibly throws InterruptedException if the thread is interrupted while waiting,
     * and then nothing is released. The path and limit maps are kept, so later lookups by filepath
     * find no list and return null.
     */
    fun releaseAllAudio() {
        lock.lockInterruptibly()
        try {
            audioHolders.values.flatten().forEach { it.release() }
            audioHolders.clear()
        } finally {
            lock.unlock()
        }
    }

    /**
     * Same as releaseAllAudio, applied to the video pool.
     */
    fun releaseAllVideo() {
        lock.lockInterruptibly()
        try {
            videoHolders.values.flatten().forEach { it.release() }
            videoHolders.clear()
        } finally {
            lock.unlock()
        }
    }

    /**
     * Releases the session found for this stream under the filepath's codec name and drops the key
     * when its list empties. Does nothing when no session matches.
     */
    fun releaseAudio(streamId: Int, filepath: String) {
        lock.lockInterruptibly()
        try {
            val session = findAudioHolder(streamId, filepath) { it.streamId == streamId }
            session?.let {
                val alias = it.alias
                val codecKey = it.codecName
                it.release()
                audioHolders[codecKey]?.removeAll { s -> s.alias == alias }
                if (audioHolders[codecKey]?.size == 0) audioHolders.remove(codecKey)
            }
        } finally {
            lock.unlock()
        }
    }

    fun releaseVideo(streamId: Int, filepath: String) {
        lock.lockInterruptibly()
        try {
            val session = findVideoHolder(streamId, filepath) { it.streamId == streamId }
            session?.let {
                val alias = it.alias
                val codecKey = it.codecName
                it.release()
                videoHolders[codecKey]?.removeAll { s -> s.alias == alias }
                if (videoHolders[codecKey]?.size == 0) videoHolders.remove(codecKey)
            }
        } finally {
            lock.unlock()
        }
    }

    /**
     * Reconfigures the stream's existing session in place with the new format. The caller's
     * trackFormat gets the color format and, for live streams, the rotation and max size keys.
     * Without a matching session the format is left untouched.
     */
    fun resetVideoCodec(
        streamId: Int,
        filepath: String,
        colorFormat: Int,
        trackFormat: MediaFormat,
        isLive: Boolean,
        srcRotation: Rotation
    ) {
        lock.lockInterruptibly()
        try {
            val session = findVideoHolder(streamId, filepath) { it.streamId == streamId }
            session?.let {
                trackFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat)
                if (isLive) formatConfigurer(trackFormat, srcRotation)
                Log.d(TAG, "resetVideoCodec")
                it.resetAndReconfigure(trackFormat)
            }
        } finally {
            lock.unlock()
        }
    }

    /**
     * Marks the stream's audio session abandoned. With delete, the session is released and removed
     * at once, and its key stays even if the list empties. Otherwise it stays pooled for reuse,
     * and the limit check may release it together with other spare sessions of that codec name.
     */
    fun abandonAudio(streamId: Int, filepath: String, delete: Boolean = false) {
        lock.lockInterruptibly()
        try {
            val session = findAudioHolder(streamId, filepath) { it.streamId == streamId }
            if (session != null) {
                if (DEBUG) Log.d(TAG, "abandonAudioCodec $filepath")
                session.abandon()
                if (delete) {
                    val codecKey = session.codecName
                    val codecHolders = audioHolders[codecKey]
                    if (codecHolders != null) {
                        val target = codecHolders.firstOrNull { it.streamId == streamId }
                        if (target != null) {
                            target.release()
                            audioHolders[codecKey]?.remove(target)
                        }
                    }
                } else {
                    releaseExcessAudio(session.codecName)
                }
            }
        } finally {
            lock.unlock()
        }
    }

    /**
     * Uses the Boolean from abandon. With false, the session is released and removed at once; with
     * true, it stays pooled as abandoned so acquireDecoder can reuse it. No limit check runs here.
     */
    fun abandonVideo(streamId: Int, filepath: String) {
        lock.lockInterruptibly()
        try {
            val session = findVideoHolder(streamId, filepath) { it.streamId == streamId }
            if (session != null) {
                if (DEBUG) Log.d(TAG, "abandonVideoCodec $filepath")
                val shared = session.abandon()
                if (!shared) {
                    val codecKey = session.codecName
                    val codecHolders = videoHolders[codecKey]
                    if (codecHolders != null) {
                        val target = codecHolders.firstOrNull { it.streamId == streamId }
                        if (target != null) {
                            target.release()
                            videoHolders[codecKey]?.remove(target)
                        }
                    }
                }
            }
        } finally {
            lock.unlock()
        }
    }

    /**
     * Reuses a retained or abandoned session of any audio codec name whose format fits before
     * creating a new one. shared is true only for a retained match and is passed on as
     * retainFramePipeline, so an abandoned or new session starts with false. The filepath is
     * mapped before the start, so later lookups by this filepath work even if the start throws.
     */
    fun acquireAudioCodec(streamId: Int, filepath: String, trackFormat: MediaFormat): MediaCodec {
        lock.lockInterruptibly()
        try {
            var holder = findAudioHolderByFormat(
                format = trackFormat,
                filter = { it.isRetained() || it.isAbandoned() },
                reusable = { session, candidate -> session.isFormatReusableAudio(candidate) }
            )
            val shared = holder?.isRetained() == true
            if (holder == null) {
                holder = audioHolderFactory.invoke(filepath, trackFormat)
                // Runs after the new session is registered, so it counts toward the limit; it can
                // release other spare sessions of this codec name.
                releaseExcessAudio(holder.codecName)
            }
            audioPaths[filepath] = holder.codecName
            holder.configureAndStart(
                streamId = streamId,
                format = trackFormat,
                retainFramePipeline = shared
            )
            return holder.codec
        } finally {
            lock.unlock()
        }
    }

    /**
     * Returns the started codec, its surface renderer and its alias. A CodecException on the first
     * start triggers one recovery: a permanent error releases the holder, spare video sessions are
     * cleared, and a new holder is built and started. Other exceptions from the first start
     * propagate without a retry.
     */
    fun acquireDecoder(
        streamId: Int,
        filepath: String,
        colorFormat: Int,
        trackFormat: MediaFormat,
        secure: Boolean,
        sharedGlContext: EGLContext?,
        glExecutor: ExecutorService?,
        preferHardware: Boolean,
        forceUnsupported: Boolean,
        srcRotation: Rotation,
        drainBufferType: ScaleStrategy,
        needSaveDebugFile: Boolean
    ): Triple<MediaCodec, GlFrameController?, String> {
        lock.lockInterruptibly()
        try {
            val mime = trackFormat.getString(MediaFormat.KEY_MIME)
            trackFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat)

            formatConfigurer(trackFormat, srcRotation)

            // getInteger throws when width, height or rotation is absent, so these keys must be
            // present once formatConfigurer has run.
            val frameWidth = trackFormat.getInteger(MediaFormat.KEY_WIDTH)
            val frameHeight = trackFormat.getInteger(MediaFormat.KEY_HEIGHT)
            val frameRotation = trackFormat.getInteger(MediaFormat.KEY_ROTATION)
            // eglSize goes to both the reuse test and the start call, so a reused session is
            // judged and started against the same scaled, rotated size.
            val rawFrameSize = drainBufferType.scale(frameWidth, frameHeight)
            val eglSize = RenderMode.sizeForDegrees(rawFrameSize.width, rawFrameSize.height, frameRotation)

            var session = findVideoHolderByFormat(
                format = trackFormat,
                filter = { it.isRetained() || it.isAbandoned() },
                reusable = { sessionCandidate, candidate ->
                    sessionCandidate.isFormatReusableVideo(candidate, sharedGlContext, eglSize)
                }
            )

            // Evaluated before creation: a new holder or an abandoned match gives false, and a
            // retained match gives true.
            val shared = session?.isRetained() == true
            if (session == null) {
                // The first attempt always passes forceUnsupported=false; the caller's flag is
                // honoured only on the recovery path.
                session = createVideoHolder(
                    mime = mime!!,
                    filepath = filepath,
                    format = trackFormat,
                    secure = secure,
                    preferHardware = preferHardware,
                    forceUnsupported = false
                )
                releaseExcessVideo(session.codecName)
            }

            var holder: CodecSession = session
            try {
                holder.configureAndStart(
                    streamId = streamId,
                    format = trackFormat,
                    retainFramePipeline = shared,
                    sharedContext = sharedGlContext,
                    sharedSurfaceExecutor = glExecutor,
                    sharedSurfaceSize = eglSize,
                    needReConfigure = needSaveDebugFile
                )
                Log.d(TAG, "DecoderHolder start success")
            } catch (e: MediaCodec.CodecException) {
                e.printStackTrace()
                Log.e(
                    TAG, "DecoderHolder startFail. " +
                            "holder state ${holder.state}. " +
                            "isRecoverable:${e.isRecoverable}, " +
                            "isTransient:${e.isTransient}, " +
                            "error:${e.errorCode}, " +
                            "info:${e.diagnosticInfo}"
                )
                // Only an error that is neither recoverable nor transient releases the holder
                // here. Otherwise the holder is left to the releaseByTag sweep below, which takes
                // it only if it is retained, abandoned or idle.
                if (!e.isRecoverable && !e.isTransient) {
                    runCatching { holder.release() }
                }
                // Release retained, abandoned and idle holders of this codec, then abandoned ones in the pool.
                releaseByTag(holder.codecName, isVideo = true, idleOnly = true)
                releaseEndedVideo()

                // The branches differ only in forceUnsupported. preferHardware keeps the caller's
                // value, though createVideoHolder's own retry drops it.
                val replacement = if (forceUnsupported) {
                    createVideoHolder(
                        mime = mime!!,
                        filepath = filepath,
                        format = trackFormat,
                        secure = secure,
                        preferHardware = preferHardware,
                        forceUnsupported = true
                    )
                } else {
                    createVideoHolder(
                        mime = mime!!,
                        filepath = filepath,
                        format = trackFormat,
                        secure = secure,
                        preferHardware = preferHardware,
                        forceUnsupported = false
                    )
                }
                holder = replacement
                try {
                    // The replacement never claims a retained pipeline, because it was just
                    // created.
                    holder.configureAndStart(
                        streamId = streamId,
                        format = trackFormat,
                        retainFramePipeline = false,
                        sharedContext = sharedGlContext,
                        sharedSurfaceExecutor = glExecutor,
                        sharedSurfaceSize = eglSize,
                        needReConfigure = needSaveDebugFile
                    )
                    Log.e(TAG, "DecoderHolder startFail. retry createHolder holder state ${holder.state}")
                } catch (retryException: java.lang.Exception) {
                    // Any exception from the second start releases the replacement and is rethrown
                    // to the caller.
                    runCatching { holder.release() }
                    throw retryException
                }
            }
            // Recorded only after a successful start, unlike acquireAudioCodec; on the recovery
            // path it points at the replacement's codec name.
            videoPaths[filepath] = holder.codecName
            return Triple(holder.codec, holder.surfaceRenderer, holder.alias)
        } finally {
            lock.unlock()
        }
    }

    /**
     * Takes the lock with lock(), not lockInterruptibly, so an interrupt does not abort it. Each
     * entry reads "codecName:state", and a codec whose codecInfo throws is listed with an empty
     * name.
     */
    fun getCodecStatus(): Map<String, List<String>> {
        lock.lock()
        try {
            val videoStatus = mutableListOf<String>()
            videoHolders.values.forEach { list ->
                list.forEach { session ->
                    val codecName = runCatching { session.codec.codecInfo.name }.getOrDefault("")
                    videoStatus.add("$codecName:${session.state}")
                }
            }

            val audioStatus = mutableListOf<String>()
            audioHolders.values.forEach { list ->
                list.forEach { session ->
                    val codecName = runCatching { session.codec.codecInfo.name }.getOrDefault("")
                    audioStatus.add("$codecName:${session.state}")
                }
            }

            return mapOf(
                "videoCodecList" to videoStatus,
                "audioCodecList" to audioStatus
            )
        } finally {
            lock.unlock()
        }
    }

    /**
     * False when the filepath was never acquired, when no session carries this streamId, or when
     * isAcquiredForStream rejects the matching session.
     */
    fun isHolderActive(streamId: Int, filepath: String, isVideo: Boolean): Boolean {
        lock.lock()
        try {
            return if (isVideo) {
                val holder = findVideoHolder(streamId, filepath) { it.streamId == streamId }
                holder?.isAcquiredForStream(streamId) ?: false
            } else {
                val holder = findAudioHolder(streamId, filepath) { it.streamId == streamId }
                holder?.isAcquiredForStream(streamId) ?: false
            }
        } finally {
            lock.unlock()
        }
    }
}
