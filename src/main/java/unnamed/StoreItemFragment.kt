/*
 * Hosts one scrollable list of store items for a single StoreItemType, showing either the
 * favorites grouped by type or the contents of an opened sticker package. onViewCreated reads the
 * type, builds the layout manager, decoration and adapter, and routes the adapter's click streams
 * to handlers that forward to FavoritePanelViewModel. onStart subscribes to the view model's item
 * streams and to one pending scheme action. Each item emission runs updateDisableView, which fills
 * currentResult, and the click handlers and the adapter's selectable callback then read that
 * result. View-scoped subscriptions live in viewDisposables and start-scoped ones in
 * stopDisposables, so the two groups are torn down in onDestroyView and onStop.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.common.component.GridSpacingDecoration
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import unnamed.Outcome
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.scheme.CategoryTarget
import com.quavetia.stuckyi.data.scheme.HostSchemeRouter
import com.quavetia.stuckyi.data.scheme.IdListTarget
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Needs a "typeOrdinal" argument, which create supplies. Without it the type falls back to EFFECT
 * in onViewCreated.
 */
class StoreItemFragment : DaggerFragment() {

    companion object Factory {
        /**
         * Builds a fragment for one store type. The type travels as its enum ordinal and is mapped
         * back through StoreItemType.values() in onViewCreated.
         */
        fun create(type: StoreItemType): StoreItemFragment =
            StoreItemFragment().also { fragment ->
                fragment.arguments = Bundle().also {
                    // The same key is written again in onSaveInstanceState, and saved state takes
                    // precedence over arguments when the type is read back.
                    it.putInt("typeOrdinal", type.ordinal)
                }
            }
    }

    @Inject
    lateinit var favoriteViewModel: FavoritePanelViewModel

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    /**
     * Non-null only between onCreateView and onDestroyView. requireBinding throws outside that
     * window, while the binding?. calls in stream callbacks skip their work instead.
     */
    private var binding: FavoriteProjectItemBinding? = null
    /**
     * Built in onViewCreated. Its items list is the source that every click handler indexes into
     * by adapter position.
     */
    private var itemAdapter: EffectListAdapter? = null

    /**
     * Availability result for the current type, written by updateDisableView on each item update.
     * When it is a failure, clicks show a label instead of selecting, and isSelectable returns
     * true for every position.
     */
    private var currentResult: Outcome? = null

    /**
     * Also added to stopDisposables. It is held separately so subscribeFavorites can dispose the
     * previous scheme subscription before starting a new one.
     */
    private var combineDisposable: Disposable? = null

    /**
     * Lazy because requireActivity only works once the fragment is attached. The first use is in
     * onViewCreated.
     */
    private val glideManager: RequestManager by lazy {
        Glide.with(requireActivity())
    }

    /**
     * Lazy for the same reason, since it needs a context. It is only used to vibrate when an item
     * is dismissed.
     */
    private val loadingDialog: VibrationHelper by lazy {
        VibrationHelper(requireContext())
    }

    /**
     * Subscriptions tied to the view, such as adapter clicks and button clicks. They are cleared
     * in onDestroyView.
     */
    private val viewDisposables = CompositeDisposable()
    /**
     * Subscriptions tied to the started state, such as item streams and scheme actions. They are
     * cleared in onStop and rebuilt in onStart.
     */
    private val stopDisposables = CompositeDisposable()

    /**
     * Holds EFFECT until onViewCreated assigns the real type. onStart runs after that, so its
     * subscriptions already see the correct type.
     */
    private var itemType: StoreItemType = StoreItemType.EFFECT

    // Restores the list scroll position once the first items have been shown
    private var pendingRestore: LayoutStateHolder<Parcelable, Unit, Unit>? = createRestoreHolder()

    /**
     * The callback only touches the layout manager when a saved Parcelable is present. A null
     * state, meaning no saved scroll, leaves the list at its current position.
     */
    private fun createRestoreHolder(): LayoutStateHolder<Parcelable, Unit, Unit> =
        LayoutStateHolder { state: Parcelable?, _: Unit ->
            if (state != null) {
                binding?.itemList?.layoutManager?.onRestoreInstanceState(state)
            }
        }

