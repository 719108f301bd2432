/*
 * Connects the decoration layer's gestures and item events to DecorationEditFragment's trims,
 * playback position and timeline navigator. observeDecorationLayout subscribes to the layer in two
 * ways. Its event subject feeds handleDecorationLayoutEvent on the main thread. Its stack sender
 * is shared between a debounced MOVE path, which writes transforms and key frames, and an
 * undebounced path, which creates, updates, deletes and finishes moving trims. Both paths find
 * trims by tag through findDecorationByTag, write them back through addDecorationTrim or
 * updateTrim, and then save with saveProjectTrimAsync. A MOVE_START event disables trim updates on
 * the layer; a MOVE_END action with a display object, or a COPY, DELETE or DESELECT event, enables
 * them again.
 */
package unnamed

import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.common.component.util.MainThreadUtils
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigatorBridge
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.text.data.TextMenuType
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.presentation.viewmodel.addDecorationTrim
import com.quavetia.stuckyi.presentation.viewmodel.createDecorationTrim
import com.quavetia.stuckyi.presentation.viewmodel.findDecorationByTag
import com.quavetia.stuckyi.presentation.viewmodel.seekPlayback
import com.quavetia.stuckyi.presentation.viewmodel.updateDecorationExpression
import com.quavetia.stuckyi.stack.EditorLabel.StickerLabel
import com.quavetia.stuckyi.stack.EditorLabel.TextLabel
import com.quavetia.stuckyi.ui.decoration.DecorationDisplayObjectFactory
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.CollageTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationAction
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.quavetia.stuckyi.ui.decoration.view.DecoEvent
import com.quavetia.stuckyi.ui.decoration.view.DecoEventStatus
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import com.quavetia.stuckyi.ui.decoration.view.getCapturedItem
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import unnamed.EventTracker.EventType as AnalyticsEventType

/**
 * Adds three subscriptions on binding.layoutDeco to disposables; calling this twice would register
 * a second set, so every event would be handled twice.
 */
