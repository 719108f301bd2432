/*
 * Tracks whether a store item has favorite results and publishes the outcome as a FavoriteState on
 * stateSubject. checkFavorite shares one repository stream between two subscriptions: one takes
 * the first emission and the other takes every later one. Both push visible=true, with isFavorite
 * true only for a non-empty list. resetState stops the update stream and hides the state. Each
 * check disposes the previous subscriptions before starting new ones, and both new ones are also
 * added to the shared CompositeDisposable.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class FavoriteChecker(
        private val favoriteRepository: StoreFavoriteManager,
        private val compositeDisposable: CompositeDisposable
) {
    private var subscription: Disposable? = null
    private var loadSubscription: Disposable? = null
    /**
     * A BehaviorSubject replays the latest state to new observers; it has no value until the first
     * check result or reset arrives.
     */
    val stateSubject: BehaviorSubject<FavoriteState> = BehaviorSubject.create()

    private fun onFavoriteListLoaded(favoriteList: List<*>) {
        // For example, an empty list gives FavoriteState(true, false), which is visible but not a
        // favorite.
        stateSubject.onNext(FavoriteState(true, favoriteList.isNotEmpty()))
    }

    private fun onFavoriteListUpdated(favoriteList: List<*>) {
        stateSubject.onNext(FavoriteState(true, favoriteList.isNotEmpty()))
    }

    fun cancelSubscription() {
        subscription?.dispose()
    }

    fun resetState() {
        subscription?.dispose()
        // Emitting (false, false) tells observers to hide the favorite indicator, not merely to
        // show it unselected.
        stateSubject.onNext(FavoriteState(false, false))
    }

    fun checkFavorite(id: Long, storeItemType: StoreItemType) {
        // Disposing both streams first keeps results for a previously checked item from
        // overwriting the state of the new one.
        subscription?.dispose()
        loadSubscription?.dispose()

        // With refCount(2), the upstream connects only after both subscribers below are attached.
        // Both see the same first item, so skip(1) never drops a real update.
        val favoriteFlowable =
                favoriteRepository
                        .getFavoriteResultsFor(id, storeItemType)
                        .publish()
                        .refCount(2)

        // The first emission is handled here, the later ones by the subscription below
        loadSubscription = favoriteFlowable
                .take(1L)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        Consumer {
                            onFavoriteListLoaded(it)
                        },
                        Consumer {
                            // On error only the stack trace is printed; stateSubject keeps
                            // whatever state it last emitted.
                            it.printStackTrace()
                        }
                )
                .addTo(compositeDisposable)

        val updateSubscription =
                favoriteFlowable
                        .skip(1L)
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                Consumer {
                                    onFavoriteListUpdated(it)
                                },
                                Consumer {
                                    it.printStackTrace()
                                }
                        )
                        .addTo(compositeDisposable)

        // Only the update stream is held here, so cancelSubscription and resetState stop only that
        // one. The first-emission subscription is held separately and replaced on the next check.
        subscription = updateSubscription
    }

    class FavoriteState(val visible: Boolean, val isFavorite: Boolean)
}
