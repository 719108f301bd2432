/*
 * Declares an internal class that is built from an OverviewCache.
 */
package unnamed

import com.fendezo.common.beauty.domain.model.OverviewCache

internal class BeautyContainerHolder(container: OverviewCache)
