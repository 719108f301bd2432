/*
 * Builds the template chooser screen from several repository streams, and turns taps and deep-link
 * schemes into navigation and analytics events. observeRequests loads the overview, and each
 * result starts observeTemplateData. That method merges tags, tag positions, library templates,
 * the error flag and in-feed ads into one TemplateChooserModel, published on templateListState.
 * Screen status goes through uiEventState, a StateFlow written only by emitUiEvent. One-off
 * navigation goes through uiEventFlow, a shared flow with no replay, so an event sent while
 * nothing collects is lost. Opening a template resolves its category or tag, logs analytics, then
 * emits a preview event through loadTemplateList.
 */
package unnamed

import android.app.Activity
import androidx.lifecycle.viewModelScope
import com.quavetia.stuckyi.data.api.model.template.TagPosition
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.data.scheme.SchemeRouter
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import kotlinx.coroutines.flow.collect
import com.quavetia.stuckyi.presentation.editor.template.TemplateSectionHelper
import io.reactivex.BackpressureStrategy
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx2.asFlow
import unnamed.TemplateListItem.TemplateListAdModel
import unnamed.TemplateListItem.TemplateListModel

class TemplateListViewModel : BaseViewModel() {

    companion object {
        /**
         * Row length used when the repository reports a limit of 0.
         */
        private const val DEFAULT_PAGE_SIZE_FALLBACK = 20
    }

    /**
     * These dependencies are lateinit and field-injected, so any method that touches them before
     * injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var templateRepository: TemplateRepository
    @Inject
    lateinit var noticeRepository: ProjectNoticeManager
    @Inject
    lateinit var noticeSplashRepository: NoticeSplashManager
    @Inject
    lateinit var apiPreference: ApiPrefs
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /**
     * Caps how many thumbnails one tag row shows. For example, a limit of 0 becomes 20, so a tag
     * with 35 ids yields at most 20 thumbnails.
     */
    private fun resolvePageSize(): Int = templateRepository.tagBridgeLimitCount
        .let { if (it == 0) DEFAULT_PAGE_SIZE_FALLBACK else it }

    /**
     * How far the app bar has collapsed: 0 when fully expanded, 1 when fully collapsed.
     */
    fun resolvePageSize(verticalOffset: Int, totalScrollRange: Int): Float =
        Math.abs(verticalOffset).toFloat() / totalScrollRange

    /**
     * One-off navigation requests sent on uiEventFlow; Idle carries no destination.
     */
    sealed class NavigationEvent {
        object Idle : NavigationEvent()
        /**
         * The from value is "cloud" or "list", set by openTemplateList.
         */
        data class GoToTemplateList(
            val tagId: Long,
            val title: String,
            val templateIdList: List<Long>,
            val totalUseCount: Int,
            val tagDesc: String,
            val from: String
        ) : NavigationEvent()

        /**
         * categoryId is -1 when no category holds the template; tagId is null for scheme and
         * fallback opens.
         */
        data class GoToTemplatePreview(
            val templateId: Long,
            val templateIdList: List<Long>,
            val categoryId: Int,
            val resourceData: String?,
            val schemeFrom: String?,
            val isFromOnBoardingPopup: Boolean,
            val tagId: Long?
        ) : NavigationEvent()
    }

    /**
     * Stays null until the first combined model with content is built.
     */
    private val _templateListState = MutableStateFlow<TemplateChooserModel?>(null)
    val templateListState: StateFlow<TemplateChooserModel?> get() = _templateListState

    /**
     * No replay or buffer, so emit waits for current subscribers and drops the event when none are
     * collecting.
     */
    private val _uiEventFlow = MutableSharedFlow<NavigationEvent>()
    val uiEventFlow: SharedFlow<NavigationEvent> get() = _uiEventFlow

    /**
     * The selected index starts at 0; a StateFlow ignores a value equal to the current one.
     */
    private val _selectedIndexState = MutableStateFlow(0)
    val selectedIndexState: StateFlow<Int> get() = _selectedIndexState

