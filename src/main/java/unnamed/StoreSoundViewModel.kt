/*
 * Provides the store's sound packages ordered by the store overview; storeRepository is
 * field-injected and must be set before observeSoundPackages is called.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quavetia.stuckyi.data.api.model.store.LocalStoreGroupOverview
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import io.reactivex.Flowable
import io.reactivex.BackpressureStrategy
import javax.inject.Inject

class StoreSoundViewModel(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var storeRepository: StoreRepository

    /**
     * Keeps packages whose id is in any group and orders them by first appearance across groups:
     * groups [b,a] and [a,c] index b0 a1 c2, so packages c, d, a become a, c.
     */
    private  fun sortPackagesByOverview(
        packages: List<StoreViewItem.Package>,
        groups: LocalStoreGroupOverview,
    ) = packages.filter {
        groups.groups.flatMap { group ->
            group.packIds
        }.distinct().withIndex().associateBy({ i -> i.value }, { i -> i.index }).run {
            containsKey(it.id)
        }
    }.sortedBy { pack ->
        groups.groups.flatMap {
            it.packIds
        }.distinct().withIndex().associateBy({ i -> i.value }, { i -> i.index }).get(pack.id)
    }

    fun observeSoundPackages(): Flowable<List<StoreViewItem.Package>> {
        // withLatestFrom emits only on a new package list and drops any list that arrives before
        // the overview has emitted.
        return storeRepository.loadPackagesForType(
            type = StoreItemType.SOUND,
            ids = null
        ).withLatestFrom(
            storeRepository.overview.toFlowable(BackpressureStrategy.LATEST),
            ::sortPackagesByOverview
        )
    }

}
