/*
 * Extension functions on DecorationEditFragment that run the sticker and Giphy chooser panels of
 * the decoration editor: they open the panels as child fragments, react to list taps and finished
 * downloads, and then confirm or cancel the choice. One selection session lives in
 * editorTextViewModel.stickerSelection. showStickerChooser or showGiphyChooser start it with
 * begin, the download stream in bindStickerEvents puts previews into it and into the layout as
 * trims, and confirmStickerSelection or clearStickerSelection clear it and pop the back stack.
 * Opening a panel starts an undo group, which confirm ends with true and cancel with false. The
 * favourite button goes through FavoriteSyncer via the small wrappers at the end, and its results
 * come back through uiUpdates.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import android.view.View
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.CoverTrimType
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.common.component.util.MainThreadUtils as UiThreadExecutor
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigator
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigatorBridge
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.setGone as hide
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.presentation.loader.MediaLoaderMode
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.commitDecorationChange
import com.quavetia.stuckyi.presentation.viewmodel.addDecorationTrim
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
import com.quavetia.stuckyi.presentation.viewmodel.findDecorationByTag
import com.quavetia.stuckyi.presentation.viewmodel.seekTo
import com.quavetia.stuckyi.presentation.viewmodel.updateDecorationExpression
import com.quavetia.stuckyi.stack.Category
import com.quavetia.stuckyi.ui.decoration.DecorationDisplayObjectFactory
import com.quavetia.stuckyi.ui.decoration.data.DecorationAction
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import com.fendezo.vitacn.R
import unnamed.EventTracker.EventType
import java.util.concurrent.TimeUnit
import kotlin.ranges.coerceAtMost

/**
 * Unchecked cast. Every caller first filters with `it is StickerViewItem2`, so the cast holds
 * there. Any other ElementContract would raise ClassCastException.
 */
private fun ElementContract.asStickerItem(): StickerViewItem2 = this as StickerViewItem2

/**
 * Logs one analytics event for a removed keyframe. TEXT takes priority over the Giphy flag, so a
 * TEXT target with isGiphyItem true still logs TEXT_DELETE_KEYFRAME. Every other non-Giphy target
 * counts as a sticker.
 */
fun DecorationEditFragment.deleteKeyFrame(decoTarget: DecorationType, isGiphyItem: Boolean) {
    when {
        decoTarget == DecorationType.TEXT -> eventTracker.logEvent(EventType.TEXT_DELETE_KEYFRAME)
        isGiphyItem -> eventTracker.logEvent(EventType.GIPHY_DELETE_KEYFRAME)
        else -> eventTracker.logEvent(EventType.STICKER_DELETE_KEYFRAME)
    }
}

/**
 * Uses the same priority as deleteKeyFrame for the add event: TEXT first, then Giphy, otherwise
 * sticker.
 */
fun DecorationEditFragment.addKeyFrame(decoTarget: DecorationType, isGiphyItem: Boolean) {
    when {
        decoTarget == DecorationType.TEXT -> eventTracker.logEvent(EventType.TEXT_ADD_KEYFRAME)
        isGiphyItem -> eventTracker.logEvent(EventType.GIPHY_ADD_KEYFRAME)
        else -> eventTracker.logEvent(EventType.STICKER_ADD_KEYFRAME)
    }
}

/**
 * Toggles the favourite flag on a long press. It does nothing while the favourite category itself
 * is shown, or when the item is not a downloaded StickerViewItem. A package item, meaning one with
 * a package id and a non-empty packageItems, toggles the whole package. Anything else toggles the
 * single sticker id.
 */
private fun DecorationEditFragment.handleStickerItemLong(item: StickerViewItem2) {
    if (!decoViewModel.isFavoriteCategorySelected()) {
        val stickerViewItem = item.stickerItem as? StickerViewItem ?: return
        if (!stickerViewItem.isDownloaded) {
            return
        }
        // The old flag is read before anything changes. The toast gets the new state
        // (!isFavorite), while the branches below use the old state to choose between remove and
        // add.
        val isFavorite = item.isFavorite
        val packageId = item.packageId
        vibrationHelper?.vibrate()
        showFavoriteToast(!isFavorite)
        decoViewModel.refreshFavorites()
        if (packageId != null && !item.packageItems.isNullOrEmpty()) {
            // 패키지 아이템: 패키지 전체를 즐겨찾기에 추가/삭제
            if (isFavorite) {
                decoViewModel.packageFavorites.removeFavorite(packageId, StoreItemType.STICKER)
            } else {
                // mapNotNull drops package members without a stickerItem, so the id list can be
                // shorter than packageItems. A null categoryId is passed on as null.
                val ids = item.packageItems!!.mapNotNull { it.stickerItem?.itemId }
                decoViewModel.packageFavorites.addFavorite(packageId, ids, StoreItemType.STICKER, item.categoryId?.toInt())
            }
        } else {
            // 단일 아이템
            val sid = item.stickerItem?.itemId ?: return
            // When the item has no sticker id, the return on the line above has fired after the
            // vibration, the toast and refreshFavorites already ran.
            if (isFavorite) {
                decoViewModel.itemFavorites.remove(sid, StoreItemType.STICKER)
            } else {
                decoViewModel.itemFavorites.add(sid, StoreItemType.STICKER)
            }
        }
    }
}

/**
 * Opens the animation panel for a trim. An animation fragment that is already open is popped
 * first, so only one sits on the back stack. The back and outside-touch handlers switch to the
 * animation ones, and the extra back handler is cleared.
 */
