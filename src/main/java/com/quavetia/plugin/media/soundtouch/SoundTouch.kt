/*
 * Wraps a native tempo, pitch and volume processor whose state is addressed by an integer track
 * slot. The companion registry hands out instances: keyed ones take slots 0 to 14, and one shared
 * exported instance takes slot 15. Construction runs the native setup. After that, write pushes
 * raw bytes in, read pulls processed bytes out, and release finishes the slot. The setter wrappers
 * remember the last value so that repeated values skip the native call.
 */
package com.quavetia.plugin.media.soundtouch

import com.quavetia.plugin.media.config.PluginConfig
import unnamed.NativeLibraryLoader

class SoundTouch(
    private var track: Int,
    channels: Int,
    samplingRate: Int,
    bytesPerSample: Int,
    private var tempo: Float,
    pitchSemi: Int,
    private var pitch: Float,
) {
    private var volume: Float = Float.NaN
    /**
     * Set only by release and exposed through isFinished.
     */
    private var finished: Boolean = false

    companion object Registry {

        /**
         * Serves every exported request and is always created with track 15, outside the keyed
         * map.
         */
        private var sharedInstance: SoundTouch? = null

        /**
         * Holds at most 15 entries, one per format hash and hierarchy pair, and their tracks are
         * distinct values in 0 to 14.
         */
        private val instances: MutableMap<Key, SoundTouch> = mutableMapOf()

        /**
         * Loads the native library on first use of the registry, before any external method runs;
         * a failure is passed to crashLogSender and not rethrown.
         */
        init {
            try {
                NativeLibraryLoader.load(PluginConfig.appContext, "soundtouch-lib")
            } catch (e: Throwable) {
                PluginConfig.crashLogSender(e)
            }
        }

        /**
         * True when the pair already has an instance or a slot is still free, which means
         * getOrCreate would not throw for that pair; with 15 other pairs held it returns false.
         */
        fun contains(audioFormatHash: Int, hierarchy: Int): Boolean {
            val key = Key(audioFormatHash, hierarchy)
            return if (instances.containsKey(key)) true
            else instances.size < 15
        }

        /**
         * A non-exported release frees the pair's track for reuse; an unknown pair does nothing.
         */
        fun release(audioFormatHash: Int, hierarchy: Int, exported: Boolean) {
            if (exported) {
                sharedInstance?.release()
                sharedInstance = null
            } else {
                val key = Key(audioFormatHash, hierarchy)
                instances.remove(key)?.release()
            }
        }

        fun releaseAll() {
            instances.forEach { (_, value) ->
                value.release()
            }
            instances.clear()
            // 导出旧的音频
            sharedInstance?.release()
            sharedInstance = null
        }

        /**
         * The create callback receives the track to use: 15 for exported, otherwise the lowest
         * free slot, e.g. tracks {0, 1, 3} in use give create(2).
         */
        fun getOrCreate(
            audioFormatHash: Int,
            hierarchy: Int,
            exported: Boolean,
            create: (Int) -> SoundTouch
        ): SoundTouch {
            return if (exported) {
                if (sharedInstance == null) {
                    sharedInstance = create(15)
                }
                sharedInstance!!
            } else {
                val key = Key(audioFormatHash, hierarchy)
                instances[key] ?: run {
                    if (instances.size == 15) {
                        throw IllegalStateException("exceed soundTouch max instance")
                    }
                    // The index passed to create is the lowest index in 0..14 not held by a live instance.
                    val used = instances.values.map { it.track }.toSet()
                    val v = create((0 until 15).first { it !in used })
                    instances[key] = v
                    v
                }
            }
        }

        /**
         * Data class equality makes two keys with the same hash and hierarchy find the same
         * instance.
         */
        private data class Key(private val audioFormatHash: Int, private val hierarchy: Int)

        /** Whether a tempo and pitch (1 = unchanged) change the sound at all. */
        fun isEffective(tempo: Float, pitch: Float): Boolean = tempo != 1f || pitch != 1f
    }

    /**
     * Runs once the properties are set, so native state for the track exists before any other
     * call.
     */
    init {
        setup(
            track, channels, samplingRate, bytesPerSample, tempo, pitchSemi, pitch
        )
    }

    fun clear2() {
        clearBytes(track)
    }

    /**
     * Finishes the native track but leaves any registry entry in place; Registry.release also
     * removes it.
     */
    fun release() {
        finish(track, 4096)
        finished = true
    }

    /**
     * Asks for up to output.size bytes and returns the count that native getBytes reports.
     */
    fun read(output: ByteArray): Int {
        return getBytes(track, output, output.size)
    }

    @Synchronized
    private external fun clearBytes(track: Int)

    @Synchronized
    private external fun finish(track: Int, bufSize: Int)

    val isFinished: Boolean
        get() = finished

    @Synchronized
    private external fun getBytes(track: Int, output: ByteArray, toGet: Int): Int

    @Synchronized
    private external fun putBytes(track: Int, input: ByteArray, length: Int)

    @Synchronized
    private external fun setPitch(track: Int, pitch: Float)

    @Synchronized
    private external fun setTempo(track: Int, tempo: Float)

    @Synchronized
    private external fun setVolume(track: Int, amp: Float)

    @Synchronized
    private external fun setup(
        track: Int,
        channels: Int,
        samplingRate: Int,
        bytesPerSample: Int,
        tempo: Float,
        pitchSemi: Int,
        pitch: Float
    )

    fun write(input: ByteArray) {
        putBytes(track, input, input.size)
    }

    fun setPitch2(pitch: Float) {
        // Exact float comparison: only an identical value skips the native call.
        if (this.pitch == pitch) return
        this.pitch = pitch
        setPitch(track, pitch)
    }

    fun setTempo2(tempo: Float) {
        if (this.tempo == tempo) return
        this.tempo = tempo
        setTempo(track, tempo)
    }

    fun setVolume2(volume: Float) {
        // Volume starts unset (NaN), so the first call always reaches native code.
        if (this.volume == volume) return
        this.volume = volume
        setVolume(track, volume)
    }
}
