package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.presentation.toast.ToastDisplay

class MediaPlayViewModel(application: Application) : AndroidViewModel(application) {
    val playInfoSource = BehaviorEventSubject.create<MediaPlayInfo>()
    val playInfoChanges = PublishEventSubject.create<MediaPlayInfo>()
    val stateSubject: EventSubject<ProgressDisplay> = PublishEventSubject.create<ProgressDisplay>()
    val valueSubject: EventSubject<Float> = PublishEventSubject.create<Float>()
    val toastSubject: EventSubject<ToastDisplay> = PublishEventSubject.create<ToastDisplay>()

    /**
     * Only playInfoChanges is pushed here; playInfoSource keeps its last value.
     */
    fun setPlayInfoChanges(changeInfo: MediaPlayInfo) {
        playInfoChanges.onNext(changeInfo)
    }
}