fun DecorationEditFragment.showDecorationAnimation(trim: DecorationTrim) {
    if (childFragmentManager.findFragmentByTag("DecorationAnimationFragment") != null) {
        childFragmentManager.popBackStackImmediate()
    }

    setExtraBackPressHandler(null)
    setBackPressHandler(animationBackPressHandler)
    setOutsideTouchHandler(animationOutsideTouchHandler)

    val decorationItem = trim.source.decorationItem
    // For image items, setPreviewPath runs and the trim gets a new Source with the same five
    // fields. The trim is then upserted under its anchor's mediaKey, and a seek to the current
    // frame is published.
    if (decorationItem is DecorationImageItem) {
        decorationItem.setPreviewPath()
        trim.source = DecorationTrim.Source(
            displayObject = trim.source.displayObject,
            decorationItem = decorationItem,
            animationModel = trim.source.animationModel,
            keyFrameModel = trim.source.keyFrameModel,
            chromakeyData = trim.source.chromakeyData
        )
        videoEditorViewModel.upsertTrim(trim.anchor.mediaKey, trim)
        videoEditorViewModel.seekSubject.onNext(videoEditorViewModel.frameCounter.get())
    }

    // Hands the item its display object together with the layout's surface and view sizes. This
    // happens before applyTrimToEditor reads the trim.
    trim.source.decorationItem.from(
        trim.source.displayObject,
        binding.layoutDeco.surfaceWidth,
        binding.layoutDeco.surfaceHeight,
        binding.layoutDeco.viewWidth,
        binding.layoutDeco.viewHeight
    )

    editorTextViewModel.applyTrimToEditor(trim)

    // The layout is put into TRANSFORM_ON editing for the trim's own decoration type while the
    // panel is open.
    binding.layoutDeco.applyState(
        trim.decorationType,
        DecorationLayout.EditingMode.TRANSFORM_ON,
        DecorationLayout.VisibleMode.INVISIBLE
    )

    // The flag tells the holder whether the trim is an image. The tag added below is the one
    // checked at the top, so a second call replaces the first panel.
    val fragment = AnimationDataHolder.newInstance(trim.decorationType == DecorationType.IMAGE)
    val transaction = childFragmentManager.beginTransaction()
    // FragmentTransaction order is enter, exit, popEnter, popExit. The panel slides up from the
    // bottom when shown and back down when popped.
    transaction.setCustomAnimations(
        R.anim.slide_from_bottom_200,
        R.anim.slide_to_bottom_200,
        R.anim.slide_from_bottom_200,
        R.anim.slide_to_bottom_200
    )
    transaction.add(R.id.animationFrameLayout, fragment, "DecorationAnimationFragment")
    // The back-stack entry is what popBackStack and the back press remove to close the panel.
    transaction.addToBackStack("DecorationAnimationFragment")
    transaction.commit()
}

/**
 * Shows the banner only while shouldShowFavoriteBanner is true, and marks it shown before the
 * animation starts. After the fade-in it waits 4 seconds and then hides on the main thread.
 */
fun DecorationEditFragment.showFavoriteBanner() {
    if (decoViewModel.shouldShowFavoriteBanner()) {
        decoViewModel.markFavoriteBannerShown()
        // Disposes any fade or timer still running from an earlier call, so an older timer cannot
        // hide this banner early.
        favoriteBannerDisposables.clear()
        // The 4-second delay starts from the end of the fade-in. The banner therefore stays fully
        // visible for 4 seconds before hideFavoriteBanner runs.
        binding.favoriteBannerLayout
            .fadeIn()
            .delay(4L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { hideFavoriteBanner() }
            .subscribe()
            .also { it.addTo(favoriteBannerDisposables) }
    }
}

/**
 * Wires the chooser's UI streams. Each call adds fresh subscriptions to disposables, so calling it
 * twice would run every handler twice.
 */
fun DecorationEditFragment.bindStickerChooserEvents() {
    // take(1) handles only the first tap on the banner, then the stream completes.
    binding.favoriteBannerLayout.clicks()
        .take(1L)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { hideFavoriteBannerOnClick() },
            Throwable::printStackTrace
        )
        .also { it.addTo(disposables) }

    // The second part of each emitted pair is a list. An empty list enables the favourite button
    // and a non-empty one disables it.
    decoViewModel.packInfoSubject
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { updateFavoriteButton(it.second) },
            Throwable::printStackTrace
        )
        .also { it.addTo(disposables) }

    // Every result from the syncer updates the button's visibility and the favourite target.
    itemFavoriteUpdater.uiUpdates
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { updateFavoriteState(it) },
            Throwable::printStackTrace
        )
        .also { it.addTo(disposables) }

    // On a tap on the button: the toast for the new state, a refresh, then the new flag goes to
    // the syncer for its current sticker.
    binding.favoriteView.setSelectListener { isFavorite ->
        showFavoriteToast(isFavorite)
        decoViewModel.refreshFavorites()
        itemFavoriteUpdater.setFavorite(isFavorite, StoreItemType.STICKER)
    }

    // Lets the selection look up a store package's items through decoViewModel.
    editorTextViewModel.stickerSelection.setStorePackageItemsFinder(decoViewModel::findStorePackageItems)

    // Cancel logs CLEAR_KEEP_EVENTS, then calls clearStickerSelection, which acts only while the
    // sticker chooser is open.
    decoViewModel.onCancelClick
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext {
            eventTracker.logEvent(EventType.CLEAR_KEEP_EVENTS)
            clearStickerSelection()
        }
        .subscribe()
        .also { it.addTo(disposables) }

    // Besides the OK button, the download handler in bindStickerEvents pushes true here once a
    // Giphy trim is added. This confirms a Giphy pick without a tap.
    decoViewModel.onOkClick
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext { confirmStickerSelection() }
        .subscribe()
        .also { it.addTo(disposables) }

    // The photo-sticker button opens the gallery picker. That picker ignores the request if one is
    // already open.
    decoViewModel.photoStickerAddClick
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { showGalleryPicker() },
            { it.printStackTrace() }
        )
        .also { it.addTo(disposables) }

    // Each pack selection recomputes whether the favourite button is enabled.
    decoViewModel.onPackSelected
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { updateSendButton() },
            Throwable::printStackTrace
        )
        .also { it.addTo(disposables) }
}

/**
 * Opens the Giphy chooser. An open sticker chooser and an earlier Giphy chooser are popped first,
 * so the two panels never stack. For an existing item it seeks to the current frame and keeps the
 * trim's chromakey data as a backup for cancel.
 */
