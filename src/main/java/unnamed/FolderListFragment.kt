/*
 * Shows the template's tracks as a horizontal list of slots and writes media picked elsewhere into
 * the slot that getNotOccupiedIndex reports. Each TemplateMeta emission from the edit view model
 * rebuilds the list, moves the selection to that slot and publishes the matching track as the
 * selected one. When the picker's selection grows, the newest video entry is checked against the
 * slot's length, then stored in that track and every track sharing its media, and the meta is
 * republished, which runs the list refresh again. A slot's delete button clears that track and its
 * sharers and hands the media back to the picker. All subscriptions share one CompositeDisposable
 * that is cleared with the view.
 */
package unnamed

import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.TrackContentTargetType
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.data.template.converter.model.SelectableTrackItem
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition
import com.quavetia.stuckyi.data.template.converter.model.TrackType
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateToastDisplay
import com.quavetia.stuckyi.presentation.loader.LoaderItem
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import javax.inject.Inject

/**
 * The injected view models and Glide request manager are filled in by DaggerFragment during
 * attach, so they must not be read before onAttach.
 */
class FolderListFragment : DaggerFragment() {
    @Inject
    lateinit var videoLoaderViewModel: MediaPickerViewModel

    @Inject
    lateinit var templateEditViewModel: TemplateEditViewModel

    @Inject
    lateinit var requestManager: RequestManager

    /**
     * Holds the two streams started in onViewCreated and the click stream started in
     * updateTemplate; clear() keeps it reusable for the next view.
     */
    private val disposables = CompositeDisposable()
    /**
     * Built lazily on the first meta emission, so null also means the click subscription and the
     * one-time view setup have not run yet for this view.
     */
    private var adapter: TrackItemAdapter? = null
    private var progressHelper: VibrationHelper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_template_video_composition, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Clearing the subscriptions and nulling the adapter together means a recreated view gets a
     * fresh adapter, click stream and view setup on its first meta.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
        adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressHelper = VibrationHelper(requireContext())
        // The slot list scrolls horizontally with 2dp of edge spacing; its adapter is attached
        // later by updateTemplate.
        requireView().findViewById<RecyclerView>(ViewIds.selected_video_list).apply {
            layoutManager = LinearLayoutManager(this@FolderListFragment.context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(EdgeSpacingDecoration(2.dpToPxFloat(requireContext()).toInt(), 0))
        }
        (templateEditViewModel.templateMetaSubject
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    updateTemplate(it)
                }
                .subscribe({}, {})).addTo(disposables)

        // Takes only the video entries of the picker's selection and goes on when their count
        // exceeds the occupied slot count in the current meta. For example, 2 occupied and 3
        // selected passes, while 2 and 2 after a removal is skipped. A missing meta blocks the
        // event.
        videoLoaderViewModel.selectedItemsFlow
                .map {
                    it.filterIsInstance<LoaderItem.VideoItemEntry>()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .filter { list ->
                    templateEditViewModel.templateMetaSubject.getValue()?.let { it.getSelectedViewItemSize() < list.size } ?: false
                }
                .doOnNext { list ->
                    val itemEntry = list.lastOrNull() ?: return@doOnNext
                    // A null adapter means no meta has been shown yet, so there is no slot to
                    // fill.
                    val index = adapter?.selectedIndex ?: return@doOnNext
                    val templateMeta = templateEditViewModel.templateMetaSubject.getValue() ?: return@doOnNext
                    // -1 is the value updateTemplate treats as no free slot; in that case the new
                    // entry is ignored.
                    if (index != -1) {
                        // Falls back to TemplateTrackModel.EMPTY if the row is missing, and the
                        // live track is then looked up in templateMeta so that the update below
                        // changes the meta's own model.
                        val selectedItem = adapter?.items?.get(index)?.trackModel ?: TemplateTrackModel.EMPTY
                        val trackModel = templateMeta.getTrackModel(selectedItem.trackIndex.iosMetaIndex, selectedItem.trackIndex.trackPosition)
                        // The slot's duration divided by 1000 is the threshold. For example, a
                        // duration of 5000000 gives 5000, so a video of 4200 is rejected and one
                        // of 5000 is accepted.
                        val maxTimestamp = (trackModel.duration / 1000)
                        // Media shorter than the slot cannot fill it; a GIF whose length is unknown counts as too short
                        val isShortVideo = (itemEntry.videoItem.type == MediaItemType.VIDEO) && (itemEntry.videoItem.duration < maxTimestamp)
                        val isShortGif = (itemEntry.videoItem.type != MediaItemType.VIDEO) && itemEntry.videoItem.isGif() &&
                            (FFprobeKitHelper.getDurationUs(itemEntry.videoItem.validUri)?.let { it / 1000 < maxTimestamp } ?: true)
                        // A rejected entry triggers a vibration, plus a red toast for GIFs, and
                        // then goes back through selectItem with isSelected = true, the same call
                        // the delete handler makes for media it removes.
                        if (isShortGif || isShortVideo) {
                            if (itemEntry.videoItem.isGif()) {
                                templateEditViewModel.toastSubject.onNext(
                                    TemplateToastDisplay(
                                        Color.parseColor("#ff1146"),
                                        getString(R.string.import_error2_desc),
                                        2L
                                    )
                                )
                            }
                            progressHelper?.vibrate()
                            videoLoaderViewModel.selectItem(itemEntry, isSelected = true)
                        } else {
                            // The media path and type go into the slot's track and then into each
                            // track listed under its share key, so shared slots always show the
                            // same media.
                            trackModel.update(itemEntry.videoItem.path, itemEntry.videoItem.type)
                            templateMeta.getShareIndexList(trackModel.shareMediaKeyIdentifier)?.forEach {
                                templateMeta.getTrackModel(it.iosMetaIndex, it.trackPosition).update(itemEntry.videoItem.path, itemEntry.videoItem.type)
                            }
                            // Republishing the mutated meta runs updateTemplate, which moves the
                            // selection to the next slot that getNotOccupiedIndex returns.
                            templateEditViewModel.templateMetaSubject.onNext(templateMeta)
                        }
                    }
                }
                .subscribe().addTo(disposables)
    }

