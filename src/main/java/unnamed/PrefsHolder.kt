/*
 * An abstract base whose constructor takes both preference stores but keeps neither as a property.
 */
package unnamed

import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.CommonPrefs

abstract class PrefsHolder(commonPrefs: CommonPrefs, apiPrefs: ApiPrefs)
