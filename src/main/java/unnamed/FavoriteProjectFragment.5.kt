package unnamed

import android.util.Log
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import unnamed.Relay
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.common.component.util.KeyboardHeightPopup
import com.quavetia.stuckyi.common.component.util.KeyboardUtils
import com.quavetia.stuckyi.common.downloader.MediaDownloadManager
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.data.api.model.bridge.BridgeView
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.extension.toMicroseconds
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustFragment
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.DecorationChangeType
import com.quavetia.stuckyi.presentation.viewmodel.DecorationTextState
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.presentation.viewmodel.isApplyAllTooltipNeeded
import com.quavetia.stuckyi.ui.decoration.DecorationDisplayObjectFactory
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import com.quavetia.stuckyi.ui.decoration.view.addDecoration
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject

class FavoriteProjectFragment : DaggerFragment(), KeyboardHeightPopup.KeyboardHeightListener {

  private var hasEditorData: Boolean = false

  @Inject
  lateinit var viewModelFactory: FilterViewModel

  @Inject
  lateinit var decorationViewModel: TextEditorViewModel

  @Inject
  lateinit var bridge: BridgeViewModel

  @Inject
  lateinit var navigator: Navigator

  private var binding: FragmentFavoriteProjectBinding? = null

  private var favoriteController: FavoriteController? = null

  private val disposables = CompositeDisposable()

  private var requestCounter = AtomicLong(0L)

  val editViewModel by activityViewModels<EditorViewModel2>()

  private val defaultHeight: Int

  private val stickerApplySubject: Relay<Triple<Pair<String, Sticker>, Boolean, Long>>
  private val previewTimeSubject: Relay<Long>
  private val decorationEvents: PublishSubject<DecorationTextState>
  private val previewDisposables: CompositeDisposable
  private val soundDownloadSubject: Relay<Pair<CommonSoundData, MediaDownloadManager.DownloadStatus>>
  private val bridgeDisposables: CompositeDisposable
  private val durationSubject: Relay<Long>
  private val keyboardVisibleSubject: Relay<Boolean>
  private var gestureHandler: KeyboardHeightPopup? = null

  private var lastY: Float = 0f
  private var touchDownY: Float = 0f
  private var audioController: AudioPlayer? = null
  private var applyDisposable: Disposable? = null

  private var unitExpire: (() -> Unit)? = null

  private fun logEffectSelectionError(throwable: Throwable) {
    throwable.printStackTrace()
  }

  private fun loadBridge(bridgeView: BridgeView, pair: Pair<BridgeView, Long>) =
    pair.let { (view, timeUs) ->
      downloadManager.downloadBridge(bridgeView, timeUs)
        .Q { event -> event.isFinished }
        .S()
        .l {
          favoriteViewModel.updateItemState(StoreItemType.BRIDGE, view.id, StoreSelectionItem.DownloadState.FAILED)
        }
    }

  private fun showEffectAdjust(sessionId: Int, groupTrim: GroupTrim) {
    // Any open adjust fragment is removed first, so only one sits on the back stack.
    hideAdjustFragment()
    val overlayData = (groupTrim.source.trimList.first() as KuruSceneTrim).source.stickerItems.first().owner
    requireBinding().adjustLayoutFragment.show()
    val visibilityItem = EffectAdjustFragment.createDefault(
      sessionId,
      overlayData.stickerId,
      editViewModel.isCurrentDraftReady()
    )
    // sliderConfigs take precedence over the two sliderMeta fields.
    val sliderItems = if (overlayData.sliderConfigs != null) {
      effectAdjustViewModel.createAdjustItems(overlayData.sliderConfigs)
    } else {
      effectAdjustViewModel.createSliderItems(
        overlayData.sliderMeta,
        overlayData.sliderMeta2
      )
    }
    effectAdjustViewModel.buildStickerAdjustItems(
      overlayData.stickerId,
      sliderItems
    )?.let {
      // Sticker-specific items go only to the fragment's list. setAdjustItems receives the base
      // slider items.
      visibilityItem.adjustItems.addAll(it)
    }
    effectAdjustViewModel.setAdjustItems(sliderItems)

    childFragmentManager.beginTransaction()
      .setCustomAnimations(
        R.anim.slide_from_bottom_200,
        R.anim.slide_to_bottom_200,
        R.anim.slide_from_bottom_200,
        R.anim.slide_to_bottom_200
      )
      .add(
        requireBinding().adjustLayoutFragment.id,
        visibilityItem,
        "EffectAdjustmentFragment"
      )
      .addToBackStack("EffectAdjustmentFragment")
      .commit()
  }