    /**
     * Refreshes the slot list from a meta and publishes the selected track; the first call on a
     * view also builds the adapter and wires the delete clicks.
     */
    private fun updateTemplate(meta: TemplateMeta) {
        if (adapter == null) {
            adapter = TrackItemAdapter(requestManager)
            requireView().findViewById<RecyclerView>(ViewIds.selected_video_list).adapter = adapter
            (adapter!!.clickSubject
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter {
                        // Holders that are not bound to a row report a negative position, and
                        // their clicks are dropped before the list lookup.
                        it.adapterPosition >= 0
                    }
                    .doOnNext {
                        // Clears the clicked track and the tracks sharing its media, then drops that media from the selection
                        val path = adapter?.items?.get(it.adapterPosition)?.trackModel?.selectedPath
                        adapter?.items?.get(it.adapterPosition)?.trackModel?.trackIndex?.let { trackIndex ->
                            val trackModel = meta.getTrackModel(trackIndex.iosMetaIndex, trackIndex.trackPosition)
                            trackModel.removePath()
                            meta.getShareIndexList(trackModel.shareMediaKeyIdentifier)?.forEach { shareIndex ->
                                meta.getTrackModel(shareIndex.iosMetaIndex, shareIndex.trackPosition).removePath()
                            }
                            templateEditViewModel.templateMetaSubject.onNext(meta)
                            // The picker entry is matched by the path read before removePath,
                            // since the track no longer holds it afterwards.
                            val selectedItem = videoLoaderViewModel.selectedItemsValue.filterIsInstance<LoaderItem.VideoItemEntry>()
                                .find { item -> item.videoItem.path == path }
                            if (selectedItem != null) {
                                videoLoaderViewModel.selectItem(selectedItem, isSelected = true)
                            }
                        }
                    }
                    .subscribe()).addTo(disposables)
            // This first count text is replaced later in the same call by the branch on
            // getSelectableViewItemSize.
            requireView().findViewById<TextView>(ViewIds.tv_video_count).text = String.format(getString(R.string.template_medianumbers_desc), meta.getSelectableViewItemList().size)
            // The cache is sized to the track count, so every slot view can stay built while
            // scrolling.
            requireView().findViewById<RecyclerView>(ViewIds.selected_video_list).setItemViewCacheSize(meta.trackSize())
            // Without an item animator, the notifyItemChanged calls in setSelectedIndex rebind
            // rows without a change animation.
            requireView().findViewById<RecyclerView>(ViewIds.selected_video_list).itemAnimator = null
        }
        // The selection is always recomputed from the meta, so after each fill or delete it moves
        // to whatever slot getNotOccupiedIndex now returns, or to -1.
        val selectedIndex = meta.getNotOccupiedIndex()
        adapter?.items = meta.getSelectableViewItemList()
        adapter?.setSelectedIndex(selectedIndex)
        videoLoaderViewModel.selectIndex(selectedIndex)
        requireView().findViewById<RecyclerView>(ViewIds.selected_video_list).run {
            scrollToPosition(selectedIndex)
        }

        // selectedIndex is set just above, so this block runs on every call; -1, or a row without
        // a track model, publishes EMPTY.
        adapter?.selectedIndex?.let {
            when (it) {
                -1 -> {
                    templateEditViewModel.selectedTrackSubject.onNext(TemplateTrackModel.EMPTY)
                }
                else -> {
                    val trackModel = adapter?.items?.get(it)?.trackModel
                    if (trackModel != null) {
                        templateEditViewModel.selectedTrackSubject.onNext(
                            meta.getTrackModel(
                                trackModel.iosMetaIndex,
                                trackModel.trackPosition
                            )
                        )
                    } else {
                        templateEditViewModel.selectedTrackSubject.onNext(TemplateTrackModel.EMPTY)
                    }
                }
            }
            // With 0 selectable items the label asks the user to continue; otherwise it shows the
            // count through the format string.
            when (meta.getSelectableViewItemSize()) {
                0 -> {
                    requireView().findViewById<TextView>(ViewIds.tv_video_count).text = getString(R.string.template_press_next_desc)
                }
                else -> {
                    requireView().findViewById<TextView>(ViewIds.tv_video_count).text = String.format(getString(R.string.template_medianumbers_desc), meta.getSelectableViewItemSize())
                }
            }
        }
    }

