package com.quavetia.stuckyi.presentation.editor.pip

import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.MaskType
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar
import com.quavetia.stuckyi.common.view.mask.PipMaskInvertView
import com.quavetia.stuckyi.common.view.mask.PipMaskLayout
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.PipMaskData
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import unnamed.AnalyticsParam
import androidx.core.content.res.ResourcesCompat
import unnamed.EditorMenuItem
import unnamed.EventTracker
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class PipMaskFragment : AbstractPipEditorFragment() {
    companion object {
        fun newInstance(pipTrimId: Int): PipMaskFragment {
            val f = PipMaskFragment()
            val args = Bundle()
            args.putInt("pipTrimId", pipTrimId)
            f.arguments = args
            return f
        }
    }

    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    private var adapter: PipEnumListAdapter? = null
    /**
     * -1 means no trim id was given.
     */
    private var trimId = -1
    private var surfaceRect: Rect? = null
    private var submitted = false

    private val trimProvider = object : PipMaskLayout.PipTrimProvider {
        // Looks up the trim by id in the current pipTrims list each time, not a stored reference.
        override fun getTrim(id: Int): PipTrim? = mediaViewModel.pipTrims?.firstOrNull { it.id == id }
    }

    private val maskListener = object : PipMaskLayout.TrimSelectionListener {
        override fun onTrimChanged(id: Int) {
            // Any trim change re-seeks to the current frame to redraw it.
            mediaViewModel.seekSubject.onNext(mediaViewModel.frameCounter.get())
        }
    }

    @Inject
    lateinit var requestManager: RequestManager

    private val maskMenuItem = EditorMenuItem.MaskButton()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val expanded = mediaViewModel.isTimelineExpanded()
        setControlAreaExpanded(expanded)
        setNavigationAreaExpanded(expanded)

        // A saved id wins over the fragment arguments. Both use the "pipTrimId" key, and -1 stands
        // when neither holds a value.
        trimId = savedInstanceState?.getInt("pipTrimId", -1) ?: arguments?.getInt("pipTrimId", -1) ?: -1

        // Throws when the media view model has no PiP surface rect, so the mask layout is never
        // bound without one.
        surfaceRect = mediaViewModel.pipRect ?: throw IllegalStateException("no surface rect")

        val target = mediaViewModel.findTrimById(trimId)

        if (target is PipTrim) {
            // Registers the trim with pipViewModel. On cancel, onDestroyView writes every
            // trimsById entry back to mediaViewModel. On submit, it compares the trim's mask data
            // against this entry.
            pipViewModel.addTrim(target)
        }

        (findViewCached(ViewIds.pipMaskLayout) as PipMaskLayout).bind(
            trimProvider, maskListener, trimId, surfaceRect!!
        )

        // Transitions re-sync the mask layout only for a keyframed trim. Other trims are skipped.
        mediaViewModel.transitionFlow.observeOn(AndroidSchedulers.mainThread())
            .filter {
                val rel = pipViewModel.trimsById[trimId]
                val keyframed = rel != null && rel.hasKeyframe()
                keyframed
            }
            .doOnNext { (findViewCached(ViewIds.pipMaskLayout) as PipMaskLayout?)?.syncPipLayout() }
            .subscribe()
            .addTo(disposables)

        val enumAdapter = PipEnumListAdapter(requestManager)
        val selectedTrim = findSelectedTrim()
        val maskData = selectedTrim?.source?.maskData?.type

        // One option per MaskType. Only the option matching the trim's current type is
        // preselected, and none is when no trim matches.
        val maskTypes = MaskType.values().map {
            val option = PipOption.Mask(it)

            if (option.type == maskData) {
                option.selected = true
            }

            option
        }

        enumAdapter.submitList(maskTypes.toList())
        adapter = enumAdapter
        (findViewCached(ViewIds.rc_mask) as RecyclerView).also {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

            val edge = 17.dpToPxFloat(requireContext()).toInt()
            val space = 10.dpToPxFloat(requireContext()).toInt()

            it.addItemDecoration(EdgeSpacingDecoration(space, edge))
        }

        // Taps within 100 ms of an accepted one are dropped. Clicks are turned into adapter
        // positions before lookup.
        enumAdapter.clickRelay.throttleFirst(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map(RecyclerView.ViewHolder::getAdapterPosition)
            .subscribe(::onMaskItemClick, ::onMaskItemError)
            .addTo(disposables)

        (findViewCached(ViewIds.cancelView) as ImageView).clicks().take(1)
            .subscribe(::onCancelClick, ::onCancelError)
            .addTo(disposables)

        (findViewCached(ViewIds.submitView) as ImageView).clicks().take(1)
            .subscribe(::onSubmitClick, ::onSubmitError)
            .addTo(disposables)

        val trim = findSelectedTrim()

        if (trim != null) {
            if (trim.source.maskData.type == MaskType.NONE) {
                (findViewCached(ViewIds.mask_opacity_text) as TextView).alpha = 0.2F
                (findViewCached(ViewIds.mask_opacity_slider) as TextBubbleSeekBar).let {
                    // mutate() keeps this alpha change off other users of the same thumb drawable.
                    // Alpha 0 hides the thumb while the mask type is NONE.
                    it.thumb.mutate().alpha = 0
                    it.progressDrawable =
                        ResourcesCompat.getDrawable(resources, R.drawable.seekbar_progress_none, null)
                }
            } else {
                (findViewCached(ViewIds.mask_opacity_text) as TextView).alpha = 1F
                (findViewCached(ViewIds.mask_opacity_slider) as TextBubbleSeekBar).let {
                    it.thumb.mutate().alpha = 255
                    it.progressDrawable =
                        ResourcesCompat.getDrawable(resources, R.drawable.seekbar_progress_green, null)
                }
            }

            (findViewCached(ViewIds.mask_opacity_slider) as TextBubbleSeekBar).setProgress((trim.source.maskData.intensity * 100).toInt())
        }

        (findViewCached(ViewIds.mask_opacity_slider) as TextBubbleSeekBar).setOnSeekBarChangeListener(object :
            TextBubbleSeekBar.ProgressListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                findSelectedTrim()?.let {
                    // Slider progress maps to intensity as progress/100, e.g. 35 -> 0.35. The
                    // initial progress is intensity*100, e.g. 0.35 -> 35.
                    it.source.maskData.intensity = (progress.toFloat() / 100.0F)
                    refreshMask()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        (findViewCached(ViewIds.invert_layout) as PipMaskInvertView).clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onInvertClick, ::onInvertError)
            .addTo(disposables)

        findSelectedTrim()?.let {
            updateInvertVisibility(it.source.maskData.type)
        }

        // Only the first index emission is considered. The trim is registered again only if that
        // index equals the selected id.
        pipViewModel.indexSubject.firstElement()
            .filter { it == pipViewModel.selectedId }
            .subscribe({
                findSelectedTrim()?.let {
                    pipViewModel.addTrim(it)
                }
            }, Throwable::printStackTrace).addTo(disposables)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Playback is locked on exit whenever the player is ready, whether the edit was submitted
        // or cancelled.
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }

        // Submitting saves the project. A stack entry and an analytics event are produced only
        // when the mask data differs from the pipViewModel entry.
        if (submitted) {
            mediaViewModel.saveProjectTrimAsync()
            val trim = findSelectedTrim()
            val update = pipViewModel.trimsById.values.firstOrNull { trim != null && it.id == trim.id }

            if (trim != null && update != null && trim.source.maskData.diff(update.source.maskData)) {
                mediaViewModel.removeTrim(trim)
                mediaViewModel.onStackChanged(EditorLabel.PipLabel.MaskPipLabel)

                analyticsExecutor.logEvent(
                    EventTracker.EventType.PIP_MASK_APPLY,
                    AnalyticsParam(maskData = PipMaskData.normalize(trim.source.maskData))
                )
            }

        } else {
            // Cancel path: restores each trim held by pipViewModel, resumes playback and
            // re-renders the current frame.
            pipViewModel.trimsById.forEach {
                mediaViewModel.upsertTrim(it.value.anchor.mediaKey, it.value)
            }

            pipViewModel.playbackListener?.onPlayingChanged(true)

            refreshMask()

            mediaViewModel.refreshPreview(true)
        }

        // Runs on both paths, so nothing from this session is left in pipViewModel or the view
        // cache.
        pipViewModel.clearTrims()
        clearViewCache()
    }

    override val layoutResId: Int = R.layout.fragment_pip_mask

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("pipTrimId", trimId)
    }

    override val menuState: EditorMenuItem get() = maskMenuItem

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Caches each lookup. Returns null once the fragment has no view. The cache is emptied in
     * onDestroyView, so views never outlive their layout.
     */
    override fun findViewCached(id: Int): View? {
        val cached = viewCache[id]
        if (cached != null) {
            return cached
        }
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    private fun onCancelClick(unit: Unit) {
        submitted = false
        fragmentManager?.popBackStack()
    }

    private fun onCancelError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onSubmitClick(unit: Unit) {
        // onDestroyView reads this flag after popBackStack to decide between applying and
        // restoring.
        submitted = true
        fragmentManager?.popBackStack()
    }

    private fun onSubmitError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onInvertClick(unit: Unit) {
        findSelectedTrim()?.source?.maskData?.also {
            // Inversion toggles only for a supported type other than NONE. Other types ignore the
            // click.
            if (it.type != MaskType.NONE && it.type.support()) {
                it.inverse = !it.inverse
                refreshMask()
            }
        }
    }

    private fun onInvertError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onMaskItemClick(index: Int) {
        // Unsupported mask types show a toast and return before selectItem, so the list, the mask
        // and the slider stay unchanged.
        adapter?.items?.get(index)?.let { option ->
            val selected = findSelectedTrim() ?: return
            val maskType = (option as? PipOption.Mask)?.type ?: return
            if (!maskType.support()) {
                mediaViewModel.toastSubject.onNext(
                    ToastDisplay(
                        show = true, // mask 선택 불가능 시 토스트 발송하도록
                        type = ToastDisplay.DisplayType.TOP,
                        desc = getString(R.string.pip_mask_disable_desc),
                        displayMills = 3000L,
                        background = Color.parseColor("#222222")
                    )
                )

                return
            }

            adapter?.selectItem(index)
            selected.source.maskData.type = maskType
            updateInvertVisibility(selected.source.maskData.type)
            refreshMask()

            (findViewCached(ViewIds.pipMaskLayout) as PipMaskLayout).refresh()

            // Same styling rules as in onActivityCreated: the slider is dimmed, and its thumb
            // hidden, only for NONE.
            if (maskType != MaskType.NONE) {
                (findViewCached(ViewIds.mask_opacity_text) as TextView).alpha = 1F
                (findViewCached(ViewIds.mask_opacity_slider) as TextBubbleSeekBar).let {
                    it.thumb.mutate().alpha = 255
                    it.progressDrawable =
                        ResourcesCompat.getDrawable(resources, R.drawable.seekbar_progress_green, null)
                }
            } else {
                (findViewCached(ViewIds.mask_opacity_text) as TextView).alpha = 0.2F
                (findViewCached(ViewIds.mask_opacity_slider) as TextBubbleSeekBar).let {
                    it.thumb.mutate().alpha = 0
                    it.progressDrawable =
                        ResourcesCompat.getDrawable(resources, R.drawable.seekbar_progress_none, null)
                }
            }
        }
    }

    private fun onMaskItemError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * Re-seeks to the current frame so the preview redraws with the changed mask.
     */
    private fun refreshMask() {
        mediaViewModel.seekSubject.onNext(mediaViewModel.frameCounter.get())
    }

    private fun setNavigationAreaExpanded(expand: Boolean) {
        val nav = findViewCached(ViewIds.navigation_area) as ConstraintLayout
        val params = nav.layoutParams as ConstraintLayout.LayoutParams
        params.height =
            if (expand) resources.getDimension(R.dimen.navigation_area_height_expand).toInt()
            else resources.getDimension(R.dimen.navigation_area_height_collapse).toInt()
        nav.layoutParams = params
    }

    private fun setControlAreaExpanded(expand: Boolean) {
        val control = findViewCached(ViewIds.pipLayout) as ConstraintLayout
        val params = control.layoutParams as ConstraintLayout.LayoutParams
        params.height =
            if (expand) resources.getDimension(R.dimen.control_area_height_expand).toInt()
            else resources.getDimension(R.dimen.control_area_height_collapse).toInt()
        control.layoutParams = params
    }

    private fun updateInvertVisibility(maskType: MaskType) {
        if (maskType == MaskType.NONE) {
            (findViewCached(ViewIds.invert_layout) as PipMaskInvertView).setGone()
        } else {
            (findViewCached(ViewIds.invert_layout) as PipMaskInvertView).show()

            // Each switch to a type other than NONE schedules another collapse of the invert view
            // 3 s later.
            Single.just(Unit).delay(3000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::hideInvertHint, ::onInvertHintError)
                .addTo(disposables)
        }
    }

    /**
     * The nullable cast tolerates the view being gone when the delayed hide fires.
     */
    private fun hideInvertHint(unit: Unit) {
        (findViewCached(ViewIds.invert_layout) as PipMaskInvertView?)?.animateWidth()
    }

    private fun onInvertHintError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * Null when trimId is -1 or no PiP trim has that id.
     */
    private fun findSelectedTrim(): PipTrim? {
        return mediaViewModel.pipTrims?.firstOrNull { it.id == trimId }
    }
}
