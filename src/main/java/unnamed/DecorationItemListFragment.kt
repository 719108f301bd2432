/*
 * Shows one pack of decoration items (text, sticker, effect, cover effect, transition or motion)
 * in a RecyclerView and connects its taps to StickerViewModel2. onActivityCreated subscribes to
 * the view model's pack list. The first non-empty list goes once to setupPackList, which picks the
 * layout manager, padding and spacing for decoType and binds the pack at packIndex. Later lists
 * are combined with packInfoSubject and go to onPackDataLoaded, which rebinds the items or shows a
 * single pack's detail. Adapter and button clicks feed view model subjects, while download, adjust
 * and force-select events update items in place. All subscriptions share one CompositeDisposable
 * that onDestroyView clears; onDestroyView also stores the layout manager state in the view model
 * so that setupPackList can restore it for the same decoType and packIndex.
 */
package unnamed

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.component.GridSpacingDecoration
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.downloader.DownloadStatus
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_decoration_item_list.*
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Flowable
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxbinding3.view.clicks

/**
 * Reads packIndex, decoType and the optional categoryId from its arguments in onCreate, and again
 * from its saved bundle in onActivityCreated. The injected viewModel must be set before
 * onActivityCreated runs, because every subscription made there goes through it.
 */
class DecorationItemListFragment : DaggerFragment() {
    companion object {
        private const val PACK_INDEX_ARG = "packIndex"
        private const val DECO_TYPE_ARG = "decoType"
        private const val CATEGORY_ID_ARG = "categoryId"
        /**
         * Key of the nested bundle that onSaveInstanceState writes and onActivityCreated reads;
         * the three argument keys are reused inside that bundle.
         */
        private const val DECO_LIST_BUNDLE_KEY = "deco_list_bundle"

        /**
         * Builds the fragment with its arguments bundle; when categoryId is null, its key is left
         * out of the bundle instead of being stored.
         */
        @JvmStatic
        fun newInstance(packIndex: Int, decoType: Int, categoryId: Long? = null): DecorationItemListFragment =
            DecorationItemListFragment().apply {
                val args = Bundle()
                args.putInt(PACK_INDEX_ARG, packIndex)
                args.putInt(DECO_TYPE_ARG, decoType)
                categoryId?.let { args.putLong(CATEGORY_ID_ARG, it) }
                arguments = args
            }
    }

    /**
     * Index of this fragment's pack in the list after filterOutEffectItems. setupPackList and
     * onPackDataLoaded index that list with it directly, so it must be in range for every
     * non-empty list the view model emits. onForceSelectPack compares it with the request's pack
     * position.
     */
    private var packIndex = 0
    /**
     * Numeric EffectCategory value. It selects the view model's pack list subject, the layout
     * branch in setupPackList and the binding branch in bindPackItems.
     */
    private var decoType = 0
    /**
     * Passed to the view model's menu type and recent item lookups, which only the text branch
     * uses.
     */
    private var categoryId: Long? = null

    @Inject
    lateinit var viewModel: StickerViewModel2

    /**
     * Glide manager created in onActivityCreated and handed to the adapter. onDestroyView calls
     * its onDestroy, so a new one is created each time the view is built.
     */
    lateinit var requestManager: RequestManager
    /**
     * Created in onActivityCreated; the click subscriptions there use !! on it, so they must stay
     * after its assignment.
     */
    private var decorationAdapter: DecorationItemListAdapter? = null
    /**
     * Holds every subscription made by this fragment. onDestroyView calls clear rather than
     * dispose, so the same container accepts new subscriptions when the view is recreated.
     */
    private val disposables = CompositeDisposable()

    /**
     * Kept so that onDestroyView can dismiss a delete dialog that is still on screen.
     */
    private var confirmDialog: ConfirmDialog? = null

    /**
     * 어댑터가 비어 있을 때 나중에 스크롤할 아이템 id
     */
    private var pendingScrollId: Long? = null

    /**
     * Result of hasDetectionEffect for the bound pack; onCanAddDetectionChanged combines it with
     * each new canAddDetection value.
     */
    private var isPackEnabled = false

    /**
     * True when the bound pack's layout is ViewTypeItem.BodyItem. It decides whether
     * onPackDataLoaded shows the pack detail, whether onItemClick opens child items, and whether
     * favourite updates reach btnPackFavorite. Only setupPackList sets it.
     */
    private var isEffectMode = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Glide.with(this) ties the request manager to this fragment.
        requestManager = Glide.with(this)

        // A saved bundle overrides the values that onCreate read from the arguments.
        savedInstanceState?.let { bundle ->
            bundle.getBundle(DECO_LIST_BUNDLE_KEY)?.let { decoListBundle ->
                packIndex = decoListBundle.getInt(PACK_INDEX_ARG)
                decoType = decoListBundle.getInt(DECO_TYPE_ARG)
                categoryId = decoListBundle.getLong(CATEGORY_ID_ARG)
            }
        }

