/*
 * Shows the store's main screen: a vertical list of store groups whose look switches between a
 * placeholder image, an error panel and the list itself. The combined load-error and group streams
 * decide which of these is visible, and group, favorite, retry and deep-link actions open other
 * store screens and log analytics events. A collapsing app bar cross-fades two titles and slides
 * the top layout as the list scrolls. Every Rx subscription goes into one CompositeDisposable,
 * which is cleared together with the view binding in onDestroyView, so all view access must happen
 * between onCreateView and onDestroyView.
 */
package com.quavetia.stuckyi.presentation.store

import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quavetia.plugin.media.codec.common.BitmapSampler
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.DynamicSpacingDecoration
import com.quavetia.stuckyi.data.api.model.store.StoreGroupType
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.data.scheme.SchemeHandler
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.home.HomeViewModel
import com.quavetia.stuckyi.presentation.store.detail.StoreItemDetailActivity
import com.quavetia.stuckyi.presentation.store.itemlist.StoreItemListActivity
import com.quavetia.stuckyi.presentation.store.seeall.StoreSeeAllActivity
import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import kotlin.math.abs
import unnamed.EventTracker.EventType as AnalyticsEventType
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.FragmentStoreMainBinding
import unnamed.StoreGroupAdapter2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.BackpressureStrategy
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.rxkotlin.addTo
import io.reactivex.Flowable
import androidx.core.content.res.ResourcesCompat

class StoreFragment : DaggerFragment() {
    @Inject
    lateinit var storeViewModel: StoreViewModel

    @Inject
    lateinit var homeViewModel: HomeViewModel

    @Inject
    lateinit var bannerViewModel: BannerViewModel

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    private var viewBinding: FragmentStoreMainBinding? = null

    /**
     * Throws if read outside the view's lifetime, which is why callbacks that may fire late check
     * viewBinding first.
     */
    private val binding get() = viewBinding!!

    /**
     * Glide is bound to this fragment on first use, so image requests follow the fragment's
     * lifecycle.
     */
    private val glideManager by lazy { Glide.with(this) }

    private var adapter: StoreGroupAdapter2? = null

    /**
     * clear() rather than dispose() is used on teardown, so the same container can accept new
     * subscriptions when the view is created again.
     */
    private val disposables = CompositeDisposable()

