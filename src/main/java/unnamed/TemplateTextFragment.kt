/*
 * Full-screen editor for the text of the decoration item that TextEditorViewModel marks as
 * current. onActivityCreated loads that item and copies its text, capped at 200 characters, into
 * the visible edit text. Typing is mirrored into a hidden ResizeEditText, which renders the text
 * with the selected style, and style LiveData decides which preview views are shown. For collage
 * styles, a GL texture view draws the frames the player renderer reports for this item, while
 * holding VideoDecoder2's lock. onDestroyView commits the edit if OK was pressed and otherwise
 * restores the saved text, then returns the view-model to control mode and releases the renderer.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.graphics.PointF
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.bumptech.glide.RequestManager
import com.jakewharton.rxbinding3.view.ViewLayoutChangeEvent
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.layoutChangeEvents
import com.jakewharton.rxbinding3.widget.textChanges
import com.quavetia.plugin.media.component.textureview.SimpleGLRenderer
import com.quavetia.plugin.media.component.textureview.SimpleGLTextureView
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.component.util.KeyboardHeightPopup
import com.quavetia.stuckyi.common.component.util.KeyboardUtils
import com.quavetia.stuckyi.common.downloader.StickerDownloadManager
import com.quavetia.stuckyi.common.view.BackPressedEditText
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.EditorPanelMode
import com.quavetia.stuckyi.presentation.viewmodel.DecorationChangeType
import com.quavetia.stuckyi.presentation.viewmodel.DecorationTextState
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CollageTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.quavetia.stuckyi.ui.decoration.view.BgView
import com.quavetia.stuckyi.ui.decoration.view.CustomTextView
import com.quavetia.stuckyi.ui.decoration.view.ResizeEditText
import com.quavetia.stuckyi.ui.decoration.view.ResizeTextView
import com.quavetia.stuckyi.ui.decoration.view.SequenceImageView
import com.quavetia.stuckyi.ui.decoration.view.SnowImageLayerView
import com.quavetia.stuckyi.ui.decoration.view.TextRenderView
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.min

/**
 * Implements KeyboardHeightListener so the popup created in onViewCreated can report keyboard
 * height changes to onKeyboardHeightChanged.
 */
class TemplateTextFragment : DaggerFragment(), KeyboardHeightPopup.KeyboardHeightListener {

    companion object {
        fun createInstance(): TemplateTextFragment {
            return TemplateTextFragment()
        }
    }

    /**
     * Read in onDestroyView to choose between committing and rolling back. Only onOkClicked sets
     * it to true.
     */
    private var okClicked = false
    /**
     * Created in onViewCreated, attached in onResume, dismissed in onPause, and unregistered in
     * onDestroyView.
     */
    private var keyboardHeightObserver: KeyboardHeightPopup? = null

    /**
     * Assigned in onActivityCreated. Most lambdas below use !!, so they must not run before that
     * point.
     */
    private var textItem: DecorationTextItem? = null
    private var pendingText: String? = null
    /**
     * Item text as it was when the editor opened, capped at 200 characters; onDestroyView restores
     * it when the edit is cancelled.
     */
    private var savedText: String? = null
    /**
     * Whole-number size from TextMetrics for the current font, which is truncated toward zero. It
     * is passed to BgView and TextRenderView sizing.
     */
    private var fontSize = 0

    private var disposable: Disposable? = null
    /**
     * -1 means "no stored size", and onDestroyView then takes the hidden edit text's paint size.
     * It is set only for caption styles without a fill box.
     */
    private var originalFontSize = -1f

    /**
     * Stays null unless the item's style is CollageTextStyle. This also guards setupTextureView
     * against building it twice.
     */
    private var glRenderer: SimpleGLRenderer? = null
    /**
     * Kept so releaseResources can detach this exact listener from the player renderer.
     */
    private var overlayListener: TextureCopyRenderer.FrameListener? = null

    private val disposables = CompositeDisposable()

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var editorTextViewModel: TextEditorViewModel

    @Inject
    lateinit var glideRequestManager: RequestManager

    /**
     * STICKER DOWNLOADER
     */
    @Inject
    lateinit var stickerDownloadTaskLoader: StickerDownloadManager