    /**
     * Set from hasLikedTemplates on each model with content, and cleared when the like list is
     * tapped.
     */
    private val _showStatusState = MutableStateFlow(false)
    val showStatusState: StateFlow<Boolean> get() = _showStatusState

    private val _loadingState = MutableStateFlow(false)
    val loadingState: StateFlow<Boolean> get() = _loadingState

    /**
     * Starts in EmptyState; because this is a StateFlow, sending an event equal to the current one
     * notifies no one.
     */
    private val _uiEventState = MutableStateFlow<UiEvent>(UiEvent.EmptyState)
    val uiEventState: StateFlow<UiEvent> get() = _uiEventState

    private val _updateList = MutableSharedFlow<Int>()
    private val _showBanner = MutableStateFlow(false)
    sealed class UiEvent {
        object LoadingState : UiEvent()
        object EmptyState : UiEvent()
        object ReadyState : UiEvent()
        data class LikeListTooltip(val isShow: Boolean) : UiEvent()
        data class TemplateNotAvailableDialog(val from: String) : UiEvent()
    }

    // --- Data Loading & Observers ---

    fun observeTemplateData() {
        // The whole collection runs in a new coroutine, so this method returns before any data
        // arrives.
        viewModelScope.launch {
            val cloudTagsObservable = templateRepository.tagsObservable.asFlow()
            val libraryTemplatesObservable = templateRepository.templateViewsObservable.asFlow()
            val listTagsObservable = templateRepository.tagPositionsObservable.asFlow()
            // The error signal is converted to a Flowable keeping only the latest value, so the
            // combine always sees the newest flag.
            val shouldShowErrorFlowable = templateRepository.shouldShowError.toFlowable(BackpressureStrategy.LATEST).asFlow()
            val inFeedAdsFlow = templateRepository.inFeedAdsFlow.asFlow()

            // Every emission from any of the five sources rebuilds the full model from scratch,
            // and nothing is emitted until each source has produced a value.
            combine(
                cloudTagsObservable,
                libraryTemplatesObservable,
                listTagsObservable,
                shouldShowErrorFlowable,
                inFeedAdsFlow
            ) { tagEntityList, templateEntityList, tagPositions, showError, inFeedAds ->
                val combinedList = ArrayList<TemplateListItem>()
                // Tags are split by their position type: CLOUD tags become the top tag models, and
                // LIST tags become rows with thumbnails.
                val cloudTags = TemplateSectionHelper.selectTags(TagPosition.Position.CLOUD, tagPositions, tagEntityList)
                val listTags = TemplateSectionHelper.selectTags(TagPosition.Position.LIST, tagPositions, tagEntityList)
                // Counter for ad slots, advanced only when a slot is actually filled.
                val adPosition = AtomicInteger(0)

                listTags.forEachIndexed { index, tag ->
                    val templateIds = tag.ids ?: emptyList()
                    // A tag with null or no ids gives no row and no ad slot, although its index is
                    // still used up.
                    if (templateIds.isEmpty()) return@forEachIndexed

                    val limitedIds = templateIds.take(minOf(templateIds.size, resolvePageSize()))
                    val thumbnailList = ArrayList<TemplateThumbnailModel>()

                    // Ids with no matching library template are dropped, so a row can hold fewer
                    // thumbnails than limitedIds.
                    limitedIds.forEach { templateId ->
                        val libraryTemplate = templateEntityList.firstOrNull { templateId == it.id }
                        if (libraryTemplate != null) {
                            val imageUrl = buildThumbnailUrl(templateId, libraryTemplate.thumbnail)
                            val shouldShowNewBadge = libraryTemplate.shouldShowNewBadge()
                            thumbnailList.add(TemplateThumbnailModel(templateId, imageUrl, shouldShowNewBadge))
                        }
                    }

                    val tagModel = TemplateTagMapper.toTagModel(entity = tag)
                    combinedList.add(TemplateListModel(tagModel, thumbnailList))

                    // An ad slot follows the rows at indices 0, 4, 8, 12 and so on. The slots take
                    // positions 0, 1, 2, 3 in order, so the row at index 8 gets ad position 2 if
                    // rows 0 and 4 were shown.
                    if (InFeedAdManager.isEnabled()) {
                        val mustAddAd = (index == 0 || (index >= 4 && index % 4 == 0))
                        if (mustAddAd) {
                            val currentPosition = adPosition.getAndIncrement()
                            // Uses a loaded ad whose adPosition matches the slot; otherwise it
                            // inserts an empty placeholder model for that position.
                            inFeedAds.firstOrNull { it.adPosition == currentPosition }
                                ?.let { combinedList.add(it) }
                                ?: combinedList.add(
                                    TemplateListAdModel(null, currentPosition, false, false)
                                )
                        }
                    }
                }

                // The flow fails only when no list row was built and the repository flags an
                // error; cloud tags alone don't prevent this.
                if (combinedList.isEmpty() && showError) {
                    throw Throwable()
                }

                val updatedCloudTags = TemplateTagMapper.toTagModels(cloudTags)
                TemplateChooserModel(updatedCloudTags, combinedList.toList())
            }.onEach { model ->
                if (model.tagModelList.isEmpty() && model.templateListModelList.isEmpty()) {
                    emitUiEvent(UiEvent.EmptyState)
                } else {
                    // On content, the order is: LoadingState, then the model, the loading flag and
                    // the like status.
                    emitUiEvent(UiEvent.LoadingState)
                    _templateListState.emit(model)
                    _loadingState.emit(false)
                    _showStatusState.emit(templateRepository.hasLikedTemplates())
                }
            }.catch {
                // Any failure, including the one thrown above, ends this collection for good and
                // sets ReadyState; later repository updates are not observed.
                emitUiEvent(UiEvent.ReadyState)
            }.flowOn(Dispatchers.IO).collect()
        }
        // Runs right after the launch, before any model has been built.
        reset()
    }

