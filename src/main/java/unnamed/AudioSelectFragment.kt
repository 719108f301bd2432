/*
 * Hosts a sound picker made of a horizontal tab strip (a RecyclerView) above a ViewPager2 whose
 * pages are built from the view model's tab list. The first list on sectionSubject builds the
 * strip at once and the pager after a 200ms debounce. Later lists only refresh the strip's items.
 * Strip clicks move the pager, and each page change marks its tab selected and sends the list back
 * through sectionSubject. Deeper screens and popups are added to childFragmentManager under string
 * tags, and back presses pop either that stack or the parent's. Every Rx subscription goes into
 * one CompositeDisposable, which onDestroyView clears.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.data.scheme.CategoryTarget
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.addOnResume
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.audio.EpidemicGuideFragment
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.store.seeall.StoreSeeAllFragment
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import unnamed.ViewModelFactory
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The first element takes an action and a handler that returns a Boolean; handleScheme calls it
 * with the second element and its own handler lambda.
 */
private typealias SchemePair = Pair<(SchemeAction, (SchemeAction) -> Boolean) -> Unit, SchemeAction>

class AudioSelectFragment : DaggerFragment(), BackPressHandler {
    companion object {
        /**
         * The index is stored under "moveTo", and onViewCreated copies it into moveToIndex; a
         * fragment created without arguments keeps moveToIndex at -1.
         */
        @JvmStatic
        fun newInstance(moveTo: Int): AudioSelectFragment {
            return AudioSelectFragment().apply {
                arguments = Bundle().apply {
                    putInt("moveTo", moveTo)
                }
            }
        }
    }

    @Inject
    lateinit var audioViewModel: SoundPickerViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    @Inject
    lateinit var epidemicLicensePopupInfoFragmentController: LazyFragmentProvider<EpidemicAccountDialog>

    private var _binding: AudioSelectBinding? = null
    // Throws until onCreateView has inflated the layout; code that can run later, such as the
    // posted scroll in the page callback, reads _binding with safe calls instead.
    private val binding: AudioSelectBinding
        get() = _binding!!

    // The strip's adapter, created by bindSections; its items are the same TabItem list the pager
    // pages are built from, so strip positions and pager positions line up.
    private var adapter: ContentItemAdapter? = null
    private var sectionPagerAdapter: SectionPagerAdapter? = null
    // Only the most recent dialog is kept, so onDestroyView can dismiss only that one.
    private var dialog: ConfirmDialog? = null
    // Set from the more-button event and read by the rename and delete actions, so both act on the
    // row whose more button was tapped last.
    private var selectedItem: TimedSelectableItem? = null

    private val disposables = CompositeDisposable()
    // A pending pager position, where -1 means none: set from the arguments or by setCurrentTab,
    // and reset to -1 by bindPagerAdapter once used.
    private var moveToIndex = -1

    // Clears every tab's flag, sets the flag on the page's tab, and re-emits the list, which the
    // skip(1) subscriber passes to updateSections to redraw the strip. tabItems must have an entry
    // for every pager position.
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            audioViewModel.tabItems.forEach {
                it.isSelected = false
            }

            // Posted so the scroll runs after the current layout pass; by then the view may be
            // gone, hence the safe calls inside.
            binding.recyclerView.post {
                _binding?.recyclerView?.scrollToPosition(position)
            }

            audioViewModel.tabItems[position].isSelected = true
            audioViewModel.sectionSubject.onNext(audioViewModel.tabItems)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = AudioSelectBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // The dialog and the status checker (which reads this fragment's childFragmentManager)
        // must not outlive the view.
        dialog?.dismiss()
        audioViewModel.setStatusChecker(null)
        // clear() rather than dispose() keeps the container usable, so the subscriptions of a
        // later onViewCreated are still added and run.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Sends the same -1 that the info and guide popups send when they appear.
        audioViewModel.selectedIndexSubject.onNext(-1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            moveToIndex = it.getInt("moveTo")
        }