    /**
     * Stable ids come from each item's index; a null list gives -1.
     */
    private class TrackItemAdapter(private val requestManager: RequestManager) : BaseListAdapter<SelectableTrackItem, TemplateVideoViewHolder>() {
        /**
         * Only setSelectedIndex writes it; null means never set, and -1 means no slot is selected.
         */
        var selectedIndex: Int? = null
            private set
        /**
         * Every holder's delete clicks are merged here, and each event carries the clicked holder
         * so the receiver can read its position at click time.
         */
        val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

        init {
            setHasStableIds(true)
        }

        /**
         * Only the rows whose selected state changed are refreshed. For example, moving from 2 to
         * 4 rebinds rows 2 and 4, null to -1 rebinds nothing, and setting the same index again
         * does nothing.
         */
        fun setSelectedIndex(index: Int) {
            if (selectedIndex == null || selectedIndex != index) {
                val previousIndex = selectedIndex
                selectedIndex = index
                if (previousIndex != null && previousIndex != -1) {
                    notifyItemChanged(previousIndex)
                }
                if (index != -1) {
                    notifyItemChanged(index)
                }
            }
        }

        // 필요한 데이터를 뷰홀더에 바인딩함
        override fun onBindViewHolder(holder: TemplateVideoViewHolder, position: Int) {
            val item = items?.get(position) ?: return
            // The row shows as selected only when its position equals selectedIndex, so null or -1
            // marks no row.
            holder.bind(item, selectedIndex?.let { it == position } ?: false)
        }

        // 뷰홀더를 생성하는 작업
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateVideoViewHolder {
            // Each new holder's click stream is forwarded into the adapter's subject, so one
            // subscription in updateTemplate hears every row.
            return TemplateVideoViewHolder.create(parent, requestManager).apply {
                clickSubject.subscribe(this@TrackItemAdapter.clickSubject)
            }
        }

        override fun getItemId(position: Int): Long {
            return items?.get(position)?.index?.toLong() ?: -1
        }
    }

    /**
     * Draws one slot: thumbnail, delete button, badge, 1-based number, duration and selection
     * mark, all reset on each bind because views are reused.
     */
    class TemplateVideoViewHolder(itemView: View, private val requestManager: RequestManager) : RecyclerView.ViewHolder(itemView) {
        val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

