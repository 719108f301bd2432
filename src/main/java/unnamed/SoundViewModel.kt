/*
 * Wraps one sound's server data and its mutable sound info as a list row item, exposing selection,
 * playback, download status and timing through the implemented interfaces. Download status lives
 * only in the CommonSoundInfo. The init block sets it from isDownloaded, the set methods overwrite
 * it, and isReady, isDownloading and the row flags read it back. soundInfo and amplitude return
 * that same object, so every holder of it sees status and effect changes made here. copyFrom moves
 * selection, playback, timing and info state over from another instance.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.CommonSoundInfo
import com.quavetia.stuckyi.data.api.model.StickerStatus
import com.quavetia.stuckyi.extension.millisToMicros

class SoundViewModel(
    val soundData: CommonSoundData,
    private val musicInfo: CommonSoundInfo,
    override var isSelected: Boolean = false,
    isDownloaded: Boolean,
    var isPlay: Boolean = false,
    var srcDownloadedPath: String? = null,
    val categoryId: Long?,
    val categoryTitle: String? = null,
    val localThumbnailPath: String,
    var isFavorite: Boolean = false,
    private var newMarkEndDate: Long? = 0,
    var convertFilePath: String? = null
) : TimedSelectableItem, ItemViewData, Audible {
    private var itemId = soundData.id
    override val title = ""

    private fun setInitialStatus() {
        musicInfo.status = StickerStatus.ReadyStatus.INITIAL
    }

    private val position = -1
    private var viewType = 2
    /**
     * Throws at construction if soundData has no total duration. The stored value is the
     * millisToMicros conversion of it.
     */
    private var durationMs = soundData.totalDuration!!.millisToMicros()
    private var downloadedBytes: Long = 0
    var playbackPosition: Long = -1
    var playStartTime: Long = 0
    var savedEndTime: Long? = null
    var cursorId: Long = itemId

    /**
     * Runs after the property initializers above. A downloaded sound starts READY and any other
     * starts INITIAL, replacing whatever status musicInfo carried.
     */
    init {
        if (isDownloaded) {
            setReady()
        } else {
            setInitialStatus()
        }
    }

    fun isDownloading(): Boolean = musicInfo.status == StickerStatus.ReadyStatus.DOWNLOADING

    fun setStatus(status: StickerStatus.ReadyStatus) {
        musicInfo.status = status
    }

    /**
     * Null gives false, and so does the default 0, which is always in the past. Example: an end
     * date an hour ahead gives true on a sound with hasPlayed false, and false once hasPlayed
     * becomes true.
     */
    fun isNewMarked(): Boolean = newMarkEndDate?.let {
        it > System.currentTimeMillis() && !musicInfo.hasPlayed
    } ?: false

    fun resetEffects() {
        musicInfo.useFadeIn = false
        musicInfo.useFadeOut = false
        musicInfo.audioAmpRate = 1.0
    }

    fun isReady(): Boolean {
        // Compares the status values, not the status objects.
        return musicInfo.status.value == StickerStatus.ReadyStatus.READY.value
    }

    override var startTime: Long
        get() = durationMs
        set(startMs) {
            this.durationMs = startMs
        }

    override var endTime: Long
        get() = downloadedBytes
        set(endMs) {
            downloadedBytes = endMs
        }

    fun setReady() {
        musicInfo.status = StickerStatus.ReadyStatus.READY
    }

    override val id: Long
        get() = itemId

    fun setDownloading() {
        musicInfo.status = StickerStatus.ReadyStatus.DOWNLOADING
    }

    override val layer: Int
        get() = viewType

    fun setFailed() {
        musicInfo.status = StickerStatus.ReadyStatus.FAILED_OR_UPDATED
    }

    override val index: Int
        get() = position

    val soundInfo: CommonSoundInfo
        get() = musicInfo

    /**
     * isFavorite, convertFilePath and the constructor-only fields stay as they are.
     */
    fun copyFrom(viewData: SoundViewModel) {
        isSelected = viewData.isSelected
        isPlay = viewData.isPlay
        (this.soundInfo).apply(viewData.soundInfo)
        endTime = viewData.endTime
        startTime = viewData.startTime
        this.savedEndTime = viewData.savedEndTime
        this.cursorId = viewData.cursorId
        this.srcDownloadedPath = viewData.srcDownloadedPath
    }

    /** Whether the sound's file is downloading now (the row shows its spinner). */
    val isLoading: Boolean
        get() = isDownloading()

    val isPlaying: Boolean
        get() = isPlay

    val isDownloaded: Boolean
        get() = isReady()

    val isNew: Boolean
        get() = isNewMarked()

    /** The subtitle of a sound effect row: the category the effect is listed under. */
    val sfxSubName: String?
        get() = categoryTitle

    /** Where the row's thumbnail is kept once downloaded. */
    val thumbnailPath: String
        get() = localThumbnailPath

    /** Puts the duration the waveform sampling measured (ms) in place of the server's. */
    fun updateTotalDuration(durationMs: Long) {
        // Writes into soundData itself, so every holder of that object sees the new duration.
        soundData.totalDuration = durationMs
    }

    /**
     * Same status check as isLoading, read through the interface.
     */
    override val isLoadingWorkloadRunning: Boolean
        get() = isDownloading()

    /**
     * A tap on a sound not downloaded yet shows it downloading at once; the list screen starts the
     * download. A ready sound (every selected one) keeps its status: deselecting downloads nothing.
     */
    override fun startLoadingWorkload() {
        if (!isReady()) setDownloading()
    }

    override fun setPlayPosition(position: Long) {
        playbackPosition = position
    }

    override fun amplitude(): CommonSoundInfo = musicInfo
}