    companion object {

        fun newInstance(): StoreFragment = StoreFragment()

        // These pixel sizes are computed once from the application context when the companion is
        // first loaded, and stay fixed for the life of the process.
        val SPACE_50 = 50f.dpToPx(StuckyiApplication.appContext).toInt()
        val SPACE_40 = 40f.dpToPx(StuckyiApplication.appContext).toInt()
        val SPACE_10 = 10f.dpToPx(StuckyiApplication.appContext).toInt()
        val SPACE_60 = 60f.dpToPx(StuckyiApplication.appContext).toInt()
        val SPACE_32 = 32f.dpToPx(StuckyiApplication.appContext).toInt()
        val SPACE_28 = 28f.dpToPx(StuckyiApplication.appContext).toInt()

        // The title moves by half the height difference between the expanded and collapsed title
        // areas. For example, 120px expanded and 56px collapsed gives 60 - 28 = 32px.
        private val TITLE_OFFSET = run {
            val context = StuckyiApplication.appContext
            val resources = context.resources
            val expandHeight = resources.getDimension(R.dimen.store_title_height_expand)
            val collapseHeight = resources.getDimension(R.dimen.store_title_height_collapse)
            expandHeight / 2 - collapseHeight / 2
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The binding is stored here and released in onDestroyView. Code that runs after that must
        // not use binding.
        viewBinding = FragmentStoreMainBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
        viewBinding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The current groups are read at once, so an empty store shows the placeholder before the
        // streams below emit anything.
        if (storeViewModel.groups.getValue().isEmpty()) {
            showDummyImage()
        }

        binding.appBarLayout.addOnOffsetChangedListener { appBar, offset ->
            if (viewBinding == null) return@addOnOffsetChangedListener
            val total = appBar.totalScrollRange
            // Offset is zero or negative, so its absolute value over the scroll range gives
            // collapse progress from 0 to 1. For example, an offset of -150 with a range of 300
            // gives a ratio of 0.5, both titles at alpha 0.5 and the top layout moved by half of
            // TITLE_OFFSET.
            val ratio = (abs(offset).toFloat() / total).coerceIn(0f, 1f)
            val inverse = 1f - ratio
            binding.titleText.alpha = inverse
            binding.collapseTitleText.alpha = ratio
            binding.topLayout.translationY = TITLE_OFFSET * ratio
        }

        // Clicks from the adapter's subject are resolved against the adapter's current items by
        // binding position. A position with no item, such as RecyclerView.NO_POSITION (-1), makes
        // getOrNull return null, so nothing happens.
        adapter = StoreGroupAdapter2(glideManager).apply {
                subject.subscribe(
                    { groupClickEvent ->
                        items?.getOrNull(groupClickEvent.viewHolder.bindingAdapterPosition)?.let { item ->
                            if (item !is StoreViewItem.Group) return@let
                            // A see-all tap opens the group's full list for its specific item type
                            // and then logs the see-all event with the group id.
                            if (groupClickEvent.seeAllClick) {
                                StoreSeeAllActivity.start(
                                    requireContext(),
                                    item.id,
                                    item.type.getSpecificItemType(),
                                    false,
                                )
                                analyticsExecutor.logEvent(
                                    AnalyticsEventType.STORE_MAIN_PACKAGE_SEE_ALL,
                                    AnalyticsParam(
                                        groupId = item.id,
                                    ),
                                )
                            } else {
                                // A tap with no sub-list position, or one outside the group's
                                // packages, is ignored and logs nothing.
                                groupClickEvent.subListPosition?.let { subListPosition ->
                                    item.packages.getOrNull(subListPosition)?.let { subItem ->
                                        if (subItem.view.link != null) {
                                            val uri = Uri.parse(subItem.view.link)
                                            schemeDispatcher.openHomeWithScheme(
                                                SchemeHandler(
                                                    uri,
                                                    from = "storeBanner",
                                                ),
                                            )
                                        } else if (subItem.view.scheme != null) {
                                            val uri = Uri.parse(subItem.view.scheme)
                                            schemeDispatcher.openHomeWithScheme(
                                                SchemeHandler(
                                                    uri,
                                                    from = "storeBanner",
                                                ),
                                            )
                                        } else {
                                            StoreItemDetailActivity.start(
                                                requireContext(),
                                                false,
                                                item.id,

                                                subItem.id,

                                                subItem.type,
                                                fromScreen = "main",
                                            )
                                        }

                                        // Logged after whichever of the three routes was taken,
                                        // with the package id and its group id.
                                        analyticsExecutor.logEvent(
                                            AnalyticsEventType.STORE_MAIN_PACKAGE_TAP,
                                            AnalyticsParam(
                                                itemId = subItem.id,
                                                from = "main",
                                                groupId = item.id,
                                            ),
                                        )
                                    }
                                }
                            }
                        }
                    },
                    Throwable::printStackTrace,
                ).addTo(disposables)
        }
        // The bottom layout's height is added to whatever bottom padding the layout already set,
        // and the other sides keep their values.
        binding.itemList.setPadding(
            binding.itemList.paddingLeft,
            binding.itemList.paddingTop,
            binding.itemList.paddingRight,
            binding.itemList.paddingBottom + resources.getDimension(R.dimen.home_bottom_layout_height).toInt(),
        )
        binding.itemList.adapter = adapter
        binding.itemList.layoutManager =
            LinearLayoutManager(
                requireContext(),
                RecyclerView.VERTICAL,
                false,
            )
        // The first lambda gives SPACE_10 only to a HOT_BANNER item that is not at position 0. The
        // second gives a gap chosen by type to every item except the last. Both give 0 while the
        // adapter has no items.
        binding.itemList.addItemDecoration(
            DynamicSpacingDecoration(
                { position, _ ->
                    val items = adapter?.items
                    if (items != null && position > 0) {
                        if (items[position].type == StoreGroupType.HOT_BANNER) {
                            SPACE_10
                        } else {
                            0
                        }
                    } else {
                        0
                    }
                },
                { position, itemCount ->
                    val items = adapter?.items
                    if (items != null && position < itemCount - 1) {
                        // This when has no else branch, so adding a StoreGroupType value requires
                        // a branch here before the code compiles.
                        when (items[position].type) {
                            StoreGroupType.NEW_BANNER -> SPACE_50
                            StoreGroupType.HOT_BANNER -> SPACE_60
                            StoreGroupType.ALL -> SPACE_40
                            StoreGroupType.EFFECT -> SPACE_40
                            StoreGroupType.STICKER -> SPACE_40
                            StoreGroupType.TEXT -> SPACE_40
                            StoreGroupType.FILTER -> SPACE_40
                            StoreGroupType.SOUND -> SPACE_32
                            StoreGroupType.SFX -> SPACE_32
                            StoreGroupType.BRIDGE -> SPACE_28
                        }
                    } else {
                        0
                    }
                },
            ),
        )

            // A favorite tap asks the home screen to refresh, syncs favorites and opens the item
            // list with true, then logs the tap as coming from main.
            binding.favoriteView.clicks()
                .subscribe(
                    {
                        homeViewModel.requestRefresh()
                        storeViewModel.syncFavorites()
                        StoreItemListActivity.start(requireContext(), true)
                        analyticsExecutor.logEvent(
                            AnalyticsEventType.STORE_FAVORITE_LIST_TAP,
                            AnalyticsParam(
                                from = "main",
                            ),
                        )
                    },
                    Throwable::printStackTrace,
                ).addTo(disposables)

            binding.retryLayout.clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // The reload's success handler is empty. Its outcome reaches the screen
                        // only through the combined stream below, and the inner subscription is
                        // added to the same container.
                        storeViewModel.storeRepository.loadStoreOverview().subscribe(
                                { },
                                Throwable::printStackTrace,
                            ).addTo(disposables,)
                    },
                    Throwable::printStackTrace,
                ).addTo(disposables)

