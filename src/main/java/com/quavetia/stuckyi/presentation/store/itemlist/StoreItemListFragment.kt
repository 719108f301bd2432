/*
 * Runs the store item screen: a horizontal category strip above a ViewPager2 with one child page
 * per StoreItemListViewModel.types() entry, plus a close button and a fading top toast. Edit mode,
 * query and selected type come from saved state first, then arguments, and are pushed into the
 * injected view model. Category taps and user swipes both publish to selectedType, while the view
 * model's items stream refills the strip and moves the pager. Every subscription goes into one
 * CompositeDisposable that is cleared when the view is destroyed.
 */
package com.quavetia.stuckyi.presentation.store.itemlist

import android.os.Bundle
import io.reactivex.android.schedulers.AndroidSchedulers
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.CenterLayoutManager
import com.quavetia.stuckyi.common.component.LambdaSpacingDecoration
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import unnamed.AnalyticsDispatcher
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import unnamed.StoreItemPageBinding
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxbinding3.view.clicks

class StoreItemListFragment : DaggerFragment() {

    companion object Factory {
        const val KEY_TYPE: String = "keyType"
        const val KEY_FROM_PROJECT: String = "keyFromProject"
        const val KEY_FROM: String = "keyFrom"

        /**
         * 스토어 아이템 Fragment 생성하는 함수
         */
        @JvmStatic
        fun newInstance(fromProject: Boolean, from: String?, type: StoreItemType?): StoreItemListFragment {
            return StoreItemListFragment().apply {
                arguments = Bundle().apply {
                    // A null type is stored as EFFECT's ordinal. A null from is read back as an
                    // empty query in onViewCreated, because getString with a default returns the
                    // default for a null value.
                    putInt(KEY_TYPE, type?.ordinal ?: StoreItemType.EFFECT.ordinal)
                    putBoolean(KEY_FROM_PROJECT, fromProject)
                    putString(KEY_FROM, from)
                }
            }
        }
    }

    /**
     * Cleared rather than disposed in onDestroyView, so the same container accepts subscriptions
     * again when the view is recreated.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    private var _binding: StoreItemPageBinding? = null
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var storePagerAdapter: ItemPagerAdapter
    /**
     * Holds the running toast animation, so a newer toast or view destruction can cancel it.
     */
    private var topToastDisposable: Disposable? = null
    /**
     * Updated on every tap and swipe selection so onSaveInstanceState stores the current category.
     */
    private var selectedItemType: StoreItemType = StoreItemType.EFFECT

    @Inject
    lateinit var storeItemListViewModel: StoreItemListViewModel
    @Inject
    lateinit var glide: RequestManager
    @Inject
    lateinit var logger: AnalyticsDispatcher

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding: StoreItemPageBinding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = StoreItemPageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        topToastDisposable?.dispose()
        disposables.clear()
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The query is saved under KEY_FROM, the same key the from argument uses, so restoring
        // reads both sources the same way.
        outState.putInt(KEY_TYPE, selectedItemType.ordinal)
        outState.putBoolean(KEY_FROM_PROJECT, storeItemListViewModel.isEditMode)
        outState.putString(KEY_FROM, storeItemListViewModel.query)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getBoolean on a non-null saved bundle returns false rather than null when the key is
        // missing, so any saved state wins over the arguments.
        val fromProject = savedInstanceState?.getBoolean(KEY_FROM_PROJECT, false) ?: arguments?.getBoolean(KEY_FROM_PROJECT, false) ?: false
        storeItemListViewModel.isEditMode = fromProject

        val query = savedInstanceState?.getString(KEY_FROM, "") ?: arguments?.getString(KEY_FROM, "") ?: ""
        storeItemListViewModel.query = query

        // These subscriptions are set up before the initial type is pushed to selectedType below.
        setupCloseControls()
        setupCategoryList()
        setupStorePager()
        observeTopToast()

        // Saved state takes precedence over arguments; an invalid index falls back to EFFECT
        selectedItemType = (savedInstanceState?.getInt(KEY_TYPE, -1) ?: arguments?.getInt(KEY_TYPE, -1))
            ?.let {
                StoreItemType.values().getOrNull(it)
            } ?: StoreItemType.EFFECT

        storeItemListViewModel.selectedType.onNext(selectedItemType)