    /**
     * Shared by both style paths: it caches the style, pushes its span to the hidden edit text,
     * rebinds the sequence view, and refreshes the background and snow layer. The background is
     * drawn only when bgSource has at least one rect; a null source or an empty list hides it.
     */
    private val onStyleChanged: (prev: DecorationTextStyle, cur: DecorationTextStyle) -> Unit = { _, cur ->

        editorTextViewModel.saveStyleToCache(cur)

        requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText).dispatchSpan(cur.span)

        requireView().findViewById<SequenceImageView>(ViewIds.sequenceView).apply {
            // Relies on textItem having been set in onActivityCreated.
            bindTextItem(textItem!!, mediaViewModel.originalSize)
        }

        val isShowBg = (cur.bgSource?.rectList?.isNotEmpty() == true)
        fontSize = TextMetrics.getFontSize(cur.font).toInt()
        requireView().findViewById<BgView>(ViewIds.bgView).updateBackground(
            cur.bgSource,
            isShowBg,
            cur.preScaledValue,
            fontSize
        )
        requireView().findViewById<SnowImageLayerView>(ViewIds.imgLayerView).setTextStyle(cur)
    }

    /**
     * Wraps onStyleChanged. onStyleSelected calls bind(style), and the refreshed-style observer
     * calls invoke(style).
     */
    private val styleAdapter = BindableFunction<DecorationTextStyle, DecorationTextStyle, Unit>(onStyleChanged)

    /**
     * The show flag is ignored; only the pixel height matters. The hidden edit text is limited to
     * the base height minus the keyboard and top bar. For example, base 2000, keyboard 800 and top
     * 200 give a max height of 1000. The bottom bar is lifted by the keyboard height through its
     * bottom margin.
     */
    private val keyboardCallback: (Boolean, Int) -> Unit = { show, height ->
        requireView().findViewById<FrameLayout>(ViewIds.keyboardArea).setMinimumHeight(height)
        requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText)
            .setMaxHeight(requireView().findViewById<ConstraintLayout>(ViewIds.baseLayout).height - height - requireView().findViewById<ConstraintLayout>(ViewIds.topLayout).height)

        val layoutParams = requireView().findViewById<ConstraintLayout>(ViewIds.bottomLayout).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.bottomMargin = height
        requireView().findViewById<ConstraintLayout>(ViewIds.bottomLayout).layoutParams = layoutParams
    }

    /**
     * Indirection that onKeyboardHeightChanged calls; it currently holds keyboardCallback.
     */
    private var keyboardListener: (Boolean, Int) -> Unit = keyboardCallback

    /**
     * The visible field accepts up to 201 characters, so text longer than 200 posts the
     * input-limit state and skips rendering. Otherwise the hidden edit text re-renders with the
     * current style.
     */
    private val onTextChanged: (CharSequence) -> Unit = { newText ->
        if (newText.length > 200) {
            editorTextViewModel.postInputLimitState(true)
        } else {
            requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText).applyTextStyle(textItem!!.textStyle, newText.toString(), mediaViewModel.originalSize.width, false, false, mediaViewModel.originalSize)

            // The custom view is updated only while it is visible, which onStyleSelected allows
            // only for vertical writing. Collage items take the text at once and emit
            // TEXT_CHANGED.
            if (textItem!!.textStyle is CustomTextStyle && requireView().findViewById<CustomTextView>(ViewIds.tv_custom).visibility == View.VISIBLE) {
                requireView().findViewById<CustomTextView>(ViewIds.tv_custom).showStyledText(newText.toString(), textItem!!.textStyle, textItem!!.textStyle.pixelFontSize)
            } else if (textItem!!.textStyle is CollageTextStyle) {
                textItem!!.text = newText.toString()
                editorTextViewModel.textStyleEvent.onNext(
                    DecorationTextState(
                        textItem!!,
                        DecorationChangeType.TEXT_CHANGED
                    )
                )
            }
        }
    }

    /**
     * Reacts to the hidden edit text, not the visible one, so the snow layer gets the text at the
     * paint size actually used.
     */
    private val onHiddenTextChanged: (String) -> Unit = { newText ->
        requireView().findViewById<SnowImageLayerView>(ViewIds.imgLayerView).setText(newText, requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText).paint.textSize)
        if (TextUtils.isEmpty(newText)) {
            // This alpha doubles as the enabled flag: isOkEnabled passes clicks only when the
            // alpha is exactly 1f. Empty text therefore disables OK and hides the delete button.
            requireView().findViewById<ImageView>(ViewIds.iv_ok).alpha = 0.2f
            requireView().findViewById<RoundedConstraintLayout>(ViewIds.okLayout).setClippedBackgroundColor(Color.parseColor("#33ffffff"))
            requireView().findViewById<RoundedConstraintLayout>(ViewIds.okLayout).requestLayout()

            requireView().findViewById<RoundedConstraintLayout>(ViewIds.deleteLayout).setGone()

        } else {
            // Non-empty text re-enables OK and shows the delete button.
            requireView().findViewById<ImageView>(ViewIds.iv_ok).alpha = 1f
            requireView().findViewById<RoundedConstraintLayout>(ViewIds.okLayout).setClippedBackgroundColor(Color.parseColor("#4f00ff"))
            requireView().findViewById<RoundedConstraintLayout>(ViewIds.okLayout).requestLayout()

            requireView().findViewById<RoundedConstraintLayout>(ViewIds.deleteLayout).show()
        }
    }

    /**
     * Keeps the background the same size as the hidden edit text after each layout pass. The
     * render view is resized only while it is visible.
     */
    private val onLayoutChanged: (ViewLayoutChangeEvent) -> Unit = {
        requireView().findViewById<BgView>(ViewIds.bgView).applySize(requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText).measuredWidth, requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText).measuredHeight)
        if (requireView().findViewById<TextRenderView>(ViewIds.text_render_view) != null && requireView().findViewById<TextRenderView>(ViewIds.text_render_view).visibility == View.VISIBLE) {

            requireView().findViewById<TextRenderView>(ViewIds.text_render_view).setSize(
                requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText).measuredWidth,
                requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText).measuredHeight,
                fontSize
            )
        }
    }

    /**
     * Clears the visible field; the change then flows through onTextChanged and the hidden edit
     * text.
     */
    private val clearEditText: (Unit) -> Unit = {
        requireView().findViewById<BackPressedEditText>(ViewIds.editText).text.clear()
    }

    /**
     * Relies on onHiddenTextChanged setting the alpha to 1f only for non-empty text.
     */
    private val isOkEnabled: (Unit) -> Boolean = {
        requireView().findViewById<ImageView>(ViewIds.iv_ok).alpha == 1f
    }

    /**
     * The flag is set before popping, so the later onDestroyView commits the edit.
     */
    private val onOkClicked: (Unit) -> Unit = {
        okClicked = true
        childFragmentManager.popBackStackImmediate()
        fragmentManager?.popBackStack()
    }

    /**
     * Pops the same way as OK but leaves the flag false, so onDestroyView rolls the edit back.
     */
    private val onCancelClicked: (Unit) -> Unit = {
        okClicked = false
        childFragmentManager.popBackStackImmediate()
        fragmentManager?.popBackStack()
    }

    /**
     * Errors from the OK stream are swallowed. Under Rx rules they still end that subscription.
     */
    private val onUserError: (Throwable) -> Unit = {
    }

    private val internalError: (Throwable) -> Unit = {
        it.printStackTrace()
    }

    /**
     * Detaches the frame listener first, so no further frames reach the renderer. It then releases
     * the GL renderer on its render thread and nulls both fields, which turns later frame
     * callbacks into no-ops.
     */
    private fun releaseResources() {
        overlayListener?.let { listener ->
            mediaViewModel.playerHost?.renderer?.removeListener(listener)
        }
        overlayListener = null
        glRenderer?.releaseOnRenderThread()
        glRenderer = null
    }

    /**
     * Picks the text to show in this order. A non-empty pendingText wins; an empty pendingText
     * gives the style default. Otherwise the item's own text is used if it is non-empty, else the
     * style default. For example, an item with text "" and no pendingText shows the style's
     * defaultText.
     */
    private fun onStyleSelected(style: DecorationTextStyle) {

        styleAdapter.bind(style)

        textItem?.run {
            textStyle = style

            val text = when {
                pendingText != null -> {
                    if (pendingText!!.isNotEmpty()) {
                        pendingText!!
                    } else {
                        textStyle.defaultText
                    }
                }
                this.text.isNotEmpty() -> this.text
                else -> textStyle.defaultText
            }

            requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText).applyTextStyle(
                style,
                text,
                mediaViewModel.originalSize.width,
                false,
                false,
                mediaViewModel.originalSize
            )

            // Chooses the preview. Vertical custom styles use tv_custom. Snow styles, and caption
            // styles with a text effect, use TextRenderView when letter or line spacing is
            // non-zero, with the other preview layers hidden. Every other style hides both special
            // views.
            if (style is CustomTextStyle && style.isVerticalWriting) {
                requireView().findViewById<CustomTextView>(ViewIds.tv_custom).show()
                requireView().findViewById<CustomTextView>(ViewIds.tv_custom).showStyledText(
                    text ?: "",
                    style,
                    style.pixelFontSize
                )
            } else if (style is SnowTextStyle && (style.baseTextSticker.letterSpacing != 0f || style.baseTextSticker.lineSpacingPx != 0f)) {
                // Redirects size updates from the ResizeTextView set in onActivityCreated to the
                // render view.
                requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText).editTextSizeWatcher = requireView().findViewById<TextRenderView>(ViewIds.text_render_view)
                requireView().findViewById<TextRenderView>(ViewIds.text_render_view).show()

                requireView().findViewById<ResizeTextView>(ViewIds.resize_text_view).setGone()
                requireView().findViewById<CustomTextView>(ViewIds.tv_custom).setGone()

                requireView().findViewById<BgView>(ViewIds.bgView).setGone()
                requireView().findViewById<SnowImageLayerView>(ViewIds.imgLayerView).setGone()
            } else if (style is CaptionTextStyle && style.captionSticker.useTextEffect() && (style.baseTextSticker.letterSpacing != 0f || style.baseTextSticker.lineSpacingPx != 0f)
            ) {
                requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText).editTextSizeWatcher = requireView().findViewById<TextRenderView>(ViewIds.text_render_view)
                requireView().findViewById<TextRenderView>(ViewIds.text_render_view).show()

                requireView().findViewById<ResizeTextView>(ViewIds.resize_text_view).setGone()
                requireView().findViewById<CustomTextView>(ViewIds.tv_custom).setGone()

                requireView().findViewById<BgView>(ViewIds.bgView).setGone()
                requireView().findViewById<SnowImageLayerView>(ViewIds.imgLayerView).setGone()
            } else {
                requireView().findViewById<CustomTextView>(ViewIds.tv_custom).setGone()
                requireView().findViewById<TextRenderView>(ViewIds.text_render_view).setGone()
            }

            // Snow styles take gravity from their sticker alignment. Other styles apply their
            // textAlign and then store back the gravity the edit text actually ended up with.
            if (style is SnowTextStyle) {
                val alignment = (style as SnowTextStyle).textSticker.textAlign
                val gravity = alignment.getGravityFromAlign()
                requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText).setGravityFlags(gravity)
            } else {
                requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText).setGravityFlags(textStyle.textAlign)
                textStyle.textAlign = requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText).gravity
            }

            // Snow and caption stickers are offset by their owner's translation from the root
            // item, so the editor lines up with the sticker. Other styles are not offset.
            val point: PointF = when (style) {
                is SnowTextStyle -> (style as SnowTextStyle).textSticker.owner.deltaTranslationFromRootItem()
                is CaptionTextStyle -> (style as CaptionTextStyle).captionSticker.owner.deltaTranslationFromRootItem()
                else -> PointF(0f, 0f)
            }

            requireView().findViewById<FrameLayout>(ViewIds.editTextContainer).translationX = point.x
            requireView().findViewById<FrameLayout>(ViewIds.editTextContainer).translationY = point.y
        }
    }

    /**
     * Observers follow this fragment's view lifecycle. A current-style change runs the full selection,
     * while a refreshed style only updates.
     */
    private fun observeStyles() {
        editorTextViewModel.colorChangeableMenu.currentStyleLiveData.observe(viewLifecycleOwner, Observer { textStyle -> onStyleSelected(textStyle) })
        editorTextViewModel.colorChangeableMenu.refreshedStyleLiveData.observe(viewLifecycleOwner, Observer { textStyle -> onStyleChanged(textStyle) })
    }

    /**
     * Function overload of the onStyleChanged property; the refreshed-style observer resolves to
     * this one-argument version.
     */
    private fun onStyleChanged(style: DecorationTextStyle) {
        styleAdapter.invoke(style)
    }

    private fun setupTextureView() {
        // Runs at most once, and only for collage styles.
        if (glRenderer == null && textItem?.textStyle is CollageTextStyle) {
            glRenderer = SimpleGLRenderer(
                mediaViewModel.eglContext,
                TextureRenderer()
            ).apply {
                // A surface size change re-emits TEXT_CHANGED for the current item.
                setOnSizeChanged {
                    textItem?.let { item ->
                        editorTextViewModel.textStyleEvent.onNext(
                            DecorationTextState(
                                item,
                                DecorationChangeType.TEXT_CHANGED
                            )
                        )
                    }
                }

                // Rendering is bracketed by acquiring and then releasing VideoDecoder2's lock.
                setOnBeforeRender(LockAcquirer)
                setOnAfterRender(LockReleaser)
            }

            // The texture view is looked up only after the stub is shown.
            requireView().findViewById<ViewStub>(ViewIds.texture_view_stub).show()

            requireView().findViewById<SimpleGLTextureView>(ViewIds.simple_gl_texture_view).apply {
                // Surface events go to the renderer. A non-opaque texture lets the layers behind
                // it show through.
                surfaceTextureListener = glRenderer!!.surfaceTextureListener
                this.isOpaque = false
            }

            // Skipped when the player has no renderer, which leaves the texture view without
            // frames.
            mediaViewModel.playerHost?.renderer?.let { frameRenderer ->
                val listener = object : TextureCopyRenderer.FrameListener {
                    override fun onFrameRendered(frame: TextureCopyRenderer.FrameParam) {
                        // frames without a sticker id are drawn for any item
                        if (frame.stickerId != null && frame.stickerId != textItem?.stickerId) {
                            return
                        }

                        glRenderer?.apply {
                            setDrawData(SimpleGLRenderer.DrawData(frame.textureId, frame.width, frame.height))
                            requestRender()
                        }
                    }
                }.also { this.overlayListener = it }
                frameRenderer.addListener(listener)
            }

            // Emits an initial TEXT_CHANGED so the overlay gets a first frame without waiting for
            // typing.
            textItem!!.run {
                editorTextViewModel.textStyleEvent.onNext(
                    DecorationTextState(this, DecorationChangeType.TEXT_CHANGED)
                )
            }
        }
    }

    private fun bindClickListeners() {
        // Clicks pass only while OK is enabled. throttleFirst keeps the first tap in each 500 ms
        // window, so a double tap pops only once.
        disposables += requireView().findViewById<RoundedConstraintLayout>(ViewIds.okLayout)
            .clicks()
            .filter(isOkEnabled)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onOkClicked, onUserError)

        // take(1) accepts only the first cancel tap.
        disposables += requireView().findViewById<ImageView>(ViewIds.cancel)
            .clicks()
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onCancelClicked, internalError)

        requireView().findViewById<BackPressedEditText>(ViewIds.editText).apply {
            // One character above the 200 limit, so onTextChanged can see the overflow and post
            // the limit state.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(201))
            disposables += textChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(onTextChanged)
                .subscribe()
        }


        disposables += requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText)
            .textChanged
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onHiddenTextChanged)

        disposables += requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText)
            .layoutChangeEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onLayoutChanged)

        // Back press pops without touching okClicked, so it is handled as a cancel unless OK was
        // already pressed.
        requireView().findViewById<BackPressedEditText>(ViewIds.editText).backPressListener = {
            childFragmentManager.popBackStack()
            fragmentManager?.popBackStack()
        }

        requireView().findViewById<RoundedConstraintLayout>(ViewIds.deleteLayout).apply {
            // throttleFirst keeps the first delete tap in each 100 ms window.
            disposables += clicks()
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(clearEditText)
                .subscribe()
        }
    }

    override fun onKeyboardHeightChanged(height: Int) {
        // Treats heights of 10 px or less as a hidden keyboard: 8 gives false, 600 gives true.
        val show = height > 10
        keyboardListener(show, height)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        /*
         * Prepare local resources
         */
        pendingText = null
        // Reset on every creation so a size stored by an earlier caption item does not leak into
        // this one.
        originalFontSize = -1f
        val textItem = editorTextViewModel.getCurrentTextItem()
        this.textItem = textItem

        /*
         * Update view-model
         */
        val textStyle = textItem?.textStyle

        val captionTextStyle =
        if (textStyle is CaptionTextStyle) textStyle else null

        // Caption styles without a fill box keep their pixel font size, so committing does not
        // replace it with the edit text's paint size.
        if (captionTextStyle != null && !captionTextStyle.captionSticker.hasFillBox) {
            originalFontSize = captionTextStyle.pixelFontSize
        }

        // The mode must be CREATE before the views below are prepared.
        editorTextViewModel.run {
            setEditorMode(EditorPanelMode.CREATE)
            addTag(this@TemplateTextFragment.textItem!!.tag)
            colorChangeableMenu.bindTextStyle(this@TemplateTextFragment.textItem!!.textStyle)
            showCollageWarning(this@TemplateTextFragment.textItem!!, R.string.text_template_text_edit_toast_desc)
        }

        /*
         * prepare view after set editor mode!!
         */

        requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText).editTextSizeWatcher = requireView().findViewById<ResizeTextView>(ViewIds.resize_text_view)
        // The textItem!! here assumes the view-model returned an item.
        requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText).bindItem(this.textItem!!)

        // Caps the copied text, so a 250-character item keeps its first 200 characters.
        val len: Int = min(this.textItem!!.text.length, 200)
        savedText = this@TemplateTextFragment.textItem!!.text.substring(0, len)
        // The insert runs before textChanges is subscribed in bindClickListeners; that observable
        // delivers the current text on subscription, which replays it to onTextChanged.
        requireView().findViewById<BackPressedEditText>(ViewIds.editText).text.insert(0, savedText)

        // Listeners are bound first, then style observers, then the texture view, which reads
        // textItem's style.
        bindClickListeners()
        observeStyles()
        setupTextureView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_template_text, container, false)
    }

    override fun onDestroyView() {

        super.onDestroyView()

        disposable?.dispose()

        // On commit, text and inputText come from the hidden edit text. The font size is
        // originalFontSize unless it still holds -1, in which case the paint size is used. The
        // item is then emitted on textItemEvent.
        if (okClicked) {
            this.textItem!!.text = requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText).getString()
            this.textItem!!.inputText = this.textItem!!.text
            textItem!!.textStyle.pixelFontSize =
                if (originalFontSize == -1f) requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText).paint.textSize else originalFontSize

            editorTextViewModel.textItemEvent.onNext(this.textItem!!)

        } else {
            // On rollback, the text opened with (or "") is restored, the item's tag is emitted,
            // and the current item is reset.
            this.textItem!!.text = savedText ?: ""
            this.textItem!!.inputText = this.textItem!!.text

            editorTextViewModel.viewTagEvent.onNext(textItem!!.tag)
            editorTextViewModel.resetCurrentTextItem()
        }

        // Empties the hidden edit text through clearTextSilently.
        requireView().findViewById<ResizeEditText>(ViewIds.hiddenEditText).clearTextSilently(true)
        keyboardHeightObserver?.removeListener(this)

        // clear() rather than dispose() leaves the composite usable if the view is created again.
        disposables.clear()

        // Returns the panel to CONTROL mode, clears the cached styles and posts a hidden
        // visibility state.
        editorTextViewModel.run {
            setEditorMode(EditorPanelMode.CONTROL)
            clearTextStyles()
            visibilityState.postValue(false)
        }

        stickerDownloadTaskLoader.clearTasks()
        // Runs last, after the commit or rollback has used the views.
        releaseResources()
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard and dismisses the height popup while paused; onResume brings both
        // back.
        KeyboardUtils.hideKeyboard(requireView().findViewById<BackPressedEditText>(ViewIds.editText))
        keyboardHeightObserver?.dismissPopup()
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested before showing the keyboard, so input lands in the visible field.
        requireView().findViewById<BackPressedEditText>(ViewIds.editText).requestFocus()

        KeyboardUtils.showKeyboard(requireContext(), requireView().findViewById<BackPressedEditText>(ViewIds.editText))
        keyboardHeightObserver?.attach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs the hosting Activity to be non-null here, because of the cast.
        keyboardHeightObserver = KeyboardHeightPopup(activity as Activity).also { observer -> observer.addListener(this) }
        // Returning true consumes every touch on the base layout, so touches do not reach views
        // beneath the editor.
        requireView().findViewById<FrameLayout>(ViewIds.content_base_layout).setOnTouchListener { v, event -> true }
    }
}
