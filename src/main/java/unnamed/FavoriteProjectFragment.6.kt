package unnamed

import android.graphics.PointF
import androidx.lifecycle.ViewModelProvider
import com.quavetia.stuckyi.common.component.util.KeyboardHeightPopup
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.presentation.viewmodel.TextScaleHelper
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CollageTextStyle
import com.quavetia.stuckyi.ui.decoration.data.ColorChangeableType
import com.quavetia.stuckyi.ui.decoration.data.DecorationConstants
import com.quavetia.stuckyi.ui.decoration.data.DecorationRectCalculator
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.quavetia.stuckyi.ui.decoration.data.TextType
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import com.quavetia.stuckyi.ui.decoration.view.addDecorationView
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import kotlin.math.max

class FavoriteProjectFragment : DaggerFragment(), KeyboardHeightPopup.KeyboardHeightListener {

    companion object {
        fun newInstance() = FavoriteProjectFragment()
    }

    private var lastX = 0f
    private var lastY = 0f
    private var touchDownY = 0f
    private var baseOffset = 0f
    private var hasEditorData = false
    private var selectedIndex: Int? = null

    lateinit var viewModelFactory: FilterViewModel

    lateinit var decorationViewModel: TextEditorViewModel

    lateinit var bridge: BridgeViewModel

    private lateinit var previewController: ClipPageAdapter

    private val maxItemCount = 0

    /**
     * Scoped to the activity, so this instance is shared with anything else that uses the same
     * activity's provider.
     */
    private val viewModel: FavoriteViewModel by lazy {
        ViewModelProvider(requireActivity()).get(FavoriteViewModel::class.java)
    }

    private val disposables = ci5()

    private val keyboardVisibleSubject: zs5<Boolean> = zs5()

