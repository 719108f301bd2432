/*
 * Turns events from the decoration layout into changes to the editor view model's mosaic trims,
 * playhead, menus and editor stack. Layout events go to handleDecorationEvent on the main thread.
 * The layout's stack subject feeds two subscriptions: a throttled one sends live MOVE drags to
 * handleMoveEvent, and an unthrottled one sends every action, MOVE included, to handleStackChange,
 * which ignores MOVE. Trims are found by the decoration's tag, and most branches stop when no trim
 * matches. MOVE_START disables the layout's trim updates, and MOVE_END, DELETE, DESELECT and COPY
 * turn them back on.
 */
package unnamed

import io.reactivex.android.schedulers.AndroidSchedulers
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.util.MainThreadUtils
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigatorBridge
import com.quavetia.stuckyi.media.model.MosaicTrim
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationAction
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.quavetia.stuckyi.ui.decoration.view.DecoEvent
import com.quavetia.stuckyi.ui.decoration.view.DecoEventStatus
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout
import com.quavetia.stuckyi.ui.decoration.view.getCapturedItem

import java.util.concurrent.TimeUnit
import kotlin.math.abs
import com.quavetia.stuckyi.presentation.viewmodel.findMosaicTrimByTag
import com.quavetia.stuckyi.presentation.viewmodel.addDecorationTrim
import com.quavetia.stuckyi.presentation.viewmodel.updateDecorationExpression

