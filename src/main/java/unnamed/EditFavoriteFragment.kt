/*
 * Shows a screen for editing favorite store items by category: a horizontal category strip at the
 * top and a ViewPager2 below it with one page per EditFavoriteCategoryType. The selected category
 * lives in the view model. Taps on the strip and user swipes on the pager both push a type into
 * categoryTypes, and the categoryItems list that comes back scrolls the strip and moves the pager.
 * Edit mode, the select buttons, finishing and cancelling are also driven by view-model streams
 * that toggle view visibility. All subscriptions go into one CompositeDisposable that is disposed
 * with the view, and views are reached only through a binding that exists between onCreateView and
 * onDestroyView.
 */
package unnamed

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.jakewharton.rxbinding3.view.clicks
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.component.CenterLayoutManager
import com.quavetia.stuckyi.common.component.LambdaSpacingDecoration
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.store.itemlist.CategoryAdapter
import com.quavetia.stuckyi.presentation.store.itemlist.EditFavoriteCategoryItem
import com.quavetia.stuckyi.presentation.store.itemlist.EditFavoriteCategoryType
import com.quavetia.stuckyi.presentation.store.itemlist.ItemPagerAdapter
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.jvm.JvmStatic

class EditFavoriteFragment : DaggerFragment() {
    @Inject
    lateinit var editFavoriteViewModel: EditFavoriteViewModel

    @Inject
    lateinit var requestManager: com.bumptech.glide.RequestManager

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var stuckyiPreference: AppPreferences

    private lateinit var categoryAdapter: CategoryAdapter

    private lateinit var storePagerAdapter: ItemPagerAdapter

    // Page the pager would settle on if the current drag were released
    private var pendingPage: Int? = null

    private val disposables = CompositeDisposable()

    /**
     * Copied from the FromHome argument in onViewCreated and read only by handleBackPress.
     */
    private var fromHome: Boolean = false

