/*
 * Lets the user reorder the picture-in-picture trims visible at the current frame, starting from
 * one selected trim. On creation it reads the selected trim id and makes the render orders of the
 * visible trims consecutive. It then fills a horizontal list with one thumbnail per visible trim.
 * Tapping another item moves the selected trim to that item's render order, shifts the trims in
 * between by one, and rebuilds both the list and playback. The submitted flag, set by the title
 * bar buttons, decides in onDestroy whether the trims held in pipViewModel are upserted back or
 * the project trims are saved.
 */
package com.quavetia.stuckyi.presentation.editor.pip

import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.view.TitleBar
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator3
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import unnamed.EditorMenuItem
import unnamed.EventTracker

class PipArrangeFragment : AbstractPipEditorFragment() {

    override val layoutResId: Int
        get() = R.layout.fragment_pip_arrange

    override val menuState: EditorMenuItem = EditorMenuItem.ArrangementButton()

    /**
     * Set only by the title bar's back and submit handlers just before popping; onDestroy branches
     * on it.
     */
    private var submitted: Boolean = false

    /**
     * A value of -1 means no trim is selected; findSelectedTrim then returns null and taps on the
     * list do nothing.
     */
    private var pipTrimId = -1

    @Inject
    lateinit var requestManager: RequestManager

    private var adapter: PipArrangeListAdapter? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A saved state takes precedence over the arguments, so the id survives recreation; both
        // bundles use the same key.
        val args = savedInstanceState ?: arguments
        pipTrimId = args?.getInt(PIP_TRIM_ID, -1) ?: -1

        normalizeRenderOrder()

        setupViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(PIP_TRIM_ID, pipTrimId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The lock is applied only when the player reports ready.
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }
        if (!submitted) {
            // Each trim handed to pipViewModel.addTrim during a reorder tap is upserted here under
            // its anchor's media key.
            pipViewModel.trimsById.forEach {
                val pipTrim = it.value
                mediaViewModel.upsertTrim(
                    pipTrim.anchor.mediaKey,
                    pipTrim
                )
            }
            // The playing-changed notice, commitChanges and refreshPreview run in this order after
            // the upserts.
            pipViewModel.playbackListener?.onPlayingChanged(true)
            commitChanges()
            mediaViewModel.refreshPreview(true)
        } else {
            mediaViewModel.saveProjectTrimAsync()
            mediaViewModel.onStackChanged(EditorLabel.PipLabel.ArrangementPipLabel)
        }