    fun observeRequests() {
        viewModelScope.launch {
            // Each value from the overview load starts another observeTemplateData collection,
            // alongside any already running.
            val repoError = templateRepository.loadOverview(noticeRepository).toObservable()

            repoError.asFlow()
                .onStart { emitUiEvent(UiEvent.EmptyState) }
                .catch {
                    // Waits 200 ms before setting ReadyState after a failed overview load.
                    delay(200L)
                    emitUiEvent(UiEvent.ReadyState)
                }
                .collect { observeTemplateData() }
        }
    }

    fun observeLikeList() {
        viewModelScope.launch {
            // The tooltip shows only when either notice store still asks for it and at least one
            // template is liked; errors from the like stream are ignored.
            templateRepository.likedIdsObservable.asFlow()
                .catch { }
                .collect { templateLikeList -> emitUiEvent(UiEvent.LikeListTooltip((noticeRepository.getNeedToShowTemplateLikeTooltip() || noticeSplashRepository.needToShowTemplateLikeTooltip) && templateLikeList.isNotEmpty())) }
        }
    }

    // --- UI Actions ---

    fun openTemplateList(templateTagModel: TemplateTagModel, fromCloudList: Boolean = false) {
        // The analytics event is logged before the navigation event is emitted.
        viewModelScope.launch {
            sendAnalyticsEvent(
                if (fromCloudList) EventTracker.EventType.TEMPLATE_HASHTAG_TAP
                else EventTracker.EventType.TEMPLATE_TAG_LIST_MORE,
                AnalyticsParam(tagID = templateTagModel.id)
            )
            _uiEventFlow.emit(
                NavigationEvent.GoToTemplateList(
                    tagId = templateTagModel.id,
                    title = templateTagModel.title,
                    templateIdList = templateTagModel.templateIdList,
                    totalUseCount = templateTagModel.templateUseCount,
                    tagDesc = templateTagModel.tagDesc,
                    from = if (fromCloudList) "cloud" else "list"
                )
            )
        }
    }

