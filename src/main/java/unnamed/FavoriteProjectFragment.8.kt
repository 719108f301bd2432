package unnamed

import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChangeEvents
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.util.KeyboardHeightPopup
import com.quavetia.stuckyi.common.downloader.DownloadTask
import com.quavetia.stuckyi.common.downloader.MediaDownloadManager
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel
import com.quavetia.stuckyi.presentation.viewmodel.DecorationChangeType
import com.quavetia.stuckyi.presentation.viewmodel.DecorationTextState
import com.quavetia.stuckyi.ui.decoration.DecorationDisplayObjectFactory
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CollageTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import com.quavetia.stuckyi.ui.decoration.view.addDecorationView
import com.quavetia.stuckyi.ui.decoration.view.invokeForTag

import dagger.android.support.DaggerFragment

import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import javax.inject.Inject

class FavoriteProjectFragment : DaggerFragment(), KeyboardHeightPopup.KeyboardHeightListener {

    companion object {

        private val DEFAULT_MARGIN_PX = 26.0f.dpToPx(StuckyiApplication.getContext()).toInt()

        fun newInstance() = FavoriteProjectFragment()
    }

    private var translationOffset = 0f

    private var soundController: SoundController? = null

    private var selectedPosition: Int? = null

    @Inject
    lateinit var navigator: AnalyticsExecutor

    @Inject
    lateinit var bridge: BridgeViewModel

    private val compositeDisposable = CompositeDisposable()

    /**
     * Lazy, so requireActivity runs only on first use, after the fragment is attached.
     */
    private val keyboardHeightPopup by lazy { KeyboardHeightPopup(requireActivity()) }

    private val durationSubject = BehaviorSubject.create<Long>()

    private var applyDisposable: Disposable? = null

    private var binding: FragmentFavoriteProjectBinding? = null

    private var itemAdapter: FavoriteItemAdapter? = null

    /**
     * Events sent before subscription are lost, unlike the BehaviorSubjects, which replay the
     * latest value.
     */
    private val decorationEvents = PublishSubject.create<DecorationTextState>()

    private val soundSubject = BehaviorSubject.create<Pair<CommonSoundData, MediaDownloadManager.SoundSourceData>>()

    private val soundDisposables = CompositeDisposable()

