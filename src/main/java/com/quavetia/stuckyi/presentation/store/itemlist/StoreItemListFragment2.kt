/*
 * Lists store packages of one StoreItemType, read from saved state or the arguments and defaulting
 * to EFFECT. onViewCreated restores the type and calls setupRecyclerView. That method derives the
 * adapter layout, layout manager and spacing from the type, then subscribes to the view model's
 * package stream. onViewCreated also listens on the EventBus for scroll requests. Taps travel from
 * the adapter's clickSubject to onItemClick, which logs an analytics event and opens the detail
 * screen. Every subscription goes into one CompositeDisposable, which is cleared in onDestroyView
 * together with the binding.
 */
package com.quavetia.stuckyi.presentation.store.itemlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.common.component.ListSpacingDecoration
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.quavetia.stuckyi.presentation.store.detail.StoreItemDetailActivity
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import unnamed.EventTracker
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.EventBus
import unnamed.FragmentStoreItemListBinding
import unnamed.PackageGridItemDecoration
import unnamed.TwoColumnSpacingItemDecoration
import unnamed.StoreSeeAllScrollRequest
import io.reactivex.rxkotlin.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class StoreItemListFragment2 : DaggerFragment() {
    companion object {
        @JvmStatic
        fun newInstance(type: StoreItemType) = StoreItemListFragment2().apply {
            arguments = Bundle().apply {
                putInt("itemType", type.ordinal)
            }
        }

        /**
         * Maps the tapped holder back to its item by bindingAdapterPosition. NO_POSITION (-1)
         * makes getOrNull return null, so the tap is ignored.
         */
        private fun onItemClick(
            adapter: PackageListAdapter,
            fragment: StoreItemListFragment2,
            it: RecyclerView.ViewHolder
        ) {
            val pack = adapter.getItems()?.getOrNull(it.bindingAdapterPosition) ?: return
            // When no matching repository item is found, landing falls back to 0, and when query
            // is null, from falls back to an empty string.
            fragment.analyticsExecutor.logEvent(
                EventTracker.EventType.STORE_MAIN_PACKAGE_TAP,
                AnalyticsParam(
                    itemId = pack.id,
                    from = fragment.storeItemListViewModel.query ?: "",
                    landing = fragment.storeItemListViewModel.storeRepository.findItem(pack.view.id)?.id ?: 0
                )
            )

            // Passes the repository item id, or -1 when none is found, along with the package's
            // view id and type.
            StoreItemDetailActivity.start(
                fragment.requireContext(),
                fragment.storeItemListViewModel.isEditMode,
                fragment.storeItemListViewModel.storeRepository.findItem(pack.view.id)?.id ?: -1,
                pack.view.id,
                pack.type,
                fromScreen = fragment.storeItemListViewModel.query ?: ""
            )
        }

        private fun updateItems(
            fragment: StoreItemListFragment2,
            it: List<StoreViewItem.Package>
        ) {
            // Updates that arrive before setupRecyclerView has stored the adapter are dropped.
            fragment.adapter?.setItems(it)
        }

        private fun scrollToPackage(
            fragment: StoreItemListFragment2,
            it: StoreSeeAllScrollRequest
        ) {
            val adapter = fragment.adapter ?: return
            val targetId = it.id
            // A scroll request is matched against each item's view.id, not its own id.
            val index = adapter.getItems()?.indexOfFirst { it.view.id == targetId } ?: return

            // When no item has the requested id, the list does not scroll.
            if (index == -1) return

            // Reads _binding nullably, so a request after the view is gone does nothing instead of
            // throwing.
            fragment._binding?.itemListRecyclerView?.scrollToPosition(index)
        }

    }

    private var _binding: FragmentStoreItemListBinding? = null
    /**
     * Throws if used outside the span from onCreateView to onDestroyView.
     */
    private val binding get() = _binding!!
    @Inject
    lateinit var storeItemListViewModel: StoreItemListViewModel
    @Inject
    lateinit var requestManager: RequestManager
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher
    private var adapter: PackageListAdapter? = null
    private val disposables = CompositeDisposable()

    /**
     * Replaced in onViewCreated and saved in onSaveInstanceState so it survives recreation.
     */
    private var itemType: StoreItemType = StoreItemType.EFFECT

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentStoreItemListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose keeps the container usable, so subscriptions added when the
        // view is recreated still work.
        disposables.clear()
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("itemType", itemType.ordinal)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state takes priority over arguments. If both bundles are null, itemTypePosition is
        // null, and the type falls back to EFFECT below.
        val itemTypePosition = savedInstanceState?.getInt("itemType", StoreItemType.EFFECT.ordinal)
            ?: arguments?.getInt("itemType", StoreItemType.EFFECT.ordinal)

        // An ordinal outside the enum, for example 99, makes getOrNull return null, which also
        // falls back to EFFECT.
        itemType = itemTypePosition?.let { StoreItemType.values().getOrNull(it) }
            ?: StoreItemType.EFFECT

        setupRecyclerView()

        // Scroll requests are handled on the main thread, and errors are only printed.
        EventBus.observe(StoreSeeAllScrollRequest::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { scrollToPackage(this, it) },
                Throwable::printStackTrace
            )
            .addTo(disposables)
    }

    private fun setupRecyclerView() {
        // SOUND uses LINEAR and BRIDGE uses STAGGER. Every other type uses GRID, whose checkHolder
        // accepts any item type.
        val layoutType = when (itemType) {
            StoreItemType.SOUND -> PackageListAdapter.LayoutType.LINEAR
            StoreItemType.BRIDGE -> PackageListAdapter.LayoutType.STAGGER
            else -> PackageListAdapter.LayoutType.GRID
        }

        PackageListAdapter(
            requestManager = requestManager,
            viewLayoutType = layoutType
        ).let { adapter ->
            adapter.clickSubject.subscribe { onItemClick(adapter, this, it) }.addTo(disposables)
            // Kept so that updateItems and scrollToPackage can reach the adapter later.
            this.adapter = adapter

            binding.itemListRecyclerView.adapter = adapter
        }

        when (layoutType) {
            PackageListAdapter.LayoutType.STAGGER -> {
                // Two vertical columns whose items can have different heights.
                binding.itemListRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                binding.itemListRecyclerView.addItemDecoration(TwoColumnSpacingItemDecoration(16f, 10f, 19f))
            }
            PackageListAdapter.LayoutType.LINEAR -> {
                binding.itemListRecyclerView.run {
                    layoutManager = LinearLayoutManager(this@StoreItemListFragment2.context, LinearLayoutManager.VERTICAL, false)
                    // Sets 16dp of horizontal padding in pixels and keeps the existing top and
                    // bottom padding.
                    setPadding(16f.dpToPx(requireContext()).toInt(), binding.itemListRecyclerView.paddingTop, 16f.dpToPx(requireContext()).toInt(), binding.itemListRecyclerView.paddingBottom)
                }
                // Leaves 20dp, converted to pixels, between rows.
                binding.itemListRecyclerView.addItemDecoration(ListSpacingDecoration(betweenSpace = 20.dpToPxFloat(requireContext()).toInt()))
            }
            else -> {
                binding.itemListRecyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
                binding.itemListRecyclerView.addItemDecoration(PackageGridItemDecoration(16f, 10f, 19f))
            }
        }

        // Each list emitted for itemType replaces the adapter's items on the main thread.
        storeItemListViewModel.loadPackages(itemType)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { updateItems(this, it) }
            .addTo(disposables)
    }
}
