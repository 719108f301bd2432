package unnamed

import com.quavetia.stuckyi.data.api.model.store.StoreItemType

class FavoriteChecker(
        private val favoriteRepository: StoreFavoriteManager,
        private val compositeDisposable: ci5
) {
    private var subscription: ei5? = null
    val stateSubject: xs5<FavoriteState> = xs5.W0()

    private fun onFavoriteListLoaded(favoriteList: List<*>) {
        // An empty result list means the item is not a favorite.
        stateSubject.d(FavoriteState(true, favoriteList.isNotEmpty()))
    }

    private fun onFavoriteListUpdated(favoriteList: List<*>) {
        stateSubject.d(FavoriteState(true, favoriteList.isNotEmpty()))
    }

    fun cancelSubscription() {
        subscription?.dispose()
    }

    fun resetState() {
        subscription?.dispose()
        // Emits a not-visible state once the update stream is stopped.
        stateSubject.d(FavoriteState(false, false))
    }

    fun checkFavorite(id: Long, storeItemType: StoreItemType) {
        // Stops following the previously checked item, so that only one item's updates reach
        // stateSubject.
        subscription?.dispose()

        val favoriteFlowable =
                favoriteRepository
                        .getFavoriteResultsFor(id, storeItemType)
                        .C0()

        // The first emission is handled here, the later ones by the subscription below
        favoriteFlowable
                .R0(1L)
                .L0(ws5.c())
                .H0(
                        ui5 {
                            onFavoriteListLoaded(it)
                        },
                        ui5 {
                            it.printStackTrace()
                        }
                )
                .a(compositeDisposable)

        // Skips the first emission, which the take-one subscription above already delivers.
        val updateSubscription =
                favoriteFlowable
                        .E0(1L)
                        .L0(ws5.c())
                        .H0(
                                ui5 {
                                    onFavoriteListUpdated(it)
                                },
                                ui5 {
                                    it.printStackTrace()
                                }
                        )
                        .a(compositeDisposable)

        // Only the update stream is held here, so cancelSubscription and resetState stop only that
        // one. The first-emission subscription is tracked solely by compositeDisposable.
        subscription = updateSubscription
    }

    class FavoriteState(visible: Boolean, val isFavorite: Boolean)
}