    private fun observeTextChanges() {
        val onTextChanged: (DecorationTextState) -> Unit = { action ->
            binding?.layoutDeco?.post {
                (action.item.textStyle as? CaptionTextStyle)?.let {
                    // Caption text is re-wrapped; collage text is also measured against the
                    // original media size.
                    action.item.text = it.newLineText(action.item.text)
                }
                (action.item.textStyle as? CollageTextStyle)?.let {
                    action.item.text = it.calcRectAndNewLineText(action.item.text,
                            editViewModel.originalSize.width, editViewModel.originalSize.height)
                }
                binding?.layoutDeco?.addDecorationView(action.item, true, action.isNew, Runnable {
                    // Sync the trim's transform with the laid-out collage text view
                    if (action.item.textStyle is CollageTextStyle) {
                        binding?.layoutDeco?.findDecorationView(action.item.tag)?.let { view ->
                            val style = action.item.textStyle as CollageTextStyle
                            val displayObject = DecorationDisplayObjectFactory.createFromView(view,
                                    editViewModel.originalSize.width, editViewModel.originalSize.height,
                                    requireBinding().layoutDeco.viewWidth, requireBinding().layoutDeco.viewHeight,
                                    {
                                        // A container width of zero or less falls back to the
                                        // view's measured width, as does the height below.
                                        style.decorationHelper.containerSize.takeIf { it.width > 0f }?.width
                                                ?: view.measuredWidth.toFloat()
                                    },
                                    {
                                        style.decorationHelper.containerSize.takeIf { it.height > 0f }?.height
                                                ?: view.measuredHeight.toFloat()
                                    })
                            displayObject?.let { transform ->
                                editViewModel.findDecorationByTag(action.item.tag)?.let { trim ->
                                    trim.source.displayObject = trim.source.displayObject.fromTransform(transform)
                                    // After the transform is copied from the laid-out view, the
                                    // trim is drawn as DRAWER until a later property change resets
                                    // it.
                                    trim.expressionType = TrimExpressionType.DRAWER
                                    refreshDecorationBridge()
                                }
                            }
                        }
                    }
                }, isPreview = false, isEdit = true, isTextOnly = true)
            }
        }

        // Debounce keeps only the last event of a burst arriving within 16 ms, so earlier events
        // in the burst are dropped. Debounce emits off the main thread, hence observeOn before
        // touching views, and the filter drops events after the binding is released.
        decorationEvents
                .debounce(16L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter { binding != null }
                .subscribe({ action ->
                    when (action.type) {
                        DecorationChangeType.TEXT_CHANGED -> {
                            onTextChanged(action)
                            favoriteViewModel.updateEditingFlag()
                        }
                        DecorationChangeType.TEXTSTYLE_CHANGED -> {
                        }
                        DecorationChangeType.PROPERTY_CHANGED -> {
                            // A property edit turns a DRAWER trim back into VIEW, undoing what the
                            // collage layout callback set.
                            editViewModel.findDecorationByTag(action.item.tag)
                                    ?.takeIf { it.expressionType == TrimExpressionType.DRAWER }
                                    ?.let { trim ->
                                        trim.expressionType = TrimExpressionType.VIEW
                                        refreshDecorationBridge()
                                    }
                            // Posted so the preview view is re-added after the current layout
                            // pass. The binding is checked again because it may be gone by then.
                            requireBinding().layoutDeco.post {
                                binding?.layoutDeco?.addDecorationView(action.item, true, false, null,
                                        isPreview = true, isEdit = false, isTextOnly = false)
                            }
                        }
                        else -> {
                        }
                    }
                }, Throwable::printStackTrace)
                .addTo(compositeDisposable)

        requireBinding().editText.setBackPressListener {
            clearBridgeSubscription()
        }

        requireBinding().deleteLayout.clicks()
                .subscribe({ requireBinding().editText.text.clear() }, Throwable::printStackTrace)
                .addTo(compositeDisposable)

        requireBinding().textSubmitLayout.clicks()
                .subscribe({
                    hideKeyboardLayout()
                    setBridgePreviewing()
                }, Throwable::printStackTrace)
                .addTo(compositeDisposable)

        requireBinding().editText.textChangeEvents()
                .subscribe({ onEditTextChanged(it) }, Throwable::printStackTrace)
                .addTo(compositeDisposable)
    }

    private fun onStickerDurationChanged(item: StorePage.ItemPage, view: StickerV2View, duration: Long) {
        // Throws if the view has no sticker id.
        favoriteViewModel.selectSticker(item.itemType, view.stickerId!!, duration)
    }

    private fun addTextDecoration(item: DecorationTextItem) {
        if (binding == null) {
            return
        }
        val layoutDeco = requireBinding().layoutDeco
        // The text trim is added only once the decoration view is in place.
        layoutDeco.addDecorationView(item, true, false, Runnable { applyTextDecoration(item) }, isTextOnly = false)
    }

    private fun clearBridge() {
        // clearBridgeMaybe disposes again and checks mediaPlayInfo again; the result is ignored
        // apart from logging errors.
        applyDisposable?.dispose()
        if (favoriteViewModel.mediaPlayInfo != null) {
            clearBridgeMaybe()
                    .subscribe({ }, Throwable::printStackTrace)
                    .addTo(compositeDisposable)
        }
    }

    /**
     * Only the binding matters; the triple is ignored.
     */
    private fun isBindingReady(triple: Triple<Pair<String, Sticker>, Boolean, Long?>): Boolean {
        return binding != null
    }

    private fun toStickerPair(view: StickerV2View, duration: Long): Pair<StickerV2View, Long> {
        return view to duration
    }

    private fun applyTextDecoration(item: DecorationTextItem) {
        if (binding == null) {
            return
        }
        val layoutDeco = requireBinding().layoutDeco
        layoutDeco.invokeForTag(item.tag, DecorationType.TEXT) { _, displayObject ->
            editViewModel.addTextTrim(displayObject, item, null to true, null to true,
                    expressionType = expressionTypeOf(item),
                    select = true,
                    isPreview = false,
                    onAdded = { onTextDecorationAdded() })
        }
    }

    private fun hasText(triple: Triple<Pair<String, Sticker>, Boolean, Long?>): Boolean {
        val (pair, _) = triple
        return pair.first.isNotEmpty()
    }

    private fun downloadSticker(pair: Pair<StickerV2View, Long>): MaybeSource<*> {
        val (view, duration) = pair
        // Download start is reported only for a sticker with an id that is not yet downloaded; the
        // download call below runs in every case.
        if (!downloader.isDownloaded(view.stickerId, view.version) && view.stickerId != null) {
            favoriteViewModel.startStickerDownload(view.stickerId!!, duration)
        }
        // Emits only the first completed download status. If the stream ends without one, the
        // Maybe completes empty and doOnComplete marks the sticker FAILED; a successful emission
        // never triggers it.
        return downloader.downloadSticker(view, true, false, duration, DownloadTask.Priority.NONE)
                .filter { it.isCompleted }
                .firstElement()
                .doOnComplete {
                    view.stickerId?.let {
                        favoriteViewModel.updateStickerState(it, StorePage.ItemState.FAILED)
                    }
                }
    }

    private fun clearBridgeMaybe(): Maybe<Unit> {
        applyDisposable?.dispose()
        if (favoriteViewModel.mediaPlayInfo == null) {
            // With no media info there is nothing to restore, so the Maybe succeeds at once.
            return Maybe.just(Unit)
        }
        // Preview state and pause are applied eagerly, before the returned Maybe is subscribed.
        updatePreviewState(false)
        editViewModel.pause()
        // mediaPlayInfo is read again at subscription, not now. If it became null by then, the !!
        // throws and the error reaches onMediaRestoreFailed.
        return Maybe.fromCallable { favoriteViewModel.mediaPlayInfo!! }
                .flatMap { info -> editViewModel.restoreMedia(info.hash) }
                .doOnSuccess { info -> onMediaRestored(info) }
                .doOnError { e -> onMediaRestoreFailed(e) }
                .map { Unit }
    }

    private fun onStickerDownloaded(triple: Triple<Pair<String, Sticker>, Boolean, Long?>) {
        // Only the first component, the text and sticker pair, is used.
        val (pair) = triple
        favoriteViewModel.updateStickerState(pair.second.stickerId, StorePage.ItemState.DOWNLOADED)
    }

    private fun isSelectedSticker(triple: Triple<Pair<String, Sticker>, Boolean, Long?>): Boolean {
        val (pair) = triple
        val state = favoriteViewModel.uiState.value
        // With no selected index, the first item's sticker id is compared.
        val stickerId = (state.page as? StorePage)?.stickerIdAt(state.selectedIndex ?: 0)
        if (stickerId != null) {
            val (text, sticker) = pair
            return text.isNotEmpty() && stickerId == sticker.stickerId
        }
        return false
    }

    private fun onStickerApplied(triple: Triple<Pair<String, Sticker>, Boolean, Long?>) {
        val (pair, _, duration) = triple
        val (text, sticker) = pair
        when (favoriteViewModel.uiState.value.page.itemType) {
            StoreItemType.EFFECT -> {
                // A null duration is passed as -1. Only a successful apply resets the other item
                // types' selections, but the effect is marked SELECT either way.
                if (applySticker(text, sticker, duration ?: -1L)) {
                    favoriteViewModel.selectionResetter.reset(
                            StoreItemType.values().filter { it != StoreItemType.EFFECT })
                }
                favoriteViewModel.updateItemState(StoreItemType.EFFECT, sticker.stickerId, StorePage.ItemState.SELECT)
            }
            else -> {
            }
        }
    }
}
