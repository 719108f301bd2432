package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.ChromakeyData
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.data.local.model.ProjectTrim
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

// The editor view model's part in the text creator (DecorationEditFragment's text extensions).

/** The project's trim (its basic text style), once the project was loaded or saved. */
val EditorViewModel2.projectTrim: ProjectTrim?
    get() = currentProjectTrim

/**
 * The text creator's form of [applyTransition]: writes the decoration the view of [decorationItem]
 * draws with [displayObject] into its trim, or adds one, from [startTime] for [duration], drawn as
 * [expressionType], and hands it to [onTrimResult]. With [seek] the current frame is drawn again;
 * with [animationUpdate] the preview is drawn again at once. [editingStyle], [isLongPressed] and
 * [handleOutOfStorage] describe the request: the trim is the same either way.
 */
@Suppress("UNUSED_PARAMETER")
fun EditorViewModel2.addDecorationTrim(
    displayObject: GLDisplayObject,
    decorationItem: DecorationItem,
    initialAnimationModel: Pair<AnimationModel?, Boolean>,
    initialKeyFrameModel: Pair<KeyFrameModel?, Boolean>?,
    initialChromakeyData: Pair<ChromakeyData?, Boolean>? = null,
    editingStyle: Int = -1,
    startTime: Long? = null,
    duration: Long? = null,
    expressionType: TrimExpressionType = TrimExpressionType.DRAWER,
    seek: Boolean = false,
    animationUpdate: Boolean = false,
    isLongPressed: Boolean = false,
    handleOutOfStorage: Boolean = false,
    onTrimResult: ((Trim<*>) -> Unit)? = null
) {
    applyTransition(
        target = displayObject,
        item = decorationItem,
        isEditing = initialAnimationModel,
        isOverlap = initialKeyFrameModel ?: (null to true),
        isVisible = initialChromakeyData ?: (null to true),
        storePosition = startTime,
        duration = duration,
        expressionType = expressionType,
        isForced = animationUpdate
    ) { trim ->
        if (seek) seekSubject.onNext(frameCounter.get())
        onTrimResult?.invoke(trim)
    }
}

/** An animation was put on (or taken off) a text or sticker: the change goes onto the stack. */
fun EditorViewModel2.notifyAnimationApplied() {
    onStackChanged(EditorLabel.ToolButtonLabel.AnimationButtonLabel)
}

/**
 * Lengthens (or shortens, with a negative [adjustDuration]) the decoration [trimId] at its end, or
 * at its start when [fromStart]. Returns the trim, null when there is no such decoration, with its
 * duration before the change.
 */
fun EditorViewModel2.adjustDecoration(trimId: Int, adjustDuration: Long, fromStart: Boolean): Pair<DecorationTrim?, Long> {
    val trim = findTrimById(trimId) as? DecorationTrim ?: return null to 0L
    return trim to adjustTrimDuration(trim, adjustDuration, fromStart)
}

/** The animation preview running now (one at a time). */
private var drawerTimeline: Disposable? = null

/**
 * Plays the animation of the decoration [trimId] in the preview: the frame is drawn again [fps]
 * times a second for [frameCount] frames (Long.MAX_VALUE: until the next preview, or the trim is
 * gone); then [onComplete] runs on the main thread. A preview still running is stopped first.
 * [addableFrame] and [loop] describe the animation: the preview is the same either way.
 */
@Suppress("UNUSED_PARAMETER")
fun EditorViewModel2.runDrawerTimeline(
    trimId: Int,
    frameCount: Long,
    fps: Int,
    addableFrame: Long,
    loop: Boolean,
    onComplete: () -> Unit
) {
    drawerTimeline?.dispose()
    val periodMs = 1000L / fps.coerceAtLeast(1)
    drawerTimeline = Observable.interval(periodMs, TimeUnit.MILLISECONDS)
        .take(frameCount)
        .takeWhile { findTrimById(trimId) != null }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ requestRefresh.onNext(Unit) }, Throwable::printStackTrace, { onComplete() })
}

/**
 * The text creator's seek: to [presentationTimeUs], drawn again even where the playhead stands for
 * a cue seek ([cueMode]) or with [forceRender]; [onSeekCompleted] runs once the position is set.
 */
fun EditorViewModel2.seekTo(
    presentationTimeUs: Long,
    cueMode: Boolean,
    forceRender: Boolean = false,
    onSeekCompleted: (() -> Unit)? = null
) = seekPlayback(presentationTimeUs, force = cueMode || forceRender, onDone = onSeekCompleted)
