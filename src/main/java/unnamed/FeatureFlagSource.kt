/*
 * observeEnabled always emits true at once and never reads the preferences it is built with.
 */
package unnamed

import io.reactivex.Maybe
import javax.inject.Inject
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.CommonPrefs

class FeatureFlagSource @Inject constructor(commonPrefs: CommonPrefs, apiPrefs: ApiPrefs) : PrefsHolder(commonPrefs, apiPrefs) {
    fun observeEnabled(): Maybe<Boolean> = Maybe.just(true)
}
