/*
 * Holds the state of a voice-changer picker: a list of categories and contents kept in a
 * StateFlow, plus one-shot SharedFlows for scroll, volume, player and selection events.
 * observeRepository fills that state once the repository reports completion. applyVoiceChange and
 * selectContents then rebuild copies of the state and emit scroll events so the lists follow the
 * selection. Where a chosen asset path is sent depends on fromPage: audio selections are written
 * into the AudioTrim given to setSelectedTrim, while media and PIP selections go out on their own
 * flows. setFromPage, and for audio also setSelectedTrim, must be called before any selection is
 * applied.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx2.asFlow
import javax.inject.Inject

/**
 * 보이스체인저 기능을 관리하는 뷰모델
 */
class ContentsViewModel : BaseViewModel() {
    @Inject
    lateinit var voiceChangeRepository: VoiceChangeRepository
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher
    /**
     * The trim that audio selections are written into. It is null until setSelectedTrim runs, and
     * the FROM_AUDIO path dereferences it with !!.
     */
    var selectedTrim: AudioTrim? = null
        private set
    var contentsIdText: String? = null
        private set
    /**
     * Set to the last id passed to applyVoiceChange or parsed by setContentsPath. The value -1
     * means nothing is selected.
     */
    var contentsId: Long = -1
        private set
    var contentsPath = ""
        private set
    var fromPage: String = ""
        private set
    /**
     * Cleared by loadSelection when a content matches, and by selectContents on a non-scroll
     * selection. Nothing here sets it back to true.
     */
    var isBusy: Boolean = false
    /**
     * Asset path and id captured by setSelectedTrim, so that retry can restore them later.
     */
    private var voiceChangeAssetPath: String? = null
    private var voiceChangeAssetId: Long? = null
    /**
     * Stays false until the first selectContents call, which sets it without logging. This way
     * only later category picks are tracked.
     */
    private var isVoiceChangeApplied: Boolean = false

    /**
     * Only written by setIndices. Nothing in this class reads these values.
     */
    var categoryIndex: Int = -1
        private set
    var contentsIndex: Int = -1
        private set

    val isFromAudio get() = fromPage == "FROM_AUDIO"
    val isFromMedia get() = fromPage == "FROM_MEDIA"
    val isFromPip get() = fromPage == "FROM_PIP"

    /**
     * Accepts duplicates. Entries with a null path are never added, because addContentsPath
     * returns before add.
     */
    val contentsPaths = mutableListOf<Pair<Long?, String>>()
    /**
     * Keyed by the caller's index. Each value pairs a contents id with the result of
     * getDurationOf, or with -1 when the id is null.
     */
    val contentsDurations = HashMap<Int, Pair<Long?, Long>>()

    /**
     * Null until observeRepository emits the first model. Most methods return early while it is
     * null.
     */
    private val voiceChangeState = MutableStateFlow<VoiceChangeState?>(null)
    val voiceChangeStateFlow: StateFlow<VoiceChangeState?>
        get() = voiceChangeState

    /**
     * These shared flows have no replay, so an event emitted while nothing is collecting is
     * dropped.
     */
    private val _scrollEvents = MutableSharedFlow<ScrollEvent>()
    val scrollEvents: SharedFlow<ScrollEvent>
        get() = _scrollEvents
    private val _volumeFlow = MutableSharedFlow<Float>()
    val volumeFlow: SharedFlow<Float>
        get() = _volumeFlow
    private val _typeEvents = MutableSharedFlow<PlayerEvent>()
    val typeEvents: SharedFlow<PlayerEvent>
        get() = _typeEvents
    private val _mediaSelections = MutableSharedFlow<Pair<String, Long?>>()
    val mediaSelections: SharedFlow<Pair<String, Long?>>
        get() = _mediaSelections
    private val _pipSelections = MutableSharedFlow<Pair<String, Long?>>()
    val pipSelections: SharedFlow<Pair<String, Long?>>
        get() = _pipSelections
    private val _assetSelections = MutableSharedFlow<Pair<Boolean, Pair<String, Long?>>>()
    val assetSelections: SharedFlow<Pair<Boolean, Pair<String, Long?>>>
        get() = _assetSelections

    sealed class PlayerEvent {
        object Empty : PlayerEvent()
        object Clear : PlayerEvent()
        object ClearAudio : PlayerEvent()
        object Dismiss : PlayerEvent()
        object Close : PlayerEvent()
        object Loading : PlayerEvent()
        object Refresh : PlayerEvent()
        object Retry : PlayerEvent()
    }

