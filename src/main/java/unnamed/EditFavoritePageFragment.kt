/*
 * Shows the favorite packages of one category in a two-column list and lets the user switch into a
 * selection mode to pick packages and delete them. onViewCreated builds the adapter first, then
 * wires view-model and adapter streams, then click streams, and every stored subscription goes
 * into one CompositeDisposable that is cleared when the view is destroyed. Selection mode comes
 * from checkedEvents, shows or hides the bottom bar and resets the adapter's selection. The
 * selected count sets the delete button's alpha, which in turn decides whether confirm clicks
 * pass, and a confirmed dialog hands the selected items to updateFavorites.
 */
package unnamed

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.RequestManager
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.quavetia.stuckyi.presentation.store.detail.StoreItemDetailActivity
import com.quavetia.stuckyi.presentation.store.itemlist.EditFavoriteCategoryType
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject
import unnamed.EventTracker.EventType

class EditFavoritePageFragment : DaggerFragment() {

    private var _binding: FragmentEditFavoriteBinding? = null
    /**
     * checkNotNull throws IllegalStateException if the binding is read before onCreateView or
     * after onDestroyView; scrollToPackage reads _binding directly so a late event is skipped
     * instead.
     */
    private val binding get() = checkNotNull(_binding)

    /**
     * Decides both which favorites are loaded and which layout manager and decoration the list
     * gets; newInstance is what sets it.
     */
    private var categoryType: EditFavoriteCategoryType = EditFavoriteCategoryType.ALL

    private var adapter: StorePackageAdapter? = null

    private val disposables = CompositeDisposable()

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var editFavoriteViewModel: EditFavoriteViewModel

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    private var dialog: ConfirmDialog? = null

    /**
     * Holds the last count given to setSelectedCount so onResume can send it again after updates
     * were skipped while paused.
     */
    private var selectedCount: Int = 0
    private var isResumed: Boolean = false

    companion object {
        @JvmStatic
        fun newInstance(type: EditFavoriteCategoryType): EditFavoritePageFragment =
            EditFavoritePageFragment().apply {
                categoryType = type
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEditFavoriteBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposables are cleared before the binding is nulled, so no subscriber can run against a
        // released view.
        disposables.clear()
        dialog = null
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        // Re-sends the stored count, because updateSelectionState drops every update that arrives
        // while the fragment is paused.
        updateSelectionState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupRecyclerView must come first: bindObservers reads adapter?.selectedCountRelay, and
        // with a null adapter that subscription would be skipped without any error.
        setupRecyclerView()
        bindObservers()
        setupClickListeners()
    }

    private fun bindObservers() {
        // 즐겨찾기 선택 모드 상태 observe
        editFavoriteViewModel.checkedEvents
            .hide()
            .subscribe(::applySelectionMode)
            .addTo(disposables)

        // 선택된 아이템 개수 업데이트
        adapter?.selectedCountRelay
            ?.subscribe(::updateDeleteButton)
            ?.addTo(disposables)

        // scroll to target danpackage
        EventBus.observe(StoreSeeAllScrollRequest::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::scrollToPackage, Throwable::printStackTrace)
            .addTo(disposables)
    }

    // MARK: - observer binder function

    private fun applySelectionMode(isChecked: Boolean) {
        adapter?.setSelectionMode(isChecked)

        if (isChecked) binding.bottomLayout.show()
        else binding.bottomLayout.setGone()

        // Selection is reset both when entering and when leaving selection mode, so a new session
        // always starts empty.
        adapter?.clearSelection()
    }

    private fun updateDeleteButton(selectedCount: Int?) {
        binding.apply {
            val deleteBtnName: String
            // With 0 the button is dimmed and shows the plain label; with 3 it becomes fully
            // opaque and the label is formatted with 3.
            if (selectedCount == 0) {
                deleteLayout.alpha = 0.4f
                deleteText.alpha = 0.3f
                deleteBtnName = requireContext().getString(R.string.delete_btn)
            } else {
                deleteLayout.alpha = 1.0f
                deleteText.alpha = 1.0f
                deleteBtnName =
                    requireContext().getString(R.string.store_favorite_edit_delete_btn).format(selectedCount)
            }
            deleteText.text = deleteBtnName
        }
    }

    private fun scrollToPackage(event: StoreSeeAllScrollRequest) {
        // find target data position
        val pos = adapter?.items?.indexOfFirst {
            it.view.id == event.id
        }?.takeIf { it != -1 } ?: return
        _binding?.itemListRv?.scrollToPosition(pos)
    }

    // MARK: - local function

    private fun setSelectedCount(selectedCount: Int) {
        this.selectedCount = selectedCount
        updateSelectionState()
    }

    private fun showDeleteDialog() {
        context?.let {
            val description = it.getString(R.string.store_favorite_edit_delete_popup_desc)
            val builder = ConfirmDialog.Builder(it, description)
            builder.setCancelButton(getString(R.string.cancel_btn)) { view -> onPopupCancel(view) }
            builder.setConfirmButton(getString(R.string.ok_btn), Color.parseColor("#ff1146"), ::confirmDelete)
            ConfirmDialog(builder)
                .apply {
                    // The dialog is kept in a field so onDestroyView can drop the reference
                    // together with the view.
                    dialog = this
                    show()
                }
        }
    }

    private fun confirmDelete(view: View) {
        // The selected items are sent before selection mode is switched off in the view model.
        adapter?.let { editFavoriteViewModel.updateFavorites(it.selectedItems) }
        editFavoriteViewModel.setChecked(false)
    }

    private fun navigateToStoreHome() {
        editFavoriteViewModel.cancelEvents.onNext(Unit)
    }

    // MARK: - SetUp

    private fun updateSelectionState() {
        // While paused, updates are dropped instead of queued; onResume sends the latest stored
        // count.
        if (!isResumed) return

        // allowEditEvents gets true only when the count is 0; for example, after 5 items load it
        // gets false and selectedCount gets 5.
        editFavoriteViewModel.allowEditEvents.onNext(selectedCount == 0)
        editFavoriteViewModel.selectedCount.onNext(selectedCount)
    }

    private fun setupRecyclerView() {
        adapter = StorePackageAdapter(
            requestManager = requestManager,
            isSpanMode = (categoryType == EditFavoriteCategoryType.BRIDGE)
        ).also { adapter ->
            adapter.clickRelay
                .subscribe { holder ->
                    onItemClick(
                        adapter = adapter,
                        holder = holder
                    )
                }
                .addTo(disposables)

            // Counts reach tabPosition only while the fragment is resumed; isResumedPredicate
            // ignores the count itself.
            adapter.selectedCountRelay
                .filter(::isResumedPredicate)
                .subscribe(editFavoriteViewModel.tabPosition)
        }

        binding.itemListRv.adapter = adapter

        // With no item animator, item changes such as selection toggles redraw without animation.
        binding.itemListRv.itemAnimator = null

        // Both branches use two columns and the same 16, 10 and 19 dp spacing; BRIDGE gets a
        // staggered layout so items may differ in height.
        if (categoryType == EditFavoriteCategoryType.BRIDGE) {
            binding.itemListRv.layoutManager =
                StaggeredGridLayoutManager(
                    2,
                    StaggeredGridLayoutManager.VERTICAL
                )

            // add decorator
            binding.itemListRv.addItemDecoration(
                TwoColumnSpacingItemDecoration(
                    16f,
                    10f,
                    19f
                )
            )
        } else {
            binding.itemListRv.layoutManager =
                GridLayoutManager(requireContext(), 2)

            // item decorator
            binding.itemListRv.addItemDecoration(
                PackageGridItemDecoration(
                    paddingDp = 16f,
                    itemPaddingDp = 10f,
                    infoPaddingDp = 19f
                )
            )
        }

        // observe packages
        editFavoriteViewModel.loadFavoritePackages(categoryType)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onItemsLoaded)
            .addTo(disposables)
    }

