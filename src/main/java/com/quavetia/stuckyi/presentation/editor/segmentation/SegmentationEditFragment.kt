package com.quavetia.stuckyi.presentation.editor.segmentation

import android.annotation.SuppressLint
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import androidx.core.view.doOnLayout
import com.bumptech.glide.RequestManager
import com.fendezo.vitacn.R
import com.linecorp.kuru.onTouchDown
import com.linecorp.kuru.onTouchMove
import com.linecorp.kuru.onTouchUp
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.VideoResolution
import com.quavetia.stuckyi.engine.EngineController
import com.quavetia.stuckyi.engine.SegmentationResultInfo
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateCutOffMediator
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.android.support.DaggerFragment
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import unnamed.BackPressHandler
import unnamed.StoragePaths
import unnamed.TextureCache4
import javax.inject.Inject

/**
 * The cut-out editor. The engine segments the image (or the source of the clip the hosting
 * SegmentationDialog cuts out) and shows the mask over it; the user paints the mask on (pen) or
 * off (eraser) with a brush of the chosen size, undoes and redoes strokes, and may look at the
 * cut-out alone (preview, where allowed). Confirm saves the cut-out ([saveCutOut]) and hands it on
 * ([onCutOutSaved]); cancel and back leave without a result ([onCancelled]). The engine, the
 * segmentation drawer and the preview image are set up through TemplateCutOffMediator, as in the
 * template screens.
 */
open class SegmentationEditFragment : DaggerFragment(), BackPressHandler, TemplateCutOffMediator.Host {

    /** The editor's view model (shared with the activity): the clip cut out and its project. */
    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var segViewModel: SegmentationViewModel

    /** The template editor's view model of the same activity, handed in by the injector. */
    @Inject
    lateinit var templateEditViewModel: TemplateEditViewModel

    /** Draws the image with its mask into the preview and runs the segmentation scene. */
    private val renderer = EngineController(licensePath = StoragePaths.licensePath, includeSensetimeInit = true)

    private var mediator: TemplateCutOffMediator? = null

    /** The media being cut out (see [sourceMedia]), once the preparation started. */
    private var media: MediaPlayInfo? = null

    private val disposables = CompositeDisposable()

    private var finishCallback: (() -> Unit)? = null

    /** The image drawn, fitted into the preview (set once the drawer has segmented it). */
    private var imageSize: SizeCompat? = null

    /** Where the fitted image stands in the preview view, in view pixels. */
    private val imageRect = RectF()

    private var previewing = false

    private var saving = false

    protected val imagePath: String
        get() = arguments?.getString(KEY_IMAGE_PATH).orEmpty()

    private val initialBrush: SegmentationViewModel.BrushType
        get() = SegmentationViewModel.BrushType.values().getOrElse(arguments?.getInt(KEY_INITIAL_BRUSH) ?: 0) {
            SegmentationViewModel.BrushType.PEN
        }

    /** Whether the saved cut-out keeps only the masked part of the image (cropped to it). */
    protected val cropEnabled: Boolean
        get() = arguments?.getBoolean(KEY_CROP_ENABLED) ?: false

    private val previewAllowed: Boolean
        get() = arguments?.getBoolean(KEY_PREVIEW_ALLOWED) ?: false

    override val engine: EngineController
        get() = renderer

    override val viewModel: EditorViewModel2
        get() = mediaViewModel

    override val segmentationController: SegmentationViewModel
        get() = segViewModel

    override val trimController: TextureCache4? = null