        // Taps on the disable overlay are forwarded to the same subject as taps on disabled items.
        effect_disable_view.clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onEffectDisableClick(it) },
                Throwable::printStackTrace
            )
            .let { it.addTo(disposables) }

        // A new adapter is created for each view, so no items from an earlier view carry over.
        decorationAdapter = DecorationItemListAdapter(requestManager)

        recyclerView.adapter = decorationAdapter

        // First-list path. The first non-empty list that arrives while the recycler has no layout
        // manager goes through filterOutEffectItems to setupPackList, and take(1) then completes
        // this subscription.
        viewModel.getPackListSubject(decoType)
            .filter { isListNotEmpty(it) }
            .observeOn(AndroidSchedulers.mainThread())
            // 레이아웃 매니저가 아직 설정되지 않았을 때만 초기화
            .filter { decorationAdapter == null || recyclerView.layoutManager == null }
            .map { filterOutEffectItems(it) }
            .take(1L)
            .subscribe(
                { setupPackList(it) },
                {}
            )
            .let { it.addTo(disposables) }

        // Update path. skip(1) drops the first non-empty list this subscription sees, because
        // setupPackList already handles it, so only later lists reach onPackDataLoaded.
        val packListUpdates = viewModel.getPackListSubject(decoType)
            .filter { isListNotEmpty(it) }
            .skip(1L)
            .map { filterOutEffectItems(it) }
        // combineLatest emits nothing until both the update stream and packInfoSubject have
        // emitted. After that, each emission from either source pairs the newest value of both.
        // LATEST backpressure keeps only the newest value when downstream requests lag.
        Flowable.combineLatest(
            packListUpdates.toFlowable(BackpressureStrategy.LATEST),
            viewModel.packInfoSubject.toFlowable(BackpressureStrategy.LATEST)
        ) { list: List<ItemsProvider<ElementContract>>, pair: Pair<String, List<ElementContract>> ->
            Pair(list, pair)
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onPackDataLoaded(it) },
                {}
            )
            .let { it.addTo(disposables) }

        // Item click path. A layoutPosition of -1 means the holder has no layout position, so
        // those taps are dropped before the adapter items are indexed. The last observeOn switches
        // to Schedulers.io(), so onItemClick and the subjects it feeds run on an io thread.
        decorationAdapter!!
            .itemClicks
            .filter { it.layoutPosition > -1 }
            .map { decorationAdapter!!.items!![it.layoutPosition] }
            .observeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .doOnNext { onItemClick(it) }
            .subscribe { }
            .let { it.addTo(disposables) }

        // Secondary item events are forwarded to the view model's adjustClick subject.
        decorationAdapter!!
            .secondarySubject
            .filter { it.layoutPosition > -1 }
            .map { decorationAdapter!!.items!![it.layoutPosition] }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { viewModel.adjustClick.onNext(it) }
            .subscribe { }
            .let { it.addTo(disposables) }

        // Tertiary item events are forwarded to itemLongClick.
        decorationAdapter!!
            .tertiarySubject
            .filter { it.layoutPosition > -1 }
            .map { decorationAdapter!!.items!![it.layoutPosition] }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { viewModel.itemLongClick.onNext(it) }
            .subscribe({ }, Throwable::printStackTrace)
            .let { it.addTo(disposables) }

        // Quinary item events open the delete confirmation for that item.
        decorationAdapter!!
            .quinarySubject
            .filter { it.layoutPosition > -1 }
            .map { decorationAdapter!!.items!![it.layoutPosition] }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { showDeleteStickerDialog(it) },
                { it.printStackTrace() }
            )
            .let { it.addTo(disposables) }

        // Disabled item taps send only a Unit signal, not the item. This filter checks
        // adapterPosition rather than layoutPosition.
        decorationAdapter!!
            .disabledClicks
            .filter { it.adapterPosition > -1 }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { viewModel.disabledItemClick.onNext(Unit) },
                { it.printStackTrace() }
            )
            .let { it.addTo(disposables) }

        // Passes null and every id except -1 to markAdjustingItem, so -1 never marks an item.
        viewModel.updateAdjustItem
            .filter { it == null || it != -1L }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { markAdjustingItem(it) },
                { it.printStackTrace() }
            )
            .let { it.addTo(disposables) }

        // throttleLatest emits at most once per 100 ms and keeps the newest request of a burst, so
        // the last forced selection is the one applied.
        viewModel
            .forcePackSelect
            .throttleLatest(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { info -> onForceSelectPack(info) },
                { t -> t.printStackTrace() }
            )
            .let { it.addTo(disposables) }

        // Each change of canAddDetection refreshes the disable overlay and the adapter's enabled
        // flag.
        viewModel
            .canAddDetection
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { isEnabled -> onCanAddDetectionChanged(isEnabled) },
                { t -> t.printStackTrace() }
            )
            .let { it.addTo(disposables) }

        // Photo sticker add taps are limited to one per 100 ms. The same subject is also fed by
        // taps on the emptyId item in onItemClick.
        photo_sticker_add_btn.clicks()
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { viewModel.photoStickerAddClick.onNext(Unit) },
                { it.printStackTrace() }
            )
            .let { it.addTo(disposables) }

        // The My and See all buttons sit in my_menu, which setupPackList and onPackDataLoaded show
        // only for EffectCategory.TEXT. Each button accepts at most one tap per 500 ms.
        my_btn.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onMyButtonClick() },
                Throwable::printStackTrace
            )
            .let { it.addTo(disposables) }

        see_all_btn.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onSeeAllClick() },
                Throwable::printStackTrace
            )
            .let { it.addTo(disposables) }

        // Leaving the pack detail view hides the info layout and tells the view model to close the
        // pack info.
        btnPackBack.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onPackBackClick() }, Throwable::printStackTrace)
            .let { it.addTo(disposables) }

        // The first adapter item stands for the whole pack. If it is not a StickerViewItem2 or
        // has no packId, the toggle does nothing, not even a toast. Stickers without a download
        // state contribute no asset id.
        btnPackFavorite.setSelectListener { selected ->
            val item = decorationAdapter?.items?.firstOrNull() as? StickerViewItem2
            if (item == null) return@setSelectListener
            val packId = item.packId ?: return@setSelectListener
            val versionId = item.versionId
            val assetIdList = if (selected) {
                viewModel.getPackStickers(packId)
                    .mapNotNull { it.data?.size }
            } else {
                emptyList()
            }
            // The toast is shown before the favourite is stored or removed.
            showFavoriteToast(selected)
            if (selected) {
                // versionId is passed as an Int, or as null when the item has none.
                viewModel.storeFavoriteRepository.addFavorite(packId, assetIdList, StoreItemType.STICKER, versionId?.toInt())
            } else {
                viewModel.storeFavoriteRepository.removeFavorite(packId, StoreItemType.STICKER)
            }
        }
    }

    /**
     * Runs once per view, on the first non-empty pack list. It reads the pack at packIndex and
     * sets the effect and enabled flags. It then builds a grid with packInfo.count columns, or a
     * horizontal list for transition and motion types, and applies padding and spacing. Finally it
     * picks placeholders for the history and gallery packs, binds the items, restores saved scroll
     * state and serves any pending scroll.
     */
    private fun setupPackList(packInfoList: List<ItemsProvider<ElementContract>>) {
        showRecyclerView()

        val packInfo = packInfoList[packIndex]
        isEffectMode = packInfo.layout is ViewTypeItem.BodyItem

        isPackEnabled = packInfo.hasDetectionEffect()
        // canAddDetection.value!! throws if the subject holds no value yet, so it must be seeded
        // before the first pack list arrives. onPackDataLoaded has the same requirement.
        updateEffectDisableView(isPackEnabled, viewModel.canAddDetection.value!!)

        // packInfo.count becomes the grid span count. The transition and motion branches replace
        // the grid, so the count has no effect there.
        val spanCount = packInfo.count
        // Declared as LinearLayoutManager so the horizontal branches can replace the
        // GridLayoutManager, which is its subclass.
        var layoutManager: LinearLayoutManager = GridLayoutManager(context, spanCount)
        val itemDecoration: RecyclerView.ItemDecoration?
        when (decoType) {
            EffectCategory.TEXT.value -> {
                val horizontalSpacing: Float
                val verticalSpacing: Float
                if (spanCount == 2) {
                    val itemWidth = resources.getDimension(R.dimen.text_item_2_row_view_width)
                    recyclerView.setPadding(
                        9.dpToPxFloat(requireContext()).toInt(),
                        12.dpToPxFloat(requireContext()).toInt(),
                        9.dpToPxFloat(requireContext()).toInt(),
                        12.dpToPxFloat(requireContext()).toInt()
                    )
                    // The gap between columns is the screen width minus the side padding minus all
                    // item widths, shared by spanCount - 1 gaps. A 1080px screen with 27px padding
                    // per side and two 480px items leaves 1080 - 54 - 960 = 66px for the single
                    // gap, which DensityUtils.pxToDp then converts. This reads the view's padding,
                    // so setPadding must run first.
                    horizontalSpacing = DensityUtils.pxToDp(
                        ((DisplayUtil.getScreenSize().x - (recyclerView.paddingLeft + recyclerView.paddingRight)
                                - itemWidth * spanCount) / (spanCount - 1)).toInt()
                    )
                    verticalSpacing = DensityUtils.dpToPx(7f).toFloat()
                } else {
                    val itemWidth = resources.getDimension(R.dimen.text_item_4_row_view_width)
                    recyclerView.setPadding(
                        12.dpToPxFloat(requireContext()).toInt(),
                        3.dpToPxFloat(requireContext()).toInt(),
                        12.dpToPxFloat(requireContext()).toInt(),
                        12.dpToPxFloat(requireContext()).toInt()
                    )
                    horizontalSpacing = DensityUtils.pxToDp(
                        ((DisplayUtil.getScreenSize().x - (recyclerView.paddingLeft + recyclerView.paddingRight)
                                - itemWidth * spanCount) / (spanCount - 1)).toInt()
                    )
                    // With four columns, rows use the same gap as columns.
                    verticalSpacing = horizontalSpacing
                }
                // clipToPadding false lets items scroll through the padding area instead of being
                // cut off at its edge.
                recyclerView.clipToPadding = false
                // With no item animator, notifyItemChanged calls from download events redraw the
                // item without the change animation.
                recyclerView.itemAnimator = null
                itemDecoration = GridSpacingDecoration(horizontalSpacing.toInt(), verticalSpacing.toInt(), false, false)
                // Only DOWNLOAD events reach onStickerDownloadProgress, and distinctUntilChanged
                // drops an immediate repeat of the same status and id pair.
                viewModel.stickerRepository.downloadStatus
                    .filter { it.first == DownloadStatus.DOWNLOAD }
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { onStickerDownloadProgress(it) },
                        {}
                    )
                    .let { it.addTo(disposables) }
            }

            EffectCategory.STICKER.value -> {
                recent_sticker_placeholder.text = getString(R.string.no_sticker_recently_used_desc)
                val itemWidth: Float
                // Four columns use the big item width and wider padding; any other column count
                // uses the small width.
                if (spanCount == 4) {
                    itemWidth = resources.getDimension(R.dimen.sticker_big_item_view_width)
                    recyclerView.setPadding(
                        12.dpToPxFloat(requireContext()).toInt(),
                        9.dpToPxFloat(requireContext()).toInt(),
                        12.dpToPxFloat(requireContext()).toInt(),
                        12.dpToPxFloat(requireContext()).toInt()
                    )
                } else {
                    itemWidth = resources.getDimension(R.dimen.sticker_small_item_view_width)
                    recyclerView.setPadding(
                        6.dpToPxFloat(requireContext()).toInt(),
                        8.5f.dpToPx(requireContext()).toInt(),
                        6.dpToPxFloat(requireContext()).toInt(),
                        8.5f.dpToPx(requireContext()).toInt()
                    )
                }
                recyclerView.clipToPadding = false
                recyclerView.itemAnimator = null
                // Uses the same gap formula as the text branch and reads the padding after
                // setPadding. Example: a 1080px screen with 36px padding per side and four 240px
                // items leaves 1080 - 72 - 960 = 48px. That is shared by three gaps of 16px each
                // before pxToDp converts it.
                val spacing = DensityUtils.pxToDp(
                    ((DisplayUtil.getScreenSize().x - (recyclerView.paddingLeft + recyclerView.paddingRight)
                            - itemWidth * spanCount) / (spanCount - 1)).toInt()
                ).toInt()
                itemDecoration = GridSpacingDecoration(spacing, spacing, false, false)
                // Every download status reaches onStickerDownloaded, which ignores everything
                // except DOWNLOAD.
                viewModel.stickerRepository.downloadStatus
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { onStickerDownloaded(it) },
                        {}
                    )
                    .let { it.addTo(disposables) }
                // Favourite changes update the pack favourite button only while the bound pack is
                // in effect mode.
                viewModel.storeFavoriteUpdater.updates
                    .filter { isEffectMode }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { btnPackFavorite.setFavorite(it.isFavorite) },
                        Throwable::printStackTrace
                    )
                    .let { it.addTo(disposables) }
            }

            // Here the gap is computed from the local padding values instead of being read back
            // from the view, so setPadding can run afterwards. Example: a 1080px screen with four
            // 230px items gives remainingWidth 160. With 36px side padding, (160 - 72) / 3 = 29px
            // before pxToDp. Vertical spacing is a fixed 7.
            EffectCategory.EFFECT.value -> {
                recent_sticker_placeholder.text = getString(R.string.no_effect_used_recently_desc)
                recyclerView.setBackgroundColor(Color.parseColor("#191919"))
                recyclerView.clipToPadding = false
                val itemWidth = resources.getDimension(R.dimen.effect_deco_item_view_width)
                val horizontalPadding = DensityUtils.dpToPx(12f)
                val verticalPadding = DensityUtils.dpToPx(15f)
                val remainingWidth = DisplayUtil.getScreenSize().x - itemWidth * spanCount
                val spacing = DensityUtils.pxToDp(
                    ((remainingWidth - horizontalPadding - horizontalPadding) / (spanCount - 1)).toInt()
                ).toInt()
                itemDecoration = GridSpacingDecoration(spacing, 7, false, false)
                recyclerView.setPadding(horizontalPadding.toInt(), verticalPadding.toInt(), horizontalPadding.toInt(), verticalPadding.toInt())
            }

            // Uses the same spacing as EFFECT; only the top and bottom padding differ.
            EffectCategory.COVER_EFFECT.value -> {
                recent_sticker_placeholder.text = getString(R.string.no_effect_used_recently_desc)
                recyclerView.setBackgroundColor(Color.parseColor("#191919"))
                recyclerView.clipToPadding = false
                val itemWidth = resources.getDimension(R.dimen.effect_deco_item_view_width)
                val horizontalPadding = DensityUtils.dpToPx(12f)
                val topPadding = DensityUtils.dpToPx(9f)
                val bottomPadding = DensityUtils.dpToPx(12f)
                val remainingWidth = DisplayUtil.getScreenSize().x - itemWidth * spanCount
                val spacing = DensityUtils.pxToDp(
                    ((remainingWidth - horizontalPadding - horizontalPadding) / (spanCount - 1)).toInt()
                ).toInt()
                itemDecoration = GridSpacingDecoration(spacing, 7, false, false)
                recyclerView.setPadding(horizontalPadding.toInt(), topPadding.toInt(), horizontalPadding.toInt(), bottomPadding.toInt())
            }

            // Transitions use a single horizontal row with edge spacing, so spanCount is not used.
            EffectCategory.TRANSITION.value -> {
                recent_sticker_placeholder.setTextColor(Color.parseColor("#66e6e6e6"))
                recent_sticker_placeholder.textSize = 13f
                recent_sticker_placeholder.text = getString(R.string.no_transition_used_recently_desc)
                // The layout params are read, changed and set back so that the new bottom margin
                // takes effect.
                val params = recent_sticker_placeholder.layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = 2f.dpToPx(requireContext()).toInt()
                recent_sticker_placeholder.layoutParams = params
                itemDecoration = EdgeSpacingDecoration(
                    8f.dpToPx(requireContext()).toInt(),
                    8f.dpToPx(requireContext()).toInt()
                )
                recyclerView.setPadding(
                    9.dpToPxFloat(requireContext()).toInt(),
                    12.dpToPxFloat(requireContext()).toInt(),
                    9.dpToPxFloat(requireContext()).toInt(),
                    0.dpToPxFloat(requireContext()).toInt()
                )
                recyclerView.clipToPadding = false
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            }

            // The three motion types share one horizontal row with the same edge spacing as
            // transitions and no top padding.
            EffectCategory.MOTION_IN.value,
            EffectCategory.MOTION_OUT.value,
            EffectCategory.MOTION_DYNAMIC.value -> {
                val decoration = EdgeSpacingDecoration(
                    8f.dpToPx(requireContext()).toInt(),
                    8f.dpToPx(requireContext()).toInt()
                )
                recyclerView.setPadding(
                    9.dpToPxFloat(requireContext()).toInt(),
                    0.dpToPxFloat(requireContext()).toInt(),
                    9.dpToPxFloat(requireContext()).toInt(),
                    3.dpToPxFloat(requireContext()).toInt()
                )
                recyclerView.setBackgroundColor(Color.BLACK)
                recyclerView.clipToPadding = false
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                itemDecoration = decoration
            }

            else -> itemDecoration = null
        }

        // After this call recyclerView.layoutManager is non-null, which is what the first-list
        // filter in onActivityCreated checks.
        recyclerView.layoutManager = layoutManager
        if (itemDecoration != null) {
            // addItemDecoration adds to any decorations already present. It runs once per view,
            // because setupPackList is reached through take(1).
            recyclerView.addItemDecoration(itemDecoration)
        }
        // The holder is built with stateRestorer. Attaching the manager here comes before the
        // restore call further down.
        recyclerView.layoutManager?.let { layoutStateHolder.attach(it) }

        // The history pack shows a placeholder instead of the list when it has no items.
        if (packInfo.id == HistoryStickerPack.getPackId()) {
            if (packInfo.items.isEmpty()) {
                showRecentStickerPlaceholder()
            } else {
                showStickerRecycler()
            }
        }
        // The gallery pack counts as empty when it has no items or holds only the emptyId item.
        // Tapping that item in onItemClick starts adding a photo sticker.
        if (packInfo.id == GalleryStickerPack.packId) {
            val shouldShowPlaceholder =
                (packInfo.items.isEmpty() || (packInfo.items.size == 1 && packInfo.items.firstOrNull()?.id == StickerV2Item.emptyId))
            if (shouldShowPlaceholder) {
                showPhotoStickerPlaceholder()
            } else {
                showStickerRecycler()
            }
        }

        // Binding runs after the placeholder choice, so the text branch can still switch to the
        // recent text placeholder.
        bindPackItems(packInfo)

        if (EffectCategory.fromValue(decoType) == EffectCategory.TEXT) my_menu.show() else my_menu.setGone()

        // A state saved by onDestroyView for this decoType and packIndex is restored after the
        // items are submitted, which returns the list to its earlier scroll position.
        viewModel.getLayoutState(decoType, packIndex)?.let { layoutStateHolder.restore(it) }

        // Serves a force-select that arrived before any items were present: the first item with
        // that id is scrolled to after 200 ms.
        if (pendingScrollId != null) {
            decorationAdapter?.items?.let { items ->
                val index = items.indexOfFirst { it.id == pendingScrollId!! }
                if (index != -1) {
                    recyclerView?.postDelayed({
                        scrollRecyclerTo(index)
                    }, 200)
                }
            }
            // The pending id is cleared even when no item matches, so it is tried only once.
            pendingScrollId = null
        }
    }

    /**
     * Handles each later pack list together with the newest pack info. In effect mode with a
     * non-empty packItems, it shows that pack's name, count and items and returns early. Otherwise
     * it hides the pack info, refreshes the enabled state and placeholders, and rebinds the pack
     * at packIndex. It leaves the layout manager and decorations from setupPackList unchanged.
     */
    private fun onPackDataLoaded(pair: Pair<List<ItemsProvider<ElementContract>>, Pair<String, List<ElementContract>>>) {
        val packInfoList = pair.first
        val (packName, packItems) = pair.second

        showRecyclerView()

        // 팩 상세 화면이면 팩 정보와 해당 팩 아이템만 표시
        if (isEffectMode && packItems.isNotEmpty()) {
            tvPackInfo.text = packName
            // The count string is a format pattern filled with the item count, and the leading " ·
            // " separates it from the pack name.
            tvPackInfoCount.text = " · ${
                requireContext().getString(R.string.store_item_detail_sticker_number).format(packItems.size.toString())
            }"

            stickerPackInfoLayout.show()

            // This early return leaves pendingScrollId untouched for a later call.
            decorationAdapter!!.submitList(packItems)

            return
        }

        stickerPackInfoLayout.setGone()

        val packInfo = packInfoList[packIndex]

        isPackEnabled = packInfo.hasDetectionEffect()
        updateEffectDisableView(isPackEnabled, viewModel.canAddDetection.value!!)

        if (packInfo.id == HistoryStickerPack.getPackId()) {
            if (packInfo.items.isEmpty()) {
                showRecentStickerPlaceholder()
            } else {
                showStickerRecycler()
            }
        }
        if (packInfo.id == GalleryStickerPack.packId) {
            val shouldShowPlaceholder =
                (packInfo.items.isEmpty() || (packInfo.items.size == 1 && packInfo.items.firstOrNull()?.id == StickerV2Item.emptyId))
            if (shouldShowPlaceholder) {
                showPhotoStickerPlaceholder()
            } else {
                showStickerRecycler()
            }
        }

        bindPackItems(packInfo)

        if (EffectCategory.fromValue(decoType) == EffectCategory.TEXT) my_menu.show() else my_menu.setGone()

        // Uses the same pending-scroll handling as setupPackList.
        if (pendingScrollId != null) {
            decorationAdapter?.items?.let { items ->
                val index = items.indexOfFirst { it.id == pendingScrollId!! }
                if (index != -1) {
                    recyclerView?.postDelayed({
                        scrollRecyclerTo(index)
                    }, 200)
                }
            }
            pendingScrollId = null
        }
    }

    /**
     * Marks a downloaded text item as selected. Only the first item with the id is updated, and
     * only when its data exists and is not selected yet, so repeated events cause no extra redraw.
     */
    private fun onStickerDownloadProgress(pair: Pair<DownloadStatus, Long>) {
        val stickerId = pair.second

        val items = decorationAdapter?.items ?: return

        // Every adapter item is cast to StickerViewItem2, so any other item type in the list
        // throws ClassCastException. The same holds in onStickerDownloaded and markAdjustingItem.
        val index = items.indexOfFirst { (it as StickerViewItem2).id == stickerId }
        if (index == -1) {
            return
        }

        val sticker = decorationAdapter?.items?.get(index) ?: return
        val downloadData = (sticker as StickerViewItem2).data
        if (downloadData != null && !downloadData.isSelected) {
            downloadData.isSelected = true
            recyclerView.post { decorationAdapter?.notifyItemChanged(index) }
        }
    }

    /**
     * Sticker-category counterpart: sets isSelected on the first item with the id and redraws it
     * on every DOWNLOAD event, without checking the earlier value.
     */
    private fun onStickerDownloaded(pair: Pair<DownloadStatus, Long>) {
        val (status, stickerId) = pair
        if (status != DownloadStatus.DOWNLOAD) {
            return
        }

        val items = decorationAdapter?.items ?: return

        val index = items.indexOfFirst { (it as StickerViewItem2).id == stickerId }
        if (index == -1) {
            return
        }

        val sticker = decorationAdapter?.items?.get(index) ?: return
        (sticker as StickerViewItem2).data?.isSelected = true
        decorationAdapter?.notifyItemChanged(index)
    }

    /**
     * Sets isAdjust on the first item with the given id and clears no other item. For effect
     * packs, bindPackItems recomputes isAdjust from updateAdjustItem.value.
     */
    private fun markAdjustingItem(itemId: Long?) {
        val items = decorationAdapter?.items ?: return

        val index = items.indexOfFirst { (it as StickerViewItem2).id == itemId }
        if (index == -1) {
            return
        }

        val item = decorationAdapter?.items?.get(index) ?: return
        (item as StickerViewItem2).isAdjust = true
        decorationAdapter?.notifyItemChanged(index)
    }

    /**
     * Routes a tap. The emptyId tile starts a photo sticker add, and an effect-mode sticker with
     * children opens its child items. Any other item reaches itemClick only when it is not
     * adjustable. This runs on an io thread, as set by the subscription in onActivityCreated.
     */
    private fun onItemClick(item: ElementContract) {
        if (item.id == StickerV2Item.emptyId) {
            viewModel.photoStickerAddClick.onNext(Unit)
            return
        }
        if (isEffectMode) {
            val sticker = item as? StickerViewItem2
            if (sticker != null && sticker.hasChildren) {
                viewModel.selectEffectPackItem(item)
                return
            }
        }
        if (!item.isAdjustable) {
            viewModel.itemClick.onNext(item)
        }
    }

    /**
     * On confirm, the item is cast to StickerViewItem2 and deleted through the view model; cancel
     * does nothing.
     */
    private fun showDeleteStickerDialog(item: ElementContract) {
        val builder = ConfirmDialog.Builder(requireActivity(), getString(R.string.sticker_image_delete_desc))
        builder.setCancelButton(getString(R.string.cancel_btn), listener = { })
        builder.setConfirmButton(getString(R.string.ok_btn), Color.parseColor("#ff1146")) {
            viewModel.deleteSticker(item as StickerViewItem2)
        }
        confirmDialog = ConfirmDialog(builder)
        builder.isCancelable = false
        builder.canceledOnTouchOutside = false
        confirmDialog!!.show()
    }

    private fun updateEffectDisableView(packEnabled: Boolean, canAddDetection: Boolean) {
        // The overlay shows only when the pack is enabled and detection cannot be added. Items are
        // marked enabled whenever the overlay is gone.
        if (packEnabled && !canAddDetection) {
            effect_disable_view?.show()
        } else {
            effect_disable_view?.setGone()
        }
        decorationAdapter?.itemsEnabled = !packEnabled || canAddDetection
    }

    /**
     * isPackEnabled supplies the pack side of the check, so only the detection flag changes here.
     */
    private fun onCanAddDetectionChanged(isEnabled: Boolean) {
        updateEffectDisableView(isPackEnabled, isEnabled)
    }

    /**
     * Scrolls to a forced selection for this fragment's pack. Requests for another pack position,
     * or with no stickerId, are ignored. When items are present, the last item carrying the id is
     * scrolled to after 200 ms. When the adapter is empty, the id is stored in pendingScrollId for
     * the next bind.
     */
    private fun onForceSelectPack(
        forcePackSelectedInfo: PackSelectedInfo
    ) {
        if (forcePackSelectedInfo.packPosition != packIndex) {
            return
        }

        val forceSelectedPackId = forcePackSelectedInfo.stickerId ?: return

        val isReady = decorationAdapter?.items?.isNotEmpty() == true

        if (isReady) {
            // This local packIndex holds an item position and hides the field of the same name
            // inside this block.
            val packIndex = decorationAdapter?.items
                ?.indexOfLast { it.id == forceSelectedPackId }
                ?.takeIf { it != -1 }

            if (packIndex != null) {
                recyclerView?.postDelayed({
                    scrollToSelectedPosition(packIndex)
                }, 200)
            }
        } else {
            pendingScrollId = forceSelectedPackId
        }
    }

    /**
     * A null index returns before any scroll.
     */
    private fun scrollToSelectedPosition(index: Int?) {
        recyclerView?.scrollToPosition(index ?: return)
    }

    /**
     * Reads the arguments set by newInstance; onActivityCreated may override them from a saved
     * bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            packIndex = args.getInt(PACK_INDEX_ARG)
            decoType = args.getInt(DECO_TYPE_ARG)
            categoryId = args.getLong(CATEGORY_ID_ARG)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(R.layout.fragment_decoration_item_list, container, false)
        return rootView
    }

    /**
     * Saves the layout manager state, keyed by decoType and packIndex, before clearing the
     * subscriptions, so that a new view of the same pack can restore its scroll position in
     * setupPackList. pendingScrollId is dropped along with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        val layoutManager = recyclerView.layoutManager
        layoutManager?.let { lm ->
            val state = lm.onSaveInstanceState()
            state?.let {
                viewModel.saveLayoutState(decoType, packIndex, it)
            }
        }

        disposables.clear()
        pendingScrollId = null
        requestManager.onDestroy()
        confirmDialog?.dismiss()
    }

    /**
     * Stores the current pack values in a nested bundle that onActivityCreated reads back; a null
     * categoryId is left out.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val decoListBundle = Bundle().apply {
            putInt(PACK_INDEX_ARG, packIndex)
            putInt(DECO_TYPE_ARG, decoType)
            categoryId?.let { putLong(CATEGORY_ID_ARG, it) }
        }
        outState.putBundle(DECO_LIST_BUNDLE_KEY, decoListBundle)
    }

    private fun isListNotEmpty(packInfoList: List<ItemsProvider<ElementContract>>) =
        packInfoList.isNotEmpty()

    /**
     * Called whenever list data arrives. It hides only the recent text placeholder, so the sticker
     * and photo placeholders keep their state until showStickerRecycler runs.
     */
    private fun showRecyclerView() {
        recent_text_placeholder.setGone()
        recyclerView.show()
    }

    private fun showRecentTextPlaceholder() {
        recent_text_placeholder.show()
        recyclerView.setInvisible()
    }

    private fun showRecentStickerPlaceholder() {
        recent_sticker_placeholder.show()
        recyclerView.setInvisible()
    }

    private fun showStickerRecycler() {
        recyclerView.show()
        recent_sticker_placeholder.setInvisible()
        photo_sticker_placeholder.setInvisible()
    }

    private fun showPhotoStickerPlaceholder() {
        photo_sticker_placeholder.show()
        recyclerView.setInvisible()
    }

    /**
     * Switches the text list to recent items. It saves the menu type for categoryId, highlights
     * My, and filters the recent entries against currentItems. When there are no recent entries,
     * it shows the recent text placeholder and submits an empty list.
     */
    private fun onMyButtonClick() {
        viewModel.setMenuType(categoryId, StickerViewModel2.MenuType.MY)
        my_btn.alpha = 1f
        see_all_btn.alpha = 0.4f
        val recentItems = viewModel.getRecentItems(categoryId)
        if (recentItems.isNullOrEmpty()) {
            showRecentTextPlaceholder()
            decorationAdapter?.submitList(emptyList())
        } else {
            showRecyclerView()
            decorationAdapter?.submitList(retainMatchingItems(recentItems, currentItems))
        }
    }

    /**
     * Shows the whole pack again from currentItems and saves SEE_ALL as the menu type.
     */
    private fun onSeeAllClick() {
        viewModel.setMenuType(categoryId, StickerViewModel2.MenuType.SEE_ALL)
        my_btn.alpha = 0.4f
        see_all_btn.alpha = 1f
        decorationAdapter?.submitList(currentItems)
        showRecyclerView()
    }

    /**
     * 현재 팩의 전체 아이템 목록
     */
    private var currentItems: List<ElementContract> = emptyList()

    /**
     * 팩 아이템을 현재 데코 타입과 버튼 상태에 맞게 submitList
     */
    private fun bindPackItems(packInfo: ItemsProvider<ElementContract>) {
        // Text packs follow the saved menu type, and effect packs with a BodyItem layout merge
        // duplicate ids. Every other case submits the items unchanged.
        when (EffectCategory.fromValue(decoType)) {
            EffectCategory.TEXT -> {
                recyclerView.setHasFixedSize(false)
                recyclerView.setNestedScrollingEnabled(false)
                val history = viewModel.getRecentItems(categoryId)
                when (viewModel.getMenuType(categoryId)) {
                    StickerViewModel2.MenuType.MY -> {
                        viewModel.setMenuType(categoryId, StickerViewModel2.MenuType.MY)
                        my_btn.alpha = 1f; see_all_btn.alpha = 0.4f
                        if (history.isNullOrEmpty()) {
                            showRecentTextPlaceholder()
                            decorationAdapter?.submitList(emptyList())
                        } else {
                            showRecyclerView()
                            // The layout state is saved before submitList and restored after it,
                            // so the list keeps its scroll position when its contents are
                            // replaced.
                            val state = recyclerView.layoutManager?.onSaveInstanceState()
                            decorationAdapter?.submitList(retainMatchingItems(history, packInfo.items))
                            recyclerView.layoutManager?.onRestoreInstanceState(state)
                        }
                    }

                    StickerViewModel2.MenuType.SEE_ALL -> {
                        viewModel.setMenuType(categoryId, StickerViewModel2.MenuType.SEE_ALL)
                        my_btn.alpha = 0.4f; see_all_btn.alpha = 1f
                        val state = recyclerView.layoutManager?.onSaveInstanceState()
                        decorationAdapter?.submitList(packInfo.items)
                        recyclerView.layoutManager?.onRestoreInstanceState(state)
                        showRecyclerView()
                    }

                    // With no saved menu type, the default depends on history: no recent items
                    // opens See all, otherwise My. The choice is stored as the default for
                    // categoryId.
                    null -> {
                        if (history.isNullOrEmpty()) {
                            see_all_btn.alpha = 1f; my_btn.alpha = 0.4f
                            val state = recyclerView.layoutManager?.onSaveInstanceState()
                            decorationAdapter?.submitList(packInfo.items)
                            recyclerView.layoutManager?.onRestoreInstanceState(state)
                            viewModel.setDefaultMenuType(categoryId, StickerViewModel2.MenuType.SEE_ALL)
                        } else {
                            my_btn.alpha = 1f; see_all_btn.alpha = 0.4f
                            val state = recyclerView.layoutManager?.onSaveInstanceState()
                            decorationAdapter?.submitList(retainMatchingItems(history, packInfo.items))
                            recyclerView.layoutManager?.onRestoreInstanceState(state)
                            viewModel.setDefaultMenuType(categoryId, StickerViewModel2.MenuType.MY)
                        }
                    }
                }
                // Only text packs set currentItems, and the My and See all handlers read it.
                currentItems = packInfo.items
            }

            EffectCategory.EFFECT, EffectCategory.COVER_EFFECT -> {
                // Effect packs without a BodyItem layout are submitted unchanged.
                if (packInfo.layout !is ViewTypeItem.BodyItem) {
                    decorationAdapter?.submitList(packInfo.items)
                    return
                }
                val adapter = decorationAdapter ?: return
                // 같은 id 의 아이템을 하나로 합침
                val margedItems = packInfo.items
                    .filterIsInstance<StickerViewItem2>()
                    .groupBy {
                        it.id
                    }
                    .map {
                        // Only StickerViewItem2 items remain, grouped by id in first-seen order,
                        // and the first item of each group stands for the whole group. Example:
                        // ids [5, 5, 7] with isChecked [false, true, false] give [5 checked, 7
                        // unchecked].
                        val baseItem = it.value[0]
                        // The merged values are written into the first instance itself, so that
                        // object in packInfo.items changes as well.
                        baseItem.isChecked = it.value.any { item ->
                            item.isChecked
                        }
                        // isAdjust ends up true only for an adjustable item whose id equals
                        // updateAdjustItem.value.
                        if (baseItem.isAdjustable) {
                            baseItem.isAdjust = baseItem.id == viewModel.updateAdjustItem.value
                        } else {
                            baseItem.isAdjust = false
                        }
                        baseItem
                    }
                adapter.submitList(margedItems)
            }

            else -> {
                decorationAdapter?.submitList(packInfo.items)
            }
        }
    }

    /**
     * 최근 목록에 있는 아이템만 남겨 최근 목록 순서로 정렬
     */
    private fun retainMatchingItems(
        recentStickers: List<StickerViewItem2>,
        rawItems: List<ElementContract>
    ): List<ElementContract> {
        // Only StickerViewItem2 entries whose id is in the recent list are kept. They are
        // ordered as in that list, and isChecked is copied from the matching recent entry. Recent
        // ids [9, 3] with raw ids [3, 4, 9] give [9, 3]. If an id appears twice in the recent
        // list, its later position decides the order.
        val userStickerOrder = HashMap<Long, Int>()
        for ((index, item) in recentStickers.withIndex())
            userStickerOrder[item.id] = index

        return rawItems.filter {
            it.id in recentStickers.map { recent -> recent.id } && it is StickerViewItem2
        }.map { item ->
            recentStickers.find { it.id == item.id }?.let { recentItem ->
                (item as StickerViewItem2).isChecked = recentItem.isChecked
            }
            item
        }.sortedWith(compareBy { userStickerOrder[it.id] })
    }

    private fun filterOutEffectItems(packInfoList: List<ItemsProvider<ElementContract>>): List<ItemsProvider<ElementContract>> {
        // In simple style, packs with a FooterItem layout are removed, and packIndex then refers
        // to positions in the shortened list.
        return if (!viewModel.isSimpleStyle) {
            packInfoList
        } else {
            // FooterItem 팩은 제외
            packInfoList.filter { categoryInfo ->
                categoryInfo.layout !is ViewTypeItem.FooterItem
            }
        }
    }

    /**
     * Runs from a delayed post; the ?. skips the scroll when the synthetic lookup returns no
     * recyclerView.
     */
    private fun scrollRecyclerTo(position: Int) {
        recyclerView?.scrollToPosition(position)
    }

    private fun onPackBackClick() {
        stickerPackInfoLayout.setGone()
        viewModel.closePackInfo()
    }

    /**
     * Each toast appears only while the view model reports it should. It is marked as shown right
     * after being sent to toastEvents, so the view model's gate decides how often it can repeat.
     */
    private fun showFavoriteToast(isFavorited: Boolean) {
        if (isFavorited) {
            if (viewModel.shouldShowFavoriteOnToast()) {
                viewModel.toastEvents
                    .onNext(
                        ToastDisplay(
                            show = true,
                            type = ToastDisplay.DisplayType.TOP,
                            desc = getString(R.string.project_favorite_on_toast_desc),
                            displayMills = 2000L,
                            background = ColorConstant.FAVORITE_TOAST_BG_COLOR,
                            textColor = -1
                        )
                    )
                viewModel.markFavoriteOnToastShown()
            }
        } else {
            if (viewModel.shouldShowFavoriteOffToast()) {
                viewModel.toastEvents
                    .onNext(
                        ToastDisplay(
                            show = true,
                            type = ToastDisplay.DisplayType.TOP,
                            desc = getString(R.string.project_favorite_off_toast_desc),
                            displayMills = 2000L,
                            background = ColorConstant.FAVORITE_TOAST_BG_COLOR,
                            textColor = -1
                        )
                    )
                viewModel.markFavoriteOffToastShown()
            }
        }
    }

    /**
     * The Unit passed in from the click stream is ignored.
     */
    private fun onEffectDisableClick(unit: Unit) {
        viewModel.disabledItemClick.onNext(Unit)
    }

    /**
     * Applies a saved Parcelable to a layout manager. It must stay above layoutStateHolder,
     * because property initializers run in declaration order and the holder reads this value when
     * it is constructed.
     */
    private val stateRestorer: (RecyclerView.LayoutManager, Parcelable) -> Unit = { lm, state ->
        lm.onRestoreInstanceState(state)
    }

    /**
     * Receives the layout manager in setupPackList and the saved state that setupPackList fetches
     * from the view model.
     */
    private var layoutStateHolder = LayoutStateHolder<RecyclerView.LayoutManager, Parcelable, Unit>(stateRestorer)
}
