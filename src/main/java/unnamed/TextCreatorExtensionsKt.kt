/*
 * Extension functions on DecorationEditFragment connect the text editor view model's streams to
 * the decoration layout and the editor timeline, and handle creating, copying and splitting text
 * and image decorations. Text change actions come from one shared stream that is split by
 * DecorationChangeType into debounced handlers, each of which re-adds the item's view through a
 * post to the layout. Creating, copying and splitting all follow one path: add a view to the
 * DecorationLayout, wait for its onUpdated callback, build a display object from the laid-out
 * view, register a trim with addDecorationTrim, then finish the work on the returned trim in
 * onTrimResult. Animation updates arrive on a second shared stream that is split on
 * stopAndNoneEditMode. initTextCreatorViewModel and initTextUI must run before any of these events
 * arrive, and every subscription is added to the fragment's disposables, so disposing them stops
 * all handling.
 */
package unnamed

import android.util.Size
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.ChromakeyData
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigatorBridge
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator3
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.text.data.TextMenuType
import com.quavetia.stuckyi.presentation.editor.text.data.TextEditEvent
import com.quavetia.stuckyi.presentation.editor.tts.TtsEditorFragment
import com.quavetia.stuckyi.presentation.viewmodel.DecorationChangeType
import com.quavetia.stuckyi.presentation.viewmodel.DecorationTextState
import com.quavetia.stuckyi.presentation.viewmodel.notifyAnimationApplied
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.ui.decoration.DecorationDisplayObjectFactory
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CollageTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout.EditingMode
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout.VisibleMode
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import com.quavetia.stuckyi.ui.decoration.view.addDecorationView
import com.quavetia.stuckyi.ui.decoration.view.clearCapturedView
import com.quavetia.stuckyi.ui.decoration.view.getCapturedItem
import com.quavetia.stuckyi.ui.decoration.view.invokeForTag
import com.quavetia.stuckyi.ui.decoration.view.setDecorationLocked
import com.quavetia.stuckyi.ui.decoration.view.updateKeyFrameTransforms
import com.quavetia.stuckyi.ui.decoration.view.computeScale
import com.fendezo.vitacn.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.math.min
import com.quavetia.stuckyi.presentation.viewmodel.findDecorationByTag
import com.quavetia.stuckyi.presentation.viewmodel.addDecorationTrim
import com.quavetia.stuckyi.presentation.viewmodel.updateDecorationExpression
import com.quavetia.stuckyi.presentation.viewmodel.seekTo
import com.quavetia.stuckyi.presentation.viewmodel.runDrawerTimeline
import com.quavetia.stuckyi.presentation.viewmodel.adjustDecoration
import com.quavetia.stuckyi.presentation.viewmodel.projectTrim

/**
 * Subscribes the fragment to every text editor stream it reacts to. Each chain switches to the
 * main thread before it touches views, and each Disposable goes into disposables so that the
 * subscriptions end together with the fragment's.
 */
fun DecorationEditFragment.initTextCreatorViewModel() {
    // A centered text item has its stored center position removed and is redrawn on the layout's
    // next message-queue turn.
    editorTextViewModel.onTextCentered
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { item ->
            onTextItemCentered(item)
        }
        .addTo(disposables)

    // share() lets the five filtered chains below use one upstream subscription. Without it, each
    // filter would subscribe to textChangedActions separately.
    val textChangedAction = editorTextViewModel.textChangedActions.share()

    // Spacing changes use a 36 ms debounce, so a quick burst reaches onSpacingChanged only as its
    // last value. For example, events at 0, 10 and 20 ms produce one call about 56 ms after the
    // first event. An error is passed to a handler that does nothing, and under Rx rules that
    // error ends this chain.
    textChangedAction
        .filter(::isSpacingChanged)
        .debounce(36L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { state -> onSpacingChanged(state) },
            { error -> ignoreSpacingError(error) },
        )
        .addTo(disposables)

    // PROPERTY_CHANGED_WITH_CENTER uses its own 16 ms debounce. A burst of these events therefore
    // collapses separately from plain PROPERTY_CHANGED events.
    textChangedAction
        .filter(::isCenterPropertyChanged)
        .debounce(16L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { state -> onPropertyChangedWithCenter(state) },
            { error -> ignorePropertyError(error) }
        )
        .addTo(disposables)

    // Plain property changes are debounced for 16 ms. onPropertyChanged can also switch the trim's
    // expression type, so it should run only once per burst.
    textChangedAction
        .filter(::isPropertyChanged)
        .debounce(16L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { state -> onPropertyChanged(state) },
            { error -> ignoreError(error) },
        )
        .addTo(disposables)

    // TEXT_CHANGED and KEYBOARD_HEIGHT_CHANGED go through one debounce together. When typing and a
    // keyboard resize arrive within 16 ms, only the later state is applied.
    textChangedAction
        .filter(::isTextOrKeyboardChanged)
        .debounce(16L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { state -> onTextChanged(state) },
            { error -> ignoreTextError(error) },
        )
        .addTo(disposables)

    // This chain catches every type that none of the four filters above takes, TEXTSTYLE_CHANGED
    // among them. It has no debounce, so each such action reaches onOtherAction.
    textChangedAction
        .filter(::isUnhandledAction)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { state -> onOtherAction(state) }
        .addTo(disposables)

    // doOnNext runs handleTextEditEvent before the subscriber calls clearTextHistory. The layout
    // is therefore updated before textStyleHolder is unbound for the same event.
    editorTextViewModel.textEditEvents
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext { event -> handleTextEditEvent(event) }
        .subscribe({ event -> clearTextHistory(event) }, Throwable::printStackTrace)
        .addTo(disposables)

    // Deselect events drop the layout selection and allow other views to be selected again, which
    // undoes what showTtsFragment turned off.
    editorTextViewModel.onDeselect
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ unit -> onEditorDeselect(unit) }, Throwable::printStackTrace)
        .addTo(disposables)

    // A tag starting to be edited makes the text layer visible and switches that trim to the VIEW
    // expression.
    editorTextViewModel.onStartEditing
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ tag -> onEditorSelect(tag) }, Throwable::printStackTrace)
        .addTo(disposables)

    // When editing ends, the text layer is made invisible, but its transform editing mode stays
    // on.
    editorTextViewModel.onEndEditing
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ unit -> hideTextLayout(unit) }, Throwable::printStackTrace)
        .addTo(disposables)

    // Each emission is a pair that is destructured into the text and an optional trim id for the
    // TTS editor.
    editorTextViewModel.showTtsFragmentObservable
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ (text, trimId) -> showTtsFragment(text, trimId) }, Throwable::printStackTrace)
        .addTo(disposables)
}

/**
 * This predicate is the exact negation of isAnimationCleared, so each animation update is handled
 * by either onAnimationSelected or revertAnimationChange, never by both.
 */
private fun isAnimationApplied(data: AnimationDataHolder.AnimationUpdatedData) = data.stopAndNoneEditMode

private fun isAnimationCleared(data: AnimationDataHolder.AnimationUpdatedData) = !data.stopAndNoneEditMode

/**
 * 애니메이션 선택 처리를 수행합니다.
 * @param data 애니메이션 업데이트 정보
 */
private fun DecorationEditFragment.onAnimationSelected(data: AnimationDataHolder.AnimationUpdatedData) {
    // setCallback(data) runs before anything else, so the callback is replaced even when no trim
    // matches the captured item.
    setCallback(data)
    // The target is the layout's captured item, and its tag is used to look up the timeline trim.
    val selectedItem = (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).getCapturedItem()
    val trim = editorViewModel.findDecorationByTag(selectedItem.tag)
    // When no trim has this tag, the method does nothing further.
    if (trim != null) {
        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.post {
            refreshLayoutNowCallback()
        }

        trim.enableAnimation()

        // AnimationModel.empty is stored as null rather than as the empty model. In both branches
        // the trim is then emitted on trimChanges with false.
        if (data.animationModel == AnimationModel.empty) {
            trim.source.animationModel = null
            editorViewModel.trimChanges.onNext(trim to false)
        } else {
            trim.source.animationModel = data.animationModel
            editorViewModel.trimChanges.onNext(trim to false)
        }

        (selectedItem as? DecorationImageItem)?.removePreviewPath()

        // Any running export subscription is disposed before the trim's animation state changes.
        editorViewModel.disposeExportSubscription()

        // The temporary key-frame calculation time is cleared and the expression type is set to
        // DRAWER before upsertTrim, so the stored trim holds both values.
        trim.tempKeyFrameCalcTime = null
        trim.expressionType = TrimExpressionType.DRAWER
        editorViewModel.upsertTrim(trim.anchor.mediaKey, trim)

        // Re-emitting the current frame on seekSubject makes the player seek to the same position,
        // which applies the new state right away.
        editorViewModel.seekSubject.onNext(editorViewModel.frameCounter.get())

        editorViewModel.notifyAnimationApplied()
    }
}

private fun DecorationEditFragment.refreshLayoutNowCallback() {
    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.hideControls()
}

/**
 * 애니메이션 변경 사항을 되돌립니다.
 * @param data 애니메이션 업데이트 정보
 */
