package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.downloader.StickerDownloadManager
import com.quavetia.stuckyi.common.view.AllApplyView
import com.quavetia.stuckyi.media.model.TransitionModel
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.applyTransition
import com.quavetia.stuckyi.stack.EditorLabel
import dagger.android.support.DaggerFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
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

    /** The transition list's state (DecoChooserFragment's). */
    @Inject
    lateinit var stickerViewModel: StickerViewModel2

    @Inject
    lateinit var stickerDownloadTaskLoader: StickerDownloadManager

    private val disposables = CompositeDisposable()

    /** The apply-to-all run while it lasts; a cancel stops it. */
    var duplicateJob: Job? = null

    /** Each transition the menu picks for its clip. */
    val transitionSubject: Subject<TrimData> = PublishSubject.create()

    /** The clip whose transition the menu edits, null when none was selected. */
    val focusedMediaHash: Int?
        get() = arguments?.takeIf { it.containsKey(ARG_HASH) }?.getInt(ARG_HASH)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(FrameLayout(inflater.context).apply { id = ViewIds.fragment_area }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(AllApplyView(inflater.context, null).apply {
                id = ViewIds.applyAllView
                setSelectListener(0.8f) { applyToAll() }
            })
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            mediaViewModel.seekTo(requireArguments().getLong(ARG_TIMELINE))
            childFragmentManager.beginTransaction().replace(ViewIds.fragment_area, DecoChooserFragment.newInstance(EffectCategory.TRANSITION.value)).commit()
        }
        bindTransitionList()
    }

    /**
     * The list shows the API's transitions: a tapped one is downloaded and put on the menu's clip
     * boundary, each one put there an undo step.
     */
    private fun bindTransitionList() {
        stickerViewModel.selectCategory(EffectCategory.TRANSITION.value, true)
        stickerViewModel.onItemSelected.subscribe({ item ->
            val cell = item as? StickerViewItem2 ?: return@subscribe
            val view = (cell.data as? TransitionStickerViewItem)?.item?.stickerView ?: return@subscribe
            stickerDownloadTaskLoader.request(view, false, categoryId = cell.categoryId)
        }, Throwable::printStackTrace).addTo(disposables)
        val trimData = TrimData()
        stickerDownloadTaskLoader.results.observeOn(AndroidSchedulers.mainThread()).subscribe({ (content, _, categoryId) ->
            val hash = focusedMediaHash ?: return@subscribe
            TransitionTrimNotifier(trimData, this)(mediaViewModel.applyTransition(hash, TransitionModel.fromSticker(content.second, categoryId)))
        }, Throwable::printStackTrace).addTo(disposables)
        transitionSubject.subscribe({ mediaViewModel.onStackChanged(EditorLabel.TransitionLabel) }, Throwable::printStackTrace).addTo(disposables)
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    /** Puts the transition [trimData] holds on its clip; without one the clip keeps what it has. */
    fun applyTrimData(trimData: TrimData) {
        trimData.transitionTrim?.let { mediaViewModel.applyTransition(it) }
    }

    /** The menu's transition state (the clip's transition, the clips it changed). */
    val transitionViewModel: TransitionViewModel by lazy { ViewModelProvider(this).get(TransitionViewModel::class.java) }

    /**
     * Apply-to-all: the transition of the clip the menu edits goes on every other clip that has a
     * clip after it, off the UI thread under a cancelable progress dialog (a cancel puts back what
     * the clips had).
     */
    fun applyToAll() {
        val selected = focusedMediaHash?.let { mediaViewModel.findMediaPlayInfo(it) } ?: return
        val needsFrameUpdate = Ref.BooleanRef()
        val cancelled = Ref.BooleanRef()
        val pairs = mutableListOf<Pair<Int, TransitionTrim?>>()
        mediaViewModel.showProgressDialog(true, cancelable = true, cancelInvoke = CancelAndApplyAction(cancelled, this, needsFrameUpdate, pairs))
        val startTime = System.currentTimeMillis()
        duplicateJob = lifecycleScope.launch(Dispatchers.Default) {
            transitionApplyCoroutine(this@EditorTransitionFragment, selected, needsFrameUpdate, APPLY_ALL_DURATION_MS, startTime, cancelled, pairs)
        }
    }

    companion object {
        /** The least time (ms) an apply-to-all's progress takes, its fade to the end included. */
        private const val APPLY_ALL_DURATION_MS = 1000L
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
