package unnamed

import android.util.Log
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.common.component.util.KeyboardHeightPopup
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.CollageTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationAction
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout
import com.quavetia.stuckyi.ui.decoration.view.DecoEvent
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import com.quavetia.stuckyi.ui.decoration.view.extractGLDisplayObject
import com.quavetia.stuckyi.presentation.viewmodel.DecorationTextState
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.stack.EditorLabel
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import unnamed.FavoriteItem.FavoriteListItem
import unnamed.FavoriteItem.FavoriteStickerItem
import unnamed.FavoriteItem.SelectionAction

/**
 * Fragment that turns decoration layout events into trim, player and favorite updates. It also
 * receives keyboard height changes.
 */
class FavoriteProjectFragment : DaggerFragment(), KeyboardHeightPopup.KeyboardHeightListener {

    private val layoutId: Int

    private val disposables = ci5()

    private val viewDisposables: ci5

    private val timeSubject: zs5<Long>

    private val textStateSubject: ys5<DecorationTextState>

    private val keyboardVisibleSubject: zs5<Boolean>
    private var touchDownY: Float = 0f

    private var selectedIndex: Int? = null

    private var applyDisposable: ei5? = null

    lateinit var decorationViewModel: TextEditorViewModel
    lateinit var configProvider: StickerViewModel2

    lateinit var navigator: AnalyticsExecutor

    companion object {
        fun newInstance(): FavoriteProjectFragment = FavoriteProjectFragment()
    }