private fun DecorationEditFragment.revertAnimationChange(data: AnimationDataHolder.AnimationUpdatedData) {
    // There are three outcomes. An empty model removes the animation, a non-infinite model with
    // zero frames is stored but disabled, and any other model is run with runDrawerTimeline.
    setCallback(data)
    val selectedItem = (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).getCapturedItem()
    val trim = editorViewModel.findDecorationByTag(selectedItem.tag)
    if (trim != null) {
        // This branch uses the same clean-up as onAnimationSelected, but it calls disableAnimation
        // instead of enableAnimation.
        if (data.animationModel == AnimationModel.empty) {
            editorViewModel.disposeExportSubscription()

            val trimExpressionType = TrimExpressionType.DRAWER
            trim.disableAnimation()
            trim.source.animationModel = null
            trim.tempKeyFrameCalcTime = null
            trim.expressionType = trimExpressionType

            editorViewModel.upsertTrim(trim.anchor.mediaKey, trim)
            editorViewModel.seekSubject.onNext(editorViewModel.frameCounter.get())
        } else {
            // The new model is stored and upserted before the frame count is checked. The model
            // stays on the trim even when the branch below disables the animation.
            trim.source.animationModel = data.animationModel
            editorViewModel.upsertTrim(trim.anchor.mediaKey, trim)

            // With animationFrame 0 and infinite false there is nothing to play. The trim is put
            // back in DRAWER mode and seeks to the current frame.
            if (data.animationFrame == 0L && !data.infinite) {
                editorViewModel.disposeExportSubscription()
                val trimExpressionType = TrimExpressionType.DRAWER

                trim.disableAnimation()
                trim.tempKeyFrameCalcTime = null
                trim.expressionType = trimExpressionType

                editorViewModel.upsertTrim(trim.anchor.mediaKey, trim)
                editorViewModel.seekSubject.onNext(editorViewModel.frameCounter.get())
            } else {
                // Infinite animations with a non-empty model run for Long.MAX_VALUE frames. For
                // example, infinite true with a loop model gives MAX_VALUE, while infinite false
                // with 45 frames passes 45.
                val animationFrame = if (data.infinite && !data.animationModel.isEmpty()) {
                    Long.MAX_VALUE
                } else {
                    data.animationFrame
                }

                (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.post {
                    refreshLayoutDeferred()
                }

                trim.enableAnimation()
                // The key-frame calculation time becomes the original presentation time of the
                // current frame. It is null when there is no currentPlayInfo.
                trim.tempKeyFrameCalcTime = editorViewModel.currentPlayInfo?.getOriginalPresentationTimeUs(editorViewModel.frameCounter.get())

                // The animation runs on the trim's id at AnimationModel.animationFps, with
                // data.animationAddableFrame as extra frames. The trailing lambda disables the
                // animation again once the timeline callback fires.
                editorViewModel.runDrawerTimeline(
                    trim.id,
                    animationFrame,
                    AnimationModel.animationFps,
                    data.animationAddableFrame,
                    false,
                ) {
                    trim.disableAnimation()
                }
            }
        }

        // The event is logged in all three branches, with the model as received, including the
        // empty model.
        logAnimationUse(selectedItem, data.animationModel)
    }
}

private fun DecorationEditFragment.refreshLayoutDeferred() {
    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.hideControls()
}

/**
 * Logs one analytics event for each image or text decoration. Any other decoration type, and an
 * IMAGE item that is not a DecorationImageItem, logs nothing.
 */
private fun DecorationEditFragment.logAnimationUse(item: DecorationItem, animationModel: AnimationModel?) {
    // itemId is the String hashCode of the tag with "_animation" appended. For example, tag
    // "TEXT42" hashes "TEXT42_animation", so the same tag always gives the same id.
    when (item.decorationType) {
        DecorationType.IMAGE -> {
            if (item is DecorationImageItem) {
                // Giphy images and other images are counted under different event types.
                if (item.isGiphy()) {
                    analyticsExecutor.logEvent(
                        EventTracker.EventType.GIPHY_ANIMATION_USE,
                        AnalyticsParam(itemId = "${item.tag}_animation".hashCode(), animationModel = animationModel),
                    )
                } else {
                    analyticsExecutor.logEvent(
                        EventTracker.EventType.STICKER_ANIMATION_USE,
                        AnalyticsParam(itemId = "${item.tag}_animation".hashCode(), animationModel = animationModel),
                    )
                }
            }
        }

        DecorationType.TEXT -> {
            analyticsExecutor.logEvent(
                EventTracker.EventType.TEXT_ANIMATION_USE,
                AnalyticsParam(itemId = "${item.tag}_animation".hashCode(), animationModel = animationModel),
            )
        }

        else -> {
        }
    }
}

// region 텍스트 추가 버튼
/**
 * 텍스트 생성 메뉴를 표시합니다.
 */
fun DecorationEditFragment.onClickTextCreateMenu(noEmpty: Boolean = false) {
    // Leaves immediately when the fragment is not attached, or when the layout view cannot be
    // found.
    if (!isAdded) return
    val layout = (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?) ?: return
    // Pending text changes are cleared before the ready check, so they are discarded even when
    // creation stops at that check.
    editorTextViewModel.pendingChanges.clear()
    // When textChangedActionsReady is true, the network error is shown and no item is created.
    if (editorTextViewModel.textChangedActionsReady) {
        showNetworkError()
        return
    }

    textStyleHolder.bind(
        isSelect = true,
    )

    // Clears the fragment callback and the captured view, then puts the layout into TEXT transform
    // mode before the new item is added.
    setCallback(null)

    layout.clearCapturedView()
    layout.applyState(DecorationType.TEXT, EditingMode.TRANSFORM_ON, VisibleMode.VISIBLE)
    // The new item starts from the project trim's basic text style, or from whatever
    // createWithStyle produces for null when there is no project trim.
    val simpleItem = DecorationTextItem.createWithStyle(editorViewModel.projectTrim?.basicTextStyle)
    // textStyle 을 복사하여 사용
    simpleItem.textStyle = simpleItem.textStyle.copy()
    (simpleItem.textStyle as? CustomTextStyle)?.let { style ->
        style.calculateRect(
            editorViewModel.originalSize.width,
            editorViewModel.originalSize.height,
            simpleItem.text,
        )
        // 사이즈에 맞게 중앙 위치시킴
        simpleItem.position.set(
            editorTextViewModel.surfaceSize.width / 2.0f - style.decorationHelper.containerSize.width / 2,
            editorTextViewModel.surfaceSize.height / 2 - style.decorationHelper.containerSize.height / 2,
        )
        // Only templates with the flag set to true get a base surface size, which is the original
        // video size. A null flag counts as false.
        if (simpleItem.enableTemplateDecorationBaseSize == true) {
            simpleItem.baseSurfaceSize = SizeCompat(editorViewModel.originalSize.width, editorViewModel.originalSize.height)
        }
    }
    // Work that needs the view's measured size waits for onUpdated. The trim is added only after
    // the layout has placed the view.
    layout.addDecorationView(
        decorationItem = simpleItem,
        sticker = true,
        animationStyle = false,
        onUpdated = {
            showTextCreateMenuItem(layout, simpleItem, noEmpty)
        },
        textItemAction = false,
        centerHorizontalEnabled = true,
    )
}

/**
 * Turns the freshly added view into a three-second VIEW trim and then opens the text editor on the
 * keyboard tab. If the view or its display object cannot be built, nothing happens.
 */
private fun DecorationEditFragment.showTextCreateMenuItem(
    layout: DecorationLayout,
    simpleItem: DecorationTextItem,
    noEmpty: Boolean,
) {
    layout.findViewByTag(simpleItem.tag)?.let { itemView ->
        layout.applyState(DecorationType.TEXT, EditingMode.TRANSFORM_ON, VisibleMode.VISIBLE)
        // fromContainer maps the view's bounds from layout size to original video size. A null
        // result stops the creation without an error.
        DecorationDisplayObjectFactory.fromContainer(
            itemView,
            editorViewModel.originalSize.width,
            editorViewModel.originalSize.height,
            layout.viewWidth,
            layout.viewHeight,
        )?.let { displayObject ->
            val startTime = if (isMediaLayerMode()) {
                // In media layer mode the text starts one frame after the navigator position,
                // capped at the project duration. For example, at position 9,990,000 µs in a
                // 10,000,000 µs project, any frame length over 10,000 µs is capped to 10,000,000.
                min(
                    (navigator as MediaLayerNavigatorBridge).currentPosition + TrimConstant.ONE_FRAME_DURATION.toLong(),
                    editorViewModel.projectDurationUs
                ).also {
                    // Before the trim is added, the player seeks to that start time with cue mode
                    // and a forced render.
                    editorViewModel.seekTo(
                        presentationTimeUs = it,
                        cueMode = true,
                        forceRender = true,
                    )
                }
            } else {
                // Outside media layer mode, the text starts at the player's current frame, and no
                // seek is made.
                editorViewModel.frameCounter.get()
            }

            // The duration of 3,000,000 uses the same microsecond unit as startTime. The trim
            // starts with no animation, key frames or chroma key data, with the VIEW expression,
            // and with seek set to false.
            editorViewModel.addDecorationTrim(
                displayObject = displayObject,
                decorationItem = simpleItem,
                initialAnimationModel = AnimationModel.empty to false,
                initialKeyFrameModel = null,
                initialChromakeyData = null,
                editingStyle = -1,
                startTime = startTime,
                duration = 3000000L,
                expressionType = TrimExpressionType.VIEW,
                seek = false,
                onTrimResult = {
                    editorTextViewModel.updateTextItem(simpleItem)
                    showChildFragment(
                        "TextCreatorFragment",
                        EditorLabel.TextLabel.TextButtonLabel,
                    ) {
                        // The editor opens on the KEYBOARD tab and targets the new item's tag.
                        // noEmpty is passed on unchanged.
                        TextEditorFragment.newInstance(
                            startTabIndex = TextMenuType.KEYBOARD.ordinal,
                            targetTag = simpleItem.tag,
                            noEmpty = noEmpty,
                        )
                    }
                },
            )
        }
    }
}

/**
 * Variant of onClickTextCreateMenu for a scheme entry point. It skips the isAdded and ready
 * checks, and it can edit the selected text trim instead of creating a new one.
 */
fun DecorationEditFragment.showTextCreateMenuByScheme(
    noEmpty: Boolean,
    useSelectedTrim: Boolean,
    showKeyboard: Boolean,
) {
    val layout = (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?) ?: return
    editorTextViewModel.pendingChanges.clear()
    textStyleHolder.bind(
        isSelect = true,
    )
    setCallback(null)
    layout.clearCapturedView()
    layout.applyState(DecorationType.TEXT, EditingMode.TRANSFORM_ON, VisibleMode.VISIBLE)

    // 선택된 텍스트 트림이 있으면 해당 아이템을 편집
    var item: DecorationTextItem? = null
    // The selected trim is reused only when it is a DecorationTrim holding a DecorationTextItem.
    // It is also selected in the navigator when it is a DecorationLayer and the navigator is a
    // MediaLayerNavigatorBridge.
    if (useSelectedTrim) {
        val selectedTrim = editorViewModel.selectedTrim as? DecorationTrim
        if (selectedTrim != null) {
            item = selectedTrim.decorationItem as? DecorationTextItem
            if (item != null && selectedTrim is DecorationLayer) {
                (navigator as? MediaLayerNavigatorBridge)?.selectTrim(selectedTrim.id)
            }
        }
    }

    // The reuse path opens the editor directly on the existing item. No view or trim is added, and
    // fromTemplate is false.
    if (item != null) {
        val textItem: DecorationTextItem = item
        editorTextViewModel.updateTextItem(textItem)
        showChildFragment(
            "TextCreatorFragment",
            EditorLabel.TextLabel.TextButtonLabel,
        ) {
            TextEditorFragment.newInstance(
                startTabIndex = TextMenuType.KEYBOARD.ordinal,
                targetTag = textItem.tag,
                fromTemplate = false,
            )
        }
    } else {
        // The new-item path matches onClickTextCreateMenu, but it never sets baseSurfaceSize.
        val simpleItem = DecorationTextItem.createWithStyle(editorViewModel.projectTrim?.basicTextStyle)
        simpleItem.textStyle = simpleItem.textStyle.copy()
        (simpleItem.textStyle as? CustomTextStyle)?.let { style ->
            style.calculateRect(
                editorViewModel.originalSize.width,
                editorViewModel.originalSize.height,
                simpleItem.text,
            )
            // 사이즈에 맞게 중앙 위치시킴
            simpleItem.position.set(
                editorTextViewModel.surfaceSize.width / 2.0f - style.decorationHelper.containerSize.width / 2,
                editorTextViewModel.surfaceSize.height / 2 - style.decorationHelper.containerSize.height / 2,
            )
        }
        // Scheme options ride along in the onUpdated closure until the trim exists.
        layout.addDecorationView(
            decorationItem = simpleItem,
            sticker = true,
            animationStyle = false,
            onUpdated = {
                showTextMenuByScheme(layout, simpleItem, noEmpty, useSelectedTrim, showKeyboard)
            },
            textItemAction = false,
            centerHorizontalEnabled = true,
        )
    }
}

// 템플릿 텍스트 스타일 지정
private fun DecorationEditFragment.showTextMenuByScheme(
    layout: DecorationLayout,
    simpleItem: DecorationTextItem,
    noEmpty: Boolean,
    useSelectedTrim: Boolean,
    showKeyboard: Boolean,
) {
    // Same as showTextCreateMenuItem, except the start is always the current frame with no seek.
    // useSelectedTrim and showKeyboard are also passed to the editor.
    layout.findViewByTag(simpleItem.tag)?.let { itemView ->
        layout.applyState(DecorationType.TEXT, EditingMode.TRANSFORM_ON, VisibleMode.VISIBLE)
        DecorationDisplayObjectFactory.fromContainer(
            itemView,
            editorViewModel.originalSize.width,
            editorViewModel.originalSize.height,
            layout.viewWidth,
            layout.viewHeight,
        )?.let { displayObject ->
            editorViewModel.addDecorationTrim(
                displayObject = displayObject,
                decorationItem = simpleItem,
                initialAnimationModel = AnimationModel.empty to false,
                initialKeyFrameModel = null,
                initialChromakeyData = null,
                editingStyle = -1,
                startTime = editorViewModel.frameCounter.get(),
                duration = 3000000L,
                expressionType = TrimExpressionType.VIEW,
                seek = false,
                onTrimResult = {
                    editorTextViewModel.updateTextItem(simpleItem)
                    showChildFragment(
                        "TextCreatorFragment",
                        EditorLabel.TextLabel.TextButtonLabel,
                    ) {
                        TextEditorFragment.newInstance(
                            startTabIndex = TextMenuType.KEYBOARD.ordinal,
                            targetTag = simpleItem.tag,
                            noEmpty = noEmpty,
                            useSelectedTrim = useSelectedTrim,
                            showKeyboard = showKeyboard,
                        )
                    }
                },
            )
        }
    }
}
// endregion

// region 복사, 분할

fun DecorationEditFragment.copyCaptureItem() {
    // Copies the captured decoration into a new trim of the same duration, placed right after the
    // source on the timeline.
    val selectedItem = (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).getCapturedItem()
    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).findViewByTag(selectedItem.tag)?.getUpdatedItem()
    // Ref holders let the Rx callbacks below read models that are assigned only when a source trim
    // is found. They stay null otherwise.
    val copiedAnimationModel = Ref.ObjectRef<AnimationModel?>()
    val copiedKeyFrameModel = Ref.ObjectRef<KeyFrameModel?>()
    val copiedChromakeyData = Ref.ObjectRef<ChromakeyData?>()
    // The item's geometry is first synced from the trim's display object. If the layout is
    // missing, the original video size stands in for the view size.
    val trim = editorViewModel.findDecorationByTag(selectedItem.tag)
    if (trim != null) {
        selectedItem.from(
            trim.source.displayObject,
            editorViewModel.originalSize.width,
            editorViewModel.originalSize.height,
            (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.viewWidth ?: editorViewModel.originalSize.width,
            (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.viewHeight ?: editorViewModel.originalSize.height,
        )
        // Animation, key-frame and chroma key data are taken through copy(). A null source value
        // stays null.
        copiedAnimationModel.element = trim.source.animationModel?.copy()
        copiedKeyFrameModel.element = trim.source.keyFrameModel?.copy()
        copiedChromakeyData.element = trim.source.chromakeyData?.copy()
    }
    // An item with an empty tag is not copied. The trim lookup and geometry sync above still run
    // for it.
    if (selectedItem.tag.isEmpty()) {
        return
    }

    // Text items may first reload their sticker-based style. Both branches build the copy inside
    // doOnSuccess on the main thread.
    if (selectedItem is DecorationTextItem) {
        Single.just(selectedItem.copy() as DecorationTextItem)
            .flatMap { wrapTextWithStickers(it) }
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { item ->
                copyTextCaptureItem(copiedAnimationModel, copiedKeyFrameModel, copiedChromakeyData, item)
            }
            .subscribe()
            .addTo(disposables)
    } else if (selectedItem is DecorationImageItem) {
        Single.just(selectedItem.copy() as DecorationImageItem)
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { item ->
                copyImageCaptureItem(copiedAnimationModel, copiedKeyFrameModel, copiedChromakeyData, item)
            }
            .subscribe()
            .addTo(disposables)
    }
}

/**
 * Returns the item unchanged unless its style is a SnowTextStyle. In that case the style is
 * reloaded by id, the old pixel font size is kept and the sticker positions are copied onto the
 * loaded style.
 */
private fun DecorationEditFragment.wrapTextWithStickers(
    item: DecorationTextItem
): Single<DecorationTextItem> =
    if (item.textStyle is SnowTextStyle) {
        // Sticker items are read before textStyle is replaced below. After that, item.textStyle
        // would already be the loaded style.
        val stickerItems = (item.textStyle as SnowTextStyle).stickerItems
        val view = StickerV2View()
        view.stickerId = item.textStyle.id
        // If the load completes without a value, toSingle(item) emits the item as it is. A null
        // style also leaves the item untouched.
        stickerViewModel.loadTextStyle(view)
            .map { style ->
                if (style != null) {
                    style.pixelFontSize = item.textStyle.pixelFontSize
                    item.textStyle = style
                    item.textStyle.copyStickerPosition(stickerItems)
                }
                item
            }.toSingle(item)
    } else {
        Single.just(item)
    }

/**
 * Gives the copied text item a new tag, adds its view, and registers a DRAWER trim carrying the
 * copied models right after the source trim.
 */
private fun DecorationEditFragment.copyTextCaptureItem(
    copiedAnimationModel: Ref.ObjectRef<AnimationModel?>,
    copiedKeyFrameModel: Ref.ObjectRef<KeyFrameModel?>,
    copiedChromakeyData: Ref.ObjectRef<ChromakeyData?>,
    item: DecorationTextItem,
) {
    item.skipStickerInitialPosition()
    // TTS audio trim ids are cleared, so the copy refers to none of the source's TTS audio trims.
    item.ttsAudioTrimIds = null
    val itemTag = item.tag
    // The new tag is the decoration type's string followed by the current time in milliseconds.
    val newTag = "${item.decorationType}${System.currentTimeMillis()}"
    // The source is looked up under the old tag, which is why retagging happens only afterwards.
    // If no source is found, nothing is added.
    val sourceTrim = editorViewModel.findDecorationByTag(itemTag)
    if (sourceTrim != null) {
        val startTime = sourceTrim.anchor.startPresentationTimeUsInWorld
        val duration = sourceTrim.anchor.duration
        // Before this assignment item.tag still names the source. The view and the trim are
        // created under newTag.
        item.tag = newTag
        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).addDecorationView(
            decorationItem = item,
            sticker = true,
            animationStyle = false,
            onUpdated = {
                (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).findViewByTag(newTag)?.let { itemView ->
                    DecorationDisplayObjectFactory.fromContainer(
                        itemView,
                        editorViewModel.originalSize.width,
                        editorViewModel.originalSize.height,
                        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).viewWidth,
                        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).viewHeight,
                    )?.let { displayObject ->
                        editorViewModel.addDecorationTrim(
                            displayObject = displayObject,
                            decorationItem = item,
                            initialAnimationModel = copiedAnimationModel.element to false,
                            initialKeyFrameModel = copiedKeyFrameModel.element to false,
                            initialChromakeyData = copiedChromakeyData.element to false,
                            editingStyle = -1,
                            startTime = startTime + duration + 10,
                            duration = duration,
                            expressionType = TrimExpressionType.DRAWER,
                            seek = false,
                            onTrimResult = { trim ->
                                if (trim is DecorationTrim) {
                                    // The animation is rescaled from the source duration to the
                                    // duration the new trim actually received. The two can differ
                                    // if addDecorationTrim shortened it.
                                    trim.adjustAnimationDuration(duration, trim.anchor.duration)
                                }

                                if (trim.anchor.endPresentationTimeUs <= editorViewModel.projectDurationUs - TrimConstant.MIN_DURATION) {
                                    // The trim fits when it ends at least MIN_DURATION before the
                                    // project end. A DecorationTrim that fits is locked only if
                                    // validateTrim succeeds, and one that does not fit gets a copy
                                    // tab button and stays unlocked.
                                    if (trim is DecorationTrim) {
                                        validateTrim(trim) { result ->
                                            (findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
                                                .setDecorationLocked(item.tag, result is Outcome.Success)
                                        }
                                    } else {
                                        // A fitting trim that is not a DecorationTrim removes the
                                        // copy tab button and is locked without validation.
                                        menuViewModel.removeMenu(EditorMenuItem.CopyTabButton())
                                        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).setDecorationLocked(item.tag, true)
                                    }
                                } else {
                                    menuViewModel.addMenu(EditorMenuItem.CopyTabButton())
                                    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).setDecorationLocked(item.tag, false)
                                }

                                requireCommonBinding.currentTimeStampView.setCurrentTime(trim.anchor.startPresentationTimeUsInWorld)
                                (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).mCaptureTrim = trim
                                editorViewModel.seekTo(
                                    presentationTimeUs = trim.anchor.startPresentationTimeUsInWorld + TrimConstant.ONE_FRAME_DURATION,
                                    cueMode = true,
                                    onSeekCompleted = {
                                        navigator?.scrollTo(trim.anchor.startPresentationTimeUsInWorld)
                                    },
                                )

                                navigator?.scrollTo(trim.anchor.startPresentationTimeUsInWorld)

                                editorViewModel.onStackChanged(EditorLabel.TextLabel.CopyTextLabel)
                            },
                        )
                    }
                }
            },
            textItemAction = false,
            centerHorizontalEnabled = true,
        )
    }
}

