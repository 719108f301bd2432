/*
 * Shows a bottom chooser of packs for one effect category, with a horizontal pack menu above a
 * ViewPager of pack pages. The category and cover mode come from the arguments that newInstance
 * writes and onCreate reads, and they choose the layout, the spacing and which buttons appear. In
 * onViewCreated the fragment subscribes to the view model's pack list for that category: the first
 * non-empty list builds both adapters, and later lists replace their contents. Menu taps, page
 * changes and the OK, cancel and none buttons are turned into view model events. Views are looked
 * up through findViewByIdCached, and every Rx subscription goes into one CompositeDisposable that
 * is cleared in onDestroyView.
 */
package unnamed

import android.graphics.Color
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.RequestManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.CenterLayoutManager
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.component.SwipeViewPager
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.component.util.KeyboardUtils
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import unnamed.EventTracker.EventType as AnalyticsEventType

/**
 * The fragment is itself the pager's page listener, registered in onViewCreated. onBackPressed
 * always returns false after disposing the view model's pack-selection subscription.
 */
class DecoChooserFragment : DaggerFragment(), ViewPager.OnPageChangeListener, BackPressHandler {

    /**
     * Shared with other screens; its subscription field holds the onPackSelected subscription made
     * here, which cancel, error OK, back and onDestroyView all dispose and null out.
     */
    @Inject lateinit var decoViewModel: StickerViewModel2

    @Inject lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject lateinit var requestManager: RequestManager

    /**
     * Cleared rather than disposed in onDestroyView, so the same container can take the
     * subscriptions of a recreated view.
     */
    private val disposables = CompositeDisposable()

    /**
     * Null until setupViews handles the first non-empty pack list, so every use before that must
     * go through a null check.
     */
    private var menuAdapter: StickerMenuAdapter? = null
    /**
     * Created once in setupViews. updatePagerItems casts it to PackPagerAdapter.
     */
    private var pagerAdapter: androidx.fragment.app.FragmentStatePagerAdapter? = null

    /**
     * Stays TEXT when the fragment has no arguments.
     */
    private var categoryType: EffectCategory = EffectCategory.TEXT

    /**
     * At most one error dialog is kept, so the fragment can dismiss it when another error arrives
     * or when the view is destroyed.
     */
    private var errorDialog: ConfirmDialog? = null
    /**
     * When true, footer items are removed from every pack list before it reaches the pager or the
     * menu.
     */
    private var coverMode = false