fun DecorationEditFragment.showGiphyChooser(decorationItem: DecorationImageItem?) {
    if (childFragmentManager.findFragmentByTag("StickerChooserFragment") != null) {
        childFragmentManager.popBackStackImmediate()
    }
    if (childFragmentManager.findFragmentByTag("GiphyChooserFragment") != null) {
        childFragmentManager.popBackStackImmediate()
    }

    setExtraBackPressHandler(null)
    setOutsideTouchHandler(null)
    editorTextViewModel.setEditingItem(null)
    binding.giphyFrameLayout.show()
    setBackPressHandler(chooserBackPressHandler)
    // Opens an undo group. confirmStickerSelection closes it with end(true) and
    // clearStickerSelection with end(false).
    undoStackController.begin(Category.Giphy.Open)

    if (decorationItem != null) {
        videoEditorViewModel.seekSubject.onNext(videoEditorViewModel.frameCounter.get())
        val trim = videoEditorViewModel.findDecorationByTag(decorationItem.tag)
        if (trim != null) {
            // clearStickerSelection writes this backup back into the trim on cancel.
            // confirmStickerSelection drops it.
            backupChromakeyData = trim.source.chromakeyData
        }
    }

    // The second argument is true exactly when no item was passed, that is, when the session adds
    // a new decoration.
    editorTextViewModel.stickerSelection.begin(decorationItem, decorationItem == null)

    val selectedStickerId = editorTextViewModel.stickerSelection.selectedStickerId()
    // The branch is skipped when the selected id is null or exactly -1. In that case the default list
    // is shown instead of positioning on a sticker.
    if (selectedStickerId != null && selectedStickerId != -1L) {
        decorationItem?.setPreviewPath()

        // selectedTag must be non-null here. The trim found by it gets a new Source that keeps
        // display object, animation, keyframes and chromakey but points at decorationItem. The
        // seek then re-renders the current frame.
        val currentTrim = videoEditorViewModel.findDecorationByTag(editorTextViewModel.stickerSelection.selectedTag()!!)
        if (currentTrim != null) {
            val displayObject = currentTrim.source.displayObject
            val animationModel = currentTrim.source.animationModel
            val keyframeModel = currentTrim.source.keyFrameModel
            val chromakeyData = currentTrim.source.chromakeyData
            currentTrim.source = DecorationTrim.Source(
                displayObject = displayObject,
                decorationItem = decorationItem!!,
                animationModel = animationModel,
                keyFrameModel = keyframeModel,
                chromakeyData = chromakeyData
            )
            videoEditorViewModel.seekSubject.onNext(videoEditorViewModel.frameCounter.get())
        }

        // The list opens scrolled to the selected sticker, in editing mode.
        decoViewModel.showStickerListAt(
            EffectCategory.STICKER.value,
            selectedStickerId = editorTextViewModel.stickerSelection.selectedStickerId()!!,
            isEditing = true
        )
    } else {
        // With no usable selected id, the default sticker list is shown instead.
        decoViewModel.showDefaultStickerList(EffectCategory.STICKER.value, true)
    }

    // Same layout state as showStickerChooser: IMAGE target with DELETE_TRANSFORM_ON.
    binding.layoutDeco.applyState(
        DecorationType.IMAGE,
        DecorationLayout.EditingMode.DELETE_TRANSFORM_ON,
        DecorationLayout.VisibleMode.INVISIBLE
    )

    childFragmentManager.beginTransaction().apply {
        setCustomAnimations(
            R.anim.slide_from_bottom_200,
            R.anim.slide_to_bottom_200,
            R.anim.slide_from_bottom_200,
            R.anim.slide_to_bottom_200
        )
        // The Giphy frame hosts a STICKER-category DecoChooserFragment under the tag
        // "GiphyChooserFragment", the same tag checked at the top.
        add(R.id.giphyFrameLayout, DecoChooserFragment.newInstance(EffectCategory.STICKER.value), "GiphyChooserFragment")
        addToBackStack("GiphyChooserFragment")
        commit()
    }
}

/**
 * Timer path. It does not mark the banner shown, because showFavoriteBanner already did that.
 */
private fun DecorationEditFragment.hideFavoriteBanner() {
    binding.favoriteBannerLayout.hide()
}

/**
 * Tap path. It cancels the pending timer first, so the timer's hide does not run a second time.
 */
private fun DecorationEditFragment.hideFavoriteBannerOnClick() {
    favoriteBannerDisposables.clear()
    decoViewModel.markFavoriteBannerShown()
    binding.favoriteBannerLayout.hide()
}

/**
 * Each kind of toast, on or off, is posted only while its own shouldShow check is true. Its mark
 * call follows right after posting. displayMills 2000 keeps it up for 2 seconds.
 */
fun DecorationEditFragment.showFavoriteToast(isFavorite: Boolean) {
    if (isFavorite) {
        if (decoViewModel.shouldShowFavoriteOnToast()) {
            videoEditorViewModel.toastSubject.onNext(
                ToastDisplay(
                    show = true,
                    type = ToastDisplay.DisplayType.TOP,
                    desc = getString(R.string.project_favorite_on_toast_desc),
                    displayMills = 2000L,
                    background = ColorConstant.FAVORITE_TOAST_BG_COLOR,
                    textColor = -1
                )
            )
            decoViewModel.markFavoriteOnToastShown()
        }
    } else if (decoViewModel.shouldShowFavoriteOffToast()) {
        videoEditorViewModel.toastSubject.onNext(
            ToastDisplay(
                show = true,
                type = ToastDisplay.DisplayType.TOP,
                desc = getString(R.string.project_favorite_off_toast_desc),
                displayMills = 2000L,
                background = ColorConstant.FAVORITE_TOAST_BG_COLOR,
                textColor = -1
            )
        )
        decoViewModel.markFavoriteOffToastShown()
    }
}

/**
 * Confirms the choice. It resets the favourite button, drops the chromakey backup, saves the
 * histories and the recent sticker, and posts the trim update. It then clears the session, closes
 * both chooser frames, ends the undo group with true, and commits the decoration change.
 */
