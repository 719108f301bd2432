/*
 * Keeps a fixed list of image adjustment items in sync with the ImageDetailParam of one trim and
 * publishes each change to observers. loadTrim wraps the trim in a TrimEditor and copies its
 * parameters onto the items as 0..1 fractions. onSeekBarChanged works the other way: it maps seek
 * bar progress into the type's min..max range and writes the result to the trim's source. Every
 * change reposts the same item list through filterItemsLiveData and emits on subjects:
 * editorEvents after parameters change, trimChanges with whether any adjustment is nonzero, and
 * editedEvents after a reset. onSeekBarChanged, resetAdjustments and hideAllSeekBars do nothing to
 * the editor or items until loadTrim has produced an editor, which happens only for a DecoderTrim
 * or PipTrim.
 */
package unnamed

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quavetia.plugin.media.model.ImageDetailParam
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.stack.EditorLabel
import unnamed.CustomFilterType.*

class ImageAdjustViewModel(application: Application) : AndroidViewModel(application) {
    // Names the item whose seek bar should show, or null when it is hidden. selectItem sends
    // isForceUpdate true, while applyParam and resetAdjustments send false.
    data class SeekBarChangedEvent(
        val filterItem: CustomFilterItem?,
        val isVisible: Boolean,
        val isForceUpdate: Boolean
    )

    // There is one item per type, and these same instances are changed in place and reposted.
    // Reset stands for no parameter of its own; with an editor loaded, its selected flag means
    // that at least one parameter is nonzero.
    private val filterItems = listOf(
        CustomFilterItem(CustomFilterType.Reset),
        CustomFilterItem(CustomFilterType.Brightness),
        CustomFilterItem(CustomFilterType.Contract),
        CustomFilterItem(CustomFilterType.Saturation),
        CustomFilterItem(CustomFilterType.Sharpen),
        CustomFilterItem(CustomFilterType.Highlight),
        CustomFilterItem(CustomFilterType.Shadow),
        CustomFilterItem(CustomFilterType.Grain),
        CustomFilterItem(CustomFilterType.Warmth),
        CustomFilterItem(CustomFilterType.Tint),
        CustomFilterItem(CustomFilterType.Fade),
        CustomFilterItem(CustomFilterType.Vignette)
    )

    private val disposables = CompositeDisposable()

    val filterItemsLiveData = MutableLiveData<List<CustomFilterItem>>()

    // Always one of the filterItems instances, never the caller's argument; resetAdjustments
    // clears it.
    var selectedItem: CustomFilterItem? = null
        private set
    // Null until loadTrim receives a supported trim, and null again after onCleared.
    var currentEditor: TrimEditor? = null
        private set
    private val editorSubject = PublishSubject.create<TrimEditor>()
    private val seekBarEventLiveData = MutableLiveData<SeekBarChangedEvent>()
    val seekBarEvents: LiveData<SeekBarChangedEvent> get() = seekBarEventLiveData
    // Each pair holds whether any parameter is nonzero (the negation of isAllZero) and the edited
    // trim.
    private val trimChangeSubject = PublishSubject.create<Pair<Boolean, Trim<*>>>()
    private val editedSubject = PublishSubject.create<TrimEditor>()

    val trimChanges: PublishSubject<Pair<Boolean, Trim<*>>> get() = trimChangeSubject

    // Gives one interface over the two supported trim kinds, so the view model can read and write
    // the ImageDetailParam stored on each trim's source, along with the EditorLabel that goes with
    // it.
    sealed class TrimEditor {
        abstract val stackType: EditorLabel
        abstract val trim: Trim<*>
        abstract val imageDetailParam2: ImageDetailParam

        /**
         * Takes a value already scaled to the type's range. Warmth writes temperature and Contract
         * writes contrast; Reset and any other type fall into the empty branch and change nothing.
         */
        fun setFilterValue(type: CustomFilterType, value: Float) {
            when (type) {
                Brightness -> imageDetailParam2.brightness = value
                Contract -> imageDetailParam2.contrast = value
                Saturation -> imageDetailParam2.saturation = value
                Sharpen -> imageDetailParam2.sharpen = value
                Highlight -> imageDetailParam2.highlights = value
                Shadow -> imageDetailParam2.shadows = value
                Grain -> imageDetailParam2.grain = value
                Warmth -> imageDetailParam2.temperature = value
                Tint -> imageDetailParam2.tint = value
                Fade -> imageDetailParam2.fade = value
                Vignette -> imageDetailParam2.vignette = value
                else -> {}
            }
        }

