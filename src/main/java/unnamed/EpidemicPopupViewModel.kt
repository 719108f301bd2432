package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quavetia.stuckyi.data.local.EpidemicAccountPreferences
import javax.inject.Inject

/**
 * The account prompt of the licensed music (EpidemicAccountDialog): how often the user has gone
 * on from it to put in an account, which picks the prompt's button label.
 */
class EpidemicPopupViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var epidemicAccountPrefs: EpidemicAccountPreferences

    fun getLoginCount(): Int = epidemicAccountPrefs.getLoginCount()

    fun increaseLoginCount() = epidemicAccountPrefs.setLoginCount(getLoginCount() + 1)
}
