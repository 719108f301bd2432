/*
 * Lets the user choose a canvas background for the media being edited. The choices appear in a
 * horizontal list whose contents depend on the type passed in: blur, color or imported image.
 * BackgroundViewModel builds the list as an (items, selected position) pair from the current media
 * hash, plus the saved colors in color mode. Selections are applied through EditorViewModel2, and
 * each apply then asks for a list refresh. Adapter click, long-click and import-delete events are
 * RxJava streams held in one CompositeDisposable. onDestroyView uses the submitted flag, set only
 * by the title bar's submit and navigate handlers, to decide whether the edits are saved or
 * cleared.
 */
package unnamed

import android.util.TypedValue
import io.reactivex.rxkotlin.addTo
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.model.BackgroundBlur
import com.quavetia.plugin.media.model.BackgroundColor
import com.quavetia.plugin.media.model.BackgroundType
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.common.view.colorpicker.ColorPickerViewModel
import com.quavetia.stuckyi.data.local.model.ColorInfo
import com.quavetia.stuckyi.data.local.model.ColorPickerType
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.BackgroundViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.quavetia.stuckyi.presentation.viewmodel.isEditorReady
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.presentation.viewmodel.stopBridge
import com.quavetia.stuckyi.presentation.viewmodel.applyBackgroundToAllMedia
import com.quavetia.stuckyi.presentation.viewmodel.applyBackgroundData
import com.quavetia.stuckyi.presentation.viewmodel.applyMediaInfo
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import unnamed.EventTracker.EventType

class PhotoBackgroundFragment : DaggerFragment(), BackPressHandler {
    private var _binding: PhotoBackgroundBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView. Reading it outside that window throws,
     * so delayed callbacks go through _binding instead.
     */
    private val binding: PhotoBackgroundBinding get() = _binding!!
    /**
     * Cleared, not disposed, in onDestroyView. Every subscription made in onActivityCreated is
     * added here so it ends with the view.
     */
    private val disposables = CompositeDisposable()
    /**
     * Read in onDestroyView: true saves the project and logs the kept events, false clears the
     * edit state. onSubmit sets it to true and onNavigate sets it to false.
     */
    private var submitted = false
    /**
     * Holds a BackgroundType value. It drives the list source, padding, title and spacing, and is
     * written to saved state.
     */
    private var backgroundType: Int = BackgroundType.BLUR.value
    private var adapter: BackgroundListAdapter? = null
    /**
     * Kept so onDestroyView can dismiss an open delete dialog.
     */
    private var confirmDialog: ConfirmDialog? = null
    /**
     * The lambda reads mediaViewModel only when it runs, so it is safe to build before injection.
     * Both the tap and dismiss callbacks of the first tooltip use it.
     */
    private var stopBridgeAction: () -> Unit = { mediaViewModel.stopBridge() }

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var editorBackgroundViewModel: BackgroundViewModel

    @Inject
    lateinit var colorPickerViewModel: ColorPickerViewModel

    @Inject
    lateinit var videoThumbnailCache: VideoThumbnailCache

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var displayHelper: DimensionConverter

    @Inject
    lateinit var requestManager: RequestManager