private fun DecorationEditFragment.confirmStickerSelection() {
    itemFavoriteUpdater.reset()
    backupChromakeyData = null

    val selectedItem = editorTextViewModel.stickerSelection.currentItem()
    // Falls back to -1 when there is no current item or findPackageId returns null.
    val packageId = selectedItem?.let { editorTextViewModel.stickerSelection.findPackageId(it.stickerId) } ?: -1L

    // Each history entry is copied, so the saved list holds objects separate from the session's,
    // which is cleared further down.
    decoViewModel.saveStickerHistories(
        EffectCategory.STICKER.value,
        editorTextViewModel.stickerSelection.histories().map { it.copy() }
    )

    val decorationItem = editorTextViewModel.stickerSelection.currentItem()
    if (decorationItem != null) {
        // The preview path set while choosing is removed now that the choice is final.
        decorationItem.removePreviewPath()
        // A null category id is stored as 0.
        decoViewModel.addRecentSticker(
            decorationItem.stickerId,
            decorationItem.categoryId ?: 0L,
            EffectCategory.STICKER.value,
            decorationItem.localStickerType,
            packageId
        )
        val trim = videoEditorViewModel.findDecorationByTag(decorationItem.tag)
        if (trim != null) {
            // Posted to the main-thread queue, so updateTrimAfterSelect runs only after this
            // method has returned.
            UiThreadExecutor.post { updateTrimAfterSelect(trim, decorationItem) }
        }
    }

    editorTextViewModel.stickerSelection.clear()
    decoViewModel.clearSelection()

    // The current item's tag is read before deselect, and its expression is set to DRAWER.
    val currentItem = binding.layoutDeco.currentDecorationItem()
    videoEditorViewModel.updateDecorationExpression(currentItem.tag, TrimExpressionType.DRAWER, true)
    binding.layoutDeco.deselect(isController = true)

    // Unlike cancel, this pop is asynchronous.
    childFragmentManager.popBackStack()
    // The chooser's frame closes with it, as cancel closes it (clearStickerSelection).
    binding.stickerFrameLayout.hide()
    binding.giphyFrameLayout.hide()
    undoStackController.end(true)
    eventTracker.logEvent(EventType.SEND_ALL_KEEP_EVENTS)

    // Re-emitting the current menu value makes its subscribers redraw. Nothing is emitted while
    // the value is null.
    videoEditorViewModel.editorMenu.value?.let { videoEditorViewModel.editorMenu.onNext(it) }
    videoEditorViewModel.commitDecorationChange()
}

/**
 * Returns at once when a picker with this tag is open, so repeated clicks add only one. The picker
 * opens in GallerySticker mode over match_fragment_area.
 */
private fun DecorationEditFragment.showGalleryPicker() {
    if (childFragmentManager.findFragmentByTag("PickBgImageFragment") != null) {
        return
    }
    val mediaInteractiveFragment = PickMediaFragment.newInstance(MediaLoaderMode.GallerySticker)
    childFragmentManager.beginTransaction().apply {
        setCustomAnimations(
            R.anim.slide_from_bottom_200,
            R.anim.slide_to_bottom_200,
            R.anim.slide_from_bottom_200,
            R.anim.slide_to_bottom_200
        )
        add(R.id.match_fragment_area, mediaInteractiveFragment, "PickBgImageFragment")
        addToBackStack("PickBgImageFragment")
        commit()
    }
}

/**
 * The button is disabled while the favourite category of the STICKER type is shown. Otherwise it
 * is enabled with the button's current flag.
 */
private fun DecorationEditFragment.updateSendButton() {
    if (decoViewModel.isFavoriteCategorySelected() && decoViewModel.isCurrentType(EffectCategory.STICKER.value)) {
        itemFavoriteUpdater.disable()
    } else {
        itemFavoriteUpdater.enable(binding.favoriteView.isFavorite)
    }
}

/**
 * favoriteState decides whether the button is shown with result.isFavorite or hidden. A changed
 * sticker id sets the favourite target from the syncer's current item id. abortState triggers a
 * refresh of the target.
 */
private fun DecorationEditFragment.updateFavoriteState(result: FavoriteSyncer.FavoriteUpdateResult) {
    if (result.favoriteState()) {
        binding.favoriteView.setFavorite(result.isFavorite)
        binding.favoriteView.show()
    } else {
        binding.favoriteView.hide()
    }
    result.stickerId()?.let { stickerId ->
        decoViewModel.setFavoriteTarget(EffectCategory.STICKER.value, itemFavoriteUpdater.getCurrentItemId(), stickerId.toLong())
    }
    if (result.abortState()) {
        decoViewModel.refreshFavoriteTarget(EffectCategory.STICKER.value)
    }
}

/**
 * Any non-empty list disables the button. An empty one re-enables it with its current flag.
 */
private fun DecorationEditFragment.updateFavoriteButton(items: List<*>) {
    if (items.isEmpty()) {
        itemFavoriteUpdater.enable(binding.favoriteView.isFavorite)
        return
    }
    itemFavoriteUpdater.disable()
}

/**
 * Opens the sticker chooser after popping an earlier one. Editing an existing item seeks to the
 * current frame, sets the OK alpha to 1.0 and backs up the trim's chromakey. A new item starts
 * with OK at 0.4 and may seek forward to the insert position first.
 */
