/*
 * Shows the sound packages from StoreSoundViewModel in a vertical list and opens the store detail
 * screen for a tapped package. onCreateView inflates the binding, onViewCreated wires the views
 * and then subscribes, and onDestroyView clears every subscription and drops the binding. The view
 * model stream feeds the adapter, and scroll requests arriving on EventBus move the list to the
 * package with the requested id.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.common.component.ListSpacingDecoration
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.quavetia.stuckyi.presentation.store.detail.StoreItemDetailActivity
import com.quavetia.stuckyi.presentation.store.seeall.StoreMixedPackageAdapter
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxbinding3.view.clicks

class StoreAudioListFragment : DaggerFragment() {
    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var audioStoreViewModel: StoreSoundViewModel
    /**
     * Non-null only between onCreateView and onDestroyView; getBinding throws outside that window.
     */
    private var binding: FragmentAudioStoreBinding? = null

    private lateinit var audioListAdapter: StoreMixedPackageAdapter

    /**
     * Cleared rather than disposed in onDestroyView, so it can take new subscriptions when the
     * view is recreated.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAudioStoreBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        subscribe()
    }

    /**
     * Passes a request only while a binding exists; the request itself is not inspected.
     */
    private fun isBindingReady(request: StoreSeeAllScrollRequest) = binding != null

    private fun scrollToPackage(request: StoreSeeAllScrollRequest) {
        // Every item is cast to StoreViewItem.Package; a null list or no matching id gives -1,
        // which leaves the scroll position alone.
        val position = audioListAdapter.currentList?.indexOfFirst {
            (it as StoreViewItem.Package).view.id == request.id
        } ?: -1

        if (position != -1) {
            binding?.audioList?.scrollToPosition(position)
        }
    }

    private val getBinding: FragmentAudioStoreBinding
        get() = binding!!

    private fun setupViews() {
        // take(1) makes the close button act on its first tap only.
        getBinding.close.clicks()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::popBackStack, Throwable::printStackTrace).addTo(disposables)

        audioListAdapter = StoreMixedPackageAdapter(requestManager)
        // throttleFirst keeps the first click in each 500 ms window, so a double tap opens one
        // detail screen.
        audioListAdapter.clicks
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::openDetail, Throwable::printStackTrace).addTo(disposables)

        getBinding.audioList.adapter = audioListAdapter
        getBinding.audioList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        getBinding.audioList.addItemDecoration(ListSpacingDecoration(betweenSpace = 20.dpToPxFloat(requireContext()).toInt()))
    }

    private fun popBackStack(unit: Unit) {
        parentFragmentManager.popBackStack()
    }

    private fun openDetail(holder: RecyclerView.ViewHolder) {
        // A holder position of -1 or one past the list makes getOrNull return null, and nothing
        // opens.
        val item = audioListAdapter.currentList?.getOrNull(holder.adapterPosition) as StoreViewItem.Package?
            ?: return

        // The group id comes from a repository lookup by the package view id and falls back to -1
        // when none is found.
        StoreItemDetailActivity.start(
            context = requireActivity(),
            fromProject = true,
            groupId = audioStoreViewModel.storeRepository.findItem(item.view.id)?.id ?: -1L,
            id = item.id,
            itemType = StoreItemType.SOUND,
            fromScreen = "music"
        )
    }

    private fun subscribe() {
        audioStoreViewModel.observeSoundPackages()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::submitList, Throwable::printStackTrace).addTo(disposables)

        // Scroll requests are handled on the main thread and only while the view exists.
        EventBus.observe(StoreSeeAllScrollRequest::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(::isBindingReady)
                .subscribe(::scrollToPackage).addTo(disposables)
    }

    private fun submitList(list: List<StoreViewItem.Package>) {
        audioListAdapter.submitList(list)
    }

    companion object {
        fun newInstance() = StoreAudioListFragment()
    }
}
