package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.BehaviorSubject

class MediaPlayViewModel(application: Application) : AndroidViewModel(application) {
    val playInfoSource = BehaviorSubject.create<MediaPlayInfo>()
    val playInfoChanges = PublishSubject.create<MediaPlayInfo>()
    val stateSubject: Subject<ProgressDisplay> = PublishSubject.create<ProgressDisplay>()
    val valueSubject: Subject<Float> = PublishSubject.create<Float>()
    val toastSubject: Subject<ToastDisplay> = PublishSubject.create<ToastDisplay>()

    /**
     * Only playInfoChanges is pushed here; playInfoSource keeps its last value.
     */
    fun setPlayInfoChanges(changeInfo: MediaPlayInfo) {
        playInfoChanges.onNext(changeInfo)
    }
}
