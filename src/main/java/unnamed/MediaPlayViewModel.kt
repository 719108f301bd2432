/*
 * Holds streams shared by media playback screens: play info, progress states, values, toasts and
 * replace trim requests. It also holds the editor's timeline and canvas size. One screen pushes
 * into a subject and another subscribes. Only the latest play info and the two atomic references
 * are kept.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.BehaviorSubject
import com.quavetia.plugin.media.compat.SizeCompat
import java.util.concurrent.atomic.AtomicReference

class MediaPlayViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * BehaviorSubject replays the latest info to each new subscriber. The PublishSubjects below
     * pass on only later events.
     */
    val playInfoSource = BehaviorSubject.create<MediaPlayInfo>()
    val playInfoChanges = PublishSubject.create<MediaPlayInfo>()
    val stateSubject: Subject<ProgressDisplay> = PublishSubject.create<ProgressDisplay>()
    val valueSubject: Subject<Float> = PublishSubject.create<Float>()
    val toastSubject: Subject<ToastDisplay> = PublishSubject.create<ToastDisplay>()

    fun setPlayInfoChanges(changeInfo: MediaPlayInfo) {
        playInfoChanges.onNext(changeInfo)
    }

    private val trimRequests: Subject<ReplaceTrimRequest> = PublishSubject.create()

    // The editor's clips and canvas size, as the picker page hands them on while it is shown
    private val editorSourceHolder = AtomicReference<MediaTimelineManager?>()
    private val editorConfigHolder = AtomicReference<SizeCompat?>()

    /** Stretches of clips the replace screens ask the editor to show. */
    fun showTrimRequests(): Subject<ReplaceTrimRequest> = trimRequests

    fun editorSource(): AtomicReference<MediaTimelineManager?> = editorSourceHolder

    fun editorConfig(): AtomicReference<SizeCompat?> = editorConfigHolder
}
