/*
 * Shows the picker's current selection as a horizontal thumbnail strip. Each view holder's clicks
 * are forwarded into the adapter's click subject, filtered, and mapped to the clicked LoaderItem.
 * That item is passed to MediaPickerViewModel.selectItem, whose callbacks add or remove bridge
 * entries from the bridge view model's recents. The view model's selectedItemsFlow replaces the
 * adapter's items on the main thread, scrolls to the end when the list grew, and refreshes the
 * video and photo counts. All subscriptions go into one CompositeDisposable that is cleared when
 * the view is destroyed and refilled when it is created again.
 */
package com.quavetia.stuckyi.presentation.loader

import android.widget.ImageView
import android.os.Bundle
import io.reactivex.rxkotlin.addTo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import unnamed.BaseListAdapter
import unnamed.VideoItemBinding
import unnamed.VideoLoaderBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.jakewharton.rxbinding3.view.clicks
import com.bumptech.glide.request.RequestOptions
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class VideoLoaderFragment : DaggerFragment() {
    @Inject
    lateinit var videoLoaderViewModel: MediaPickerViewModel

    @Inject
    lateinit var bridgeViewModel: BridgeViewModel

    @Inject
    lateinit var requestManager: RequestManager

    /**
     * clear() rather than dispose() keeps the container usable, so a recreated view can add new
     * subscriptions to it.
     */
    private val disposables = CompositeDisposable()

    /**
     * The adapter lives on the fragment, not the view, so it is reused when the view is recreated.
     */
    private var adapter: LoaderAdapter? = null
    private var _binding: VideoLoaderBinding? = null

    private var mode = MediaLoaderMode.createDefault()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = VideoLoaderBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Subscriptions are cleared before the binding is dropped, so no stream callback reaches
        // the binding once it is null.
        disposables.clear()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Saved state, when present, is read before the fragment arguments.
        val args = savedInstanceState ?: this.arguments
        if (args != null) {
            // If the chosen bundle lacks the key, the arguments are tried next, and failing both
            // the current mode is kept.
            mode = args.getParcelable<MediaLoaderMode>("modeKey")
                ?: this.arguments?.getParcelable<MediaLoaderMode>("modeKey") ?: mode
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        if (adapter == null) {
            adapter = LoaderAdapter(requestManager)
        }
        // The two filters drop clicks that arrive before items exist or while the holder has no
        // position (-1). Only then does getItemAt index the list. handleClick runs as a side
        // effect before the subscriber sees the item.
        adapter!!.click
            .filter(::isAdapterReady)
            .filter(::isValidPosition)
            .map(::getItemAt)
            .doOnNext(::handleClick)
            .subscribe(
                ::onItemSelected,
                ::printError,
            ).also { it.addTo(disposables) }

        binding.recyclerView.adapter = adapter

        // Updates touch views, so they are moved to the main thread first.
        videoLoaderViewModel.selectedItemsFlow
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(::onItemsUpdated)
            .subscribe()
            .also { it.addTo(disposables) }
    }

    private val binding: VideoLoaderBinding
        get() = _binding!!

    private fun getItemAt(holder: RecyclerView.ViewHolder): LoaderItem {
        // The !! holds here because isAdapterReady runs first in the click pipeline.
        return adapter?.items!![holder.bindingAdapterPosition]
    }

    private fun isAdapterReady(holder: RecyclerView.ViewHolder) = adapter?.items != null

    private fun isValidPosition(holder: RecyclerView.ViewHolder) =
        holder.bindingAdapterPosition >= 0

    private fun handleClick(item: LoaderItem) {
        // selectItem decides whether the item is added or removed. Both callbacks change the
        // recents list only for bridge entries, and plain video entries leave it untouched.
        videoLoaderViewModel.selectItem(
            item,
            removeCallback = {
                if (item is LoaderItem.BridgeEntry) {
                    bridgeViewModel.removeFromRecent(item)
                }
            },
            addCallback = {
                if (item is LoaderItem.BridgeEntry) {
                    bridgeViewModel.addToRecent(item)
                }
            },
        )

    }

    private fun onItemSelected(item: LoaderItem) {}

    private fun printError(e: Throwable) {
        e.printStackTrace()
    }

    private fun onItemsUpdated(newItems: List<LoaderItem>) {
        val oldItems = adapter?.items.orEmpty()
        // Example: going from 3 items to 4 scrolls to position 3, while an equal or smaller list
        // does not scroll.
        val shouldScrollToLast = oldItems.size < newItems.size

        adapter?.setItems(newItems)

        // Uses itemCount as it reads after setItems has been called.
        if (shouldScrollToLast) binding.recyclerView.scrollToPosition(adapter!!.itemCount - 1)

        // The counts come from the view model, not from the size of the list just shown.
        binding.videoCountTv.text = videoLoaderViewModel.videoCount.toString() + " Videos"
        binding.photoCountTv.text = videoLoaderViewModel.imageCount.toString() + " Photos"
        adapter?.notifyDataSetChanged()
    }

    private class LoaderAdapter(
        private val requestManager: RequestManager,
    ) : BaseListAdapter<LoaderItem, VideoViewHolder>() {
        /**
         * Collects clicks from every holder: each holder's subject is subscribed into this one
         * when the holder is created.
         */
        val click: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

        init {
            // Stable ids from LoaderItem.stableId let RecyclerView match holders to items across
            // notifyDataSetChanged.
            setHasStableIds(true)
        }

        override fun onBindViewHolder(
            holder: VideoViewHolder,
            position: Int,
        ) {
            val items = this.items
            if (items != null) {
                holder.bind(items[position])
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): VideoViewHolder {
            return VideoViewHolder.create(parent, requestManager).also { holder ->
                holder.subject.subscribe(click)
            }
        }

        override fun getItemId(position: Int): Long {
            val items = this.items
            // Returns -1 when there are no items, the same value as RecyclerView.NO_ID.
            return if (items != null) items[position].stableId else -1L
        }
    }

    class VideoViewHolder(
        private val binding: VideoItemBinding,
        private val requestManager: RequestManager,
    ) : RecyclerView.ViewHolder(binding.root) {
        val subject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

        fun bind(item: LoaderItem) {
            val videoItem = when (item) {
                is LoaderItem.VideoItemEntry -> {
                    // Glide's frame option takes microseconds, so this shows the frame 1 ms into
                    // the video.
                    requestManager
                        .load(FileUri.getOrCreate(item.videoItem.path).uri)
                        .apply(
                            RequestOptions()
                                .frame(1000L),
                        ).centerCrop()
                        .into(binding.thumbIv as ImageView)
                    item.videoItem
                }
                is LoaderItem.BridgeEntry -> {
                    // Bridge entries show their stored thumbnail as a bitmap, but the
                    // item.videoItem read below still triggers the lazy file read on first bind.
                    requestManager.asBitmap()
                        .load(FileUri.getOrCreate(item.item.thumbnailPath).uri)
                        .centerCrop()
                        .into(binding.thumbIv as ImageView)
                    item.videoItem
                }
            }

            // Duration and gradient are shown only for videos; for images the text is also cleared
            // so a reused holder shows no stale duration.
            if (videoItem.type == MediaItemType.VIDEO) {
                binding.durationTv.show()
                binding.durationTv.text = videoItem.formattedDuration
                binding.thumbGradation.show()
            } else {
                binding.durationTv.setGone()
                binding.durationTv.text = ""
                binding.thumbGradation.setGone()
            }

            // Each click is mapped to the holder itself, so the position is looked up at click
            // time rather than bind time.
            itemView.clicks().map {
                this
            }.subscribe(subject)
        }

        companion object {
            fun create(
                parent: ViewGroup,
                requestManager: RequestManager,
            ) =
                VideoItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false,
                ).let {
                    VideoViewHolder(it, requestManager)
                }
        }
    }

    companion object {
        fun newInstance(mode: MediaLoaderMode): VideoLoaderFragment {
            return VideoLoaderFragment().apply {
                arguments = Bundle().apply {
                    // Stored under the same "modeKey" that onViewCreated reads back.
                    putParcelable("modeKey", mode)
                }
            }
        }
    }

}