        class DecoderTrimEditor(private val decoderTrim: DecoderTrim) : TrimEditor() {
            override val stackType: EditorLabel = EditorLabel.ToolButtonLabel.AdjustButtonLabel

            override val trim: Trim<*> get() = decoderTrim

            /**
             * Reading this creates and stores an empty ImageDetailParam on the source the first
             * time, so it never returns null and writes through it land on the trim itself.
             */
            override val imageDetailParam2: ImageDetailParam
                get() {
                    if (decoderTrim.source.imageDetailParam == null) {
                        decoderTrim.source.imageDetailParam = ImageDetailParam()
                    }
                    return decoderTrim.source.imageDetailParam!!
                }
        }

        class PipTrimEditor(private val pipTrim: PipTrim) : TrimEditor() {
            override val stackType: EditorLabel = EditorLabel.PipLabel.AdjustMainPipLabel

            override val trim: Trim<*> get() = pipTrim

            /**
             * Same lazy creation as the DecoderTrim case, but on the PipTrim's source.
             */
            override val imageDetailParam2: ImageDetailParam
                get() {
                    if (pipTrim.source.imageDetailParam == null) {
                        pipTrim.source.imageDetailParam = ImageDetailParam()
                    }
                    return pipTrim.source.imageDetailParam!!
                }
        }

        companion object Factory {
            /**
             * Any other trim type gives null, which leaves currentEditor null and turns the
             * editing methods into no-ops.
             */
            fun create(trim: Trim<*>): TrimEditor? {
                return when {
                    trim is DecoderTrim -> DecoderTrimEditor(trim)
                    trim is PipTrim -> PipTrimEditor(trim)
                    else -> null
                }
            }
        }
    }

    val editorEvents get() = editorSubject