    // Turns every element of the sticker into a text, caption or collage decoration item,
    // reusing the selected text item when there is one, and adds it to the decoration layout.
    private fun applyStickerFilter(
        content: String,
        filter: Sticker,
        durationUs: Long,
        resetPosition: Boolean,
    ): Boolean {
        // An empty content path adds nothing and reports false.
        if (content.isEmpty()) return false

        // Existing text is cleared while decorationTrim is set, before the selected item is read.
        if (viewModel.decorationTrim != null) {
            clearText(false, true)
        }
        var selectedItem: DecorationTextItem? = decorationViewModel.selectedTextItem
        var initialText = selectedItem?.text?.takeIf { !DecorationConstants.isDefaultText(it) }
            ?: DecorationConstants.enterTextDescription
        val initialTextStyle = selectedItem?.textStyle
        val stickerId = filter.stickerId
        selectedItem = decorationViewModel.selectedTextItem
        // The selected item's text is overwritten up front, so an item still showing the default
        // text gets the entry prompt instead.
        selectedItem?.text = initialText

        for (filterItem in filter.items) {
            val textSticker = filterItem.textSticker
            if (textSticker != null) {
                val textTextStyle = SnowTextStyle(
                    filterId = stickerId,
                    textSticker = textSticker,
                    stickerItems = filter.items,
                    contentPath = content,
                )
                // Only the first element that finds no selected item builds a new one. Later text,
                // caption and collage elements reuse that same item, so each one overwrites its
                // scale and style, and the last element's style is what gets shown.
                if (selectedItem == null) {
                    val textItem = DecorationTextItem(
                        textStyle = textTextStyle,
                        text = initialText,
                        name = "textView${System.currentTimeMillis()}",
                    )
                    val size =
                        DecorationRectCalculator.itemsUnionRectOrDefaults(
                            editViewModel.originalSize.width,
                            editViewModel.originalSize.height,
                            (textItem.textStyle as SnowTextStyle).stickerItems,
                            DecorationItemView.measureOptions(),
                            textItem,
                            autoFitHeight = false
                        )
                    // Centres the item in the media. For example, media of 1080x1920 and a 400x200
                    // rect give a position of (340, 860).
                    textItem.position = PointF(
                        decorationViewModel.mediaSize.width / 2f - size.width() / 2,
                        decorationViewModel.mediaSize.height / 2f - size.height() / 2
                    )
                    selectedItem = textItem
                }
                // With resetPosition, scale and rotation come straight from the sticker owner, and
                // any scaling the user applied to the item is dropped.
                if (resetPosition) {
                    val scaleAndRotation = DecorationRectCalculator.getScaleAndRotation(textSticker.owner)
                    val scale = scaleAndRotation.first
                    val rotation = scaleAndRotation.second
                    selectedItem?.let {
                        it.scaleX = scale
                        it.scaleY = scale
                        it.rotation = rotation
                    }
                } else {
                    // Without a position reset, the user's relative scale is kept while the
                    // sticker's own scale is swapped in. For example, scaleX 1.5 over an initial
                    // 0.5 gives a ratio of 3, and a sticker scale of 0.4 then gives 1.2. Rotation
                    // is left as it was.
                    val scaleAndRotation = DecorationRectCalculator.getScaleAndRotation(textSticker.owner)
                    val scaleRatio = scaleAndRotation.first
                    selectedItem?.let {
                        val trimScaleRatio = it.scaleX / it.textStyle.initialTransform.first
                        val newScale = scaleRatio * trimScaleRatio
                        it.scaleX = newScale
                        it.scaleY = newScale
                    }
                }
                textTextStyle.stickerItems = filter.items
                textTextStyle.contentPath = content
                val newFontSize = decorationViewModel.textLayoutHelper.measureFontSize(
                    text = initialText,
                    snowTextStyle = textTextStyle,
                )
                textTextStyle.pixelFontSize = newFontSize
                // The style is copied into the item, and the measured size is written again on
                // that copy, so the item holds its own style object with the measured font size. A
                // non-SnowTextStyle copy returns false before any view is added.
                selectedItem?.textStyle = textTextStyle.copy()
                val copiedStyle = selectedItem?.textStyle as? SnowTextStyle ?: return false
                copiedStyle.pixelFontSize = newFontSize
                selectedItem?.let {
                    // Prescale and span are rebuilt only when the style id differs from the style
                    // the item had on entry. A new item had no style on entry.
                    if (initialTextStyle?.id != it.textStyle.id) {
                        it.updatePreScaled(resetPosition, 1f)
                        it.textStyle.updateSpan()
                    }
                }
            }
            val captionSticker = filterItem.captionSticker
            if (captionSticker != null) {
                val captionTextStyle = CaptionTextStyle(
                    filterId = stickerId,
                    textType = TextType.SUBTITLE,
                    colorChangeableType = ColorChangeableType.ALL,
                    captionSticker = captionSticker
                ).apply {
                    update(captionSticker)
                }
                // Only a newly created caption item is re-centred below, after its span and
                // prescale have been rebuilt. A reused item keeps its position.
                var isInit = false
                if (selectedItem == null) {
                    val textItem = DecorationTextItem(
                        textStyle = captionTextStyle,
                        text = initialText,
                        name = "textView${System.currentTimeMillis()}",
                    )
                    val size = DecorationRectCalculator.captionRectOrDefaults(
                        editViewModel.originalSize.width,
                        editViewModel.originalSize.height,
                        captionTextStyle.captionSticker,
                        DecorationItemView.measureOptions(),
                        textItem,
                        false,
                    )
                    textItem.position = PointF(
                        decorationViewModel.mediaSize.width / 2f - size.width() / 2,
                        decorationViewModel.mediaSize.height / 2f - size.height() / 2
                    )
                    selectedItem = textItem
                    isInit = true
                }
                if (resetPosition) {
                    val scaleAndRotation = DecorationRectCalculator.getScaleAndRotation(captionSticker.owner)
                    val scale = scaleAndRotation.first
                    val rotation = scaleAndRotation.second
                    selectedItem?.let {
                        it.scaleX = scale
                        it.scaleY = scale
                        it.rotation = rotation
                    }
                } else {
                    val scaleAndRotation = DecorationRectCalculator.getScaleAndRotation(captionSticker.owner)
                    val scaleRatio = scaleAndRotation.first
                    var trimScaleRatio = 1f
                    selectedItem?.let {
                        trimScaleRatio = it.scaleX / it.textStyle.initialTransform.first
                    }
                    selectedItem?.let {
                        val newScale = scaleRatio * trimScaleRatio
                        it.scaleX = newScale
                        it.scaleY = newScale
                    }
                    selectedItem?.resetScaledValueOnCaption(DecorationTextStyle.TextStyleType.CAPTION)
                }
                // The layer colour is written after applyCachedStyle, so it is the last write to
                // mTextColor and overrides any cached colour.
                decorationViewModel.applyCachedStyle(captionTextStyle)
                if (captionTextStyle.layerChangeableColor != null) {
                    captionTextStyle.mTextColor = captionTextStyle.layerChangeableColor?.toInt() ?: 0
                }
                captionTextStyle.pixelFontSize = captionTextStyle.captionSticker.fontSize.toPixelSize()
                selectedItem?.textStyle = captionTextStyle.copy()
                val captionItem = selectedItem
                if (captionItem != null
                    && initialTextStyle?.id != captionItem.textStyle.id
                ) {
                    captionItem.updatePreScaled(
                        resetPosition,
                        TextScaleHelper.clampScale(captionItem.originalScaleX())
                    ) { it }
                    captionItem.textStyle.recreateSpan()
                    if (isInit) {
                        val size = DecorationRectCalculator.captionRectOrDefaults(
                            editViewModel.originalSize.width,
                            editViewModel.originalSize.height,
                            captionTextStyle.captionSticker,
                            DecorationItemView.measureOptions(),
                            captionItem,
                            false,
                        )
                        captionItem.position = PointF(
                            decorationViewModel.mediaSize.width / 2f - size.width() / 2,
                            decorationViewModel.mediaSize.height / 2f - size.height() / 2
                        )
                    }
                }
            }

            val collageTextSticker = filterItem.collageTextSticker
            if (collageTextSticker != null) {
                val collageTextStyle = CollageTextStyle(
                    filterId = stickerId,
                    sticker = collageTextSticker,
                )
                // A default text is replaced by the localized prompt. Because initialText persists
                // across the loop, any element processed after this one also uses the prompt.
                if (DecorationConstants.isDefaultText(initialText)) {
                    initialText = DecorationConstants.enterTextDescriptionLocalized
                }
                if (selectedItem == null) {
                    val textItem = DecorationTextItem(
                        textStyle = collageTextStyle,
                        text = initialText,
                        name = "textView${System.currentTimeMillis()}"
                    )
                    val size =
                        DecorationRectCalculator.getCollageRect(
                            editViewModel.originalSize.width,
                            editViewModel.originalSize.height,
                            collageTextStyle,
                            DecorationItemView.measureOptions(),
                            textItem,
                            false
                        )
                    textItem.position = PointF(
                        decorationViewModel.mediaSize.width / 2f - size.width() / 2,
                        decorationViewModel.mediaSize.height / 2f - size.height() / 2
                    )
                    selectedItem = textItem
                }
                if (resetPosition) {
                    val scaleAndRotation = DecorationRectCalculator.getScaleAndRotation(collageTextSticker.owner)
                    val scale = scaleAndRotation.first
                    val rotation = scaleAndRotation.second
                    selectedItem?.let {
                        it.scaleX = scale
                        it.scaleY = scale
                        it.rotation = rotation
                    }
                } else {
                    val scaleAndRotation = DecorationRectCalculator.getScaleAndRotation(collageTextSticker.owner)
                    val scaleRatio = scaleAndRotation.first
                    var trimScaleRatio = 1f
                    selectedItem?.let {
                        trimScaleRatio = it.scaleX / it.textStyle.initialTransform.first
                    }
                    selectedItem?.let {
                        val newScale = scaleRatio * trimScaleRatio
                        it.scaleX = newScale
                        it.scaleY = newScale
                    }
                }
                selectedItem?.textStyle = collageTextStyle.copy()
                selectedItem?.text = initialText
            }
        }

        selectedItem?.let {
            decorationViewModel.showCollageWarning(it, R.string.text_template_text_edit_toast_desc)
        }

        // If no element produced an item, the selection is cleared to null and the method returns
        // false without adding a view.
        decorationViewModel.setSelectedTextItem(selectedItem)
        val item = selectedItem ?: return false

        binding.layoutDeco.setMode(
            decorationType = DecorationType.TEXT,
            editingMode = DecorationLayout.EditingMode.DELETE_TRANSFORM_ON,
            visibleMode = DecorationLayout.VisibleMode.VISIBLE
        )

        // This is not run here. It is handed to the view as its onApply callback.
        val action = Runnable { applyTextDecoration(this@FavoriteProjectFragment, item) }
        item.removeCenterPosition()
        binding.layoutDeco.addDecorationView(
            decoration = item,
            isSelected = true,
            withTextToolbar = false,
            onApply = action,
            templateApplied = false,
            isFromFilter = true,
            hasPreset = true,
        )
        // The selection is set again after the view is added, with the same item.
        decorationViewModel.setSelectedTextItem(selectedItem)

        // These fields are taken from the final item's style. Caption and other styles zero them,
        // so values from an earlier sticker don't carry over.
        when (val style = selectedItem?.textStyle) {
            is SnowTextStyle -> {
                val textStyle = style
                for (textLayer in textStyle.textSticker.layers) {
                    if (textLayer.isText) {
                        // Only the last text layer's values survive, clamped at 0. For example, a
                        // measured width of 600 and textRectScale.x of 0.8 give lastX 480.
                        lastX = max(0f, textStyle.measuredWidth * textLayer.textRectScale.x)
                        lastY = max(0f, textStyle.measuredHeight * textLayer.textRectScale.y)
                        // A non-positive textMinScaleForNewLine falls back to 1.
                        baseOffset =
                            if (textStyle.textSticker.textMinScaleForNewLine > 0) textStyle.textSticker.textMinScaleForNewLine else 1f
                    }
                    // This runs for every layer, text or not, so the font update repeats and the
                    // last layer's font size wins.
                    touchDownY = textStyle.textSticker.fontSize.toPixelSize()
                    decorationViewModel.textLayoutHelper.updateFont(
                        fontSize = touchDownY,
                        typeface = textStyle.typeface
                    )
                }
                binding.colorPickerLayout.setGone()
            }

            is CaptionTextStyle -> {
                val textStyle = style
                lastX = 0f
                lastY = 0f
                touchDownY = 0f
                baseOffset = 0f
                // The picker is shown only for colour-changeable captions, and it is seeded with
                // the current text colour.
                if (textStyle.isColorChangeable) {
                    binding.colorPickerLayout.show()
                    binding.colorPicker.setColor(textStyle.mTextColor, 0f)
                } else {
                    binding.colorPickerLayout.setGone()
                }
            }

            else -> {
                lastX = 0f
                lastY = 0f
                touchDownY = 0f
                baseOffset = 0f
                binding.colorPickerLayout.setGone()
            }
        }

        // The refresh is posted to the layout, so it runs on a later main-loop pass, after the
        // view added above.
        if (viewModel.loadingState?.take() == true) {
            binding.layoutDeco.post { refreshOnResume(this@FavoriteProjectFragment) }
        }
        // True is returned only once the decoration view has been added and selected.
        return true
    }

}
