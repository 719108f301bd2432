/*
 * Keeps the state of a mosaic editing panel: which shape option is marked, the mosaic type, and
 * the intensity shown, all pushed to observers through LiveData. applyTrim or resetSelection set
 * selectedItem and the trim snapshot. selectItem, selectMosaicType and selectShape then recompute
 * the marked shape and the intensity. They show selectedItem's intensity only when its mosaic type
 * matches the current one, and the panel-wide intensity otherwise. That panel intensity is read
 * from MosaicPrefs by loadIntensity, changed by setIntensity and written back in onCleared.
 */
package unnamed

import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.local.MosaicPrefs
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.media.model.MosaicTrim
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.fendezo.vitacn.R

class MosaicViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Event types carried by eventSubject; ItemUpdated also tells whether an existing trim is
     * updated and may carry a key frame.
     */
    sealed class MosaicEvent {
        class ItemShown(val item: DecorationMosaicItem) : MosaicEvent()
        class ItemSelected(val item: DecorationMosaicItem) : MosaicEvent()
        class ItemUpdated(val item: DecorationMosaicItem, val updateTrim: Boolean, val keyFrame: KeyFrameModel? = null) : MosaicEvent()
        class Dismissed : MosaicEvent()

        /** The item's view and trim were deleted. */
        class ItemRemoved(val item: DecorationMosaicItem) : MosaicEvent()

        /** The edit was given up; the editor ignores it. */
        class Canceled : MosaicEvent()
    }

    /**
     * Field-injected lateinit properties: reading either before injection throws
     * UninitializedPropertyAccessException, which includes onCleared's write to mosaicPrefs.
     */
    @Inject
    lateinit var noticeRepository: ProjectNoticeManager
    @Inject
    lateinit var mosaicPrefs: MosaicPrefs
    private val disposables: CompositeDisposable = CompositeDisposable()

    // The second argument is each shape's fixed id
    private val mosaicOptions: List<MosaicShapeViewItem> = listOf(
        MosaicShapeViewItem(DecorationMosaicItem.ShapeType.RECTANGLE, 3496420, StuckyiApplication.getContext().getString(R.string.mosaic_blur_square_btn), R.drawable.btn_mosaic_style_rec, false),
        MosaicShapeViewItem(DecorationMosaicItem.ShapeType.CIRCLE, -1360216880, StuckyiApplication.getContext().getString(R.string.mosaic_blur_circle_btn), R.drawable.btn_mosaic_style_circle, false),
        MosaicShapeViewItem(DecorationMosaicItem.ShapeType.TRIANGLE, 1497762312, StuckyiApplication.getContext().getString(R.string.mosaic_blur_triangle_btn), R.drawable.btn_mosaic_style_triangle, false),
        MosaicShapeViewItem(DecorationMosaicItem.ShapeType.HEART, 99151942, StuckyiApplication.getContext().getString(R.string.mosaic_blur_heart_btn), R.drawable.btn_mosaic_style_heart, false),
        MosaicShapeViewItem(DecorationMosaicItem.ShapeType.STAR, 3540562, StuckyiApplication.getContext().getString(R.string.mosaic_blur_star_btn), R.drawable.btn_mosaic_style_star, false),
        MosaicShapeViewItem(DecorationMosaicItem.ShapeType.HEXAGON, 103195, StuckyiApplication.getContext().getString(R.string.mosaic_blur_hexagon_btn), R.drawable.btn_mosaic_style_hex, false)
    )

    /**
     * Every assignment posts the same mosaicOptions list instance with its isSelected flags
     * changed in place, so observers always receive one shared object.
     */
    val optionsLiveData = MutableLiveData<List<MosaicShapeViewItem>>()
    val mosaicTypeLiveData = MutableLiveData<DecorationMosaicItem.MosaicType>()
    val intensityLiveData = MutableLiveData<Float>()
    /**
     * As a PublishSubject, it delivers to a subscriber only the events emitted after that
     * subscriber joined.
     */
    val eventSubject: Subject<MosaicEvent> = PublishSubject.create()

    /**
     * Holds whatever applyTrim got from trim.copy(), or null after clearSelectedItem or a null
     * trim.
     */
    private var trimSnapshot: MosaicTrim? = null
    var selectedItem: DecorationMosaicItem? = null
        private set

    /**
     * Panel-wide intensity used for new items and for mosaic types that differ from
     * selectedItem's.
     */
    private var intensity: Float = DecorationMosaicItem.getDefaultIntensity()

    /**
     * Saves the panel intensity so a later loadIntensity restores it.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        mosaicPrefs.mosaicIntensity.set(intensity)
    }

    /**
     * Stays true until dismissNotice records the key-frame tooltip as opened.
     */
    fun isNoticeEnabled(): Boolean = !noticeRepository.getIsOpenedKeyFrameTooltip()

    fun getTrim(): MosaicTrim? = trimSnapshot

    /**
     * Only updates what the panel shows and leaves selectedItem untouched. If no option has the
     * item's shape (index -1), every option ends up unmarked.
     */
    fun selectItem(item: DecorationMosaicItem) {
        val shapeType = item.shapeType
        val mosaicType = item.mosaicType

        mosaicOptions.forEach { it.isSelected = false }
        val index = mosaicOptions.indexOfFirst { it.shapeType == shapeType }
        if (index != -1) {
            mosaicOptions[index].isSelected = true
        }
        optionsLiveData.value = mosaicOptions

        mosaicTypeLiveData.value = mosaicType
        intensityLiveData.value = item.intensity
    }

    fun loadIntensity() {
        intensity = mosaicPrefs.mosaicIntensity.get().toFloat()
    }

    /**
     * If selectedItem is, say, a CIRCLE of the chosen type, the CIRCLE option is marked again and
     * the item's own intensity is shown. Choosing any other type unmarks all shapes and shows the
     * panel intensity.
     */
    fun selectMosaicType(mosaicType: DecorationMosaicItem.MosaicType) {
        if (selectedItem?.mosaicType == mosaicType) {
            val shapeType = selectedItem!!.shapeType
            mosaicOptions.forEach { it.isSelected = false }
            val index = mosaicOptions.indexOfFirst { it.shapeType == shapeType }
            if (index != -1) {
                mosaicOptions[index].isSelected = true
            }
            optionsLiveData.value = mosaicOptions
            mosaicTypeLiveData.value = mosaicType
            intensityLiveData.value = selectedItem?.intensity ?: intensity
        } else {
            mosaicOptions.forEach { it.isSelected = false }
            optionsLiveData.value = mosaicOptions
            mosaicTypeLiveData.value = mosaicType
            intensityLiveData.value = intensity
        }
    }

    /**
     * Compares against the type currently posted, not a parameter. When both selectedItem and
     * mosaicTypeLiveData.value are null, null == null takes the first branch, and the elvis falls
     * back to the panel intensity.
     */
    fun selectShape(shapeType: DecorationMosaicItem.ShapeType) {
        mosaicOptions.forEach { it.isSelected = false }
        val index = mosaicOptions.indexOfFirst { it.shapeType == shapeType }
        if (index != -1) {
            mosaicOptions[index].isSelected = true
        }
        optionsLiveData.value = mosaicOptions
        if (selectedItem?.mosaicType == mosaicTypeLiveData.value) {
            intensityLiveData.value = selectedItem?.intensity ?: intensity
        } else {
            intensityLiveData.value = intensity
        }
    }

    fun dismissNotice() {
        noticeRepository.setIsOpenedKeyFrameTooltip()
    }

    /**
     * Does not post to intensityLiveData; the value shows up on the next select call and is
     * persisted in onCleared.
     */
    fun setIntensity(value: Float) {
        intensity = value
    }

    /**
     * With a trim, the edited item is the trim's source decoration item. Without one, a fresh
     * default item takes the current panel intensity.
     */
    fun applyTrim(trim: MosaicTrim? = null) {
        selectedItem = trim?.source?.decorationItem ?: DecorationMosaicItem.createDefault().apply { intensity = this@MosaicViewModel.intensity }
        trimSnapshot = trim?.copy()
    }

    /** Forgets the item being edited and the trim it came from. */
    fun clearSelectedItem() {
        selectedItem = null
        trimSnapshot = null
    }

    /** Starts a new mosaic: a default item with the panel intensity, with no trim behind it. */
    fun resetSelection() = applyTrim(null)
}

/** An update that is not of an existing trim adds a new mosaic. */
val MosaicViewModel.MosaicEvent.ItemUpdated.isNew: Boolean
    get() = !updateTrim