    /**
     * Takes only the first category list. categoryId is the id of the first category whose
     * templateIds contain the template, or -1 when none does.
     */
    fun openTemplateView(id: Long, templateIdList: List<Long>, tagId: Long) {
        viewModelScope.launch {
            // If the category stream fails, the preview opens with default arguments and no
            // analytics event.
            templateRepository.categoriesObservable.asFlow()
                .take(1)
                .catch { loadTemplateList(id) }
                .collect { categoryList ->
                    val categoryId = categoryList.firstOrNull { category ->
                        category.templateIds?.any { templateIdsInCategoryEntity -> templateIdsInCategoryEntity == id } == true
                    }?.id ?: -1
                    sendAnalyticsEvent(
                        EventTracker.EventType.TEMPLATE_VIEW_TAP,
                        AnalyticsParam(categoryId = categoryId, tagID = tagId, itemId = id)
                    )
                    loadTemplateList(
                        id = id,
                        templateListIds = templateIdList,
                        categoryId = categoryId,
                        tagId = tagId
                    )
                }
        }
    }

    /**
     * Only emits the preview navigation event; omitted arguments fall back to an empty id list,
     * category -1 and a null tag.
     */
    private fun loadTemplateList(
        id: Long,
        templateListIds: List<Long> = emptyList(),
        categoryId: Int = -1,
        resourceData: String? = null,
        schemeFrom: String? = null,
        isFromOnBoardingPopup: Boolean = false,
        tagId: Long? = null
    ) {
        viewModelScope.launch {
            _uiEventFlow.emit(
                NavigationEvent.GoToTemplatePreview(
                    id,
                    templateListIds,
                    categoryId,
                    resourceData,
                    schemeFrom,
                    isFromOnBoardingPopup,
                    tagId
                )
            )
        }
    }

    /**
     * Emitted in a coroutine so callers need not suspend.
     */
    fun updateSelectedIndex(index: Int) {
        viewModelScope.launch { _selectedIndexState.emit(index) }
    }

    /**
     * Ratio of the absolute position to the item count, clamped to 0 to 1. For example, -3 of 10
     * gives 0.3, and a nonzero position with a count of 0 gives infinity, clamped to 1.
     */
    fun calculateProgress(position: Int, itemsCount: Int): Float {
        val ratio = Math.abs(position).toFloat() / itemsCount
        return ratio.coerceIn(0f, 1f)
    }