    /** Called once the screen is done, with or without a result: the host closes it. */
    fun setFinishCallback(callback: () -> Unit) {
        finishCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_segmentation_edit, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The original image shows until the engine has segmented it.
        requestManager.load(imagePath).into(view.findViewById<ImageView>(R.id.seg_placeholder_image))

        val textureView = view.findViewById<TextureView>(R.id.seg_preview_texture)
        textureView.surfaceTextureListener = renderer.surfaceListener
        bindTouches(textureView)
        bindTools(view)

        // Tied to the fragment, so the host still stands when onDestroyView releases the drawer.
        mediator = TemplateCutOffMediator(this).also { it.host = this }

        // Drawer work runs on the engine's render thread, which exists once the surface does.
        renderer.renderSchedulerSubject
            .take(1L)
            .subscribe({ segViewModel.setRenderScheduler(it) }, Throwable::printStackTrace)
            .addTo(disposables)

        // The image is prepared once the preview is laid out: the fitted image size follows.
        textureView.doOnLayout { prepare(textureView) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
        mediator?.release()
        mediator = null
        segViewModel.setRenderScheduler(null)
        renderer.release()
    }

    override fun onBackPressed(): Boolean {
        cancel()
        return true
    }

    /** The media the segmentation starts from: the clip of the hosting dialog, else the image. */
    protected open fun sourceMedia(): MediaPlayInfo =
        (parentFragment as? SegmentationDialog)?.mediaPlayInfo
            ?: MediaPlayInfo.create(VideoResolution(imagePath, mediaType = MediaItemType.IMAGE))

    private fun prepare(textureView: TextureView) {
        val mediator = mediator ?: return
        val previewSize = SizeCompat(textureView.width, textureView.height)
        val media = sourceMedia().also { this.media = it }
        mediator.prepareTrim(media, previewSize)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ size -> onPrepared(textureView, size) }, { onFailed(it) })
            .addTo(disposables)
    }

    private fun onPrepared(textureView: TextureView, size: SizeCompat) {
        val view = view ?: return
        imageSize = size
        // The fitted image stands centred in the preview.
        val left = (textureView.width - size.width) / 2f
        val top = (textureView.height - size.height) / 2f
        imageRect.set(left, top, left + size.width, top + size.height)
        renderer.glWrapper.engineWrapper?.let { wrapper ->
            wrapper.vm.touchRectForValid = RectF(imageRect)
            wrapper.vm.touchRectForNormalize = RectF(imageRect)
            wrapper.engineStatus.setTouchActivated(true)
        }
        view.findViewById<View>(R.id.seg_placeholder_image).visibility = View.GONE
        view.findViewById<View>(R.id.seg_loading).visibility = View.GONE
        view.findViewById<View>(R.id.seg_preview_toggle).visibility = if (previewAllowed) View.VISIBLE else View.GONE
        selectBrush(view, initialBrush)
        applyBrushSize(view.findViewById<SeekBar>(R.id.seg_brush_size).progress)
        segViewModel.setEditMode(SegmentationViewModel.EditMode.EDIT_NORMAL)
        renderer.requestRender()
    }

    private fun onFailed(error: Throwable) {
        error.printStackTrace()
        cancel()
    }

    /** Strokes on the preview paint the mask; they go to the engine on its own thread. */
    @SuppressLint("ClickableViewAccessibility")
    private fun bindTouches(textureView: TextureView) {
        textureView.setOnTouchListener { _, event ->
            if (imageSize == null || previewing || saving) return@setOnTouchListener false
            val wrapper = renderer.glWrapper.engineWrapper ?: return@setOnTouchListener false
            val copy = MotionEvent.obtain(event)
            renderer.queueEngineRunnable {
                when (copy.actionMasked) {
                    MotionEvent.ACTION_DOWN -> wrapper.onTouchDown(copy)
                    MotionEvent.ACTION_MOVE -> wrapper.onTouchMove(copy)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP -> wrapper.onTouchUp(copy)
                }
                copy.recycle()
            }
            renderer.requestRender()
            true
        }
    }

    private fun bindTools(view: View) {
        view.findViewById<View>(R.id.seg_cancel).setOnClickListener { cancel() }
        view.findViewById<View>(R.id.seg_confirm).setOnClickListener { confirm() }
        view.findViewById<View>(R.id.seg_pen).setOnClickListener { selectBrush(view, SegmentationViewModel.BrushType.PEN) }
        view.findViewById<View>(R.id.seg_eraser).setOnClickListener { selectBrush(view, SegmentationViewModel.BrushType.ERASER) }
        view.findViewById<View>(R.id.seg_undo).setOnClickListener {
            segViewModel.commitDrawer()
            renderer.requestRender()
        }
        view.findViewById<View>(R.id.seg_redo).setOnClickListener {
            segViewModel.flushDrawer()
            renderer.requestRender()
        }
        view.findViewById<View>(R.id.seg_preview_toggle).setOnClickListener { togglePreview(it) }
        view.findViewById<SeekBar>(R.id.seg_brush_size).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) applyBrushSize(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
    }

    private fun selectBrush(view: View, type: SegmentationViewModel.BrushType) {
        segViewModel.setBrushType(type)
        view.findViewById<View>(R.id.seg_pen).isSelected = type == SegmentationViewModel.BrushType.PEN
        view.findViewById<View>(R.id.seg_eraser).isSelected = type == SegmentationViewModel.BrushType.ERASER
        renderer.requestRender()
    }

    /** The slider's 0..100 maps to a brush of 0.2 to 2 times its base size. */
    private fun applyBrushSize(progress: Int) {
        segViewModel.setBrushSize(MIN_BRUSH_SCALE + (MAX_BRUSH_SCALE - MIN_BRUSH_SCALE) * progress / 100f)
        renderer.requestRender()
    }

    /** Shows the cut-out alone, or goes back to painting its mask. */
    private fun togglePreview(button: View) {
        previewing = !previewing
        button.isSelected = previewing
        segViewModel.setEditMode(
            if (previewing) SegmentationViewModel.EditMode.EDIT_PREVIEW else SegmentationViewModel.EditMode.EDIT_NORMAL
        )
        renderer.requestRender()
    }

    private fun confirm() {
        if (imageSize == null || saving) return
        saving = true
        view?.findViewById<View>(R.id.seg_loading)?.visibility = View.VISIBLE
        segViewModel.setEditMode(
            if (previewing) SegmentationViewModel.EditMode.EDIT_PREVIEW_CONFIRM else SegmentationViewModel.EditMode.EDIT_CONFIRM
        )
        saveCutOut()
            .flatMap { info ->
                val path = info.infoList.firstOrNull()?.path
                if (path == null) Maybe.just(false) else onCutOutSaved(path)
            }
            .defaultIfEmpty(false)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ success -> finish(success) }, { error ->
                error.printStackTrace()
                finish(false)
            })
            .addTo(disposables)
    }

    private fun cancel() {
        if (saving) return
        segViewModel.setEditMode(SegmentationViewModel.EditMode.EDIT_CANCEL)
        onCancelled()
        finishCallback?.invoke()
    }

    private fun finish(success: Boolean) {
        saving = false
        if (!success) {
            onCancelled()
        }
        finishCallback?.invoke()
    }

    /**
     * Saves the cut-out the mask makes of the image: into the project's folder (the clip keeps
     * it), cropped to the mask where [cropEnabled].
     */
    protected open fun saveCutOut(): Maybe<SegmentationResultInfo> =
        segViewModel.segmentImage(reuse = false, isTemplate = false, id = mediaViewModel.projectId, crop = cropEnabled)
            .flatMap { info -> if (info == null) Maybe.empty<SegmentationResultInfo>() else Maybe.just(info) }

    /**
     * The cut-out stands at [path]: the clip now shows it, and the editor hears whether that
     * worked.
     */
    protected open fun onCutOutSaved(path: String): Maybe<Boolean> {
        val mediator = mediator ?: return Maybe.just(false)
        return mediator.applyCutOff(path, media)
            .doOnSuccess { mediaViewModel.segmentationResultSubject().onNext(it) }
    }

    /** Left without a cut-out: the editor hears there is none. */
    protected open fun onCancelled() {
        mediaViewModel.segmentationResultSubject().onNext(false)
    }

    companion object {
        private const val KEY_IMAGE_PATH = "keyImagePath"
        private const val KEY_INITIAL_BRUSH = "keyInitialBrush"
        private const val KEY_CROP_ENABLED = "keyCropEnabled"
        private const val KEY_PREVIEW_ALLOWED = "keyPreviewAllowed"

        private const val MIN_BRUSH_SCALE = 0.2f
        private const val MAX_BRUSH_SCALE = 2.0f

        fun createArguments(imagePath: String, initialBrush: Int, cropEnabled: Boolean, previewAllowed: Boolean) = Bundle().apply {
            putString(KEY_IMAGE_PATH, imagePath)
            putInt(KEY_INITIAL_BRUSH, initialBrush)
            putBoolean(KEY_CROP_ENABLED, cropEnabled)
            putBoolean(KEY_PREVIEW_ALLOWED, previewAllowed)
        }

        /**
         * [initialBrush]: the ordinal of the SegmentationViewModel.BrushType the brush starts
         * with (0: the pen).
         */
        fun newInstance(imagePath: String, initialBrush: Int, cropEnabled: Boolean, previewAllowed: Boolean): SegmentationEditFragment =
            SegmentationEditFragment().apply {
                arguments = createArguments(imagePath, initialBrush, cropEnabled, previewAllowed)
            }
    }
}