fun DecorationEditFragment.showStickerChooser(item: DecorationImageItem?) {
    if (childFragmentManager.findFragmentByTag("StickerChooserFragment") != null) {
        childFragmentManager.popBackStackImmediate()
    }

    setOutsideTouchHandler(null)
    setExtraBackPressHandler(null)
    editorTextViewModel.setEditingItem(null)
    binding.stickerFrameLayout.show()
    setBackPressHandler(chooserBackPressHandler)

    undoStackController.begin(Category.Sticker.Open)

    if (item != null) {
        videoEditorViewModel.seekSubject.onNext(videoEditorViewModel.frameCounter.get())
        // OK is fully opaque when editing. For a new item it stays at 0.4 until the download
        // handler sets it to 1.0 after a sticker is applied.
        decoViewModel.okButtonAlpha.postValue(1.0f)

        val trim = videoEditorViewModel.findDecorationByTag(item.tag)
        trim?.let {
            backupChromakeyData = it.source.chromakeyData
        }
    } else {
        decoViewModel.okButtonAlpha.postValue(0.4f)

        if (shouldSeekToInsertPosition()) {
            // Hard cast: any other bridge type throws ClassCastException here.
            val bridge = navigatorBridge as MediaLayerNavigatorBridge
            val nextPosition = bridge.currentPositionUs +
                MediaLayerNavigator.insertOffsetUs()

            // Example: position 9,800,000 µs and offset 500,000 µs give 10,300,000. With a
            // 10,000,000 µs project the seek goes to 10,000,000.
            val cappedPosition = nextPosition.coerceAtMost(videoEditorViewModel.projectDurationUs)

            videoEditorViewModel.seekTo(cappedPosition, fromUser = true)
        }
    }

    // The second argument is true exactly when item is null, marking a new-item session.
    editorTextViewModel.stickerSelection.begin(item, item == null)

    val selectedStickerId = editorTextViewModel.stickerSelection.selectedStickerId()
    // Same rule as in showGiphyChooser: null or -1 leads to the default sticker list.
    if (selectedStickerId != null && selectedStickerId != -1L) {
        item?.setPreviewPath()

        // selectedTag must be non-null here. The matching trim's Source is rebuilt around item
        // with its other four fields kept, then the current frame is re-rendered.
        val currentTrim = videoEditorViewModel.findDecorationByTag(editorTextViewModel.stickerSelection.selectedTag()!!)

        if (currentTrim != null) {
            val displayObject = currentTrim.source.displayObject
            val animationModel = currentTrim.source.animationModel
            val keyframeModel = currentTrim.source.keyFrameModel
            val chromakeyData = currentTrim.source.chromakeyData

            currentTrim.source = DecorationTrim.Source(
                displayObject = displayObject,
                decorationItem = item!!,
                animationModel = animationModel,
                keyFrameModel = keyframeModel,
                chromakeyData = chromakeyData
            )

            videoEditorViewModel.seekSubject.onNext(videoEditorViewModel.frameCounter.get())
        }

        // The list opens scrolled to the selected sticker in editing mode.
        decoViewModel.showStickerListAt(
            EffectCategory.STICKER.value,
            selectedStickerId = editorTextViewModel.stickerSelection.selectedStickerId()!!,
            isEditing = true
        )

        // 갤러리 스티커와 Giphy 스티커는 즐겨찾기 대상이 아님
        if (item != null && item.isGallerySticker()) {
            itemFavoriteUpdater.reset()
        } else if (item?.isGiphy() == true) {
            itemFavoriteUpdater.reset()
        } else {
            // Reached for store stickers and also when item is null. The button follows the
            // selected sticker and the banner may appear.
            itemFavoriteUpdater.showFor(editorTextViewModel.stickerSelection.selectedStickerId()!!, StoreItemType.STICKER)
            showFavoriteBanner()
        }
    } else {
        decoViewModel.showDefaultStickerList(EffectCategory.STICKER.value, true)
    }

    binding.layoutDeco.applyState(
        DecorationType.IMAGE,
        DecorationLayout.EditingMode.DELETE_TRANSFORM_ON,
        DecorationLayout.VisibleMode.INVISIBLE
    )

    // The tag added below is the one checked at the top of this method and by showGiphyChooser.
    val chooserFragment = DecoChooserFragment.newInstance(EffectCategory.STICKER.value)
    childFragmentManager.beginTransaction().apply {
        setCustomAnimations(
            R.anim.slide_from_bottom_200,
            R.anim.slide_to_bottom_200,
            R.anim.slide_from_bottom_200,
            R.anim.slide_to_bottom_200
        )
        add(R.id.stickerFrameLayout, chooserFragment, "StickerChooserFragment")
        addToBackStack("StickerChooserFragment")
        commit()
    }
}

/**
 * Runs after confirm. It selects the trim on the timeline and refreshes it when the bridge has
 * that type. It rebuilds the menu from the trim and the new item, then allows keyframe add and
 * extension only with room left before the project end.
 */
private fun DecorationEditFragment.updateTrimAfterSelect(
    prevTrim: DecorationTrim,
    newItem: DecorationImageItem
) {
    (navigatorBridge as? MediaLayerNavigatorBridge)?.apply {
        selectTrim(prevTrim.id)
        refreshTimeline()
    }

    editorMenu.applyDecoration(
        prevTrim.anchor.duration,
        prevTrim.decorationType,
        prevTrim.hasKeyFrame(videoEditorViewModel.frameCounter.get()),
        newItem.supportChromakey,
        prevTrim.hasAnimation()
    )

    // With project length D, a trim ending exactly at D minus MIN_DURATION passes. One microsecond
    // later fails, disabling KeyframeAddButton and extension.
    if (prevTrim.anchor.endPresentationTimeUs <= videoEditorViewModel.projectDurationUs - TrimConstant.MIN_DURATION) {
        editorMenu.enable(EditorMenuItem.KeyframeAddButton())
        binding.layoutDeco.setCanExtend(newItem.tag, true)
    } else {
        editorMenu.disable(EditorMenuItem.KeyframeAddButton())
        binding.layoutDeco.setCanExtend(newItem.tag, false)
    }
}

/**
 * Cancels the choice, but only while the sticker chooser is open. A new-item session removes every
 * item it added, plus the current one. An edit session restores the original item or removes it,
 * and puts back the chromakey backup. Both paths restore the menu, clear the session, end the undo
 * group with false, and pop at once.
 */