fun DecorationEditFragment.observeDecorationLayout() {

    // Events are moved to the computation scheduler and then handed to the UI thread, so
    // handleDecorationLayoutEvent runs on the main thread.
    binding.layoutDeco.decoEventSubject
        .observeOn(Schedulers.computation())
        .subscribe { decoEvent ->
            MainThreadUtils.runOnUiThread {
                handleDecorationLayoutEvent(decoEvent)
            }
        }.addDisposable(disposables)

    // share() gives the debounced MOVE chain and the action subscriber below one upstream
    // subscription to stackSender's subject, and each emitted triple reaches both of them.
    val sharedStackSender = binding.layoutDeco.stackSender.getSubject().share()

    // This chain handles only MOVE. debounce passes an item only after 16 ms with no newer MOVE,
    // so a drag writes at most once per quiet gap, and the last MOVE of a drag is delivered 16 ms
    // after it.
    sharedStackSender
        .filter { (_, _, decorationAction) ->
            decorationAction == DecorationAction.MOVE
        }
        .debounce(16, TimeUnit.MILLISECONDS)
        .observeOn(Schedulers.computation())
        .doOnNext { (decoration, displayObject, decorationAction) ->
            viewModel.setHighlightedIndex(null)
            // Because of the 16 ms delay, MOVE_END may already have been emitted by the time a
            // MOVE arrives here; such a late MOVE is skipped so it is not applied after the
            // gesture has finished.
            if (binding.layoutDeco.stackSender.getLastStatus() == DecorationAction.MOVE_END) return@doOnNext

            when (decorationAction) {
                DecorationAction.MOVE -> {
                    displayObject?.let {
                        // A dragged text item drops its stored position and center, so neither is
                        // kept from before the drag.
                        if (decoration is DecorationTextItem) {
                            decoration.savedPosition = null
                            decoration.removeCenterPosition()
                        }
                        // The trim is found by the display object's viewTag, and its source takes
                        // the new transform through fromTransform; without a matching trim nothing
                        // is written.
                        viewModel.findDecorationByTag(it.viewTag)?.let { decoTrim ->
                            decoTrim.source.displayObject = decoTrim.source.displayObject.fromTransform(it)
                            // Key frames are added only when the trim already has key frames, so
                            // moving a trim without them changes only its base transform.
                            if (decoTrim.source.keyFrameModel?.hasKeyFrame() == true) {
                                decoTrim.source.keyFrameModel?.apply {
                                    // The key frame time is relative to the trim start: with
                                    // frameCounter at 3_500_000 µs and
                                    // startPresentationTimeUsInWorld at 1_000_000 µs, it lands at
                                    // 2_500_000. The two text-only arguments are null for image
                                    // items.
                                    addKeyFrame(
                                        viewModel.frameCounter.get() - decoTrim.anchor.startPresentationTimeUsInWorld,
                                        GLDisplayObject.Transform(
                                            it.normalizedCenterX,
                                            it.normalizedCenterY,
                                            it.rotation,
                                            it.scaleX,
                                            it.scaleY
                                        ),
                                        (decoTrim.decorationItem as? DecorationTextItem)?.scaledValue,
                                        (decoTrim.decorationItem as? DecorationTextItem)?.isFilType()
                                    )
                                }
                            }

                            // In visible mode, only collage-style text is switched to the DRAWER
                            // expression with the true flag; in the other mode, the current result
                            // is emitted again instead.
                            if (binding.layoutDeco.isVisibleMode) {
                                if (decoration is DecorationTextItem && decoration.textStyle is CollageTextStyle) {
                                    viewModel.updateDecorationExpression(decoration.tag, TrimExpressionType.DRAWER, true)
                                }
                            } else {
                                // The first element of resultFlow's current pair gets its
                                // timeOffset set to the current frame, and the pair is pushed
                                // again; when resultFlow holds no value, nothing is emitted.
                                viewModel.resultFlow.value?.let { result ->
                                    result.first.timeOffset = viewModel.frameCounter.get()
                                    viewModel.resultFlow.onNext(result)
                                }
                            }
                        }
                    }
                }
                else -> {

                }
            }
        }
        .subscribe({}, {}).addDisposable(disposables)

    // This subscriber has no debounce or observeOn, so it sees every action, MOVE included, on
    // whatever thread stackSender emits on.
    sharedStackSender
        .subscribe { (decoration, displayObject, decorationAction) ->

            viewModel.setHighlightedIndex(null)
            // VIEW in visible mode, DRAWER otherwise. CREATE, UPDATE and MOVE_END use it, except
            // the fil-type text re-add on MOVE_END, which always uses DRAWER.
            val defaultCompositeType = if (binding.layoutDeco.isVisibleMode) {
                TrimExpressionType.VIEW
            } else {
                TrimExpressionType.DRAWER
            }

            when (decorationAction) {
                DecorationAction.MOVE -> {
                    // Fil-type text dragged outside editing mode is only switched to the VIEW
                    // expression and its captured view refreshed; the return skips the lastIndex
                    // bookkeeping below.
                    if (decoration is DecorationTextItem && decoration.isFilType() && !binding.layoutDeco.isEditing) {
                        viewModel.updateDecorationExpression(decoration.tag, TrimExpressionType.VIEW)
                        binding.layoutDeco.refreshCapturedView()
                        return@subscribe
                    }
                    // A null lastIndex marks the first MOVE of a drag: the trim id is stored and
                    // one seek to the current frame is sent. Later MOVEs skip this, and MOVE_END
                    // clears lastIndex and seeks again. If no trim matches the tag, lastIndex
                    // stays null, so every MOVE seeks.
                    if (viewModel.lastIndex == null) {
                        viewModel.lastIndex = viewModel.findDecorationByTag(decoration.tag)?.id
                        viewModel.seekSubject.onNext(viewModel.frameCounter.get())
                    }
                }
                // CREATE needs a display object; without one, no trim is added.
                DecorationAction.CREATE -> {
                    displayObject?.let {

                        // Text stickers use their sequence length, images their own duration, others 3 seconds
                        val originalDurationUs = if (decoration.decorationType == DecorationType.TEXT) {
                            // Example: a maxSequenceDurationMs of 2500 gives 2_500_000 µs. A
                            // result of zero or less falls back to 3_000_000 µs.
                            if ((decoration as DecorationTextItem).textStyle is SnowTextStyle) {
                                val textSticker = ((decoration.textStyle as SnowTextStyle).textSticker)
                                (textSticker.owner.owner.maxSequenceDurationMs * 1_000L).takeIf { duration ->
                                    duration > 0
                                } ?: 3_000_000L
                            } else {
                                3_000_000L
                            }
                        } else if (decoration.decorationType == DecorationType.IMAGE) {
                            (decoration as DecorationImageItem).totalDurationUs
                        } else {
                            3_000_000L
                        }

                        // The new trim's start is the current frame. maxTrimTime is what
                        // findNextFreeTime returns for decoration trims from that frame, and it is
                        // passed along with originalDurationUs.
                        val minTrimTime = viewModel.frameCounter.get()
                        val maxTrimTime = viewModel.findNextFreeTime(minTrimTime, TrimType.Decoration)

                        viewModel.addDecorationTrim(
                            displayObject = it,
                            decoration = decoration,
                            visible = null to true,
                            image = null to true,
                            music = null to true,
                            maxTrimTime = maxTrimTime,
                            originalDurationUs = originalDurationUs,
                            compositeType = defaultCompositeType,
                            resetTiming = true
                        ) { trim ->
                            binding.layoutDeco.mCaptureTrim = trim

                            // In the result callback, the new trim becomes the layer's captured
                            // trim. Use is logged only for DecorationTrim results, and the project
                            // is saved afterwards.
                            if (trim is DecorationTrim) logDecorationUse(trim.source.decorationItem)
                            viewModel.saveProjectTrimAsync()
                        }
                    }
                }
                // DELETE logs the matching trim, seeks, and removes it from both the timeline
                // navigator and the view model. The project is saved even when there is no display
                // object or no trim with the tag.
                DecorationAction.DELETE -> {
                    displayObject?.let {
                        viewModel.findDecorationByTag(decoration.tag)?.let { trim ->
                            (navigator as MediaLayerNavigatorBridge).removeTrim(trim)
                            eventTracker.logEvent(
                                AnalyticsEventType.DELETE_EVENT_KEY,
                                AnalyticsParam(eventKey = trim.id)
                            )
                            viewModel.seekSubject.onNext(viewModel.frameCounter.get())
                            viewModel.removeTrim(trim)

                            // When stackCallback is empty, playback is locked and no remove label
                            // is pushed; otherwise a text or sticker remove label goes onto the
                            // stack.
                            if (stackCallback.isEmpty()) {
                                viewModel.setPlaybackLocked()
                            } else {
                                viewModel.onStackChanged(
                                    if (decoration is DecorationTextItem) {
                                        TextLabel.RemoveTextLabel
                                    } else {
                                        StickerLabel.RemoveStickerLabel
                                    }
                                )
                            }
                        }
                    }
                    viewModel.saveProjectTrimAsync()
                }

                // UPDATE rebuilds the trim from the new display object, with
                // isCreatedFromByPreScale set.
                DecorationAction.UPDATE -> {
                    displayObject?.let { gl ->
                        val savedSize = viewModel.findDecorationByTag(gl.viewTag)?.savedSurfaceSize
                        viewModel.addDecorationTrim(
                            displayObject = gl,
                            decoration = decoration,
                            visible = null to true,
                            image = null to true,
                            music = null to true,
                            compositeType = defaultCompositeType,
                            resetTiming = true,
                            isCreatedFromByPreScale = true,
                            doOnResultEvent = {
                                (it as? DecorationTrim)?.savedSurfaceSize = savedSize
                            }
                        )
                    }
                    // Logging and saving run for every UPDATE, with or without a display object.
                    logDecorationUse(decoration)
                    viewModel.saveProjectTrimAsync()
                }
                DecorationAction.MOVE_END -> {
                    // Closes the drag bookkeeping started by the first MOVE: lastIndex is cleared,
                    // and a seek to the current frame is sent only if a drag recorded an index.
                    if (viewModel.lastIndex != null) {
                        viewModel.lastIndex = null
                        viewModel.seekSubject.onNext(viewModel.frameCounter.get())
                    }
                    // Without a display object, MOVE_END does nothing beyond the lastIndex reset.
                    displayObject?.let { gl ->

                        if (!binding.layoutDeco.isEditing) {
                            // Outside editing mode, fil-type text hides its controls and is
                            // re-added with the DRAWER expression; its result callback then sends
                            // a seek to the current frame.
                            if (decoration is DecorationTextItem && decoration.isFilType()) {
                                binding.layoutDeco.hideControls()

                                viewModel.addDecorationTrim(
                                    displayObject = gl,
                                    decoration = decoration,
                                    visible = null to true,
                                    image = null to true,
                                    music = null to true,
                                    compositeType = TrimExpressionType.DRAWER,
                                    resetTiming = true,
                                    isCreatedFromByPreScale = false
                                ) {
                                    viewModel.seekSubject.onNext(viewModel.frameCounter.get())
                                }
                            }

                            // A decoration with key frames records the moved transform as a new key frame
                            when (
                                viewModel.findDecorationByTag(decoration.tag)?.let {
                                    // The when below gets true only if a trim with the tag exists,
                                    // has a keyFrameModel, and that model already has key frames.
                                    // A missing trim or a missing model gives false through the
                                    // elvis at the end.
                                    it.source.keyFrameModel?.let { keyFrameModel ->
                                        if (!keyFrameModel.hasKeyFrame()) {
                                            false
                                        } else {
                                            it.source.keyFrameModel?.apply {
                                                // Same relative time as in the debounced MOVE chain:
                                                // the current frame minus the trim's start in world
                                                // time.
                                                addKeyFrame(
                                                    viewModel.frameCounter.get() - it.anchor.startPresentationTimeUsInWorld,
                                                    GLDisplayObject.Transform(
                                                        gl.normalizedCenterX,
                                                        gl.normalizedCenterY,
                                                        gl.rotation,
                                                        gl.scaleX,
                                                        gl.scaleY
                                                    ),
                                                    (it.decorationItem as? DecorationTextItem)?.scaledValue,
                                                    (it.decorationItem as? DecorationTextItem)?.isFilType()
                                                )
                                            }
                                            // After the key frame is added, the trim is stored and
                                            // the fragment's addKeyFrame runs for its type.
                                            // Pre-scaled text is then rebuilt, a keyframe label is
                                            // pushed, and the trim is selected in the navigator
                                            // with the key frame menu deselected.
                                            viewModel.updateTrim(it)

                                            addKeyFrame(decoTarget = it.decorationType, isGiphyItem = it.isGiphy())

                                            // The Boolean result is ignored here and the callback
                                            // is empty; the keyframe label below is pushed whether
                                            // or not a resize was scheduled.
                                            preScaleFont(
                                                trim = it,
                                                compositeType = defaultCompositeType
                                            ) {}

                                            viewModel.onStackChanged(
                                                if (it.decorationType == DecorationType.TEXT) {
                                                    TextLabel.KeyframeTextLabel
                                                } else {
                                                    StickerLabel.KeyframeStickerLabel
                                                }
                                            )

                                            (navigator as MediaLayerNavigatorBridge).selectTrim(it.id, false)
                                            menuViewModel.deselectKeyFrameMenu()
                                            binding.layoutDeco.enableTrimUpdates()
                                            true
                                        }
                                    }
                                } ?: false
                            ) {
                                // Path with no key frames: trim updates are re-enabled, and only
                                // image and text items are stored; other decoration types get no
                                // update and no label.
                                false -> {
                                    binding.layoutDeco.enableTrimUpdates()
                                    when (decoration) {
                                        is DecorationImageItem -> {
                                            // Image stickers are stored directly, and a single
                                            // transform label is pushed.
                                            viewModel.findDecorationByTag(decoration.tag)?.let { trim ->
                                                viewModel.updateTrim(trim)
                                            }
                                            viewModel.onStackChanged(StickerLabel.TransformStickerLabel)
                                        }
                                        is DecorationTextItem -> {
                                            viewModel.findDecorationByTag(decoration.tag)?.let { trim ->
                                                val suppress = preScaleFont(
                                                    trim = trim,
                                                    compositeType = defaultCompositeType
                                                ) {
                                                    viewModel.onStackChanged(TextLabel.TextTransformLabel)
                                                }
                                                // When preScaleFont scheduled a resize, it pushes
                                                // TextTransformLabel from onResized. Otherwise the
                                                // trim is stored and the label pushed here, so the
                                                // label is pushed once either way.
                                                if (!suppress) {
                                                    viewModel.updateTrim(trim)
                                                    viewModel.onStackChanged(TextLabel.TextTransformLabel)
                                                }
                                            }
                                        }
                                    }
                                }
                                else -> { /*no-op*/
                                }
                            }
                            // Both results save the project, and the return skips the editing-mode
                            // handling below.
                            viewModel.saveProjectTrimAsync()
                            return@subscribe
                        }

                        // In editing mode, a dragged text item drops its saved and center
                        // positions, as in the debounced MOVE chain, before the trim is rebuilt.
                        when (decoration) {
                            is DecorationTextItem -> {
                                decoration.savedPosition = null
                                decoration.removeCenterPosition()
                            }
                            else -> { /* no-op */
                            }
                        }

                        binding.layoutDeco.enableTrimUpdates()

                        // completeEvent is signalled before the trim is rebuilt from the display
                        // object with the default expression.
                        editorTextViewModel.completeEvent.onNext(Unit)
                        viewModel.addDecorationTrim(
                            displayObject = gl,
                            decoration = decoration,
                            visible = null to true,
                            image = null to true,
                            music = null to true,
                            compositeType = defaultCompositeType,
                            resetTiming = true,
                            isCreatedFromByPreScale = false
                        ) {}
                    }
                }
                else -> { /*no-op*/ }
            }
        }.addDisposable(disposables)
}