        // Runs on both branches, so the next arrange session starts with no held trims.
        pipViewModel.clearTrims()
    }

    private fun commitChanges() {
        // Fixed arguments with autoPlay off; called after every render-order change so playback is
        // rebuilt without starting to play.
        mediaViewModel.applyTimeRange(
            -1,
            1L,
            autoPlay = false
        )
    }

    private fun findSelectedTrim(): PipTrim? {
        // Returns null when pipTrimId is -1 or matches no current trim.
        return mediaViewModel.pipTrims.find { it.id == pipTrimId }
    }

    private fun loadThumbnail(mediaPlayInfo: MediaPlayInfo): Bitmap? {
        val uriString = mediaPlayInfo.filepath
        val timestamp = mediaViewModel.frameCounter.get()
        // The key pairs the file path with the frame counter, so the same file at another frame
        // gets its own cache entry.
        val key = "$uriString-$timestamp"
        // A cached bitmap is reused only if it is not recycled; otherwise the provider is asked,
        // and only a non-null result is cached.
        val thumbnailBitmap = TimelineNavigator3.thumbnailCache.get(key)?.takeIf { bitmap ->
            bitmap != null && !bitmap.isRecycled
        } ?: frameThumbnailProvider.getThumbnail(
            uriString,
            timestamp
        )?.also { bitmap ->
            TimelineNavigator3.thumbnailCache.put(key, bitmap)
        }

        // When no thumbnail is available, the error drawable is decoded; the result is null if the
        // fragment has no context.
        return thumbnailBitmap ?: context?.let { context ->
            BitmapFactory.decodeResource(
                context.resources,
                R.drawable.img_common_clip_error
            )
        }
    }

    private fun normalizeRenderOrder() {
        val currentTimestamp = mediaViewModel.frameCounter.get()
        val trims = mediaViewModel.pipTrims
            .filter { it.anchor.contains(currentTimestamp) }
            .sortedWith(compareBy({ it.anchor.renderOrder }, { it.anchor.layerHierarchy }))
        if (trims.isEmpty()) return

        // The visible trims become a consecutive run from the lowest order. For example, orders 3,
        // 5, 5, 9 become 3, 4, 5, 6, which gives the swap logic below unique orders to shift.
        val baseOrder = trims[0].anchor.renderOrder
        trims.forEachIndexed { index, trim ->
            trim.anchor.renderOrder = baseOrder + index
        }

        // The full trim list is refreshed, not only the visible ones.
        mediaViewModel.refreshTrims(mediaViewModel.pipTrims)
        commitChanges()
    }

    private fun setupViews() {
        adapter = PipArrangeListAdapter(requestManager).apply {
            val newData = mutableListOf<PipArrangeListAdapter.PipArrangeData>()
            val currentTimestamp = mediaViewModel.frameCounter.get()
            newData.addAll(
                mediaViewModel.pipTrims
                    .filter { it.anchor.contains(currentTimestamp) }
                    .sortedWith(compareBy { it.anchor.renderOrder })
                    .map {
                        val thumbnail = loadThumbnail(it.source.mediaPlayInfo)
                        // Only the item whose trim id equals pipTrimId is flagged as selected.
                        PipArrangeListAdapter.PipArrangeData(it.id, thumbnail, it.id == pipTrimId)
                    },
            )
            items = newData
        }
        with(requireView().findViewById<RecyclerView>(ViewIds.recycler_view)) {
            // The qualified reference is needed because the unqualified name inside with() is the
            // RecyclerView's own adapter.
            adapter = this@PipArrangeFragment.adapter
            layoutManager = LinearLayoutManager(this@PipArrangeFragment.context, LinearLayoutManager.HORIZONTAL, false)

            // Both spacings are given in dp, converted to pixels and truncated to Int.
            addItemDecoration(
                EdgeSpacingDecoration(
                    2.dpToPxFloat(requireContext()).toInt(),
                    17.dpToPxFloat(requireContext()).toInt(),
                ),
            )
        }

        // throttleFirst drops any tap within 100 ms of an accepted one. A position of -1 or an
        // empty item list is ignored.
        adapter?.let { adapter ->
            adapter.clickRelay
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.adapterPosition }
                .subscribe(
                    { position ->
                        if (position >= 0 && !adapter.items.isNullOrEmpty()) {
                            val currentTrim = findSelectedTrim()

                            currentTrim?.also {
                                val clickedData = adapter.items!![position]
                                // Tapping the already selected trim makes no change.
                                if (currentTrim.id == clickedData.trimId) return@also

                                val clickedTrim =
                                    mediaViewModel.pipTrims.find { trim -> trim.id == clickedData.trimId }

                                clickedTrim?.also {
                                    // The visible trims are handed to pipViewModel before any
                                    // order changes; onDestroy upserts them back when the user
                                    // leaves without submitting.
                                    mediaViewModel.pipTrims
                                        .filter { it.anchor.contains(mediaViewModel.frameCounter.get()) }
                                        .forEach {
                                            pipViewModel.addTrim(it)
                                        }

                                    // 배열 변환
                                    val currentOrder = currentTrim.anchor.renderOrder
                                    val clickedOrder = clickedTrim.anchor.renderOrder
                                    // Example for this branch: with current at 2 and clicked at 4,
                                    // current becomes 4, and trims at 3 and 4 drop to 2 and 3. The
                                    // loop covers every trim, not only the visible ones.
                                    if (currentOrder < clickedOrder) {
                                        // 클릭한 게 앞쪽
                                        for (trim in mediaViewModel.pipTrims) {
                                            if (trim.id == currentTrim.id) {
                                                trim.anchor.renderOrder = clickedOrder
                                                // updateTrim is called only for trims whose order
                                                // changed. refreshTrims and commitChanges below then
                                                // rebuild playback.
                                                mediaViewModel.updateTrim(trim)
                                            } else if (
                                                (currentOrder + 1) <= trim.anchor.renderOrder &&
                                                trim.anchor.renderOrder <= clickedOrder
                                            ) {
                                                // Only trims strictly after the current order and up
                                                // to the clicked order move down one, closing the
                                                // gap the current trim leaves.
                                                trim.anchor.renderOrder--
                                                mediaViewModel.updateTrim(trim)
                                            }
                                        }
                                    } else {
                                        // 클릭한 게 뒤쪽
                                        for (trim in mediaViewModel.pipTrims) {
                                            if (trim.id == currentTrim.id) {
                                                trim.anchor.renderOrder = clickedOrder
                                                mediaViewModel.updateTrim(trim)
                                            } else if (
                                                clickedOrder <= trim.anchor.renderOrder &&
                                                trim.anchor.renderOrder < currentOrder
                                            ) {
                                                trim.anchor.renderOrder++
                                                mediaViewModel.updateTrim(trim)
                                            }
                                        }
                                    }

                                    // The list is rebuilt from the new orders. The selection flag
                                    // follows currentTrim, which now sits at the clicked position,
                                    // and pipTrimId is unchanged.
                                    val newData = mutableListOf<PipArrangeListAdapter.PipArrangeData>()
                                    val currentTimestamp = mediaViewModel.frameCounter.get()
                                    newData.addAll(
                                        mediaViewModel.pipTrims
                                            .filter { it.anchor.contains(currentTimestamp) }
                                            .sortedWith(compareBy { it.anchor.renderOrder })
                                            .map {
                                                val thumbnail = loadThumbnail(it.source.mediaPlayInfo)
                                                PipArrangeListAdapter.PipArrangeData(it.id, thumbnail, it.id == currentTrim.id)
                                            },
                                    )
                                    adapter.items = newData
                                    // The whole list is rebound, because every visible item's
                                    // position may have changed.
                                    adapter.notifyDataSetChanged()

                                    mediaViewModel.refreshTrims(mediaViewModel.pipTrims)
                                    commitChanges()

                                    // One event is logged for each completed reorder.
                                    analyticsExecutor.logEvent(EventTracker.EventType.PIP_ARRANGE)
                                }
                            }
                        }
                    },
                    {
                        it.printStackTrace()
                    },
                ).addTo(disposables)
        }
        requireView().findViewById<TitleBar>(ViewIds.title_bar).run {
            // take(1) handles only the first back click.
            navigateClick
                .take(1)
                .subscribe(
                    {
                        submitted = false
                        // Popping the fragment leads to onDestroy, which sees submitted false.
                        fragmentManager?.popBackStack()
                    },
                    {
                        it.printStackTrace()
                    },
                ).addTo(disposables)
            submitClick
                .take(1)
                .subscribe(
                    {
                        // With submitted true, onDestroy saves the project trims instead of
                        // upserting the held trims.
                        submitted = true
                        fragmentManager?.popBackStack()
                    },
                    {
                        it.printStackTrace()
                    },
                ).addTo(disposables)
        }
    }

    companion object Factory {
        /**
         * The key is shared by the arguments bundle and the saved-state bundle.
         */
        private const val PIP_TRIM_ID = "pipTrimId"

        /**
         * The selected trim id is passed through the arguments so it is read in onActivityCreated.
         */
        fun newInstance(pipTrimId: Int) = PipArrangeFragment().apply {
            arguments = Bundle().apply {
                putInt(PIP_TRIM_ID, pipTrimId)
            }
        }
    }
}