  // Replays the sound when it is the first item of the selected package
  private fun replaySelectedSound(data: CommonSoundData): Boolean {
    // This only handles the case where the selected group is a Package whose first item is a
    // SoundView with the same id. It returns false otherwise so the caller can handle the sound.
    val packageItem = favoriteViewModel.selectedGroupItem as? StoreSelectionItem.Package ?: return false
    val firstItem = packageItem.items.firstOrNull() as? PackageItem ?: return false
    val soundView = (firstItem as? SoundPackageItem)?.soundData as? SoundView ?: return false
    if (soundView.id != data.id) {
      return false
    }
    resetSoundSelection()
    // The previous player is stopped and released before a new trim may create a replacement.
    audioController?.stop()
    audioController?.release()
    // A missing total duration gives a zero-length trim.
    val durationUs = soundView.totalDuration?.toMicroseconds() ?: 0L
    val path = audioRepository.getSourceFilePath(soundView)
    editViewModel.addAudioTrim(
      System.currentTimeMillis(),
      path,
      soundView.name ?: "",
      favoriteViewModel.pendingSyncStart,
      durationUs,
      0L,
      durationUs,
      durationUs,
      1.0,
      false,
      false,
      AudioTrim.AudioType.NONE,
      AudioTrim.AudioType.NONE.color,
      internalSourceType = soundView.internalSourceType ?: AudioTrim.InternalSourceType.NONE,
      epidemicRecordingId = soundView.epidemicRecordingId,
      onTrimCreated = { trim: AudioTrim ->
        favoriteViewModel.setAudioTrim(trim)
        if (lifecycle.currentState == Lifecycle.State.RESUMED &&
          favoriteViewModel.currentStoreType == StoreItemType.SOUND
        ) {
          audioController = AudioPlayer(path, trim, fileCachePaths)
          audioController?.start()
        } else {
          favoriteViewModel.audioTrimReadySubject.onNext(Unit)
        }
      }
    )
    return true
  }

  private fun bindColorPicker() {
    requireBinding().colorPicker.run {
      disposables += onColorChangedSubject
        .filter { isColorPickerVisible() }
        .subscribe(
          {
            applyTextColor(it)
          },
          Throwable::printStackTrace
        )
    }
  }

  private fun onEffectPreviewChanged(request: Unit) {
    if (editViewModel.isPlayerReady2()) {
      editViewModel.setPlaybackLocked()
    }
    // Without a primary group trim, only the playback lock is applied and the range is left
    // unchanged.
    val groupTrim = favoriteViewModel.primaryGroupTrim
    groupTrim?.let {
      // This expects a non-empty trim list whose first entry is a KuruSceneTrim with at least one
      // sticker item. The cast or first() throws otherwise.
      val sticker = (it.source.trimList.first() as KuruSceneTrim).source.stickerItems.first().owner
      // The sticker length is in ms and is converted to µs. Anything under one second is previewed
      // for 3 seconds, e.g. 500 ms becomes 500_000 µs and then 3_000_000 µs.
      val adjustTimeUs = sticker.maxSequenceDurationMs * 1000L
      val timeUs = when {
        adjustTimeUs < 1_000_000L -> 3_000_000L
        else -> adjustTimeUs
      }
      // The playback range ends one frame before start + timeUs. Example: 2_000_000 + 3_000_000 -
      // ONE_FRAME_DURATION. requestCounter keeps that end value.
      requestCounter.set(favoriteViewModel.pendingSyncStart + timeUs - TrimConstant.ONE_FRAME_DURATION)
      editViewModel.setPlaybackRange(
        start = favoriteViewModel.pendingSyncStart,
        end = requestCounter.get()
      )
    }
  }