fun DecorationEditFragment.clearStickerSelection() {
    if (isStickerChooserOpen()) {
        itemFavoriteUpdater.reset()

        binding.layoutDeco.deselect(isController = true)
        binding.stickerFrameLayout.hide()
        binding.giphyFrameLayout.hide()

        resetStickerSelection()

        // Fires the banner's click listener as a tap would.
        binding.favoriteBannerLayout.callOnClick()

        // 새로 추가한 아이템은 제거하고, 기존 아이템은 원래 상태로 되돌린다
        if (editorTextViewModel.stickerSelection.isNewItem()) {
            // Items added as previews during this session are removed from the layout.
            if (editorTextViewModel.stickerSelection.addedTags().isNotEmpty()) {
                binding.layoutDeco.removeItems(editorTextViewModel.stickerSelection.addedTags(), true)
            }
            val selectedItem = editorTextViewModel.stickerSelection.currentItem()
            if (selectedItem != null) {
                binding.layoutDeco.removeDecorationByTag(selectedItem.tag, true)
            }
        } else {
            if (editorTextViewModel.stickerSelection.addedTags().isNotEmpty()) {
                binding.layoutDeco.removeItems(editorTextViewModel.stickerSelection.addedTags(), true)
            }
            val trimId = editorTextViewModel.stickerSelection.originalTag()
            // originalTag must be non-null in an edit session. When no view carries that tag any
            // more, the restore step is skipped.
            val trimView = binding.layoutDeco.findViewByTag(trimId!!)
            if (trimView != null) {
                val item = trimView.item
                if (item is DecorationImageItem) {
                    val selectedItem = editorTextViewModel.stickerSelection.originalItem()
                    // A gallery sticker whose image is no longer available cannot be restored, so
                    // its decoration is removed.
                    if (selectedItem!!.isGallerySticker() && !selectedItem.isGalleryStickerAvailable()) {
                        binding.layoutDeco.removeDecorationByTag(selectedItem.tag, true)
                    } else {
                        val previewItem = editorTextViewModel.stickerSelection.originalItem()
                        // Copies the original state back into the view's item, drops the preview
                        // path, and reapplies the item on the main thread without changing its
                        // parent.
                        item.from(previewItem!!)
                        item.removePreviewPath()
                        binding.layoutDeco.applyDecorationItem(
                            decorationItem = item,
                            isImageChoice = true,
                            isMainThread = true,
                            changeParent = false
                        )
                    }
                }
            }
            // Read after the restore above. Its preview path is dropped, and the chromakey backup,
            // if one was kept, goes back into the trim with the same tag.
            val item = binding.layoutDeco.currentDecorationItem()
            (item as? DecorationImageItem)?.removePreviewPath()

            val chromakeyData = backupChromakeyData
            chromakeyData?.let { data ->
                val trim = videoEditorViewModel.findDecorationByTag(item.tag)
                trim?.source?.chromakeyData = data
            }

            // Clearing the backup keeps a later session from restoring stale data.
            backupChromakeyData = null
            videoEditorViewModel.updateDecorationExpression(item.tag, TrimExpressionType.DRAWER, true)
        }

        restoreEditorMenu()
        editorTextViewModel.stickerSelection.clear()
        decoViewModel.clearSelection()
        undoStackController.end(false)
        // An immediate pop, so the chooser fragment is gone before the menu value is re-emitted.
        childFragmentManager.popBackStackImmediate()

        videoEditorViewModel.editorMenu.value?.let { videoEditorViewModel.editorMenu.onNext(it) }
    }
}

/**
 * Resets the favourite target to item -1 and id 0, then refreshes it.
 */
private fun DecorationEditFragment.resetStickerSelection() {
    val stickerType = EffectCategory.STICKER
    decoViewModel.setFavoriteTarget(stickerType.value, -1L, 0L)
    decoViewModel.refreshFavoriteTarget(stickerType.value)
}

/**
 * Binds download results, list selection, gallery deletions, long presses, toasts and decoration
 * choices.
 */
