package com.quavetia.stuckyi.presentation.store.itemlist

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import unnamed.StoreFavoriteManager
import unnamed.StoreViewModel2
import unnamed.ci5
import unnamed.eh5
import unnamed.is5
import unnamed.lh5
import unnamed.xs5
import unnamed.ys5
import unnamed.zs5

class StoreItemListViewModel(application: Application) : AndroidViewModel(application) {

  lateinit var storeRepository: StoreViewModel2
  lateinit var tracker: StoreFavoriteManager

  private val disposables = ci5()

  val selectedType: zs5<StoreItemType> = ys5.W0()
  val itemsSubject: xs5<List<CategoryItem>> = xs5.W0()
  val refreshSubject: zs5<Unit> = ys5.W0()
  var editMode: Boolean = false
  val toastSubject: zs5<ToastDisplay> = ys5.W0()
  var query: String? = null

  override fun onCleared() {
    super.onCleared()

    disposables.d()
  }

  fun observeSelectedType() {
    val disposable = selectedType
      .N0(eh5.LATEST)
      .G0 { type ->
        itemsSubject.d(
          defaultTypes.map {
            // One entry per default type in defaultTypes order; only the chosen type is marked,
            // and a type outside the list marks none.
            CategoryItem(it.resName(), isSelected = type == it)
          }
        )
      }
    is5.a(disposable, disposables)
  }

  fun loadPackages(type: StoreItemType): lh5<List<StoreViewItem.Package>> {
    return storeRepository.loadPackagesForType(type, null).a1(
      storeRepository.overview.N0(eh5.LATEST)
    ) { list, overview ->
      // 추가로 전체 필터링을 해야 한다면 여기서 처리해야 한다.
      val order = overview.groups.flatMap { it.packIds }.distinct().withIndex().associate { it.value to it.index }
      // Packages in no group are dropped; the rest follow group order.
      list.filter { it.id in order }.sortedBy { order[it.id] }
    }
  }

  companion object {

    /**
     * This order is the order of the category entries built in observeSelectedType.
     */
    val defaultTypes: List<StoreItemType> = listOf(
      StoreItemType.EFFECT,
      StoreItemType.STICKER,
      StoreItemType.TEXT,
      StoreItemType.SOUND,
      StoreItemType.FILTER,
      StoreItemType.BRIDGE,
    )
  }
}