    /**
     * STICKER pairs the favorites with the opened package's items. Every other type pairs them
     * with one constant empty list, so updateItems always takes the favorites branch for those
     * types.
     */
    private fun subscribeItems() {
        val itemsFlowable = if (itemType == StoreItemType.STICKER) {
            // combineLatest emits only after both sources have emitted. Each later emission from
            // either source re-emits the pair with the latest value from the other.
            Flowables.combineLatest(
                favoriteViewModel.favoriteViewItemsSubject.toFlowable(BackpressureStrategy.LATEST),
                favoriteViewModel.packageItemsSubject.toFlowable(BackpressureStrategy.LATEST)
            )
        } else {
            Flowables.combineLatest(
                favoriteViewModel.favoriteViewItemsSubject.toFlowable(BackpressureStrategy.LATEST),
                Flowable.just(emptyList<StoreSelectionItem>())
            )
        }

        // Results are moved to the main thread because updateItems changes views and the adapter.
        // Errors are printed, and the subscription then ends.
        val disposable = itemsFlowable.observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { updateItems(it) },
                { it.printStackTrace() }
            )
        disposable.addTo(stopDisposables)
    }

    /**
     * The pair holds the favorites by type plus the package items. A non-empty package list wins
     * and is shown with its header; otherwise the favorites for itemType are shown.
     */
    private fun updateItems(
        pair: Pair<Map<StoreItemType, StoreSelectionItem.GroupSelection>, List<StoreSelectionItem>>
    ) {
        val (state, packageItems) = pair
        // The header title comes from the first item, and only if it is a SingleSelection;
        // otherwise the title is set to null. The count text is the package size formatted into
        // the string resource, with a separator in front.
        if (packageItems.isNotEmpty()) {
            binding?.tvPackInfo?.text =
                (packageItems.first() as? StoreSelectionItem.SingleSelection)?.storeTitle
            binding?.tvPackInfoCount?.text = " \u00B7 " + String.format(
                requireContext().getString(R.string.store_item_detail_sticker_number),
                packageItems.size.toString()
            )
            // The animator is removed only when the header is about to appear, so the switch from
            // favorites to package contents happens without item animations.
            if (binding?.stickerPackInfoLayout?.isVisible == false) {
                binding?.itemList?.itemAnimator = null
            }
            binding?.stickerPackInfoLayout?.show()
            binding?.placeholderLayout?.setGone()
            itemAdapter?.items = packageItems
        } else {
            // Going back to favorites hides the header first. The default animator is restored on
            // a later message loop pass, after the hidden layout has been handled.
            if (binding?.stickerPackInfoLayout?.isVisible == true) {
                binding?.stickerPackInfoLayout?.setGone()
                binding?.stickerPackInfoLayout?.post {
                    resetItemAnimator()
                }
            }
            // The size of the favorites list decides whether the disable overlay can show. An
            // empty list keeps it hidden even when currentResult is a failure.
            val current = state[itemType]?.items ?: emptyList()
            updateDisableView(current.size)
            val filtered = state[itemType]?.items ?: emptyList()
            // The placeholder is visible only when the current type has no favorites. Its button
            // opens the store through sendStoreType.
            if (filtered.isNotEmpty()) {
                binding?.placeholderLayout?.setGone()
            } else {
                binding?.placeholderLayout?.show()
            }
            // For EFFECT, each package's isSelected flag is refreshed before the list is handed to
            // the adapter, so the adapter sees the current flags.
            if (itemType == StoreItemType.EFFECT) {
                val group = favoriteViewModel.primaryGroupTrim
                updateSenseTime(filtered, group?.id)
            }

            itemAdapter?.items = filtered

            // The saved scroll position is restored once, after the first favorites list reaches
            // the adapter. The holder is then dropped so later emissions keep the user's scroll
            // position.
            pendingRestore?.let {
                it.restore(Unit)
                pendingRestore = null
            }
        }
    }

    private fun resetItemAnimator() {
        binding?.itemList?.itemAnimator = DefaultItemAnimator()
    }

    /**
     * Handles at most one deep-link action per start. firstElement takes the first combined pair
     * of favorites and pending action, then completes.
     */
    private fun subscribeFavorites() {
        combineDisposable?.dispose()
        // The combination waits until both the favorites and a consumable action have emitted, so
        // an action is never handled against a list that has not loaded yet.
        val disposable = Flowable.combineLatest(
            favoriteViewModel.favoriteViewItemsSubject.toFlowable(BackpressureStrategy.LATEST),
            schemeDispatcher.observeConsumable()
        ) { state, action ->
            state to action
        }.firstElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { (state, pendingAction) ->
                    pendingAction.first.invoke(pendingAction.second) { action ->
                        when (action) {
                            is CategoryTarget -> {
                                // The handler returns false for any action it does not deal with:
                                // a landing that belongs to another type, a target that is not a
                                // CategoryTarget, or an unlisted landing. All other paths return
                                // true.
                                if (itemType.landingPosition() != action.landing) {
                                    return@invoke false
                                }
                                // When the type is currently unavailable, the action is consumed
                                // by showing the failure label, and nothing is selected.
                                if (currentResult?.isFailure == true) {
                                    showEditorMenu(
                                        (currentResult as Outcome.Failure).reason
                                    )
                                    return@invoke true
                                }
                                // Each branch finds the adapter index of the item matching the
                                // action's content, then passes that item to onItemClicked. Index
                                // -1 means no match, and getOrNull or the guard then skip the
                                // click.
                                when (action.landing) {
                                    // An IdListTarget supplies the id list. Any other
                                    // CategoryTarget gives an empty list, which can only match a
                                    // package whose viewItems list is also empty, because all
                                    // returns true on an empty list.
                                    HostSchemeRouter.EFFECT_PACK -> {
                                        val contentId =
                                            (action as? IdListTarget)?.contentIdList ?: emptyList()
                                        // While a package is open, the adapter holds the package
                                        // contents. It is switched back to this type's favorites
                                        // so the search runs over the PackageSelection entries.
                                        if (favoriteViewModel.hasPackageItems()) {
                                            itemAdapter?.items = state[itemType]?.items ?: emptyList()
                                        }
                                        // A package matches only when every one of its view item
                                        // ids appears in the target list. For example, a package
                                        // with ids 5 and 7 matches the target [5, 7, 9] but not
                                        // [5].
                                        val packItemIndex = itemAdapter?.items?.indexOfFirst {
                                            ((it as? StoreSelectionItem.PackageSelection)?.viewItems?.all { item ->
                                                contentId.contains(item.id)
                                            }
                                                ?: false)
                                        } ?: -1
                                        itemAdapter?.items?.getOrNull(packItemIndex)?.also { selectedItem ->
                                            favoriteViewModel.onItemClicked(selectedItem, null)
                                        }
                                    }
                                    // A single content id is matched if any view item of a
                                    // PackageSelection has that id. A missing id becomes -1L,
                                    // which matches only an item whose id is -1.
                                    HostSchemeRouter.EFFECT -> {
                                        val contentId = action.contentId ?: -1L
                                        val packItemIndex = itemAdapter?.items?.indexOfFirst {
                                            ((it as? StoreSelectionItem.PackageSelection)?.viewItems?.any { item ->
                                                item.id == contentId
                                            }
                                                ?: false)
                                        } ?: -1
                                        // The list is scrolled to the match before selecting it,
                                        // and the loading state is set to true only when an item
                                        // was actually found.
                                        if (packItemIndex > -1) {
                                            requireBinding().itemList.scrollToPosition(packItemIndex)
                                            itemAdapter?.items?.getOrNull(packItemIndex)
                                                ?.also { selectedItem ->
                                                    favoriteViewModel.onItemClicked(selectedItem, null)
                                                    favoriteViewModel.setLoadingState(
                                                        SingleStateObject(true)
                                                    )
                                                }
                                        }
                                    }
                                    // Text effects are matched through FilterSelection entries,
                                    // comparing the id of each view item's nested item against the
                                    // content id.
                                    HostSchemeRouter.TEXT_EFFECT -> {
                                        val contentId = action.contentId ?: -1L
                                        val packItemIndex = itemAdapter?.items?.indexOfFirst {
                                            ((it as? StoreSelectionItem.FilterSelection)?.viewItems?.any { item ->
                                                item.item.id == contentId
                                            }
                                                ?: false)
                                        } ?: -1
                                        if (packItemIndex > -1) {
                                            requireBinding().itemList.scrollToPosition(packItemIndex)
                                            itemAdapter?.items?.getOrNull(packItemIndex)
                                                ?.also { selectedItem ->
                                                    favoriteViewModel.onItemClicked(selectedItem, null)
                                                }
                                        }
                                    }
                                    else -> return@invoke false
                                }
                            }
                            else -> return@invoke false
                        }
                        // Reached after any CategoryTarget branch that did not return early,
                        // including when no matching item was found.
                        return@invoke true
                    }
                },
                { it.printStackTrace() }
            )
        // Stored in both places: the composite clears it in onStop, and the field lets a repeated
        // call dispose the earlier subscription first.
        disposable.addTo(stopDisposables)
        combineDisposable = disposable
    }


    /**
     * Primary tap on an item. The tapped position is looked up again in the adapter's current
     * list, and a position no longer in the list, such as -1, makes getOrNull return null and the
     * tap is ignored.
     */
    private fun onItemClick(itemClick: EffectListAdapter.ClickEvent) {
        val selectedItem =
            itemAdapter?.items?.getOrNull(itemClick.viewHolder.adapterPosition) ?: return

        // While the type is unavailable, every tap shows the failure label instead of selecting.
        if (currentResult?.isFailure == true) {
            showEditorMenu((currentResult as Outcome.Failure).reason)
            return
        }

        // An effect package marked by updateSenseTime is rejected with the EFFECT error label and
        // is not passed on.
        if (selectedItem is StoreSelectionItem.PackageSelection && selectedItem.isSelected) {
            mediaViewModel.showToast(
                MenuLabelProvider.ErrorLabelProvider.labelForMenu(EditorMenuType.EFFECT)
            )
            return
        }

        favoriteViewModel.onItemClicked(selectedItem, null)
    }

    /**
     * Vibrates only. The same secondClicks event then reaches toggleFavorite through the merged
     * stream set up in onViewCreated.
     */
    private fun onItemDismiss(itemClick: EffectListAdapter.ClickEvent) {
        loadingDialog.vibrate()
    }

    /**
     * Flips the favorite flag of the item at the tapped position. The callback turns the text it
     * receives into a top toast that stays for 2000 ms.
     */
    private fun toggleFavorite(itemClick: EffectListAdapter.ClickEvent) {
        val selectedItem =
            itemAdapter?.items?.getOrNull(itemClick.viewHolder.adapterPosition) ?: return
        favoriteViewModel.toggleFavorite(selectedItem, !selectedItem.isFavorite) {
            mediaViewModel.toastSubject.onNext(
                ToastDisplay(
                    true,
                    ToastDisplay.DisplayType.TOP,
                    desc = it,
                    displayMills = 2000,
                    background = ColorConstant.FAVORITE_TOAST_BG_COLOR,
                    textColor = -1
                )
            )
        }
    }

    /**
     * Publishes the item at the tapped position on adjustItemSubject. Positions outside the list
     * are ignored.
     */
    private fun onAdjustClick(itemClick: EffectListAdapter.ClickEvent) {
        val selectedItem =
            itemAdapter?.items?.getOrNull(itemClick.viewHolder.adapterPosition) ?: return
        favoriteViewModel.adjustItemSubject.onNext(selectedItem)
    }

    /**
     * Publishes this fragment's type on storeOpenSubject. The placeholder button click is
     * throttled to one event per 300 ms before it arrives here.
     */
    private fun sendStoreType(unit: Unit) {
        favoriteViewModel.storeOpenSubject.onNext(itemType)
    }

    /**
     * Clears the package items in the view model, which is how the package view is closed from its
     * header button.
     */
    private fun onStickerPackClick(unit: Unit) {
        favoriteViewModel.clearPackageItems()
    }

    /**
     * Filter for favorite sync states: they are applied only while the package header is visible,
     * since btnPackFavorite sits in that header.
     */
    private fun isFavoriteVisible(it: FavoriteChecker.FavoriteState) =
        binding?.stickerPackInfoLayout?.isVisible == true

    private fun applyFavorite(it: FavoriteChecker.FavoriteState) {
        requireBinding().btnPackFavorite.setFavorite(it.isFavorite)
    }

    /**
     * Picks the label for a failure. An EditorLabelProvider on the EFFECT type uses the EFFECT
     * menu, a FavoriteLabelProvider uses the FAVORITE menu, and any other case uses the type's own
     * editor menu type.
     */
    private fun showEditorMenu(menu: MenuLabelProvider) {
        val text = if (menu is MenuLabelProvider.EditorLabelProvider &&
            itemType == StoreItemType.EFFECT
        ) {
            menu.labelForMenu(EditorMenuType.EFFECT)
        } else if (menu is MenuLabelProvider.FavoriteLabelProvider) {
            menu.labelForMenu(EditorMenuType.FAVORITE)
        } else {
            itemType.editorMenuType()?.let {
                menu.labelForMenu(it)
            }
        }
        // No toast is shown when no label resulted, for example when the type has no editor menu
        // type.
        mediaViewModel.showToast(text ?: return)
    }

    /**
     * Marks effect packages that conflict with an existing detecting effect near the sync point.
     * Only EFFECT is handled; other types return at once.
     */
    private fun updateSenseTime(
        items: List<StoreSelectionItem>,
        groupId: Int?
    ) {
        if (itemType != StoreItemType.EFFECT) {
            return
        }
        // The checked window starts at pendingSyncStart and lasts TrimConstant.MIN_DURATION.
        // Unlike updateDisableView, it does not use pendingSyncEnd.
        val primaryStart = favoriteViewModel.pendingSyncStart
        val primaryEnd = primaryStart + TrimConstant.MIN_DURATION

        // True if any effect trim overlaps that window, has needDetection set on its source, and
        // has an id different from groupId. A null groupId excludes nothing.
        val hasPrimarySense = mediaViewModel.findTrims {
            it.type == TrimType.Effect &&
                    it.anchor.intersect(primaryStart, primaryEnd) &&
                    (it as GroupTrim).source.needDetection &&
                    groupId != it.id
        }.isNotEmpty()

        // Only PackageSelection entries whose first view item carries StickerViewItem data are
        // updated. All other entries keep whatever isSelected value they already had.
        items.filterIsInstance<StoreSelectionItem.PackageSelection>()
            .forEach { selected ->
                val storeItem = selected.viewItems.firstOrNull()
                val stickerData = (storeItem?.data as? StickerViewItem) ?: return@forEach
                val sticker = stickerData.item
                // A package is marked only when a conflicting trim exists and its sticker's
                // detection type uses sense time. A missing extension or detection type counts as
                // false.
                selected.isSelected =
                    hasPrimarySense && sticker.extension?.detectionType?.useSenseTime == true
            }
    }

    /**
     * The parameter receives the size of the current favorites list, not a type. The overlay is
     * shown only when the result is a failure and that count is above zero.
     */
    private fun updateDisableView(packageType: Int) {
        val primaryStart = favoriteViewModel.pendingSyncStart
        val primaryEnd = favoriteViewModel.pendingSyncEnd

        // Results are cached per type in stateByType. A cached result is reused without checking
        // the trims again.
        currentResult = if (favoriteViewModel.stateByType[itemType] != null) {
            favoriteViewModel.stateByType[itemType]!!
        } else {
            // FILTER and BRIDGE, and any type without a trim type, always count as available.
            // These results are not written to the cache.
            if (itemType == StoreItemType.FILTER || itemType == StoreItemType.BRIDGE) {
                Outcome.Success
            } else {
                // Otherwise the trims of the matching trim type are collected and checked against
                // the span from pendingSyncStart to pendingSyncEnd, with MIN_DURATION as the
                // minimum length.
                val type = itemType.trimType()
                if (type == null) {
                    Outcome.Success
                } else {
                    val available = mediaViewModel.findTrims { it.type == type }
                    val result = TrimAvailabilityChecker.check(
                        primaryStart,
                        TrimConstant.MIN_DURATION,
                        primaryEnd,
                        type,
                        available
                    )
                    // Only results from an actual trim check are cached. Whatever clears the cache
                    // lies outside this fragment.
                    favoriteViewModel.stateByType[itemType] = result
                    result
                }
            }
        }
        val disableView = requireBinding().disableView
        if (currentResult?.isFailure == true && packageType > 0) {
            disableView.show()
        } else {
            disableView.setGone()
        }
    }

    /**
     * Throws if called outside the view lifecycle, when binding is null.
     */
    private fun requireBinding() = binding!!

    /**
     * Passed to the adapter as its selectable callback. For EFFECT it is true while unavailable,
     * or for a PackageSelection marked by updateSenseTime.
     */
    private fun isSelectable(position: Int): Boolean {
        return if (itemType == StoreItemType.EFFECT) {
            if (currentResult?.isFailure == true) {
                true
            } else {
                val selectedItem =
                    itemAdapter?.items?.getOrNull(position) as? StoreSelectionItem.PackageSelection
                selectedItem?.isSelected ?: false
            }
        } else {
            // For non-effect types, every position gets the same answer, true only while
            // currentResult is a failure.
            currentResult?.isFailure == true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FavoriteProjectItemBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    /**
     * The binding is still set here because this fragment is the only code that nulls it, which
     * happens at the end of this method.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the view subscriptions but keeps the composite usable, so the next
        // onViewCreated can add to it again.
        viewDisposables.clear()
        // The scroll state is stored in the view model per type, so a recreated view restores it
        // through pendingRestore. When the layout manager returns no state, the old entry is
        // removed so stale state is not restored.
        requireBinding().itemList.layoutManager?.onSaveInstanceState()
            ?.also {
                favoriteViewModel.savedStates[itemType] = it
            } ?: favoriteViewModel.savedStates.remove(itemType)
        binding = null
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving the type means a recreated fragment reads it from saved state before falling back
        // to its arguments.
        outState.putInt("typeOrdinal", itemType.ordinal)
    }

    /**
     * Both subscriptions depend on itemType, which onViewCreated has already set by the time
     * onStart runs.
     */
    override fun onStart() {
        super.onStart()
        subscribeItems()
        subscribeFavorites()
    }

    /**
     * Stops item updates and any pending scheme handling. onStart rebuilds both, so each start can
     * consume one new action.
     */
    override fun onStop() {
        super.onStop()
        combineDisposable?.dispose()
        stopDisposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When a saved bundle exists, its getInt call with a default never returns null, so the
        // arguments are read only when there is no saved state.
        val typeOrdinal = savedInstanceState?.getInt("typeOrdinal", StoreItemType.EFFECT.ordinal)
            ?: arguments?.getInt("typeOrdinal", StoreItemType.EFFECT.ordinal)
            ?: StoreItemType.EFFECT.ordinal
        itemType = StoreItemType.values()[typeOrdinal]

        // Each type gets a pair of a layout manager and an optional decoration, and some types
        // also set the list padding as a side effect inside also.
        val (layoutManager, itemDecoration) = when (itemType) {
            StoreItemType.EFFECT -> {
                val effectWidth =
                    resources.getDimension(R.dimen.effect_deco_item_view_width)
                val horizontalSpace = DensityUtils.dpToPxInt(12.0f)
                val verticalSpace = DensityUtils.dpToPxInt(9.0f)
                // The gap is the screen width left after four item widths and both side paddings,
                // split over the three gaps between columns. For example, 1080 px minus 4 × 200 px
                // minus 2 × 36 px gives 208, and dividing by 3 gives 69 after toInt, which is then
                // passed through pixelToDp.
                val spacing = DensityUtils.pixelToDp(
                    (((DisplayUtil.getScreenSize().x - effectWidth * 4) - horizontalSpace.toFloat() - horizontalSpace.toFloat()) / 3).toInt()
                )

                GridLayoutManager(requireContext(), 4, GridLayoutManager.VERTICAL, false) to
                    GridSpacingDecoration(
                        spacing.toInt(),
                        7,
                        false,
                        false
                    ).also {
                        // clipToPadding set to false lets items scroll through the padding area
                        // instead of being cut off at the inner edge.
                        requireBinding().itemList.clipToPadding = false
                        requireBinding().itemList.setPadding(
                            horizontalSpace,
                            verticalSpace,
                            horizontalSpace,
                            verticalSpace
                        )
                    }
            }
            StoreItemType.FILTER -> {
                val effectWidth =
                    resources.getDimension(R.dimen.effect_deco_item_view_width)
                val horizontalSpace = DensityUtils.dpToPxInt(12.0f)
                val verticalSpace = DensityUtils.dpToPxInt(9.0f)
                val spacing = DensityUtils.pixelToDp(
                    (((DisplayUtil.getScreenSize().x - effectWidth * 4) - horizontalSpace.toFloat() - horizontalSpace.toFloat()) / 3).toInt()
                )

                GridLayoutManager(requireContext(), 4, GridLayoutManager.VERTICAL, false) to
                    GridSpacingDecoration(
                        spacing.toInt(),
                        7,
                        false,
                        false
                    ).also {
                        requireBinding().itemList.clipToPadding = false
                        requireBinding().itemList.setPadding(
                            horizontalSpace,
                            verticalSpace,
                            horizontalSpace,
                            verticalSpace
                        )
                    }
            }
            StoreItemType.TEXT -> {
                val effectWidth =
                    resources.getDimension(R.dimen.effect_deco_item_view_width)
                val horizontalSpace = DensityUtils.dpToPxInt(12.0f)
                val verticalSpace = DensityUtils.dpToPxInt(9.0f)
                val spacing = DensityUtils.pixelToDp(
                    (((DisplayUtil.getScreenSize().x - effectWidth * 4) - horizontalSpace.toFloat() - horizontalSpace.toFloat()) / 3).toInt()
                )

                GridLayoutManager(requireContext(), 4, GridLayoutManager.VERTICAL, false) to
                    GridSpacingDecoration(
                        spacing.toInt(),
                        7,
                        false,
                        false
                    ).also {
                        requireBinding().itemList.clipToPadding = false
                        requireBinding().itemList.setPadding(
                            horizontalSpace,
                            verticalSpace,
                            horizontalSpace,
                            verticalSpace
                        )
                    }
            }
            // Same four-column grid as the effect types, but the decoration receives 6 instead of
            // 7 as its second argument.
            StoreItemType.STICKER -> {
                val stickerWidth =
                    resources.getDimension(R.dimen.effect_deco_item_view_width)
                val horizontalSpace = DensityUtils.dpToPxInt(12.0f)
                val verticalSpace = DensityUtils.dpToPxInt(9.0f)
                val spacing = DensityUtils.pixelToDp(
                    (((DisplayUtil.getScreenSize().x - stickerWidth * 4) - horizontalSpace.toFloat() - horizontalSpace.toFloat()) / 3).toInt()
                )

                GridLayoutManager(requireContext(), 4, GridLayoutManager.VERTICAL, false) to
                    GridSpacingDecoration(
                        spacing.toInt(),
                        6,
                        false,
                        false
                    ).also {
                        requireBinding().itemList.clipToPadding = false
                        requireBinding().itemList.setPadding(
                            horizontalSpace,
                            verticalSpace,
                            horizontalSpace,
                            verticalSpace
                        )
                    }
            }
            // Single-column list with no decoration. null.also runs the padding setup and still
            // yields null as the decoration.
            StoreItemType.SOUND -> {
                LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false) to
                    null.also {
                        requireBinding().itemList.clipToPadding = false
                        requireBinding().itemList.setPadding(
                            0,
                            2.0f.dpToPx(requireContext()).toInt(),
                            0,
                            12.0f.dpToPx(requireContext()).toInt()
                        )
                    }
            }
            // Two-column grid whose spacing comes from the anonymous decoration below, plus 12 dp
            // side padding and 9 dp vertical padding.
            StoreItemType.BRIDGE -> {
                val horizontalSpace = 12.0f.dpToPx(requireContext()).toInt()
                val verticalSpace = 9.0f.dpToPx(requireContext()).toInt()
                // Half of this margin is given to each side of every inner edge, so two neighbours
                // together are one margin apart. For example, at 3× density 4 dp is 12 px, giving
                // 6 px per side.
                val margin = 4.0f.dpToPx(requireContext()).toInt()
                // Two-column grid: half spacing between items, none on the outer edges
                val itemDecoration = object : RecyclerView.ItemDecoration() {
                    private val spanCount = 2

                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        // This holds the adapter's total item count, and it is used to find the
                        // index of the last row.
                        val totalSpanCount = parent.adapter!!.itemCount
                        val itemPosition = parent.getChildAdapterPosition(view)
                        val spanIndex = (view.layoutParams as GridLayoutManager.LayoutParams).spanIndex

                        // Rows come from position divided by 2. With 5 items, positions 0 to 4
                        // fall in rows 0, 0, 1, 1 and 2, and the last row is (5 - 1) / 2 = 2.
                        val currentRow = itemPosition / spanCount
                        val lastRow = (totalSpanCount - 1) / spanCount

                        // The first row has no top offset and the last row has no bottom offset.
                        // With one row only, the first-row branch wins, so the bottom keeps margin
                        // / 2.
                        if (currentRow == 0) {
                            outRect.top = 0
                            outRect.bottom = margin / 2
                        } else if (currentRow == lastRow) {
                            outRect.top = margin / 2
                            outRect.bottom = 0
                        } else {
                            outRect.top = margin / 2
                            outRect.bottom = margin / 2
                        }

                        // The left column has no left offset and the right column has no right
                        // offset. With two spans, the middle else branch never applies.
                        if (spanIndex == 0) {
                            outRect.left = 0
                            outRect.right = margin / 2
                        } else if (spanIndex == spanCount - 1) {
                            outRect.left = margin / 2
                            outRect.right = 0
                        } else {
                            outRect.left = margin / 2
                            outRect.right = margin / 2
                        }
                    }
                }
                GridLayoutManager(requireContext(), 2, GridLayoutManager.VERTICAL, false) to
                    itemDecoration.also {
                        requireBinding().itemList.clipToPadding = false
                        requireBinding().itemList.setPadding(
                            horizontalSpace,
                            verticalSpace,
                            horizontalSpace,
                            verticalSpace
                        )
                    }
            }
            else -> GridLayoutManager(requireContext(), 4, GridLayoutManager.VERTICAL, false) to null
        }

        // Replacing the layout manager here means the pendingRestore set up below is applied to
        // this new manager.
        requireBinding().itemList.layoutManager = layoutManager
        itemDecoration?.let { requireBinding().itemList.addItemDecoration(it) }

        // Routes each adapter click stream: first clicks to onItemClick, third and second clicks
        // merged into toggleFavorite (second clicks vibrate first), and fourth clicks to
        // onAdjustClick. All go into viewDisposables.
        itemAdapter = EffectListAdapter(
            glideManager
        ).also { adapter ->
            (adapter.firstClicks
                    .subscribe(::onItemClick, Throwable::printStackTrace)).addTo(viewDisposables)

            // The adapter calls back into this fragment, so the answer always reflects the latest
            // currentResult and isSelected flags.
            adapter.selectable = ::isSelectable

            (Observable.merge(
                    adapter.thirdClicks,
                    adapter.secondClicks.doOnNext(::onItemDismiss)
                )
                    .subscribe(::toggleFavorite, Throwable::printStackTrace)).addTo(viewDisposables)

            (adapter.fourthClicks
                    .subscribe(::onAdjustClick, Throwable::printStackTrace)).addTo(viewDisposables)
        }
        // A fresh holder is created for each new view and attached to this type's stored scroll
        // state. updateItems applies it on the first favorites list.
        requireBinding().itemList.adapter = itemAdapter
        pendingRestore = createRestoreHolder()
        pendingRestore?.attach(favoriteViewModel.savedStates[itemType])

        ((requireBinding().placeholderButton).clicks()
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::sendStoreType, Throwable::printStackTrace)).addTo(viewDisposables)

        // STICKER only: the pack header button closes the package, clicks being throttled to one
        // per 100 ms, and sync-state emissions update the header's favorite button while the
        // header is visible.
        if (itemType == StoreItemType.STICKER) {
            ((requireBinding().btnStickerPack).clicks()
                    .throttleFirst(100L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(::onStickerPackClick, Throwable::printStackTrace)).addTo(viewDisposables)

            // The package is identified by the first adapter item, which must be a
            // SingleSelection. Otherwise the toggle does nothing.
            requireBinding().btnPackFavorite.setSelectListener observeSelectChange@{ isFavorite ->
                val item =
                    itemAdapter?.items?.getOrNull(0) as? StoreSelectionItem.SingleSelection
                        ?: return@observeSelectChange

                // Adding sends the ids of every SingleSelection currently shown, together with
                // that item's store id and sort index.
                if (isFavorite) {
                    val items = itemAdapter?.items ?: return@observeSelectChange
                    val contentIds = items.mapNotNull {
                        (it as? StoreSelectionItem.SingleSelection)?.viewItem?.id
                    }
                    favoriteViewModel.storeFavoriteRepository.addFavorite(
                        item.storeId,
                        contentIds,
                        StoreItemType.STICKER,
                        item.sortIndex
                    )
                } else {
                    // Removing needs only the store id and the type, not the content ids.
                    favoriteViewModel.storeFavoriteRepository.removeFavorite(
                        item.storeId,
                        StoreItemType.STICKER
                    )
                }
            }
            (favoriteViewModel.storeFavoriteSyncer.stateSubject
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(::isFavoriteVisible)
                    .subscribe(::applyFavorite, Throwable::printStackTrace)).addTo(viewDisposables)
        }
    }
}
