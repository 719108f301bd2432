/*
 * Construction registers the supplied helper with BeautyPaths, and neither parameter is kept as a
 * field.
 */
package unnamed

import com.fendezo.common.beauty.BeautyPaths
import com.fendezo.common.beauty.domain.model.OverviewCache

class BeautyContainerHelper(
    container: OverviewCache,
    helper: BeautyHelper,
) {
    init {
        BeautyPaths.register(helper)
    }
}
