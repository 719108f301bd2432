/*
 * Shows a two-column grid of store packages streamed from the view model and opens a detail screen
 * when an item is tapped. Three flags arrive through fragment arguments, are read in onViewCreated
 * and are passed on to the detail screen. All subscriptions go into one CompositeDisposable that
 * is cleared when the view is destroyed. The view-bound streams are back clicks, item clicks,
 * package updates and scroll requests. When result handling is on, an OK result from the detail
 * screen is sent to the view model as a scheme action.
 */
package unnamed

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.quavetia.stuckyi.presentation.store.detail.StoreItemDetailActivity
import com.quavetia.stuckyi.presentation.store.seeall.StoreMixedPackageAdapter
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.rxkotlin.addTo

class StoreSeeAllFragment : DaggerFragment() {

    /**
     * Set only between onCreateView and onDestroyView; requireBinding throws outside that window.
     */
    private var binding: StoreSeeAllBinding? = null
    private lateinit var stockListAdapter: StoreMixedPackageAdapter
    private var fromProject = false
    private var useItemSetResultCallable = false
    private var fromCreateProject = false


    @Inject
    lateinit var requestManager: RequestManager
    @Inject
    lateinit var bridgeStoreViewModel: StoreViewModel
    private val disposables = CompositeDisposable()
    val viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Acts only on RESULT_OK; the scheme action extra, which may be null, is passed as is.
     */
    private val resultCallback: (ActivityResult) -> Unit = {
        if (it.resultCode == Activity.RESULT_OK) {
            bridgeStoreViewModel.handleSchemeAction(it.data?.getParcelableExtra<SchemeAction>("keyUseItemResultData"))
        }
    }
    /**
     * Registered while the fragment is being constructed, because registration must happen before
     * the fragment is created; it is dropped in onViewCreated when results are not used.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = registerForActivityResult(StartActivityForResult()) { onActivityResult(it) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = StoreSeeAllBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing, rather than disposing, leaves the container usable for the subscriptions added
        // when the view is created again.
        disposables.clear()
        binding = null
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the arguments, which survive re-creation. A missing key or
        // missing bundle gives false.
        fromProject = arguments?.getBoolean(
            FROM_PROJECT, false
        ) ?: false
        useItemSetResultCallable =
            arguments?.getBoolean(
                USE_ITEM_SET_RESULT_CALLABLE, false
            ) ?: false
        fromCreateProject =
            arguments?.getBoolean(
                FROM_CREATE_PROJECT, false
            ) ?: false
        // Without result handling the launcher is unregistered and set to null, so detail screens
        // are started with a null launcher.
        if (!useItemSetResultCallable) {
            resultLauncher?.unregister()
            resultLauncher = null
        }
        setupViews()
        observeViewModel()
    }

    private fun observeViewModel() {
        bridgeStoreViewModel.observeBridgePackages()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                this::updateStockList,
                Throwable::printStackTrace
            ).addTo(disposables)

        EventBus.observe(StoreSeeAllScrollRequest::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { binding != null }
            .forEach { scrollToItem(it) }
            .addTo(disposables)
    }

    private fun scrollToItem(scrollRequest: StoreSeeAllScrollRequest) {
        // Finds the first item whose view id matches the request. Example: ids [4, 7, 9] and a
        // request for 7 give position 1. A null list or no match gives -1, and then nothing
        // scrolls.
        val scrollPos = stockListAdapter.getItems()?.indexOfFirst {
            it.view.id == scrollRequest.id
        } ?: -1
        if (scrollPos != -1) {
            binding?.rcItem?.scrollToPosition(scrollPos)
        }
    }

    private fun updateStockList(viewItems: List<StoreViewItem.Package>) {
        stockListAdapter.submitList(viewItems)
    }

    private fun onActivityResult(result: ActivityResult) {
        resultCallback(result)
    }

    private fun requireBinding() = binding!!

    private fun setupViews() {
        // take(1) lets the back button act only once per view.
        requireBinding().btnBack.clicks()
            .take(1L)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ::onCloseClicked,
                Throwable::printStackTrace
            )
            .addTo(disposables)

        stockListAdapter = StoreMixedPackageAdapter(requestManager)
        // throttleFirst passes the first click and drops any others within 500 ms, so rapid taps
        // open only one detail screen.
        stockListAdapter.clicks
            .throttleFirst(
                500,
                TimeUnit.MILLISECONDS
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ::onItemClicked,
                Throwable::printStackTrace
            )
            .addTo(disposables)

        requireBinding().rcItem.apply {
            adapter = stockListAdapter
            // Two vertical staggered columns, matching the span count of 2 given to the spacing
            // decoration.
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            addItemDecoration(
                GridSpacingItemDecoration(
                    2,
                    10f,
                    12f,
                    true
                )
            )
        }
    }

    private fun onCloseClicked(unit: Unit) {
        parentFragmentManager.popBackStack()
    }

    private fun onItemClicked(holder: RecyclerView.ViewHolder) {
        // adapterPosition is -1 once the item has been removed; getOrNull then returns null and
        // the click is ignored.
        stockListAdapter.getItems()?.getOrNull(holder.adapterPosition)?.let {
            // The item is looked up in the repository by its view id; if no item is found, -1 is
            // passed as the id.
            StoreItemDetailActivity.start(
                requireActivity(),
                fromProject,
                bridgeStoreViewModel.storeRepository.findItem(it.view.id)?.id ?: -1L,
                it.id,
                StoreItemType.BRIDGE,
                fromScreen = "stock",
                useItemSetResultCallable = useItemSetResultCallable,
                isFromCreateProject = fromCreateProject,
                launcherResult = resultLauncher,
            )
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    companion object Factory {
        private const val FROM_PROJECT = "fromProject"
        private const val USE_ITEM_SET_RESULT_CALLABLE = "useItemSetResultCallable"
        private const val FROM_CREATE_PROJECT = "fromCreateProject"

        /**
         * The flags are stored as arguments so they survive re-creation of the fragment;
         * onViewCreated reads them back.
         */
        fun create(
            fromProject: Boolean,
            useItemSetResultCallable: Boolean,
            fromCreateProject: Boolean,
        ) = StoreSeeAllFragment().apply {
            arguments = Bundle().apply {
                putBoolean(FROM_PROJECT, fromProject)
                putBoolean(USE_ITEM_SET_RESULT_CALLABLE, useItemSetResultCallable)
                putBoolean(FROM_CREATE_PROJECT, fromCreateProject)
            }
        }
    }
}