        fun bind(item: SelectableTrackItem, isSelected: Boolean) {
            with(itemView) {
                // An empty slot clears the thumbnail and border and hides the delete button with
                // invisible, which keeps its layout space.
                if (item.trackModel.selectedPath.isNullOrEmpty()) {
                    findViewById<ImageView>(ViewIds.thumb_iv).setImageDrawable(null)
                    findViewById<ConstraintLayout>(ViewIds.delete_btn).setInvisible()
                    findViewById<ImageView>(ViewIds.thumb_iv).alpha = 1.0f
                    findViewById<RoundedConstraintLayout>(ViewIds.baseLayout).borderColor = Color.TRANSPARENT
                    findViewById<RoundedConstraintLayout>(ViewIds.baseLayout).postInvalidate()
                } else {
                    // Filled slots show the delete button only when their track type is
                    // selectable.
                    if (item.trackModel.trackType.selectable) {
                        findViewById<ConstraintLayout>(ViewIds.delete_btn).show()
                    } else {
                        findViewById<ConstraintLayout>(ViewIds.delete_btn).setInvisible()
                    }
                    // The thumbnail is loaded from the stored path through Glide, using the frame
                    // at 1000 microseconds for videos and a centre crop.
                    requestManager.load(item.trackModel.selectedPath?.let { FileUri.getOrCreate(it).uri }).apply(RequestOptions.frameOf(1000L)).centerCrop()
                        .into(findViewById<ImageView>(ViewIds.thumb_iv))
                    // Filled slots are drawn at half opacity with the item border colour.
                    findViewById<ImageView>(ViewIds.thumb_iv).alpha = 0.5f
                    findViewById<RoundedConstraintLayout>(ViewIds.baseLayout).borderColor = context.getColor(R.color.itemBorder)
                    findViewById<RoundedConstraintLayout>(ViewIds.baseLayout).postInvalidate()
                }
                // Only one badge is shown, in this order of precedence: PIP, then CUTOFF, then
                // SHARED, then speed.
                if (item.trackModel.trackPosition == TrackPosition.PIP) {
                    findViewById<ImageView>(ViewIds.mediaBadge).setImageResource(R.drawable.icon_common_timeline_pip)
                    findViewById<ImageView>(ViewIds.mediaBadge).show()
                    findViewById<RoundedConstraintLayout>(ViewIds.baseLayout).alpha = 1.0f
                } else if (item.trackModel.validContentTargetType == TrackContentTargetType.CUTOFF) {
                    findViewById<ImageView>(ViewIds.mediaBadge).setImageResource(R.drawable.common_icon_timeline_cutoff)
                    findViewById<ImageView>(ViewIds.mediaBadge).show()
                    findViewById<RoundedConstraintLayout>(ViewIds.baseLayout).alpha = 1.0f
                } else if (item.trackModel.trackType is TrackType.SHARED) {
                    findViewById<ImageView>(ViewIds.mediaBadge).setImageResource(R.drawable.icon_common_timeline_clone)
                    findViewById<ImageView>(ViewIds.mediaBadge).show()
                    findViewById<RoundedConstraintLayout>(ViewIds.baseLayout).alpha = 1.0f
                } else if ((item.trackModel.speed == 1.0f) && !item.trackModel.playBack) {
                    findViewById<ImageView>(ViewIds.mediaBadge).setGone()
                } else {
                    findViewById<ImageView>(ViewIds.mediaBadge).setImageResource(R.drawable.icon_common_timeline_speed)
                    findViewById<ImageView>(ViewIds.mediaBadge).show()
                }
                findViewById<RoundedConstraintLayout>(ViewIds.baseLayout).alpha = 1.0f
                // 인덱스 표기
                findViewById<TextView>(ViewIds.tv_index).text = (item.index + 1).toString()
                // The duration shown is cloneMaxDuration divided by 1000, passed to TimeFormatter.
                findViewById<TextView>(ViewIds.tv_duration).text =
                    TimeFormatter.formatShortDuration(item.trackModel.cloneMaxDuration / 1000)
                if (isSelected) {
                    findViewById<ImageView>(ViewIds.iv_selected).show()
                } else {
                    findViewById<ImageView>(ViewIds.iv_selected).setInvisible()
                }
            }
        }

        companion object {
            fun create(parent: ViewGroup, requestManager: RequestManager): TemplateVideoViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)

                // Each delete-button click is mapped to the holder itself and pushed into the
                // holder's clickSubject.
                return layoutInflater.inflate(R.layout.vh_template_video_item, parent, false).let {
                    TemplateVideoViewHolder(it, requestManager).apply {
                        (itemView.findViewById<ConstraintLayout>(ViewIds.delete_btn)).clicks().map { this }.subscribe(
                            clickSubject
                        )
                    }
                }
            }
        }
    }

    companion object Factory {
        /**
         * Plain constructor call; no arguments are passed.
         */
        fun create() = FolderListFragment()
    }
}