    /**
     * Only set for EFFECT and COVER_EFFECT (see updateSelectedItem); the none buttons act only
     * while it is non-null.
     */
    private var selectedItem: ElementContract? = null
    /**
     * Holds views of the current view hierarchy keyed by id; it must be emptied when that view is
     * destroyed.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Debug-only search by sticker id, and it returns at once unless DebugSettings.isNeverDebug()
     * is true. A floating button reveals an input row, and Enter or the go button selects the
     * typed id.
     */
    private fun setupSearch() {
        if (!DebugSettings.isNeverDebug()) return
        findViewByIdCached<ViewStub>(ViewIds.debug_search_stub)?.show()
        findViewByIdCached<ConstraintLayout>(ViewIds.debug_search_layout)?.show()

        // Pans the window instead of resizing it, so the keyboard opened for the search field does
        // not relayout the chooser.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // Lets Enter key presses join the go button's click stream, so both paths share one
        // throttle and one handler.
        val searchSubject = PublishSubject.create<Unit>()

        // Consumes only the key-down of Enter; every other key event returns false and reaches the
        // EditText as usual.
        findViewByIdCached<EditText>(ViewIds.search_edit)!!.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                searchSubject.onNext(Unit)
                true
            } else false
        }

        findViewByIdCached<Button>(ViewIds.search_go)!!.apply {
            // throttleFirst keeps the first event of each 100 ms window, so Enter and a click
            // within 100 ms run only one search. The text is read when the event passes, not when
            // it was typed.
            Observable.merge(clicks(), searchSubject)
                    .throttleFirst(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { findViewByIdCached<EditText>(ViewIds.search_edit)!!.text.toString() }
                    .subscribe({ onSearchIdEntered(it) }, ::onSearchError)
                    .addTo(disposables)
        }

        // The button is looked up inside the debug layout, and taps are ignored while input_layout
        // cannot be found.
        findViewByIdCached<ConstraintLayout>(ViewIds.debug_search_layout)?.apply {
            findViewById<FloatingActionButton>(ViewIds.fab_search)?.let {
                it.clicks()
                        .throttleFirst(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter { isInputLayoutReady() }
                        .subscribe({
                            showSearchInput()
                        }, ::onSearchGoError)
                        .addTo(disposables)
            }
        }
    }

    private fun isInputLayoutReady(): Boolean {
        val inputLayout = findViewByIdCached<ConstraintLayout>(ViewIds.input_layout)
        return inputLayout != null
    }

    private fun showSearchInput() {
        // Acts only while the input row is hidden, so repeated taps do not refocus the field or
        // reopen the keyboard.
        if (findViewByIdCached<ConstraintLayout>(ViewIds.input_layout)!!.visibility != View.VISIBLE) {
            findViewByIdCached<ConstraintLayout>(ViewIds.input_layout)!!.show()
            findViewByIdCached<EditText>(ViewIds.search_edit)!!.requestFocus()
            findViewByIdCached<FloatingActionButton>(ViewIds.fab_search)?.setGone()
            KeyboardUtils.showKeyboard(requireContext(), findViewByIdCached<EditText>(ViewIds.search_edit)!!)
        }
    }

    private fun onSearchIdEntered(idString: String){
        KeyboardUtils.hideKeyboard(findViewByIdCached<EditText>(ViewIds.search_edit)!!)

        // Text that is not a whole number, such as "12a", throws here and becomes null, so no
        // selection happens. "123" becomes 123L.
        val stickerId = try {
            idString.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        // Selects the pack and the sticker together for the current category.
        if (stickerId != null) {
            decoViewModel.updateStickerSelectionState(categoryType.value, stickerId = stickerId, isPackSelected = true, isStickerSelected = true)
        }

        // Runs whether or not the id parsed. If the input row was opened by the floating button,
        // the button comes back and the row turns invisible, which keeps its layout space.
        if (findViewByIdCached<FloatingActionButton>(ViewIds.fab_search)?.isVisible == false) {
            findViewByIdCached<FloatingActionButton>(ViewIds.fab_search)?.show()
            findViewByIdCached<ConstraintLayout>(ViewIds.input_layout)?.setInvisible()
        }
    }

    private fun onSearchError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onSearchGoError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * Handles every non-empty list after the first one; it applies the same cover-mode footer
     * filter as onItemsLoaded and then refreshes the existing adapters.
     */
    private fun onFilteredList(packItems: List<ItemsProvider<ElementContract>>) {
        val filteredPacks = if (coverMode) {
            packItems.filterNot { it.layout is ViewTypeItem.FooterItem }
        } else {
            packItems
        }

        updatePagerItems(filteredPacks)
    }

    /**
     * Decides when the pack type is first published. For a category whose hasHistory is true, a
     * one-pack list fails and at least two packs are needed. Other categories pass with one pack.
     */
    private fun shouldShowPacks(packItems: List<ItemsProvider<ElementContract>>): Boolean {
        val isSticker = categoryType.hasHistory
        val shouldShow = if (!isSticker) packItems.isNotEmpty() else packItems.size > 1
        return shouldShow
    }

    private fun hasItems(packItems: List<ItemsProvider<ElementContract>>): Boolean {
        return packItems.isNotEmpty()
    }

    /**
     * Handles only the first non-empty list. It builds the views; later lists go through
     * onFilteredList instead.
     */
    private fun onItemsLoaded(packItems: List<ItemsProvider<ElementContract>>) {
        val filteredPacks = if (coverMode) {
            packItems.filterNot { it.layout is ViewTypeItem.FooterItem }
        } else {
            packItems
        }
        setupViews(filteredPacks)
    }

    /**
     * Does nothing until setupViews has created both adapters, so any list that arrives before
     * that is dropped. The pager and the menu get the same list, which keeps pager page i and menu
     * item i on the same pack.
     */
    private fun updatePagerItems(packItems: List<ItemsProvider<ElementContract>>) {
        if (pagerAdapter != null) {
            if (menuAdapter != null) {
                (pagerAdapter as PackPagerAdapter).packs = packItems
                pagerAdapter!!.notifyDataSetChanged()
                menuAdapter!!.items = packItems
                // For cover effects, the menu width is capped at the screen width minus 140dp.
                // With a 1080 px screen and 420 px of padding, a 700 px menu gives an offset of
                // -40 and a fixed width of 660 px. A 500 px menu gives 160 and stays WRAP_CONTENT.
                // The width read here is the one from the last layout pass.
                if (categoryType == EffectCategory.COVER_EFFECT) {
                    val layoutParams = findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)!!.layoutParams as ConstraintLayout.LayoutParams
                    val displayMetrics = DisplayUtil.getScreenSize()
                    val screenWidth = displayMetrics.x
                    val horizontalPadding = 140f.dpToPx(requireContext()).toInt()
                    val horizontalOffset = screenWidth - horizontalPadding - findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)!!.width
                    if (horizontalOffset <= 0) {
                        layoutParams.width = DisplayUtil.getScreenSize().x - 140f.dpToPx(requireContext()).toInt()
                    } else {
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)!!.layoutParams = layoutParams
                }
            }
        }
    }

    /**
     * Builds the chooser only once: the pagerAdapter null check makes later calls no-ops. It also
     * needs the pager view to be present, and it returns quietly if the fragment has no context.
     */
    private fun setupViews(packItems: List<ItemsProvider<ElementContract>>) {
        if (pagerAdapter == null) {
            if (findViewByIdCached<SwipeViewPager>(ViewIds.pager_decoration_list) != null) {
                val context = try {
                    requireContext()
                } catch (exception: IllegalStateException) {
                    return
                }

                pagerAdapter = PackPagerAdapter(context, childFragmentManager, packItems, categoryType.value)
                // The adapter is set on a later main-thread pass through the pager's post, not
                // inside this call.
                findViewByIdCached<SwipeViewPager>(ViewIds.pager_decoration_list)?.post {
                    applyPagerAdapter()
                }

                val categoryId = getCategoryId(categoryType)
                menuAdapter = StickerMenuAdapter(categoryId, getCategoryColor(), requestManager, categoryType)
                findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)!!.adapter = menuAdapter

                findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)!!.layoutManager =
                    CenterLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)

                findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)!!.setItemViewCacheSize(5)

                menuAdapter!!.items = packItems

                // A menu tap is mapped to the holder's adapter position, and then onMenuClick runs
                // in doOnNext.
                menuAdapter!!.click
                        .map(this::getViewHolderPosition)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(this::onMenuClick)
                        .subscribe(this::onMenuItemSelected)
                        .addTo(disposables)

                // Categories without a category menu hide both the menu and its top container. The
                // adapter is still attached and fed.
                if (!categoryType.showCategoryMenu) {
                    findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)!!.setGone()
                    findViewByIdCached<ConstraintLayout>(ViewIds.lv_rc_top)!!.setGone()
                }

                // Lets the view model move the pager and the menu to a chosen pack (see
                // onForcePackSelect).
                decoViewModel.forcePackSelect
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(::onForcePackSelect, ::onForcePackError)
                        .addTo(disposables)
                // The face effect button opens the chooser on its first pack of face effects.
                if (decoViewModel.opensOnFaceEffects) {
                    // The flag is reset first, so the jump happens once per request. indexOfFirst
                    // gives -1 when no pack has a face effect, and takeIf then drops it.
                    decoViewModel.opensOnFaceEffects = false
                    packItems.indexOfFirst { it.hasFaceEffect() }.takeIf { it >= 0 }?.let { onForcePackSelect(PackSelectedInfo(it, true, null)) }
                }

                // Runs once, here, so the onItemSelected subscription inside it is made once per
                // view.
                updateSelectedItem(packItems)
            }
        }
    }

    private fun applyPagerAdapter(){
        findViewByIdCached<SwipeViewPager>(ViewIds.pager_decoration_list)?.apply {
            adapter = pagerAdapter
        }

        findViewByIdCached<SwipeViewPager>(ViewIds.pager_decoration_list)?.apply {
            // Swiping is enabled or disabled from the category alone here; onPageSelected later
            // adjusts it for each page.
            disableSwipe = EffectCategory.isSwipeDisabled(categoryType.value)
        }
    }

    private fun getViewHolderPosition(viewHolder: RecyclerView.ViewHolder): Int {
        return viewHolder.adapterPosition
    }

    // Every category uses the same value.
    private fun getCategoryId(categoryType: EffectCategory): Int {
        categoryType.ordinal
        return -2
    }

    /**
     * A footer item opens the store instead of changing page: EFFECT and COVER_EFFECT open the
     * effect store, and every other category opens the sticker store. The store tap is also logged
     * through selectItemAt. Any other item animates the pager to the same index, which relies on
     * the pager and the menu sharing one list.
     */
    private fun onMenuClick(position: Int) {
        val targetPack = menuAdapter!!.items?.get(position)
        if (targetPack != null && targetPack.layout is ViewTypeItem.FooterItem) {
            val storeItemType = when (categoryType) {
                EffectCategory.EFFECT -> StoreItemType.EFFECT
                EffectCategory.COVER_EFFECT -> StoreItemType.EFFECT
                else -> StoreItemType.STICKER
            }

            decoViewModel.showStoreMenu(storeItemType)
            selectItemAt(position)
        } else {
            val pagerView = findViewByIdCached<SwipeViewPager>(ViewIds.pager_decoration_list)
            pagerView!!.setCurrentItem(position, true)
        }
    }

    private fun onMenuItemSelected(position: Int) {

    }

    /**
     * Only logs which menu item was chosen, and only for STICKER, EFFECT and COVER_EFFECT;
     * positions outside the menu list are ignored. Placeholders log -1 and footers -2. STICKER
     * also logs -3 for body items, and any other item logs its own id. For example, a footer at
     * position 5 in EFFECT logs EFFECT_CATEGORY with -2.
     */
    private fun selectItemAt(position: Int) {
        if (position >= 0) {
            if (position < (menuAdapter?.items?.size ?: 0)) {
                when (categoryType) {
                    EffectCategory.STICKER -> {
                        menuAdapter?.items?.get(position)?.let { menuItem ->
                            val itemId = if (menuItem.layout is ViewTypeItem.PlaceholderItem) {
                                -1L
                            } else if (menuItem.layout is ViewTypeItem.FooterItem) {
                                -2L
                            } else if (menuItem.layout is ViewTypeItem.BodyItem) {
                                -3L
                            } else {
                                menuItem.id
                            }

                            analyticsExecutor.logEvent(AnalyticsEventType.STICKER_CATEGORY, AnalyticsParam(itemId))
                        }
                    }

                    EffectCategory.EFFECT -> menuAdapter?.items?.get(position)?.let { menuItem ->
                        val itemId = if (menuItem.layout is ViewTypeItem.PlaceholderItem) {
                            -1L
                        } else if (menuItem.layout is ViewTypeItem.FooterItem) {
                            -2L
                        } else {
                            menuItem.id
                        }
                        analyticsExecutor.logEvent(AnalyticsEventType.EFFECT_CATEGORY, AnalyticsParam(itemId))
                    }

                    EffectCategory.COVER_EFFECT -> menuAdapter?.items?.get(position)?.let { menuItem ->
                        val itemId = if (menuItem.layout is ViewTypeItem.PlaceholderItem) {
                            -1L
                        } else if (menuItem.layout is ViewTypeItem.FooterItem) {
                            -2L
                        } else {
                            menuItem.id
                        }
                        analyticsExecutor.logEvent(AnalyticsEventType.EFFECT_CATEGORY, AnalyticsParam(itemId))
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Only the position is used. The move is posted to the pager, so it runs after work already
     * queued on the main thread.
     */
    private fun onForcePackSelect(info: PackSelectedInfo) {
        val (packPosition, hasDetectionEffect) = info

        findViewByIdCached<SwipeViewPager>(ViewIds.pager_decoration_list)!!.post {
            scrollToPosition(packPosition)
        }
    }

    /**
     * The pager jumps without animation, while the menu scrolls smoothly to the same index.
     */
    private fun scrollToPosition(position: Int) {
        findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)?.smoothScrollToPosition(position)
        findViewByIdCached<SwipeViewPager>(ViewIds.pager_decoration_list)?.setCurrentItem(position, false)
    }

    private fun onForcePackError(throwable: Throwable) {

    }

    /**
     * Tells the view model to stop taking pack selections once the chooser is being left.
     */
    override fun onBackPressed(): Boolean {
        decoViewModel.subscription?.dispose()
        decoViewModel.subscription = null

        return false
    }

    /**
     * Null-safe because it runs from a post and the view may be gone by then.
     */
    private fun scrollRecyclerTo(position: Int) {
        val recyclerView = findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(position)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        // Scrolls the menu to the page and publishes a PackSelectedInfo. hasDetectionEffect is
        // false when the repository has no pack at that position.
        decoViewModel.selectPackItem(categoryType.value, position, coverMode)

        findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)!!.post {
            scrollRecyclerTo(position)
        }

        // Reads the view model's current list, not the menu's filtered copy.
        val targetPack = decoViewModel.getPackListSubject(categoryType.value).value?.getOrNull(position)
        val hasDetectionEffect = targetPack?.hasDetectionEffect() ?: false
        decoViewModel.onPackSelected.onNext(PackSelectedInfo(position, hasDetectionEffect, null))
        // Skipped until the menu adapter exists. For the three swipe categories, the page right
        // after a footer blocks left swipes and sets disableSwipe. For example, with packs [A,
        // footer, B] on page 2 you cannot swipe back onto the footer. Every other page allows both
        // directions and falls back to the category default.
        menuAdapter?.items?.let { packList ->
            val pagerContainer = findViewByIdCached<SwipeViewPager>(ViewIds.pager_decoration_list)!!

            val isSwipeCategory = categoryType == EffectCategory.STICKER || categoryType == EffectCategory.EFFECT || categoryType == EffectCategory.COVER_EFFECT
            val isAfterFooter = isSwipeCategory && position > 0 && packList[position - 1].layout is ViewTypeItem.FooterItem

            if (isAfterFooter) {
                pagerContainer.disableDirection = SwipeViewPager.SwipeDirection.LEFT
                pagerContainer.disableSwipe = true
            } else {
                pagerContainer.disableDirection = SwipeViewPager.SwipeDirection.BOTH
                pagerContainer.disableSwipe = EffectCategory.isSwipeDisabled(categoryType.value)
            }
        }
        // Redraws the menu cell of the new page.
        menuAdapter?.notifyItemChanged(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Reads the two keys that newInstance writes. Without arguments, the defaults TEXT and false
     * stay in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            categoryType = EffectCategory.fromValue(it.getInt(KEY_CATEGORY_TYPE))
            coverMode = it.getBoolean(KEY_COVER_MODE)
        }
    }

    /**
     * Only TEXT uses the bottom layout; every other category uses the shared chooser layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = when (categoryType) {
            EffectCategory.TEXT -> R.layout.fragment_decoration_chooser_bottom
            else -> R.layout.fragment_decoration_chooser
        }

        return inflater.inflate(layout, container, false)
    }

    /**
     * The order matters. Subscriptions are stopped and the view model is told the chooser
     * collapsed before the view goes away. The view cache is cleared last, so it holds no views of
     * the destroyed hierarchy.
     */
    override fun onDestroyView() {
        errorDialog?.dismiss()

        disposables.clear()
        decoViewModel.subscription?.dispose()
        decoViewModel.subscription = null
        decoViewModel.selectedSubItem.onNext(ChooserState.COLLAPSED)
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * postValue updates the loading flag from any thread; the observers see the value on the main
     * thread.
     */
    override fun onPause() {
        super.onPause()
        decoViewModel.isLoading.postValue(false)
    }

    override fun onResume() {
        super.onResume()
        // Pack data is refreshed on every resume, so a fresh view refreshes twice: once in
        // onViewCreated and once here.
        decoViewModel.isLoading.postValue(true)
        decoViewModel.refreshPackData(categoryType.value)
    }

    /**
     * Wires the whole screen. The order of steps is: start the data load and show the loading
     * animation, subscribe to the pack list, apply the category layout, wire the top buttons if
     * visible, tell the view model the view is ready, and finally add debug search.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        decoViewModel.refreshPackData(categoryType.value)
        decoViewModel.initialize(coverMode)
        decoViewModel.selectedSubItem.onNext(ChooserState.EXPANDED)

        // The start below casts the background to AnimationDrawable, so the drawable resource must
        // be an animation list.
        findViewByIdCached<ImageView>(ViewIds.loadingView)!!.apply {
            show()
            setBackgroundResource(R.drawable.template_loading_animation)
            (background as AnimationDrawable).start()
        }

        // Only an emitted true opens the network error dialog; false does nothing.
        decoViewModel.observeEnabled(categoryType.value)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onNetworkErrorState, Throwable::printStackTrace)
                .addTo(disposables)

        // One subject feeds four subscriptions. With emissions [], [A], [A, B] on a non-history
        // category: the first emission hides the loading view while it is showing, [A] builds the
        // views through take(1), and [A, B] goes to onFilteredList, because skip(1) counts only
        // non-empty lists. shouldShowPacks publishes the pack type on [A].
        decoViewModel.getPackListSubject(categoryType.value).apply {
            observeOn(AndroidSchedulers.mainThread())
                    .filter(::isLoadingVisible)
                    .subscribe(::hideLoading, Throwable::printStackTrace)
                    .addTo(disposables)

            filter(::hasItemsFilter)
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(::onItemsLoaded)
                    .addTo(disposables)

            filter(::hasItems)
                    .skip(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(::onFilteredList)
                    .addTo(disposables)

            // No observeOn is used here, so onPackListReady runs on whichever thread emitted the
            // list.
            filter(::shouldShowPacks)
                    .firstElement()
                    .subscribe(::onPackListReady, ::onPackListError)
                    .addTo(disposables)
        }

        // The first event the subject delivers is dropped. The returned disposable is also kept in
        // the view model, so cancel, error OK, back and onDestroyView can end this subscription on
        // their own.
        decoViewModel.onPackSelected.skip(1)
                .subscribe(::onPackSelected, ::onPackSelectError)
                .addTo(disposables)
                .also {
                    decoViewModel.subscription = it
                }

        findViewByIdCached<SwipeViewPager>(ViewIds.pager_decoration_list)!!.addOnPageChangeListener(this)

        // Must run before the topLayout check below, because it shows or hides topLayout per
        // category. TEXT and the motion categories hide it, so their buttons are never wired.
        applyCategoryLayout()

        if (findViewByIdCached<ConstraintLayout>(ViewIds.topLayout)!!.visibility == View.VISIBLE) {
            // A running horizontal scroll offset shared only with ScrollGradationListener, which
            // drives the menu's edge fades.
            val decorationOffset = Ref.FloatRef()

            findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)!!.addOnScrollListener(ScrollGradationListener(decorationOffset, this))

            // A click counts only while the button's alpha is exactly 1. throttleLast then emits
            // the last click of each 100 ms window, so the action can lag a tap by up to 100 ms.
            findViewByIdCached<ImageView>(ViewIds.selectOKBtn)!!.let {
                it.clicks()
                        .filter { isSelectOkEnabled() }
                        .throttleLast(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            onSelectOk()
                        }
                        .subscribe()
                        .addTo(disposables)
            }

            findViewByIdCached<ImageView>(ViewIds.selectCancelBtn)!!.let {
                it.clicks()
                        .throttleLast(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            onSelectCancel()
                        }
                        .subscribe()
                        .addTo(disposables)
            }

            // The none button needs both full alpha and a selected item, so a tap with nothing
            // selected logs nothing.
            findViewByIdCached<ConstraintLayout>(ViewIds.noneLayout)!!.let {
                it.clicks()
                        .filter { isNoneEnabled() }
                        .filter { hasSelection() }
                        .throttleLast(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            onNoneClicked()
                        }
                        .subscribe()
                        .addTo(disposables)
            }

            findViewByIdCached<ConstraintLayout>(ViewIds.cl_cover_noneBtn)!!.let {
                it.clicks()
                        .filter { isCoverNoneEnabled() }
                        .filter { hasCoverSelection() }
                        .throttleLast(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            onCoverNoneClicked()
                        }
                        .subscribe()
                        .addTo(disposables)
            }

            // These alphas double as enabled flags: the click filters above accept a tap only at
            // exactly 1f, so 0.4 for example disables the button.
            decoViewModel.okButtonAlpha.observe(viewLifecycleOwner) { selectedAlpha ->
                setSelectOkAlpha(selectedAlpha)
            }

            decoViewModel.cancelButtonAlpha.observe(viewLifecycleOwner) { cancelAlpha ->
                setSelectCancelAlpha(cancelAlpha)
            }

            decoViewModel.noneAlpha.observe(viewLifecycleOwner) { noneAlpha ->
                setNoneAlpha(noneAlpha)
            }

            decoViewModel.coverNoneAlpha.observe(viewLifecycleOwner) { coverNoneAlpha ->
                setCoverNoneAlpha(coverNoneAlpha)
            }
        }

        // Called after every subscription above is in place.
        decoViewModel.onViewReady()

        setupSearch()
    }

    /**
     * Sets up category-specific layout, colors and menu spacing. Each call adds a new item
     * decoration, so it has to run only once per created view. Categories not listed keep the
     * layout as inflated.
     */
    private fun applyCategoryLayout() {
        when (categoryType) {
            EffectCategory.TEXT -> {
                findViewByIdCached<ConstraintLayout>(ViewIds.topLayout)!!.setGone()
                // A black background with alpha 180 of 255.
                val textBackgroundColor = Color.argb(180, 0, 0, 0)
                findViewByIdCached<ConstraintLayout>(ViewIds.baseLayout)!!.setBackgroundColor(textBackgroundColor)

                findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)!!.setPadding(0, 0, 0, 0)
                // Spacing scales with screen width: on a 1080 px screen, 0.189 and 0.167 give 204
                // and 180 px after truncation.
                val textSide = (0.189f * DisplayUtil.getScreenSize().x).toInt()
                val textEdge = (0.167f * DisplayUtil.getScreenSize().x).toInt()
                val textSpacingDecoration = EdgeSpacingDecoration(textSide, textEdge)
                findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)!!
                        .addItemDecoration(textSpacingDecoration)
            }

            EffectCategory.STICKER -> {
                findViewByIdCached<ConstraintLayout>(ViewIds.topLayout)!!.show()
                findViewByIdCached<ConstraintLayout>(ViewIds.noneLayout)!!.setGone()

                findViewByIdCached<ImageView>(ViewIds.leftGradationView)!!.setImageResource(R.drawable.img_common_tab_gradation_l)
                findViewByIdCached<ImageView>(ViewIds.rightGradationView)!!.setImageResource(R.drawable.img_common_tab_gradation_r)

                val itemGap = 9f.dpToPx(requireContext()).toInt()
                val spanCount = 4f.dpToPx(requireContext()).toInt()
                val stickerTopSpacing = 9.dpToPxFloat(requireContext()).toInt()

                val stickerSpacingDecoration = EdgeSpacingDecoration(itemGap, spanCount, firstRightMarginForOneItem = stickerTopSpacing)
                findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)!!.addItemDecoration(stickerSpacingDecoration)

                findViewByIdCached<ConstraintLayout>(ViewIds.baseLayout)!!
                        .setBackgroundColor(requireContext().getColor(R.color.stickerChooserBgColor))

                val packParams = findViewByIdCached<ConstraintLayout>(ViewIds.lv_rc_top)!!.layoutParams as ConstraintLayout.LayoutParams
                // Sticker menus get 50dp margins on both sides, while EFFECT uses 90dp at the
                // start.
                packParams.marginStart = DensityUtils.dpToPxInt(50f)
                packParams.marginEnd = DensityUtils.dpToPxInt(50f)
                findViewByIdCached<ConstraintLayout>(ViewIds.lv_rc_top)!!.layoutParams = packParams
            }

            EffectCategory.EFFECT -> {
                findViewByIdCached<ConstraintLayout>(ViewIds.topLayout)!!.show()
                findViewByIdCached<ConstraintLayout>(ViewIds.noneLayout)!!.show()
                // EFFECT shows the plain none button and hides the cover one; COVER_EFFECT below
                // does the reverse.
                findViewByIdCached<ConstraintLayout>(ViewIds.cl_cover_noneBtn)!!.setGone()

                val effectGap = 24f.dpToPx(requireContext()).toInt()
                val effectSpanCount = 13f.dpToPx(requireContext()).toInt()
                val effectTopSpace = 24f.dpToPx(requireContext()).toInt()

                val effectSpacingDecoration = EdgeSpacingDecoration(effectGap, effectSpanCount, firstRightMarginForOneItem = effectTopSpace)
                findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)!!.addItemDecoration(effectSpacingDecoration)

                findViewByIdCached<ConstraintLayout>(ViewIds.baseLayout)!!
                        .setBackgroundColor(requireContext().getColor(R.color.stickerChooserBgColor))

                val packParams = findViewByIdCached<ConstraintLayout>(ViewIds.lv_rc_top)!!.layoutParams as ConstraintLayout.LayoutParams
                packParams.marginStart = DensityUtils.dpToPxInt(90f)
                packParams.marginEnd = DensityUtils.dpToPxInt(50f)
                findViewByIdCached<ConstraintLayout>(ViewIds.lv_rc_top)!!.layoutParams = packParams
            }

            EffectCategory.COVER_EFFECT -> {
                findViewByIdCached<ConstraintLayout>(ViewIds.topLayout)!!.show()
                findViewByIdCached<ConstraintLayout>(ViewIds.noneLayout)!!.setGone()
                findViewByIdCached<ConstraintLayout>(ViewIds.cl_cover_noneBtn)!!.show()

                val coverGap = 18f.dpToPx(requireContext()).toInt()
                val coverSpanCount = 9f.dpToPx(requireContext()).toInt()

                val coverSpacingDecoration = EdgeSpacingDecoration(coverGap, coverSpanCount)
                findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)!!.addItemDecoration(coverSpacingDecoration)
                findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)!!.isNestedScrollingEnabled = false

                findViewByIdCached<ConstraintLayout>(ViewIds.baseLayout)!!
                        .setBackgroundColor(requireContext().getColor(R.color.stickerChooserBgColor))
            }

            // These categories hide the top bar and use a 38dp-high menu that wraps its width.
            // horizontalBias 0 aligns the menu to the start.
            EffectCategory.TRANSITION, EffectCategory.MOTION_IN, EffectCategory.MOTION_OUT, EffectCategory.MOTION_DYNAMIC -> {
                findViewByIdCached<ConstraintLayout>(ViewIds.topLayout)!!.setGone()

                val motionHeight = 38.dpToPxFloat(requireContext()).toInt()

                val motionRecyclerParams = findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)!!.layoutParams as ConstraintLayout.LayoutParams
                motionRecyclerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                motionRecyclerParams.height = motionHeight
                motionRecyclerParams.horizontalBias = 0f
                findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)!!.layoutParams = motionRecyclerParams
                findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)!!.setPadding(0, 0, 0, 0)

                val motionEdgeSpacing = 32f.dpToPx(requireContext()).toInt()
                val motionSpanCount = 23f.dpToPx(requireContext()).toInt()
                val motionDecoration = EdgeSpacingDecoration(motionEdgeSpacing, motionSpanCount)
                findViewByIdCached<RecyclerView>(ViewIds.rc_decoration)!!.addItemDecoration(motionDecoration)

                val motionPackParams = findViewByIdCached<ConstraintLayout>(ViewIds.lv_rc_top)!!.layoutParams as ConstraintLayout.LayoutParams
                motionPackParams.height = motionHeight
                motionPackParams.marginStart = DensityUtils.dpToPxInt(0f)
                motionPackParams.marginEnd = DensityUtils.dpToPxInt(0f)
                findViewByIdCached<ConstraintLayout>(ViewIds.lv_rc_top)!!.layoutParams = motionPackParams

                // The divider is hidden only when isMotionType accepts the category value.
                if (EffectCategory.isMotionType(categoryType.value)) {
                    findViewByIdCached<View>(ViewIds.divider)?.setGone()
                }
            }

            else -> {}
        }
    }

    private fun onNetworkErrorState(isEnabled: Boolean) {
        if (isEnabled) {
            showNetworkError()
        }
    }

    private fun hasItemsFilter(list: List<*>): Boolean {
        return list.isNotEmpty()
    }

    /**
     * Looks only at the loading view, not the list, so any emission passes while the loading
     * animation is showing.
     */
    private fun isLoadingVisible(list: List<*>): Boolean {
        return findViewByIdCached<ImageView>(ViewIds.loadingView)?.isVisible == true
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch; its only exit is OK, which runs
     * onErrorOk.
     */
    private fun showNetworkError() {
        val builder = ConfirmDialog.Builder(
                requireActivity(),
                getString(R.string.error_network_desc)
        ).apply {
            setConfirmButton(getString(R.string.ok_btn), defaultConfirmColor, ::onErrorOk)
            isCancelable = false
            canceledOnTouchOutside = false
        }
        // Each error dismisses the previous dialog and creates a new one. The latest one is
        // dismissed in onDestroyView.
        errorDialog?.dismiss()
        errorDialog = ConfirmDialog(builder)
        errorDialog!!.show()
    }

    /**
     * Does the same as the cancel button: it drops the selection subscription and emits
     * onCancelClick.
     */
    private fun onErrorOk(v: View) {
        decoViewModel.subscription?.dispose()
        decoViewModel.subscription = null
        decoViewModel.onCancelClick.onNext(Unit)
    }

    /**
     * Treats full alpha as enabled; the view model drives the alpha through noneAlpha.
     */
    private fun isNoneEnabled(): Boolean {
        return findViewByIdCached<ImageView>(ViewIds.noneBtn)!!.alpha == 1f
    }

    private fun hasSelection(): Boolean {
        return selectedItem != null
    }

    /**
     * Emits an unselect event for the current item, if there is one, and then forgets it, so a
     * second tap is filtered out by hasSelection.
     */
    private fun onNoneClicked() {
        analyticsExecutor.logEvent(AnalyticsEventType.EFFECT_DESELECT)
        selectedItem?.let { decoViewModel.onItemUnSelected.onNext(it) }
        selectedItem = null
    }

    private fun isCoverNoneEnabled(): Boolean {
        return findViewByIdCached<ImageView>(ViewIds.iv_cover_noneBtn)!!.alpha == 1f
    }

    private fun hasCoverSelection(): Boolean {
        return selectedItem != null
    }

    /**
     * The cover version of onNoneClicked; it differs only in the analytics event it logs.
     */
    private fun onCoverNoneClicked() {
        analyticsExecutor.logEvent(AnalyticsEventType.COVER_FRAME_DESELECT)
        selectedItem?.let { decoViewModel.onItemUnSelected.onNext(it) }
        selectedItem = null
    }

    private fun isSelectOkEnabled(): Boolean {
        return findViewByIdCached<ImageView>(ViewIds.selectOKBtn)!!.alpha == 1f
    }

    private fun onSelectOk() {
        decoViewModel.onOkClick.onNext(true)
    }

    /**
     * The subscription is disposed before onCancelClick is emitted, so pack selections made after
     * cancel no longer reach selectItemAt.
     */
    private fun onSelectCancel() {
        decoViewModel.subscription?.dispose()
        decoViewModel.subscription = null
        decoViewModel.onCancelClick.onNext(Unit)
    }

    /**
     * Runs at most once, for the first list that passes shouldShowPacks; it publishes this
     * fragment's category as the pack type.
     */
    private fun onPackListReady(packItems: List<ItemsProvider<ElementContract>>) {
        decoViewModel.packTypeSubject.onNext(categoryType)
    }

    private fun onPackListError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onPackSelected(event: PackSelectedInfo) {
        selectItemAt(event.packPosition)
    }

    private fun onPackSelectError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun setSelectOkAlpha(alpha: Float) {
        findViewByIdCached<ImageView>(ViewIds.selectOKBtn)!!.alpha = alpha
    }

    private fun setSelectCancelAlpha(alpha: Float) {
        findViewByIdCached<ImageView>(ViewIds.selectCancelBtn)!!.alpha = alpha
    }

    private fun setNoneAlpha(alpha: Float) {
        findViewByIdCached<ImageView>(ViewIds.noneBtn)!!.alpha = alpha
    }

    private fun setCoverNoneAlpha(alpha: Float) {
        findViewByIdCached<ImageView>(ViewIds.iv_cover_noneBtn)!!.alpha = alpha
    }

    /**
     * Uses a safe cast and clears the background, so a second call, or a background that is not
     * animated, does not throw.
     */
    private fun hideLoading(list: List<*>) {
        findViewByIdCached<ImageView>(ViewIds.loadingView)!!.apply {
            (background as? AnimationDrawable)?.stop()
            background = null
            setGone()
        }
    }

    /**
     * Only EFFECT and COVER_EFFECT track a selected item. The subscription picks up later
     * selections. The seed is assigned after subscribing, so the first enabled item of the first
     * selected pack overrides any value delivered during the subscribe.
     */
    private fun updateSelectedItem(packItems: List<ItemsProvider<ElementContract>>) {
        if (categoryType == EffectCategory.EFFECT || categoryType == EffectCategory.COVER_EFFECT) {
            decoViewModel.onItemSelected.subscribe({ selectedItem = it }, {}).addTo(disposables)

            packItems.firstOrNull { it.isSelected }?.items?.firstOrNull { it.isEnabled }?.let {
                selectedItem = it
            }
        }
    }

    fun getCategoryColor(): Int {
        // No else branch, so adding a EffectCategory constant fails to compile until it gets a color
        // here.
        return when (categoryType) {
            EffectCategory.STICKER -> Color.parseColor("#f2b100")
            EffectCategory.TEXT -> Color.parseColor("#0067FE")
            EffectCategory.TEXT_PRESET -> Color.parseColor("#0067FE")
            EffectCategory.EFFECT -> Color.parseColor("#8c00ff")
            EffectCategory.TRANSITION -> Color.parseColor("#8c00ff")
            EffectCategory.MOTION_IN -> Color.parseColor("#8c00ff")
            EffectCategory.MOTION_OUT -> Color.parseColor("#8c00ff")
            EffectCategory.MOTION_DYNAMIC -> Color.parseColor("#8c00ff")
            EffectCategory.COVER_EFFECT -> Color.parseColor("#8c00ff")
        }
    }

    /**
     * Must run once the view is destroyed; otherwise lookups would return views of the old
     * hierarchy.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    // Looks up a view of this fragment's layout and caches it by id.
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewByIdCached(id: Int): T? {
        // A lookup that finds nothing returns null and caches nothing, so later calls try again.
        // The cast is unchecked: asking for the wrong type fails only where the caller uses the
        // result.
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById(id) ?: return null
            viewCache[id] = cached
        }
        return cached as T?
    }

    /**
     * newInstance writes the two argument keys that onCreate reads back; coverMode defaults to
     * false.
     */
    companion object {
        private const val KEY_CATEGORY_TYPE = "categoryType"
        private const val KEY_COVER_MODE = "coverMode"
        @JvmStatic
        fun newInstance(categoryType: Int, coverMode: Boolean = false): DecoChooserFragment {
            return DecoChooserFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_CATEGORY_TYPE, categoryType)
                    putBoolean(KEY_COVER_MODE, coverMode)
                }
            }
        }
    }
}

/**
 * Whether the pack holds a sticker that needs face/segmentation detection (a detection type that
 * runs the detector).
 */
private fun ItemsProvider<ElementContract>.hasDetectionEffect(): Boolean =
    items.any {
        ((it as? StickerViewItem2)?.data?.item as? com.quavetia.stuckyi.data.api.model.StickerV2View)
            ?.extension?.detectionType?.useSenseTime == true
    }

/** Whether the pack holds a face effect: a sticker whose detection type finds faces. */
private fun ItemsProvider<ElementContract>.hasFaceEffect(): Boolean =
    items.any { ((it as? StickerViewItem2)?.data?.item as? com.quavetia.stuckyi.data.api.model.StickerV2View)?.extension?.detectionType?.hasFace == true }