    /**
     * The pair holds a dispatch function and the action. The function gets the action and a
     * handler that returns true for the two template actions it handles and false for all others.
     */
    fun handleScheme(scheme: Pair<(SchemeAction, (SchemeAction) -> Boolean) -> Unit, SchemeAction>) {
        scheme.first(scheme.second) { schemeAction ->
            when (schemeAction) {
                is SchemeAction.MoveTemplate -> {
                    schemeAction.contentId?.toLong()?.let { id ->
                        if (schemeAction.picker == true) {
                            loadTemplateList(id, isFromOnBoardingPopup = true)
                        } else {
                            sendAnalyticsEvent(
                                EventTracker.EventType.SCHEME_TEMPLATE,
                                AnalyticsParam(from = schemeAction.from, categoryId = schemeAction.categoryId, contentId = id)
                            )
                            viewModelScope.launch(Dispatchers.IO) {
                                // Needs both the tag list and the library templates. If the
                                // template id isn't in the library, the throw makes the catch show
                                // the not-available dialog, but only when the action has a caller.
                                combine(
                                    templateRepository.tagsObservable.asFlow(),
                                    templateRepository.templateViewsObservable.asFlow()
                                ) { tagList, templateList ->
                                    if (!templateList.any { it.id == id }) throw Throwable()
                                    var tagIdValue: Long = -1L
                                    var tagIdsValue: List<Long> = emptyList()
                                    // The first tag whose ids contain the template supplies the
                                    // tag id and the sibling id list; with no such tag they stay
                                    // -1 and empty.
                                    for (cloudTag in tagList) {
                                        if (cloudTag.ids?.any { it == id } == true) {
                                            tagIdValue = cloudTag.tagId ?: -1L
                                            tagIdsValue = cloudTag.ids ?: emptyList()
                                            break
                                        }
                                    }
                                    tagIdValue to tagIdsValue
                                }.take(1).catch {
                                    schemeAction.caller?.let { from -> emitUiEvent(UiEvent.TemplateNotAvailableDialog(from)) }
                                }.collect { pair ->
                                    sendAnalyticsEvent(
                                        EventTracker.EventType.TEMPLATE_VIEW_SCHEME,
                                        AnalyticsParam(tagID = pair.first, categoryId = schemeAction.categoryId?.toInt() ?: -1, itemId = id)
                                    )
                                    loadTemplateList(
                                        id = id,
                                        templateListIds = pair.second,
                                        categoryId = schemeAction.categoryId?.toInt() ?: -1,
                                        resourceData = schemeAction.resourceData,
                                        schemeFrom = schemeAction.caller,
                                        isFromOnBoardingPopup = false
                                    )
                                }
                            }
                        }
                    }
                    // Reported as handled even when contentId is null and nothing is opened.
                    true
                }
                is SchemeAction.MoveTemplateTag -> {
                    schemeAction.tagId?.toLong()?.let { tagId ->
                        viewModelScope.launch {
                            // Each emitted tag entity opens its list as a non-cloud open, which
                            // also logs the list-more event inside openTemplateList; failures are
                            // ignored.
                            templateRepository.getTemplateTag(tagId).toObservable()
                                .asFlow()
                                .flowOn(Dispatchers.IO)
                                .catch { }
                                .collect { tagEntity ->
                                    openTemplateList(TemplateTagMapper.toTagModel(tagEntity))
                                    sendAnalyticsEvent(
                                        EventTracker.EventType.SCHEME_TEMPLATE_TAG,
                                        AnalyticsParam(from = schemeAction.from, tagID = tagId)
                                    )
                                }
                        }
                    }
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Logs the tap, clears the liked templates, hides the like status, then emits Idle, in that
     * order.
     */
    fun onLikeListTapped() {
        viewModelScope.launch {
            sendAnalyticsEvent(EventTracker.EventType.TEMPLATE_LIKE_LIST_TAP)
            templateRepository.clearLikedTemplates()
            _showStatusState.emit(false)
            _uiEventFlow.emit(NavigationEvent.Idle)
        }
    }

    /**
     * The two flags are cleared in one coroutine, while the tooltip hide is sent in a separate
     * launch that does not wait for them.
     */
    fun onTooltipDismissed() {
        viewModelScope.launch {
            noticeRepository.setNeedToShowTemplateLikeTooltip(false)
            noticeSplashRepository.needToShowTemplateLikeTooltip = false
        }
        emitUiEvent(UiEvent.LikeListTooltip(false))
    }

    /**
     * Passes straight through to the repository's in-feed ad loader.
     */
    fun dispatchScheme(activity: Activity, schemeDispatcher: SchemeRouter2, categoryId: Int, fromScheme: Boolean) {
        templateRepository.loadInFeedAd(activity, schemeDispatcher, categoryId, fromScheme)
    }

    private fun TemplateChooserModel.hasNewBadge(): Boolean {
        return templateListModelList
            .filterIsInstance<TemplateListModel>()
            .any { listModel -> listModel.thumbnailModelList.any { it.shouldShowNewBadge } }
    }

    /**
     * Joins the CDN prefix with the template id and file name. For example, id 42 and "a.jpg" give
     * prefix + "template/42/a.jpg"; a null name leaves a trailing slash.
     */
    private fun buildThumbnailUrl(templateId: Long, thumbnailName: String?): String =
        "${apiPreference.templateCdnPrefix().get()}template/$templateId/${thumbnailName ?: ""}"

    private fun sendAnalyticsEvent(
        eventType: EventTracker.EventType,
        additional: AnalyticsParam? = null
    ) {
        // With parameters, the two-argument logEvent is used; without them, the one-argument form.
        additional?.let { analyticsExecutor.logEvent(eventType, it) }
            ?: analyticsExecutor.logEvent(eventType)
    }

    // Intentionally empty.
    private fun reset() {}

    /**
     * Each call launches its own coroutine to set the state.
     */
    fun emitUiEvent(eventType: UiEvent) {
        viewModelScope.launch { _uiEventState.emit(eventType) }
    }
}