/**
 * Image counterpart of copyTextCaptureItem. It has no TTS reset, sets animationUpdate to true, and
 * records CopyStickerLabel.
 */
private fun DecorationEditFragment.copyImageCaptureItem(
    copiedAnimationModel: Ref.ObjectRef<AnimationModel?>,
    copiedKeyFrameModel: Ref.ObjectRef<KeyFrameModel?>,
    copiedChromakeyData: Ref.ObjectRef<ChromakeyData?>,
    item: DecorationImageItem,
) {
    // The rest of the flow matches the text copy. The source is found under the old tag, the start
    // is the source end plus 10, and the copy keeps the source duration.
    item.skipStickerInitialPosition()
    val itemTag = item.tag
    val newTag = "${item.decorationType}${System.currentTimeMillis()}"
    val sourceTrim = editorViewModel.findDecorationByTag(itemTag)
    if (sourceTrim != null) {
        val startTime = sourceTrim.anchor.startPresentationTimeUsInWorld
        val duration = sourceTrim.anchor.duration
        item.tag = newTag
        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).addDecorationView(
            decorationItem = item,
            sticker = true,
            animationStyle = false,
            onUpdated = {
                (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).findViewByTag(newTag)?.let { itemView ->
                    DecorationDisplayObjectFactory.fromContainer(
                        itemView,
                        editorViewModel.originalSize.width,
                        editorViewModel.originalSize.height,
                        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).viewWidth,
                        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).viewHeight,
                    )?.let { displayObject ->
                        editorViewModel.addDecorationTrim(
                            displayObject = displayObject,
                            decorationItem = item,
                            initialAnimationModel = copiedAnimationModel.element to false,
                            initialKeyFrameModel = copiedKeyFrameModel.element to false,
                            initialChromakeyData = copiedChromakeyData.element to false,
                            editingStyle = -1,
                            startTime = startTime + duration + 10,
                            duration = duration,
                            expressionType = TrimExpressionType.DRAWER,
                            seek = false,
                            animationUpdate = true,
                            onTrimResult = { trim ->
                                if (trim is DecorationTrim) {
                                    // Scales the copied animation from the source duration to the
                                    // new trim's duration.
                                    trim.adjustAnimationDuration(duration, trim.anchor.duration)
                                }

                                if (trim.anchor.endPresentationTimeUs <= editorViewModel.projectDurationUs - TrimConstant.MIN_DURATION) {
                                    // Same fit check and lock or copy-tab logic as for text
                                    // copies.
                                    if (trim is DecorationTrim) {
                                        validateTrim(trim) { result ->
                                            (findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
                                                .setDecorationLocked(item.tag, result is Outcome.Success)
                                        }
                                    } else {
                                        menuViewModel.removeMenu(EditorMenuItem.CopyTabButton())
                                        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).setDecorationLocked(item.tag, true)
                                    }
                                } else {
                                    menuViewModel.addMenu(EditorMenuItem.CopyTabButton())
                                    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).setDecorationLocked(item.tag, false)
                                }

                                requireCommonBinding.currentTimeStampView.setCurrentTime(trim.anchor.startPresentationTimeUsInWorld)
                                (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).mCaptureTrim = trim
                                editorViewModel.seekTo(
                                    presentationTimeUs = trim.anchor.startPresentationTimeUsInWorld + TrimConstant.ONE_FRAME_DURATION,
                                    cueMode = true,
                                    onSeekCompleted = {
                                        navigator?.scrollTo(trim.anchor.startPresentationTimeUsInWorld)
                                    },
                                )

                                navigator?.scrollTo(trim.anchor.startPresentationTimeUsInWorld)

                                editorViewModel.onStackChanged(EditorLabel.StickerLabel.CopyStickerLabel)
                            },
                        )
                    }
                }
            },
            textItemAction = false,
            centerHorizontalEnabled = true,
        )
    }
}

