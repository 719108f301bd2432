package unnamed

import androidx.lifecycle.ViewModel
import com.quavetia.stuckyi.media.model.TransitionModel
import com.quavetia.stuckyi.media.model.TransitionTrim
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/** The transition menu's state: the transition of the clip it edits, and each clip it changed. */
class TransitionViewModel : ViewModel() {

    /** The transition model of the menu's clip with its trim (null: the clip has none). */
    val currentTransition: BehaviorSubject<Pair<TransitionModel, TransitionTrim?>> = BehaviorSubject.create()

    /** (clip hash, its new transition model, the trim it got or had). */
    val transitionChanges: Subject<Triple<Int, TransitionModel, TransitionTrim?>> = PublishSubject.create()

    fun setCurrentTransition(model: TransitionModel, trim: TransitionTrim?) {
        currentTransition.onNext(model to trim)
    }

    fun onTransitionChanged(selectedHash: Int, newTransitionModel: TransitionModel, trim: TransitionTrim?) {
        transitionChanges.onNext(Triple(selectedHash, newTransitionModel, trim))
    }
}