  private fun showKeyboardLayout() {
    // This avoids re-requesting focus and emitting a second true while the layout is already
    // visible.
    if (requireBinding().keyboardLayout.visibility == View.VISIBLE) {
      return
    }
    requireBinding().keyboardLayout.show()
    requireBinding().editText.requestFocus()
    KeyboardUtils.showKeyboard(requireContext(), requireBinding().editText)
    keyboardVisibleSubject.accept(true)
  }

  private fun applySticker(stickerPath: String, sticker: Sticker, timeUs: Long): Boolean {
    // Leaving the sticker store discards queued decoration trims, and nothing is applied.
    if (favoriteViewModel.selectedStoreType != StoreItemType.STICKER) {
      favoriteViewModel.decorationTrimQueue.clear()
      return false
    }
    if (!decorationViewModel.addedStickerData.isEnable) {
      Log.w("FavoriteProjectFragment", "applySticker addedStickerData.isEnable false. return.")
      return false
    }
    Log.d("FavoriteProjectFragment", "applySticker ${sticker.stickerId}")
    val layoutDeco = requireBinding().layoutDeco
    val decorationType = DecorationType.IMAGE
    layoutDeco.setDecorationMode(
      decorationType,
      DecorationLayout.TransformMode.DELETE_TRANSFORM_ON,
      DecorationLayout.GuideVisibility.INVISIBLE
    )
    val stickerData = decorationViewModel.addedStickerData
    val consumeCenter: Boolean
    // In add mode the previous current item is committed with addItem and a new item takes its
    // place.
    if (stickerData.isAddMode) {
      val newItem = DecorationImageItem.create()
      // The old item's preview path is removed before that item is committed.
      stickerData.currentItem?.removePreviewPath()
      // This is checked before the new tag is added. The first sticker keeps its default position,
      // and later ones get nextCenterPosition.
      consumeCenter = stickerData.tags.isNotEmpty()
      if (consumeCenter) {
        newItem.setConsumingCenterPosition(
          stickerData.nextCenterPosition(
            editViewModel.videoSize.width,
            editViewModel.videoSize.height,
            decorationViewModel.itemSpacing
          )
        )
      }
      stickerData.tags.add(newItem.tag)
      stickerData.currentItem?.let { stickerData.addItem(it) }
      stickerData.currentItem = newItem
    } else {
      consumeCenter = false
    }
    sticker.updateScale(editViewModel.videoSize)
    stickerData.currentItem?.setPreviewStickerData(stickerPath, sticker, timeUs)
    editViewModel.changeDecorationType(decorationType)
    sticker.fixStretchTypeOnSequenceSticker(true)
    val item = decorationViewModel.addedStickerData.currentItem ?: return false
    requireBinding().layoutDeco.addDecoration(
      item,
      true,
      false,
      Runnable { addStickerTrim(item, sticker) },
      consumeCenterPosition = consumeCenter,
      animate = true
    )
    return true
  }

  private fun isColorPickerVisible() = requireBinding().colorPickerLayout.visibility == View.VISIBLE

  private fun logEffectPreviewError(throwable: Throwable) {
    throwable.printStackTrace()
  }

  private fun showApplyAllTooltipIfNeeded() {
    if (editViewModel.isApplyAllTooltipNeeded()) {
      // Deferred with post, so the anchor's window location is read after pending layout.
      binding?.applyToAllLayout?.post { showApplyAllTooltip() }
    }
  }