/**
 * Runs on the main thread. Every event first clears the highlighted index.
 */
private fun DecorationEditFragment.handleDecorationLayoutEvent(decoEvent: DecoEvent) {
    viewModel.setHighlightedIndex(null)
    when (decoEvent.status) {
        DecoEventStatus.COPY -> {
            // Copying happens only when the event is enabled, but trim updates are re-enabled in
            // both cases.
            if (decoEvent.enable) {
                copyCaptureItem()
            }
            binding.layoutDeco.enableTrimUpdates()
        }
        DecoEventStatus.DELETE -> {
            // The decoration is removed from the layer by tag. When an image is being edited, the
            // sticker category is reselected and the timeline refreshed.
            val tag = decoEvent.item.tag
            binding.layoutDeco.removeDecorationByTag(tag, true)
            if (binding.layoutDeco.isEditing) {
                if (binding.layoutDeco.currentTargetType == DecorationType.IMAGE) {
                    decoViewModel.selectCategory(EffectCategory.STICKER.value)
                    (navigator as? MediaLayerNavigatorBridge)?.refreshTimeline()
                }
            }
            binding.layoutDeco.enableTrimUpdates()
        }
        DecoEventStatus.DESELECT -> {
            // Deselecting always uses DRAWER. requestRender decides both whether a trim is rebuilt
            // and the flag passed to updateDecorationExpression.
            val defaultCompositeType = TrimExpressionType.DRAWER
            if (decoEvent.requestRender) {
                // Text styles that use pre-scaling are not rebuilt here. Other items get a display
                // object extracted at the current frame without center lock, which buildTransform
                // turns into a trim; errors only print a stack trace.
                val usePreScale = (decoEvent.item as? DecorationTextItem)?.textStyle?.usePreScale() ?: false
                if (!usePreScale) {
                    binding.layoutDeco.extractGLDisplayObject(
                        tag = decoEvent.item.tag, isCenterLock = false,
                        timeUs = viewModel.frameCounter.get()
                    )
                        .subscribe({ gl ->
                            buildTransform(
                                gl = gl,
                                decoEvent = decoEvent,
                                defaultCompositeType = defaultCompositeType
                            )
                        }, {
                            it.printStackTrace()
                        }).addDisposable(disposables)
                }
            }
            viewModel.updateDecorationExpression(decoEvent.item.tag, defaultCompositeType, decoEvent.requestRender)
            binding.layoutDeco.enableTrimUpdates()
        }
        // Trim updates stay off from here until a MOVE_END action with a display object, or a
        // COPY, DELETE or DESELECT event, turns them back on.
        DecoEventStatus.MOVE_START -> {
            binding.layoutDeco.disableTrimUpdates()
        }
        DecoEventStatus.ANIMATION -> MainThreadUtils.runOnUiThread { // it touches the layer's views and opens the animation panel
            // A disabled animation event only shows the key frame error toast.
            if (decoEvent.enable.not()) {
                viewModel.showToast(EditorMenuType.keyframeErrorMessage)
                return@runOnUiThread
            }
            val capturedItem = binding.layoutDeco.getCapturedItem()
            val findTrim = viewModel.findDecorationByTag(capturedItem.tag)
            // When no trim exists yet for the captured item, one is created from a display object
            // extracted at the current frame, and the handler returns without opening the
            // animation panel.
            if (findTrim == null) {
                binding.layoutDeco.extractGLDisplayObject(
                    tag = capturedItem.tag, isCenterLock = false,
                    timeUs = viewModel.frameCounter.get()
                )
                    .subscribe({ gl ->
                        viewModel.addDecorationTrim(
                            displayObject = gl,
                            decoration = capturedItem,
                            compositeType = TrimExpressionType.DRAWER,
                            resetTiming = true,
                            isCreatedFromByPreScale = false
                        )
                    }, {
                        it.printStackTrace()
                    }).addDisposable(disposables)
                return@runOnUiThread
            }

            // Inside the trim's time range, playback stays where it is; outside it, playback seeks
            // to the nearer end and the navigator animates to the same time.
            when (findTrim.anchor.contains(viewModel.frameCounter.get())) {
                true -> {

                }
                false -> {
                    val startPositionDuration = abs(viewModel.frameCounter.get() - findTrim.anchor.startPresentationTimeUsInWorld)
                    val endPositionDuration = abs(viewModel.frameCounter.get() - findTrim.anchor.endPresentationTimeUs)

                    // Example: at 5_000_000 µs, with start 1_000_000 and end 4_000_000, the start
                    // is 4_000_000 away and the end 1_000_000, so the end is chosen. Equal
                    // distances pick the start.
                    when (startPositionDuration > endPositionDuration) {
                        true -> {
                            viewModel.seekPlayback(findTrim.anchor.endPresentationTimeUs)
                            navigator?.createAnimator(findTrim.anchor.endPresentationTimeUs)
                        }
                        false -> {
                            viewModel.seekPlayback(findTrim.anchor.startPresentationTimeUsInWorld)
                            navigator?.createAnimator(findTrim.anchor.startPresentationTimeUsInWorld)
                        }
                    }
                }
            }

            // Reached for every enabled event whose captured item already has a trim, whether or
            // not a seek happened.
            showDecorationAnimation(findTrim)
        }
        DecoEventStatus.EDIT -> MainThreadUtils.runOnUiThread { // it touches the layer's views and opens the editor
            val itemTag = decoEvent.item.tag
            // Text switches the item to VIEW and the layer to transform-on visible mode, then
            // opens the text editor on the keyboard tab. Images open the Giphy or sticker chooser
            // depending on isGiphy. Other items do nothing.
            when (decoEvent.item) {
                is DecorationTextItem -> {
                    editorTextViewModel.updateTextItem(decoEvent.item)
                    viewModel.updateDecorationExpression(itemTag, TrimExpressionType.VIEW)
                    binding.layoutDeco.applyState(

                        DecorationType.TEXT,

                        DecorationLayout.EditingMode.TRANSFORM_ON,
                        DecorationLayout.VisibleMode.VISIBLE

                    )
                    // The editor is shown under the tag TextCreatorFragment, which SELECT_AGAIN
                    // looks up to find the font list inside it.
                    showChildFragment("TextCreatorFragment", TextLabel.TextButtonLabel) {
                        TextEditorFragment.newInstanceWithDefaults(
                            TextMenuType.KEYBOARD.ordinal,
                            decoEvent.item.tag,
                            false
                        )
                    }
                }
                is DecorationImageItem -> {
                    if (decoEvent.item.isGiphy()) {
                        showGiphyChooser(decoEvent.item)
                    } else {
                        showStickerChooser(decoEvent.item)
                    }
                }
                else -> {
                }
            }
        }
        DecoEventStatus.SELECT_AGAIN -> {
            // Acts only while editing. If the font list inside the text creator fragment is added,
            // the event is ignored; otherwise text items move the text menu to the keyboard tab.
            if (binding.layoutDeco.isEditing) {

                val textCreatorChildFragment =
                    childFragmentManager.findFragmentByTag("TextCreatorFragment")
                val textFontChildFragment =
                    textCreatorChildFragment?.childFragmentManager?.findFragmentByTag("TextFontListContainerFragment")

                if (textFontChildFragment?.isAdded == true) {
                    return
                } else {
                    when (decoEvent.item) {
                        is DecorationTextItem -> {
                            editorTextViewModel.selectedIndexEvent.onNext(TextMenuType.KEYBOARD.ordinal)
                        }
                        else -> {}
                    }
                }
            }
        }
        DecoEventStatus.SELECT -> {
            // An item with an empty tag clears the navigator selection and resets the menu when
            // releaseNavigator is set. It then updates the expression to VIEW and returns before
            // playback is locked or any seek is sent.
            when (decoEvent.item.tag) {
                "" -> {
                    if (decoEvent.releaseNavigator) {
                        // The navigator and menu are changed on the UI thread.
                        MainThreadUtils.runOnUiThread {
                            (navigator as MediaLayerNavigatorBridge).clearSelection()
                            menuViewModel.resetMenuType()
                        }
                    }
                    viewModel.updateDecorationExpression(decoEvent.item.tag, TrimExpressionType.VIEW, decoEvent.requestRender)
                    return
                }
                else -> {}
            }
            // Selecting a decoration locks playback, but only when the player is ready.
            if (viewModel.isPlayerReady()) {
                viewModel.setPlaybackLocked()
            }

            // This local navigator shadows the fragment property with a cast, so the code below
            // calls MediaLayerNavigatorBridge directly.
            val navigator = navigator as MediaLayerNavigatorBridge
            val findTrim = viewModel.findDecorationByTag(decoEvent.item.tag)
            // Without a trim for the tag, no menu, copy state or seek is changed; only the export
            // subscription is disposed.
            findTrim?.let { trim ->
                if (decoEvent.focusNavigator) {
                    navigator.setSelection(trim.id)
                    navigator.clearMosaicSelection()
                }
                trimCallback?.invoke(trim)

                // The menu receives the trim's duration and type, whether it has a key frame at
                // the current frame, chroma key support (false for anything but images), and
                // whether it has an animation.
                menuViewModel.applyDecoration(
                    trim.anchor.duration,
                    trim.decorationType,
                    trim.hasKeyFrame(viewModel.frameCounter.get()),
                    (decoEvent.item as? DecorationImageItem)?.supportChromakey ?: false,
                    trim.hasAnimation()
                )

                // A trim ending within MIN_DURATION of the project end gets the copy tab, but its
                // copy button is disabled. Otherwise validateTrim decides, and only
                // Outcome.Success enables the button.
                when (trim.anchor.endPresentationTimeUs > viewModel.projectDurationUs - TrimConstant.MIN_DURATION) {
                    true -> {
                        menuViewModel.addMenu(EditorMenuItem.CopyTabButton())

                        binding.layoutDeco.mCapturedView?.setCopyButtonEnabled(false)
                    }
                    false -> {
                        validateTrim(trim) {
                            when (it) {
                                is Outcome.Success -> {
                                    binding.layoutDeco.mCapturedView?.setCopyButtonEnabled(true)
                                }
                                else -> {
                                    binding.layoutDeco.mCapturedView?.setCopyButtonEnabled(false)
                                }
                            }
                        }
                    }
                }
                // Within the trim's range, editing updates the expression by mode, while outside
                // editing a seek to the current frame is sent. Then transitionFlow's current
                // value, if any, is emitted again.
                when (trim.anchor.contains(viewModel.frameCounter.get())) {
                    true -> {
                        if (binding.layoutDeco.isEditing) {
                            val compositeType = if (binding.layoutDeco.isVisibleMode) {
                                TrimExpressionType.VIEW
                            } else {
                                TrimExpressionType.DRAWER
                            }
                            viewModel.updateDecorationExpression(decoEvent.item.tag, compositeType)
                        } else {
                            viewModel.seekSubject.onNext(viewModel.frameCounter.get())
                        }
                        viewModel.transitionFlow.value?.let { transition ->
                            viewModel.transitionFlow.onNext(transition)
                        }
                    }
                    // Outside the range, editing updates the expression without rendering, then
                    // playback moves to the nearer end. Here equal distances pick the end, unlike
                    // in the ANIMATION case.
                    false -> {
                        if (binding.layoutDeco.isEditing) {
                            val compositeType = if (binding.layoutDeco.isVisibleMode) {
                                TrimExpressionType.VIEW
                            } else {
                                TrimExpressionType.DRAWER
                            }
                            viewModel.updateDecorationExpression(decoEvent.item.tag, compositeType, false)
                        }
                        val startPositionDuration = abs(viewModel.frameCounter.get() - trim.anchor.startPresentationTimeUsInWorld)
                        val endPositionDuration = abs(viewModel.frameCounter.get() - trim.anchor.endPresentationTimeUs)

                        when (startPositionDuration < endPositionDuration) {
                            true -> {
                                // Within two frame durations of the start, the timestamp and frame
                                // counter jump to the start without animation. Farther away, the
                                // navigator animates and playback seeks one frame past the start,
                                // so the seek lands inside the trim while the timestamp shows the
                                // start itself.
                                if (abs(startPositionDuration) <= TrimConstant.ONE_FRAME_DURATION * 2) {
                                    requireCommonBinding.currentTimeStampView.setCurrentTime(trim.anchor.startPresentationTimeUsInWorld)
                                    viewModel.frameCounter.set(trim.anchor.startPresentationTimeUsInWorld)
                                    viewModel.seekSubject.onNext(trim.anchor.startPresentationTimeUsInWorld)
                                } else {
                                    navigator.createAnimator(trim.anchor.startPresentationTimeUsInWorld)
                                    requireCommonBinding.currentTimeStampView.setCurrentTime(trim.anchor.startPresentationTimeUsInWorld)
                                    viewModel.seekSubject.onNext(trim.anchor.startPresentationTimeUsInWorld + TrimConstant.ONE_FRAME_DURATION)
                                    viewModel.seekPlayback(
                                        trim.anchor.startPresentationTimeUsInWorld + TrimConstant.ONE_FRAME_DURATION,
                                        forceUpdate = true
                                    )
                                }
                            }
                            false -> {
                                // Mirrors the start case at the end: when close enough it snaps to
                                // the end; farther away it seeks one frame before the end and
                                // animates the navigator to the end.
                                if (abs(endPositionDuration) <= TrimConstant.ONE_FRAME_DURATION * 2) {
                                    requireCommonBinding.currentTimeStampView.setCurrentTime(trim.anchor.endPresentationTimeUs)
                                    viewModel.frameCounter.set(trim.anchor.endPresentationTimeUs)
                                    viewModel.seekSubject.onNext(trim.anchor.endPresentationTimeUs)
                                } else {
                                    viewModel.seekSubject.onNext(trim.anchor.endPresentationTimeUs - TrimConstant.ONE_FRAME_DURATION)
                                    viewModel.seekPlayback(
                                        trim.anchor.endPresentationTimeUs - TrimConstant.ONE_FRAME_DURATION,
                                        forceUpdate = true
                                    )

                                    requireCommonBinding.currentTimeStampView.setCurrentTime(trim.anchor.endPresentationTimeUs)
                                    navigator.createAnimator(trim.anchor.endPresentationTimeUs)
                                }
                            }
                        }
                    }
                }
            }
            // Runs for every select with a non-empty tag, whether or not a trim was found.
            viewModel.disposeExportSubscription()
        }
        else -> {
        }
    }
}