    sealed class ScrollEvent {
        data class CategoryScroll(val position: Int) : ScrollEvent()
        data class ContentsScroll(
            val position: Int,
            val isContentsCenterScroll: Boolean,
            val isFirstItemInCategory: Boolean
        ) : ScrollEvent()
    }

    /**
     * 보이스 변조 선택 상태 업데이트
     * @param id 선택된 컨텐츠 ID
     * @param isLoading 다운로드 중 여부
     * @param isDownloaded 다운로드 완료 여부
     */
    private fun loadSelection(id: Long, isLoading: Boolean = false, isDownloaded: Boolean = false) {
        // Runs in its own coroutine, so callers continue before the new state and scroll events
        // are emitted.
        viewModelScope.launch {
            val currentState = voiceChangeState.value
            if (currentState != null) {
                val newContents = mutableListOf<VoiceChangerContentsModel>()
                val newCategories = mutableListOf<VoiceChangerCategoryModel>()
                var selectedCategoryId = -1L

                // Rebuilds every content. A content is selected only when its id matches and its
                // asset is already downloaded. For example, id 7 still downloading yields
                // isLoading=true but isSelected=false.
                currentState.contents.forEach { content ->
                    val isSelected = content.id.takeIf { it == id } != null
                    if (isSelected) selectedCategoryId = content.categoryId

                    newContents.add(
                        content.copy(
                            id = content.id,
                            title = content.title,
                            categoryId = content.categoryId,
                            isSelected = isSelected && voiceChangeRepository.isAssetDownloaded(id),
                            isDownloaded = if (isDownloaded && content.id == id) {
                                // The downloaded flag is re-read from the repository only for the
                                // target id when isDownloaded is passed. All other contents keep
                                // their old flag.
                                voiceChangeRepository.isAssetDownloaded(id)
                            } else content.isDownloaded,
                            isLoading = content.id.takeIf { isLoading && it == id } != null
                        )
                    )
                }

                // A category is marked selected only when some content matched id. For example,
                // resetSelection's id -1 usually matches nothing, and the categories are then kept
                // as they were.
                if (selectedCategoryId >= 0) {
                    isBusy = false
                    currentState.categories.forEach { category ->
                        newCategories.add(
                            category.copy(isSelected = category.id == selectedCategoryId)
                        )
                    }
                } else {
                    newCategories.addAll(currentState.categories)
                }

                voiceChangeState.emit(
                    VoiceChangeState(
                        categories = newCategories.toList(),
                        contents = newContents.toList()
                    )
                )

                // The category bar scrolls first, then the contents list. When id is not found,
                // indexOfContents gives -1.
                if (selectedCategoryId >= 0) {
                    val categoryIndex = newCategories.indexOfFirst { it.id == selectedCategoryId }
                    emitScrollEvent(categoryIndex, true)
                }

                emitScrollEvent(indexOfContents(id), isFirstItemInCategory = isCategoryStarter(id))
            }

            // Volume is full for a real selection and lowered to 0.4 when id is negative, as after
            // resetSelection.
            if (id >= 0) _volumeFlow.emit(1.0f)
            else _volumeFlow.emit(0.4f)
        }
    }

    // 컨텐츠 리스트에서 콘텐츠 ID로 뽑은 인덱스
    private fun indexOfContents(contentId: Long): Int {
        // Returns 0 when there is no state yet, unlike indexOfContentsOrDefault, which returns -1.
        val currentState = voiceChangeState.value ?: return 0
        return currentState.contents.indexOfFirst { it.id == contentId }
    }

    // 해당 컨텐츠가 카테고리의 첫 번째 아이템인지 여부
    private fun isCategoryStarter(contentId: Long) =
        voiceChangeState.value?.contents?.find { it.id == contentId }?.isFirstItemInCategory
            ?: false

    /**
     * 스크롤 이벤트 생성
     * @param position 스크롤 위치
     * @param isCategoryScroll 카테고리 스크롤 여부
     * @param isContentsCenterScroll 중앙 스크롤 여부
     * @param isFirstItemInCategory 카테고리 첫 번째 아이템 여부
     */
    fun emitScrollEvent(
        position: Int,
        isCategoryScroll: Boolean = false,
        isContentsCenterScroll: Boolean = true,
        isFirstItemInCategory: Boolean = false
    ) {
        // Each call launches separately. Consecutive calls are therefore not guaranteed to reach
        // collectors in call order.
        viewModelScope.launch {
            val event = if (isCategoryScroll) {
                ScrollEvent.CategoryScroll(position)
            } else {
                ScrollEvent.ContentsScroll(position, isContentsCenterScroll, isFirstItemInCategory)
            }
            _scrollEvents.emit(event)
        }
    }

