/*
 * Runs the sticker editing screen: a timeline navigator, a decoration layout where sticker views
 * are placed and edited, and a child chooser panel that is shown or hidden rather than recreated.
 * Gestures go to the media view model as seeks, trim edits and decoration trims, and its streams
 * come back to move the playhead, select layers and redraw decorations. A picked sticker is
 * downloaded, prepared and applied to the shared image item as a preview; OK commits a retagged
 * copy and Cancel resyncs the layout to the trims. All subscriptions share one composite that
 * onDestroyView clears.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.view.MediaControlBar
import com.quavetia.stuckyi.common.view.TitleBar
import com.quavetia.stuckyi.common.view.navigator.DefaultNavigator
import com.quavetia.stuckyi.common.view.navigator.NavigatorFactory
import com.quavetia.stuckyi.common.view.navigator.VideoNavigatorView
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.addDecorationTrim
import com.quavetia.stuckyi.presentation.viewmodel.adjustDecoration
import com.quavetia.stuckyi.presentation.viewmodel.applyTrimUpdate
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
import com.quavetia.stuckyi.presentation.viewmodel.findDecorationByTag
import com.quavetia.stuckyi.presentation.viewmodel.findDecorationsAt
import com.quavetia.stuckyi.presentation.viewmodel.setTrimExpressionType
import com.quavetia.stuckyi.presentation.viewmodel.updateDecorationExpression
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationAction
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.view.DecoEvent
import com.quavetia.stuckyi.ui.decoration.view.DecoEventStatus
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import com.quavetia.stuckyi.ui.decoration.view.addDecorationItem
import com.quavetia.stuckyi.ui.decoration.view.addDecorationView
import com.quavetia.stuckyi.ui.decoration.view.getCapturedItem
import com.quavetia.stuckyi.ui.decoration.view.restoreDecorationViews
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.rxkotlin.subscribeBy

class StickerMenuFragment : DaggerFragment() {
    /**
     * True after the title-bar submit and false after its back navigation; it is set just before
     * the fragment pops itself.
     */
    private var submitted = false
    /**
     * Null between views: onDestroyView clears it so the next initNavigator builds a fresh one,
     * and every use goes through a safe call.
     */
    private var navigator: DefaultNavigator? = null
    /**
     * Snapshot of decoration trims taken in setupDecorationLayout; because it is lateinit, reading
     * it before that call throws.
     */
    lateinit var initialTrims: List<DecorationTrim>
    private val disposables = CompositeDisposable()
    /**
     * Restored in onViewCreated and applied as the control area's height; it stays -1, which
     * layout params read as MATCH_PARENT, only when neither saved state nor arguments exist.
     */
    private var controlAreaHeight = -1
    /**
     * Mirrors whether the OK and Cancel selection buttons are showing, so SELECT events dim or
     * brighten OK only while those buttons are visible.
     */
    private val selectionActive = AtomicBoolean(false)

    @Inject lateinit var stickerViewModel: StickerTrimViewModel
    @Inject lateinit var mediaViewModel: EditorViewModel2
    @Inject lateinit var editorViewModel: DecorationViewModel
    @Inject lateinit var decoViewModel: StickerViewModel2
    @Inject lateinit var frameThumbnailProvider: VideoThumbnailCache

    /**
     * The navigator is created once per view, but the four streams below are subscribed on every call,
     * so call this once per view.
     */
    private fun initNavigator() {
        // The navigator is built only when none exists, and the listeners below are bound to that
        // single instance.
        if (navigator == null) {
            val typedNavigator = NavigatorFactory.create(
                EditorMenuType.STICKER,
                view!!.findViewById<VideoNavigatorView>(ViewIds.timeline_view),
                mediaViewModel
            ) as DefaultNavigator?
            navigator = typedNavigator
            // If the factory returns null, no listeners are bound and every later navigator call
            // becomes a no-op.
            typedNavigator?.let { nav ->
                nav.bindPlayer(frameThumbnailProvider)
                // Both user and programmatic timeline moves seek the preview, and the fromUser
                // flag is forwarded unchanged.
                nav.setOnTimelineChangedListener { time, fromUser, _, _ ->
                    mediaViewModel.seekPreview(time, fromUser)
                }
                // Starts at the timestamp restored in onViewCreated, which runs before this
                // method.
                nav.scrollTo(editorViewModel.timestamp)
                // Trim drags go to a handler that ignores its arguments.
                nav.trimDragListener = StepChangeListener
                nav.setOnLayerClipChangedListener { index, time, fromUser -> mediaViewModel.adjustDecoration(index, time, fromUser) }
                // Navigator time is fed into positionEvents, and the subscription below moves the
                // playhead back from it on the main thread.
                nav.setOnTimeChangedListener { interval -> mediaViewModel.positionEvents.onNext(interval) }
                nav.setOnLayerTimelineChangedListener { changed, value -> mediaViewModel.applyTrimUpdate(changed, value) }
            }
            // Only image decorations become navigator trims; other decoration types are filtered
            // out here and again in the trimChanges stream.
            navigator?.setTrims(mediaViewModel.decorationTrims.filter { it.decorationType == DecorationType.IMAGE })
        }

        // Position updates hop to the main thread before they touch the navigator; the work sits
        // in doOnNext, and the subscriber itself does nothing.
        mediaViewModel.positionEvents
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { updateNavigatorTime(it) }
            .subscribe({ ignoreIntervalTime(it) }, { logIntervalError(it) })
            .addDisposable(disposables)

        // With no observeOn here, the matching layer is selected on whatever thread trimChanges
        // emits on.
        mediaViewModel.trimChanges
            .filter { isImageDecoration(it) }
            .doOnNext { refreshTrimSelection(it) }
            .subscribe({ ignoreDecorationPair(it) }, { logDecorationError(it) })
            .addDisposable(disposables)

        // Each transition first records the timestamp and adjusts the navigator, then recomputes
        // which control-bar buttons are enabled for the new position.
        mediaViewModel.transitionFlow
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { onTimelineChanged(it) }
            .doOnNext { updateMediaControlBar(it) }
            .subscribe({ ignoreTimelineChange(it) }, { logTimelineError(it) })
            .addDisposable(disposables)

        mediaViewModel.mediaInfoListState
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { updateNavigatorItems(it) }
            .subscribe({ ignoreMediaList(it) }, { logMediaListError(it) })
            .addDisposable(disposables)
    }

    private fun updateNavigatorTime(time: Long) {
        navigator?.setPlayhead(time)
    }

    private fun ignoreIntervalTime(t: Long?) {}

    private fun logIntervalError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * A safe cast: a trim that is not a DecorationLayer yields null, counts as non-image and is
     * dropped.
     */
    private fun isImageDecoration(pair: Pair<Trim<*>, Boolean>): Boolean {
        val layer = pair.first as? DecorationLayer
        return layer?.decorationType == DecorationType.IMAGE
    }

    /**
     * Highlights the navigator layer whose id matches the emitted trim.
     */
    private fun refreshTrimSelection(pair: Pair<Trim<*>, Boolean>) {
        val (trim, isSelected) = pair
        navigator?.setSelectedLayer(trim.id)
    }

    private fun ignoreDecorationPair(p: Any) {}

    private fun logDecorationError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * Stores the position so onSaveInstanceState can save it. The navigator scrolls only when
     * shouldApply is true, but the playhead is committed to worldEndTime on every transition.
     */
    private fun onTimelineChanged(vt: Timeline2) {
        editorViewModel.timestamp = vt.timeline
        if (vt.shouldApply()) {
            navigator?.scrollTo(vt.timeline)
        }
        navigator?.onPlayheadCommit(vt.worldEndTime)
    }

    private fun updateMediaControlBar(vt: Timeline2) {
        view!!.findViewById<MediaControlBar>(ViewIds.media_control_bar)
            .updateEnabled(vt.timeline, mediaViewModel.projectDurationUs)
    }

    private fun ignoreTimelineChange(vt: Timeline2) {}

    private fun logTimelineError(error: Throwable) {
        error.printStackTrace()
    }

    private fun updateNavigatorItems(list: List<MediaPlayInfo>) {
        navigator?.setMediaInfoList(list)
    }

    private fun ignoreMediaList(items: List<MediaPlayInfo>) {}

    private fun logMediaListError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * Sets the control bar's enabled state once from the current frame counter; later updates come
     * from transitionFlow.
     */
    private fun bindClickListeners() {
        view!!.findViewById<MediaControlBar>(ViewIds.media_control_bar)
            .updateEnabled(mediaViewModel.frameCounter.get(), mediaViewModel.projectDurationUs)

        // Throttled to one click per 100 ms. Passing true to showChildFragment shows an existing
        // chooser or adds a new one.
        view!!.findViewById<ImageButton>(ViewIds.new_edit)
            .clicks()
            .throttleLatest(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ openStickerChooser(it) }, { logOpenChooserError(it) })
            .addDisposable(disposables)

        // Remove acts only while its button is visible and the captured item has a non-empty tag;
        // onDecoEvent treats an empty tag as nothing selected.
        val removeClicks = view!!.findViewById<ImageButton>(ViewIds.remove)
            .clicks().filter { isRemoveVisible(it) }.map { getSelectedTag(it) }.filter { isTagNotEmpty(it) }

        // RxKotlin takes the first argument as onError, and the trailing lambda is onNext, which
        // removes the view that carries the tag.
        removeClicks.subscribeBy(RemoveErrorLogger) {
            this.view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).removeDecorationByTag(it, true)
        }.addDisposable(disposables)

        // Copy needs a visible button, a tagged selection and an image item. The copy gets a tag
        // built from its type plus the current millis, so its tag differs from the original's.
        val copyClicks = view!!.findViewById<ImageButton>(ViewIds.copy)
            .clicks().filter { isCopyVisible(it) }.throttleLatest(100L, TimeUnit.MILLISECONDS)
            .map { getSelectedItem(it) }.filter { hasTag(it) }.filter { isImageItem(it) }
            .map { copyItem(it) }.doOnNext { assignNewTag(it) }.observeOn(AndroidSchedulers.mainThread())

        // The tag is assigned before the hop to the main thread, where the item is added to the
        // layout.
        copyClicks.subscribeBy(CopyErrorLogger) {
            this.view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).addDecorationItem(it) {}
        }.addDisposable(disposables)

        // take(1) handles only the first submit or back click. Each pops an open chooser first and
        // then the fragment itself.
        view!!.findViewById<TitleBar>(ViewIds.title_bar)
            .submitClick.take(1L).subscribe({ onSubmitClick(it) }, { logSubmitError(it) }).addDisposable(disposables)

        view!!.findViewById<TitleBar>(ViewIds.title_bar)
            .navigateClick.take(1L).subscribe({ onNavigateClick(it) }, { logNavigateError(it) }).addDisposable(disposables)

        // OK commits the sticker preview and Cancel reverts the layout to the view model's trims;
        // both then hide the chooser.
        view!!.findViewById<TextView>(ViewIds.selectOKBtn)
            .clicks().subscribe { addImageSticker(it) }.addDisposable(disposables)

        view!!.findViewById<TextView>(ViewIds.selectCancelBtn)
            .clicks().subscribe { onCancelClick(it) }.addDisposable(disposables)

        // Chooser visibility, which showChildFragment posts, toggles the OK and Cancel buttons.
        decoViewModel.isChooserVisible.observe(viewLifecycleOwner) { updateSelectionButtons(it) }

        view!!.findViewById<MediaControlBar>(ViewIds.media_control_bar)
            .playClick.throttleLatest(100L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({ onPlayClick(it) }, { logPlayError(it) }).addDisposable(disposables)

        view!!.findViewById<MediaControlBar>(ViewIds.media_control_bar)
            .seekClipClick.observeOn(AndroidSchedulers.mainThread()).subscribe({ onSeekClip(it) }, { logSeekError(it) }).addDisposable(disposables)

        // distinctUntilChanged skips repeated states before the play icon is updated on the main
        // thread.
        mediaViewModel.playState
            .distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe({ updatePlayState(it) }, { logPlayStateError(it) }).addDisposable(disposables)
    }

    /**
     * Passes true, so an existing chooser is shown and a missing one is created and pushed on the
     * back stack.
     */
    private fun openStickerChooser(it: Unit) {
        showChildFragment(R.id.creator_fragment_area, "StickerChooserFragment", true, NewStickerChooserFactory)
    }

    private fun logOpenChooserError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * A visibility of 0 is View.VISIBLE; onDecoEvent keeps this button's visibility in step with
     * the selection.
     */
    private fun isRemoveVisible(it: Any): Boolean {
        return view!!.findViewById<ImageButton>(ViewIds.remove).visibility == 0
    }

    private fun getSelectedTag(it: Any): String {
        return view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).getCapturedItem().tag
    }

    private fun isTagNotEmpty(it: String): Boolean {
        return it.isNotEmpty()
    }

    private fun isCopyVisible(it: Any): Boolean {
        return view!!.findViewById<ImageButton>(ViewIds.copy).visibility == 0
    }

    private fun getSelectedItem(it: Any): DecorationItem {
        return view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).getCapturedItem()
    }

    private fun hasTag(it: DecorationItem): Boolean {
        return !it.tag.isNullOrEmpty()
    }

    private fun isImageItem(it: DecorationItem): Boolean {
        return it is DecorationImageItem
    }

    private fun copyItem(it: DecorationItem): DecorationItem {
        return it.copy()
    }

    /**
     * Mutates the copy in place; for example, a type that prints as IMAGE at 12345 ms gets the tag
     * IMAGE12345.
     */
    private fun assignNewTag(it: DecorationItem) {
        it.tag = it.decorationType.toString() + System.currentTimeMillis()
    }

    /**
     * popBackStackImmediate removes the chooser synchronously, before the fragment's own pop is
     * queued on the parent manager.
     */
    private fun onSubmitClick(it: Unit) {
        submitted = true
        val fm = childFragmentManager
        if (fm.findFragmentByTag("StickerChooserFragment") != null) fm.popBackStackImmediate()
        fragmentManager?.popBackStack()
    }

    private fun logSubmitError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * Same steps as submit, except that submitted ends up false.
     */
    private fun onNavigateClick(it: Unit) {
        submitted = false
        val fm = childFragmentManager
        if (fm.findFragmentByTag("StickerChooserFragment") != null) fm.popBackStackImmediate()
        fragmentManager?.popBackStack()
    }

    private fun logNavigateError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * Commits the previewed sticker. The shared imageItem, filled in by applyStickerToImage, is
     * copied under a new imageView tag and the copy's view is added. Only then is the original
     * view removed, so the sticker stays in the layout throughout.
     */
    private fun addImageSticker(it: Unit) {
        val imageItem = editorViewModel.imageItem
        (imageItem.copy()).apply {
            tag = "imageView" + System.currentTimeMillis()
            with(this@StickerMenuFragment) {
                view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).addDecorationView(this@apply, true, true)
                view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).removeDecorationByTag(imageItem.tag, true)
            }
        }
        // With false and no existing chooser, this call returns without invoking the factory.
        showChildFragment(R.id.creator_fragment_area, "StickerChooserFragment", false, ConfirmStickerChooserFactory)
    }

    /**
     * Reverts the layout first, dropping layout changes that have no matching trim, then hides the
     * chooser.
     */
    private fun onCancelClick(it: Unit) {
        syncDecorationLayout()
        showChildFragment(R.id.creator_fragment_area, "StickerChooserFragment", false, CancelStickerChooserFactory)
    }

    /**
     * selectionActive is updated before the buttons change, so later SELECT events see the current
     * state.
     */
    private fun updateSelectionButtons(loading: Boolean) {
        selectionActive.set(loading)
        if (loading) {
            view!!.findViewById<TextView>(ViewIds.selectOKBtn).show()
            view!!.findViewById<TextView>(ViewIds.selectCancelBtn).show()
        } else {
            view!!.findViewById<TextView>(ViewIds.selectOKBtn).setInvisible()
            view!!.findViewById<TextView>(ViewIds.selectCancelBtn).setInvisible()
        }
    }

    private fun onPlayClick(it: Unit) {
        mediaViewModel.togglePlayback()
    }

    private fun logPlayError(error: Throwable) {
        error.printStackTrace()
    }

    private fun onSeekClip(clip: MediaControlBar.SeekClip) {
        mediaViewModel.seekToClip(clip)
    }

    private fun logSeekError(error: Throwable) {
        error.printStackTrace()
    }

    private fun updatePlayState(isPlaying: Boolean) {
        // The playing flag is inverted before it reaches the control bar.
        view!!.findViewById<MediaControlBar>(ViewIds.media_control_bar).setPlayIcon(!isPlaying)
    }

    private fun logPlayStateError(error: Throwable) {
        error.printStackTrace()
    }

    // Brings the layout's decoration views back in line with the trims held by the media view model.
    private fun syncDecorationLayout() {
        // Pending trims: each trim matched to a view is removed from this list, so whatever
        // remains afterwards has no view yet.
        val durationInfo = mediaViewModel.decorationTrims.toMutableList()
        // Walks the children backwards so that removeView does not shift the indices still to be
        // visited.
        for (i in (view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).childCount - 1) downTo 0) {
            val child = view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).getChildAt(i)
            if (child is DecorationItemView) {
                // Matches a view to a trim by comparing the view's tag with the trim's viewTag;
                // children that are not DecorationItemView are left alone.
                val info = durationInfo.firstOrNull { child.tag == it.viewTag }
                if (info == null) {
                    view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).removeView(child)
                } else {
                    val src = info.source
                    // Rebuilds the item from the trim's display object, scaling from the video's
                    // original size to the layout's current size, before the view is re-added.
                    src.decorationItem.from(
                        src.displayObject,
                        mediaViewModel.originalSize.width, mediaViewModel.originalSize.height,
                        view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).viewWidth,
                        view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).viewHeight
                    )
                    view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).addDecorationView(src.decorationItem, false, false)
                    // Removed so that the loop below does not add this trim a second time.
                    durationInfo.remove(info)
                }
            }
        }
        // Example: with trims A and B and views A and C, C is removed, A is rebuilt, and B is
        // added here.
        durationInfo.forEach { trim ->
            val src = trim.source
            src.decorationItem.from(
                src.displayObject,
                mediaViewModel.originalSize.width, mediaViewModel.originalSize.height,
                view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).viewWidth,
                view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).viewHeight
            )
            view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).addDecorationView(src.decorationItem, false, false)
        }
    }

    private fun bindViewModels() {
        // The media hash is forwarded to acceptIndex as an index, with no scheduler hop.
        mediaViewModel.currentMediaHash.subscribe({ updateSelectedIndex(it) }, { logIndexError(it) }).addDisposable(disposables)

        // Selection runs off the main thread: filter and unwrap on io, download the sticker,
        // prepare its trim on computation, then apply it on the main thread.
        decoViewModel.onItemSelected
            .observeOn(Schedulers.io()).filter { isStickerItem(it) }
            .map { asStickerItem(it) }.map { getStickerItemData(it) }
            .flatMapMaybe { Maybe.wrap(createStickerPlacement(it)).doOnError { e -> logStickerError(e) }.onErrorComplete() }.observeOn(Schedulers.computation())
            .flatMapMaybe { Maybe.wrap(selectSticker(it)).doOnError { e -> logStickerError(e) }.onErrorComplete() }.observeOn(AndroidSchedulers.mainThread()).subscribe({ applyStickerToImage(it) }, { logStickerError(it) })
            .addDisposable(disposables)
    }

    private fun logStickerError(error: Throwable) {
        error.printStackTrace()
    }

    private fun updateSelectedIndex(idx: Int?) {
        editorViewModel.acceptIndex(idx)
    }

    private fun logIndexError(error: Throwable) {
        error.printStackTrace()
    }

    private fun isStickerItem(en: ElementContract): Boolean {
        return en is StickerViewItem2
    }

    private fun asStickerItem(en: ElementContract): StickerViewItem2 {
        return en as StickerViewItem2
    }

    private fun getStickerItemData(dn: StickerViewItem2): VersionedItem<*> {
        // Null data throws here; the error reaches the outer subscriber and ends the selection
        // stream.
        return dn.data!!
    }

    private fun createStickerPlacement(b: VersionedItem<*>): MaybeSource<Long> {
        // Requires the data to be a StickerViewItem; the Long emitted by the returned Maybe is
        // passed on to selectSticker.
        return stickerViewModel.downloadSticker((b as StickerViewItem).item)
    }

    private fun setupDecorationLayout() {
        // The control area takes the height restored in onViewCreated.
        val constraintParams = view!!.findViewById<ConstraintLayout>(ViewIds.control_area).layoutParams as ConstraintLayout.LayoutParams
        constraintParams.height = controlAreaHeight
        view!!.findViewById<ConstraintLayout>(ViewIds.control_area).layoutParams = constraintParams

        // The decoration layout is sized to the video's original size, so restoreDecorationViews
        // below can use that size for both source and view.
        val decoParams = view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).layoutParams as ConstraintLayout.LayoutParams
        decoParams.height = mediaViewModel.originalSize.height
        decoParams.width = mediaViewModel.originalSize.width
        view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).layoutParams = decoParams

        // Snapshot built from each trim's copy(), taken before the views are restored from it.
        initialTrims = mediaViewModel.decorationTrims.map { it.copy() }
        view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).show()
        view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).restoreDecorationViews(
            initialTrims,
            mediaViewModel.originalSize.width, mediaViewModel.originalSize.height,
            mediaViewModel.originalSize.width, mediaViewModel.originalSize.height
        )
        view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).isTouchable = true
        // The layout looks up tags and the current frame's decorations through the media view
        // model rather than keeping its own list.
        view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).findTrimCallback =
            { tag -> mediaViewModel.findDecorationByTag(tag) }
        // Returns the decorations at the current frame, paired with that frame number.
        view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).findCurrentTrimCallback = {
            mediaViewModel.findDecorationsAt(mediaViewModel.frameCounter.get())
                .let { it to mediaViewModel.frameCounter.get() }
        }

        // Each distinct expression group is applied to the layout on the main thread.
        mediaViewModel.resultFlow.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe({ t -> onTrimDataChanged(t) }, { ex -> logTrimDataError(ex) }).addDisposable(disposables)

        view!!.findViewById<DecorationLayout>(ViewIds.layout_deco)
            .decoEventSubject.observeOn(AndroidSchedulers.mainThread()).subscribe { onDecoEvent(it) }.addDisposable(disposables)

        // Layout actions are forwarded without a scheduler hop, so onDecorationEvent runs on the
        // thread the sender emits on.
        view!!.findViewById<DecorationLayout>(ViewIds.layout_deco)
            .stackSender.getSubject().subscribe { onDecorationEvent(it) }.addDisposable(disposables)
    }

    /**
     * Mutates the shared imageItem in place with the sticker's items and asset path, then adds its
     * view as a preview; addImageSticker later commits a retagged copy of it.
     */
    private fun applyStickerToImage(pair: Pair<String, Sticker>) {
        val (assetPath, sticker) = pair
        editorViewModel.imageItem.apply {
            this.stickerItems = sticker.items
            filePath = assetPath
            stickerContentPath = assetPath
            with(this@StickerMenuFragment) {
                view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).addDecorationView(this@apply, true, true)
            }
        }
    }

    private fun selectSticker(l: Long): MaybeSource<Pair<String, Sticker>> {
        return stickerViewModel.prepareStickerTrim(l, false)
    }

    /**
     * Actions that arrive without a display object are ignored.
     */
    private fun onDecorationEvent(event: Triple<DecorationItem, GLDisplayObject?, DecorationAction>) {
        val (item, obj, action) = event
        when (action) {
            DecorationAction.DELETE -> if (obj != null) {
                // A deleted decoration's trim is passed to the navigator's addTrim and the player
                // is released; nothing happens if no trim has that tag.
                mediaViewModel.findDecorationByTag(item.tag)?.let { trim ->
                    navigator?.addTrim(trim)
                    mediaViewModel.releasePlayer()
                }
            }
            DecorationAction.CREATE, DecorationAction.UPDATE, DecorationAction.MOVE -> if (obj != null) {
                // Create, update and move all record a decoration trim in VIEW mode with
                // auto-selection.
                mediaViewModel.addDecorationTrim(
                    obj, item, null to true, null to true, null,
                    expressionType = TrimExpressionType.VIEW,
                    autoSelect = true
                )
            }
            else -> {}
        }
    }

    // Shows or hides an existing chooser; otherwise adds a new one when it is to be shown.
    private fun showChildFragment(
        container: Int, tag: String, addToBackStack: Boolean,
        factory: () -> Fragment
    ) {
        // addToBackStack also serves as the show or hide flag.
        val fm = childFragmentManager
        // An existing chooser is only shown or hidden, never re-added, and the visibility is
        // posted so the OK and Cancel buttons follow.
        if (fm.findFragmentByTag(tag) != null) {
            val fragment = fm.findFragmentByTag(tag)
            val tx = fm.beginTransaction()
            tx.setCustomAnimations(R.anim.slide_from_bottom_200, R.anim.slide_to_bottom_200)
            if (addToBackStack) {
                decoViewModel.isChooserVisible.postValue(true)
                tx.show(fragment!!)
            } else {
                decoViewModel.isChooserVisible.postValue(false)
                tx.hide(fragment!!)
            }
            tx.commit()
            return
        }
        // Hiding a chooser that does not exist is a no-op, so the factory runs only when a chooser
        // must be created.
        if (!addToBackStack) return
        val fragment = factory()
        val tx = childFragmentManager.beginTransaction()
        // Four animations are set so that popping the back stack also slides the chooser out.
        tx.setCustomAnimations(
            R.anim.slide_from_bottom_200, R.anim.slide_to_bottom_200,
            R.anim.slide_from_bottom_200, R.anim.slide_to_bottom_200
        )
        tx.add(container, fragment, tag)
        // The back-stack entry under the tag lets submit and navigate pop it; this path does not
        // post isChooserVisible.
        tx.addToBackStack(tag)
        tx.commit()
    }

    private fun onTrimDataChanged(t: Pair<TrimExpressionGroup, SizeCompat>) {
        val (group, _) = t
        // Only the expression group is used, evaluated at the current frame.
        view!!.findViewById<DecorationLayout>(ViewIds.layout_deco).applyExpressionGroup(group, mediaViewModel.frameCounter.get())
    }

    private fun logTrimDataError(ex: Throwable) {
        ex.printStackTrace()
    }

    private fun onDecoEvent(q: DecoEvent) {
        when (q.status) {
            DecoEventStatus.EDIT -> {
                // EDIT always asks for the chooser to be shown, creating it through
                // StickerChooserFactory if it is absent.
                showChildFragment(R.id.creator_fragment_area, "StickerChooserFragment", true, StickerChooserFactory)
            }
            DecoEventStatus.SELECT -> {
                navigator?.let { nav ->
                    mediaViewModel.findDecorationByTag(q.item.tag)?.let { nav.setSelectedLayer(it.id) }
                }
                // An empty tag marks a selection of nothing. Copy and remove are hidden, which
                // also blocks their click streams, and OK is dimmed to 0.4 while the selection
                // buttons are showing.
                if (q.item.tag == "") {
                    view!!.findViewById<ImageButton>(ViewIds.copy).setInvisible()
                    view!!.findViewById<ImageButton>(ViewIds.remove).setInvisible()
                    if (selectionActive.get()) view!!.findViewById<TextView>(ViewIds.selectOKBtn).alpha = 0.4f
                } else {
                    view!!.findViewById<ImageButton>(ViewIds.copy).show()
                    view!!.findViewById<ImageButton>(ViewIds.remove).show()
                    if (selectionActive.get()) view!!.findViewById<TextView>(ViewIds.selectOKBtn).alpha = 1.0f
                    // A real selection switches that decoration to VIEW expression, and DESELECT
                    // switches it back to DRAWER.
                    mediaViewModel.updateDecorationExpression(q.item.tag, TrimExpressionType.VIEW, true)
                }
            }
            DecoEventStatus.DESELECT -> mediaViewModel.updateDecorationExpression(q.item.tag, TrimExpressionType.DRAWER, true)
            DecoEventStatus.DELETE -> view!!.findViewById<DecorationLayout>(ViewIds.layout_deco)
                .removeDecorationByTag(q.item.tag, true)
            else -> {}
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_editor_menu_sticker, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Enters the editor phase for the sticker menu; onDestroyView switches back to PLAY.
        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.STICKER)
        // Runs after onViewCreated, so controlAreaHeight and the timestamp are already restored
        // when the navigator scrolls and the control area is sized.
        bindViewModels()
        initNavigator()
        setupDecorationLayout()
        bindClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose keeps the composite usable when a new view subscribes again.
        disposables.clear()
        // Dropped so that the next initNavigator builds a navigator for the new view.
        navigator = null
        mediaViewModel.setPhase(ProjectPhase.PLAY)
        // Resets the expression types of decoration trims when leaving the menu.
        mediaViewModel.setTrimExpressionType(TrimType.Decoration, TrimExpressionType.DRAWER, TrimExpressionType.VIEW)
        editorViewModel.clearLists()
    }

    override fun onPause() {
        super.onPause()
        // Pushes the navigator's current time into positionEvents before hiding it, so the
        // playhead is set again from that time.
        navigator?.let {
            mediaViewModel.positionEvents.onNext(it.currentTimeUs)
            it.hide()
        }
    }

    override fun onResume() {
        super.onResume()
        navigator?.show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both values are read back in onViewCreated.
        outState.putInt("controlAreaHeight", controlAreaHeight)
        outState.putLong("timeline", editorViewModel.timestamp)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state wins over arguments. Bundle.getInt returns 0 for a missing key, so -1
        // applies only when both bundles are null.
        controlAreaHeight = savedInstanceState?.getInt("controlAreaHeight") ?: (arguments?.getInt("controlAreaHeight") ?: -1)
        // The timeline uses the same fallback and defaults to 0.
        editorViewModel.timestamp = savedInstanceState?.getLong("timeline") ?: (arguments?.getLong("timeline") ?: 0L)
    }
}