/**
 * Splits the captured decoration at menuViewModel.lastSelectedTime. The original trim becomes the
 * first part, and a new trim with the copied models becomes the second part.
 */
fun DecorationEditFragment.splitCaptureItem() {
    val selectedItem = (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).getCapturedItem()
    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).findViewByTag(selectedItem.tag)?.getUpdatedItem()

    val copiedAnimationModel = Ref.ObjectRef<AnimationModel?>()
    val copiedKeyFrameModel = Ref.ObjectRef<KeyFrameModel?>()
    val copiedChromakeyData = Ref.ObjectRef<ChromakeyData?>()
    val startTime = Ref.LongRef()
    // These defaults are used only if no source trim is found. The second part would then start
    // one frame after the selected time and last one frame.
    startTime.element = menuViewModel.lastSelectedTime + TrimConstant.ONE_FRAME_DURATION.toLong()
    val trimDuration = Ref.LongRef()
    trimDuration.element = TrimConstant.ONE_FRAME_DURATION.toLong()
    // The split needs a MediaLayerNavigatorBridge. currentTime is its position plus one frame.
    val currentTime = (navigator as MediaLayerNavigatorBridge).currentPosition + TrimConstant.ONE_FRAME_DURATION
    val beforeTrimStartTime = Ref.LongRef()
    beforeTrimStartTime.element = currentTime
    val beforeDuration = Ref.LongRef()
    beforeDuration.element = TrimConstant.ONE_FRAME_DURATION.toLong()

    // Example: a source from 1,000,000 to 5,000,000 µs split at 3,000,000 gives trimDuration
    // 2,000,000 and beforeDuration 4,000,000, and the second part starts one frame after
    // 3,000,000.
    val sourceTrim = editorViewModel.findDecorationByTag(selectedItem.tag)
    if (sourceTrim != null) {
        selectedItem.from(
            sourceTrim.source.displayObject,
            editorViewModel.originalSize.width,
            editorViewModel.originalSize.height,
            (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.viewWidth ?: editorViewModel.originalSize.width,
            (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.viewHeight ?: editorViewModel.originalSize.height,
        )
        copiedAnimationModel.element = sourceTrim.source.animationModel?.copy()
        val keyFrameModel = sourceTrim.source.keyFrameModel?.copy()
        copiedKeyFrameModel.element = keyFrameModel
        // The copied key frames are split at the selected time, measured from the source start. In
        // the example above the offset is 2,000,000 plus one frame.
        keyFrameModel?.splitKeyframe(startTime.element - sourceTrim.anchor.startPresentationTimeUsInWorld)
        copiedChromakeyData.element = sourceTrim.source.chromakeyData?.copy()
        // The second part drops FrameIn and Loop data from its copied animation.
        copiedAnimationModel.element?.let {
            it.removeData(AnimationActionType.FrameIn)
            it.removeData(AnimationActionType.Loop)
        }
        trimDuration.element = sourceTrim.anchor.endPresentationTimeUs - menuViewModel.lastSelectedTime
        beforeDuration.element = sourceTrim.anchor.duration
    }
    // An empty tag stops the split after the copies above have been taken.
    if (selectedItem.tag.isEmpty()) {
        return
    }

    val trim = editorViewModel.findDecorationByTag(selectedItem.tag)
    if (trim != null) {
        // timeGap is negative when the selected time lies inside the trim. In the example it is
        // 3,000,000 − 5,000,000 = −2,000,000, so splitDuration becomes 4,000,000 − 2,000,000 =
        // 2,000,000 for the first part.
        val timeGap = menuViewModel.lastSelectedTime - trim.anchor.endPresentationTimeUs
        beforeTrimStartTime.element = trim.anchor.startPresentationTimeUsInWorld
        val splitDuration = trim.anchor.duration + timeGap

        // When the split check fails, a toast names the failure, the navigator is shown, and
        // neither part is changed.
        val result = checkDecorationSplitAvailable(
            beforeTrimStartTime.element,
            splitDuration,
            DecorationMatcherProvider.matcher(trim),
        )
        if (result is Outcome.Failure) {
            DecorationType.toEditorMenuType(trim.decorationType, trim.isGiphy())?.let { type ->
                editorViewModel.showToast(result.reason.labelForMenu(type))
            }
            navigator?.show()
            return
        }

        // FrameOut is removed from the original's animation before it is shortened to become the
        // first part.
        trim.source.animationModel?.removeData(AnimationActionType.FrameOut)
        // adjustDecoration shifts the trim's end by timeGap. A null changed trim ends the split
        // with no second part.
        val (changedTrim, newDuration) = editorViewModel.adjustDecoration(trim.id, timeGap, false)
        if (changedTrim == null) {
            return
        }
        // Key frames later than trim.anchor.duration are dropped, and the animation is rescaled
        // from newDuration to the changed trim's duration before updateTrim saves it.
        changedTrim.source.keyFrameModel?.removeAllAfterTime(trim.anchor.duration)
        changedTrim.adjustAnimationDuration(newDuration, changedTrim.anchor.duration)
        editorViewModel.updateTrim(changedTrim)
        // Same fit check as for copies. A first part that does not fit also gets a copy tab button
        // labelled for its editor menu type.
        if (changedTrim.anchor.endPresentationTimeUs <= editorViewModel.projectDurationUs - TrimConstant.MIN_DURATION) {
            validateTrim(changedTrim) { checkResult ->
                if (checkResult is Outcome.Success) {
                    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).setDecorationLocked(changedTrim.viewTag, true)
                } else {
                    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).setDecorationLocked(changedTrim.viewTag, false)
                }
            }
        } else {
            val menuItem = EditorMenuItem.CopyTabButton()
            val type = DecorationType.toEditorMenuType(changedTrim.decorationType, changedTrim.isGiphy())
            menuItem.label = if (type != null) EditorMenuType.getButtonLabel(type) else null
            menuViewModel.addMenu(menuItem)
            (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).setDecorationLocked(changedTrim.viewTag, false)
        }

        // The timeline scrolls to the end of the shortened first part.
        navigator?.scrollTo(changedTrim.anchor.endPresentationTimeUs)
    }

    // The second part is built the same way as in copying. Text may reload its sticker style
    // first, and the Ref values computed above are passed on.
    if (selectedItem is DecorationTextItem) {
        Single.just(selectedItem.copy() as DecorationTextItem)
            .flatMap { wrapSplitTextWithStickers(it) }
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { item ->
                splitTextCaptureItem(
                    startTime,
                    trimDuration,
                    copiedKeyFrameModel,
                    currentTime,
                    beforeTrimStartTime,
                    copiedAnimationModel,
                    copiedChromakeyData,
                    beforeDuration,
                    item,
                )
            }
            .subscribe()
            .addTo(disposables)
    } else if (selectedItem is DecorationImageItem) {
        Single.just(selectedItem.copy() as DecorationImageItem)
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { item ->
                splitImageCaptureItem(
                    startTime,
                    trimDuration,
                    copiedKeyFrameModel,
                    currentTime,
                    beforeTrimStartTime,
                    copiedAnimationModel,
                    copiedChromakeyData,
                    beforeDuration,
                    item,
                )
            }
            .subscribe()
            .addTo(disposables)
    }
}