    /**
     * 보이스 변조 적용
     * @param id 선택된 컨텐츠 ID
     * @param duration 선택된 컨텐츠 길이
     * @param isNew 신규 선택 여부
     * @param trackAnalytics 분석 데이터 전송 여부
     */
    fun applyVoiceChange(id: Long, duration: Long = -1L, isNew: Boolean = true, trackAnalytics: Boolean = false) {
        viewModelScope.launch {
            // Ignored until content data has loaded. Once data is loaded, contentsId is updated
            // even when isNew is false.
            if (voiceChangeState.value == null) return@launch
            contentsId = id
            // With isNew false, the id is only re-marked in the lists, and no path is sent or
            // downloaded.
            if (!isNew) {
                loadSelection(id, false, false)
                return@launch
            }
            // An already downloaded asset is sent at once. Otherwise it is downloaded first, and
            // the same sending happens in collect.
            if (voiceChangeRepository.isAssetDownloaded(id)) {
                val path = voiceChangeRepository.getAssetPath(id)
                emitSelectionByPage(path, id)
                contentsPath = path
                loadSelection(id, false, false)
            } else {
                if (trackAnalytics) {
                    // The download event type follows fromPage. Any value other than media or
                    // audio, including an empty one, counts as PIP.
                    val eventType = when (fromPage) {
                        "FROM_MEDIA" -> EventTracker.EventType.VOICE_CHANGE_DOWNLOAD
                        "FROM_AUDIO" -> EventTracker.EventType.MUSIC_VOICE_CHANGE_DOWNLOAD
                        else -> EventTracker.EventType.PIP_VOICE_CHANGE_DOWNLOAD
                    }
                    this@ContentsViewModel.trackAnalytics(eventType, duration, id)
                }
                voiceChangeRepository.downloadAsset(id)
                    .onStart {
                        loadSelection(id, true, false)
                    }
                    .catch {
                        // On failure, loadSelection is told isDownloaded=true so the flag is
                        // re-read from the repository. This also clears the loading state, because
                        // isLoading is false.
                        loadSelection(id, false, true)
                    }
                    .collect { assetId ->
                        val path = voiceChangeRepository.getAssetPath(assetId)
                        emitSelectionByPage(path, assetId)
                        contentsPath = path
                        loadSelection(id, false, true)
                    }
            }
        }
    }

    /**
     * 보이스 변조 선택 초기화
     */
    suspend fun resetSelection() {
        // Clears the page's selection with an empty path, then deselects through
        // applyVoiceChange(-1), which lowers the volume.
        emitSelectionByPage("", null)
        applyVoiceChange(-1L, isNew = false)
        contentsPath = ""
    }

    /**
     * 현재 페이지에 따라 선택 상태 전송
     * @param path 선택된 컨텐츠 경로
     * @param assetId 선택된 컨텐츠 ID
     */
    private suspend fun emitSelectionByPage(path: String, assetId: Long?) {
        // An unrecognised fromPage sends nothing.
        when (fromPage) {
            "FROM_AUDIO" -> emitVoiceChangeSelection(path, assetId)
            "FROM_MEDIA" -> _mediaSelections.emit(path to assetId)
            "FROM_PIP" -> _pipSelections.emit(path to assetId)
        }
    }

    /**
     * 오디오 트림에 보이스 변조 정보 업데이트 및 전송
     * @param path 선택된 컨텐츠 경로
     * @param assetId 선택된 컨텐츠 ID
     * @param isNewAsset 신규 선택 여부
     */
    private fun emitVoiceChangeSelection(path: String, assetId: Long?, isNewAsset: Boolean = true) {
        viewModelScope.launch {
            // Writes the asset into the selected trim's source before announcing it. The write
            // throws if setSelectedTrim was never called.
            selectedTrim!!.source.voiceChangeAssetPath = path
            selectedTrim!!.source.voiceChangeAssetId = assetId
            _assetSelections.emit(isNewAsset to Pair(path, assetId))
        }
    }

