package unnamed

import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.common.view.navigator.BaseNavigator
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator
import com.quavetia.stuckyi.data.api.model.SpecialFilterGroupView
import com.quavetia.stuckyi.data.api.model.SpecialFilterView
import com.quavetia.stuckyi.data.sticker.Sticker
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

// The filter menu (FilterEditorFragment) reads the filter view model's lists, the per-clip filter
// state (FilterStrengthManager) and the favorite button through these.

// A category tab of the filter menu. The selected tab is the expanded one (it shows its underline).

fun FilterViewModel.FilterListItem.getType(): FilterViewModel.FilterGroupType = itemType

/** Position of the category's first filter in the flat filter list. */
fun FilterViewModel.FilterListItem.getFirstPosition(): Int = position

fun FilterViewModel.FilterListItem.isSelected(): Boolean = isExpanded

fun FilterViewModel.FilterListItem.setSelected(selected: Boolean) {
    isExpanded = selected
}

fun FilterViewModel.FilterListItem.hasNewBadge(): Boolean = isNew

fun FilterViewModel.FilterListItem.setHasNewBadge(hasNew: Boolean) {
    isNew = hasNew
}

fun FilterViewModel.FilterListItem.getGroup(): SpecialFilterGroupView = category

fun FilterViewModel.FilterListItem.getEntries(): List<FilterRepository.FilterCategoryRef> = filters

fun FilterRepository.FilterCategoryRef.getFilter(): SpecialFilterView = filter

fun FilterViewModel.FilterListState.getFilters(): List<FilterViewItem> = filters

fun FilterViewModel.FilterListState.getCategories(): List<FilterViewModel.FilterListItem> = categories

// One filter of the flat list.

fun FilterViewItem.getCategoryId(): Long = categoryId

/** The filter opens its category in the list (a wider gap is left before it). */
fun FilterViewItem.isCategoryStart(): Boolean = isFirstItemInCategory

/** The filter is one of the user's favorites (it shows the heart). */
fun FilterViewItem.isFavorite(): Boolean = isEnabled

fun FilterViewItem.setChecked(checked: Boolean) {
    isItemSelected = checked
}

/** The list holds real filters only; "none" is the separate button beside it. */
fun FilterViewItem.isNone(): Boolean = false

// The per-clip filter state: which filter each clip (media hash) has, its trim and its strength.

fun FilterStrengthManager.getFilterId(mediaKey: Int): Long = getStickerId(mediaKey)

fun FilterStrengthManager.setFilterId(mediaKey: Int, stickerId: Long) = putStickerId(mediaKey, stickerId)

fun FilterStrengthManager.getFilterTrim(mediaKey: Int): Trim<*>? = getTrim(mediaKey)

fun FilterStrengthManager.setFilterTrim(mediaKey: Int, trim: Trim<*>) = putTrim(mediaKey, trim)

fun FilterStrengthManager.getIntensity(stickerId: Long, mediaKey: Int): Float = resolveStrength(stickerId, mediaKey)

fun FilterStrengthManager.setIntensity(stickerId: Long, intensity: Float, mediaKey: Int) =
    putStrength(stickerId, intensity, mediaKey)

/** The strength the clip's filter trim plays with. */
fun FilterStrengthManager.getMediaIntensity(mediaKey: Int): Float = getFilterStrength(mediaKey)

/** Sets the strength the clip's filter trim plays with. */
fun FilterStrengthManager.setMediaIntensity(mediaKey: Int, intensity: Float) = setGroupStrength(mediaKey, intensity)

/** The filter's own strength setting: [intensity] in percent, and whether the user may change it. */
fun FilterStrengthManager.setIntensityConfig(stickerId: Long, intensity: Int, enabled: Boolean) =
    setState(stickerId, intensity, enabled)

fun FilterStrengthManager.isIntensityEnabled(stickerId: Long): Boolean = isEnabled(stickerId)

/** The filter's recommended strength, 0 to 1 (the mark on the slider). */
fun FilterStrengthManager.getRecommendedIntensity(stickerId: Long): Float = getStrength(stickerId)

/** Filter names by id, as the timeline labels show them. */
fun FilterStrengthManager.getFilterNames(): MutableMap<Long, String> = namesById

// The filter view model as the menu uses it.

fun FilterViewModel.getApplyState(): FilterStrengthManager = filterValueContainer

fun FilterViewModel.getFavoriteRepository(): StoreFavoriteManager = storeFavoriteRepository

/** The filter list and its categories, each time they are built. */
fun FilterViewModel.filterResults(): Observable<FilterViewModel.FilterListState> = resultSubject