/**
 * Behaves exactly like wrapTextWithStickers: it reloads a SnowTextStyle by id and keeps the font
 * size and sticker positions. It returns the item unchanged if the style is missing or the load
 * completes without a value.
 */
private fun DecorationEditFragment.wrapSplitTextWithStickers(
    item: DecorationTextItem
): Single<DecorationTextItem> =
    if (item.textStyle is SnowTextStyle) {
        val stickerItems = (item.textStyle as SnowTextStyle).stickerItems
        val view = StickerV2View()
        view.stickerId = item.textStyle.id
        stickerViewModel.loadTextStyle(view)
            .map { style ->
                if (style != null) {
                    style.pixelFontSize = item.textStyle.pixelFontSize
                    item.textStyle = style
                    item.textStyle.copyStickerPosition(stickerItems)
                }
                item
            }.toSingle(item)
    } else {
        Single.just(item)
    }

/**
 * Adds the second part of a text split under a new tag. It starts at startTime and ends one frame
 * earlier than trimDuration would give.
 */
private fun DecorationEditFragment.splitTextCaptureItem(
    startTime: Ref.LongRef,
    trimDuration: Ref.LongRef,
    copiedKeyFrameModel: Ref.ObjectRef<KeyFrameModel?>,
    currentTime: Long,
    beforeTrimStartTime: Ref.LongRef,
    copiedAnimationModel: Ref.ObjectRef<AnimationModel?>,
    copiedChromakeyData: Ref.ObjectRef<ChromakeyData?>,
    beforeDuration: Ref.LongRef,
    selectedItem: DecorationTextItem,
) {
    selectedItem.skipStickerInitialPosition()
    // TTS audio trim ids are cleared here too, so the second part refers to none of the source's
    // TTS audio trims.
    selectedItem.ttsAudioTrimIds = null
    val itemTag = selectedItem.tag
    val newTag = "${selectedItem.decorationType}${System.currentTimeMillis()}"
    // The old tag must still resolve to a trim. Otherwise no second part is added.
    if (editorViewModel.findDecorationByTag(itemTag) != null) {
        val copiedTrimItemStartTime = startTime.element
        // Subtracting one frame makes up for the one-frame offset in the start time. In the
        // example, 3,000,000 + f plus (2,000,000 − f) ends at 5,000,000, the source's end.
        val copiedTrimItemDuration = trimDuration.element - TrimConstant.ONE_FRAME_DURATION.toLong()
        // The copied key frames are split a second time, at the navigator position plus one frame,
        // measured from the source start as read in splitCaptureItem.
        copiedKeyFrameModel.element?.splitKeyframe(currentTime - beforeTrimStartTime.element)

        selectedItem.tag = newTag
        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).addDecorationView(
            decorationItem = selectedItem,
            sticker = true,
            animationStyle = false,
            onUpdated = {
                (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).findViewByTag(newTag)?.let { itemView ->
                    DecorationDisplayObjectFactory.fromContainer(
                        itemView,
                        editorViewModel.originalSize.width,
                        editorViewModel.originalSize.height,
                        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).viewWidth,
                        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).viewHeight,
                    )?.let { decorationDisplaySource ->
                        editorViewModel.addDecorationTrim(
                            displayObject = decorationDisplaySource,
                            decorationItem = selectedItem,
                            initialAnimationModel = copiedAnimationModel.element to false,
                            initialKeyFrameModel = copiedKeyFrameModel.element to false,
                            initialChromakeyData = copiedChromakeyData.element to false,
                            editingStyle = -1,
                            startTime = copiedTrimItemStartTime,
                            duration = copiedTrimItemDuration,
                            expressionType = TrimExpressionType.DRAWER,
                            seek = false,
                            onTrimResult = { trim ->
                                if (trim is DecorationTrim) {
                                    // The animation is rescaled from the source's whole duration
                                    // to the second part's duration.
                                    trim.adjustAnimationDuration(beforeDuration.element, trim.anchor.duration)
                                }

                                if (trim.anchor.endPresentationTimeUs <= editorViewModel.projectDurationUs - TrimConstant.MIN_DURATION) {
                                    // Same fit check and lock or copy-tab logic as for copies.
                                    if (trim is DecorationTrim) {
                                        validateTrim(trim) { result ->
                                            (findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
                                                .setDecorationLocked(selectedItem.tag, result is Outcome.Success)
                                        }
                                    } else {
                                        menuViewModel.removeMenu(EditorMenuItem.CopyTabButton())
                                        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).setDecorationLocked(selectedItem.tag, true)
                                    }
                                } else {
                                    menuViewModel.addMenu(EditorMenuItem.CopyTabButton())
                                    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).setDecorationLocked(selectedItem.tag, false)
                                }

                                requireCommonBinding.currentTimeStampView.setCurrentTime(trim.anchor.startPresentationTimeUsInWorld)
                                editorViewModel.seekTo(
                                    presentationTimeUs = trim.anchor.startPresentationTimeUsInWorld + TrimConstant.ONE_FRAME_DURATION,
                                    cueMode = true,
                                )

                                navigator?.scrollTo(trim.anchor.startPresentationTimeUsInWorld)

                                (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).mCaptureTrim = trim

                                editorViewModel.updateTrim(trim)
                                editorViewModel.onStackChanged(EditorLabel.TextLabel.SplitTextLabel)
                            },
                        )
                    }
                }
            },
            textItemAction = false,
            centerHorizontalEnabled = true,
        )
    }
}