    /**
     * Connects view clicks to view-model actions, and view-model streams back to views. Every
     * lambda reads binding, so this must run after onCreateView.
     */
    @SuppressLint("CheckResult")
    private fun bindEvents() {
        // The notice shows when the key has never been written. Closing it stores false, so it
        // stays hidden on later visits.
        if (stuckyiPreference.getBoolean("visibleFavoriteNotice", true)) {
            binding.favoriteNoticeLayout.show()

            binding.favoriteNoticeClose.clicks()
                .subscribe {
                    binding.favoriteNoticeLayout.setGone()
                    stuckyiPreference.putBoolean("visibleFavoriteNotice", false)
                }
                .let { DisposableUtils.addDisposable(it, disposables) }
        } else {
            binding.favoriteNoticeLayout.setGone()
        }

        binding.closeView.clicks()
            .subscribe {
                analyticsExecutor.logEvent(EventTracker.EventType.STORE_FAVORITE_CLOSE)
                // Asks once (take(1)) for the ALL favorites and logs how many there are as tagID,
                // so 12 favorites logs tagID=12. The activity finishes right away without waiting
                // for this query.
                editFavoriteViewModel.loadFavoritePackages(EditFavoriteCategoryType.ALL).take(1)
                    .subscribe({
                    analyticsExecutor.logEvent(EventTracker.EventType.STORE_FAVORITE_COUNT, AnalyticsParam(tagID = it.size.toLong()))
                }, Throwable::printStackTrace)
                finishActivity()
            }
            .let { DisposableUtils.addDisposable(it, disposables) }

        binding.editStart.clicks()
            .subscribe {
                // Only asks the view model to enter edit mode. The visible change arrives later
                // through checkedEvents and setEditMode.
                editFavoriteViewModel.setChecked(true)
            }
            .let { DisposableUtils.addDisposable(it, disposables) }

        binding.selectedAll.clicks()
            .subscribe {
                editFavoriteViewModel.showConfirm()
            }
            .let { DisposableUtils.addDisposable(it, disposables) }

        binding.deSelectedAll.clicks()
            .subscribe {
                editFavoriteViewModel.hideConfirm()
            }
            .let { DisposableUtils.addDisposable(it, disposables) }
        
        // Observed on the main thread because setEditMode changes views.
        editFavoriteViewModel.checkedEvents
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { newCheckedEvent ->
                setEditMode(newCheckedEvent)
            }
            .let { DisposableUtils.addDisposable(it, disposables) }

        // Acts only while editStart is hidden. selectedCount is read synchronously with
        // blockingFirst(0), which yields 0 if that stream completes empty. When the position
        // equals that count, deselect-all replaces select-all; otherwise select-all is shown.
        editFavoriteViewModel.tabPosition
            .filter { binding.editStart.visibility == View.GONE }
            .subscribe() { position ->
                if (position == editFavoriteViewModel.selectedCount.blockingFirst(0)) {
                    binding.selectedAll.setGone()
                    binding.deSelectedAll.show()
                } else {
                    binding.selectedAll.show()
                    binding.deSelectedAll.setGone()
                }
            }
            .let { DisposableUtils.addDisposable(it, disposables) }

        // distinctUntilChanged drops repeated values, so the button changes only on a real change.
        // true hides editStart and false shows it.
        editFavoriteViewModel.allowEditEvents
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it) {
                    binding.editStart.setGone()
                } else {
                    binding.editStart.show()
                }
            }
            .let { DisposableUtils.addDisposable(it, disposables) }

        editFavoriteViewModel.finishEvents
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { finishActivity() }
            .let { DisposableUtils.addDisposable(it, disposables) }

        // A cancel goes through handleBackPress instead of finishing directly, so fromHome picks
        // the exit path.
        editFavoriteViewModel.cancelEvents
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                handleBackPress()
            }
            .let { DisposableUtils.addDisposable(it, disposables) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = EditFavoriteBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Subscriptions are disposed before _binding is cleared, so their callbacks stop before the
     * binding becomes null.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.dispose()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The initial type is pushed only after the events, the category list and the pager are
        // all set up, so every consumer exists before the first selection.
        bindEvents()

        setupCategoryList()
        setupViewPager()
        // Turns the ordinal that newInstance stored back into its constant. With no arguments it
        // falls back to ALL.
        val initialType = EditFavoriteCategoryType.values()[arguments?.getInt("InitialType") ?: EditFavoriteCategoryType.ALL.ordinal]
        fromHome = arguments?.getBoolean("FromHome") ?: false
        editFavoriteViewModel.categoryTypes.onNext(initialType)
    }

    private fun setupViewPager() {
        // Page index and enum ordinal are the same number, because each page is built for
        // values()[index].
        storePagerAdapter = ItemPagerAdapter(this, { EditFavoriteCategoryType.values().size }, {
            EditFavoritePageFragment.newInstance(EditFavoriteCategoryType.values()[it])
        })
        binding.storePager.adapter = storePagerAdapter
        // The offscreen limit equals the number of types, so every category page can stay alive at
        // once.
        binding.storePager.offscreenPageLimit = EditFavoriteCategoryType.values().size
        binding.storePager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            // userSwiped marks a selection caused by a finger drag. lastScrollState holds the
            // previous state so a DRAGGING-to-SETTLING change can be detected.
            private var userSwiped = false
            private var lastScrollState = 0

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Only DRAGGING followed by SETTLING counts as a swipe. A programmatic
                // setCurrentItem settles without a drag, so its onPageSelected does not feed back
                // into the view model. IDLE clears both the flag and pendingPage.
                if(state == ViewPager2.SCROLL_STATE_SETTLING && lastScrollState == ViewPager2.SCROLL_STATE_DRAGGING) {
                    userSwiped = true
                } else if(state == ViewPager2.SCROLL_STATE_IDLE) {
                    userSwiped = false
                    pendingPage = null
                }
                lastScrollState = state
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // Reads _binding, so a null binding skips the update instead of throwing.
                _binding?.storePager?.let { pager ->
                    val scrolledPercent = positionOffsetPixels.toFloat() / pager.width
                    pendingPage = if(position < pager.currentItem && scrolledPercent < 0.5f) {
                        position
                    } else if(position == pager.currentItem && scrolledPercent > 0.5f) {
                        position+1
                    } else {
                        null
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The flag is cleared at once, so only the selection caused by this swipe reaches
                // categoryTypes.
                if(userSwiped) {
                    userSwiped = false
                    editFavoriteViewModel.categoryTypes.onNext(EditFavoriteCategoryType.values()[position])
                }
            }
        })
    }

    private fun handleBackPress() {
        if (fromHome) {
            finishActivity()
        } else {
            requireActivity().finish()
        }
    }

    private fun setEditMode(isEditMode: Boolean) {
        // deSelectedAll is hidden on every mode change. In edit mode select-all takes its place
        // until a tabPosition update swaps them.
        binding.deSelectedAll.setGone()

        if (isEditMode) {
            binding.editStart.setGone()
            binding.selectedAll.show()
            binding.closeView.setGone()
            // Swiping is turned off in edit mode. If a drag is still in progress, the pager snaps
            // without animation to pendingPage, or to the current page if the drag has not passed
            // halfway, so it lands on a whole page.
            binding.storePager.setUserInputEnabled(false)
            if(binding.storePager.scrollState == ViewPager2.SCROLL_STATE_DRAGGING) {
                binding.storePager.setCurrentItem(pendingPage ?: binding.storePager.currentItem, false)
            }
        } else {
            binding.editStart.show()
            binding.selectedAll.setGone()
            binding.closeView.show()
            binding.storePager.setUserInputEnabled(true)
        }
    }

    private fun finishActivity() {
        requireActivity().finish()
    }

    /**
     * Throws outside the window between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    private var _binding: EditFavoriteBinding? = null

    private fun setupCategoryList() {
        categoryAdapter = CategoryAdapter()
        binding.categoryRecyclerView.adapter = categoryAdapter
        // Taps are ignored while closeView is hidden, which is the case in edit mode.
        // throttleFirst keeps only the first tap in each 100 ms. The holder's position indexes
        // currentList, and a null category type maps to ALL.
        categoryAdapter.clickEvents
            .filter { binding.closeView.isVisible }
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .map {
                ((categoryAdapter.currentList!![it.bindingAdapterPosition] as EditFavoriteCategoryItem).getCategoryType()) ?: EditFavoriteCategoryType.ALL
            }.subscribe {
                editFavoriteViewModel.categoryTypes.onNext(it)
            }.let { DisposableUtils.addDisposable(it, disposables) }

        val offset = 18f.dpToPx(StuckyiApplication.applicationContext()).toInt()
        val gap = 28f.dpToPx(StuckyiApplication.applicationContext()).toInt()

        // The first lambda gives offset only to position 0. The second gives offset to the last
        // position and gap to every other. With 4 items the pairs are (18,28), (0,28), (0,28) and
        // (0,18) dp.
        binding.categoryRecyclerView.addItemDecoration(LambdaSpacingDecoration(
            { itemPos, _ ->
                if (itemPos == 0) {
                    offset
                } else {
                    0
                }
            },
            { itemPos, itemCount ->
                if (itemPos == itemCount - 1) {
                    offset
                } else {
                    gap
                }
            }
        ))

        binding.categoryRecyclerView.layoutManager = CenterLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

        // share() lets both subscribers use one upstream subscription. The first list goes to
        // onCategoryListLoaded, which jumps without animation. Later lists go to
        // onCategoryListSelected, which animates.
        val sharedCategoryList = editFavoriteViewModel.categoryItems.share()
        sharedCategoryList.observeOn(AndroidSchedulers.mainThread()).skip(1).subscribe {
            onCategoryListSelected(it)
        }.let { DisposableUtils.addDisposable(it, disposables) }
        sharedCategoryList.observeOn(AndroidSchedulers.mainThread()).take(1).subscribe {
            onCategoryListLoaded(it)
        }.let { DisposableUtils.addDisposable(it, disposables) }
    }

    private fun onCategoryListSelected(categoryItems: List<EditFavoriteCategoryItem>) {
        categoryAdapter.submitList(categoryItems)
        // The selected item's index is used both to scroll the strip and as the pager page. The
        // page change is programmatic, so the pager callback does not send it back to
        // categoryTypes.
        val currentTypeIndex = categoryItems.indexOfFirst { it.isSelected }
        binding.categoryRecyclerView.smoothScrollToPosition(currentTypeIndex)
        binding.storePager.currentItem = currentTypeIndex
    }

    private fun onCategoryListLoaded(categoryItems: List<EditFavoriteCategoryItem>) {
        categoryAdapter.submitList(categoryItems)
        val currentTypeIndex = categoryItems.indexOfFirst { it.isSelected }
        // The strip scroll is posted, so it runs on a later main-thread pass after the new list is
        // submitted. The pager jumps at once with no animation.
        binding.categoryRecyclerView.post {
            binding.categoryRecyclerView.smoothScrollToPosition(currentTypeIndex)
        }

        binding.storePager.setCurrentItem(currentTypeIndex, false)
    }

    companion object {
        @JvmStatic
        fun newInstance(fromHome: Boolean, storeItemType: StoreItemType?): EditFavoriteFragment {
            val fragment = EditFavoriteFragment()
            val type = when (storeItemType) {
                StoreItemType.EFFECT -> EditFavoriteCategoryType.EFFECT
                StoreItemType.STICKER -> EditFavoriteCategoryType.STICKER
                StoreItemType.TEXT -> EditFavoriteCategoryType.TEXT
                StoreItemType.BRIDGE -> EditFavoriteCategoryType.BRIDGE
                StoreItemType.SOUND, StoreItemType.SFX -> EditFavoriteCategoryType.SOUND
                StoreItemType.FILTER -> EditFavoriteCategoryType.FILTER
                else -> EditFavoriteCategoryType.ALL
            }
            val bundle = Bundle()
            bundle.putInt("InitialType", type.ordinal)
            bundle.putBoolean("FromHome", fromHome)
            fragment.arguments = bundle
            return fragment
        }
    }
}