            // The repository's Boolean is read as "load failed". combineLatest waits until both
            // sources have emitted once, then re-evaluates the screen on every change from either
            // source.
            Flowable.combineLatest(
                storeViewModel.storeRepository.observeStores(),
                storeViewModel.groups.toFlowable(BackpressureStrategy.LATEST),
                { isLoadError: Boolean, groups: List<StoreViewItem.Group> -> isLoadError to groups },
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { (isError, groups) ->
                        when {
                            // Non-empty groups win over an error flag: with groups present the
                            // list shows even if the last load failed.
                            groups.isNotEmpty() -> {
                                adapter?.submitList(groups)
                                binding.errorLayout.setGone()
                                showContent()
                            }
                            // An error with no groups shows the error panel above the content
                            // views instead of the placeholder.
                            isError -> {
                                binding.errorLayout.show()
                                showContent()
                            }
                            else -> {
                                binding.errorLayout.setGone()
                                showDummyImage()
                            }
                        }
                    },
                    Throwable::printStackTrace,
                ).addTo(disposables)

            // Each refresh signal scrolls the list back to the top, but only while a view exists.
            storeViewModel.refreshSignal
                .observeOn(AndroidSchedulers.mainThread())
                .filter { viewBinding != null }
                .subscribe({ _ ->
                    binding.itemList.smoothScrollToPosition(0)
                }, Throwable::printStackTrace).addTo(disposables,)

        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed and start
        // again with a new view.
        storeViewModel.favoriteNewBadge.observe(viewLifecycleOwner) { visible ->
            if (visible) {
                binding.favoriteNewBadge.show()
            } else {
                binding.favoriteNewBadge.setGone()
            }
        }