/**
 * Image counterpart of splitTextCaptureItem. It has no TTS reset, sets animationUpdate to true,
 * and records SplitStickerLabel.
 */
private fun DecorationEditFragment.splitImageCaptureItem(
    startTime: Ref.LongRef,
    trimDuration: Ref.LongRef,
    copiedKeyFrameModel: Ref.ObjectRef<KeyFrameModel?>,
    currentTime: Long,
    beforeTrimStartTime: Ref.LongRef,
    copiedAnimationModel: Ref.ObjectRef<AnimationModel?>,
    copiedChromakeyData: Ref.ObjectRef<ChromakeyData?>,
    beforeDuration: Ref.LongRef,
    selectedItem: DecorationImageItem,
) {
    selectedItem.skipStickerInitialPosition()
    val itemTag = selectedItem.tag
    val newTag = "${selectedItem.decorationType}${System.currentTimeMillis()}"
    if (editorViewModel.findDecorationByTag(itemTag) != null) {
        val copiedTrimItemStartTime = startTime.element
        val copiedTrimItemDuration = trimDuration.element - TrimConstant.ONE_FRAME_DURATION.toLong()
        // Splits the copied key frames at the navigator position plus one frame, measured from the
        // source start, as the text path does.
        copiedKeyFrameModel.element?.splitKeyframe(currentTime - beforeTrimStartTime.element)
        selectedItem.tag = newTag
        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).addDecorationView(
            decorationItem = selectedItem,
            sticker = true,
            animationStyle = false,
            onUpdated = {
                (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).findViewByTag(newTag)?.let { itemView ->
                    DecorationDisplayObjectFactory.fromContainer(
                        itemView,
                        editorViewModel.originalSize.width,
                        editorViewModel.originalSize.height,
                        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).viewWidth,
                        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).viewHeight,
                    )?.let { decorationDisplaySource ->
                        editorViewModel.addDecorationTrim(
                            displayObject = decorationDisplaySource,
                            decorationItem = selectedItem,
                            initialAnimationModel = copiedAnimationModel.element to false,
                            initialKeyFrameModel = copiedKeyFrameModel.element to false,
                            initialChromakeyData = copiedChromakeyData.element to false,
                            editingStyle = -1,
                            startTime = copiedTrimItemStartTime,
                            duration = copiedTrimItemDuration,
                            expressionType = TrimExpressionType.DRAWER,
                            seek = false,
                            animationUpdate = true,
                            onTrimResult = { trim ->
                                if (trim is DecorationTrim) {
                                    // Rescales the animation from the source's whole duration to
                                    // this part's duration.
                                    trim.adjustAnimationDuration(beforeDuration.element, trim.anchor.duration)
                                }

                                if (trim.anchor.endPresentationTimeUs <= editorViewModel.projectDurationUs - TrimConstant.MIN_DURATION) {
                                    // Same fit check and lock or copy-tab logic as the other copy
                                    // and split paths.
                                    if (trim is DecorationTrim) {
                                        validateTrim(trim) { result ->
                                            (findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
                                                .setDecorationLocked(selectedItem.tag, result is Outcome.Success)
                                        }
                                    } else {
                                        menuViewModel.removeMenu(EditorMenuItem.CopyTabButton())
                                        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).setDecorationLocked(selectedItem.tag, true)
                                    }
                                } else {
                                    menuViewModel.addMenu(EditorMenuItem.CopyTabButton())
                                    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).setDecorationLocked(selectedItem.tag, false)
                                }

                                requireCommonBinding.currentTimeStampView.setCurrentTime(trim.anchor.startPresentationTimeUsInWorld)
                                editorViewModel.seekTo(
                                    presentationTimeUs = trim.anchor.startPresentationTimeUsInWorld + TrimConstant.ONE_FRAME_DURATION,
                                    cueMode = true,
                                )

                                navigator?.scrollTo(trim.anchor.startPresentationTimeUsInWorld)

                                (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).mCaptureTrim = trim

                                editorViewModel.updateTrim(trim)
                                editorViewModel.onStackChanged(EditorLabel.StickerLabel.SplitStickerLabel)
                            },
                        )
                    }
                }
            },
            textItemAction = false,
            centerHorizontalEnabled = true,
        )
    }
}

// endregion

fun DecorationEditFragment.showTtsFragment(text: String, integer: Int?) {
    // If a TTS fragment is already present, the top back stack entry is popped immediately, so a
    // second one is not stacked on it.
    if (childFragmentManager.findFragmentByTag("TtsFragment") != null) {
        childFragmentManager.popBackStackImmediate()
    }
    // Only a text DecorationTrim found by the given id hides the text layer while the TTS editor
    // is open. A null id or another trim type leaves the layer visible.
    if (integer != null) {
        val trim = editorViewModel.findTrimById(integer)
        if (trim is DecorationTrim && trim.decorationType == DecorationType.TEXT) {
            binding.layoutDeco.applyState(DecorationType.TEXT, EditingMode.TRANSFORM_ON, VisibleMode.INVISIBLE)
        }
    }
    val ttsFragment = TtsEditorFragment.newInstance(text, integer)
    // The four slide animations cover enter, exit, pop enter and pop exit.
    childFragmentManager.beginTransaction().apply {
        setCustomAnimations(
            R.anim.slide_from_bottom_200,
            R.anim.slide_to_bottom_200,
            R.anim.slide_from_bottom_200,
            R.anim.slide_to_bottom_200,
        )
        // The fragment is added under tag "TtsFragment" and also put on the back stack with that
        // name. This is what the lookup at the start of this method checks for.
        add(R.id.match_fragment_area, ttsFragment, "TtsFragment")
        addToBackStack("TtsFragment")
        commit()
    }
    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.selectingOtherViewsEnabled = false

    // Editing is switched on only when it is off.
    if (!editorTextViewModel.isEditing) {
        editorTextViewModel.setEditing(true)
    }
}

/**
 * Applies text edit events to the layout. TagCreated swaps one tag for a set of re-added trims,
 * and ItemSelected adds the chosen item and removes the listed texts.
 */