  private fun addStickerTrim(item: DecorationImageItem, resultSticker: Sticker) {
    // The call returns without adding a trim if the item view or its display object cannot be
    // found.
    val itemView = requireBinding().layoutDeco.findItemView(item.tag) ?: return
    val displayObject = DecorationDisplayObjectFactory.createDisplayObject(
      itemView,
      editViewModel.videoSize.width,
      editViewModel.videoSize.height,
      requireBinding().layoutDeco.viewWidth,
      requireBinding().layoutDeco.viewHeight
    ) ?: return
    Log.d("FavoriteProjectFragment", "applySticker add trim: ${resultSticker.stickerId}")
    editViewModel.addDecorationTrim(
      displayObject,
      item,
      null to true,
      null to true,
      null,
      durationUs = item.totalDurationUs,
      autoSelect = true,
      isTemplate = false,
      isFixed = false,
      notify = true,
      onTrimAdded = { trim: Trim<*> ->
        requireBinding().layoutDeco.mCaptureTrim = trim
        onSeekTo()
        favoriteViewModel.decorationTrimQueue.add(trim as DecorationTrim)
      }
    )
  }

  private fun applyTextColor(data: Pair<Int, Float>) {
      // Only the color is used; the Float half of the pair is ignored.
      val color = data.first
      val targetItem = decorationViewModel.selectedTextItem?.apply {
        with(textStyle) {
          this.mTextColor = color
          this.updateSpan()
        }
      }
      // A change event is emitted only when a text item is selected.
      targetItem?.let {
        decorationEvents.onNext(DecorationTextState(it, DecorationChangeType.PROPERTY_CHANGED))
      }
  }

  private fun bindFavoriteObservers() {
    with(favoriteViewModel) {
      requireBinding().favoriteView.setOnFavoriteChangedListener { isFavorite ->
        val selectionItem = favoriteViewModel.selectedGroupItem
        // With no selected group item, the toggle applies to the pending effect item. It is
        // ignored if there is none.
        if (selectionItem != null) {
          toggleFavorite(selectionItem, isFavorite, FavoriteToastNotifier(this@FavoriteProjectFragment))
        } else {
          pendingEffectItem?.let { pending ->
            if (isFavorite) {
              itemFavoriteRepository.add(pending.itemIdValue, pending.type)
            } else {
              itemFavoriteRepository.remove(pending.itemIdValue, pending.type)
            }
          }
        }
      }
      packageItemsSubject
        .toObservable()
        .subscribeOn(Schedulers.io())
        .subscribe(
          { selectionItems -> handleSelectionList(selectionItems) },
          Throwable::printStackTrace
        ).addTo(disposables)
      favoriteSyncer.updates
        .subscribeOn(Schedulers.io())
        .subscribe(
          { updateFavoriteView(it) },
          Throwable::printStackTrace
        ).addTo(disposables)
    }
  }

  private fun onBridgeDownloaded(event: MediaDownloadManager.DownloadEvent) {
    val result = event.result
    // A non-null result other than -1L is the bridge duration. A null or -1L result marks the
    // bridge item FAILED.
    if (result != null && (result as Long) != -1L) {
      durationSubject.accept(result)
      return
    }
    favoriteViewModel.updateItemState(StoreItemType.BRIDGE, event.id, StoreSelectionItem.DownloadState.FAILED)
  }

  private fun showApplyAllTooltip() {
    binding?.applyToAllLayout?.let { anchor ->
      val location = IntArray(2)
      anchor.getLocationInWindow(location)
      // The bubble is raised 3dp above the anchor's top edge. It shows for 1500 ms and runs
      // unitExpire on both click and dismiss.
      location[1] -= displayUtil.dpToPx(3.0f)
      editViewModel.toastSubject.onNext(
        ToastDisplay(
          true,
          ToastDisplay.Style.BUBBLE,
          getString(R.string.apply_to_all_tooltip_desc),
          displayUtil.dpToPx(12.0f),
          location[1],
          1500L,
          ToastDisplay.ArrowPosition.LEFT,
          displayUtil.dpToPx(11.0f),
          onClick = unitExpire,
          onDismiss = unitExpire,
          isBelowAnchor = true,
          isCancelable = false
        )
      )
    }
  }

  companion object {
    fun newInstance() = FavoriteProjectFragment()
  }
}
