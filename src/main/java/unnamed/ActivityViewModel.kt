package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicChannel
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicLicenseResult
import io.reactivex.Single
import javax.inject.Inject

/**
 * The export's licence popup model (EpidemicLicenseDialog), shared by the fragments of the
 * activity (ViewModelModule5): asks the licence service about the project's recordings and logs
 * what the user picks in the popup.
 */
class ActivityViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var audioRepository: AudioRepository
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /** The first answer of the licence service; an empty answer fails with NoSuchElementException. */
    fun validateLicense(channels: List<EpidemicChannel>, recordingIds: List<String>): Single<EpidemicLicenseResult> =
        audioRepository.fetchEpidemicLicense(channels, recordingIds).firstOrError()

    /** 0 close, 1 personal use, 2 upload (licence check or account), 3 check the channels. */
    fun onPopupAction(action: Int) {
        logPopup(POPUP_ACTIONS.getOrElse(action) { action.toString() })
    }

    /** The failed channels went to the editor, which lists them for the user to fix. */
    fun onChannelsReported() {
        logPopup("failedChannels")
    }

    private fun logPopup(type: String) {
        analyticsExecutor.logEvent(EventTracker.EventType.PROJECT_EPIDEMIC_POPUP, AnalyticsParam(type = type))
    }

    companion object {
        private val POPUP_ACTIONS = listOf("close", "personalUse", "upload", "check")
    }
}