    /**
     * 트림 선택 시 저장해 둔 보이스 변조 정보로 오디오 트림을 되돌려 전송
     */
    fun retry() {
        // Resends the values captured by setSelectedTrim, marked as not new. A null path is sent
        // as an empty string.
        emitVoiceChangeSelection(voiceChangeAssetPath ?: "", voiceChangeAssetId, false)
    }

    /**
     * 분석 데이터 전송
     * @param type 이벤트 유형
     * @param duration 선택된 컨텐츠 길이
     */
    fun trackAnalytics(type: EventTracker.EventType, duration: Long = -1L, contentsId: Long = -1L) {
        viewModelScope.launch {
            // Picks parameters by event type. For example, VOICE_CHANGE_USE with duration 3000 and
            // contentsId 5 logs category=5 and editDuration=3000. If either value is -1, the event
            // is logged without parameters.
            val param = when (type) {
                EventTracker.EventType.VOICE_CHANGE_USE,
                EventTracker.EventType.VOICE_CHANGE_DOWNLOAD,
                EventTracker.EventType.MUSIC_VOICE_CHANGE_USE,
                EventTracker.EventType.MUSIC_VOICE_CHANGE_DOWNLOAD,
                EventTracker.EventType.PIP_VOICE_CHANGE_USE,
                EventTracker.EventType.PIP_VOICE_CHANGE_DOWNLOAD
                -> {
                    if (duration > -1L && contentsId > -1L) {
                        AnalyticsParam(
                            category = contentsId,
                            editDuration = duration
                        )
                    } else null
                }

                EventTracker.EventType.VOICE_CHANGE_CATEGORY,
                EventTracker.EventType.PIP_VOICE_CHANGE_CATEGORY,
                EventTracker.EventType.MUSIC_VOICE_CHANGE_CATEGORY
                -> {
                    // Category events only carry the duration, and only when it is not -1.
                    if (duration > -1L) {
                        AnalyticsParam(
                            editDuration = duration
                        )
                    } else null
                }
                else -> null
            }
            if (param != null) {
                analyticsExecutor.logEvent(type, param)
            } else {
                analyticsExecutor.logEvent(type)
            }
        }
    }

    /**
     * 카테고리 선택 상태 업데이트
     * @param id 선택된 카테고리 ID
     * @param fromScroll 스크롤 여부
     */
    fun selectContents(id: Long, fromScroll: Boolean = false) {
        viewModelScope.launch {
            val currentState = voiceChangeState.value ?: return@launch
            // The first call only sets the flag. Every later call logs a category event keyed by
            // fromPage.
            if (isVoiceChangeApplied) {
                val eventType = when (fromPage) {
                    "FROM_MEDIA" -> EventTracker.EventType.VOICE_CHANGE_CATEGORY
                    "FROM_AUDIO" -> EventTracker.EventType.MUSIC_VOICE_CHANGE_CATEGORY
                    else -> EventTracker.EventType.PIP_VOICE_CHANGE_CATEGORY
                }
                trackAnalytics(eventType, id)
            } else {
                isVoiceChangeApplied = true
            }
            val newCategories = mutableListOf<VoiceChangerCategoryModel>()
            currentState.categories.forEach { category ->
                newCategories.add(
                    category.copy(isSelected = category.id == id)
                )
            }

            // Only the category flags change; the contents list is reused as it is.
            voiceChangeState.emit(
                VoiceChangeState(
                    categories = newCategories.toList(),
                    contents = currentState.contents
                )
            )

            // A scroll-driven selection does not emit a scroll back. Otherwise the contents list
            // jumps to the first content of the category, without centering.
            if (!fromScroll) {
                isBusy = false
                val categoryIndex = currentState.contents.indexOfFirst { it.categoryId == id }
                emitScrollEvent(categoryIndex, false, false)
            }
        }
    }

    /**
     * 플레이어 이벤트 전송
     * @param type 플레이어 이벤트
     */
    fun emitType(type: PlayerEvent) {
        viewModelScope.launch {
            _typeEvents.emit(type)
        }
    }