fun MosaicEditorFragment.observeDecorationLayout() {
    // Layout events are moved to the main thread before the handler, which touches views and
    // menus, runs. The disposable is tied to the fragment's disposables.
    val decoEventDisposable = (findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
        .decoEventSubject
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ decoEvent ->
            handleDecorationEvent(decoEvent)
        })
    decoEventDisposable.addDisposable(disposables)

    // One stack subject feeds both subscriptions below. Every stack action reaches
    // handleStackChange, and MOVE actions also reach handleMoveEvent.
    val decorationStack = (findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
        .stackSender
        .getSubject()

    // The work happens in doOnNext, and both subscribe callbacks do nothing. Because an error
    // consumer is supplied, an error ends this subscription without going to RxJava's
    // unhandled-error handler.
    val decoStackDisposable = decorationStack
        .filter(::isMoveEvent)
        .throttleFirst(16, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext { (_, displayObject, action) ->
            handleMoveEvent(displayObject, action)
        }
        .subscribe(::ignoreStackItem, ::ignoreError)
    decoStackDisposable.addDisposable(disposables)

    // There is no observeOn here, so handleStackChange runs on whichever thread the stack subject
    // emits on. There is no throttling either, so every CREATE, UPDATE, DELETE and MOVE_END is
    // handled.
    val decoStateDisposable = decorationStack
        .subscribe { (item, displayObject, action) ->
            handleStackChange(item, displayObject, action)
        }
    decoStateDisposable.addDisposable(disposables)
}

/**
 * Applies one throttled drag sample to the matching trim. It replaces the trim's display object
 * with one built from the dragged object and, when the trim already has keyframes, records a
 * keyframe at the playhead. Any action other than MOVE, a null object or an unknown tag does
 * nothing beyond clearing the highlight.
 */
private fun MosaicEditorFragment.handleMoveEvent(
    it: GLDisplayObject?,
    action: DecorationAction
) {
    val agg = this@handleMoveEvent
    agg.editorViewModel.setHighlightedIndex(null)
    when (action) {
        DecorationAction.MOVE -> {
            val displayObject = it
            val trim = when (it) {
                null -> null
                else -> agg.editorViewModel.findMosaicTrimByTag(it.viewTag)
            }
            // An unknown tag or a null object ends here, before the resultFlow re-emit.
            trim ?: return
            when (displayObject) {
                null -> Unit
                else -> {
                    // fromTransform builds a new display object from the trim's current one and
                    // the dragged object. The result replaces the trim's object, so later reads of
                    // trim.source.displayObject see the drag.
                    val transform = trim.source.displayObject.fromTransform(displayObject)
                    trim.source.displayObject = transform
                    when (val km = trim.source.keyFrameModel) {
                        null -> Unit
                        else -> when (km.hasKeyFrame()) {
                            true -> {
                                // The keyframe time is relative to the trim, not the project. With
                                // the playhead at 5_000_000 us and the trim starting at 3_000_000
                                // us, the keyframe is stored at 2_000_000 us. A keyframe is only
                                // added once the model already has one; otherwise only the display
                                // object changes.
                                trim.source.keyFrameModel?.addKeyFrame(
                                    currentTimeStamp = agg.editorViewModel.frameCounter.get() - trim.anchor.startPresentationTimeUsInWorld,
                                    transform = GLDisplayObject.Transform(
                                        displayObject.normalizedCenterX,
                                        displayObject.normalizedCenterY,
                                        displayObject.rotation,
                                        displayObject.scaleX,
                                        displayObject.scaleY
                                    )
                                )
                            }
                            else -> Unit
                        }
                    }
                }
            }
            // Re-emits the flow's current value so that its subscribers see the changed trim. When
            // the value is null, nothing is sent.
            agg.editorViewModel.resultFlow.value?.let(agg.editorViewModel.resultFlow::onNext)
        }
        else -> Unit
    }
}

/**
 * Applies a committed stack action to the view model. Every branch clears the highlight first, and
 * MOVE falls through to the empty else.
 */
private fun MosaicEditorFragment.handleStackChange(
    item: DecorationItem,
    displayObject: GLDisplayObject?,
    action: DecorationAction
) {
    editorViewModel.setHighlightedIndex(null)
    val agg = this@handleStackChange
    val expressionType = TrimExpressionType.DRAWER
    when (action) {
        DecorationAction.CREATE -> {
            when (displayObject) {
                null -> Unit
                else -> {
                    val frame = agg.editorViewModel.frameCounter.get()
                    // A new mosaic starts at the free decoration time that findNextFreeTime
                    // returns for the playhead frame, and it lasts 3_000_000 us (3 s).
                    val nextFreeTime = agg.editorViewModel.findNextFreeTime(
                        frame,
                        TrimType.Decoration
                    )
                    // The callback makes the new trim the layout's captured trim, selects its
                    // decoration item when it is a MosaicTrim, and saves the project. A null
                    // displayObject skips creation entirely.
                    agg.editorViewModel.addDecorationTrim(
                        displayObject,
                        item as DecorationMosaicItem,
                        expressionExists = null to true,
                        isNew = null to true,
                        startPresentationTimeInWorldUs = nextFreeTime,
                        durationUs = 3_000_000,
                        expressionType = expressionType,
                        force = true,
                        onTrimSourceUpdated = {
                            (agg.findCachedViewById(ViewIds.layout_deco) as DecorationLayout).mCaptureTrim =
                                it
                            (it as? MosaicTrim)?.let { trim ->
                                agg.onItemSelected(trim.source.decorationItem)
                            }
                            agg.editorViewModel.saveProjectTrimAsync()
                        }
                    )
                }
            }
        }
        // Passes update = true and gives neither a start time nor a duration. The selection and
        // saving below run even when displayObject is null.
        DecorationAction.UPDATE -> {
            displayObject?.let {
                agg.editorViewModel.addDecorationTrim(
                    it,
                    item as DecorationMosaicItem,
                    expressionExists = null to true,
                    isNew = null to true,
                    expressionType = expressionType,
                    force = true,
                    update = true,
                    onTrimSourceUpdated = {}
                )
            }
            agg.onItemSelected(item)
            editorViewModel.saveProjectTrimAsync()
        }
        // The trim is removed from the navigator first, then a seek to the unchanged playhead is
        // issued, then the trim is removed from the view model. The project is saved even when
        // nothing was removed.
        DecorationAction.DELETE -> {
            when (displayObject) {
                null -> Unit
                else -> {
                    agg.editorViewModel.findMosaicTrimByTag(
                        item.tag
                    )?.let { trim ->
                        val navigator = agg.navigator as MediaLayerNavigatorBridge
                        navigator.removeTrim(trim)
                        agg.editorViewModel.seekSubject.onNext(
                            agg.editorViewModel.frameCounter.get()
                        )
                        // RemoveMosaicLabel is pushed onto the editor stack only when a trim was
                        // found and removed.
                        agg.editorViewModel.removeTrim(trim)
                        (EditorLabel.MosaicLabel.RemoveMosaicLabel).let(agg.editorViewModel::onStackChanged)
                    }
                }
            }
            editorViewModel.saveProjectTrimAsync()
        }
        // Ends a drag. It clears any pending lastIndex with a seek to the playhead, stores the
        // final transform, may record a keyframe, saves through upsertTrim, and re-enables the
        // trim updates that MOVE_START disabled.
        DecorationAction.MOVE_END -> {
            if (agg.editorViewModel.lastIndex != null) {
                agg.editorViewModel.lastIndex = null
                agg.editorViewModel.seekSubject.onNext(
                    agg.editorViewModel.frameCounter.get()
                )
            }

            when (displayObject) {
                null -> Unit
                else -> {
                    agg.editorViewModel.findMosaicTrimByTag(item.tag)?.let { mosaicTrim ->

                        when (mosaicTrim.source.keyFrameModel?.hasKeyFrame()) {
                            // Only a true hasKeyFrame records a keyframe; false and a null
                            // keyframe model both skip it. The keyframe time is the playhead minus
                            // the trim start, as in handleMoveEvent. The trim is then selected in
                            // the navigator, the keyframe menu is deselected and
                            // MOSAIC_ADD_KEYFRAME is logged.
                            true -> {
                                mosaicTrim.source.keyFrameModel?.addKeyFrame(
                                    currentTimeStamp = agg.editorViewModel.frameCounter.get() - mosaicTrim.anchor.startPresentationTimeUsInWorld,
                                    transform = GLDisplayObject.Transform(
                                        displayObject.normalizedCenterX,
                                        displayObject.normalizedCenterY,
                                        displayObject.rotation,
                                        displayObject.scaleX,
                                        displayObject.scaleY
                                    )
                                )
                                (agg.navigator as MediaLayerNavigatorBridge).selectTrim(
                                    mosaicTrim.id,
                                    false
                                )
                                agg.menuViewModel.deselectKeyFrameMenu()
                                agg.eventTracker.logEvent(EventTracker.EventType.MOSAIC_ADD_KEYFRAME)
                            }
                            else -> Unit
                        }
                        // Unlike handleMoveEvent, this stores the dragged object itself rather
                        // than one built by fromTransform. upsertTrim then saves the trim under
                        // its anchor's media key.
                        mosaicTrim.source.displayObject = displayObject
                        // save trim changes;
                        agg.editorViewModel.upsertTrim(
                            mediaKey = mosaicTrim.anchor.mediaKey,
                            trim = mosaicTrim
                        )

                        // TransformMosaicLabel is pushed only when the layout is not editing, so a
                        // drag made while editing leaves no stack entry.
                        when ((agg.findCachedViewById(ViewIds.layout_deco) as DecorationLayout).isEditing) {
                            true -> Unit
                            else -> (EditorLabel.MosaicLabel.TransformMosaicLabel).let(
                                agg.editorViewModel::onStackChanged
                            )
                        }
                    }
                }
            }

            // re-enable trim updates;
            (agg.findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
                .enableTrimUpdates()
            // Dismissed is sent after every MOVE_END, whether or not a trim matched.
            agg.editorMosaicViewModel.eventSubject.onNext(MosaicViewModel.MosaicEvent.Dismissed())
        }
        else -> Unit
    }
}

/**
 * Handles layout events on the main thread, and each event clears the highlight first.
 */
private fun MosaicEditorFragment.handleDecorationEvent(decoEvent: DecoEvent) {
    val agg = this@handleDecorationEvent
    agg.editorViewModel.setHighlightedIndex(null)
    when (decoEvent.status) {
        DecoEventStatus.SELECT -> {
            when (decoEvent.item.tag) {
                "" -> when (decoEvent.releaseNavigator) {
                    // Exit is posted to the main thread rather than run on the AndroidSchedulers.mainThread() scheduler
                    // this observer uses, and only when shouldExit is set.
                    true -> MainThreadUtils.runOnUiThread { agg.exitMosaicMode() }
                    else -> Unit
                }
                else -> {
                    // Playback is locked only when the player is ready.
                    when (agg.editorViewModel.isPlayerReady()) {
                        true -> agg.editorViewModel.setPlaybackLocked()
                        else -> Unit
                    }

                    val navigator = agg.navigator as MediaLayerNavigatorBridge
                    // For an unknown tag, the export subscription is disposed and the method
                    // returns. The normal path also disposes it, at its end.
                    val mosaicTrim = agg.editorViewModel.findMosaicTrimByTag(
                        tag = decoEvent.item.tag
                    ) ?: run {
                        agg.editorViewModel.disposeExportSubscription()
                        return
                    }
                    // Only when focusNavigator is set does the navigator move its layer selection
                    // to this trim and clear its mosaic selection.
                    when (decoEvent.focusNavigator) {
                        true -> {
                            navigator.setLayerSelection(mosaicTrim.id)
                            navigator.clearMosaicSelection()
                        }
                        else -> Unit
                    }

                    agg.trimCallback?.invoke(mosaicTrim)

                    // The menu is set up with the trim's duration, its type, and whether a
                    // keyframe exists at the playhead.
                    agg.menuViewModel.applyDecoration(
                        mosaicTrim.anchor.duration,
                        mosaicTrim.decorationType,
                        hasKeyFrame = mosaicTrim.hasKeyFrame(agg.editorViewModel.frameCounter.get())
                    )

                    // When the trim ends later than TrimConstant.MIN_DURATION before the project
                    // end, a CopyTabButton menu is added and the copy button is disabled.
                    // Otherwise applyTrimCallback decides, and the button is enabled only on
                    // Outcome.Success.
                    when (mosaicTrim.anchor.endPresentationTimeUs > (agg.editorViewModel.projectDurationUs - TrimConstant.MIN_DURATION)) {
                        true -> {
                            agg.menuViewModel.addMenu(EditorMenuItem.CopyTabButton())
                            (agg.findCachedViewById(ViewIds.layout_deco) as DecorationLayout).mCapturedView
                                ?.setCopyButtonEnabled(false)
                        }
                        else -> agg.applyTrimCallback(mosaicTrim) {
                            when (it is Outcome.Success) {
                                true -> {
                                    (agg.findCachedViewById(
                                        ViewIds.layout_deco
                                    ) as DecorationLayout).mCapturedView?.setCopyButtonEnabled(true)
                                }
                                else -> {
                                    (agg.findCachedViewById(
                                        ViewIds.layout_deco
                                    ) as DecorationLayout).mCapturedView?.setCopyButtonEnabled(false)
                                }
                            }
                        }
                    }

                    // When the playhead is inside the trim, the playhead stays where it is. If the
                    // layout is editing, the expression is refreshed; otherwise a seek to the same
                    // frame is issued.
                    when (mosaicTrim.anchor.contains(agg.editorViewModel.frameCounter.get())) {
                        true -> {
                            when ((agg.findCachedViewById(ViewIds.layout_deco) as DecorationLayout).isEditing) {
                                true -> agg.editorViewModel.updateDecorationExpression(
                                    decoEvent.item.tag, TrimExpressionType.DRAWER, true
                                )
                                else -> agg.editorViewModel.seekSubject.onNext(
                                    agg.editorViewModel.frameCounter.get()
                                )
                            }
                        }
                        else -> {
                            // move to me!
                            when ((agg.findCachedViewById(ViewIds.layout_deco) as DecorationLayout).isEditing) {
                                true -> agg.editorViewModel.updateDecorationExpression(
                                    decoEvent.item.tag, TrimExpressionType.DRAWER, refresh = false
                                )
                                else -> Unit
                            }

                            // start or end?
                            val dist1 =
                                abs(agg.editorViewModel.frameCounter.get() - mosaicTrim.anchor.startPresentationTimeUsInWorld)
                            val dist2 =
                                abs(agg.editorViewModel.frameCounter.get() - mosaicTrim.anchor.endPresentationTimeUs)
                            // Outside the trim, the playhead moves to the nearer edge. With start
                            // 2_000_000, end 5_000_000 and playhead 1_000_000, dist1 is 1_000_000
                            // and dist2 is 4_000_000, so the start wins. On a tie, dist1 < dist2
                            // is false and the end is chosen.
                            when {
                                dist1 < dist2 -> {
                                    // Within two frames of the edge, the playhead snaps straight
                                    // to it: the time view, frameCounter and the seek all get the
                                    // exact edge.
                                    when (abs(dist1)) {
                                        in 0..TrimConstant.ONE_FRAME_DURATION * 2 -> {
                                            agg.requireCommonBinding.currentTimeStampView.setCurrentTime(
                                                mosaicTrim.anchor.startPresentationTimeUsInWorld
                                            )
                                            agg.editorViewModel.frameCounter.set(
                                                mosaicTrim.anchor.startPresentationTimeUsInWorld
                                            )
                                            agg.editorViewModel.seekSubject.onNext(
                                                mosaicTrim.anchor.startPresentationTimeUsInWorld
                                            )
                                        }
                                        else -> {
                                            // Further away, the navigator animates to the start,
                                            // and playback is force-seeked one frame past the
                                            // start.
                                            navigator.createAnimator(
                                                mosaicTrim.anchor.startPresentationTimeUsInWorld
                                            )
                                            agg.requireCommonBinding.currentTimeStampView.setCurrentTime(
                                                mosaicTrim.anchor.startPresentationTimeUsInWorld
                                            )
                                            agg.editorViewModel.seekSubject.onNext(
                                                mosaicTrim.anchor.startPresentationTimeUsInWorld + TrimConstant.ONE_FRAME_DURATION
                                            )
                                            agg.editorViewModel.seekPlayback(
                                                mosaicTrim.anchor.startPresentationTimeUsInWorld + TrimConstant.ONE_FRAME_DURATION,
                                                force = true
                                            )
                                        }
                                    }
                                }
                                else -> {
                                    // The same rule applies at the end. Within two frames the
                                    // playhead snaps to the edge; otherwise it seeks one frame
                                    // before the end, and the navigator then animates to the end.
                                    when (abs(dist2)) {
                                        in 0..TrimConstant.ONE_FRAME_DURATION * 2 -> {
                                            agg.requireCommonBinding.currentTimeStampView.setCurrentTime(
                                                mosaicTrim.anchor.endPresentationTimeUs
                                            )
                                            agg.editorViewModel.frameCounter.set(
                                                mosaicTrim.anchor.endPresentationTimeUs
                                            )
                                            agg.editorViewModel.seekSubject.onNext(
                                                mosaicTrim.anchor.endPresentationTimeUs
                                            )
                                        }
                                        else -> {
                                            agg.editorViewModel.seekSubject.onNext(
                                                mosaicTrim.anchor.endPresentationTimeUs - TrimConstant.ONE_FRAME_DURATION
                                            )
                                            agg.editorViewModel.seekPlayback(
                                                mosaicTrim.anchor.endPresentationTimeUs - TrimConstant.ONE_FRAME_DURATION,
                                                force = true
                                            )
                                            agg.requireCommonBinding.currentTimeStampView.setCurrentTime(
                                                mosaicTrim.anchor.endPresentationTimeUs
                                            )
                                            navigator.createAnimator(
                                                mosaicTrim.anchor.endPresentationTimeUs
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Reached on every SELECT whose tag matches a trim.
                    agg.editorViewModel.disposeExportSubscription()
                }
            }
        }
        // Disables trim updates for the drag. MOVE_END in handleStackChange re-enables them.
        DecoEventStatus.MOVE_START -> {
            (agg.findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
                .disableTrimUpdates()
        }
        // Removes the decoration from the layout by tag, then re-enables trim updates.
        DecoEventStatus.DELETE -> {
            (agg.findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
                .removeDecorationByTag(
                    decoEvent.item.tag,
                    true
                )
            // re-enable trim updates
            (agg.findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
                .enableTrimUpdates()
        }
        // Opens the mosaic chooser for the layout's captured item. Without a matching trim,
        // nothing happens.
        DecoEventStatus.EDIT -> {
            val decorationTag = (agg.findCachedViewById(
                ViewIds.layout_deco
            ) as DecorationLayout).getCapturedItem().tag
            val trim = agg.editorViewModel.findMosaicTrimByTag(
                tag = decorationTag
            ) ?: return
            // Outside the trim, the playhead jumps to the nearer edge without the two-frame snap.
            // Because only dist1 > dist2 picks the end, ties go to the start, the opposite of
            // SELECT. Example: start 2_000_000, end 5_000_000 and playhead 8_000_000 give dist1
            // 6_000_000 > dist2 3_000_000, so the playhead seeks to the end.
            when (trim.anchor.contains(agg.editorViewModel.frameCounter.get())) {
                true -> {
                    // do nothing;
                }
                else -> {
                    // move to start | end;
                    val dist1 =
                        abs(agg.editorViewModel.frameCounter.get() - trim.anchor.startPresentationTimeUsInWorld)
                    val dist2 =
                        abs(agg.editorViewModel.frameCounter.get() - trim.anchor.endPresentationTimeUs)
                    when {
                        dist1 > dist2 -> {
                            agg.editorViewModel.seekPlayback(
                                trim.anchor.endPresentationTimeUs
                            )
                            agg.navigator?.createAnimator(
                                trim.anchor.endPresentationTimeUs
                            )
                        }
                        else -> {
                            agg.editorViewModel.seekPlayback(
                                trim.anchor.startPresentationTimeUsInWorld
                            )
                            agg.navigator?.createAnimator(
                                trim.anchor.startPresentationTimeUsInWorld
                            )
                        }
                    }
                }
            }
            // applyTrim runs whether or not the playhead moved. The chooser then opens and
            // MOSAIC_EDIT is logged.
            agg.editorMosaicViewModel.applyTrim(trim)
            agg.showMosaicChooser()
            agg.eventTracker.logEvent(EventTracker.EventType.MOSAIC_EDIT)
        }
        // When a render is requested for a mosaic item, the layout extracts its display object at
        // the playhead, and the trim is rewritten from it; extraction errors are only printed. The
        // expression update and the re-enabling of trim updates run in every case.
        DecoEventStatus.DESELECT -> {
            val expressionType = TrimExpressionType.DRAWER
            when (decoEvent.requestRender) {
                true -> when (decoEvent.item is DecorationMosaicItem) {
                    true -> {
                        (agg.findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
                            .extractGLDisplayObject(
                                decoEvent.item.tag,
                                false,
                                agg.editorViewModel.frameCounter.get()
                            )
                            .subscribe({
                                agg.updateMosaicTrim(
                                    decoEvent,
                                    expressionType,
                                    it
                                )
                            }, ::logError)
                            .addDisposable(agg.disposables)
                    }
                    else -> Unit
                }
                else -> Unit
            }
            // refresh follows requestRender.
            agg.editorViewModel.updateDecorationExpression(
                decoEvent.item.tag,
                expressionType,
                refresh = decoEvent.requestRender
            )

            (agg.findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
                .enableTrimUpdates()
        }
        // Copies only when enable is set, but re-enables trim updates in either case.
        DecoEventStatus.COPY -> {
            when (decoEvent.enable) {
                true -> agg.copySelectedItem()
                else -> Unit
            }
            (agg.findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
                .enableTrimUpdates()
        }
        else -> Unit
    }
}

/**
 * Clears the navigator's selection and resets the menu type. The SELECT branch posts this call to
 * the UI thread.
 */
private fun MosaicEditorFragment.exitMosaicMode() {
    (navigator as MediaLayerNavigatorBridge).clearSelection()
    menuViewModel.resetMenuType()
}

/**
 * Rewrites the trim of a deselected mosaic from the extracted display object, with update = false
 * and no callback.
 */
private fun MosaicEditorFragment.updateMosaicTrim(
    it: DecoEvent,
    expressionType: TrimExpressionType,
    displayObject: GLDisplayObject
) {
    val agg = this@updateMosaicTrim
    agg.editorViewModel.addDecorationTrim(
        displayObject,
        it.item as DecorationMosaicItem,
        expressionExists = null to true,
        isNew = null to true,
        expressionType = expressionType,
        force = true,
        update = false
    )
}

/**
 * Error consumer for the DESELECT extraction; it only prints the stack trace.
 */
private fun logError(it: Throwable) {
    it.printStackTrace()
}

/**
 * Filter for the throttled subscription in observeDecorationLayout; it keeps only MOVE actions.
 */
private fun isMoveEvent(triple: Triple<DecorationItem, GLDisplayObject?, DecorationAction>) =
    triple.third == DecorationAction.MOVE

/**
 * Empty onNext for the throttled subscription, whose work is done in doOnNext.
 */
private fun ignoreStackItem(triple: Triple<DecorationItem, GLDisplayObject?, DecorationAction>) {
}

/**
 * Empty onError for the same subscription, so errors are dropped.
 */
private fun ignoreError(throwable: Throwable) {
}
