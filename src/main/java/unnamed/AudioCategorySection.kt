/*
 * Shows a horizontally scrolling, page-snapping row of audio categories inside an outer section
 * list, and reports item taps as events. bind sets up the inner adapter, layout manager, spacing
 * decoration, snap helper and scroll listener once per holder. On every call it then replaces the
 * items and reapplies any savedState. Taps travel from an item holder's onClick through
 * clickHandler into clickSubject, tagged with this section and the tapped item's adapter position.
 * When scrolling stops, the layout manager's saved state is handed to restoreCallback.
 */
package unnamed

import com.bumptech.glide.load.engine.DiskCacheStrategy
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.LambdaSpacingDecoration
import com.quavetia.stuckyi.extension.dpToPx
import com.fendezo.vitacn.R

class AudioCategorySection(
    private val binding: ItemAudioCategoryBinding
) : SectionViewHolder<AudioBannerViewData>(binding.root) {

    /**
     * Subscribers receive only taps made after they subscribe, since a PublishSubject replays
     * nothing.
     */
    val clickSubject: Subject<AudioBannerItemClickEvent> = PublishSubject.create()

    /**
     * The adapter gives this same handler to every item holder it creates. adapterPosition is read
     * at tap time, so it can be RecyclerView.NO_POSITION while the item is being removed.
     */
    private val clickHandler: (
        RecyclerView.ViewHolder
    ) -> Unit = { holder: RecyclerView.ViewHolder ->

        clickSubject.onNext(
            AudioBannerItemClickEvent(
                viewHolder = this,
                subListPosition = holder.adapterPosition
            )

        )

    }

    /**
     * Created on the first bind and kept for the life of this holder, so the RecyclerView setup
     * below runs only once. Repeating it would stack extra decorations, snap helpers and scroll
     * listeners.
     */
    private var adapter: AudioCategoryAdapter? = null

    fun bind(data: AudioBannerViewData, requestManager: RequestManager) {
        if (adapter == null) {
            adapter = AudioCategoryAdapter(requestManager, clickHandler).also {
                binding.recyclerView.adapter = it
                binding.recyclerView.layoutManager =
                    LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
                // Each item gets half the spacing on both sides, so two neighbours end up a full
                // itemSpacing apart.
                binding.recyclerView.addItemDecoration(
                    LambdaSpacingDecoration(
                        leftSpace = { _, _ -> itemSpacing / 2 },
                        rightSpace = { _, _ -> itemSpacing / 2 }
                    )
                )

                // Makes each fling settle with a single item snapped into place.
                androidx.recyclerview.widget.PagerSnapHelper().also { snapHelper ->
                    snapHelper.attachToRecyclerView(binding.recyclerView)
                }

                binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Hands the scroll position over once scrolling has stopped
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            restoreCallback.invoke(
                                this@AudioCategorySection,
                                recyclerView.getLayoutManager()
                                    ?.onSaveInstanceState()
                            )
                        }
                    }
                })
            }
        }
        // Runs on every bind, including rebinds with new data, so the row always shows
        // data.categoryList.
        adapter?.setItems(data.categoryList)

        // Applied after the items are set so the layout manager restores its position against the
        // new list.
        savedState?.let {
            binding.recyclerView.layoutManager?.onRestoreInstanceState(it)
        }
    }

    class AudioCategoryAdapter(
        private val requestManager: RequestManager,
        private val clickEvent: (RecyclerView.ViewHolder) -> Unit
    ) : BaseListAdapter<CategoryModel, AudioCategoryItemViewHolder>() {

        init {
            // Stable ids let RecyclerView match items across setItems calls; getItemId takes them
            // from the category id.
            setHasStableIds(true)
        }

        override fun onBindViewHolder(holder: AudioCategoryItemViewHolder, position: Int) {
            // A position outside the current list, or a null list, leaves the holder showing its
            // previous contents.
            getItems()?.getOrNull(position)?.let {
                holder.bind(it, requestManager)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioCategoryItemViewHolder {
            return AudioCategoryItemViewHolder
                .create(parent)
                .apply {
                    // Every holder gets the same callback, which passes back the holder itself so
                    // the section can read its position.
                    onClick = clickEvent
                }
        }

        override fun getItemId(position: Int): Long {
            // Out-of-range positions yield -1L. Category ids must be unique for stable ids to
            // work.
            return getItems()?.getOrNull(position)?.id ?: -1L
        }

    }

    class AudioCategoryItemViewHolder(
        private val binding: ItemAudioCategoryItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        companion object {
            fun create(parent: ViewGroup): AudioCategoryItemViewHolder {
                val binding = ItemAudioCategoryItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                return AudioCategoryItemViewHolder(binding)
            }
        }

        /**
         * Defaults to a do-nothing listener, so a tap before the adapter assigns onClick is
         * ignored without a null check.
         */
        var onClick: (RecyclerView.ViewHolder) -> Unit = NoOpClickListener

        init {
            // onClick is read when the tap happens, so assigning it after construction still takes
            // effect.
            itemView.setOnClickListener {
                onClick(this)
            }
        }

        object NoOpClickListener : (RecyclerView.ViewHolder) -> Unit {
            override fun invoke(p1: RecyclerView.ViewHolder) {
                // no-op
            }
        }

        fun bind(audioCategory: CategoryModel, requestManager: RequestManager) {
            binding.titleText.text = audioCategory.title

            // An empty URL clears the image so a recycled holder does not keep the previous
            // category's thumbnail.
            audioCategory.thumbnailUrl.let { thumbnailUrl ->
                if (thumbnailUrl.isEmpty()) {
                    binding.thumbnailImage.setImageDrawable(null)
                } else {
                    // GIF paths are cached on disk in full, while other thumbnails skip the disk
                    // cache.
                    val scaleType = when (thumbnailUrl.isGifPath()) {
                        true -> DiskCacheStrategy.ALL
                        false -> DiskCacheStrategy.NONE
                    }

                    // A FileSignature built from the URL becomes part of Glide's cache key for
                    // this load.
                    requestManager
                        .load(
                            FileUri.getOrCreate(thumbnailUrl).uri
                        )
                        .signature(FileSignature(thumbnailUrl))
                        .diskCacheStrategy(scaleType)
                        .centerCrop()
                        .placeholder(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                        .error(ColorDrawable(ColorConstant.PLACEHOLDER_COLOR))
                        .into(binding.thumbnailImage)
                }

            }

            binding.subTitleText.text = audioCategory.musicCategoryInfo.titleSub

            // Shows the first track's name, or an empty string when the category has no music.
            binding.musicNameText.text = audioCategory.musicList.firstOrNull()?.name.orEmpty()

            // The format string gets an empty first argument and the number of tracks after the
            // first. Three tracks show 2, and an empty list shows -1.
            binding.descriptionText.text = String.format(
                itemView.resources.getString(R.string.music_home_banner_desc),
                "",
                (audioCategory.musicList.size - 1).toString()
            )
        }
    }

    companion object {
        /**
         * Computed once, on first use of the companion, from the application context rather than a
         * view's context.
         */
        val itemSpacing = 10.0f.dpToPx(StuckyiApplication.getContext()).toInt()

        /**
         * Inflates the row without attaching it to parent, because RecyclerView attaches holder
         * views itself.
         */
        fun create(parent: ViewGroup): AudioCategorySection {
            val binding = ItemAudioCategoryBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return AudioCategorySection(binding)
        }
    }

}
