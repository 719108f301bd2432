package unnamed

import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.CommonSoundInfo
import com.quavetia.stuckyi.data.api.model.StickerStatus
import com.quavetia.stuckyi.extension.millisToMicros

/**
 * Selection, play and timing state for one sound entry. Download status lives in the shared
 * musicInfo, so every holder of that CommonSoundInfo sees each status change.
 */
class SoundViewModel(
    private val item: CommonSoundData,
    private val musicInfo: CommonSoundInfo,
    private var isSelected: Boolean = false,
    isDownloaded: Boolean,
    private var isPlay: Boolean = false,
    private var srcDownLoadedPath: String? = null,
    private var categoryId: Long?,
    private var categoryTitle: String? = null,
    private val localThumbnailPath: String,
    private var isFavorite: Boolean = false,
    private var newMarkEndDate: Long? = 0,
    private var convertFilePath: String? = null
) : TimedSelectableItem, ItemViewData {
    private var itemId = item.id
    private val title = ""

    private fun setInitialStatus() {
        musicInfo.status = StickerStatus.ReadyStatus.INITIAL
    }

    private val position = -1
    private var viewType = 2
    /**
     * Throws if totalDuration is null; the value is passed through millisToMicros before it is
     * stored.
     */
    private var durationMs = item.totalDuration!!.millisToMicros()
    private var downloadedBytes: Long = 0
    private var playbackPosition: Long = -1
    private var playStartTime: Long = 0
    private var savedEndTime: Long? = null
    /**
     * Starts equal to the item id until setCursorId replaces it.
     */
    private var cursorId: Long = itemId

    /**
     * Construction always overwrites musicInfo.status: READY when isDownloaded, otherwise INITIAL.
     */
    init {
        if (isDownloaded) {
            setReady()
        } else {
            setInitialStatus()
        }
    }

    fun getSavedEndTime(): Long? = savedEndTime
    fun getPlaybackPosition(): Long = playbackPosition
    fun getSrcDownloadedPath(): String? = srcDownLoadedPath
    fun getPlayStartTime(): Long = playStartTime
    fun getCursorId(): Long = cursorId
    fun isFavorite(): Boolean = isFavorite
    fun isDownloading(): Boolean = musicInfo.status == StickerStatus.ReadyStatus.DOWNLOADING
    fun isPlay(): Boolean = isPlay
    fun setConvertFilePath(convertFilePath: String?) {
        this.convertFilePath = convertFilePath
    }

    fun setFavorite(favorite: Boolean) {
        this.isFavorite = favorite
    }

    fun setSavedEndTime(endTime: Long?) {
        this.savedEndTime = endTime
    }

    fun setSrcDownloadedPath(srcDownloadedPath: String?) {
        this.srcDownLoadedPath = srcDownloadedPath
    }

    fun setStatus(status: StickerStatus.ReadyStatus) {
        musicInfo.status = status
    }

    fun setPlayStartTime(playStartTime: Long) {
        this.playStartTime = playStartTime
    }

    fun setCursorId(cursorId: Long) {
        this.cursorId = cursorId
    }

    /**
     * A null end date gives false, and so does the default 0, which is always in the past. Once
     * the sound has been played, the mark is off even before the date.
     */
    fun isNewMarked(): Boolean = newMarkEndDate?.let {
        it > System.currentTimeMillis() && !musicInfo.hasPlayed
    } ?: false

    override fun isSelected(): Boolean {
        return isSelected
    }

    override fun resetEffects() {
        musicInfo.useFadeIn = false
        musicInfo.useFadeOut = false
        // Fades are turned off and the amplification rate goes back to 1.0.
        musicInfo.audioAmpRate = 1.0
    }

    override fun setSelected(selected: Boolean) {
        this.isSelected = selected
    }

    override fun isReady(): Boolean {
        // Compares the status values, not the enum entries.
        return musicInfo.status.value == StickerStatus.ReadyStatus.READY.value
    }

    override fun setStartTime(startMs: Long) {
        this.durationMs = startMs
    }

    override fun setEndTime(endMs: Long) {
        downloadedBytes = endMs
    }

    override fun setReady() {
        musicInfo.status = StickerStatus.ReadyStatus.READY
    }

    override fun getId(): Long {
        return itemId
    }

    override fun getTitle(): String {
        return title
    }

    override fun setDownloading() {
        musicInfo.status = StickerStatus.ReadyStatus.DOWNLOADING
    }

    override fun getLayer(): Int {
        return viewType
    }

    override fun getStartTime(): Long {
        return durationMs
    }

    override fun setFailed() {
        musicInfo.status = StickerStatus.ReadyStatus.FAILED_OR_UPDATED
    }

    override fun getEndTime(): Long {
        return downloadedBytes
    }

    override fun getIndex(): Int {
        return position
    }

    override fun getSoundInfo(): CommonSoundInfo {
        return musicInfo
    }

    override fun setPlay(isPlay: Boolean) {
        this.isPlay = isPlay
    }

    override fun setPlaybackPosition(playbackPosition: Long) {
        this.playbackPosition = playbackPosition
    }

    /**
     * Copies selection, play, sound info, start and end times, saved end, cursor and source path.
     * Id, favorite, category, thumbnail and convert path stay those of this instance.
     */
    fun copyFrom(viewData: SoundViewModel) {
        setSelected(viewData.isSelected())
        setPlay(viewData.isPlay())
        (this.getSoundInfo()).apply(viewData.getSoundInfo())
        setEndTime(viewData.getEndTime())
        setStartTime(viewData.getStartTime())
        this.savedEndTime = viewData.savedEndTime
        this.cursorId = viewData.cursorId
        this.srcDownLoadedPath = viewData.srcDownLoadedPath
    }

    fun getCategoryId(): Long? = categoryId
    fun getCategoryTitle(): String? = categoryTitle
    fun getConvertFilePath(): String? = convertFilePath
    fun getSoundData(): CommonSoundData = item
    fun getLocalThumbnailPath(): String = localThumbnailPath
}
