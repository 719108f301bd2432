/*
 * Hosts the mosaic panel, where the user picks pixel or blur style, a shape and an intensity for
 * the item already selected in MosaicViewModel. onActivityCreated wires the seek bar, shape list,
 * menu tabs and close and ok buttons. Each user change mutates the selected item in place, emits
 * ItemSelected on eventSubject, updates the view model and logs MOSAIC_USE. LiveData from the view
 * model flows back into the shape list, seek bar and menu highlight. The confirmed flag, set by ok
 * or close, decides in onDestroyView whether the edit is committed with ItemUpdated or rolled back
 * to the earlier trim or shown state.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.fragment_mosaic_chooser.*
import javax.inject.Inject

class MosaicChooserFragment : BaseFragment() {

    /**
     * onActivityCreated reads this straight away, so injection must have happened before it runs.
     */
    @Inject
    lateinit var mosaicViewModel: MosaicViewModel
    @Inject
    lateinit var mediaViewModel: EditorViewModel2
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    // true when the chooser was left through the ok button
    private var confirmed = false

    /**
     * Created in onActivityCreated; stays null if the fragment leaves early because no item is
     * selected.
     */
    private var shapeAdapter: MosaicShapeListAdapter? = null
    /**
     * Holds every Rx subscription made in onActivityCreated and is disposed once in onDestroyView;
     * a disposed CompositeDisposable disposes anything added to it later.
     */
    private val disposables = CompositeDisposable()

    /**
     * Guards getShapeAt. A tapped holder can report RecyclerView.NO_POSITION (-1) or a position
     * past a list that has since shrunk, and getOrNull turns both into null, so the tap is
     * dropped.
     */
    private fun hasShapeAt(holder: RecyclerView.ViewHolder) = shapeAdapter
        ?.getItems()
        ?.getOrNull(holder.adapterPosition) != null

    /**
     * Called only after hasShapeAt passed on the same holder, so both !! assertions hold.
     */
    private fun getShapeAt(holder: RecyclerView.ViewHolder) = shapeAdapter!!
        .getItems()!![holder.adapterPosition]

    /**
     * confirmed is set before the pops because onDestroyView, which can run during the synchronous
     * pops, reads it to choose between rollback and commit.
     */
    private fun onCloseClicked(unit: Unit) {
        confirmed = false

        childFragmentManager.popBackStackImmediate()

        fragmentManager?.popBackStackImmediate()
    }

    /**
     * Ok taps count only at full opacity. onActivityCreated sets that when there is no trim, and
     * resetOkAlpha sets it on any distinct view model event.
     */
    private fun isOkVisible(unit: Unit) = ok.alpha == 1f

    /**
     * Same pop order as onCloseClicked, but marks the edit as confirmed so onDestroyView commits
     * it.
     */
    private fun onOkClicked(unit: Unit) {
        confirmed = true

        childFragmentManager.popBackStackImmediate()

        fragmentManager?.popBackStackImmediate()
    }

    /**
     * Any distinct event on eventSubject enables ok, including the ItemSelected events this
     * fragment emits itself.
     */
    private fun resetOkAlpha(event: MosaicViewModel.MosaicEvent) {
        ok.alpha = 1f
    }

    /**
     * Returns with no effect if there is no selected item or no mosaic type yet. Otherwise the
     * item takes the tapped shape and the current type, ItemSelected is emitted before the view
     * model records the shape, and the tag's hash code serves as the analytics id.
     */
    private fun applyShape(shapeItem: MosaicShapeViewItem) {
        val type = shapeItem.shapeType
        val item = mosaicViewModel.selectedItem ?: return

        val mosaicType = mosaicViewModel.mosaicTypeLiveData.value ?: return

        item.shapeType = type

        item.mosaicType = mosaicType

        mosaicViewModel.eventSubject.onNext(
            MosaicViewModel.MosaicEvent.ItemSelected(item)
        )

        mosaicViewModel
            .selectShape(type)

        val param = AnalyticsParam(
            mosaicItem = item,
            itemId = item.tag.hashCode()
        )
        analyticsExecutor.logEvent(EventTracker.EventType.MOSAIC_USE, param)
    }

    /**
     * Replaces the list, then scrolls to the first selected shape. With none selected,
     * indexOfFirst returns -1 and the scroll position is left alone.
     */
    private fun onShapesUpdated(list: List<MosaicShapeViewItem>) {
        shapeAdapter?.setItems(list)

        val i = list.indexOfFirst { shapeItem ->
            shapeItem.isSelected
        }

        if (i != -1) {
            rc_shape.scrollToPosition(i)
        }
    }

    /**
     * Maps the 0..1 intensity onto the 0..100 seek bar, e.g. 0.37 becomes 37. The listener ignores
     * the change because fromUser is false.
     */
    private fun onIntensityChanged(f: Float) {
        seekbar.setProgress((f * 100).toInt())
    }

    /**
     * Serves as the error handler of the pixel menu click stream; an error ends that stream with
     * no further reaction.
     */
    private fun ignoreShapeError(e: Throwable) {
        // do nothing
    }

    /**
     * Serves as the error handler of the blur menu click stream, likewise with no reaction.
     */
    private fun ignoreMenuError(e: Throwable) {
        // do nothing
    }

    /**
     * The chosen tab shows its marker at full label opacity, and the other tab hides its marker
     * and dims to 0.4. A null type leaves both unchanged.
     */
    private fun updateMenuSelection(type: DecorationMosaicItem.MosaicType?) {
        when (type) {
            DecorationMosaicItem.MosaicType.MOSAIC -> {
                pixel_select_view.show()
                blur_select_view.setGone()
                tv_pixel.alpha = 1f
                tv_blur.alpha = 0.4f
            }
            DecorationMosaicItem.MosaicType.BLUR -> {
                blur_select_view.show()
                pixel_select_view.setGone()
                tv_pixel.alpha = 0.4f
                tv_blur.alpha = 1f
            }
            null -> {}
        }
    }

    /**
     * The event and analytics fire only when the item's type actually changes, but
     * selectMosaicType runs on every tap, so the view model's type follows the tap even when the
     * item already had it.
     */
    private fun onPixelMenuClicked(unit: Unit) {
        val item = mosaicViewModel.selectedItem ?: return
        if (item.mosaicType != DecorationMosaicItem.MosaicType.MOSAIC) {
            item.mosaicType = DecorationMosaicItem.MosaicType.MOSAIC
            mosaicViewModel.eventSubject.onNext(
                MosaicViewModel.MosaicEvent.ItemSelected(item)
            )

            analyticsExecutor.logEvent(
                EventTracker.EventType.MOSAIC_USE,
                AnalyticsParam(mosaicItem = item, itemId = item.tag.hashCode())
            )

        }
        mosaicViewModel.selectMosaicType(DecorationMosaicItem.MosaicType.MOSAIC)
    }

    /**
     * Same flow as onPixelMenuClicked, with BLUR as the target type.
     */
    private fun onBlurMenuClicked(unit: Unit) {
        val item = mosaicViewModel.selectedItem ?: return
        if (item.mosaicType != DecorationMosaicItem.MosaicType.BLUR) {
            item.mosaicType = DecorationMosaicItem.MosaicType.BLUR
            mosaicViewModel.eventSubject.onNext(
                MosaicViewModel.MosaicEvent.ItemSelected(item)
            )

            analyticsExecutor.logEvent(
                EventTracker.EventType.MOSAIC_USE,
                AnalyticsParam(mosaicItem = item, itemId = item.tag.hashCode())
            )
        }
        mosaicViewModel.selectMosaicType(DecorationMosaicItem.MosaicType.BLUR)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Everything below relies on a selected item. Without one, the fragment leaves through the
        // close handler.
        if (mosaicViewModel.selectedItem == null) {
            // Posted so the back stack pops after this lifecycle callback returns, not while the
            // fragment manager is still dispatching it.
            close.post { onCloseClicked(Unit) }
            return
        }

        // Resubmits the current item to the view model before any observer or stream below is
        // attached.
        mosaicViewModel.selectItem(mosaicViewModel.selectedItem!!)

        // Without a trim the ok button is enabled from the start.
        if (mosaicViewModel.getTrim() == null) {
            ok.alpha = 1f
        }

        seekbar.setOnSeekBarChangeListener(object : TextBubbleSeekBar.ProgressListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

            // Only user drags count, so programmatic setProgress from onIntensityChanged does not
            // loop back into setIntensity. The change applies only while the item's type matches
            // the type shown in the menu; e.g. progress 37 stores intensity 0.37.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (!fromUser) {
                    return
                }
                val item = mosaicViewModel.selectedItem ?: return

                val type = mosaicViewModel.mosaicTypeLiveData.value

                if (item.mosaicType == type) {
                    item.intensity = progress / 100f
                    mosaicViewModel.eventSubject.onNext(
                        MosaicViewModel.MosaicEvent.ItemSelected(item)
                    )
                    mosaicViewModel.setIntensity(item.intensity)

                    analyticsExecutor.logEvent(
                        EventTracker.EventType.MOSAIC_USE,
                        AnalyticsParam(mosaicItem = item, itemId = item.tag.hashCode())
                    )
                }
            }

        })

        // Must exist before viewHolderRelay is subscribed below. Tapped holders are filtered
        // through hasShapeAt, mapped to their shape and applied on the main thread.
        shapeAdapter = MosaicShapeListAdapter()
        rc_shape.adapter = shapeAdapter
        rc_shape.layoutManager = LinearLayoutManager(context!!, RecyclerView.HORIZONTAL, false)
        rc_shape.addItemDecoration(
            EdgeSpacingDecoration(
                6f.dpToPx(context!!).toInt(),
                13f.dpToPx(context!!).toInt(),
                0
            )
        )

        (shapeAdapter!!.viewHolderRelay
                .observeOn(AndroidSchedulers.mainThread())
                .filter { holder -> hasShapeAt(holder) }
                .map { holder -> getShapeAt(holder) }
                .doOnNext { shapeItem -> applyShape(shapeItem) }
                .subscribe()).addTo(disposables)

        // Observers use the fragment as lifecycle owner, so they stop delivering once it is
        // destroyed.
        mosaicViewModel.optionsLiveData.observe(this) { list ->
            onShapesUpdated(list)
        }

        mosaicViewModel.intensityLiveData.observe(this) { f ->
            onIntensityChanged(f)
        }

        mosaicViewModel.mosaicTypeLiveData.observe(this) { type -> updateMenuSelection(type) }

        (pixelMenuLayout.clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ unit -> onPixelMenuClicked(unit) }, { e -> ignoreShapeError(e) })).addTo(disposables)

        (blurMenuLayout.clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ unit -> onBlurMenuClicked(unit) }, { e -> ignoreMenuError(e) })).addTo(disposables)

        (close.clicks()
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { unit -> onCloseClicked(unit) }
                .subscribe()).addTo(disposables)

        (ok.clicks()
                .filter { unit -> isOkVisible(unit) }
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { unit -> onOkClicked(unit) }
                .subscribe()).addTo(disposables)

        (mosaicViewModel.eventSubject.distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { event -> resetOkAlpha(event) }
                .subscribe()).addTo(disposables)
    }

    /**
     * Inflated without attaching; the fragment manager adds the view to container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_mosaic_chooser, container, false)
    }

    /**
     * Runs on both exits: a confirmed edit is committed, anything else is rolled back.
     */
    override fun onDestroyView() {
        if (confirmed) {
            // selectedItem!! holds because the ok stream is subscribed only after
            // onActivityCreated found a selected item.
            mosaicViewModel.eventSubject.onNext(
                MosaicViewModel.MosaicEvent.ItemUpdated(mosaicViewModel.selectedItem!!, false)
            )

            analyticsExecutor.logEvent(EventTracker.EventType.SEND_ALL_KEEP_EVENTS)

            mediaViewModel.onStackChanged(EditorLabel.MosaicLabel.MosaicButtonLabel)
        } else {
            // Without a trim the selected item is shown again; otherwise the trim's source
            // decoration item and key frame model are restored through ItemUpdated.
            if (mosaicViewModel.getTrim() == null) {
                mosaicViewModel.selectedItem?.let { item ->
                    mosaicViewModel.eventSubject.onNext(
                        MosaicViewModel.MosaicEvent.ItemShown(item)
                    )
                }
            } else {
                mosaicViewModel.eventSubject.onNext(
                    MosaicViewModel.MosaicEvent.ItemUpdated(mosaicViewModel.getTrim()!!.source.decorationItem, true, mosaicViewModel.getTrim()!!.keyFrameModel)
                )
            }

            // Rollback path: keep-events are cleared in analytics, and the editor edit state is
            // reset.
            analyticsExecutor.logEvent(EventTracker.EventType.CLEAR_KEEP_EVENTS)
            mediaViewModel.clearEditState(false)
        }


        // Disposed before super, so no click or event handler runs against views being torn down.
        disposables.dispose()

        super.onDestroyView()
    }

    companion object {
        /**
         * Takes no arguments; all state comes from the injected view models.
         */
        fun newInstance(): MosaicChooserFragment = MosaicChooserFragment()
    }
}