private fun DecorationEditFragment.handleTextEditEvent(event: TextEditEvent) {
    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).showControls()
    // Before the old view is removed, the captured item is switched back to the DRAWER expression
    // and deselected.
    if (event is TextEditEvent.TagCreated) {
        val selectedItem = (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).getCapturedItem()
        editorViewModel.updateDecorationExpression(selectedItem.tag, TrimExpressionType.DRAWER, true)
        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).deselect(isController = true)
        // The captured item is read again after deselect, and the later reselection uses this
        // second read.
        val currentSelectedItem = (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).getCapturedItem()
        // A null or empty tag removes no view.
        if (!event.tag.isNullOrEmpty()) {
            (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).removeDecorationByTag(event.tag, true)
        }
        // lastReaddedIndex is the last trim whose tag differs from event.tag, or −1 if there is
        // none. For example, trims [A, B, C] with event.tag B give index 2, so reselection runs
        // once, in C's callback.
        event.trims?.let { trims ->
            val lastReaddedIndex = trims.indexOfLast { it.viewTag != event.tag }
            // Trims carrying event.tag are skipped. Every other trim has its center and template
            // positions cleared, its animation enabled, its text spans rebuilt and its geometry
            // synced before it is re-added.
            trims.forEachIndexed { index, decorationTrim ->
                if (decorationTrim.viewTag != event.tag) {
                    decorationTrim.source.decorationItem.tempCenterPosition = null
                    decorationTrim.enableAnimation()
                    (decorationTrim.source.decorationItem as? DecorationTextItem)?.let { textItem ->
                        textItem.templateCenterPos = null
                        textItem.textStyle.updateSpan()
                    }
                    // The item's geometry is synced from the trim's display object before the view
                    // is added again.
                    decorationTrim.source.decorationItem.from(
                        decorationTrim.source.displayObject,
                        editorViewModel.originalSize.width,
                        editorViewModel.originalSize.height,
                        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).viewWidth,
                        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).viewHeight,
                    )
                    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.post {
                        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.addDecorationView(
                            decorationItem = decorationTrim.source.decorationItem,
                            sticker = false,
                            animationStyle = false,
                            onUpdated = {
                                (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.invokeForTag(
                                    decorationTrim.source.decorationItem.tag,
                                    DecorationType.TEXT,
                                ) { _, displayObject ->
                                    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)
                                        ?.findViewByTag(decorationTrim.source.decorationItem.tag)
                                        ?.setGone()
                                    // The view is hidden and the trim is registered as DRAWER with
                                    // seek true. Each of these callbacks calls
                                    // stackCallback.onResult(false).
                                    editorViewModel.addDecorationTrim(
                                        displayObject = displayObject,
                                        decorationItem = decorationTrim.source.decorationItem,
                                        initialAnimationModel = decorationTrim.source.animationModel to false,
                                        initialKeyFrameModel = decorationTrim.source.keyFrameModel to false,
                                        expressionType = TrimExpressionType.DRAWER,
                                        seek = true,
                                        animationUpdate = false,
                                        isLongPressed = false,
                                        handleOutOfStorage = true,
                                    )
                                    // Reselection and player release happen only on the callback
                                    // for the last re-added trim.
                                    if (index == lastReaddedIndex) {
                                        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).selectByTag(
                                            currentSelectedItem.tag,
                                            editorViewModel.frameCounter.get(),
                                        )
                                        // The player is released only in the callback for the last
                                        // re-added trim, after the earlier selection has been
                                        // restored.
                                        editorViewModel.releasePlayer()
                                    }
                                    stackCallback.onResult(false)
                                }
                            },
                            textItemAction = false,
                            centerHorizontalEnabled = true,
                        )
                    }
                }
            }
        }
    } else if (event is TextEditEvent.ItemSelected) {
        // A null selection adds nothing, but the removable texts below are still removed.
        val item = event.selectedItem
        if (item != null) {
            // When textStyleHolder knows a duration for this style, it overrides the existing
            // trim's anchor duration before the view is re-added.
            textStyleHolder.findDuration(item.textStyle)?.let { duration ->
                editorViewModel.findDecorationByTag(item.tag)?.anchor?.duration = duration
            }
            item.tempCenterPosition = null
            // The item is placed with a keyboard offset of 0, using the original video size and
            // the surface size.
            item.adjustKeyboardPosition(0, editorViewModel.originalSize, editorTextViewModel.surfaceSize)
            (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.post {
                (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.addDecorationView(
                    decorationItem = item,
                    sticker = true,
                    animationStyle = false,
                    onUpdated = {
                        (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.invokeForTag(
                            item.tag,
                            DecorationType.TEXT,
                        ) { _, decorationDisplaySource ->
                            editorViewModel.addDecorationTrim(
                                displayObject = decorationDisplaySource,
                                decorationItem = item,
                                initialAnimationModel = null to true,
                                initialKeyFrameModel = null to true,
                                expressionType = TrimExpressionType.DRAWER,
                                seek = true,
                                animationUpdate = true,
                                onTrimResult = {
                                    applyCollageTextStyle(item)
                                },
                            )
                        }
                    },
                    textItemAction = false,
                    centerHorizontalEnabled = true,
                    centerVerticalEnabled = true,
                )
            }
        }
        // Each removal is posted separately, so it runs after the add posted above.
        event.removableTexts.forEach { removableText ->
            (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.post {
                (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.removeDecorationByTag(removableText, true)
            }
        }
    }
}

/**
 * The event is not examined. textStyleHolder is unbound after each text edit event, whatever its
 * type.
 */
private fun DecorationEditFragment.clearTextHistory(event: TextEditEvent) {
    textStyleHolder.unbind()
}

private fun DecorationEditFragment.onEditorDeselect(unit: Unit) {
    // hasBinding guards against events that arrive after the view binding is gone. Re-enabling
    // selection undoes what showTtsFragment turned off.
    if (hasBinding()) {
        binding.layoutDeco.deselect(isController = true)
        binding.layoutDeco.selectingOtherViewsEnabled = true
    }
}

/**
 * While a tag is being edited, its trim uses the VIEW expression. TagCreated later switches it
 * back to DRAWER.
 */
private fun DecorationEditFragment.onEditorSelect(tag: String) {
    binding.layoutDeco.applyState(DecorationType.TEXT, EditingMode.TRANSFORM_ON, VisibleMode.VISIBLE)
    editorViewModel.updateDecorationExpression(tag, TrimExpressionType.VIEW, true)
}

/**
 * Hides the text layer but keeps TRANSFORM_ON, so onEditorSelect can show it again in the same
 * mode.
 */
private fun DecorationEditFragment.hideTextLayout(unit: Unit) {
    binding.layoutDeco.applyState(DecorationType.TEXT, EditingMode.TRANSFORM_ON, VisibleMode.INVISIBLE)
}

/**
 * Splits one shared animation stream into two, using the complementary stopAndNoneEditMode
 * predicates. Each update therefore reaches exactly one handler.
 */
fun DecorationEditFragment.initTextUI() {
    val animationDataChanged = editorTextViewModel.animationDataChanged.share()
    animationDataChanged
        .filter(::isAnimationApplied)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext { data -> onAnimationSelected(data) }
        .subscribe()
        .addTo(disposables)

    animationDataChanged
        .filter(::isAnimationCleared)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext { data -> revertAnimationChange(data) }
        .subscribe()
        .addTo(disposables)
}

/**
 * 텍스트 관련 액션이 아닌 경우를 판별
 */
private fun isUnhandledAction(state: DecorationTextState) = state.type != DecorationChangeType.PROPERTY_CHANGED
    && state.type != DecorationChangeType.TEXT_CHANGED
    && state.type != DecorationChangeType.KEYBOARD_HEIGHT_CHANGED
    && state.type != DecorationChangeType.SPACING_CHANGED
    && state.type != DecorationChangeType.PROPERTY_CHANGED_WITH_CENTER

/**
 * 정의되지 않은 텍스트 상태를 처리
 */
private fun DecorationEditFragment.onOtherAction(state: DecorationTextState) {
    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.post {
        // The style change is applied on the layout's next message-queue turn. The usage log just
        // below runs before it.
        applyTextStyleChange(state)
    }
    logDecorationUse(state.item)
}

/**
 * TEXTSTYLE_CHANGED 상태 처리
 */
private fun DecorationEditFragment.applyTextStyleChange(state: DecorationTextState) {
    // Only TEXTSTYLE_CHANGED changes the trim's key frames and expression type. Every other type
    // only removes the center position and re-adds the view.
    if (state.type == DecorationChangeType.TEXTSTYLE_CHANGED) {
        val trim = editorViewModel.findDecorationByTag(state.item.tag)
        if (trim != null) {
            // The size comes from the view's measurePreSize. Without a view, it falls back to the
            // display object's size in original-video pixels, truncated to Int.
            val sourceDisplayX = binding.layoutDeco.findViewByTag(trim.viewTag)?.measurePreSize(
                binding.layoutDeco.viewWidth,
                binding.layoutDeco.viewHeight,
                binding.layoutDeco.surfaceWidth,
                binding.layoutDeco.surfaceHeight,
                trim.decorationItem,
                false,
            ) ?: Size(
                trim.source.displayObject.getObjectWidth(editorViewModel.originalSize.width, false).toInt(),
                trim.source.displayObject.getObjectHeight(editorViewModel.originalSize.height, false).toInt(),
            )

            // Only trims with key frames are rescaled. The text's scaledValue, a scale computed
            // from that size and the isFilType flag go to applyTextPreScale.
            trim.source.keyFrameModel?.let { keyFrameModel ->
                val spacing = state.item.scaledValue
                val scale = DecorationItemView.computeScale(sourceDisplayX.width, sourceDisplayX.height)
                val rawItem = trim.decorationItem as? DecorationTextItem
                keyFrameModel.applyTextPreScale(spacing, scale, rawItem?.isFilType() == true)
            }

            (findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
                .updateKeyFrameTransforms(listOf(trim), editorViewModel.frameCounter.get())

            // Collage styles are drawn as DRAWER and all others as VIEW. A style change in either
            // direction switches the expression type, and other combinations are left as they are.
            val textItem = trim.decorationItem as? DecorationTextItem
            if (textItem != null) {
                val currentExpr = trim.expressionType
                if (currentExpr == TrimExpressionType.DRAWER && textItem.textStyle !is CollageTextStyle) {
                    trim.expressionType = TrimExpressionType.VIEW
                } else if (trim.expressionType == TrimExpressionType.VIEW && textItem.textStyle is CollageTextStyle) {
                    trim.expressionType = TrimExpressionType.DRAWER
                }
            }
        }
        // The current frame is re-emitted even when no trim matched the tag.
        editorViewModel.seekSubject.onNext(editorViewModel.frameCounter.get())
    }
    state.item.removeCenterPosition()
    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.addDecorationView(
        decorationItem = state.item,
        sticker = true,
        animationStyle = false,
        onUpdated = { refreshCollageText(state) },
        textItemAction = false,
        centerHorizontalEnabled = true,
        centerVerticalEnabled = true,
    )
}

/**
 * Errors from the center-property chain are discarded, and after such an error the chain stops
 * delivering.
 */
private fun ignorePropertyError(throwable: Throwable) {
    // 에러는 무시
}

/**
 * PROPERTY_CHANGED 상태 처리
 */
private fun DecorationEditFragment.onPropertyChanged(state: DecorationTextState) {
    // A DRAWER trim is switched to VIEW and re-seeked, so the edited property shows on the live
    // view. Other trims keep their expression type.
    state.item.removeCenterPosition()
    editorViewModel.findDecorationByTag(state.item.tag)
        ?.takeIf { it.expressionType == TrimExpressionType.DRAWER }
        ?.let { trim ->
            trim.expressionType = TrimExpressionType.VIEW
            editorViewModel.seekSubject.onNext(editorViewModel.frameCounter.get())
        }
    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.post {
        // The view is re-added on the next message-queue turn, centered on both axes.
        refreshTextBounds(state)
    }
    logDecorationUse(state.item)
}

/**
 * PROPERTY_CHANGED_WITH_CENTER 상태 처리
 */
private fun DecorationEditFragment.onPropertyChangedWithCenter(state: DecorationTextState) {
    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.post {
        // Re-adds the view, centered on both axes, after the layout's current message.
        refreshPropertyBounds(state)
    }
    logDecorationUse(state.item)
}

/**
 * SPACING_CHANGED 상태 처리
 */
private fun DecorationEditFragment.onSpacingChanged(state: DecorationTextState) {
    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.post {
        // Re-adds the view after the current message, centered on both axes, as the property
        // handlers do.
        refreshSpacingBounds(state)
    }
    logDecorationUse(state.item)
}

/**
 * 텍스트의 크기와 화면 중앙 표시 업데이트
 */
private fun DecorationEditFragment.refreshTextBounds(state: DecorationTextState) {
    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.addDecorationView(
        decorationItem = state.item,
        sticker = true,
        animationStyle = false,
        onUpdated = null,
        textItemAction = false,
        centerHorizontalEnabled = true,
        centerVerticalEnabled = true,
    )
}

/**
 * Re-adds the item's view, centered on both axes, with no update callback. This is the same call
 * refreshTextBounds and refreshSpacingBounds make.
 */
private fun DecorationEditFragment.refreshPropertyBounds(state: DecorationTextState) {
    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.addDecorationView(
        decorationItem = state.item,
        sticker = true,
        animationStyle = false,
        onUpdated = null,
        textItemAction = false,
        centerHorizontalEnabled = true,
        centerVerticalEnabled = true,
    )
}

/**
 * Re-adds the view with the same arguments as refreshPropertyBounds, for spacing changes.
 */
private fun DecorationEditFragment.refreshSpacingBounds(state: DecorationTextState) {
    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.addDecorationView(
        decorationItem = state.item,
        sticker = true,
        animationStyle = false,
        onUpdated = null,
        textItemAction = false,
        centerHorizontalEnabled = true,
        centerVerticalEnabled = true,
    )
}

/**
 * 정렬 가운데로 돌아오는 부분
 */
private fun DecorationEditFragment.onTextItemCentered(item: DecorationTextItem) {
    // The stored center position is removed first, so the redraw below lays the item out without
    // it.
    item.removeCenterPosition()
    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.post {
        refreshTextItem(item)
    }
}

/**
 * 텍스트 아이템 다시 그리기
 */
private fun DecorationEditFragment.refreshTextItem(item: DecorationTextItem) {
    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.addDecorationView(
        decorationItem = item,
        sticker = true,
        animationStyle = true,
        onUpdated = null,
        textItemAction = false,
    )
}

/**
 * PROPERTY_CHANGED 상태 판별
 */
private fun isPropertyChanged(state: DecorationTextState) = state.type == DecorationChangeType.PROPERTY_CHANGED

/**
 * PROPERTY_CHANGED_WITH_CENTER 상태 판별
 */
private fun isCenterPropertyChanged(state: DecorationTextState) = state.type == DecorationChangeType.PROPERTY_CHANGED_WITH_CENTER

/**
 * Errors from the property chain are discarded, and after such an error the chain stops
 * delivering.
 */
private fun ignoreError(throwable: Throwable) {
    // 에러는 무시
}

/**
 * TEXT_CHANGED 또는 KEYBOARD_HEIGHT_CHANGED 상태 처리
 */
private fun DecorationEditFragment.onTextChanged(state: DecorationTextState) {
    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.post {
        // The caption and collage text rewrite runs on the next message-queue turn, not on the
        // debounce thread.
        applyCaptionText(state)
    }
}

/**
 * Errors from the text and keyboard chain are discarded, and after such an error the chain stops
 * delivering.
 */
private fun ignoreTextError(throwable: Throwable) {
    // 에러는 무시
}

/**
 * TEXT_CHANGED 또는 KEYBOARD_HEIGHT_CHANGED 상태 판별
 */
private fun isTextOrKeyboardChanged(state: DecorationTextState) = state.type == DecorationChangeType.TEXT_CHANGED ||
    state.type == DecorationChangeType.KEYBOARD_HEIGHT_CHANGED

/**
 * 자막 텍스트 변환 처리
 */
private fun DecorationEditFragment.applyCaptionText(state: DecorationTextState) {
    (state.item.textStyle as? CaptionTextStyle)?.let { style ->
        state.item.text = style.newLineText(state.item.text)
    }
    (state.item.textStyle as? CollageTextStyle)?.let { style ->
        state.item.text = style.calcRectAndNewLineText(
            state.item.text,
            editorViewModel.originalSize.width,
            editorViewModel.originalSize.height,
        )
    }
    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout?)?.addDecorationView(
        decorationItem = state.item,
        sticker = true,
        animationStyle = state.enabled,
        onUpdated = { refreshCollageText(state) },
        textItemAction = false,
        centerHorizontalEnabled = true,
        centerVerticalEnabled = true,
    )
}

/**
 * Errors from the spacing chain are discarded, and after such an error the chain stops delivering.
 */
private fun ignoreSpacingError(throwable: Throwable) {
    // 에러는 무시
}

/**
 * SPACING_CHANGED 상태 판별
 */
private fun isSpacingChanged(state: DecorationTextState) = state.type == DecorationChangeType.SPACING_CHANGED

/**
 * 콜라주 텍스트 스타일 적용
 */
private fun DecorationEditFragment.refreshCollageText(state: DecorationTextState) {
    // Delegates to applyCollageTextStyle, which does nothing unless the item has a
    // CollageTextStyle.
    applyCollageTextStyle(state.item)
}

/**
 * 콜라주 텍스트 처리
 */
fun DecorationEditFragment.applyCollageTextStyle(item: DecorationTextItem) {
    // Refits the trim's display object to the collage container bounds and switches the trim to
    // DRAWER. It stops without change if the style is not a collage style, or if the layout or
    // view is missing.
    if (item.textStyle is CollageTextStyle) {
        val layout = findCachedViewById(ViewIds.layout_deco) as DecorationLayout?
        if (layout != null) {
            val itemView = layout.findViewByTag(item.tag)
            if (itemView != null) {
                val style = item.textStyle as CollageTextStyle
                // A container width or height of 0 or less falls back to the view's measured size.
                // For example, a container of 0×120 with a view measured at 300×90 uses 300 and
                // 120.
                DecorationDisplayObjectFactory.fromContainerBounds(
                    itemView,
                    editorViewModel.originalSize.width,
                    editorViewModel.originalSize.height,
                    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).viewWidth,
                    (findCachedViewById(ViewIds.layout_deco) as DecorationLayout).viewHeight,
                    { style.decorationHelper.containerSize.takeIf { it.width > 0f }?.width ?: itemView.measuredWidth.toFloat() },
                    { style.decorationHelper.containerSize.takeIf { it.height > 0f }?.height ?: itemView.measuredHeight.toFloat() },
                )?.let { decorationDisplaySource ->
                    editorViewModel.findDecorationByTag(item.tag)?.let { trim ->
                        trim.source.displayObject = trim.source.displayObject.fromTransform(decorationDisplaySource)
                        // The merged transform is drawn as DRAWER, and re-emitting the current
                        // frame makes the player redraw it.
                        trim.expressionType = TrimExpressionType.DRAWER
                        editorViewModel.seekSubject.onNext(editorViewModel.frameCounter.get())
                    }
                }
            }
        }
    }
}
