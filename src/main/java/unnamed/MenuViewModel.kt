/*
 * Keeps the editor's sub-menu for the current screen and turns editing events into button lists
 * and on/off states for each button. The view model's methods wrap each event in a MenuRequest and
 * pass it to MenuRequestHandler. The handler processes requests one at a time on
 * Schedulers.single(), keeps the current list and a cache of button instances keyed by id, and
 * emits a SubMenuListData after each change. Those lists are moved to the Android main thread and
 * stored in a BehaviorSubject, which the UI observes and getSelectedSubMenu reads. Handling is
 * asynchronous but keeps submission order, so a method can submit a new list and then toggle its
 * buttons. Select requests turn a cached button off and give it a label, and deselect requests
 * turn it back on.
 */
package unnamed

import javax.inject.Inject
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.view.navigator.BaseNavigator
import com.quavetia.stuckyi.common.view.navigator.VideoTrimNavigator
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.EffectDrawAnchor.EffectDrawLayerType
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.tts.TtsUsageStore
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import com.fendezo.vitacn.R
import unnamed.MenuViewModel.MenuRequestHandler.MenuRequest
import unnamed.MenuViewModel.MenuRequestHandler.MenuRequest.ClearKeyFrameRequest
import unnamed.MenuViewModel.MenuRequestHandler.MenuRequest.EffectLayerMenuRequest
import unnamed.MenuViewModel.MenuRequestHandler.MenuRequest.ImageMenuRequest
import unnamed.MenuViewModel.MenuRequestHandler.MenuRequest.KeyFrameMenuRequest
import unnamed.MenuViewModel.MenuRequestHandler.MenuRequest.MediaTrimMenuRequest
import unnamed.MenuViewModel.MenuRequestHandler.MenuRequest.MenuDeselectRequest
import unnamed.MenuViewModel.MenuRequestHandler.MenuRequest.MenuDeselectionsRequest
import unnamed.MenuViewModel.MenuRequestHandler.MenuRequest.MenuSelectRequest
import unnamed.MenuViewModel.MenuRequestHandler.MenuRequest.MenuSelectionsRequest
import unnamed.MenuViewModel.MenuRequestHandler.MenuRequest.MenuTypeRequest
import unnamed.MenuViewModel.MenuRequestHandler.MenuRequest.MosaicMenuRequest
import unnamed.MenuViewModel.MenuRequestHandler.MenuRequest.ResetKeyFrameRequest
import unnamed.MenuViewModel.MenuRequestHandler.MenuRequest.TtsMenuRequest
import unnamed.MenuViewModel.MenuRequestHandler.MenuRequest.VideoMenuRequest
import unnamed.MenuViewModel.MenuRequestHandler.TtsMenuInfo

/**
 * Application is only handed to AndroidViewModel. ttsRepository must be injected before any call
 * that reads TTS usage, or the lateinit access throws.
 */
class MenuViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The menu type last set by setMenuType. resetMenuType and updateMediaMenu rebuild the list
     * from it, and startDecorationEdit compares it with NONE.
     */
    private var menuType = EditorMenuType.NONE
    /**
     * Starts at -1, so the first setCanvasMode call with any other value always runs its toggles.
     * A repeat of the current mode returns early.
     */
    private var canvasMode = -1
    /**
     * Read only by hasSelection, which answers false when this is null or is not a
     * VideoTrimNavigator.
     */
    var navigator: BaseNavigator? = null
    /**
     * Set by startDecorationEdit and cleared by clearSwitchFlag, which every apply method and
     * resetMenuType call first. While it is set, updateMediaMenu outside MEDIA_TRIM submits the
     * media trim list.
     */
    private var decorationSwitching = false
    /**
     * Cleared by resetMenuType, and by startDecorationEdit unless the menu type is NONE. Otherwise
     * only setKeepCurrentMenu changes it.
     */
    private var keepCurrentMenu = false
    /**
     * Stored here only so currentTime can return it; this class never writes it itself.
     */
    var lastSelectedTime: Long = 0L

    /** Whether the sub-menu was opened from a trim's expand button. */
    var clickExpandTrim: Boolean = false

    /**
     * Holds the forwarding subscription made in init, so onCleared can stop results from reaching
     * subMenuSubject.
     */
    private val disposables = CompositeDisposable()
    /**
     * One handler per view model, so its request thread, its button cache and its current list
     * live as long as this instance.
     */
    private val requestHandler = MenuRequestHandler()

    /**
     * A BehaviorSubject keeps the last list. A view that subscribes late still gets the current
     * menu at once, and getSelectedSubMenu can read it without subscribing.
     */
    private val subMenuSubject: BehaviorSubject<SubMenuListData> = BehaviorSubject.create()
    val subMenuData: Observable<SubMenuListData> get() = subMenuSubject

    /**
     * A PublishSubject replays nothing: only subscribers that are present when applyDecoration
     * runs see the decoration type.
     */
    private val decorationSelectSubject: PublishSubject<DecorationType> = PublishSubject.create()
    val decorationSelected: Observable<DecorationType>
        get() = decorationSelectSubject

    /**
     * Public publish subjects with no replay. Callers both push to them and observe them, and late
     * subscribers miss earlier values.
     */
    val refreshSubject: PublishSubject<Unit> = PublishSubject.create()
    val toggleSubject: PublishSubject<Boolean> = PublishSubject.create()

    init {
        // Results are observed through AndroidSchedulers.mainThread() and forwarded into subMenuSubject, which
        // getSelectedSubMenu reads back through Y0(). The subscription is kept in disposables and
        // disposed in onCleared.
        val subscription = requestHandler.results
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                subMenuSubject.onNext(it)
            }
            .subscribe()
        subscription.addTo(disposables)
    }

    /**
     * Queues the handler's empty reset list before the request for the new type. Both pass through
     * the single request thread in submission order, so the observer first sees the menu cleared
     * and then sees the new type's list.
     */
    fun setMenuType(type: EditorMenuType) {
        requestHandler.resetState()

        menuType = type
        // Only TEXT takes its TTS flags from the repository: a remaining count of 0 makes the TTS
        // button off and shows the limit message. Every other type uses the request defaults,
        // which are TTS on and a limit of 15000.
        val request = if (type == EditorMenuType.TEXT) {
            MenuTypeRequest(type, false, ttsRepository.getRemainingCharCount() > 0, ttsRepository.getTtsUsedLimit())
        } else {
            MenuTypeRequest(type)
        }

        requestHandler.submit(request)
    }

    /**
     * Reads the edit mode of the last list the main thread received. It answers false before any
     * list has arrived and right after a reset, because the reset list has edit mode off.
     */
    fun isSelectedMenuEnabled(): Boolean {
        return getSelectedSubMenu()?.isEditMode ?: false
    }

    /**
     * True for every build flavor except China.
     */
    val isRestricted: Boolean
        get() = !BuildFlavor.isChina

    val isDecorationSwitching: Boolean
        get() {
            return decorationSwitching
        }

    /**
     * Despite the word select, the handler turns the matching cached button off and copies this
     * item's label onto it. Ids that no list has built yet are not in the cache and are ignored.
     */
    fun addMenu(menu: EditorMenuItem) {
        requestHandler.submit(MenuRequest.MenuSelectRequest(menu))
    }

    /**
     * Turns off each matching button that is still on and gives it the passed item's label. A
     * button that is already off keeps its old label, unlike with addMenu.
     */
    fun addMenus(menus: List<EditorMenuItem>) {
        requestHandler.submit(MenuRequest.MenuSelectionsRequest(menus))
    }

    /**
     * Turns the matching cached button on and clears its label. Nothing is emitted if the button
     * was already on.
     */
    fun removeMenu(menu: EditorMenuItem) {
        requestHandler.submit(MenuRequest.MenuDeselectRequest(menu))
    }

    /**
     * Turns each matching button on and clears its label, then emits once, and only if at least
     * one button changed.
     */
    fun removeMenus(menus: List<EditorMenuItem>) {
        requestHandler.submit(MenuRequest.MenuDeselectionsRequest(menus))
    }

    /** Turns one button of the shown list back on (the deselect request clears its label). */
    fun enable(item: EditorMenuItem) {
        requestHandler.submit(MenuRequest.MenuDeselectRequest(item))
    }

    /** Turns one button of the shown list off, showing the passed item's label as its reason. */
    fun disable(item: EditorMenuItem) {
        requestHandler.submit(MenuRequest.MenuSelectRequest(item))
    }

    /**
     * Submits the same batch request as removeMenus.
     */
    fun enableAll(items: List<EditorMenuItem>) {
        requestHandler.submit(MenuRequest.MenuDeselectionsRequest(items))
    }

    /**
     * Submits the same batch request as addMenus, so buttons that are already off keep their
     * labels.
     */
    fun disableAll(items: List<EditorMenuItem>) {
        requestHandler.submit(MenuRequest.MenuSelectionsRequest(items))
    }

    /** The playhead time (us) the sub-menu last saw from the timeline. */
    fun currentTime(): Long = lastSelectedTime

    /** Leaves the menu of the selected item: the list goes back to the menu type's own list. */
    fun popSubMenuState() = resetMenuType()

    /** A trim of the layer being edited is selected in the navigator. */
    fun hasSelection(): Boolean = (navigator as? VideoTrimNavigator)?.hasSelectedTrim() == true

    /**
     * Turns the mosaic timeline button back on and clears any label it carried.
     */
    fun removeMosaicMenu() {
        removeMenu(EditorMenuItem.MosaicTimelineButton())
    }

    /**
     * Clears the switching flag, announces the decoration type, then replaces the sub-menu for
     * text, image or mosaic. For text and image the keyframe toggles are submitted after the list
     * request. Because the request thread keeps order, they act on the buttons of the list just
     * built.
     */
    fun applyDecoration(
        duration: Long,
        decorationType: DecorationType,
        hasKeyFrame: Boolean = false,
        supportsChromakey: Boolean = false,
        isKeyFrameAddable: Boolean = false
    ) {
        clearSwitchFlag()

        // Emitted at once on the caller's thread, before the handler has built the new list.
        decorationSelectSubject.onNext(decorationType)

        when (decorationType) {
            DecorationType.TEXT -> {
                // The TTS button in this list is on only when the repository reports characters
                // left; otherwise it is off with the limit message.
                val request = MenuRequest.KeyFrameMenuRequest(
                    duration,
                    hasKeyFrame,
                    ttsRepository.getRemainingCharCount() > 0,
                    ttsRepository.getTtsUsedLimit()
                )
                requestHandler.submit(request)

                // isKeyFrameAddable is checked before hasKeyFrame. If both are true, the keyframe
                // add button is turned off with the keyframe error message and the animation
                // button is turned on. With only hasKeyFrame, the animation button is turned off
                // instead and keyframe add is turned on. With neither, both are turned on.
                if (isKeyFrameAddable) {
                    addMenu(EditorMenuItem.KeyframeAddButton().apply { withLabel(EditorMenuType.keyframeErrorMessage) })
                    removeMenu(EditorMenuItem.AnimationButton())
                } else if (hasKeyFrame) {
                    addMenu(EditorMenuItem.AnimationButton().apply { withLabel(EditorMenuType.keyframeErrorMessage) })
                    removeMenu(EditorMenuItem.KeyframeAddButton())
                } else {
                    removeMenus(
                        listOf(
                            EditorMenuItem.AnimationButton(),
                            EditorMenuItem.KeyframeAddButton()
                        )
                    )
                }
            }
            // Works like text but has no TTS button. supportsChromakey decides whether the
            // chromakey button is listed at all.
            DecorationType.IMAGE -> {
                requestHandler.submit(
                    MenuRequest.ImageMenuRequest(
                        duration,
                        hasKeyFrame,
                        supportsChromakey
                    )
                )

                // The same keyframe and animation toggles as for text, with the same order of
                // checks.
                if (isKeyFrameAddable) {
                    addMenu(EditorMenuItem.KeyframeAddButton().apply { withLabel(EditorMenuType.keyframeErrorMessage) })
                    removeMenu(EditorMenuItem.AnimationButton())
                } else if (hasKeyFrame) {
                    addMenu(EditorMenuItem.AnimationButton().apply { withLabel(EditorMenuType.keyframeErrorMessage) })
                    removeMenu(EditorMenuItem.KeyframeAddButton())
                } else {
                    removeMenus(
                        listOf(
                            EditorMenuItem.AnimationButton(),
                            EditorMenuItem.KeyframeAddButton()
                        )
                    )
                }
            }
            // Mosaic gets only its list; no keyframe or animation toggles follow.
            DecorationType.MOSAIC -> {
                requestHandler.submit(
                    MenuRequest.MosaicMenuRequest(
                        hasKeyFrame
                    )
                )
            }
            else -> Unit
        }
    }

    /**
     * Replaces the sub-menu with the effect layer buttons. The render type decides which of the
     * fill or fit buttons ends the list and whether it is on.
     */
    fun applyEffect(effectRenderType: EffectDrawLayerType, needDetection: Boolean) {
        clearSwitchFlag()

        requestHandler.submit(
            MenuRequest.EffectLayerMenuRequest(
                effectRenderType,
                needDetection
            )
        )
    }

    /**
     * Clearing and then setting the flag leaves decorationSwitching true. The next updateMediaMenu
     * outside MEDIA_TRIM uses it to submit a media trim list, and any apply method or
     * resetMenuType clears it again.
     */
    fun startDecorationEdit() {
        clearSwitchFlag()

        // With no menu type open, keepCurrentMenu keeps whatever value it had.
        if (menuType != EditorMenuType.NONE) {
            keepCurrentMenu = false
        }

        decorationSwitching = true
    }

    /**
     * Builds the video edit list. hasKeyFrame picks the keyframe delete button; otherwise the add
     * button is used.
     */
    fun setKeyFrameMenu(hasKeyFrame: Boolean) {
        clearSwitchFlag()

        requestHandler.submit(
            MenuRequest.VideoMenuRequest(
                hasKeyFrame
            )
        )
    }

    /**
     * A trim counts as TTS only when it is an AudioTrim whose source audio type is TTS, and only
     * then is the TTS button inserted into the audio list. enableTtsMenu and ttsUsedLimit come
     * from the caller, not from the repository.
     */
    fun applyTrim(trim: Trim<*>, enableTtsMenu: Boolean, ttsUsedLimit: Int) {
        clearSwitchFlag()

        val isTts = trim is AudioTrim && trim.source.audioType == AudioTrim.AudioType.TTS
        requestHandler.submit(MenuRequest.TtsMenuRequest(isTts, enableTtsMenu, ttsUsedLimit))
    }

    /**
     * Rebuilds the list for the stored menu type without queuing the empty reset list first, so
     * observers go straight to the new list. It also drops keepCurrentMenu and the switching flag.
     */
    fun resetMenuType() {
        keepCurrentMenu = false
        clearSwitchFlag()

        val currentMenu = menuType

        val request = if (currentMenu == EditorMenuType.TEXT) {
            MenuTypeRequest(currentMenu, false, ttsRepository.getRemainingCharCount() > 0, ttsRepository.getTtsUsedLimit())
        } else {
            MenuTypeRequest(currentMenu)
        }
        requestHandler.submit(request)
    }

    /**
     * Mode 0 turns copy, delete, rotate and scale off, and every other mode turns them back on.
     * For example, going from -1 to 0 submits four select requests, and a second call with 0
     * submits nothing.
     */
    fun setCanvasMode(newMode: Int) {
        if (canvasMode == newMode) return
        canvasMode = newMode

        if (canvasMode == 0) {
            addMenu(EditorMenuItem.CopyButton())
            addMenu(EditorMenuItem.DeleteButton())
            addMenu(EditorMenuItem.EditorMenuButton(EditorMenuType.CANVAS_ROTATE))
            addMenu(EditorMenuItem.EditorMenuButton(EditorMenuType.CANVAS_SCALE))
        } else {
            removeMenu(EditorMenuItem.CopyButton())
            removeMenu(EditorMenuItem.DeleteButton())
            removeMenu(EditorMenuItem.EditorMenuButton(EditorMenuType.CANVAS_ROTATE))
            removeMenu(EditorMenuItem.EditorMenuButton(EditorMenuType.CANVAS_SCALE))
        }
    }

    /**
     * Stops the main-thread forwarding and then the handler's request subscription. Requests
     * submitted after this reach no subscriber and are dropped.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        requestHandler.disposeSubscriptions()
    }

    /**
     * Must be injected before setMenuType or resetMenuType runs with TEXT, before applyDecoration
     * runs with TEXT, and before showCanvasMenus runs; the lateinit read throws otherwise.
     */
    @Inject
    lateinit var ttsRepository: TtsUsageStore

    /**
     * Swaps a listed keyframe delete button for the add button in the same position. Nothing is
     * emitted if the list has no delete button.
     */
    fun removeKeyFrameMenu() {
        requestHandler.submit(MenuRequest.ClearKeyFrameRequest())
    }

    /**
     * Toggles the freeze button by where the playhead falls in the clip's visible range. Null info
     * or an image turns it off.
     */
    fun updateReverseMenu(
        timeline: Timeline2,
        mediaPlayInfo: MediaPlayInfo?
    ) {
        if (mediaPlayInfo == null || mediaPlayInfo.videoResolution.isImage) {
            addMenu(EditorMenuItem.FreezeButton())
            return
        }

        // The playhead is mapped into the clip's original time. The visible range is the trim span
        // shrunk by half of each neighbouring transition. For example, a trim from 0 to 10,000,000
        // with halves of 500,000 gives 500,000 to 9,500,000. A mapped time of 600,000 is inside,
        // so the button is turned on, while 9,600,000 turns it off.
        val originalTimeline = mediaPlayInfo.getOriginalPresentationTimeUs(timeline.timeline)
        val startVisiblePosition =
            mediaPlayInfo.trimInfo.trimStartTimeUs + mediaPlayInfo.halfLeftTransitionDuration
        val endVisiblePosition =
            mediaPlayInfo.trimInfo.trimEndTimeUs - mediaPlayInfo.halfRightTransitionDuration
        if (originalTimeline >= startVisiblePosition && originalTimeline <= endVisiblePosition) {
            removeMenu(EditorMenuItem.FreezeButton())
        } else {
            addMenu(EditorMenuItem.FreezeButton())
        }
    }

    /**
     * Toggles the cut-from-now button. It is off near the timeline end, for null info, when the
     * playhead is closer than 10 to the visible start, or when it is closer than
     * TrimConstant.MIN_DURATION to the visible end.
     */
    fun updateSplitMenu(
        timeline: Timeline2,
        data: MediaPlayInfo?
    ) {
        // This is checked before the null test, so near the end the button goes off even when info
        // is present.
        if (timeline.timeline > timeline.worldEndTime - TrimConstant.MIN_DURATION) {
            addMenu(EditorMenuItem.CutFromNowButton())
            return
        }

        if (data == null) {
            addMenu(EditorMenuItem.CutFromNowButton())
            return
        }

        val originalTimeline = data.getOriginalPresentationTimeUs(timeline.timeline)
        val startVisiblePosition =
            data.trimInfo.trimStartTimeUs + data.halfLeftTransitionDuration
        val endVisiblePosition =
            data.trimInfo.trimEndTimeUs - data.halfRightTransitionDuration
        // The start test uses a fixed 10 rather than MIN_DURATION. With a visible start of
        // 500,000, a mapped time of 500,005 gives a gap of 5 and turns the button off, while
        // 500,010 passes the start test.
        if (originalTimeline - startVisiblePosition < 10L || endVisiblePosition - originalTimeline < TrimConstant.MIN_DURATION) {
            addMenu(EditorMenuItem.CutFromNowButton())
        } else {
            removeMenu(EditorMenuItem.CutFromNowButton())
        }
    }

    fun updateMediaMenu(
        data: MediaPlayInfo?
    ) {
        // Null info and a null resolution both count as not blank.
        val isBlank = data?.videoResolution?.isBlank == true
        val currentMenu = menuType

        // In MEDIA_TRIM the list is rebuilt with edit mode off. Elsewhere, only a pending
        // decoration switch rebuilds it, as the media trim list with edit mode on.
        if (currentMenu == EditorMenuType.MEDIA_TRIM) {
            requestHandler.submit(MenuRequest.MenuTypeRequest(currentMenu, isBlank))
        } else {
            if (decorationSwitching) {
                requestHandler.submit(MenuRequest.MediaTrimMenuRequest(true, isBlank))
            }
        }

        // For video, reverse and speed are turned on. Audio amplification is turned off for video
        // made from a GIF and on otherwise, and sticker import is turned off with the crop
        // message. Anything else, including null info, turns reverse, speed and amplification off
        // and sticker import on.
        if (data != null && data.videoResolution?.isVideo == true) {
            removeMenu(EditorMenuItem.ReversePlayButton())
            removeMenu(EditorMenuItem.EditorMenuButton(EditorMenuType.MEDIA_SPEED))
            if (data.videoResolution.isVideoFromGif) {
                addMenu(EditorMenuItem.EditorMenuButton(EditorMenuType.MEDIA_AUDIO_AMPLIFICATION))
            } else {
                removeMenu(EditorMenuItem.EditorMenuButton(EditorMenuType.MEDIA_AUDIO_AMPLIFICATION))
            }
            addMenu(EditorMenuItem.StickerImportButton().apply { withLabel(EditorMenuType.cropErrorMessage) })
        } else {
            addMenu(EditorMenuItem.ReversePlayButton())
            addMenu(EditorMenuItem.EditorMenuButton(EditorMenuType.MEDIA_SPEED))
            addMenu(EditorMenuItem.EditorMenuButton(EditorMenuType.MEDIA_AUDIO_AMPLIFICATION))
            removeMenu(EditorMenuItem.StickerImportButton())
        }
    }

    /**
     * Applies the tab-button forms of the media toggles, using the info from the PipTrim's source;
     * a null trim counts as not video.
     */
    fun updatePipMenu(tab: PipTrim?, trackCount: Int) {
        val data = tab?.source?.mediaPlayInfo
        if (data != null && data.videoResolution?.isVideo == true) {
            removeMenu(EditorMenuItem.ReversePlayTabButton())

            // For GIF-derived video, amplification and the voice changer are turned off with the
            // labels of the passed items.
            if (data.videoResolution.isVideoFromGif) {
                addMenu(EditorMenuItem.EditorMenuModeButton(EditorMenuType.MEDIA_AUDIO_AMPLIFICATION))
                addMenu(EditorMenuItem.VoiceChangerTypeButton(EditorMenuType.VOICE_CHANGE))
            } else {
                // More than two tracks, for example 3, turns the voice changer off with the
                // unavailable message and leaves amplification as it was. With 2 or fewer, both
                // amplification and the voice changer are turned on.
                if (trackCount > 2) {
                    addMenu(
                        EditorMenuItem.VoiceChangerTypeButton(EditorMenuType.VOICE_CHANGE).apply {
                            withLabel(EditorMenuType.voiceChangerUnavailableMessage)
                        }
                    )
                } else {
                    removeMenu(EditorMenuItem.EditorMenuModeButton(EditorMenuType.MEDIA_AUDIO_AMPLIFICATION))
                    removeMenu(EditorMenuItem.VoiceChangerTypeButton(EditorMenuType.VOICE_CHANGE))
                }
            }
            removeMenu(EditorMenuItem.EditorMenuModeButton(EditorMenuType.MEDIA_SPEED))
            addMenu(EditorMenuItem.StickerImportAltButton().apply { withLabel(EditorMenuType.cropErrorMessage) })
        } else {
            removeMenu(EditorMenuItem.StickerImportAltButton())
            addMenu(EditorMenuItem.ReversePlayTabButton())
            addMenu(EditorMenuItem.EditorMenuModeButton(EditorMenuType.MEDIA_AUDIO_AMPLIFICATION))
            addMenu(EditorMenuItem.EditorMenuModeButton(EditorMenuType.MEDIA_SPEED))
            addMenu(EditorMenuItem.VoiceChangerTypeButton(EditorMenuType.VOICE_CHANGE))
        }
    }

    /**
     * Toggles the split button. It is on only when the playhead is at least MIN_DURATION from both
     * ends of the timeline and, after mapping, at least MIN_DURATION from both ends of the clip's
     * visible range.
     */
    fun updateCutMenu(
        timeline: Timeline2,
        data: MediaPlayInfo?
    ) {
        if (timeline.timeline < TrimConstant.MIN_DURATION || timeline.timeline > timeline.worldEndTime - TrimConstant.MIN_DURATION) {
            addMenu(EditorMenuItem.SplitButton())
            return
        }

        if (data == null) {
            addMenu(EditorMenuItem.SplitButton())
            return
        }

        val originalTimeline = data.getOriginalPresentationTimeUs(timeline.timeline)
        val startVisiblePosition =
            data.trimInfo.trimStartTimeUs + data.halfLeftTransitionDuration
        val endVisiblePosition =
            data.trimInfo.trimEndTimeUs - data.halfRightTransitionDuration
        // Both gaps must reach MIN_DURATION. A mapped time exactly MIN_DURATION past the visible
        // start still passes, and one unit less turns the button off.
        if (originalTimeline - startVisiblePosition >= TrimConstant.MIN_DURATION && endVisiblePosition - originalTimeline >= TrimConstant.MIN_DURATION) {
            removeMenu(EditorMenuItem.SplitButton())
        } else {
            addMenu(EditorMenuItem.SplitButton())
        }
    }

    /**
     * Toggles the cut-until-now button. Unlike the split check, only the start of the timeline is
     * tested up front.
     */
    fun updateSpeedMenu(
        timeline: Timeline2,
        data: MediaPlayInfo?
    ) {
        if (timeline.timeline < TrimConstant.MIN_DURATION) {
            addMenu(EditorMenuItem.CutUntilNowButton())
            return
        }

        if (data == null) {
            addMenu(EditorMenuItem.CutUntilNowButton())
            return
        }

        val originalTimeline = data.getOriginalPresentationTimeUs(timeline.timeline)
        val startVisiblePosition =
            data.trimInfo.trimStartTimeUs + data.halfLeftTransitionDuration
        val endVisiblePosition =
            data.trimInfo.trimEndTimeUs - data.halfRightTransitionDuration
        // The end gap needs only 1000, while the start gap needs MIN_DURATION. For example, a
        // mapped time 1000 before the visible end still leaves the button on if the start gap is
        // large enough.
        if (originalTimeline - startVisiblePosition >= TrimConstant.MIN_DURATION && endVisiblePosition - originalTimeline >= 1000L) {
            removeMenu(EditorMenuItem.CutUntilNowButton())
        } else {
            addMenu(EditorMenuItem.CutUntilNowButton())
        }
    }

    /**
     * Sets the voice changer menu button on the same pattern as updatePipMenu, but leaves
     * amplification alone.
     */
    fun updateVoiceMenu(data: MediaPlayInfo?, trackCount: Int) {
        if (data != null && data.videoResolution?.isVideo == true) {
            if (data.videoResolution.isVideoFromGif) {
                addMenu(EditorMenuItem.VoiceChangerMenuButton(EditorMenuType.VOICE_CHANGE))
            } else {
                // With more than two tracks the button is turned off with the unavailable message;
                // otherwise it is turned on. GIF-derived video and non-video info turn it off with
                // the passed item's own label.
                if (trackCount > 2) {
                    addMenu(
                        EditorMenuItem.VoiceChangerMenuButton(EditorMenuType.VOICE_CHANGE).apply {
                            withLabel(EditorMenuType.voiceChangerUnavailableMessage)
                        }
                    )
                } else {
                    removeMenu(EditorMenuItem.VoiceChangerMenuButton(EditorMenuType.VOICE_CHANGE))
                }
            }
        } else {
            addMenu(EditorMenuItem.VoiceChangerMenuButton(EditorMenuType.VOICE_CHANGE))
        }
    }

    /**
     * Every apply method and resetMenuType call this first, so any of them ends a decoration
     * switch started by startDecorationEdit.
     */
    fun clearSwitchFlag() {
        decorationSwitching = false
    }

    /**
     * Turns the text, sticker and Giphy buttons on. When TTS characters remain, it turns the
     * depth-one TTS button on as well. Buttons that are not yet in the handler's cache are
     * skipped.
     */
    fun showCanvasMenus() {
        val items = mutableListOf<EditorMenuItem>(
            EditorMenuItem.TextButton(),
            EditorMenuItem.StickerButton(),
            EditorMenuItem.GiphyButton()
        )
        if (ttsRepository.getRemainingCharCount() > 0) {
            items.add(EditorMenuItem.TextTtsButton(DepthLevel.DEPTH_1))
        }
        requestHandler.submit(MenuRequest.MenuDeselectionsRequest(items))
    }

    /**
     * Swaps a listed keyframe add button for the delete button in the same position, the reverse
     * of removeKeyFrameMenu.
     */
    fun deselectKeyFrameMenu() {
        requestHandler.submit(MenuRequest.ResetKeyFrameRequest())
    }

    fun isKeepCurrentMenu() = keepCurrentMenu

    fun setKeepCurrentMenu(keep: Boolean) {
        keepCurrentMenu = keep
    }

    /**
     * Returns the BehaviorSubject's latest value, which is null until the first list reaches the
     * main thread. Results arrive through the main thread, so a read on the main thread right
     * after a submit still sees the previous list.
     */
    fun getSelectedSubMenu(): SubMenuListData? {
        return subMenuSubject.getValue()
    }

    // 메뉴 요청 처리
    class MenuRequestHandler {
        /**
         * Schedulers.single() runs every request on one thread in submission order. currentState
         * and menuItemMap are read and written only on that thread, because every branch runs
         * inside the doOnNext below.
         */
        private val scheduler: Scheduler = Schedulers.single()

        /**
         * Requests from any caller enter here and are handled on the scheduler above.
         */
        private val requestSubject: PublishSubject<MenuRequest> = PublishSubject.create()
        private val requests: Observable<MenuRequest> = requestSubject

        /**
         * Each list is pushed here from the request thread; the view model's subscriber moves it
         * to the main thread.
         */
        private val resultSubject: PublishSubject<SubMenuListData> = PublishSubject.create()
        val results: Observable<SubMenuListData> = resultSubject

        /**
         * Keyed by item id and never cleared. Because it keeps the first instance built for each
         * id, a button's on/off state and label carry over from one list to the next unless a
         * branch sets them again.
         */
        private val menuItemMap = HashMap<Long, EditorMenuItem>()
        private val subscriptions = CompositeDisposable()

        /**
         * The last list built. Select, deselect and keyframe swaps rework or re-emit it, while the
         * reset request emits an empty list without touching it.
         */
        private var currentState = SubMenuListData(items = emptyList(), isEditMode = false)

        init {
            val subscription = requests
                .observeOn(scheduler)
                .doOnNext { request ->
                    when (request) {
                        is MenuTypeRequest -> {
                            // Lists built for a menu type are emitted with edit mode off.
                            val items = when (request.type) {
                                EditorMenuType.MEDIA_TRIM -> {
                                    // The blank MEDIA_TRIM list has 12 buttons. It leaves out
                                    // speed, audio amplification, voice changer, copy, freeze,
                                    // reverse and sticker import.
                                    if (request.isBlank) {
                                        listOf(
                                            getOrCreateItem(EditorMenuItem.SplitButton()),
                                            getOrCreateItem(EditorMenuItem.CutFromNowButton()),
                                            getOrCreateItem(EditorMenuItem.CutUntilNowButton()),
                                            getOrCreateItem(EditorMenuItem.DeleteButton()),
                                            getOrCreateItem(
                                                EditorMenuItem.EditorMenuButton(
                                                    EditorMenuType.TRACK_MOTION
                                                )
                                            ),
                                            getOrCreateItem(
                                                EditorMenuItem.AdjustMenuButton(
                                                    EditorMenuType.CUSTOM_FILTER
                                                )
                                            ),
                                            getOrCreateItem(
                                                EditorMenuItem.EditorMenuButton(
                                                    EditorMenuType.FILTER
                                                )
                                            ),
                                            getOrCreateItem(
                                                EditorMenuItem.EditorMenuButton(
                                                    EditorMenuType.CANVAS_BACKGROUND
                                                )
                                            ),
                                            getOrCreateItem(
                                                EditorMenuItem.EditorMenuButton(
                                                    EditorMenuType.MEDIA_MASK
                                                )
                                            ),
                                            getOrCreateItem(
                                                EditorMenuItem.EditorMenuButton(
                                                    EditorMenuType.CANVAS_SCALE
                                                )
                                            ),
                                            getOrCreateItem(
                                                EditorMenuItem.EditorMenuButton(
                                                    EditorMenuType.CANVAS_ROTATE
                                                )
                                            ),
                                            getOrCreateItem(EditorMenuItem.ReplaceTabButton())
                                        )
                                    } else {
                                        // The full list has 19 entries, and the sticker import
                                        // button stays only in debug mode, leaving 18 otherwise.
                                        // MediaTrimMenuRequest builds the same lists with edit
                                        // mode on.
                                        mutableListOf<EditorMenuItem>().apply {
                                            val importButton = getOrCreateItem(EditorMenuItem.StickerImportButton())
                                            addAll(
                                                listOf(
                                                    getOrCreateItem(EditorMenuItem.SplitButton()),
                                                    getOrCreateItem(EditorMenuItem.CutFromNowButton()),
                                                    getOrCreateItem(EditorMenuItem.CutUntilNowButton()),
                                                    getOrCreateItem(
                                                        EditorMenuItem.EditorMenuButton(
                                                            EditorMenuType.MEDIA_SPEED
                                                        )
                                                    ),
                                                    getOrCreateItem(
                                                        EditorMenuItem.EditorMenuButton(
                                                            EditorMenuType.MEDIA_AUDIO_AMPLIFICATION
                                                        )
                                                    ),
                                                    getOrCreateItem(EditorMenuItem.DeleteButton()),
                                                    getOrCreateItem(
                                                        EditorMenuItem.VoiceChangerMenuButton(
                                                            EditorMenuType.VOICE_CHANGE
                                                        )
                                                    ),
                                                    getOrCreateItem(
                                                        EditorMenuItem.EditorMenuButton(
                                                            EditorMenuType.TRACK_MOTION
                                                        )
                                                    ),
                                                    getOrCreateItem(
                                                        EditorMenuItem.AdjustMenuButton(
                                                            EditorMenuType.CUSTOM_FILTER
                                                        )
                                                    ),
                                                    getOrCreateItem(
                                                        EditorMenuItem.EditorMenuButton(
                                                            EditorMenuType.FILTER
                                                        )
                                                    ),
                                                    getOrCreateItem(
                                                        EditorMenuItem.EditorMenuButton(
                                                            EditorMenuType.CANVAS_BACKGROUND
                                                        )
                                                    ),
                                                    getOrCreateItem(
                                                        EditorMenuItem.EditorMenuButton(
                                                            EditorMenuType.MEDIA_MASK
                                                        )
                                                    ),
                                                    getOrCreateItem(
                                                        EditorMenuItem.EditorMenuButton(
                                                            EditorMenuType.CANVAS_SCALE
                                                        )
                                                    ),
                                                    getOrCreateItem(EditorMenuItem.CopyButton()),
                                                    getOrCreateItem(EditorMenuItem.FreezeButton()),
                                                    getOrCreateItem(EditorMenuItem.ReversePlayButton()),
                                                    getOrCreateItem(
                                                        EditorMenuItem.EditorMenuButton(
                                                            EditorMenuType.CANVAS_ROTATE
                                                        )
                                                    ),
                                                    getOrCreateItem(EditorMenuItem.ReplaceTabButton()),
                                                    importButton
                                                )
                                            )

                                            // Building the whole list first and then removing the
                                            // import entry keeps the other buttons in the same
                                            // order in both modes.
                                            if (!DebugSettings.isDebugMode()) {
                                                remove(importButton)
                                            }
                                        }
                                    }
                                }

                                EditorMenuType.TEXT, EditorMenuType.STICKER -> {
                                    // The sticker menu is the same decoration screen (DecorationEditFragment) and adds from the same buttons.
                                    // One TTS item is built before the region check, so every
                                    // regional list uses the same instance. China omits Giphy, and
                                    // Korea adds auto caption second.
                                    val ttsButton = createTtsItem(request, DepthLevel.DEPTH_1)

                                    when {
                                        BuildFlavor.isChina -> listOf(
                                            getOrCreateItem(EditorMenuItem.TextButton()),
                                            ttsButton,
                                            getOrCreateItem(EditorMenuItem.StickerButton())
                                        )

                                        RegionUtils.isKorea() -> listOf(
                                            getOrCreateItem(EditorMenuItem.TextButton()),
                                            getOrCreateItem(EditorMenuItem.AutoCaptionButton()),
                                            ttsButton,
                                            getOrCreateItem(EditorMenuItem.StickerButton()),
                                            getOrCreateItem(EditorMenuItem.GiphyButton())
                                        )

                                        else -> listOf(
                                            getOrCreateItem(EditorMenuItem.TextButton()),
                                            ttsButton,
                                            getOrCreateItem(EditorMenuItem.StickerButton()),
                                            getOrCreateItem(EditorMenuItem.GiphyButton())
                                        )
                                    }
                                }

                                // Only debug mode adds PipEffectButton after PipButton.
                                EditorMenuType.PIP -> {
                                    if (DebugSettings.isDebugMode()) {
                                        listOf(
                                            getOrCreateItem(EditorMenuItem.PipButton()),
                                            getOrCreateItem(EditorMenuItem.PipEffectButton())
                                        )
                                    } else {
                                        listOf(
                                            getOrCreateItem(EditorMenuItem.PipButton())
                                        )
                                    }
                                }

                                EditorMenuType.EFFECT -> {
                                    listOf(
                                        getOrCreateItem(EditorMenuItem.EffectButton()),
                                        getOrCreateItem(EditorMenuItem.FaceEffectButton())
                                    )
                                }

                                EditorMenuType.MOSAIC -> {
                                    listOf(
                                        getOrCreateItem(EditorMenuItem.MosaicTimelineButton())
                                    )
                                }

                                EditorMenuType.SOUND -> {
                                    listOf(
                                        getOrCreateItem(EditorMenuItem.MusicButton()),
                                        getOrCreateItem(EditorMenuItem.SoundEffectButton()),
                                        getOrCreateItem(EditorMenuItem.RecordButton())
                                    )
                                }

                                EditorMenuType.CANVAS_BACKGROUND -> {
                                    listOf(
                                        getOrCreateItem(EditorMenuItem.BlurButton()),
                                        getOrCreateItem(EditorMenuItem.ColorButton()),
                                        getOrCreateItem(EditorMenuItem.ImageButton2())
                                    )
                                }

                                else -> {
                                    // Any other type emits an empty list with edit mode off, which
                                    // still replaces currentState.
                                    emptyList()
                                }
                            }

                            // Replacing currentState here gives later toggles and keyframe swaps
                            // the list they work on.
                            currentState = SubMenuListData(items = items, isEditMode = false)
                            emitState(currentState)
                        }

                        is MenuDeselectRequest -> {
                            // Only ids already cached by some list are found. A disabled button is
                            // turned on and its label cleared; an enabled one emits nothing.
                            menuItemMap[request.item.id]?.let { item ->
                                if (!item.isEnabled) {
                                    item.isEnabled = true
                                    item.label = null
                                    emitState(currentState)
                                }
                            }
                        }

                        is MenuDeselectionsRequest -> {
                            // Changes are collected so that one emission covers the whole batch.
                            // If nothing changed, nothing is emitted.
                            var changed = false

                            request.items.forEach { target ->
                                menuItemMap[target.id]?.let { item ->
                                    if (!item.isEnabled) {
                                        item.isEnabled = true
                                        item.label = null
                                        changed = true
                                    }
                                }
                            }

                            if (changed) {
                                emitState(currentState)
                            }
                        }

                        is MenuSelectRequest -> {
                            // Emits when the label differs or the button is still on. Calling it
                            // twice with the same label emits once, but a new label on a button
                            // that is already off updates the label and emits again.
                            menuItemMap[request.item.id]?.let { item ->
                                if (item.label != request.item.label || item.isEnabled) {
                                    item.label = request.item.label
                                    item.isEnabled = false
                                    emitState(currentState)
                                }
                            }
                        }

                        is MenuSelectionsRequest -> {
                            var changed = false

                            // Unlike the single form, a button that is already off is skipped, so
                            // it keeps its old label.
                            request.items.forEach { target ->
                                menuItemMap[target.id]?.let { item ->
                                    if (item.isEnabled) {
                                        item.isEnabled = false
                                        item.label = target.label
                                        changed = true
                                    }
                                }
                            }

                            if (changed) {
                                emitState(currentState)
                            }
                        }

                        is TtsMenuRequest -> {
                            // The audio trim list is emitted with edit mode on. It has 11 buttons,
                            // or 12 when the trim is TTS.
                            val items = mutableListOf(
                                getOrCreateItem(EditorMenuItem.TrimButton()),
                                getOrCreateItem(EditorMenuItem.VolumeButton()),
                                getOrCreateItem(EditorMenuItem.SoundFadeButton()),
                                getOrCreateItem(EditorMenuItem.SplitTabButton()),
                                getOrCreateItem(EditorMenuItem.SpeedButton()),
                                getOrCreateItem(EditorMenuItem.DeleteAltButton()),
                                getOrCreateItem(EditorMenuItem.VoiceChangerButton()),
                                getOrCreateItem(EditorMenuItem.CutFromNowTabButton()),
                                getOrCreateItem(EditorMenuItem.CutUntilNowTabButton()),
                                getOrCreateItem(EditorMenuItem.CopyTabButton()),
                                getOrCreateItem(EditorMenuItem.MarkButton())
                            )

                            if (request.isTts) {
                                // Index 6 puts the TTS button after the delete button and before
                                // the voice changer button.
                                items.add(6, createTtsItem(request, DepthLevel.DEPTH_2))
                            }

                            currentState = SubMenuListData(
                                items = items,
                                isEditMode = true,
                                isSwitchRvDecoration = true,
                                addExtraDecoration = false
                            )
                            emitState(currentState)
                        }

                        is EffectLayerMenuRequest -> {
                            // FillButton serves both fit types through the cache, so this branch
                            // sets its state each time: on for MEDIA_FIT, and off with the disable
                            // description for PIP_FIT and AFTER_PIP. MEDIA_FILL lists FitButton
                            // instead, and any other type lists neither.
                            val customButton = when (request.effectRenderType) {
                                EffectDrawLayerType.MEDIA_FIT -> getOrCreateItem(EditorMenuItem.FillButton()).apply {
                                    isEnabled = true
                                    label = null
                                }
                                EffectDrawLayerType.PIP_FIT, EffectDrawLayerType.AFTER_PIP -> getOrCreateItem(
                                    EditorMenuItem.FillButton()
                                ).apply {
                                    isEnabled = false
                                    label =
                                        StuckyiApplication.getContext().getString(R.string.effect_mode_disable2_desc)
                                }

                                EffectDrawLayerType.MEDIA_FILL -> getOrCreateItem(EditorMenuItem.FitButton()).apply {
                                    isEnabled = true
                                    label = null
                                }
                                else -> null
                            }
                            // listOfNotNull drops the custom button when the render type matched
                            // no branch, leaving eight buttons.
                            val items = listOfNotNull(
                                getOrCreateItem(EditorMenuItem.AdjustMainButton()),
                                getOrCreateItem(EditorMenuItem.ReplaceAltButton()),
                                getOrCreateItem(EditorMenuItem.EffectPipObjectButton()),
                                getOrCreateItem(EditorMenuItem.CutFromNowTabButton()),
                                getOrCreateItem(EditorMenuItem.CutUntilNowTabButton()),
                                getOrCreateItem(EditorMenuItem.DeleteAltButton()),
                                getOrCreateItem(EditorMenuItem.SplitTabButton()),
                                getOrCreateItem(EditorMenuItem.CopyTabButton()),
                                customButton,
                            )

                            currentState = SubMenuListData(
                                items = items,
                                isEditMode = true,
                                isSwitchRvDecoration = true,
                                addExtraDecoration = false
                            )
                            emitState(currentState)
                        }

                        is VideoMenuRequest -> {
                            // The keyframe button is chosen here and placed last in the list.
                            val keyFrameButton = if (request.hasKeyFrame) {
                                getOrCreateItem(EditorMenuItem.KeyframeDeleteButton())
                            } else {
                                getOrCreateItem(EditorMenuItem.KeyframeAddButton())
                            }
                            val importButton = getOrCreateItem(EditorMenuItem.StickerImportAltButton())

                            // 21 entries before the debug check, and 20 after the import button is
                            // removed outside debug mode. The list is emitted with edit mode on.
                            val items = mutableListOf(
                                getOrCreateItem(EditorMenuItem.CutFromNowTabButton()),
                                getOrCreateItem(EditorMenuItem.CutUntilNowTabButton()),
                                getOrCreateItem(EditorMenuItem.MaskButton()),
                                getOrCreateItem(EditorMenuItem.ChromakeyButton()),
                                getOrCreateItem(EditorMenuItem.SplitAltButton()),
                                getOrCreateItem(EditorMenuItem.DeleteTabButton()),
                                getOrCreateItem(EditorMenuItem.CopyExpandableButton()),
                                getOrCreateItem(EditorMenuItem.VoiceChangerTypeButton(EditorMenuType.VOICE_CHANGE)),
                                importButton,
                                getOrCreateItem(
                                    EditorMenuItem.EditorMenuModeButton(
                                        EditorMenuType.TRACK_MOTION,
                                        EditorMenuMode.MENU
                                    )
                                ),
                                getOrCreateItem(EditorMenuItem.EditorMenuModeButton(EditorMenuType.MEDIA_SPEED)),
                                getOrCreateItem(EditorMenuItem.ReversePlayTabButton()),
                                getOrCreateItem(EditorMenuItem.EditorMenuModeButton(EditorMenuType.MEDIA_AUDIO_AMPLIFICATION)),
                                getOrCreateItem(EditorMenuItem.AdjustTypeButton(EditorMenuType.CUSTOM_FILTER)),
                                getOrCreateItem(EditorMenuItem.ArrangementButton()),
                                getOrCreateItem(EditorMenuItem.ReplaceButton()),
                                getOrCreateItem(EditorMenuItem.EditorMenuModeButton(EditorMenuType.CANVAS_ROTATE)),
                                getOrCreateItem(EditorMenuItem.FilterButton()),
                                getOrCreateItem(EditorMenuItem.BlendingButton()),
                                getOrCreateItem(EditorMenuItem.OpacityButton()),
                                keyFrameButton
                            )

                            if (!DebugSettings.isDebugMode()) {
                                items.remove(importButton)
                            }

                            currentState = SubMenuListData(items = items, isEditMode = true)
                            emitState(currentState)
                        }

                        is MediaTrimMenuRequest -> {
                            // The same 12-button and 18- or 19-button lists as MEDIA_TRIM, but
                            // emitted with edit mode on and the caller's switch flag;
                            // updateMediaMenu passes true.
                            val items = if (request.isBlank) {
                                listOf(
                                    getOrCreateItem(EditorMenuItem.SplitButton()),
                                    getOrCreateItem(EditorMenuItem.CutFromNowButton()),
                                    getOrCreateItem(EditorMenuItem.CutUntilNowButton()),
                                    getOrCreateItem(EditorMenuItem.DeleteButton()),
                                    getOrCreateItem(EditorMenuItem.EditorMenuButton(EditorMenuType.TRACK_MOTION)),
                                    getOrCreateItem(EditorMenuItem.AdjustMenuButton(EditorMenuType.CUSTOM_FILTER)),
                                    getOrCreateItem(EditorMenuItem.EditorMenuButton(EditorMenuType.FILTER)),
                                    getOrCreateItem(EditorMenuItem.EditorMenuButton(EditorMenuType.CANVAS_BACKGROUND)),
                                    getOrCreateItem(EditorMenuItem.EditorMenuButton(EditorMenuType.MEDIA_MASK)),
                                    getOrCreateItem(EditorMenuItem.EditorMenuButton(EditorMenuType.CANVAS_SCALE)),
                                    getOrCreateItem(EditorMenuItem.EditorMenuButton(EditorMenuType.CANVAS_ROTATE)),
                                    getOrCreateItem(EditorMenuItem.ReplaceTabButton())
                                )
                            } else {
                                mutableListOf<EditorMenuItem>().apply {
                                    val importButton = getOrCreateItem(EditorMenuItem.StickerImportButton())
                                    addAll(
                                        listOf(
                                            getOrCreateItem(EditorMenuItem.SplitButton()),
                                            getOrCreateItem(EditorMenuItem.CutFromNowButton()),
                                            getOrCreateItem(EditorMenuItem.CutUntilNowButton()),
                                            getOrCreateItem(EditorMenuItem.EditorMenuButton(EditorMenuType.MEDIA_SPEED)),
                                            getOrCreateItem(EditorMenuItem.EditorMenuButton(EditorMenuType.MEDIA_AUDIO_AMPLIFICATION)),
                                            getOrCreateItem(EditorMenuItem.DeleteButton()),
                                            getOrCreateItem(EditorMenuItem.VoiceChangerMenuButton(EditorMenuType.VOICE_CHANGE)),
                                            getOrCreateItem(EditorMenuItem.EditorMenuButton(EditorMenuType.TRACK_MOTION)),
                                            getOrCreateItem(EditorMenuItem.AdjustMenuButton(EditorMenuType.CUSTOM_FILTER)),
                                            getOrCreateItem(EditorMenuItem.EditorMenuButton(EditorMenuType.FILTER)),
                                            getOrCreateItem(EditorMenuItem.EditorMenuButton(EditorMenuType.CANVAS_BACKGROUND)),
                                            getOrCreateItem(EditorMenuItem.EditorMenuButton(EditorMenuType.MEDIA_MASK)),
                                            getOrCreateItem(EditorMenuItem.EditorMenuButton(EditorMenuType.CANVAS_SCALE)),
                                            getOrCreateItem(EditorMenuItem.CopyButton()),
                                            getOrCreateItem(EditorMenuItem.FreezeButton()),
                                            getOrCreateItem(EditorMenuItem.ReversePlayButton()),
                                            getOrCreateItem(EditorMenuItem.EditorMenuButton(EditorMenuType.CANVAS_ROTATE)),
                                            getOrCreateItem(EditorMenuItem.ReplaceTabButton()),
                                            importButton
                                        )
                                    )

                                    if (!DebugSettings.isDebugMode()) {
                                        remove(importButton)
                                    }
                                }
                            }

                            currentState = SubMenuListData(
                                items = items,
                                isEditMode = true,
                                isSwitchRvDecoration = request.isSwitchRvDecoration()
                            )
                            emitState(currentState)
                        }

                        is KeyFrameMenuRequest -> {
                            // As with video, hasKeyFrame picks delete over add, and the button is
                            // placed last.
                            val keyFrameButton = if (request.hasKeyFrame) {
                                getOrCreateItem(EditorMenuItem.KeyframeDeleteButton())
                            } else {
                                getOrCreateItem(EditorMenuItem.KeyframeAddButton())
                            }
                            // Built at depth two, unlike the depth-one button in the TEXT/STICKER
                            // list. Its state follows the request's TTS flag.
                            val ttsButton = createTtsItem(request, DepthLevel.DEPTH_2)
                            // The animation button is listed only when the duration is at least
                            // AnimationModel.minDuration.
                            val items = if (request.duration >= AnimationModel.minDuration) {
                                listOf(
                                    getOrCreateItem(EditorMenuItem.MediaEditButton()),
                                    getOrCreateItem(EditorMenuItem.AnimationButton()),
                                    getOrCreateItem(EditorMenuItem.CutFromNowTabButton()),
                                    getOrCreateItem(EditorMenuItem.CutUntilNowTabButton()),
                                    getOrCreateItem(EditorMenuItem.SplitTabButton()),
                                    getOrCreateItem(EditorMenuItem.DeleteAltButton()),
                                    getOrCreateItem(EditorMenuItem.CopyTabButton()),
                                    ttsButton,
                                    keyFrameButton,
                                )
                            } else {
                                listOf(
                                    getOrCreateItem(EditorMenuItem.MediaEditButton()),
                                    getOrCreateItem(EditorMenuItem.CutFromNowTabButton()),
                                    getOrCreateItem(EditorMenuItem.CutUntilNowTabButton()),
                                    getOrCreateItem(EditorMenuItem.SplitTabButton()),
                                    getOrCreateItem(EditorMenuItem.DeleteAltButton()),
                                    getOrCreateItem(EditorMenuItem.CopyTabButton()),
                                    ttsButton,
                                    keyFrameButton,
                                )
                            }

                            // Edit mode and the switch flag are on; addExtraDecoration keeps its
                            // default.
                            currentState = SubMenuListData(items = items, isEditMode = true, isSwitchRvDecoration = true)
                            emitState(currentState)
                        }

                        is ImageMenuRequest -> {
                            val keyFrameButton = if (request.hasKeyFrame) {
                                getOrCreateItem(EditorMenuItem.KeyframeDeleteButton())
                            } else {
                                getOrCreateItem(EditorMenuItem.KeyframeAddButton())
                            }
                            // The chromakey button is listed only when the request allows it;
                            // otherwise listOfNotNull drops the null. For example, a short image
                            // without chromakey gets seven buttons, and a long one with chromakey
                            // gets nine.
                            val chromakeyButton = if (request.supportsChromakey()) {
                                getOrCreateItem(EditorMenuItem.ChromakeyAltButton())
                            } else {
                                null
                            }
                            val items = if (request.duration >= AnimationModel.minDuration) {
                                listOfNotNull(
                                    getOrCreateItem(EditorMenuItem.MediaEditButton()),
                                    getOrCreateItem(EditorMenuItem.AnimationButton()),
                                    getOrCreateItem(EditorMenuItem.CutFromNowTabButton()),
                                    getOrCreateItem(EditorMenuItem.CutUntilNowTabButton()),
                                    getOrCreateItem(EditorMenuItem.SplitTabButton()),
                                    getOrCreateItem(EditorMenuItem.DeleteAltButton()),
                                    getOrCreateItem(EditorMenuItem.CopyTabButton()),
                                    keyFrameButton,
                                    chromakeyButton
                                )
                            } else {
                                listOfNotNull(
                                    getOrCreateItem(EditorMenuItem.MediaEditButton()),
                                    getOrCreateItem(EditorMenuItem.CutFromNowTabButton()),
                                    getOrCreateItem(EditorMenuItem.CutUntilNowTabButton()),
                                    getOrCreateItem(EditorMenuItem.SplitTabButton()),
                                    getOrCreateItem(EditorMenuItem.DeleteAltButton()),
                                    getOrCreateItem(EditorMenuItem.CopyTabButton()),
                                    keyFrameButton,
                                    chromakeyButton
                                )
                            }

                            currentState = SubMenuListData(
                                items = items,
                                isEditMode = true,
                                isSwitchRvDecoration = true,
                                addExtraDecoration = false
                            )
                            emitState(currentState)
                        }

                        is MosaicMenuRequest -> {
                            // Mosaic always lists a keyframe button fourth: delete when a keyframe
                            // exists, add otherwise. No animation or TTS button appears.
                            val items = if (request.hasKeyFrame) {
                                listOf(
                                    getOrCreateItem(EditorMenuItem.MediaEditButton()),
                                    getOrCreateItem(EditorMenuItem.CutFromNowTabButton()),
                                    getOrCreateItem(EditorMenuItem.CutUntilNowTabButton()),
                                    getOrCreateItem(EditorMenuItem.KeyframeDeleteButton()),
                                    getOrCreateItem(EditorMenuItem.SplitTabButton()),
                                    getOrCreateItem(EditorMenuItem.DeleteAltButton()),
                                    getOrCreateItem(EditorMenuItem.CopyTabButton()),
                                )
                            } else {
                                listOf(
                                    getOrCreateItem(EditorMenuItem.MediaEditButton()),
                                    getOrCreateItem(EditorMenuItem.CutFromNowTabButton()),
                                    getOrCreateItem(EditorMenuItem.CutUntilNowTabButton()),
                                    getOrCreateItem(EditorMenuItem.KeyframeAddButton()),
                                    getOrCreateItem(EditorMenuItem.SplitTabButton()),
                                    getOrCreateItem(EditorMenuItem.DeleteAltButton()),
                                    getOrCreateItem(EditorMenuItem.CopyTabButton()),
                                )
                            }

                            currentState = SubMenuListData(items = items, isEditMode = true, isSwitchRvDecoration = true, addExtraDecoration = false)

                            emitState(currentState)
                        }

                        is ClearKeyFrameRequest -> {
                            // Found by type, not by id. The delete button is replaced by the
                            // cached add button in the same slot, and the state's other flags are
                            // kept. For example, in the mosaic list with a keyframe, index 3
                            // changes from delete to add.
                            val index = currentState.items.indexOfFirst { it is EditorMenuItem.KeyframeDeleteButton }

                            if (index != -1) {
                                val mutableItems = currentState.items.toMutableList()

                                mutableItems.removeAt(index)
                                mutableItems.add(index, getOrCreateItem(EditorMenuItem.KeyframeAddButton()))

                                currentState =
                                    SubMenuListData(
                                        items = mutableItems,
                                        isEditMode = currentState.isEditMode,
                                        isSwitchRvDecoration = currentState.isSwitchRvDecoration,
                                        addExtraDecoration = currentState.addExtraDecoration)

                                emitState(currentState)
                            } else {
                                // With no delete button listed, the state is left alone and
                                // nothing is emitted.
                                return@doOnNext
                            }
                        }

                        is MenuRequest.ResetStateRequest -> {
                            // The empty list has edit mode off, so isSelectedMenuEnabled reads
                            // false until the next list arrives.
                            emitState(SubMenuListData(items = emptyList(), isEditMode = false))
                        }

                        is ResetKeyFrameRequest -> {
                            // The reverse swap: a listed add button becomes the delete button at
                            // the same index, and the other flags are kept.
                            val index = currentState.items.indexOfFirst { it is EditorMenuItem.KeyframeAddButton }

                            if (index != -1) {
                                val mutableItems = currentState.items.toMutableList()

                                mutableItems.removeAt(index)
                                mutableItems.add(index, getOrCreateItem(EditorMenuItem.KeyframeDeleteButton()))

                                currentState =
                                    SubMenuListData(
                                        items = mutableItems,
                                        isEditMode = currentState.isEditMode,
                                        isSwitchRvDecoration = currentState.isSwitchRvDecoration,
                                        addExtraDecoration = currentState.addExtraDecoration)

                                emitState(currentState)
                            } else {
                                // With no add button listed, nothing changes and nothing is
                                // emitted.
                                return@doOnNext
                            }
                        }
                    }
                }
                .subscribe()
            // Kept so that disposeSubscriptions can stop request handling.
            subscription.addTo(subscriptions)
        }

        /**
         * Returns at once. The request is handled later on the single thread, in the order it was
         * submitted.
         */
        fun submit(request: MenuRequest) {
            requestSubject.onNext(request)
        }

        /**
         * After this, submitted requests reach no subscriber and are dropped.
         */
        fun disposeSubscriptions() {
            subscriptions.dispose()
        }

        fun resetState() {
            // This queues an empty list through requestSubject, and it leaves currentState as it
            // was. A later select or deselect request therefore re-emits the earlier items.
            submit(MenuRequest.ResetStateRequest())
        }

        // 같은 id의 아이템은 한 번만 만들고 재사용한다
        private fun getOrCreateItem(item: EditorMenuItem): EditorMenuItem {
            // The first item seen for an id is stored and returned from then on. The argument of a
            // later call is discarded, along with any label it carried.
            if (menuItemMap[item.id] != null) {
                return menuItemMap[item.id]!!
            }

            menuItemMap[item.id] = item

            return menuItemMap[item.id]!!
        }

        /**
         * Accepts only requests that implement TtsMenuInfo. The label is a string resource
         * formatted with the request's ttsUsedLimit, for example 15000 for a MenuTypeRequest left
         * at its defaults.
         */
        private fun createTtsItem(request: TtsMenuInfo, depth: DepthLevel): EditorMenuItem {
            val result = getOrCreateItem(EditorMenuItem.TextTtsButton(depth))

            // This disables the item and sets the limit message when TTS is unavailable, and
            // enables it and clears the label otherwise.
            if (!request.isTtsEnabled()) {
                result.isEnabled = false
                result.label = String.format(
                    StuckyiApplication.getContext().getString(R.string.text_tts_word_excess_error_toast_desc),
                    request.ttsUsedLimit
                )
            } else {
                result.isEnabled = true
                result.label = null
            }

            return result
        }

        /**
         * Called only from the request thread; the view model's subscriber moves each list to the
         * main thread.
         */
        private fun emitState(state: SubMenuListData) {
            resultSubject.onNext(state)
        }

        /**
         * Each subclass carries only what its branch in the handler reads, and the handler picks
         * the branch with a when on the subclass type.
         */
        sealed class MenuRequest {
            /**
             * Defaults are not blank, TTS on and a limit of 15000. isBlank matters only for
             * MEDIA_TRIM, and the TTS fields only for TEXT and STICKER.
             */
            class MenuTypeRequest(
                val type: EditorMenuType,
                val isBlank: Boolean = false,
                private val enableTtsMenu: Boolean = true,
                override val ttsUsedLimit: Int = 15000
            ) : MenuRequest(), TtsMenuInfo {
                override fun isTtsEnabled(): Boolean {
                    return enableTtsMenu
                }
            }

            /**
             * duration is compared with AnimationModel.minDuration to decide whether the animation
             * button appears.
             */
            class KeyFrameMenuRequest(
                val duration: Long,
                val hasKeyFrame: Boolean,
                private val enableTtsMenu: Boolean,
                override val ttsUsedLimit: Int
            ) : MenuRequest(), TtsMenuInfo {
                override fun isTtsEnabled(): Boolean {
                    return enableTtsMenu
                }
            }

            /**
             * Uses the same duration rule as KeyFrameMenuRequest but has no TTS fields.
             * supportsChromakey decides whether the chromakey button is listed.
             */
            class ImageMenuRequest(
                val duration: Long,
                val hasKeyFrame: Boolean,
                private val supportChromakey: Boolean
            ) : MenuRequest() {
                fun supportsChromakey() = supportChromakey
            }

            class MosaicMenuRequest(
                val hasKeyFrame: Boolean
            ) : MenuRequest()

            /**
             * isTts decides whether the TTS button is inserted; the other two values set its state
             * and message.
             */
            class TtsMenuRequest(
                val isTts: Boolean,
                private val enableTtsMenu: Boolean,
                override val ttsUsedLimit: Int
            ) : MenuRequest(), TtsMenuInfo {
                override fun isTtsEnabled(): Boolean {
                    return enableTtsMenu
                }
            }

            class VideoMenuRequest(
                val hasKeyFrame: Boolean
            ) : MenuRequest()

            /**
             * switchRvDecoration is copied into the emitted state's isSwitchRvDecoration.
             */
            class MediaTrimMenuRequest(
                private val switchRvDecoration: Boolean,
                val isBlank: Boolean
            ) : MenuRequest() {
                fun isSwitchRvDecoration() = switchRvDecoration
            }

            /**
             * The four toggle requests use only each item's id to find the cached button and, in
             * the select forms, the item's label.
             */
            class MenuSelectRequest(val item: EditorMenuItem) : MenuRequest()
            class MenuDeselectRequest(val item: EditorMenuItem) : MenuRequest()
            class MenuSelectionsRequest(val items: List<EditorMenuItem>) : MenuRequest()
            class MenuDeselectionsRequest(val items: List<EditorMenuItem>) : MenuRequest()
            /**
             * effectRenderType picks the fill or fit button at the end of the effect list.
             */
            class EffectLayerMenuRequest(
                val effectRenderType: EffectDrawLayerType,
                needDetection: Boolean
            ) : MenuRequest()

            /**
             * ClearKeyFrameRequest swaps delete for add, ResetKeyFrameRequest swaps add for
             * delete, and ResetStateRequest emits an empty list.
             */
            class ClearKeyFrameRequest : MenuRequest()
            class ResetKeyFrameRequest : MenuRequest()
            class ResetStateRequest : MenuRequest()
        }

        /**
         * Implemented by the three requests whose lists can hold a TTS button; createTtsItem reads
         * only these two members.
         */
        interface TtsMenuInfo {
            fun isTtsEnabled(): Boolean
            val ttsUsedLimit: Int
        }
    }
}
