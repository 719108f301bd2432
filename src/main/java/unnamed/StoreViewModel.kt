/*
 * Serves the store screen. It exposes bridge packages filtered and ordered by the latest group
 * overview, and turns scheme actions into item results sent through a shared flow.
 */
package unnamed

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.quavetia.stuckyi.data.api.model.store.LocalStoreGroupOverview
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.scheme.CategoryTarget
import com.quavetia.stuckyi.data.scheme.HostSchemeRouter
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import javax.inject.Inject

class StoreViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * Set by injection. It must be assigned before observeBridgePackages runs, or accessing it
     * throws.
     */
    @Inject
    lateinit var storeRepository: StoreRepository

    data class StoreItemResult(val itemId: Long)

    fun observeBridgePackages(): Flowable<List<StoreViewItem.Package>> {

        /**
         * withLatestFrom emits only for package lists that arrive after the overview stream has
         * produced at least one value; earlier lists are dropped.
         */
        return storeRepository.prepareViewItems(StoreItemType.BRIDGE, null)
            .withLatestFrom(storeRepository.observeGroupOverview().toFlowable(BackpressureStrategy.LATEST)) { packages, groupOverviewModel ->
                packages.filterBridgePackages(groupOverviewModel)
            }
    }

    /**
     * Keeps only packages whose id appears in any group and orders them by first appearance. For
     * example, groups [5,3] and [3,9] give ranks 5→0, 3→1 and 9→2, so packages 9, 7 and 5 come out
     * as 5, 9.
     */
    private fun List<StoreViewItem.Package>.filterBridgePackages(groupOverviewModel: LocalStoreGroupOverview): List<StoreViewItem.Package> {
        val packIds: List<Long> = groupOverviewModel.groups.flatMap { it.packIds }
        val packIdsInRank = packIds.distinct().withIndex().associate { (index, id) ->
            id to index
        }

        return this.filter { packIdsInRank.containsKey(it.id) }
            .sortedWith(compareBy { packIdsInRank[it.id] })
    }

    /**
     * It has no replay or buffer, so a result emitted while nobody collects is lost, and emit
     * suspends until every current collector takes it.
     */
    private val results = MutableSharedFlow<StoreItemResult>()

    fun getResults(): SharedFlow<StoreItemResult> = results

    fun handleSchemeAction(action: SchemeAction?) {
        viewModelScope.launch {
            // Only CategoryTarget actions whose landing is the BRIDGE id and whose contentId is
            // present produce a result. A contentId that is not numeric makes toLong throw inside
            // the launched coroutine.
            val target = action as? CategoryTarget ?: return@launch
            when (target.landing) {
                HostSchemeRouter.BRIDGE.id -> {
                    val itemId = target.contentId?.toLong() ?: return@launch
                    results.emit(StoreItemResult(itemId))
                }
            }
        }
    }

    companion object {
        /** Whether the sticker store list is in its delete mode: no screen turns it on here. */
        fun isStickerDeleteMode(): Boolean = false
    }
}
