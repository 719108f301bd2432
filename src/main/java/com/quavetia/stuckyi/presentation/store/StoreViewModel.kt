/*
 * Holds the store screen state: a subject of store groups fed from the store repository and a
 * LiveData flag for the new-favorite badge. The repositories arrive by field injection, after
 * which the injected bindFavoriteBadge method starts both subscriptions and adds them to one
 * CompositeDisposable that onCleared disposes.
 */
package com.quavetia.stuckyi.presentation.store

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.quavetia.stuckyi.data.local.ApiPrefs
import unnamed.AudioRepository
import io.reactivex.subjects.BehaviorSubject
import unnamed.BridgeRepository
import io.reactivex.disposables.CompositeDisposable
import unnamed.FilterRepository
import io.reactivex.subjects.PublishSubject
import unnamed.StickerRepository
import unnamed.StoreFavoriteManager
import unnamed.StoreRepository
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

class StoreViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {
    @Inject
    lateinit var localDataStore: ApiPrefs

    @Inject

    lateinit var storeRepository: StoreRepository

    @Inject

    lateinit var stickerRepository: StickerRepository

    @Inject

    lateinit var filterRepository: FilterRepository

    @Inject

    lateinit var bridgeRepository: BridgeRepository

    @Inject

    lateinit var soundRepository: AudioRepository

    @Inject

    lateinit var storeFavoriteRepository: StoreFavoriteManager

    /**
     * Starts with an empty list, so a subscriber sees that until the repository emits, then always
     * gets the latest list.
     */
    val groups = BehaviorSubject.createDefault<List<StoreViewItem.Group>>(emptyList())

    /**
     * As a PublishSubject, it only delivers signals sent after a subscriber attached.
     */
    val refreshSignal = PublishSubject.create<Unit>()

    val favoriteNewBadge = MutableLiveData<Boolean>()

    private val disposables = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        // Ends the store items and badge subscriptions when the ViewModel is cleared.
        disposables.dispose()
    }

    /**
     * Clearing is handed to the favorites manager, whose stream then drives the badge value.
     */
    fun syncFavorites() {
        storeFavoriteRepository.clearNewFavorites()
    }

    /**
     * Under javax.inject, fields are injected before injected methods run, so storeRepository and
     * storeFavoriteRepository are set when this runs.
     */
    @Inject
    fun bindFavoriteBadge() {
        // Errors and completion are forwarded, which ends groups for good, and later emissions are
        // ignored.
        storeRepository.getStoreViewItems()
            .subscribe({ groups.onNext(it) }, { groups.onError(it) }, { groups.onComplete() })
            .addTo(disposables)

        // postValue lets the badge be set from any thread.
        storeFavoriteRepository.observeNewFavorites()
            .subscribe { hasNewFavorite ->
                favoriteNewBadge.postValue(hasNewFavorite)
            }
            .addTo(disposables)
    }
}
