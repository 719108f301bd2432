package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.applyTransition
import dagger.android.support.DaggerFragment
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import kotlinx.coroutines.Job
import javax.inject.Inject

/**
 * The editor's transition menu: it opens at a playhead position on the clip whose transition it
 * edits (the clip before the selected one, see HashFragmentFactory).
 */
class EditorTransitionFragment : DaggerFragment() {

    /** The transition of the clip the menu edits: the trim it holds now, null while it has none. */
    class TrimData {
        var transitionTrim: TransitionTrim? = null
            private set

        fun setTrim(trim: TransitionTrim?) {
            transitionTrim = trim
        }
    }

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    /** The apply-to-all run while it lasts; a cancel stops it. */
    var duplicateJob: Job? = null

    /** Each transition the menu picks for its clip. */
    val transitionSubject: Subject<TrimData> = PublishSubject.create()

    /** The clip whose transition the menu edits, null when none was selected. */
    val focusedMediaHash: Int?
        get() = arguments?.takeIf { it.containsKey(ARG_HASH) }?.getInt(ARG_HASH)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            mediaViewModel.seekTo(requireArguments().getLong(ARG_TIMELINE))
        }
    }

    /** Puts the transition [trimData] holds on its clip; without one the clip keeps what it has. */
    fun applyTrimData(trimData: TrimData) {
        trimData.transitionTrim?.let { mediaViewModel.applyTransition(it) }
    }

    companion object {
        const val TAG = "EditorTransitionFragment"
        private const val ARG_TIMELINE = "timeline"
        private const val ARG_HASH = "selectedHash"

        /** The menu at playhead [timeline] (µs) for the clip [selectedHash]. */
        fun newInstance(timeline: Long, selectedHash: Int?): EditorTransitionFragment = EditorTransitionFragment().apply {
            arguments = Bundle().apply {
                putLong(ARG_TIMELINE, timeline)
                selectedHash?.let { putInt(ARG_HASH, it) }
            }
        }
    }
}