        // Pending store scheme actions are handled once store groups and new-item info are available
            Flowable.combineLatest(
                schemeDispatcher
                    .observableConsumable
                    .filter { action ->
                        action.second is SchemeAction.MoveStore
                    },
                Flowable.zip(
                    storeViewModel.groups
                        .toFlowable(BackpressureStrategy.LATEST)
                        .filter(List<StoreViewItem.Group>::isNotEmpty),
                    storeViewModel.storeRepository
                        .storeHasNewItem
                        .toFlowable(BackpressureStrategy.LATEST),
                    { groups: List<StoreViewItem.Group>, _: Boolean -> groups },
                ),
                { action, groups -> action to groups },
            ).subscribe(
                { (action, groups) ->
                    action.first.invoke(action.second) { schemeAction ->
                        if (schemeAction !is SchemeAction.MoveStore) return@invoke false
                        // A group match opens that group's see-all screen and returns false. Every
                        // other path, including a pack match or no match at all, ends with true.
                        if (schemeAction.groupId != null) {
                            groups.firstOrNull { group -> group.view.id == schemeAction.groupId }?.let { group ->
                                StoreSeeAllActivity.start(
                                    requireContext(),
                                    group.id,
                                    group.type.getSpecificItemType(),
                                    false,
                                )
                                return@invoke false
                            }
                        } else if (schemeAction.packId != null) {
                            // Packs are searched across all groups in list order, and the first
                            // one whose view id matches is used.
                            groups
                                .flatMap {
                                    it.packages
                                }.firstOrNull {
                                    it.view.id == schemeAction.packId
                                }?.let { pack ->
                                    val storeItem = storeViewModel.storeRepository.findItem(pack.id)
                                    // The detail screen gets the repository item's id, or -1 when
                                    // findItem returns null, along with the pack's own id and
                                    // type.
                                    StoreItemDetailActivity.start(
                                        requireContext(),
                                        false,

                                        storeItem?.id ?: -1,
                                        pack.id,
                                        pack.type,
                                        fromScreen = "main",
                                    )
                                }
                        }
                        true
                    }
                    // The scheme event is logged for every MoveStore action, whether or not a
                    // matching group or pack was found.
                    when (val schemeAction = action.second) {
                        is SchemeAction.MoveStore -> {
                            analyticsExecutor.logEvent(
                                AnalyticsEventType.SCHEME_STORE,
                                AnalyticsParam(
                                    from = schemeAction.from,
                                    contentId = schemeAction.packId,
                                    groupId = schemeAction.groupId,
                                ),
                            )
                        }
                    }
                },
                Throwable::printStackTrace,
            ).addTo(disposables)

        // Display cutout modes exist from API 28, so older devices skip this listener. On each
        // inset dispatch the window's current cutout mode is passed to the view, and the insets
        // are returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            binding.cutoutView.setOnApplyWindowInsetsListener { _, insets ->
                binding.cutoutView.updateCutoutHeight(requireActivity().window.attributes.layoutInDisplayCutoutMode)
                insets
            }
        }
    }

    /**
     * Acts only when the placeholder is showing, so repeated calls from the combined stream do not
     * reset views that are already visible.
     */
    private fun showContent() {
        viewBinding ?: return
        if (binding.dummyImage.visibility == View.VISIBLE) {
            // The drawable is cleared before hiding so the placeholder image is no longer held by
            // the view.
            binding.dummyImage.setImageDrawable(null)
            binding.dummyImage.setGone()

            binding.topLayout.show()
            binding.favoriteView.show()
            binding.itemList.show()
        }
    }

    /**
     * Acts only when the placeholder is hidden. An existing bitmap drawable is reused, so the
     * image is loaded only the first time or after showContent cleared it.
     */
    private fun showDummyImage() {
        viewBinding ?: return
        if (binding.dummyImage.visibility != View.VISIBLE) {
            binding.dummyImage.run {
                val drawable = drawable as? BitmapDrawable
                if (drawable == null || drawable.bitmap == null) {
                    // If loading the full image runs out of memory, the fallback decodes the same
                    // resource with a target size of one third of its bounds. For example, bounds
                    // of 1080×1920 request 360×640.
                    try {
                        setImageDrawable(
                            ResourcesCompat.getDrawable(
                                this@StoreFragment.resources,
                                R.drawable.img_store_dummy,
                                requireContext().theme,
                            ),
                        )
                    } catch (e: OutOfMemoryError) {
                        e.printStackTrace()
                        val bounds =
                            BitmapSampler.getResourceBounds(this@StoreFragment.resources, R.drawable.img_store_dummy)
                        val bitmap =
                            BitmapSampler.decodeResource(
                                this@StoreFragment.resources,
                                R.drawable.img_store_dummy,
                                bounds.width / 3,
                                bounds.height / 3,
                            )
                        setImageBitmap(bitmap)
                    } finally {
                        // The placeholder is made visible whether or not decoding succeeded.
                        show()
                    }
                }
                show()
            }
            // Invisible rather than gone, so these views keep their layout space while the
            // placeholder covers the screen.
            binding.topLayout.setInvisible()
            binding.favoriteView.setInvisible()
            binding.itemList.setInvisible()
        }
    }
}