    /**
     * Pops this fragment, which runs onDestroyView with submitted still false unless submit was
     * pressed earlier. It returns false whatever the pop does.
     */
    override fun onBackPressed(): Boolean {
        fragmentManager?.popBackStackImmediate()
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Arguments win over saved state. Saved state is read only when arguments is null, and
        // BLUR is used when both are null.
        backgroundType = arguments?.getInt(ARG_BACKGROUND_TYPE) ?: savedInstanceState?.getInt(ARG_BACKGROUND_TYPE) ?: BackgroundType.BLUR.value
        // Fixed copy for the observer and stream lambdas below.
        val type = backgroundType
        // Marks the editor as showing the canvas background menu; onDestroyView resets it to NONE.
        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.CANVAS_BACKGROUND)
        // Captured by the listener so the apply-to-all tooltip is posted once per view, on the
        // first layout pass where a media item is selected and the editor is ready.
        var firstMediaClicked = true
        binding.anchorView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (mediaViewModel.strategyIndex != null && firstMediaClicked && mediaViewModel.isEditorReady()) {
                firstMediaClicked = false
                val location = IntArray(2)
                binding.anchorView.getLocationInWindow(location)
                // Moves the bubble 3dp above the anchor's top edge in window coordinates.
                location[1] -= displayHelper.dpToPx(3f)
                mediaViewModel.toastSubject.onNext(
                    ToastDisplay(
                        show = true,
                        type = ToastDisplay.DisplayType.BUBBLE,
                        desc = getString(R.string.apply_to_all_tooltip_desc),
                        x = displayHelper.dpToPx(12f),
                        y = location[1],
                        displayMills = 1500L,
                        bottomArrowPosition = ToastDisplay.BottomArrowPosition.LEFT,
                        arrowPadding = displayHelper.dpToPx(15f),
                        onClickListener = stopBridgeAction,
                        onDismiss = stopBridgeAction,
                        clearOnTouchOutside = true,
                        isFadeOut = false
                    )
                )
            }
        }
        // Outside color mode, the options are rebuilt whenever the selected media hash changes.
        // Hashes emitted while no media is selected are dropped, and repeated hashes are skipped.
        if (backgroundType != BackgroundType.COLOR.value) {
            val backgroundType = backgroundType
            mediaViewModel.currentMediaHash.filter { mediaViewModel.strategyIndex != null }.distinctUntilChanged().observeOn(
                AndroidSchedulers.mainThread()
            ).doOnNext {
                loadBackgroundOptions(backgroundType, it)
            }.subscribe({}, { it.printStackTrace() }).addTo(disposables)
        } else {
            val backgroundType = backgroundType

            // With LATEST, a slow consumer sees only the newest hash.
            val mediaHash = mediaViewModel.currentMediaHash.filter { mediaViewModel.strategyIndex != null }.distinctUntilChanged().toFlowable(
                BackpressureStrategy.LATEST)
            val colorItemQuery = colorPickerViewModel.getBackgroundColors()
            // In color mode the list depends on both the media and the saved colors. combineLatest
            // rebuilds it when either changes, but only after both have emitted once.
            Flowables.combineLatest(mediaHash, colorItemQuery).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ onColorPairLoaded(backgroundType, it) }, { it.printStackTrace() })
                .addTo(disposables)
        }
        if (backgroundType == BackgroundType.COLOR.value) {
            // The padding is applied after the view is posted. _binding is checked because the
            // view may be destroyed before the posted block runs.
            binding.recyclerView.post {
                _binding?.let {
                    it.recyclerView.setPadding(DisplayUtil.dipToPx(16f).toInt(), 0, DisplayUtil.dipToPx(16f).toInt(), DisplayUtil.dipToPx(23f).toInt())
                }
            }
            binding.titleBar.setTitleText(getString(R.string.color_btn))
        } else if (backgroundType == BackgroundType.BLUR.value) {
            binding.titleBar.setTitleText(getString(R.string.blur_btn))
        } else {
            binding.recyclerView.setPadding(DisplayUtil.dipToPx(11f).toInt(), 0, DisplayUtil.dipToPx(16f).toInt(), 0)
            binding.titleBar.setTitleText(getString(R.string.image_btn))
        }
        // Color and blur use EdgeSpacingDecoration; the image type uses the nested
        // BackgroundSpacingDecoration with 3dp after the first item and 8dp after the others.
        val itemSpaceDecoration = if (backgroundType == BackgroundType.COLOR.value) {
            EdgeSpacingDecoration(7f.dpToPx(requireContext()).toInt(), 0)
        } else if (backgroundType == BackgroundType.BLUR.value) {
            EdgeSpacingDecoration(8f.dpToPx(requireContext()).toInt(), 0)
        } else {
            BackgroundSpacingDecoration(3f.dpToPx(requireContext()).toInt(), 8f.dpToPx(requireContext()).toInt())
        }
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@PhotoBackgroundFragment.context, RecyclerView.HORIZONTAL, false)
            addItemDecoration(itemSpaceDecoration)
        }
        adapter = BackgroundListAdapter(requestManager)
        binding.recyclerView.adapter = adapter
        // The pair is (items, selected position), where -1 means nothing is selected. The adapter
        // gets both, and the list scrolls to a valid selection.
        editorBackgroundViewModel.backgroundItems.observe(viewLifecycleOwner) { pair ->
            val items = pair.first
            val selection = pair.second
            adapter?.submitList(items)
            adapter?.selectedPosition = selection
            if (selection != -1) {
                binding.recyclerView.scrollToPosition(selection)
            }
            // A color tooltip is shown only in color mode, with a non-empty list, a valid
            // selection and isTextColorsReady false. The selected item must also hold a
            // non-default BackgroundColor.
            if (type == BackgroundType.COLOR.value && !items.isEmpty() && !colorPickerViewModel.isTextColorsReady() && selection != -1) {
                // Null when the row is not laid out yet; showColorTooltip then does nothing.
                val view = ((binding.recyclerView.layoutManager) as? LinearLayoutManager)?.findViewByPosition(selection)
                val itemData = adapter!!.items?.get(selection)?.data as? BackgroundColor
                if (itemData == null || itemData.isDefaultColor) {
                    return@observe
                }
                showColorTooltip(view)
            }
        }
        // share lets the three click chains below use one upstream subscription; each chain
        // filters by item type.
        val click = adapter!!.clickSubject.observeOn(AndroidSchedulers.mainThread()).share()
        val longClick = adapter!!.colorSubject.observeOn(AndroidSchedulers.mainThread()).share()
        // Positions below zero are dropped before indexing items. This covers -1, which a holder
        // returns when it has no adapter position.
        click.filter { it.getAdapterPosition() > -1 }.filter {
            adapter!!.items!![it.getAdapterPosition()].type == BackgroundType.IMPORT
        }.doOnNext {
            if (mediaViewModel.isPlayerReady()) {
                mediaViewModel.setPlaybackLocked()
            }
        }.map {
            adapter!!.items!![it.getAdapterPosition()]
        }.subscribe({
            // An import item with an empty path asks the view model to start an import. A refresh
            // is requested either way.
            if ((it.data as BackgroundImport).filePath.isEmpty()) {
                editorBackgroundViewModel.importRequest.value = Unit
            }
            editorBackgroundViewModel.refreshRequestsStream.onNext(Unit)
        }, { it.printStackTrace() }).addTo(disposables)
        click.filter { it.getAdapterPosition() > -1 }.filter {
            adapter!!.items!![it.getAdapterPosition()].type == BackgroundType.COLOR_PICKER
        }.doOnNext {
            if (mediaViewModel.isPlayerReady()) {
                mediaViewModel.setPlaybackLocked()
            }
        }.map {
            adapter!!.items!![it.getAdapterPosition()]
        }.subscribe({
            onColorPickerItemClicked()
        }, { it.printStackTrace() }).addTo(disposables)
        // Covers every type except import and color picker. It also needs a selected media item,
        // because strategyIndex is force-unwrapped below.
        click.filter { it.getAdapterPosition() > -1 }.filter {
            adapter!!.items!![it.getAdapterPosition()].type != BackgroundType.IMPORT
        }.filter {
            adapter!!.items!![it.getAdapterPosition()].type != BackgroundType.COLOR_PICKER
        }.filter {
            mediaViewModel.strategyIndex != null
        }.doOnNext {
            if (mediaViewModel.isPlayerReady()) {
                mediaViewModel.setPlaybackLocked()
            }
            // The view model selection is reset first, then the adapter highlight moves to the
            // tapped position.
            editorBackgroundViewModel.resetSelection()
        }.doOnNext {
            adapter?.selectedPosition = it.getAdapterPosition()
            binding.recyclerView.scrollToPosition(it.getAdapterPosition())
        }.map {
            // Pairs the tapped item with the media index to apply it to.
            Pair(adapter!!.items!![it.getAdapterPosition()], mediaViewModel.strategyIndex!!)
        }.switchMap { (order, index) ->
            mediaViewModel.applyBackgroundData(order.data, index)
        }.doOnNext {
            mediaViewModel.applyMediaInfo(it)
        }.doOnNext {
            // The player for the changed media hash is released before the refresh is requested.
            mediaViewModel.releaseMediaPlayer(it.hash)
        }.subscribe({
            editorBackgroundViewModel.refreshRequestsStream.onNext(Unit)
        }, {
            it.printStackTrace()
        }).addTo(disposables)
        // Long presses on ordinary items go to onColorLongClick, which ignores items that do not
        // hold a BackgroundColor.
        longClick.filter { it.getAdapterPosition() > -1 }.filter {
            adapter!!.items!![it.getAdapterPosition()].type != BackgroundType.IMPORT
        }.filter {
            adapter!!.items!![it.getAdapterPosition()].type != BackgroundType.COLOR_PICKER
        }.doOnNext {
            if (mediaViewModel.isPlayerReady()) {
                mediaViewModel.setPlaybackLocked()
            }
        }.map {
            it.getAdapterPosition()
        }.subscribe({
            onColorLongClick(it)
        }, { it.printStackTrace() }).addTo(disposables)
        // Fired when the user removes the imported image; onDeleteImport reverts the media to
        // blur.
        adapter!!.importSubject.doOnNext {
            if (mediaViewModel.isPlayerReady()) {
                mediaViewModel.setPlaybackLocked()
            }
        }.subscribe({
            onDeleteImport()
        }, {
        }).addTo(disposables)
        // take(1) means only the first submit or back tap is handled; both end in popping this
        // fragment.
        binding.titleBar.submitClick.take(1).subscribe({
            onSubmit(it)
        }, { it.printStackTrace() }).addTo(disposables)
        binding.titleBar.navigateClick.take(1).subscribe({
            onNavigate(it)
        }, { it.printStackTrace() }).addTo(disposables)
        // Applies the current media's background to all media, logs the event, refreshes the list
        // and shows a centered confirmation toast. Nothing is applied or logged when
        // currentPlayInfo is null.
        binding.anchorView.setClickListener(0.8f) {
            mediaViewModel.stopBridge()
            mediaViewModel.currentPlayInfo?.let {
                mediaViewModel.applyBackgroundToAllMedia(it)
                analyticsExecutor.logEvent(
                    EventType.BG_APPLY_ALL, AnalyticsParam(
                        mediaPlayInfo = it,
                        menuId = EditorMenuType.CANVAS_BACKGROUND.id
                    )
                )
            }
            editorBackgroundViewModel.refreshRequestsStream.onNext(Unit)
            mediaViewModel.toastSubject.onNext(
                ToastDisplay(
                    show = true,
                    type = ToastDisplay.DisplayType.CENTER,
                    desc = getString(R.string.apply_to_all_toast_desc),
                    displayMills = 1500L
                )
            )
        }
        // A color chosen in the picker is wrapped as a BackgroundColor item and goes through the
        // same apply pipeline as a list tap.
        colorPickerViewModel.colorSelectedSubject.filter {
            mediaViewModel.strategyIndex != null
        }.map {
            Pair(BackgroundViewData(BackgroundColor(value = it)), mediaViewModel.strategyIndex!!)
        }.switchMap { (order, index) ->
            mediaViewModel.applyBackgroundData(order.data, index)
        }.doOnNext {
            mediaViewModel.applyMediaInfo(it)
        }.doOnNext {
            mediaViewModel.releaseMediaPlayer(it.hash)
        }.subscribe({
            editorBackgroundViewModel.refreshRequestsStream.onNext(Unit)
        }, {
            it.printStackTrace()
        }).addTo(disposables)
        // In color mode, choosing a color that is already saved reselects the media's current
        // background in the list.
        colorPickerViewModel.colorAlreadyExistsSubject.filter {
            type == BackgroundType.COLOR.value
        }.observeOn(AndroidSchedulers.mainThread()).subscribe({
            selectCurrentBackground()
        }, { it.printStackTrace() }).addTo(disposables)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = PhotoBackgroundBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The order matters. Playback is locked and the streams are cleared before the view model is
     * cleared and the edits are saved or discarded. _binding is nulled last, after super.
     */
    override fun onDestroyView() {
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }
        disposables.clear()
        confirmDialog?.dismiss()
        confirmDialog = null
        editorBackgroundViewModel.clear()
        if (!submitted) {
            // Leaving without submit discards the background edits.
            mediaViewModel.clearEditState(true)
            analyticsExecutor.logEvent(EventType.CLEAR_KEEP_EVENTS)
        } else {
            // Submitting saves the project and records a background step on the edit stack.
            mediaViewModel.saveProjectTrimAsync()
            mediaViewModel.onStackChanged(EditorLabel.BackgroundLabel.BackgroundButtonLabel)
            analyticsExecutor.logEvent(EventType.SEND_ALL_KEEP_EVENTS)
        }
        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.NONE)
        super.onDestroyView()
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onActivityCreated only when the fragment has no arguments.
        outState.putInt(ARG_BACKGROUND_TYPE, backgroundType)
    }

    /**
     * Returns without rebuilding when the hash matches no media.
     */
    private fun loadBackgroundOptions(type: Int, hash: Int) {
        val target = mediaViewModel.findMediaPlayInfo(hash) ?: return
        editorBackgroundViewModel.buildBackgroundOptions(type, target)
    }

    /**
     * The first value of the pair is the media hash from combineLatest, and the second is the
     * saved color list.
     */
    private fun onColorPairLoaded(type: Int, pair: Pair<Int, List<ColorInfo>>) {
        val (index, colors) = pair
        val target = mediaViewModel.findMediaPlayInfo(index) ?: return
        editorBackgroundViewModel.buildBackgroundOptions(type, target, colors)
    }

    private fun onColorPickerItemClicked() {
        val selectedPosition = adapter!!.selectedPosition
        // The picker opens on the selected item's color, or on 0 when nothing is selected or the
        // selection is not a BackgroundColor.
        val data = if (selectedPosition != -1) adapter!!.items?.get(selectedPosition)?.data else null
        val color = (data as? BackgroundColor)?.value ?: 0
        colorPickerViewModel.showColorPicker(color, ColorPickerType.BACKGROUND)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A false result from the picker shows a top toast.
                if (!it) {
                    mediaViewModel.toastSubject.onNext(
                        ToastDisplay(
                            type = ToastDisplay.DisplayType.TOP,
                            desc = getString(R.string.text_character_toast_02_desc)
                        )
                    )
                }
            }, {
                it.printStackTrace()
            }).addTo(disposables)
    }

    /**
     * Default colors and the selected color cannot be deleted; both cases show a toast and return.
     * Any other saved color asks for confirmation.
     */
    private fun onColorLongClick(position: Int) {
        val order = adapter!!.items?.get(position) ?: return
        val color = (order.data as? BackgroundColor) ?: return
        if (color.isDefaultColor) {
            mediaViewModel.toastSubject.onNext(
                ToastDisplay(
                    type = ToastDisplay.DisplayType.TOP,
                    desc = getString(R.string.text_character_toast_01_desc)
                )
            )
            return
        }
        val selectedPosition = adapter!!.selectedPosition
        if (position == selectedPosition) {
            mediaViewModel.toastSubject.onNext(
                ToastDisplay(
                    type = ToastDisplay.DisplayType.TOP,
                    desc = getString(R.string.text_character_toast_03_desc)
                )
            )
            return
        }
        showColorDeleteDialog(color)
    }

    private fun showColorDeleteDialog(color: BackgroundColor) {
        // Returns when the fragment is no longer attached to an activity.
        val activity = activity ?: return
        confirmDialog = ConfirmDialog.Builder(activity, message = getString(R.string.text_character_color_popup_desc))
            .apply {
                setCancelButton(getString(R.string.cancel_btn)) {
                }
                // Confirming deletes the color; cancel only closes the dialog.
                setConfirmButton(getString(R.string.ok_btn), Color.parseColor("#ff1146")) {
                    onDeleteColor(color)
                }
            }
            .let {
                ConfirmDialog(it)
            }
        confirmDialog!!.show()
    }

    private fun onDeleteColor(color: BackgroundColor) {
        // Removes the color by its database id. The list updates through the color stream combined
        // in onActivityCreated.
        colorPickerViewModel.removeColor(color.databaseId)
        // Masking with 0xFFFFFF drops the alpha byte. For example, value 0xFF336699, which is
        // negative as an Int, becomes 0x336699 and formats as "#336699".
        val hexColor = String.format("#%06X", 0xFFFFFF and color.value)
        analyticsExecutor.logEvent(
            EventType.BG_COLOR_DELETE, AnalyticsParam(
                colorCode = hexColor
            )
        )
    }

    /**
     * Places a bubble 10dp above the item, shifted left when it would run past the screen, with
     * its arrow over the item's center. Example at density 3 on a 1080px screen: item at x=900 and
     * 180px wide, text 300px wide. tooltipRight is 300+900+90+36=1326, which overflows by 246.
     * cursorCenterX is 90-15=75, so left is 900-246-75=579 and the arrow offset is 900+75-579=396.
     * When the bubble fits, left stays 900 and the arrow offset is 75.
     */
    private fun showColorTooltip(view: View?) {
        if (view == null) {
            return
        }
        val location = IntArray(2)
        view.getLocationInWindow(location)
        val text = getString(R.string.text_character_color_tooltip_desc)
        val textPaint = Paint()
        // Measures with a 12sp paint to estimate the bubble width.
        textPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
        val textBoundsRect = Rect()
        textPaint.getTextBounds(text, 0, text.length, textBoundsRect)
        // right edge of the tooltip when it starts at the item's left edge
        val tooltipRight = textBoundsRect.width() + location[0] + 30f.dpToPx(requireContext()) + DisplayUtil.dipToPx(12f).toInt()
        // Half the item width less 5dp, as an offset from the item's left edge.
        val cursorCenterX = (view.width / 2 - 5f.dpToPx(requireContext())).toInt()
        val tooltipLeftAdjusted =
            if (tooltipRight > DisplayUtil.getScreenSize().x) location[0] - (tooltipRight - DisplayUtil.getScreenSize().x).toInt() - cursorCenterX else location[0]
        val tooltipTop =
            location[1] - DisplayUtil.dipToPx(10f).toInt()
        // Distance from the bubble's left edge to the arrow, passed as arrowPadding.
        val bottomArrowPosition = location[0] + cursorCenterX - tooltipLeftAdjusted
        mediaViewModel.toastSubject.onNext(
            ToastDisplay(
                show = true,
                type = ToastDisplay.DisplayType.BUBBLE,
                desc = text,
                x = tooltipLeftAdjusted,
                y = tooltipTop,
                displayMills = 2000L,
                bottomArrowPosition = ToastDisplay.BottomArrowPosition.LEFT,
                arrowPadding = bottomArrowPosition,
                onClickListener = {}
            )
        )
        // Called after the tooltip is posted, so isTextColorsReady affects whether it shows again.
        colorPickerViewModel.resetColors()
    }

    private fun onSubmit(it: Unit) {
        val info = mediaViewModel.currentPlayInfo
        info?.let {
            analyticsExecutor.logEvent(
                EventType.BG_APPLY, AnalyticsParam(
                    mediaPlayInfo = it,
                    menuId = EditorMenuType.CANVAS_BACKGROUND.id
                )
            )
        }
        // Set before popping, because onDestroyView reads it to choose between saving and
        // clearing.
        submitted = true
        fragmentManager?.popBackStackImmediate()
    }

    /**
     * Marks the exit as not submitted, so onDestroyView clears the edit state.
     */
    private fun onNavigate(it: Unit) {
        submitted = false
        fragmentManager?.popBackStackImmediate()
    }

    private fun onDeleteImport() {
        val index = mediaViewModel.strategyIndex
        if (index != null) {
            // Reverts the selected media to a default blur background. Nothing is reverted when no
            // media is selected, but the list is still reset.
            mediaViewModel.applyBackgroundData(BackgroundBlur(), index).subscribe({
                mediaViewModel.applyMediaInfo(it)
                mediaViewModel.releaseMediaPlayer(it.hash)
            }, {
                it.printStackTrace()
            })
        }
        editorBackgroundViewModel.clearImportPlaceholder(true)
        // Clears the highlight; the next items emission can set it again.
        adapter?.selectedPosition = -1
        mediaViewModel.releasePlayer()
        editorBackgroundViewModel.refreshRequestsStream.onNext(Unit)
    }

    /**
     * Finds the list item whose type and id match the media's current background. Writing the pair
     * back runs the observer, which highlights and scrolls to it. indexOfFirst gives -1 when
     * nothing matches, which means no selection.
     */
    private fun selectCurrentBackground() {
        val hash = mediaViewModel.strategyIndex ?: return
        val info = mediaViewModel.findMediaPlayInfo(hash) ?: return
        val items = adapter?.items ?: return
        val index = items.indexOfFirst {
            info.transform.backgroundData.type == it.type && info.transform.backgroundData.id == it.id
        }
        editorBackgroundViewModel.backgroundItems.value = Pair(items, index)
    }

    companion object {
        private const val ARG_BACKGROUND_TYPE = "backgroundType"

        /**
         * The type is passed through arguments, so it survives recreation and is the first source
         * read in onActivityCreated.
         */
        fun newInstance(backgroundType: Int): PhotoBackgroundFragment {
            return PhotoBackgroundFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_BACKGROUND_TYPE, backgroundType)
                }
            }
        }
    }

    /**
     * Sets only the right offset: firstRightValue after position 0 and rightValue after every
     * other position. A position of -1 or the last position also gets rightValue.
     */
    class BackgroundSpacingDecoration(private val firstRightValue: Int, private val rightValue: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val adapter = parent.adapter!!
            val lastPosition = adapter.getItemCount() - 1
            val position = parent.getChildAdapterPosition(view)
            when (position) {
                0 -> outRect.right = firstRightValue
                lastPosition -> outRect.right = rightValue
                else -> outRect.right = rightValue
            }
        }
    }
}
