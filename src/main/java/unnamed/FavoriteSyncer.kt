package unnamed

import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * The favorite (heart) button of an editor panel: which item it stands for and whether that item
 * is a favorite. The panel tells it the item chosen and its favorite flag; the button follows
 * [updates] (shown with the flag, or hidden while no single item is chosen). [setItem] follows
 * the flag of an item in the store favorites as it changes.
 */
class FavoriteSyncer(
    private val favoriteRepository: StoreFavoriteManager,
    private val compositeDisposable: CompositeDisposable
) {
    /** What the button shows: hidden, or shown with the item's flag. */
    class FavoriteUpdateResult(private val updated: Boolean, val isFavorite: Boolean) {
        fun isUpdated(): Boolean = updated

        /** Whether the button shows (an item is chosen). */
        val isFavoriteVisible: Boolean get() = updated

        /** The item whose flag the user just changed, or null when the flag only followed the store. */
        var changedItemId: Long? = null

        /** The user changed a flag: the favorite lists are to be loaded again. */
        var needsReload: Boolean = false
    }

    private val subject: BehaviorSubject<FavoriteUpdateResult> = BehaviorSubject.create()

    private var subscription: Disposable? = null

    /** The id of the item the button stands for, or null while it is hidden. */
    private var currentItemId: Long? = null

    /** Set while a chosen item waits for its state (a pack opened, a selection gone): [sync] shows it. */
    private var pending = false

    /** The button's state, each time it changes. */
    val updates: Observable<FavoriteUpdateResult>
        get() = subject.hide()

    fun getCurrentItemId(): Long? = currentItemId

    /** The button stands for item [id] with the flag [isFavorite]. */
    fun update(isFavorite: Boolean, id: Long) {
        subscription?.dispose()
        currentItemId = id
        pending = false
        subject.onNext(FavoriteUpdateResult(true, isFavorite))
    }

    fun updateFavorite(isFavorite: Boolean, id: Long) = update(isFavorite, id)

    /** Shows the flag the button holds again, unless no item is chosen. */
    fun sync(isFavorite: Boolean) {
        pending = false
        if (currentItemId != null) subject.onNext(FavoriteUpdateResult(true, isFavorite))
    }

    /** No single item is chosen: the button hides until [sync] or [update]. */
    fun markPending() {
        pending = true
        subject.onNext(FavoriteUpdateResult(false, false))
    }

    fun isPending(): Boolean = pending

    /** Stops following the store favorites; the button keeps what it shows. */
    fun stop() {
        subscription?.dispose()
        subscription = null
    }

    /** Forgets the item: the button hides. */
    fun reset() {
        stop()
        currentItemId = null
        pending = false
        subject.onNext(FavoriteUpdateResult(false, false))
    }

    fun clear() = reset()

    fun clearSelectionState() = reset()

    /** The button stands for item [id] of [type] and follows its flag in the store favorites. */
    fun setItem(id: Long, type: StoreItemType) {
        stop()
        currentItemId = id
        pending = false
        subscription = favoriteRepository.getFavoriteResultsFor(id, type)
            .subscribeOn(Schedulers.io())
            .subscribe({ subject.onNext(FavoriteUpdateResult(true, it.isNotEmpty())) }, Throwable::printStackTrace)
            .addTo(compositeDisposable)
    }

    /** The button's state, under the name the effect panel reads. */
    fun uiUpdates(): Observable<FavoriteUpdateResult> = updates

    /**
     * The user set the flag of the item the button stands for: the store favorites take it and the
     * button tells which item changed, so the lists reload. Nothing happens while no item is chosen.
     */
    fun updateFavorite(isFavorite: Boolean, type: StoreItemType) {
        val id = currentItemId ?: return
        if (isFavorite) {
            favoriteRepository.addFavorite(id, listOf(id), type)
        } else {
            favoriteRepository.removeFavorite(id, type)
        }
        subject.onNext(FavoriteUpdateResult(true, isFavorite).also {
            it.changedItemId = id
            it.needsReload = true
        })
    }
}