fun DecorationEditFragment.bindStickerEvents() {
    // Download results pass only during an active session with no cover trim type. Then, on the
    // main thread: a Giphy result only for the last requested Giphy id and only while the Giphy
    // frame is visible. Any other result needs the chooser open. All need an IMAGE target.
    stickerDownloadTaskLoader.results
        .filter { editorTextViewModel.stickerSelection.isActive() }
        .filter { videoEditorViewModel.coverTrimTypes.value == CoverTrimType.NONE }
        .observeOn(AndroidSchedulers.mainThread())
        .filter { result ->
            val (_, info) = result.stickerResult
            // Giphy 스티커는 마지막으로 요청한 스티커의 결과만 처리
            if (info.localStickerType == Sticker.LocalStickerType.GIPHY &&
                stickerDownloadTaskLoader.giphyStickerId != info.stickerId) {
                return@filter false
            }
            // Giphy results require the Giphy frame to be visible. Every other type requires the
            // frame of either chooser (the Giphy chooser lists the store's stickers too).
            val isChooserVisible = if (info.localStickerType == Sticker.LocalStickerType.GIPHY) {
                binding.giphyFrameLayout.visibility == View.VISIBLE
            } else {
                isStickerChooserOpen()
            }
            isChooserVisible && binding.layoutDeco.currentTargetType == DecorationType.IMAGE
        }
        .subscribe(
            { result ->
                val (path, info) = result.stickerResult
                // An empty path ends handling without touching the session.
                if (path.isEmpty()) return@subscribe

                val hasAddedItems: Boolean
                val current = editorTextViewModel.stickerSelection

                // A new-item session creates a fresh default item for each download. The previous
                // item loses its preview path and moves into the session's history. The new tag is
                // recorded, and the new item becomes current.
                if (current.isNewItem()) {
                    val newDeco = DecorationImageItem.createDefault()
                    val previousSelected = current.currentItem()
                    previousSelected?.removePreviewPath()

                    // Measured before the new tag is added. For the first sticker of a session it
                    // is false, so the item keeps its default position; from the second on it is
                    // true.
                    hasAddedItems = current.addedTags().isNotEmpty()
                    // The layout size is captured once, the first time it is still 0 wide.
                    if (editorTextViewModel.layoutSize.width == 0) {
                        editorTextViewModel.layoutSize = SizeCompat(binding.layoutDeco.width, binding.layoutDeco.height)
                    }
                    if (hasAddedItems) {
                        val placement = current.nextCenterPosition(
                            videoEditorViewModel.getSurfaceSize().width,
                            videoEditorViewModel.getSurfaceSize().height,
                            editorTextViewModel.layoutSize
                        )
                        // From the second added sticker on, the item takes the centre that
                        // nextCenterPosition computes from the surface and layout sizes.
                        newDeco.consumingCenterPosition = placement
                    }
                    current.addedTags().add(newDeco.tag)
                    current.currentItem()?.let { current.addPreviousItem(it) }
                    current.updateCurrentItem(newDeco)
                } else {
                    // When editing, no item is created. The current item receives the downloaded
                    // data in place.
                    hasAddedItems = false
                }

                // The sticker info is scaled to the surface size before the item takes it.
                info.updateScale(videoEditorViewModel.getSurfaceSize())
                val targetItem = current.currentItem()
                if (targetItem != null) {
                    targetItem.setPreviewStickerData(path, info, result.categoryId)

                    // The button is retargeted only when the sticker changes. Store stickers
                    // (LocalStickerType NONE), outside the favourite-sticker category, get the
                    // button and banner. Other stickers reset it.
                    if (itemFavoriteUpdater.getCurrentItemId() != targetItem.stickerId) {
                        if (info.localStickerType == Sticker.LocalStickerType.NONE &&
                            (!decoViewModel.isFavoriteCategorySelected() ||
                                !decoViewModel.isCurrentType(EffectCategory.STICKER.value))) {
                            itemFavoriteUpdater.showFor(targetItem.stickerId, StoreItemType.STICKER)
                            showFavoriteBanner()
                        } else {
                            itemFavoriteUpdater.reset()
                        }
                    }
                }

                // The current decoration type is set to IMAGE, and the sequence sticker's stretch
                // type is fixed before the item is applied.
                videoEditorViewModel.setCurrentDecorationType(DecorationType.IMAGE)
                info.fixStretchTypeOnSequenceSticker(true)

                // Applied off the main thread. The listener runs after the view exists, builds a
                // display object from it, and stops if either is missing. It then adds a selected
                // trim lasting the item's totalDurationUs.
                editorTextViewModel.stickerSelection.currentItem()?.let { stickerItem ->
                    binding.layoutDeco.applyDecorationItem(
                        decorationItem = stickerItem,
                        isImageChoice = true,
                        isMainThread = false,
                        listener = Runnable {
                            val trimView = binding.layoutDeco.findViewByTag(stickerItem.tag) ?: return@Runnable

                            val preview = DecorationDisplayObjectFactory.fromContainer(
                                trimView,
                                videoEditorViewModel.getSurfaceSize().width,
                                videoEditorViewModel.getSurfaceSize().height,
                                binding.layoutDeco.viewWidth,
                                binding.layoutDeco.viewHeight
                            ) ?: return@Runnable

                            videoEditorViewModel.addDecorationTrim(
                                preview,
                                stickerItem,
                                Pair(null, true),
                                Pair(null, true),
                                backgroundImage = null,
                                anchorDuration = stickerItem.totalDurationUs,
                                selected = true,
                                isUserDelete = false,
                                isSourceOriginSize = false,
                                isPropagation = true,
                                onTrim = { trim ->
                                    binding.layoutDeco.mCaptureTrim = trim
                                    videoEditorViewModel.seekSubject.onNext(videoEditorViewModel.frameCounter.get())

                                    if (info.localStickerType == Sticker.LocalStickerType.GIPHY) {
                                        // Confirms a Giphy pick at once and hides the Giphy frame.
                                        decoViewModel.onOkClick.onNext(true)
                                        binding.giphyFrameLayout.hide()
                                    }

                                    if (trim is DecorationTrim &&
                                        info.localStickerType != Sticker.LocalStickerType.NONE) {
                                        // Only stickers other than store stickers remember the
                                        // surface size they were added at.
                                        trim.savedSurfaceSize = videoEditorViewModel.getSurfaceSize()
                                    }
                                }
                            )
                        },
                        changeDecorationTrimState = hasAddedItems,
                        changeParent = true
                    )

                    // OK becomes fully opaque once a sticker has been applied.
                    decoViewModel.okButtonAlpha.postValue(1.0f)
                    onStickerApplied(stickerItem)
                }
            },
            { it.printStackTrace() }
        )
        .also { it.addTo(disposables) }

    // Handled only in active new-item sessions while the chooser is open. throttleLatest passes
    // the first event, then at most one per 200 ms, keeping the latest. A tap on a sticker not yet
    // downloaded logs STICKER_DOWNLOAD. StickerV2View items are requested, and their results
    // arrive through the download stream bound above.
    decoViewModel.onItemUnSelected
        .filter { editorTextViewModel.stickerSelection.isNewItem() && editorTextViewModel.stickerSelection.isActive() }
        .filter { isStickerChooserOpen() }
        .filter { it is StickerViewItem2 }
        .throttleLatest(200L, TimeUnit.MILLISECONDS)
        .map { it.asStickerItem() }
        .doOnNext { viewItem ->
            if (viewItem.stickerItem != null && !viewItem.stickerItem!!.isDownloaded) {
                (viewItem.stickerItem as? StickerViewItem)?.let { item ->
                    val sid = item.item.stickerId
                    if (sid != null) {
                        val stickerId = sid.toLong()
                        eventTracker.logEvent(
                            EventType.STICKER_DOWNLOAD,
                            AnalyticsParam(
                                itemId = stickerId,
                                categoryId = viewItem.categoryId
                            )
                        )
                    }
                }
            }
            (viewItem.stickerItem?.item as? StickerV2View)?.let { stickerView ->
                val selectedDecorationInfo = editorTextViewModel.stickerSelection
                // The list item is registered with the session before its download is requested.
                selectedDecorationInfo.addViewItem(viewItem)

                stickerDownloadTaskLoader.request(
                    stickerView,
                    initTransform = false,
                    categoryId = viewItem.categoryId
                )
            }
        }
        .subscribe()
        .also { it.addTo(disposables) }

    // This runs for both new and existing selections, as long as the sticker or Giphy frame is visible.
    decoViewModel.onItemSelected
        .filter { editorTextViewModel.stickerSelection.isActive() }
        .filter { isStickerChooserOpen() }
        .filter { it is StickerViewItem2 }
        .throttleLatest(200L, TimeUnit.MILLISECONDS)
        .map { it.asStickerItem() }
        .doOnNext { viewItem ->
            if (viewItem.stickerItem != null && !viewItem.stickerItem!!.isDownloaded) {
                (viewItem.stickerItem as? StickerViewItem)?.let { item ->
                    val sid = item.item.stickerId
                    // Without a sticker id nothing is logged. The download request below still
                    // runs.
                    if (sid != null) {
                        val stickerId = sid.toLong()
                        eventTracker.logEvent(
                            EventType.STICKER_DOWNLOAD,
                            AnalyticsParam(
                                itemId = stickerId,
                                categoryId = viewItem.categoryId
                            )
                        )
                    }
                }
            }
            (viewItem.stickerItem?.item as? StickerV2View)?.let { stickerView ->
                val selectedDecorationInfo = editorTextViewModel.stickerSelection
                selectedDecorationInfo.addViewItem(viewItem)

                // The result comes back through stickerDownloadTaskLoader.results and is handled
                // by the first subscription here.
                stickerDownloadTaskLoader.request(
                    stickerView,
                    initTransform = false,
                    categoryId = viewItem.categoryId
                )
            }
        }
        .subscribe(
            {},
            Throwable::printStackTrace
        )
        .also { it.addTo(disposables) }

    // When a gallery sticker is deleted, every image trim whose sticker id equals the list item's
    // itemId is removed. Matches are collected first, so the loop over decorationTrims ends before
    // the layout changes. Each removal is published as DELETE, and STICKER_IMPORT_DELETE is logged
    // even when nothing matched.
    decoViewModel.galleryStickerDeleted
        .filter { it is StickerViewItem2 }
        .map { it.asStickerItem() }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { viewItem ->
                if (viewItem != null) {
                    val trimList = mutableListOf<DecorationTrim>()
                    for (trim in videoEditorViewModel.decorationTrims) {
                        val match = (trim.source.decorationItem as? DecorationImageItem)
                            ?.let { it.stickerId == viewItem.stickerItem?.itemId } ?: false
                        if (match) trimList.add(trim)
                    }
                    for (trim in trimList) {
                        binding.layoutDeco.removeDecorationByTag(trim.source.decorationItem.tag, false)
                        binding.layoutDeco.stackSender.publish(
                            trim.source.decorationItem,
                            trim.source.displayObject,
                            DecorationAction.DELETE
                        )
                    }
                    eventTracker.logEvent(EventType.STICKER_IMPORT_DELETE)
                }
            },
            { it.printStackTrace() }
        )
        .also { it.addTo(disposables) }

    // Long presses count only while the sticker frame is visible. The Giphy frame alone does not
    // pass.
    decoViewModel.itemLongClick
        .filter { editorTextViewModel.stickerSelection.isActive() }
        .observeOn(AndroidSchedulers.mainThread())
        .filter { binding.stickerFrameLayout.visibility == View.VISIBLE }
        .filter { it is StickerViewItem2 }
        .map { it.asStickerItem() }
        .subscribe(
            { handleStickerItemLong(it) },
            Throwable::printStackTrace
        )
        .also { it.addTo(disposables) }

    // Every toast event from decoViewModel goes straight into the editor's toastSubject.
    decoViewModel.toastEvents.subscribe(videoEditorViewModel.toastSubject)

    // Each event is a pair of target type and item.
    editorTextViewModel.decorationSelectEvent
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext { (type, info) -> handleDecorationChoice(type, info) }
        .subscribe()
        .also { it.addTo(disposables) }
}