    // Dropping the editor means that later calls no longer write to the trim.
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        currentEditor = null
    }


    // Only the item whose type matches is marked selected. With an editor loaded, the Reset flag
    // is then overwritten with whether any parameter is nonzero, so selecting Reset does not by
    // itself keep it selected. The seek bar event carries the passed item.
    fun selectItem(item: CustomFilterItem) {
        filterItems.forEach {
            if (it.type == item.type) {
                it.selected = true
                selectedItem = it
            } else {
                it.selected = false
            }
        }
        currentEditor?.let { editor ->
            filterItems.firstOrNull { it.type == CustomFilterType.Reset }?.selected =
                !editor.imageDetailParam2.isAllZero()
        }
        filterItemsLiveData.postValue(filterItems)
        seekBarEventLiveData.postValue(
            SeekBarChangedEvent(
                filterItem = item,
                isVisible = true,
                isForceUpdate = true
            )
        )
    }

    // Clears the seeking flag on every item, but only when an editor is loaded; otherwise nothing
    // is posted.
    fun hideAllSeekBars() {
        currentEditor?.let {
            filterItems.forEach {
                it.seeking = false
            }
            filterItemsLiveData.postValue(filterItems)
        }
    }

    fun refreshFilterItems() {
        filterItemsLiveData.postValue(filterItems)
    }

    // Returns at once when no item is selected; without an editor it does nothing either.
    fun onSeekBarChanged(progress: Int) {
        val selected = selectedItem ?: return
        // Example: for a type with min -1 and max 1, progress 75 writes -1 + 0.75 * 2 = 0.5 to the
        // trim, while the item keeps 0.75.
        currentEditor?.let { editor ->
            // Map the 0..100 progress onto the type's min..max range
            editor.setFilterValue(
                selected.type,
                selected.type.min + (progress / 100f) * (selected.type.max - selected.type.min)
            )
            // Emitted after the write, so subscribers read the new value.
            editorSubject.onNext(editor)
            // The item stores the 0..1 fraction, not the scaled parameter.
            filterItems.firstOrNull { it.type == selected.type }?.let {
                it.value = (progress / 100f)
                it.seeking = true
            }
            filterItems.firstOrNull { it.type == CustomFilterType.Reset }?.selected =
                !editor.imageDetailParam2.isAllZero()
            filterItemsLiveData.postValue(filterItems)
            // The flag is computed after this change, so moving the last nonzero parameter back to
            // 0 sends false.
            trimChangeSubject.onNext(
                !editor.imageDetailParam2.isAllZero() to editor.trim
            )
        }
    }

    // The selection is cleared even without an editor; everything below runs only when one is
    // loaded.
    fun resetAdjustments() {
        selectedItem = null

        currentEditor?.let { editor ->
            editor.imageDetailParam2.reset()

            editorSubject.onNext(editor)

            // Each item returns to its type's defaultValue as a fraction, e.g. default 0 with
            // range -1..1 gives (0 + 1) / 2 = 0.5. This is computed apart from what reset() wrote
            // into the parameter.
            filterItems.forEach {
                it.selected = false
                it.value = (it.type.defaultValue - it.type.min) / (it.type.max - it.type.min)
            }

            filterItemsLiveData.postValue(filterItems)

            seekBarEventLiveData.postValue(
                SeekBarChangedEvent(
                    filterItem = null,
                    isVisible = false,
                    isForceUpdate = false
                )
            )

            // Sends false without checking isAllZero.
            trimChangeSubject.onNext(false to editor.trim)
            editedSubject.onNext(editor)
        }
    }


    // The editor is replaced even when the new trim is unsupported. In that case currentEditor
    // becomes null and the items keep their previous values.
    fun loadTrim(trim: Trim<*>) {
        currentEditor = TrimEditor.create(trim)
        currentEditor?.imageDetailParam2?.let { applyParam(it) }
    }

    // Applies the inverse of onSeekBarChanged's mapping, e.g. brightness 0.5 with range -1..1
    // becomes (0.5 + 1) / 2 = 0.75. Selection is kept by matching selectedItem's type.
    private fun applyParam(param: ImageDetailParam) {
        filterItems.forEach {
            when (it.type) {
                // Reset's value is fixed at 0; its flag shows whether anything is adjusted.
                Reset -> {
                    it.value = 0f
                    it.selected = !param.isAllZero()
                }
                Brightness -> {
                    it.value = (param.brightness - it.type.min) / (it.type.max - it.type.min)
                    it.selected = selectedItem?.type == it.type
                }
                Contract -> {
                    it.value = (param.contrast - it.type.min) / (it.type.max - it.type.min)
                    it.selected = selectedItem?.type == it.type
                }
                Saturation -> {
                    it.value = (param.saturation - it.type.min) / (it.type.max - it.type.min)
                    it.selected = selectedItem?.type == it.type
                }
                Sharpen -> {
                    it.value = (param.sharpen - it.type.min) / (it.type.max - it.type.min)
                    it.selected = selectedItem?.type == it.type
                }
                Highlight -> {
                    it.value = (param.highlights - it.type.min) / (it.type.max - it.type.min)
                    it.selected = selectedItem?.type == it.type
                }
                Shadow -> {
                    it.value = (param.shadows - it.type.min) / (it.type.max - it.type.min)
                    it.selected = selectedItem?.type == it.type
                }
                Grain -> {
                    it.value = (param.grain - it.type.min) / (it.type.max - it.type.min)
                    it.selected = selectedItem?.type == it.type
                }
                Warmth -> {
                    it.value = (param.temperature - it.type.min) / (it.type.max - it.type.min)
                    it.selected = selectedItem?.type == it.type
                }
                Fade -> {
                    it.value = (param.fade - it.type.min) / (it.type.max - it.type.min)
                    it.selected = selectedItem?.type == it.type
                }
                Tint -> {
                    it.value = (param.tint - it.type.min) / (it.type.max - it.type.min)
                    it.selected = selectedItem?.type == it.type
                }
                Vignette -> {
                    it.value = (param.vignette - it.type.min) / (it.type.max - it.type.min)
                    it.selected = selectedItem?.type == it.type
                }
                else -> {}
            }
            // Shows the selected item's seek bar again with the loaded value, without forcing an
            // update.
            if (it.type == selectedItem?.type) {
                selectedItem = it
                seekBarEventLiveData.postValue(
                    SeekBarChangedEvent(
                        filterItem = it,
                        isVisible = true,
                        isForceUpdate = false
                    )
                )
            }
        }
        filterItemsLiveData.postValue(filterItems)

        // The !! holds because loadTrim calls applyParam only after create returned an editor.
        trimChangeSubject.onNext(
            !param.isAllZero() to currentEditor!!.trim
        )
    }

    // Fires only from resetAdjustments.
    val editedEvents get() = editedSubject
}
