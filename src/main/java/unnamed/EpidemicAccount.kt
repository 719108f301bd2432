package unnamed

import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.local.EpidemicAccountPreferences

/**
 * The user's channel accounts that the music licence covers (kept by the account settings).
 */
object EpidemicAccount {

    /** True once at least one account of any platform is stored. */
    fun isLinked(): Boolean =
        EpidemicAccountPreferences(StuckyiApplication.instance).countEpidemicAccounts() > 0
}
