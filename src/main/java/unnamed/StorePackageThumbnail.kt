/*
 * Builds a store package's thumbnail URL from the store CDN prefix preference, and returns null
 * when the package has no thumbnail.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.store.StorePackageView
import com.quavetia.stuckyi.data.api.model.store.getThumbnailUrl

fun StoreRepository.resolveThumbnailUrl(storePackageView: StorePackageView): String? {
    return if (storePackageView.thumbnail != null) {
        storePackageView.getThumbnailUrl(apiPrefs.storeCdnPrefix().get(), storePackageView.thumbnail)
    } else {
        null
    }
}