/** True while there are no filters and none are being loaded (the list could not be fetched). */
fun FilterViewModel.hasNoData(): Flowable<Boolean> = checkEmptyState()

/** Downloads the filter; gives its sticker id. */
fun FilterViewModel.download(filter: SpecialFilterView): Maybe<Long> = downloadFilterFlow(filter)

/** Loads the downloaded filter: its content path and sticker. */
fun FilterViewModel.loadSticker(stickerId: Long, version: Long): Maybe<Pair<String, Sticker>> =
    downloadStickerFlow(stickerId, version)

/** The favorite lists are to be read again. */
fun FilterViewModel.favoriteRefresh(): BehaviorSubject<Unit> = refreshSubject

fun FilterViewModel.onFavoriteChanged() = refreshSubject.onNext(Unit)

/**
 * The filter [stickerId] chosen at [timeStamp] is listed among the recent ones; -1 (or a zero
 * time) clears it.
 */
fun FilterViewModel.setFavoriteTarget(stickerId: Long, timeStamp: Long) = setSelectedRange(stickerId, timeStamp)

/**
 * Clip [mediaHash] now has filter [filterId] (-1: none); a real filter joins the recently used
 * ones. 0 names no filter (the menu opened without a selected filter id): the clip keeps its own.
 */
fun FilterViewModel.selectFilter(mediaHash: Int, filterId: Long) {
    if (filterId == 0L) return
    filterValueContainer.putStickerId(mediaHash, filterId)
    if (filterId != -1L) {
        selectFilter(filterId)
    }
}

/** The category's new badge is seen: it stays off when the list is built again. */
fun FilterViewModel.markCategoryViewed(categoryId: Long) {
    resultSubject.value?.categories?.firstOrNull { it.id == categoryId }?.isNew = false
}

/** The user moved to category page [pageId] (-2: the store, -1: recents). */
fun FilterViewModel.setSelectedCategory(pageId: Long) = logCategoryClick(pageId)

fun FilterViewModel.saveFilters() = persistHistoryOrder()

fun FilterViewModel.resetSession() = clearHistory()

fun FilterViewModel.shouldShowFavoriteBanner(): Boolean = isNoticeVisible()

fun FilterViewModel.markFavoriteBannerShown() = showNotice()

fun FilterViewModel.shouldShowFavoriteOnToast(): Boolean = isNoticeEnabled()

fun FilterViewModel.markFavoriteOnToastShown() = onNoticeAction()

fun FilterViewModel.shouldShowFavoriteOffToast(): Boolean = isNoticeRequired()

fun FilterViewModel.markFavoriteOffToastShown() = onNoticeConfirm()

// The favorite (heart) button.

fun FavoriteSyncer.FavoriteUpdateResult.isVisible(): Boolean = isFavoriteVisible

fun FavoriteSyncer.FavoriteUpdateResult.needsRefresh(): Boolean = needsReload

/** The item whose flag the user changed, if any. */
fun FavoriteSyncer.FavoriteUpdateResult.getCategoryId(): Long? = changedItemId

/** The user set the flag of the item the button stands for. */
fun FavoriteSyncer.setFavorite(isFavorite: Boolean, type: com.quavetia.stuckyi.data.api.model.store.StoreItemType) =
    updateFavorite(isFavorite, type)

/** The panel is gone: the button stops following the store favorites. */
fun FavoriteSyncer.release() = stop()

// A playhead position of the timeline.

fun Timeline2.getTimeUs(): Long = timeline

fun Timeline2.getEndTimeUs(): Long = worldEndTime

/** The time labels and the navigator follow this position. */
fun Timeline2.shouldUpdateTime(): Boolean = shouldApply()

// The timeline navigator under the filter menu.

/** Draws the navigator again (a filter name or strength changed). */
fun BaseNavigator.refresh() = postRedraw()

fun BaseNavigator.refreshLayout() = redraw()

fun BaseNavigator.setFrameProvider(provider: VideoThumbnailCache) = bindPlayer(provider)

/** Moves the navigator's playhead to [timeUs]. */
fun BaseNavigator.setCurrentTime(timeUs: Long) = onPlayheadMove(timeUs)

/** The timeline now ends at [timeUs] (the editor menus hand the world end time to onPlayheadCommit). */
fun BaseNavigator.setEndTime(timeUs: Long) = onPlayheadCommit(timeUs)

/** A trim drag was refused: the navigator is drawn again, so the trim snaps back. */
fun BaseNavigator.cancelTrim() = postRedraw()

/** The label each clip (media hash) shows: its filter's name, none when [provider] gives null. */
fun TimelineNavigator.setFilterNameProvider(provider: (Int) -> String?) {
    labelFormatter = { hash -> provider(hash) ?: "" }
}