/**
 * Used by DESELECT to rebuild the trim from an extracted display object with the given expression,
 * timing reset and no pre-scale flag.
 */
private fun DecorationEditFragment.buildTransform(
    gl: GLDisplayObject,
    decoEvent: DecoEvent,
    defaultCompositeType: TrimExpressionType
) {
    viewModel.addDecorationTrim(
        displayObject = gl,
        decoration = decoEvent.item,
        visible = null to true,
        image = null to true,
        music = null to true,
        compositeType = defaultCompositeType,
        resetTiming = true,
        isCreatedFromByPreScale = false
    )
}

/**
 * Rebuilds a pre-scaled text trim once the layer has handled the updated item. It returns true
 * only when that work was posted, and only then is onResized called, later on the UI thread. A
 * false result means onResized will not run.
 */
fun DecorationEditFragment.preScaleFont(trim: DecorationTrim, compositeType: TrimExpressionType, onResized: () -> Unit): Boolean {

    // Only text whose style reports usePreScale continues; images and other text return false at
    // once.
    when ((trim.decorationItem as? DecorationTextItem)?.textStyle?.usePreScale() == true) {
        true -> {}
        false -> return false
    }

    val decoTag = trim.viewTag

    // Sync View
    binding.layoutDeco.findViewByTag(decoTag)?.getUpdatedItem()

    // Create model
    val newTrim = viewModel.createDecorationTrim(decoTag, scale = 0.5f) ?: return false

    // A missing new trim, a non-text item, or no view for its tag returns false before anything is
    // posted.
    val newItem = (newTrim.source.decorationItem as? DecorationTextItem) ?: return false

    val view = binding.layoutDeco.findViewByTag(newItem.tag) ?: return false

    // The new item is forced onto its view, with no transform or scale adjustment, and the layer
    // is invalidated before the post below reads the view back.
    binding.layoutDeco.applyItemToContainer(
        view = view,
        item = newItem,
        withTransform = false,
        allowScaleAdjustment = false,
        force = true
    )

    binding.layoutDeco.invalidate()

    // Wait
    binding.layoutDeco.post {
        // The view is looked up again inside the post, because the lookup above happened before
        // the deferred run.
        val view = binding.layoutDeco.findViewByTag(newItem.tag)

        if (view != null) {
            if (binding.layoutDeco == null) {
                onResized()
                return@post
            }
            view.getUpdatedItem()
            // The display object is computed from the container against the project's original
            // size and the layer's current view size; a null result adds no trim.
            val displayObject = DecorationDisplayObjectFactory.fromContainer(
                container = view,
                baseWidth = viewModel.originalSize.width,
                baseHeight = viewModel.originalSize.height,
                frameWidth = binding.layoutDeco.viewWidth,
                frameHeight = binding.layoutDeco.viewHeight
            )
            if (displayObject != null) {
                // The rebuilt trim keeps newTrim's keyFrameModel, passed in the image argument.
                viewModel.addDecorationTrim(
                    displayObject = displayObject,
                    decoration = newItem,
                    visible = null to true,
                    image = newTrim.keyFrameModel to false,
                    music = null to true,
                    compositeType = compositeType,
                    resetTiming = true,
                    isCreatedFromByPreScale = true
                )
            }
        }
        // onResized runs whenever the post runs, even if the view is gone or no display object was
        // built, so a caller's label push still happens once.
        onResized()
    }

    return true
}