    // MARK: - Handler

    private fun onItemClick(adapter: StorePackageAdapter, holder: RecyclerView.ViewHolder) {
        // In selection mode a tap only toggles that position; otherwise it opens the detail
        // screen.
        if (adapter.isSelectionMode()) {
            // 편집모드일 경우 selection 에 item 추가/제거
            adapter.toggleSelection(holder.bindingAdapterPosition)
        } else {
            // 아닐경우 상세뷰 진입
            adapter.items?.getOrNull(holder.bindingAdapterPosition)
                ?.apply {
                    analyticsExecutor.logEvent(
                        EventType.STORE_MAIN_PACKAGE_TAP,
                        AnalyticsParam(
                            itemId = id,
                            from = "favorite",
                            position = 0
                        )
                    )

                    // groupId falls back to -1L when the repository lookup finds no item for the
                    // package's view id.
                    StoreItemDetailActivity.start(
                        context = requireContext(),
                        fromProject = false,
                        groupId = editFavoriteViewModel.storeRepository.findItem(view.id)?.id ?: -1L,
                        id = view.id,
                        itemType = type,
                        editCategoryType = categoryType,
                        fromScreen = "favorite",
                        isFromFavorite = true
                    )
                }
        }
    }

    private fun isResumedPredicate(count: Int?): Boolean = isResumed

    private fun onItemsLoaded(items: List<StoreViewItem.Package>) {
        adapter?.items = items

        // After the list is replaced, its count is read again so the view model matches
        // the new items.
        setSelectedCount(adapter?.itemCount ?: 0)

        // Only one of the empty layout and the list is visible at a time.
        if (items.isEmpty()) {
            binding.emptyLayout.show()
            binding.itemListRv.setGone()
        } else {
            binding.emptyLayout.setGone()
            binding.itemListRv.show()
        }
    }

    private fun setupClickListeners() {
        binding.cancelLayout
            .clicks()
            .subscribe(::onCancelClicked)
            .addTo(disposables)

        // Clicks pass only when updateDeleteButton has set full alpha, which happens only for a
        // count other than 0, so tapping the dimmed button does nothing.
        binding.confirmLayout
            .clicks()
            .filter(::isConfirmEnabled)
            .subscribe(::onDeleteClicked)
            .addTo(disposables)

        // A true event selects every item and a false event clears the selection.
        editFavoriteViewModel.confirmEvents
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onSelectionModeChanged)
            .addTo(disposables)

        binding.lookAroundLayout
            .clicks()
            .subscribe(::onLookAroundClicked)
            .addTo(disposables)
    }

    private fun onSelectionModeChanged(isChecked: Boolean) {
        if (isChecked) {
            adapter?.selectAll()
        } else {
            adapter?.clearSelection()
        }
    }

    private fun onDeleteClicked(unit: Unit) {
        showDeleteDialog()
    }

    private fun onLookAroundClicked(unit: Unit) {
        navigateToStoreHome()
    }

    private fun onCancelClicked(unit: Unit) {
        editFavoriteViewModel.setChecked(false)
    }

    private fun isConfirmEnabled(unit: Unit): Boolean {
        // Exact float comparison works because the alpha is only ever assigned the literals 0.4f
        // and 1.0f.
        return binding.deleteLayout.alpha == 1.0f
    }

    /**
     * Cancelling the popup leaves the selection and selection mode unchanged.
     */
    private fun onPopupCancel(view: View) {
        // noop
    }
}
