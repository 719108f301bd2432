/*
 * Shows a grid of cover templates that match the orientation of the edited media and lets the user
 * pick one to download and apply as the cover. The template view model supplies the item list and
 * the download results. Tapping an unhighlighted item records it as the latest applied id and
 * requests a download; only a successful result for that same id highlights it and passes the
 * model to the cover view model. Tapping the highlighted item again unhighlights it and sends its
 * id as a group id instead. onViewCreated must call setupRecyclerView before setupSubscriptions,
 * because the item observer writes into the adapter that the first call creates.
 */
package com.quavetia.stuckyi.presentation.cover

import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.stuckyi.extension.show
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.RequestManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.component.GridSpacingDecoration
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.component.util.KeyboardUtils
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import unnamed.DensityUtils
import unnamed.EventTracker
import unnamed.FragmentCoverTemplateBinding

class CoverTemplateFragment : DaggerFragment() {

    @Inject
    lateinit var coverTemplateViewModel: CoverTemplateViewModel

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var coverViewModel: CoverEditViewModel

    @Inject
    lateinit var stuckyiPreference: AppPreferences

    private var _binding: FragmentCoverTemplateBinding? = null

    private val disposables = CompositeDisposable()
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!
    private var adapter: CoverTemplateAdapter? = null
    /**
     * Template id taken from the arguments, where -1 means none. When the item list arrives, the
     * item with this id is highlighted and scrolled to.
     */
    private var initialTemplateId = -1L
    /**
     * Id of the most recently tapped template. Download results for any other id are ignored, so
     * an older download that finishes late cannot replace a newer choice.
     */
    private var appliedTemplateId = -1L
    /**
     * Set through setPendingTemplateIds. On the next item list, the first item whose id is in this
     * list is scrolled to and downloaded, and then the field is cleared.
     */
    private var pendingTemplateIds: List<Long>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Bundle.getLong returns 0 when the key is absent; newInstance always stores the key
            // and maps a null id to -1.
            initialTemplateId = it.getLong(PARAM_TEMPLATE_ID)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCoverTemplateBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose, so the same container can take new subscriptions when the
        // view is created again.
        disposables.clear()
        _binding = null
        // Nulling the adapter lets the next setupRecyclerView build a fresh adapter, decoration
        // and click streams for the new view.
        adapter = null
        // The flag is turned off whenever a view is torn down, even if no auto-apply happened, so
        // later openings never auto-apply the first item.
        if (stuckyiPreference.getBoolean("firstCoverTemplateOpen", true)) {
            stuckyiPreference.putBoolean("firstCoverTemplateOpen", false)
        }
        appliedTemplateId = -1L
        pendingTemplateIds = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.loadingView.show()
        // The loading animation runs until the first item list arrives; the item observer stops it
        // and hides the view.
        binding.loadingView.setBackgroundResource(R.drawable.template_loading_animation)
        (binding.loadingView.background as AnimationDrawable).start()