    /**
     * 보이스 변조 데이터 관찰
     */
    fun observeRepository() {
        viewModelScope.launch {
            // Only the first completion value is used. Errors are swallowed, so a failure simply
            // stops observing without any message.
            voiceChangeRepository.getVoiceChangeComplete().asFlow()
                .take(1)
                .catch { }
                .collect { isComplete ->
                    if (isComplete) {
                        // Keeps collecting every response. Each one replaces the whole state and
                        // repositions the lists.
                        voiceChangeRepository.observeResponse().asFlow()
                            .catch { }
                            .collect { voiceChangeData ->
                                val model = voiceChangeData.toCategoryList(
                                    contentsIdText
                                ) { voiceChangeRepository.isAssetDownloaded(it) }

                                voiceChangeState.emit(model)

                                // Parses contentsIdText as a Long. A non-numeric text throws here.
                                val currentContentId =
                                    if (!contentsIdText.isNullOrEmpty()) contentsIdText?.toLong() ?: -1L else -1L
                                // indexOfContents runs after the emit, so it reads the model just
                                // sent.
                                val contentIndex =
                                    if (currentContentId != -1L) indexOfContents(currentContentId) else -1

                                if (currentContentId != -1L) {
                                    val categoryId =
                                        model.contents.firstOrNull { it.id == currentContentId }?.categoryId
                                    if (categoryId != null) {
                                        val categoryIndex = model.categories.indexOfFirst { it.id == categoryId }
                                        emitScrollEvent(categoryIndex, true)
                                    }
                                }

                                // With no current id, this scrolls to index -1 with centering off.
                                emitScrollEvent(
                                    contentIndex,
                                    isContentsCenterScroll = currentContentId != -1L,
                                    isFirstItemInCategory = isCategoryStarter(currentContentId)
                                )
                            }
                    }
                }
        }
    }

    /**
     * Takes the last content when contentsIndex is the last index, and otherwise the content at
     * categoryIndex. Its category is then scrolled to and selected with fromScroll=true.
     */
    fun scrollToItem(categoryIndex: Int, contentsIndex: Int) {
        val currentState = voiceChangeState.value ?: return
        val item: VoiceChangerContentsModel = if (contentsIndex == currentState.contents.lastIndex) {
            currentState.contents.last()
        } else {
            currentState.contents[categoryIndex]
        }
        val category = currentState.categories.find { it.id == item.categoryId }

        if (category != null) {
            val targetPosition = currentState.categories.indexOfFirst { it.id == item.categoryId }
            emitScrollEvent(targetPosition, true)
            selectContents(category.id, true)
        }
    }

    /**
     * Returns the categoryId field of the matching content, or -1 when there is no state or no
     * match.
     */
    fun getDurationOf(contentsId: Long): Long {
        val contents = voiceChangeState.value?.contents?.find { it.id == contentsId }
        return contents?.categoryId ?: -1L
    }

    fun putDuration(index: Int, contentsId: Long?) {
        contentsDurations.put(index, contentsId to if (contentsId == null) -1L else getDurationOf(contentsId))
    }

    fun indexOfContentsOrDefault(contentId: Long): Int {
        // Returns -1 both when there is no state and when there is no match.
        val currentState = voiceChangeState.value ?: return -1
        return currentState.contents.indexOfFirst { it.id == contentId }
    }

    fun setIndices(category: Int, contents: Int) {
        categoryIndex = category
        contentsIndex = contents
    }

    fun setFromPage(fromPage: String) {
        this.fromPage = fromPage
    }

    fun addContentsPath(contentsId: Long?, contentsPath: String?) {
        // A null path returns early, and nothing is added.
        contentsPaths.add(contentsId to (contentsPath ?: return))
    }

    /**
     * Returns the second-to-last path segment. For example, "a/b/123/file" gives "123". The path
     * needs at least one slash, or the index becomes -1 and throws.
     */
    fun extractContentsId(contentsPath: String): String {
        return if (contentsPath.isNotEmpty()) {
            val eprParts = contentsPath.split("/")
            eprParts[eprParts.size - 1 - 1]
        } else ""
    }

    fun setContentsPath(currentContentsPath: String) {
        val idText = extractContentsId(currentContentsPath)
        contentsIdText = idText
        // A non-empty segment must be numeric, or toLong throws. An empty path gives -1.
        contentsId = if (idText.isNotEmpty()) {
            idText.toLong()
        } else -1L
        contentsPath = currentContentsPath
    }

    /**
     * Stores the trim and captures its current asset for retry, then derives contentsId and
     * contentsIdText from its asset path.
     */
    fun setSelectedTrim(selectedTrim: AudioTrim) {
        this.selectedTrim = selectedTrim
        voiceChangeAssetPath = selectedTrim.source.voiceChangeAssetPath
        voiceChangeAssetId = selectedTrim.source.voiceChangeAssetId
        setContentsPath(selectedTrim.source.voiceChangeAssetPath ?: "")
    }
}