        // Reports true only while no child screen is on this fragment's back stack, i.e. while the
        // picker itself is on top.
        audioViewModel.setStatusChecker(object : SoundPickerViewModel.PlaybackChecker {
            override fun isPlaying(): Boolean {
                return childFragmentManager.backStackEntryCount == 0
            }
        })

        context?.let { context ->
            audioViewModel.clearAllSelections()
            audioViewModel.selectTab(moveToIndex)

            // Shared so that a single first list feeds both subscribers below. The strip
            // subscriber has no debounce, so the strip adapter exists before bindPagerAdapter
            // reads it for analytics.
            val sectionEvent = audioViewModel.sectionSubject
                .take(1)
                .share()

            sectionEvent
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::bindPagerAdapter, this::logError)
                .addTo(disposables)

            sectionEvent
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bindSections(context, it) }, this::logError)
                .addTo(disposables)
        }

        // Lists after the first only replace the strip's items; the pager adapter is never
        // rebuilt.
        audioViewModel.sectionSubject
            .skip(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::updateSections, this::logError)
            .addTo(disposables)

        binding.viewPager.registerOnPageChangeCallback(pageChangeListener)

        // take(1) acts on the first tap only, since that tap already pops both back stacks.
        binding.closeButton
            .clicks()
            .take(1)
            .subscribe(this::closeFragment)
            .addTo(disposables)

        binding.infoButton
            .clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::showInfoPopup, this::logError)
            .addTo(disposables)

        audioViewModel.importExceptionSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::showImportException, this::logError)
            .addTo(disposables)

        audioViewModel.epidemicGuideSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::showEpidemicGuide, this::logError)
            .addTo(disposables)

        audioViewModel.onCategoryClickSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::showCategory, this::logError)
            .addTo(disposables)

        // The view model can request a page; repeats within 100ms are dropped and the pager
        // animates to the first.
        audioViewModel.moveToIndexSubject
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onMoveToIndex, this::logError)
            .addTo(disposables)

        // Each event carries the tapped row's bounds and item; updateMoreButtonPosition places the
        // rename popup from them.
        audioViewModel.moreButtonClickSubject
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::updateMoreButtonPosition, this::logError)
            .addTo(disposables)

        binding.moreLayout
            .clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::hideMoreLayout, this::logError)
            .addTo(disposables)

        binding.renameLayout
            .clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onRenameClicked, this::logError)
            .addTo(disposables)

        // A raw touch listener so the button can dim while pressed; it returns true, so no click
        // listener runs.
        binding.moreButton.setOnTouchListener(this::onMoreTouch)

        // The latest scheme pair goes to handleScheme as the picker opens (a pending link's tab),
        // once the music tab first lists its categories (a landing's category or sound is looked
        // up in them), and again on every retry emission.
        Flowable.combineLatest(
            audioViewModel.retrySubject.mergeWith(audioViewModel.getListByTab(2).filter { rows -> rows.any { it is CategoryItem } }.take(1).map { })
                .toFlowable(BackpressureStrategy.LATEST).startWith(Unit),
            schemeDispatcher.observeConsumable(),
            this::toSchemePair
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::handleScheme, { logSchemeError(it) })
            .addTo(disposables)

        // A false value opens the network error popup; the subscriber itself does nothing with the
        // value.
        audioViewModel.showNetworkState
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(this::showNetworkStatus)
            .subscribe(this::onNetworkResult, this::logError)
            .addTo(disposables)
    }

    // Called once, with the first tab list. All pages are kept offscreen and swiping is off, so
    // pages change only through setCurrentItem calls from strip clicks, deep links and
    // moveToIndexSubject.
    private fun bindPagerAdapter(list: List<TabItem>) {
        this.sectionPagerAdapter = SectionPagerAdapter(this, list)

        binding.viewPager.run {
            adapter = sectionPagerAdapter
            offscreenPageLimit = list.size
            isUserInputEnabled = false
            fadeIn().subscribe()

            // A pending index is logged with the strip item's statName, shown without animation,
            // and then cleared so it is applied once.
            if (moveToIndex != -1) {
                this@AudioSelectFragment.adapter?.items?.get(moveToIndex)?.run {
                    analyticsExecutor.logEvent(EventTracker.EventType.AUDIO_MENU, AnalyticsParam(audioMenu = statName))
                }
                setCurrentItem(moveToIndex, false)
                moveToIndex = -1
            }
        }
    }

    private fun updateSections(list: List<TabItem>?) {
        adapter?.items = list
    }

    private fun closeFragment(unit: Unit) {
        // Both pops are queued, closing any open child screen and then the picker itself.
        childFragmentManager.popBackStack()
        parentFragmentManager.popBackStack()
    }

    private fun showInfoPopup(unit: Unit) {
        showPermissionDialog()
    }

    private fun showImportException(unit: Unit) {
        // Passing false selects the slide-from-bottom animations in replaceFragment.
        ChooseAudioExtractFragment.TAG.replaceFragment(R.id.fragment_area, false) { ChooseAudioExtractFragment.newInstance() }
    }

    // In the China flavor, the guide screen slides in from the right and -1 goes out at once.
    // Otherwise the license popup from the lazy provider is shown, and -1 goes out when that
    // popup's lifecycle resumes.
    private fun showEpidemicGuide(unit: Unit) {
        analyticsExecutor.logEvent(EventTracker.EventType.MUSIC_EPIDEMIC_GUIDE)

        if (BuildFlavor.isChina) {
            EpidemicGuideFragment.TAG.showChildFragment(R.id.fragment_area) {
                EpidemicGuideFragment.newInstance()
            }

            audioViewModel.selectedIndexSubject.onNext(-1)
        } else {
            epidemicLicensePopupInfoFragmentController
                .create(childFragmentManager)
                .show { fragment ->
                    fragment.lifecycle.addOnResume {
                        audioViewModel.selectedIndexSubject.onNext(-1)
                    }
                }
        }
    }

    private fun showCategory(unit: Unit) {
        // Passing true selects the slide-from-right animations.
        AudioListFragment.TAG.replaceFragment(R.id.fragment_area, true) { AudioListFragment.newInstance() }
    }

    private fun onMoveToIndex(integer: Int) {
        binding.viewPager.setCurrentItem(integer, true)
    }

    // With 1px per dp and an 800px-high screen, rect.top 600 gives a top margin of 661. 661 + 152
    // >= 800, so the margin becomes 800 - 152 - 61 = 587. With rect.top 300 the margin stays at
    // 361.
    private fun updateMoreButtonPosition(pair: Pair<Rect, TimedSelectableItem>) {
        val rect = pair.first
        selectedItem = pair.second

        val more = DisplayUtil.dipToPx(61f).toInt()
        val background = DisplayUtil.dipToPx(152f).toInt()
        val margin = DisplayUtil.dipToPx(16f).toInt()

        val lp = binding.renameLayout.layoutParams as ConstraintLayout.LayoutParams
        lp.rightMargin = margin
        lp.topMargin = rect.top + more

        if (lp.topMargin + background >= DisplayUtil.getScreenSize().y) {
            lp.topMargin = DisplayUtil.getScreenSize().y - background - more
        }

        binding.renameLayout.layoutParams = lp
        binding.moreLayout.show()
    }

    private fun hideMoreLayout(unit: Unit) {
        binding.moreLayout.setGone()
    }

    // Only a MusicSoundItem can be renamed, and its fileKey must not be null. The more layout
    // closes whatever the item is.
    private fun onRenameClicked(unit: Unit) {
        selectedItem?.takeIf { it is MusicSoundItem }?.run {
            val item = this as MusicSoundItem
            SoundEditorFragment.TAG.replaceFragment(R.id.fragment_area, false) {
                SoundEditorFragment.newInstance(item.fileKey!!)
            }
        }

        binding.moreLayout.setGone()
    }

    // Press dims the button to 0.85. Release restores it, opens the delete dialog for selectedItem
    // and hides the more layout. Cancel or a second finger lifting only restores the alpha.
    private fun onMoreTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                binding.moreButton.alpha = 0.85f
            }
            MotionEvent.ACTION_UP -> {
                binding.moreButton.alpha = 1f
                selectedItem?.run {
                    showDeleteDialog(this)
                }
                binding.moreLayout.setGone()
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP -> {
                binding.moreButton.alpha = 1f
            }
        }

        return true
    }

    // The Unit from the retry side is dropped, so each trigger sends the latest scheme pair again
    // through combineLatest.
    private fun toSchemePair(unit: Unit, pair: SchemePair): SchemePair {
        return pair.first to pair.second
    }

    // MoveMusicTab moves only when some tab's type equals tabId minus 1, and it uses that value as
    // the pager position: tabId 3 needs a tab of type 2 and moves to position 2. The handler
    // returns true for MoveMusicTab even when no tab matched.
    private fun handleScheme(pair: SchemePair) {
        pair.first(pair.second) { action ->
            when (action) {
                is SchemeAction.MoveMusicTab -> {
                    action.tabId?.let { index ->
                        val i = index - 1
                        audioViewModel.tabItems.filter { it.type == i.toInt() }.takeIf { it.isNotEmpty() }?.run {
                            setCurrentTab(i.toInt())
                            analyticsExecutor.logEvent(EventTracker.EventType.SCHEME_MUSIC, AnalyticsParam(contentId = i))
                        }
                    }

                    true
                }

                is CategoryTarget -> {
                    // Searches the music tab's current rows: the categories of the layer-1
                    // CategoryItem plus the tracks of the layer-0 TrackItem. If the rows have not
                    // loaded yet, nothing opens.
                    audioViewModel.getListByTab(2).value?.run {
                        val categories = arrayListOf<CategoryModel>()
                        (find { it.layer == 1 } as? CategoryItem)?.run { categories.addAll(this.categories) }
                        (find { it.layer == 0 } as? TrackItem)?.run { categories.addAll(getTracks().orEmpty()) }

                        val soundCategory = when {
                            // categoryId wins over contentId. With only a contentId, the first
                            // category whose musicList holds that sound is chosen.
                            action.categoryId != null -> categories.find { it.id == action.categoryId }

                            action.contentId != null -> {
                                categories.find { category ->
                                    category.musicList.find { it.id == action.contentId } != null
                                }
                            }

                            else -> null
                        }

                        soundCategory?.let {
                            audioViewModel.setCurrentCategory(it)
                            AudioListFragment.TAG.replaceFragment(R.id.fragment_area) { AudioListFragment.newInstance() }
                        }
                    }

                    // False whenever a contentId was given, whether or not a category was found.
                    action.contentId == null
                }

                else -> false
            }
        }
    }

    private fun showNetworkStatus(b: Boolean) {
        if (!b) {
            showNetworkErrorPopup()
        }
    }

    private fun onNetworkResult(b: Boolean) {
    }

    private fun logError(e: Throwable) {
        e.printStackTrace()
    }

    private fun logSchemeError(e: Throwable) {
        e.printStackTrace()
    }

    private fun setCurrentTab(i: Int) {
        // Negative positions are ignored; otherwise the pager animates to the tab and the strip
        // scrolls to it.
        if (i > -1) {
            // Before the pager is bound (a link taken up as the picker opens), its bind moves to the tab.
            if (binding.viewPager.adapter == null) moveToIndex = i
            binding.viewPager.setCurrentItem(i, true)
            binding.recyclerView.scrollToPosition(i)
        }
    }

    // In the China flavor, a dialog shows the music-file permission text, adds the Korean license
    // text in Korea, and has one OK button whose listener does nothing. Any other flavor gets the
    // same license popup as showEpidemicGuide.
    private fun showPermissionDialog() {
        if (BuildFlavor.isChina) {
            var desc = getString(R.string.permission_musicfile_pop_up_desc)

            if (RegionUtils.isKorea()) {
                desc = "$desc\n\n" + getString(R.string.music_license_kr_desc)
            }

            ConfirmDialog.Builder(requireActivity(), desc, getString(R.string.permission_musicfile_pop_up_title))
                .apply {
                    setConfirmButton(getString(R.string.ok_btn), defaultCancelColor, this@AudioSelectFragment::onEmptyClick)
                }
                .run {
                    dialog = ConfirmDialog(this).apply {
                        show()
                    }
                }

            audioViewModel.selectedIndexSubject.onNext(-1)
        } else {
            epidemicLicensePopupInfoFragmentController
                .create(childFragmentManager)
                .show { fragment ->
                    fragment.lifecycle.addOnResume {
                        audioViewModel.selectedIndexSubject.onNext(-1)
                    }
                }
        }
    }

    // Confirming pops the parent stack, which closes the picker.
    private fun showNetworkErrorPopup() {
        ConfirmDialog.Builder(requireActivity(), getString(R.string.error_network_desc))
            .apply {
                setConfirmButton(getString(R.string.ok_btn), defaultCancelColor, this@AudioSelectFragment::onNetworkErrorOk)
            }
            .run {
                dialog = ConfirmDialog(this).apply {
                    show()
                }
            }
    }

    private fun onNetworkErrorOk(view: View) {
        // The button callback can run after the fragment is detached, when parentFragmentManager
        // would throw.
        if (isAdded) {
            parentFragmentManager.popBackStack()
        }
    }

    private fun onEmptyClick(view: View) {}

    // Runs once per view, with the first tab list, so only one spacing decoration is ever added.
    private fun bindSections(context: Context, list: List<TabItem>) {
        adapter = ContentItemAdapter()

        binding.recyclerView.run {
            adapter = this@AudioSelectFragment.adapter
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

            addItemDecoration(EdgeSpacingDecoration(28f.dpToPx(requireContext()).toInt(), 13f.dpToPx(requireContext()).toInt()))

            // Position 2 is skipped here; bindPagerAdapter still moves the pager to it.
            if (moveToIndex != 2) {
                scrollToPosition(moveToIndex)
            }

            // The left padding becomes 3dp only when the first tab is a type-0 header; the right
            // padding is always 5dp.
            setPadding(if (list.isNotEmpty() && list[0].type == 0) 3f.dpToPx(requireContext()).toInt() else paddingLeft, paddingTop, 5f.dpToPx(requireContext()).toInt(), paddingBottom)
        }

        // Set after the RecyclerView is configured, so the first layout already uses the padding
        // and decoration.
        this.adapter?.items = list

        // Header clicks (type 0) open the store, throttled to one per 500ms. Other clicks become
        // positions, and a tap on the tab the pager already shows is ignored.
        adapter
            ?.holderClicks
            ?.share()
            ?.run {
                // The throttle runs before the header filter, so a tap on any tab opens a 500ms
                // window that also drops header taps.
                throttleFirst(500, TimeUnit.MILLISECONDS)
                    .filter { isHeaderItem(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this@AudioSelectFragment::openSoundEditor, this@AudioSelectFragment::logError)
                    .addTo(disposables)

                // A holder with no adapter position yields -1, and onSectionIndexSelected drops
                // it.
                filter { !isHeaderItem(it) }
                    .map(this@AudioSelectFragment::getItemPosition)
                    .filter { it != _binding?.viewPager?.currentItem }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(this@AudioSelectFragment::onSectionIndexSelected)
                    .doOnError(this@AudioSelectFragment::logError)
                    .subscribe()
                    .addTo(disposables)
            }
    }

    private fun getItemPosition(d: RecyclerView.ViewHolder): Int {
        // Equals RecyclerView.NO_POSITION (-1) while the holder is not bound to an item.
        return d.adapterPosition
    }

    private fun onSectionIndexSelected(integer: Int?) {
        // Logs the tab's statName, then animates the pager; the page callback then updates the
        // tabs' selection.
        integer?.takeIf { it != -1 }?.run {
            (adapter?.items?.get(this))?.run {
                analyticsExecutor.logEvent(EventTracker.EventType.AUDIO_MENU, AnalyticsParam(audioMenu = this.statName))
            }
            binding.viewPager.setCurrentItem(this, true)
        }
    }

    private fun isHeaderItem(d: RecyclerView.ViewHolder): Boolean {
        // getOrNull makes -1 or a position past the list count as not a header.
        return (adapter?.items?.getOrNull(d.adapterPosition)?.type == 0)
    }

    // The holder is not used. The shared store editor state is reset and set to the sound menu
    // before the store screen opens. The tag "AudioStoreFragment" is the same one onBackPressed
    // looks for.
    private fun openSoundEditor(d: RecyclerView.ViewHolder) {
        StoreEditorState.reset()

        StoreEditorState.setEditorState(null, EditorMenuType.SOUND)

        "AudioStoreFragment".replaceFragment(R.id.fragment_area) { StoreSeeAllFragment.newInstance(true, StoreItemType.SOUND) }

        audioViewModel.emitRefresh()
        audioViewModel.logStoreButtonClick()
    }

    // Only a confirm on a MusicSoundItem deletes anything; cancel does nothing.
    private fun showDeleteDialog(cu: TimedSelectableItem) {
        context?.let {
            ConfirmDialog.Builder(it, getString(R.string.music_video_delete_desc))
                .apply {
                    setCancelButton(getString(R.string.cancel_btn), listener = this@AudioSelectFragment::onDeleteCancelled)
                    setConfirmButton(getString(R.string.ok_btn), Color.parseColor("#ff1146"), { view -> onDeleteConfirmed(cu, view) })
                }
                .run {
                    dialog = ConfirmDialog(this).apply {
                        show()
                    }
                }
        }
    }

    private fun onDeleteConfirmed(item: TimedSelectableItem, view: View) {
        if (item is MusicSoundItem) {
            audioViewModel.deleteExtractedSound(item)
        }
    }

    private fun onDeleteCancelled(view: View) {}

    // Adds on top rather than replacing, and returns early when a fragment with this tag already
    // exists, so repeated taps do not stack copies. The tag doubles as the back stack name. auth
    // picks slide-from-right and otherwise slide-from-bottom.
    private fun String.replaceFragment(
        container: Int,
        auth: Boolean = false,
        function: () -> Fragment
    ) {
        if (childFragmentManager.findFragmentByTag(this) != null) {
            return
        }

        val fragment = function()

        childFragmentManager
            .beginTransaction()
            .apply {
                when {
                    auth -> {
                        setCustomAnimations(
                            R.anim.slide_from_right_200,
                            R.anim.slide_to_right_200,
                            R.anim.slide_from_right_200,
                            R.anim.slide_to_right_200
                        )
                    }
                    else -> {
                        setCustomAnimations(
                            R.anim.slide_from_bottom_200,
                            R.anim.slide_to_bottom_200,
                            R.anim.slide_from_bottom_200,
                            R.anim.slide_to_bottom_200
                        )
                    }
                }
                add(container, fragment, this@replaceFragment)
            }
            .addToBackStack(this)
            .commit()
    }

    // Same as replaceFragment but always slides in from the right.
    private fun String.showChildFragment(
        container: Int,
        function: () -> Fragment
    ) {
        if (childFragmentManager.findFragmentByTag(this) != null) {
            return
        }

        val fragment = function()

        childFragmentManager
            .beginTransaction()
            .apply {
                setCustomAnimations(
                    R.anim.slide_from_right_200,
                    R.anim.slide_to_right_200,
                    R.anim.slide_from_right_200,
                    R.anim.slide_to_right_200
                )
                add(container, fragment, this@showChildFragment)
            }
            .addToBackStack(this)
            .commit()
    }

    override fun onBackPressed(): Boolean {
        // Elvis binds tighter than ==, so the test is true only when none of the three tags is
        // found. Then the picker's own entry is popped; otherwise the top child screen is. False
        // is returned in both branches.
        if (childFragmentManager.findFragmentByTag(AudioListFragment.TAG)
            ?: childFragmentManager.findFragmentByTag("AudioStoreFragment")
            ?: childFragmentManager.findFragmentByTag(ChooseAudioExtractFragment.TAG) == null
        ) {
            parentFragmentManager.popBackStack()
        } else {
            childFragmentManager.popBackStack()
        }

        return false
    }
}