        // applyCondition is an optional lambda: only an explicit false result shows the error
        // toast, while a null condition or a true result shows nothing.
        if (storeItemListViewModel.storeRepository.shortcut.applyCondition?.invoke() == false) {
            storeItemListViewModel.toasts.onNext(
                ToastDisplay(
                    true,
                    desc = getString(R.string.project_store_shortcut_item_apply_error_toast_desc)
                )
            )
        }
    }

    private fun setupCloseControls() {
        binding.closeView.clicks()
            .subscribe(::onCloseClicked)
            .addTo(disposables)

        storeItemListViewModel.refreshEvents
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onCloseRequested)
            .addTo(disposables)
    }

    private fun setupCategoryList() {
        val adapter = CategoryAdapter()
        categoryAdapter = adapter
        binding.categoryList.adapter = adapter

        // Taps count only while closeView is visible, and throttleFirst lets through just the
        // first tap in each 100 ms window, so a quick double tap selects once.
        adapter.clickEvents
            .filter(::isCategoryListVisible)
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .map(::categoryItemTypeAt)
            .subscribe(::selectCategoryType)
            .addTo(disposables)

        val startMarginPx = 18f.dpToPx(StuckyiApplication.context).toInt()

        val endPaddingPx = 28f.dpToPx(StuckyiApplication.context).toInt()

        // The first lambda gives position 0 startMarginPx and every other position 0. The second
        // gives the last position startMarginPx and the rest endPaddingPx. With 5 items, positions
        // 0 to 3 get 28dp and position 4 gets 18dp.
        binding.categoryList.addItemDecoration(
            LambdaSpacingDecoration(
                { position, _ ->
                    when (position) {
                        0 -> startMarginPx
                        else -> 0
                    }
                },
                { position, count ->
                    when (position) {
                        count - 1 -> startMarginPx
                        else -> endPaddingPx
                    }
                }
            )
        )

        binding.categoryList.layoutManager = CenterLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

        // share() lets both subscribers use one upstream subscription. The first list goes to
        // onCategoryListSelected, which moves the pager with animation, and every later list goes
        // to applyCategoryList, which jumps.
        with(storeItemListViewModel.items.share()) {
            observeOn(AndroidSchedulers.mainThread())
                .take(1)
                .subscribe(::onCategoryListSelected)
                .addTo(disposables)

            observeOn(AndroidSchedulers.mainThread())
                .skip(1)
                .subscribe(::applyCategoryList)
                .addTo(disposables)
        }
    }

    private fun applyCategoryList(categoryList: List<SelectableItem>) {
        categoryAdapter.items = categoryList

        // The list must hold only CategoryItem or the cast throws; indexOfFirst yields -1 when no
        // item is selected.
        val index = categoryList.indexOfFirst { (it as CategoryItem).isSelected }
        // The scroll is posted so it runs on a later main-loop pass, after the adapter has
        // received the new items.
        binding.categoryList.post {
            scrollToCategory(index = index)
        }

        // This programmatic jump never passes through a drag, so the page callback does not
        // publish selectedType again.
        binding.itemPager.setCurrentItem(index, false)
    }

    private fun scrollToCategory(index: Int) {
        binding.categoryList.smoothScrollToPosition(index)
    }

    private fun isCategoryListVisible(holder: RecyclerView.ViewHolder): Boolean {
        return binding.closeView.visibility == View.VISIBLE
    }

    private fun categoryItemTypeAt(holder: RecyclerView.ViewHolder): StoreItemType {
        // Maps the tapped holder's current adapter position to its CategoryItem; an unmatched
        // title falls back to EFFECT.
        return (categoryAdapter.items!![holder.bindingAdapterPosition] as CategoryItem)
            .getItemType() ?: StoreItemType.EFFECT
    }

    private fun selectCategoryType(type: StoreItemType) {
        selectedItemType = type
        storeItemListViewModel.selectedType.onNext(type)
    }

    private fun onCategoryListSelected(categoryList: List<SelectableItem>) {
        categoryAdapter.items = categoryList

        val index = categoryList.indexOfFirst { (it as CategoryItem).isSelected }
        binding.categoryList.smoothScrollToPosition(index)
        binding.itemPager.setCurrentItem(index)
    }

    private fun setupStorePager() {
        // Page count and page content both come from types(), so page index and type index line
        // up.
        storePagerAdapter = ItemPagerAdapter(
            fragment = this,
            itemCount = { StoreItemListViewModel.types().size },
            supplier = { index -> StoreItemListFragment2.newInstance(StoreItemListViewModel.types()[index]) }
        )

        binding.itemPager.adapter = storePagerAdapter
        // A limit equal to the page count keeps every page alive once created.
        binding.itemPager.offscreenPageLimit = StoreItemListViewModel.types().size
        binding.itemPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            // Only a drag that then settles counts as a user swipe. For example, DRAGGING then
            // SETTLING sets the flag, onPageSelected publishes types()[position], and IDLE clears
            // it.
            private var shouldTrack: Boolean = false
            private var previousState: Int = 0

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (state == ViewPager2.SCROLL_STATE_SETTLING && previousState == ViewPager2.SCROLL_STATE_DRAGGING) {
                    shouldTrack = true
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    shouldTrack = false
                }
                previousState = state
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (shouldTrack) {
                    // The flag is cleared first so one swipe publishes only once.
                    shouldTrack = false
                    selectedItemType = StoreItemListViewModel.types()[position]
                    storeItemListViewModel.selectedType.onNext(selectedItemType)
                }
            }
        })
    }

    private fun closeFragment() {
        // Closing finishes the whole hosting activity.
        requireActivity().finish()
    }

    private fun observeTopToast() {
        storeItemListViewModel.toasts
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::showTopToast, Throwable::printStackTrace)
            .addTo(disposables)
    }

    private fun showTopToast(toast: ToastDisplay) {
        // Any running fade is cancelled first, so a new toast or a hide request takes over at
        // once.
        topToastDisposable?.dispose()

        if (toast.show) {
            binding.topToast.setPadding(
                toast.paddingLeft,
                binding.topToast.paddingTop,
                toast.paddingRight,
                binding.topToast.paddingBottom
            )
            // The toast starts fully transparent so the fade-in begins from nothing.
            binding.topToast.alpha = 0F
            binding.topToast.text = toast.desc ?: ""
            binding.topToast.setBackgroundColor(toast.background)

            // Fade in, wait displayMills on the main thread, then fade out. With displayMills
            // 2000, the text stays fully shown for 2 seconds after the fade-in ends.
            topToastDisposable = binding.topToast.fadeIn()
                .delay(toast.displayMills, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .andThen(binding.topToast.fadeOut())
                .subscribe()
        } else {
            // A toast with show false only fades out the current text.
            topToastDisposable = binding.topToast.fadeOut()
                .subscribe()
        }
    }

    /**
     * The Unit parameter lets this method be passed as a reference to the clicks() subscription.
     */
    private fun onCloseClicked(unit: Unit) {
        closeFragment()
    }

    private fun onCloseRequested(unit: Unit) {
        closeFragment()
    }
}