        setupRecyclerView()
        setupSubscriptions()
        setupSearch()
    }

    private fun setupRecyclerView() {
        // Guards against adding a second decoration and a second pair of click subscriptions while
        // an adapter already exists.
        if (adapter != null) {
            return
        }

        // Width over height of the source media. For example, 1920x1080 gives 1.78 and a
        // horizontal grid, while 1080x1920 gives 0.56 and a vertical grid.
        val ratio = mediaViewModel.originalSize.width.toFloat() / mediaViewModel.originalSize.height
        adapter = CoverTemplateAdapter(requestManager, ratio).also {
            binding.rcCoverTemplate.adapter = it
        }

        binding.titleView.text = coverTemplateViewModel.categoryTitle

        val layoutManager: GridLayoutManager
        val decoration: GridSpacingDecoration

        if (ratio >= 1f) { // 가로 커버
            layoutManager = GridLayoutManager(context, 3)

            val width = resources.getDimension(R.dimen.cover_template_horizontal_width)
            val padding = DensityUtils.dpToPxInt(10f)
            val vertical = DensityUtils.dpToPxInt(13f)
            // Leftover width after three cells and both side paddings. With a 1080 px screen, 300
            // px cells and 30 px padding, that is 1080 - 900 - 60 = 120 px.
            val spaceW =
                DisplayUtil.getScreenSize().x - width * 3 - padding - padding

            // Three columns leave two gaps, so the leftover width is halved: 120 px gives 60 px,
            // converted to dp for the decoration.
            val margin = DensityUtils.pxToDp((spaceW / 2).toInt())

            decoration = GridSpacingDecoration(margin.toInt(), 0, false, false)

            binding.rcCoverTemplate.setPadding(padding, vertical, padding, vertical)
        } else { // 세로 커버
            layoutManager = GridLayoutManager(context, 4)

            val width = resources.getDimension(R.dimen.cover_template_vertical_width)
            val padding = DensityUtils.dpToPxInt(10.5f)
            val vertical = DensityUtils.dpToPxInt(13f)
            val spaceW =
                DisplayUtil.getScreenSize().x - width * 4 - padding - padding

            // Four columns leave three gaps, so the leftover width is divided by three.
            val margin = DensityUtils.pxToDp((spaceW / 3).toInt())

            decoration = GridSpacingDecoration(margin.toInt(), 2, false, false)

            binding.rcCoverTemplate.setPadding(padding, vertical, padding, vertical)
        }

        // Lets items scroll through the padding area instead of being clipped at it.
        binding.rcCoverTemplate.clipToPadding = false
        binding.rcCoverTemplate.layoutManager = layoutManager
        binding.rcCoverTemplate.addItemDecoration(decoration)

        // One throttled tap stream is subscribed twice, and each subscription throttles on its
        // own. The two filters below are complementary, so each tap reaches at most one handler,
        // depending on whether the tapped item is highlighted at that moment.
        val clicks = adapter!!.getClickSubject()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .map { it.adapterPosition }

        (clicks
                .filter { adapter?.items?.getOrNull(it)?.isHighlighted == true }
                .subscribe(
                    { adapter?.items?.getOrNull(it)?.let { item -> confirmTemplate(item) } },
                    Throwable::printStackTrace
                )).addTo(disposables)

        (clicks
                .filter { adapter?.items?.getOrNull(it)?.isHighlighted != true }
                .subscribe(
                    {
                        // getOrNull returns null for a stale position or for -1 (no position), so
                        // such taps do nothing.
                        adapter?.items?.getOrNull(it)?.let { item ->
                            selectAndDownload(item)
                            coverViewModel.trackItemEvent(EventTracker.EventType.COVER_TEMPLATE_TAP, item)
                        }
                    },
                    Throwable::printStackTrace
                )).addTo(disposables)
    }

    private fun setupSubscriptions() {
        val ratio = mediaViewModel.originalSize.width.toFloat() / mediaViewModel.originalSize.height
        val isTemplateHorizontal = ratio >= 1f
        // Runs on every new item list. It refilters by orientation, restores the initial
        // highlight, ends loading and then applies either the pending ids or the first-open
        // auto-apply.
        coverTemplateViewModel.coverItemsLiveData.observe(viewLifecycleOwner) { items ->
            binding.titleView.text = coverTemplateViewModel.categoryTitle

            if (adapter != null) {
                // A null thumbnail ratio is treated as -1, so items without a ratio appear only in
                // the vertical grid.
                adapter?.items = if (isTemplateHorizontal) {
                    items.filter {
                        (it.templateView.thumbnailRatio ?: -1f) >= 1f
                    }
                } else {
                    items.filter {
                        (it.templateView.thumbnailRatio ?: -1f) < 1f
                    }
                }
            }

            // Highlights are rebuilt from scratch, so only the initial template stays highlighted.
            adapter?.items?.forEach { it.isHighlighted = false }
            val selected =
                adapter?.items?.firstOrNull { it.id == initialTemplateId }
            selected?.isHighlighted = true

            // Gives the OK button its active look whenever an initial id was passed, even if that
            // template is missing from the filtered list.
            if (initialTemplateId != -1L) {
                requireView().findViewById<ImageView>(ViewIds.selectOKBtn).alpha = 1f
            }

            adapter?.notifyDataSetChanged()
            binding.rcCoverTemplate.show()

            // Stays -1 when the initial template was filtered out by orientation or absent, and
            // then no scroll happens.
            val position = selected?.let { adapter?.items?.indexOf(selected) } ?: -1
            if (position >= 0) {
                // Posted so the scroll runs after the layout pass that notifyDataSetChanged
                // triggers.
                binding.rcCoverTemplate.post {
                    binding.rcCoverTemplate.scrollToPosition(position)
                }
            }

            // Stops the animation and drops the drawable before hiding the view, so the frames do
            // not keep running.
            binding.loadingView.background.let { if (it is AnimationDrawable) it.stop() }
            binding.loadingView.background = null
            binding.loadingView.setGone()

            // The let block returns Unit, so the run block below executes only when no pending ids
            // were set.
            pendingTemplateIds?.let { ids ->
                val item = adapter?.items?.firstOrNull { ids.contains(it.id) }
                if (item != null) {
                    val index = adapter?.items?.indexOf(item) ?: -1
                    if (index >= 0) {
                        binding.rcCoverTemplate.post {
                            binding.rcCoverTemplate.scrollToPosition(index)
                        }
                    }

                    selectAndDownload(item)
                }
                pendingTemplateIds = null
            } ?: kotlin.run {
                // 템플릿 최초 진입 시, 첫번째 템플릿 자동 적용
                if (stuckyiPreference.getBoolean("firstCoverTemplateOpen", true)) {
                    // Auto-applies the first item only when the list is non-empty; with an empty
                    // list the flag stays on until onDestroyView.
                    adapter?.items?.firstOrNull()?.let {
                        selectAndDownload(it)
                        stuckyiPreference.putBoolean("firstCoverTemplateOpen", false)
                    }
                }
            }
        }

        ((binding.topLayout.findViewById<ImageView>(ViewIds.selectCancelBtn)).clicks()
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Cancel drops the pending ids and signals that saving is disabled before
                    // leaving the screen.
                    pendingTemplateIds = null
                    coverViewModel.saveEnabledSubject.onNext(false)
                    fragmentManager?.popBackStack()
                }
                .subscribe()).addTo(disposables)

        ((binding.topLayout.findViewById<ImageView>(ViewIds.selectOKBtn)).clicks()
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Tracks the apply event for the highlighted item, if there is one, then
                    // enables saving and leaves.
                    adapter?.items?.firstOrNull { it.isHighlighted }?.let { item: CoverTemplateItem ->
                        coverViewModel.trackItemEvent(EventTracker.EventType.COVER_TEMPLATE_APPLY, item)
                    }
                    coverViewModel.saveEnabledSubject.onNext(true)
                    fragmentManager?.popBackStack()
                }
                .subscribe()).addTo(disposables)

        (coverTemplateViewModel.downloadResultSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        if (it != null) {
                            // Each result carries a success flag, the downloaded model and the
                            // item it belongs to.
                            val (success, model, templateItem) = it
                            if (success) {
                                // Only the result for the latest tapped template is applied;
                                // results for earlier taps fall through to the refresh alone.
                                if (appliedTemplateId == templateItem.id) {
                                    adapter?.items?.forEach { it.isHighlighted = false }
                                    templateItem.isHighlighted = true
                                    requireView().findViewById<ImageView>(ViewIds.selectOKBtn).alpha = 1f
                                    coverViewModel.coverResultSubject.onNext(model)
                                }
                            } else {
                                // A failed download, for any template, clears every highlight,
                                // including the one on a template applied earlier.
                                adapter?.items?.forEach { it.isHighlighted = false }
                            }
                            adapter?.notifyDataSetChanged()
                        }
                    },
                    Throwable::printStackTrace
                )).addTo(disposables)
    }

    /**
     * Maybe.just runs doOnSuccess and then the subscriber synchronously: playback is locked, the
     * id is recorded and the item is marked selected before the download is requested.
     */
    private fun selectAndDownload(item: CoverTemplateItem) {
        (Maybe.just(item)
                .doOnSuccess {
                    mediaViewModel.setPlaybackLocked()
                    appliedTemplateId = item.id
                    item.isSelected = true
                    adapter?.notifyDataSetChanged()
                }
                .subscribe {
                    coverTemplateViewModel.downloadCover(it)
                }).addTo(disposables)
    }

    private fun confirmTemplate(item: CoverTemplateItem) {
        // A second tap on the applied template clears the selection in the template view model and
        // sends the item id as a group id.
        coverTemplateViewModel.selectCover(CoverTemplateSelectInfo.unselected)
        item.isHighlighted = false
        adapter?.notifyDataSetChanged()
        coverViewModel.groupIdSubject.onNext(item.id)
    }

    private fun setupSearch() {
        // Search is wired up only when DebugSettings.isNeverDebug() returns true; otherwise the
        // search views are left as they are.
        if (!DebugSettings.isNeverDebug()) {
            return
        }

        binding.searchStub?.show()
        requireView().findViewById<ConstraintLayout>(ViewIds.debug_search_layout)?.show()

        // Pans the window so the soft keyboard does not cover the search field.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        val edtSearchEnterPressedSubject = PublishSubject.create<Unit>()
        requireView().findViewById<EditText>(ViewIds.search_edit).apply {
            // Reacts only on ACTION_DOWN, so one Enter press emits once rather than once for down
            // and once for up. Other keys return false and are handled as usual.
            setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_ENTER
                ) {
                    edtSearchEnterPressedSubject.onNext(Unit)
                    true
                } else false
            }
        }

        (Observable.merge(
                (requireView().findViewById<Button>(ViewIds.search_go)).clicks(),
                edtSearchEnterPressedSubject
            )
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    requireView().findViewById<EditText>(ViewIds.search_edit).text.toString()
                }
                .map {
                    KeyboardUtils.hideKeyboard(requireView().findViewById<EditText>(ViewIds.search_edit))
                    try {
                        // Text that is not a number gives -1, which is then looked up like any
                        // other id.
                        it.toLong()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -1L
                    }
                }
                .flatMapMaybe {
                    // Check Items
                    val targetItem = adapter?.items?.firstOrNull { item ->
                        item.id == it
                    } ?: return@flatMapMaybe Maybe.empty<CoverTemplateItem>()

                    // Check Index
                    val targetIndex = adapter!!.items!!.indexOf(targetItem)
                    // Only reached when a matching item was found, so the index is at least 0.
                    if (targetIndex < 0) {
                        return@flatMapMaybe Maybe.empty<CoverTemplateItem>()
                    }

                    // MoveTo
                    binding.rcCoverTemplate.scrollToPosition(targetIndex)
                    Maybe.just(targetItem)
                }
                .subscribe(
                    {
                        // Download
                        selectAndDownload(it)

                        // Show fab
                        val fabSearch =
                            requireView().findViewById<FloatingActionButton>(ViewIds.fab_search)
                        // After a successful search, the input row is hidden and the floating
                        // button is shown again, as long as the button was not already visible.
                        if (fabSearch != null && fabSearch.visibility != View.VISIBLE) {
                            fabSearch.show()

                            val inputLayout =
                                requireView().findViewById<ConstraintLayout>(ViewIds.input_layout)
                            if (inputLayout != null) {
                                inputLayout.setInvisible()
                            }
                        }
                    },
                    Throwable::printStackTrace
                )).addTo(disposables)

        requireView().findViewById<ConstraintLayout>(ViewIds.debug_search_layout)?.findViewById<FloatingActionButton>(
            ViewIds.fab_search
        )?.let {
            (it.clicks()
                    .throttleFirst(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter {
                        // Ignores clicks when the input layout is not in the view tree.
                        requireView().findViewById<ConstraintLayout>(ViewIds.input_layout) != null
                    }
                    .subscribe({
                        val inputLayout =
                            requireView().findViewById<ConstraintLayout>(ViewIds.input_layout)
                        // Opens the input row only when it is hidden: it shows the row, focuses
                        // the field, hides the button and raises the keyboard.
                        if (inputLayout.visibility != View.VISIBLE) {
                            inputLayout.show()
                            val edtSearch = requireView().findViewById<EditText>(ViewIds.search_edit)
                            edtSearch.requestFocus()

                            requireView().findViewById<FloatingActionButton>(ViewIds.fab_search)?.setGone()

                            KeyboardUtils.showKeyboard(requireContext(), edtSearch)
                        }
                    }, { it.printStackTrace() })).addTo(disposables)
        }
    }

    /**
     * Ids given here are used by the next item list the observer receives, and are dropped on
     * cancel or when the view is destroyed.
     */
    fun setPendingTemplateIds(ids: List<Long>?) {
        pendingTemplateIds = ids
    }

    companion object {
        private const val PARAM_TEMPLATE_ID = "templateId"

        @JvmStatic
        fun newInstance(templateId: Long?): CoverTemplateFragment {
            val fragment = CoverTemplateFragment()
            val arg = Bundle()
            // A null id is stored as -1, the value used throughout for no initial template.
            arg.putLong(PARAM_TEMPLATE_ID, templateId ?: -1L)
            fragment.arguments = arg
            return fragment
        }
    }
}
