/*
 * Holds store item list state: the selected type, the category tab items derived from it, edit
 * mode, a query, and streams for toasts and refreshes. Each type pushed into selectedType becomes
 * a fresh category list, marking the entry equal to it, published on items; items is a
 * BehaviorSubject, so late subscribers get the latest list. loadPackages pairs packages of one
 * type with the repository overview to keep and order only packages listed in its groups.
 */
package com.quavetia.stuckyi.presentation.store.itemlist

import android.app.Application
import io.reactivex.rxkotlin.addTo
import androidx.lifecycle.AndroidViewModel
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import unnamed.StoreFavoriteManager
import unnamed.StoreRepository
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import javax.inject.Inject

class StoreItemListViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

  @Inject
  lateinit var storeRepository: StoreRepository
  @Inject
  lateinit var storeFavoriteManager: StoreFavoriteManager

  private val disposables = CompositeDisposable()

  val selectedType: Subject<StoreItemType> = PublishSubject.create()
  val items: BehaviorSubject<List<CategoryItem>> = BehaviorSubject.create()
  val refreshEvents: Subject<Unit> = PublishSubject.create()
  var isEditMode: Boolean = false
  val toasts: Subject<ToastDisplay> = PublishSubject.create()
  var query: String? = null

  override fun onCleared() {
    super.onCleared()

    disposables.dispose()
  }

  @Inject
  fun observeSelectedType() {
    val disposable = selectedType
      .toFlowable(BackpressureStrategy.LATEST)
      .subscribe { type ->
        items.onNext(
          types().map {
            // Example: selecting STICKER yields six items with only the second one selected.
            CategoryItem(it.resName(), isSelected = type == it)
          }
        )
      }
    disposable.addTo(disposables)
  }

  fun loadPackages(type: StoreItemType): Flowable<List<StoreViewItem.Package>> {
    // withLatestFrom emits nothing until the overview has produced a value, then pairs each
    // package list with the most recent overview.
    return storeRepository.loadPackagesForType(type, null).withLatestFrom(
      storeRepository.overview.toFlowable(BackpressureStrategy.LATEST)
    ) { list, overview ->
      // 추가로 전체 필터링을 해야 한다면 여기서 처리해야 한다.
      val order = overview.groups.flatMap { it.packIds }.distinct().withIndex().associate { it.value to it.index }
      // Example: groups with packIds [a,b] and [b,c] give order {a:0, b:1, c:2}; a list [c,x,a]
      // becomes [a,c], dropping x, and a duplicated id keeps its first position.
      list.filter { it.id in order }.sortedBy { order[it.id] }
    }
  }

  companion object {

    /**
     * Fixed tab order; the positions in items follow this list.
     */
    fun types(): List<StoreItemType> = listOf(
      StoreItemType.EFFECT,
      StoreItemType.STICKER,
      StoreItemType.TEXT,
      StoreItemType.SOUND,
      StoreItemType.FILTER,
      StoreItemType.BRIDGE,
    )
  }
}