    /**
     * Connects the decoration and stack event streams of layoutDeco to the local handlers. Every
     * subscription is added to disposables, so disposing it stops them all. Calling this again
     * would add a second set of subscriptions.
     */
    private fun bindDecorationEvents() {
        fun onSelect(event: DecoEvent) {
            when (event.item.decorationType) {
                DecorationType.TEXT -> {
                    binding.layoutDeco.updateDecorationMode(
                            event.item.decorationType,
                            DecorationLayout.EditingMode.DELETE_TRANSFORM_ON,
                            DecorationLayout.VisibleMode.VISIBLE
                    )
                }

                DecorationType.IMAGE -> {
                    binding.layoutDeco.updateDecorationMode(
                            event.item.decorationType,
                            DecorationLayout.EditingMode.DELETE_TRANSFORM_ON,
                            DecorationLayout.VisibleMode.INVISIBLE
                    )
                }

                else -> Unit
            }

            // An item with an empty tag gets VIEW and stops here. The player is not paused, the
            // export subscription is not disposed, and favorites are not touched.
            if (event.item.tag.isEmpty()) {
                editViewModel.updateDecorationExpression(
                        event.item.tag,
                        TrimExpressionType.VIEW,
                        event.isRequestRender
                )

                return
            }

            val expressionType = event.item.resolveTrimType()
            val trim = editViewModel.findDecorationByTag2(event.item.tag)

            // The expression is rewritten only when a trim exists and its type differs, so an
            // unchanged selection does not trigger a render.
            if (trim != null && trim.expressionType != expressionType) {
                editViewModel.updateDecorationExpression(
                        event.item.tag,
                        expressionType,
                        event.isRequestRender
                )
            }

            // The player is paused only when it is ready.
            if (editViewModel.isPlayerReady2()) {
                editViewModel.pausePlayer()
            }

            editViewModel.disposeExportSubscription()

            when (val item = event.item) {
                is DecorationTextItem -> {
                    favoriteViewModel.updateFavoriteStatusByType(
                            StoreItemType.TEXT,
                            item.stickerId,
                            SelectionAction.SELECT
                    )

                    val favoriteTextItem = favoriteViewModel.findFavoriteItem(
                            StoreItemType.TEXT,
                            item.stickerId
                    )

                    // A missing favorite entry is synced as not favorite.
                    favoriteViewModel.favoriteSyncer.updateFavorite(
                            favoriteTextItem?.isFavorite ?: false,
                            item.stickerId
                    )

                    favoriteViewModel.selectFavoriteOrPending(
                            TextItemKeyProvider(event)
                    )

                    if (favoriteViewModel.isStickerMenuWithPackages) {
                        favoriteViewModel.favoriteSyncer.clearSelectionState()
                    }
                    favoriteViewModel.triggerRefresh()
                }

                is DecorationImageItem -> {
                    favoriteViewModel.updateItemStatus(
                            item.stickerId,
                            SelectionAction.SELECT
                    )

                    val favoriteStickerItem =
                            favoriteViewModel.findFavoriteItem(StoreItemType.STICKER, item.stickerId)

                    // Sticker selection has three outcomes. A list item with a valid package
                    // resets selection and marks the sync pending. A standalone sticker item
                    // resets and clears the sync selection. Anything else, including no match,
                    // syncs the favorite flag and selects the item.
                    if (favoriteStickerItem is FavoriteListItem && favoriteStickerItem.hasValidPackage()) {
                        favoriteViewModel.resetSelection()
                        favoriteViewModel.favoriteSyncer.markPending()
                    } else {
                        if (favoriteStickerItem is FavoriteStickerItem) {
                            favoriteViewModel.resetSelection()
                            favoriteViewModel.favoriteSyncer.clearSelectionState()
                        } else {
                            favoriteViewModel.favoriteSyncer.updateFavorite(
                                    favoriteStickerItem?.isFavorite ?: false,
                                    item.stickerId
                            )

                            favoriteViewModel.selectFavoriteOrPending(
                                    StickerItemKeyProvider(event)
                            )

                            if (favoriteViewModel.isStickerMenuWithPackages) {
                                favoriteViewModel.favoriteSyncer.clearSelectionState()
                            }
                        }
                    }
                    // This refresh runs in every sticker branch, after the selection state is
                    // settled.
                    favoriteViewModel.triggerRefresh()
                }

                else -> Unit
            }
        }

        fun onDelete(event: DecoEvent) {
            Log.d("FavoriteProjectFragment", "onDelete ${event.item.tag}")
            // The tag is applied as text input before trim updates are re-enabled.
            applyTextInput(event.item.tag)
            binding.layoutDeco.enableTrimUpdates()
        }

        fun onTextTap(event: DecoEvent) {
            // Text taps refresh only while the layout is editing.
            if (!binding.layoutDeco.isEditing) return

            if (event.item.decorationType == DecorationType.TEXT) {
                refreshAll()
            }
        }

        val onDeselectTrim = TrimEventHandler

        fun onDeselect(event: DecoEvent) {
            if (event.isRequestRender) {
                // Only text whose style uses pre-scale skips extraction. Every non-text item casts
                // to null, reads as false, and is extracted.
                val isExtractingGLDisplayObject =
                        (event.item as? DecorationTextItem)?.textStyle?.usePreScale() ?: false

                if (!isExtractingGLDisplayObject) {
                    binding.layoutDeco.extractGLDisplayObject(
                            event.item.tag,
                            false,
                            editViewModel.playTime.get()
                    )
                            .J(
                                    { displayObject ->
                                        editViewModel.applyTransition(
                                                target = displayObject,
                                                item = event.item,
                                                isEditing = null to true,
                                                isOverlap = null to true,
                                                isVisible = null to true,
                                                expressionType = TrimExpressionType.DRAWER,
                                                isForced = true,
                                                isImageInsert = false
                                        )
                                    },
                                    { e -> e.printStackTrace() }
                            ).let {
                                // Extraction is registered with disposables so it is disposed
                                // together with the event subscriptions.
                                is5.a(it, disposables)
                            }
                }
            }

            // This runs whether or not a render was requested, so a deselected item always ends in
            // DRAWER.
            editViewModel.updateDecorationExpression(
                    event.item.tag,
                    TrimExpressionType.DRAWER,
                    event.isRequestRender
            )
            binding.layoutDeco.enableTrimUpdates()

            // Favorite handling for deselect
            when (val item = event.item) {
                is DecorationTextItem -> {
                    favoriteViewModel.updateFavoriteStatusByType(
                            StoreItemType.TEXT, item.stickerId, SelectionAction.DESELECT
                    )
                }

                is DecorationImageItem -> {
                    favoriteViewModel.updateItemStatus(
                            item.stickerId, SelectionAction.DESELECT
                    )
                }

                else -> Unit
            }

            onEditorStateChanged()

            // Once no captured view remains, the favorite selection is cleared and the sync is
            // marked pending.
            if (binding.layoutDeco.mCapturedView == null) {
                favoriteViewModel.favoriteSyncer.markPending()
                favoriteViewModel.clearSelection()
                favoriteViewModel.triggerRefresh()
            }
        }

        fun onDragStart(event: DecoEvent) {
            // Trim updates stay off until onDelete, onDeselect or onMoveEndStack turns them back
            // on.
            binding.layoutDeco.disableTrimUpdates()
        }

        fun onMoveEnd(
            item: DecorationItem,
            displayObject: GLDisplayObject?,
            status: DecorationAction
        ) {
            if (displayObject == null) return

            if (item is DecorationTextItem) {
                // The text item's saved and center positions are dropped before the moved
                // transform is copied onto its trim.
                item.savedPosition = null
                item.removeCenterPosition()
            }

            editViewModel.findDecorationByTag2(displayObject.viewTag)?.apply {

                source.displayObject = source.displayObject.fromTransform(displayObject)

                val keyFrameModel = this.source.keyFrameModel

                // A keyframe is added only when the trim already has keyframes. Its time is
                // relative to the anchor start: play time 5_000_000 µs with an anchor start of
                // 2_000_000 µs stores the keyframe at 3_000_000 µs.
                if (keyFrameModel?.hasKeyFrame() == true) {
                    this.source.keyFrameModel?.let {
                        it.addKeyFrame(
                            presentationTimeUs = editViewModel.playTime.get() - this.anchor.startPresentationTimeUsInWorld,
                            transform = GLDisplayObject.Transform(
                                normalizedCenterX = displayObject.normalizedCenterX,
                                normalizedCenterY = displayObject.normalizedCenterY,
                                rotation = displayObject.rotation,
                                scaleX = displayObject.scaleX,
                                scaleY = displayObject.scaleY
                            ),
                            scaledValue = (this.decorationItem as? DecorationTextItem)?.scaledValue,
                            isFillType = (this.decorationItem as? DecorationTextItem)?.isFilType(),
                        )
                    }
                }

                val expressionType = editViewModel.findDecorationByTag2(item.tag)?.expressionType

                // In visible mode, only collage text that is not already DRAWER is moved to
                // DRAWER. In every other case, the current size value is re-sent with its time set
                // to the current play time.
                if (binding.layoutDeco.isVisibleMode && expressionType != TrimExpressionType.DRAWER) {
                    val isCmlTextItem = item is DecorationTextItem &&
                            item.textStyle is CollageTextStyle

                    if (isCmlTextItem) {
                        editViewModel.updateDecorationExpression(
                            item.tag,
                            TrimExpressionType.DRAWER,
                            true
                        )
                    }
                } else {
                    val sizeSubject = editViewModel.sizeSubject

                    val text = sizeSubject.Y0()
                    text?.let {
                        it.first.setTime(editViewModel.playTime.get())
                        editViewModel.sizeSubject.d(it)
                    }
                }
            }
        }

        fun onCreate(
            item: DecorationItem,
            displayObject: GLDisplayObject?,
            status: DecorationAction
        ) {
            if (displayObject == null) return

            // Visible mode places new items in VIEW, otherwise in DRAWER.
            val expressionType = when (binding.layoutDeco.isVisibleMode) {
                true -> TrimExpressionType.VIEW
                else -> TrimExpressionType.DRAWER
            }

            // Durations are in microseconds. Images use their own total duration. SnowTextStyle
            // text converts the owner's millisecond maximum, so 2500 ms becomes 2_500_000 µs. A
            // zero or negative maximum, any other text style, or any other type falls back to
            // 3_000_000 µs (3 s).
            val duration = when (item.decorationType) {
                DecorationType.IMAGE -> {
                    // The decorationType tag decides the cast. An IMAGE item that is not a
                    // DecorationImageItem, or a TEXT item that is not a DecorationTextItem, throws
                    // here.
                    val imageItem = item as DecorationImageItem
                    imageItem.totalDurationUs
                }

                DecorationType.TEXT -> {
                    val textItem = item as DecorationTextItem
                    val textStyle = textItem.textStyle

                    when (textStyle) {
                        is SnowTextStyle -> {
                            val max = textStyle.textSticker.owner.owner.maxSequenceDurationMs * 1000L
                            if (max <= 0L) 3000000L else max
                        }

                        else -> {
                            3000000L
                        }
                    }
                }

                else -> {
                    3000000L
                }
            }

            val storePosition =
                this.editViewModel.findNextFreeTime(editViewModel.playTime.get(), TrimType.Decoration)

            val applier = TextTrimRemover(this@FavoriteProjectFragment)

            editViewModel.applyTransition(
                    target = displayObject,
                    item = item,
                    isEditing = null to true,
                    isOverlap = null to true,
                    isVisible = null to true,
                    storePosition = storePosition,
                    duration = duration,
                    expressionType = expressionType,
                    isForced = true,
                    applier = applier,
            )

            Log.d(
                    "FavoriteProjectFragment",
                    "onCreateStack expression:$expressionType"
            )
        }

        fun onUpdate(
            item: DecorationItem,
            displayObject: GLDisplayObject?,
            status: DecorationAction
        ) {
            if (displayObject == null) return

            val expressionType =
                    if (binding.layoutDeco.isVisibleMode) TrimExpressionType.VIEW else TrimExpressionType.DRAWER

            // This is null when no trim matches the tag. The applier then receives null.
            val surfaceSize = editViewModel.findDecorationByTag2(displayObject.viewTag)?.savedSurfaceSize

            editViewModel.applyTransition(
                target = displayObject,
                item = item,
                isEditing = null to true,
                isOverlap = null to true,
                isVisible = null to true,
                expressionType = expressionType,
                isForced = true,
                isImageInsert = true,
                applier = SurfaceSizeApplier(surfaceSize)
            )
        }

        fun onTextInput(
            item: DecorationItem,
            displayObject: GLDisplayObject?,
            status: DecorationAction
        ) {
            if (displayObject == null) return
            applyTextInput(item.tag)
        }

        fun onMoveEndStack(
            item: DecorationItem,
            displayObject: GLDisplayObject?,
            status: DecorationAction
        ) {
            // This runs before the null check, so a selected trim ends the preview even when no
            // display object arrives.
            if (editViewModel.selectedTrim != null) {
                editViewModel.lastIndex = null
                onBridgePreviewTerminate()
            }

            if (displayObject == null) return

            val expressionType = item.resolveTrimType()

            // When not editing, only fill-type text is hidden and forced to DRAWER. Any trim with
            // keyframes then gets a keyframe at the new transform, is removed, and is recorded as
            // a Text or Sticker KeyFrame stack change. The method returns without reaching the
            // editing path.
            if (!binding.layoutDeco.isEditing) {
                val isFilTextItem = item is DecorationTextItem && item.isFilType()
                if (isFilTextItem) {
                    binding.layoutDeco.hideControls()
                    editViewModel.applyTransition(
                        target = displayObject,
                        item = item,
                        isEditing = null to true,
                        isOverlap = null to true,
                        isVisible = null to true,
                        expressionType = TrimExpressionType.DRAWER,
                        isForced = true,
                        isImageInsert = false,
                        applier = TrimRefresher(this@FavoriteProjectFragment)
                    )
                }
                // Set only by the keyframe branch. Without keyframes, an image item's trim is
                // removed below.
                var isFound = false

                editViewModel.findDecorationByTag2(item.tag)?.apply {
                    val keyFrameModel = this.source.keyFrameModel
                    if (keyFrameModel?.hasKeyFrame() == true) {
                        this.source.keyFrameModel?.let {
                            it.addKeyFrame(
                                presentationTimeUs = editViewModel.playTime.get() - this.anchor.startPresentationTimeUsInWorld,
                                transform = GLDisplayObject.Transform(
                                    normalizedCenterX = displayObject.normalizedCenterX,
                                    normalizedCenterY = displayObject.normalizedCenterY,
                                    rotation = displayObject.rotation,
                                    scaleX = displayObject.scaleX,
                                    scaleY = displayObject.scaleY
                                ),
                                scaledValue = (this.decorationItem as? DecorationTextItem)?.scaledValue,
                                isFillType = (this.decorationItem as? DecorationTextItem)?.isFilType(),
                            )
                        }

                        editViewModel.removeTrim(this)

                        val label =
                                if (this.decorationType == DecorationType.TEXT) EditorLabel.Text.KeyFrame else EditorLabel.Sticker.KeyFrame

                        editViewModel.onStackChanged(label)

                        binding.layoutDeco.enableTrimUpdates()

                        isFound = true
                    }
                }

                if (!isFound) {
                    when (item) {
                        is DecorationImageItem -> {
                            editViewModel.findDecorationByTag2(item.tag)?.let {
                                editViewModel.removeTrim(trim = it)
                            }
                        }

                        is DecorationTextItem -> {
                            editViewModel.findDecorationByTag2(item.tag)
                        }

                        else -> Unit
                    }
                }

                editViewModel.findDecorationByTag2(item.tag)?.let {
                    Log.d(
                            "FavoriteProjectFragment",
                            "onMoveEndStack editingOn expression:${it.expressionType}"
                    )
                }

                return
            }

            // On the editing path, text positions are dropped and trim updates are re-enabled
            // before the decoration-changed signal and the transition.
            if (item is DecorationTextItem) {
                item.savedPosition = null
                item.removeCenterPosition()
            }

            binding.layoutDeco.enableTrimUpdates()
            decorationViewModel.decorationChangedSubject().d(Unit)

            val applier = TrimObserver

            editViewModel.applyTransition(
                target = displayObject,
                item = item,
                isEditing = null to true,
                isOverlap = null to true,
                isVisible = null to true,
                expressionType = expressionType,
                isForced = true,
                isImageInsert = false,
                applier = applier,
            )
        }

        // The local functions are captured once as references and passed into the dispatchers.
        val onDelete1 = ::onDelete
        val onEditStart = ::onTextTap
        val onDeselect1 = ::onDeselect
        val onDragStart1 = ::onDragStart
        val onMoveEnd1 = ::onMoveEnd
        val onCreate1 = ::onCreate
        val onUpdate1 = ::onUpdate
        val onTextInput1 = ::onTextInput
        val onMoveEndStack1 = ::onMoveEndStack

        // Decoration errors are only printed, and the subscription is added to disposables.
        binding.layoutDeco.decoEventSubject
                .i0(ch5.d())
                .x0({ event ->
                    dispatchDecorationEvent(
                            onSelect = ::onSelect,
                            onDelete = onDelete1,
                            onEditStart = onEditStart,
                            onDeselectTrim = onDeselectTrim,
                            onDeselect = onDeselect1,
                            onDragStart = onDragStart1,
                            value = event
                    )
                }, { t ->
                    t.printStackTrace()
                }).let { disposable ->
                    is5.a(disposable, disposables)
                }

        // The same stack stream feeds two subscriptions. Move events pass the filtered chain below
        // and also reach the unfiltered dispatch chain after it, so a move can be handled twice.
        val stackEvents = binding.layoutDeco.stackSender.asObservable().r0()

        stackEvents
                .K { (_, _, status) -> status.isMoveEvent }
                .G0(16L, TimeUnit.MILLISECONDS)
                .i0(ch5.d())
                .x0({ (item, displayObject, status) ->
                    onDecorationStackEvent(
                            onMoveEnd = onMoveEnd1,
                            item = item,
                            displayObject = displayObject,
                            status = status
                    )
                }, { t ->
                    t.printStackTrace()
                }).let {
                    is5.a(it, disposables)
                }

        stackEvents
                .x0({ (item, displayObject, status) ->
                    dispatchDecorationStack(
                            onCreate = onCreate1,
                            onUpdate = onUpdate1,
                            onTextInput = onTextInput1,
                            onMoveEndStack = onMoveEndStack1,
                            item = item,
                            displayObject = displayObject,
                            status = status
                    )
                }, { t ->
                    t.printStackTrace()
                }).let {
                    is5.a(it, disposables)
                }
    }

}