/**
 * Sets the current item's expression to DRAWER, then deselects. It applies the chosen item, if
 * any, on the main thread, changing both trim state and parent. It then re-emits the menu.
 */
private fun DecorationEditFragment.handleDecorationChoice(
    decoTarget: DecorationType?,
    decorationItem: DecorationItem?
) {
    val currentItem = binding.layoutDeco.currentDecorationItem()
    videoEditorViewModel.updateDecorationExpression(currentItem.tag, TrimExpressionType.DRAWER, true)

    binding.layoutDeco.deselect(isController = true)
    if (decorationItem != null) {
        binding.layoutDeco.applyDecorationItem(
            decorationItem = decorationItem,
            isImageChoice = true,
            isMainThread = true,
            isDecorationChange = false,
            changeDecorationTrimState = true,
            changeParent = true
        )
    }

    videoEditorViewModel.editorMenu.value?.let { videoEditorViewModel.editorMenu.onNext(it) }
}

// sticker chooser: the list items and the favourite button under the names the chooser reads them

/** The sticker id a list item carries. */
private val VersionedItem<*>.itemId: Long get() = size

/** The list items hold the downloaded state in isSelected. */
private val VersionedItem<*>.isDownloaded: Boolean get() = isSelected

/**
 * Calls uiUpdates() on every read, so each subscriber gets whatever stream that call returns.
 */
private val FavoriteSyncer.uiUpdates get() = uiUpdates()

/** The button stands for the sticker [id] and follows its favourite flag. */
private fun FavoriteSyncer.showFor(id: Long, type: StoreItemType) = setItem(id, type)

/** Shows the button again with [isFavorite]. */
private fun FavoriteSyncer.enable(isFavorite: Boolean) = sync(isFavorite)

/** Hides the button while no single sticker can be a favourite. */
private fun FavoriteSyncer.disable() = markPending()

/**
 * True shows the favourite button with result.isFavorite. False hides it.
 */
private fun FavoriteSyncer.FavoriteUpdateResult.favoriteState(): Boolean = isFavoriteVisible

/** The sticker whose flag the user changed, or null. */
private fun FavoriteSyncer.FavoriteUpdateResult.stickerId(): Long? = changedItemId

/** The user changed a flag: the favourite marks are to be shown again. */
private fun FavoriteSyncer.FavoriteUpdateResult.abortState(): Boolean = needsReload
