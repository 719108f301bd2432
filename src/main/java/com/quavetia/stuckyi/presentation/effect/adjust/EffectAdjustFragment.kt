/*
 * Shows a vertical list of adjustment items for one sticker and lets the user change, reset and
 * save their values. onCreate reads the newInstance arguments, and those arguments decide the
 * title bar and the list height. onActivityCreated then builds the adapter from adjustItems and
 * forwards the adapter's Rx subjects to the injected view model. The adapter, save, reset and
 * change checks all share the mutable adjustItems list, and itemsLiveData republishes it so the
 * reset button's alpha follows whether any value differs from the view model's items. Every Rx
 * subscription goes into one CompositeDisposable, which is cleared in onDestroyView.
 */
package com.quavetia.stuckyi.presentation.effect.adjust

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quavetia.stuckyi.common.component.ListSpacingDecoration
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R

import dagger.android.support.DaggerFragment

import java.util.concurrent.TimeUnit

import unnamed.AnalyticsDispatcher
import unnamed.BackPressHandler
import unnamed.EffectAdjustRepository
import unnamed.EffectAdjustmentLayerBinding
import javax.inject.Inject

class EffectAdjustFragment : DaggerFragment(), BackPressHandler {

    private var confirmDialog: ConfirmDialog? = null
    /**
     * Zero hides the title bar and picks the adjust_ dimensions; any other value shows the title
     * bar and picks the submenu_ dimensions.
     */
    private var type = 0
    private var adapter: EffectAdjustAdapter? = null
    private var binding: EffectAdjustmentLayerBinding? = null
    /**
     * Throws IllegalStateException if used before onCreateView has set binding.
     */
    private val bindingOf get() = checkNotNull(binding)

    /**
     * The expanded height table is used only when expandMode is true and isCoverMode is false.
     */
    private var expandMode = false
    private var isCoverMode = false

    private val disposables = CompositeDisposable()

    /**
     * Filled from the "sliders" argument and stays -1 when no arguments are given; used as the key
     * when saving and when removing adjustments.
     */
    private var stickerId = -1L
    /**
     * The JvmName renames keep the generated accessors from clashing on the JVM with the explicit
     * setAdjustItems(List) and getAdjustItems() functions, which have the same erased signatures.
     */
    @get:JvmName("adjustItemsValue") @set:JvmName("assignAdjustItemsValue")
    var adjustItems: MutableList<EffectAdjustItem> = mutableListOf()
    /**
     * Each time a value changes, the same list instance is set again here, so observers re-run the
     * reset button check.
     */
    private val itemsLiveData = MutableLiveData<List<EffectAdjustItem>>()

    @Inject
    lateinit var viewModel: EffectAdjustViewModel

    @Inject
    lateinit var requestManager: com.bumptech.glide.RequestManager

    @Inject
    lateinit var analyticsLogger: AnalyticsDispatcher

    @Inject
    lateinit var repository: EffectAdjustRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments the field defaults above are kept.
        arguments?.run {
            type = getInt("type")
            stickerId = getLong("sliders")
            expandMode = getBoolean("expandMode")
            isCoverMode = getBoolean("isCoverMode")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is not attached here, because the fragment manager attaches the
        // returned root itself.
        binding = EffectAdjustmentLayerBinding.inflate(inflater, container, false)
        return bindingOf.root
    }

    override fun onDestroyView() {
        // Clearing the subscriptions stops click and adapter handlers that would otherwise touch a
        // binding whose view is gone.
        disposables.clear()
        // The list is emptied with the view, so items must be supplied again before another view
        // is created.
        adjustItems.clear()
        super.onDestroyView()
    }

    /**
     * Replaces the contents in place, so every holder of this list object, including the adapter
     * once submitted, sees the new items.
     */
    fun setAdjustItems(items: List<EffectAdjustItem>) {
        adjustItems.clear()
        adjustItems.addAll(items)
    }

    /**
     * Picks the title with the most characters, not the widest in pixels, and measures its bounds
     * with a Paint at 15 dp; for titles "Hue" and "Contrast" only "Contrast" is measured, and an
     * empty list gives -1.
     */
    fun getMaxTitleWidth(): Int {
        val maxItem = adjustItems.maxByOrNull { item -> item.title.length }
        return maxItem?.run {
            val text = this.title
            val textSize = DisplayUtil.dipToPxInt(15f)

            val paint = Paint().apply {
                this.textSize = textSize.toFloat()
            }
            val bounds = Rect()
            paint.getTextBounds(text, 0, text.length, bounds)

            return bounds.width()
        } ?: -1
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Click wiring runs first so the title bar and reset handlers exist even when the list
        // setup stops early.
        bindClickListeners()

        if (adjustItems == null) return
        // The adapter receives the widest title width so it can size the labels from it.
        adapter = EffectAdjustAdapter(requestManager, getMaxTitleWidth()).apply {
            bindingOf.adjustList.adapter = this
        }
        bindingOf.adjustList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        adapter?.submitList(adjustItems)

        bindingOf.adjustList.apply {
            addItemDecoration(
                ListSpacingDecoration(
                    firstSpace = 6.dpToPxFloat(requireContext()).toInt(),
                    lastSpace = 10.dpToPxFloat(requireContext()).toInt()
                )
            )
        }

        // Height is chosen from the item count before any scroll listener exists, and this call
        // also hides the gradient as its first step.
        updateListHeight(adjustItems.size)

        val itemSize = adapter?.currentList?.size ?: 0
        // The fade gradient is tracked only for lists longer than three items: it is hidden once
        // the list cannot scroll further down and shown again otherwise.
        if (itemSize > 3) {
            bindingOf.adjustList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (!bindingOf.adjustList.canScrollVertically(1) ) {
                        bindingOf.gradationView.setGone()
                    } else {
                        bindingOf.gradationView.show()
                    }
                }
            })
        }

        if (adapter == null) return
        // A value change is passed to the view model's slider subject and then republished through
        // itemsLiveData, which re-evaluates the reset button.
        adapter?.run {
            (valueChangeSubject
                    .subscribe(
                        { value ->
                            viewModel.getSliderValueSubject().onNext(value)
                            itemsLiveData.value = adjustItems
                        },
                        { it.printStackTrace() }
                    )).addTo(disposables)

            (clickSubject
                    .throttleFirst(100L, TimeUnit.MILLISECONDS)
                    .subscribe(
                        {
                            // throttleFirst lets through only the first click in each 100 ms
                            // window, and each click that passes redraws every row.
                            adapter!!.notifyDataSetChanged()
                        },
                        { it.printStackTrace() }
                    )).addTo(disposables)

            (sliderSubject.subscribe({ viewModel.getConfirmSubject().onNext(Unit) }, { it.printStackTrace() })).addTo(disposables)

            (buttonSubject.subscribe({ viewModel.getCancelSubject().onNext(Unit) }, { it.printStackTrace() })).addTo(disposables)

        }

        // Seeds the LiveData so the reset button state is computed as soon as the observer below
        // is attached.
        itemsLiveData.value = adjustItems

        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed.
        itemsLiveData.observe(viewLifecycleOwner) { items ->
            updateResetButton(items)
        }
    }

    /**
     * For each view model item, finds the current item with the same key; the first differing
     * value sets full alpha and returns, and keys missing from items are skipped. If nothing
     * differs, or the view model returns null, both views drop to 0.2 alpha.
     */
    private fun updateResetButton(items: List<EffectAdjustItem>) {
        viewModel.getAdjustItems()?.forEachIndexed { index, item ->
            val itemValue = items.firstOrNull { it.key == item.key }
            itemValue?.let {
                if (item.value != it.value) {
                    bindingOf.resetButton.alpha = 1f
                    bindingOf.resetText.alpha = 1f
                    return
                }
            }
        }
        bindingOf.resetButton.alpha = 0.2f
        bindingOf.resetText.alpha = 0.2f
    }

    private fun resetAdjustItems() {
        // Copies each item so later edits in the list do not change the view model's own items;
        // nothing happens when the view model returns null.
        viewModel.getAdjustItems()?.run {
            adjustItems.clear()
            adjustItems.addAll(this.map { it.copy() })
            // submitList with the same list instance is ignored by ListAdapter, so
            // notifyDataSetChanged below forces the rows to rebind.
            adapter?.submitList(adjustItems)
            adapter?.notifyDataSetChanged()

            // Clears the adjustment stored for this sticker, then dims the reset button because
            // the values now match.
            viewModel.removeStickerAdjust(stickerId)

            bindingOf.resetButton.alpha = 0.2f
            bindingOf.resetText.alpha = 0.2f
        }
    }

    /**
     * Packs the sticker id with the current adjustItems list and hands it to the view model.
     */
    private fun saveEffectAdjust() {
        EffectAdjustInfo().run {
            stickerId = this@EffectAdjustFragment.stickerId
            effectAdjustList = adjustItems
            viewModel.saveAdjustInfo(this)
        }
    }

    // Slider defaults are compared against the current values scaled by 100.
    private fun hasChanges(): Boolean {
        // Returns true at the first difference. For example, a default slider of 0.5 matches a
        // current 50, but any non-slider value is compared unscaled. A default key with no current
        // item gives null, which counts as a change. Null or empty defaults give false.
        viewModel.getDefaultAdjustItems()?.forEach { item ->
            var value: Float? = null
            if (item.type == EffectAdjustItem.ItemType.SLIDER) {
                value = adjustItems.firstOrNull { it.key == item.key }?.value
                if (value != item.value * 100) {
                    return true
                }
            } else {
                value = adjustItems.firstOrNull { it.key == item.key }?.value
                if (value != item.value) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Sets the contents height from the item count and the mode. In expand mode only counts 1 to 5
     * change the height, so 0 or more than 5 keep the previous height. Otherwise, four or more
     * items all get the four-item height and the gradient is shown, so 7 items with type 0 use
     * adjust_4_item_height.
     */
    private fun updateListHeight(size: Int) {
        bindingOf.gradationView.setGone()
        if (!isCoverMode && expandMode) {
            if (type == 0) {
                when (size) {
                    1 -> {
                        bindingOf.contentsLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            height = resources.getDimension(R.dimen.adjust_1_2_item_height).toInt()
                        }
                        // A single item gets 20 dp of top padding; the other sides reuse the
                        // list's left, right and bottom positions as their padding values.
                        bindingOf.adjustList.setPadding(
                            bindingOf.adjustList.left,
                            20.dpToPxFloat(requireContext()).toInt(),
                            bindingOf.adjustList.right,
                            bindingOf.adjustList.bottom
                        )
                    }
                    2 -> {
                        bindingOf.contentsLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            height = resources.getDimension(R.dimen.adjust_1_2_item_height).toInt()
                        }
                    }
                    3 -> {
                        bindingOf.contentsLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            height = resources.getDimension(R.dimen.adjust_3_item_height).toInt()
                        }
                    }
                    4 -> {
                        bindingOf.contentsLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            height = resources.getDimension(R.dimen.adjust_4_item_height_expand).toInt()
                        }
                    }
                    5 -> {
                        bindingOf.contentsLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            height = resources.getDimension(R.dimen.adjust_5_item_height_expand).toInt()
                        }
                    }
                }
            } else {
                when (size) {
                    1 -> {
                        bindingOf.contentsLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            height = resources.getDimension(R.dimen.submenu_adjust_1_2_item_height).toInt()
                        }
                        bindingOf.adjustList.setPadding(
                            bindingOf.adjustList.left,
                            20.dpToPxFloat(requireContext()).toInt(),
                            bindingOf.adjustList.right,
                            bindingOf.adjustList.bottom
                        )
                    }
                    2 -> {
                        bindingOf.contentsLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            height = resources.getDimension(R.dimen.submenu_adjust_1_2_item_height).toInt()
                        }
                    }
                    3 -> {
                        bindingOf.contentsLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            height = resources.getDimension(R.dimen.submenu_adjust_3_item_height).toInt()
                        }
                    }
                    4 -> {
                        bindingOf.contentsLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            height = resources.getDimension(R.dimen.submenu_adjust_4_item_height_expand).toInt()
                        }
                    }
                    5 -> {
                        bindingOf.contentsLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            height = resources.getDimension(R.dimen.submenu_adjust_5_item_height_expand).toInt()
                        }
                    }
                }
            }
        } else {
            if (type == 0) {
                when (size) {
                    1 -> {
                        bindingOf.contentsLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            height = resources.getDimension(R.dimen.adjust_1_2_item_height).toInt()
                        }
                        bindingOf.adjustList.setPadding(
                            bindingOf.adjustList.left,
                            20.dpToPxFloat(requireContext()).toInt(),
                            bindingOf.adjustList.right,
                            bindingOf.adjustList.bottom
                        )
                    }
                    2 -> {
                        bindingOf.contentsLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            height = resources.getDimension(R.dimen.adjust_1_2_item_height).toInt()
                        }
                    }
                    3 -> {
                        bindingOf.contentsLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            height = resources.getDimension(R.dimen.adjust_3_item_height).toInt()
                        }
                    }
                    else -> {
                        // Four or more items share the fixed four-item height, and the gradient is
                        // shown at the bottom of the list.
                        bindingOf.contentsLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            height = resources.getDimension(R.dimen.adjust_4_item_height).toInt()
                        }
                        bindingOf.gradationView.show()
                    }
                }
            } else {
                when (size) {
                    1 -> {
                        bindingOf.contentsLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            height = resources.getDimension(R.dimen.submenu_adjust_1_2_item_height).toInt()
                        }
                        bindingOf.adjustList.setPadding(
                            bindingOf.adjustList.left,
                            20.dpToPxFloat(requireContext()).toInt(),
                            bindingOf.adjustList.right,
                            bindingOf.adjustList.bottom
                        )
                    }
                    2 -> {
                        bindingOf.contentsLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            height = resources.getDimension(R.dimen.submenu_adjust_1_2_item_height).toInt()
                        }
                    }
                    3 -> {
                        bindingOf.contentsLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            height = resources.getDimension(R.dimen.submenu_adjust_3_item_height).toInt()
                        }
                    }
                    else -> {
                        bindingOf.contentsLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            height = resources.getDimension(R.dimen.submenu_adjust_4_item_height).toInt()
                        }
                        bindingOf.gradationView.show()
                    }
                }
            }
        }
    }

    /**
     * The cancel button has an empty action. Confirm first resets the local list and then emits on
     * the view model's reset subject.
     */
    private fun createResetDialog(activity: Activity): ConfirmDialog.Builder {
        return ConfirmDialog.Builder(activity, getString(R.string.adjust_reset_desc)).apply {
            setCancelButton(getString(R.string.cancel_btn), defaultCancelColor) {
            }
            setConfirmButton(getString(R.string.ok_btn), Color.parseColor("#ff1146")) {
                resetAdjustItems()
                viewModel.getResetSubject().onNext(Unit)
            }
        }
    }

    private fun bindClickListeners() {
        // With type 0 the title bar is hidden; otherwise it is shown, but the category title and
        // close button are made invisible.
        if (type == 0) {
            bindingOf.titleBar.setGone()
        } else {
            bindingOf.titleBar.show()
            bindingOf.categoryTitle.setInvisible()
            bindingOf.closeButton.setInvisible()
        }

        (bindingOf.resetContainer.clicks()
                .throttleFirst(100L, TimeUnit.MILLISECONDS)
                .filter {
                    // Reset clicks are acted on only when updateResetButton has set full alpha,
                    // meaning some value differs from the view model's items.
                    bindingOf.resetButton.alpha == 1f
                }
                .subscribe({
                    activity?.run {
                        confirmDialog = ConfirmDialog(createResetDialog(this)).apply { show() }
                    }
                }, {
                    it.printStackTrace()
                })).addTo(disposables)

        (bindingOf.adjustCloseView.clicks()
                .filter {
                    // Both filters run before the throttle. Because any nonzero type makes the
                    // close button invisible, only type 0 can reach the save-and-pop step.
                    adapter?.currentList != null
                }
                .filter {
                    bindingOf.closeButton.visibility == View.VISIBLE
                }
                .throttleFirst(100L, TimeUnit.MILLISECONDS)
                .subscribe({
                    saveEffectAdjust()
                    fragmentManager?.popBackStack()
                }, {
                    it.printStackTrace()
                })).addTo(disposables)

        (bindingOf.titleBar.navigateClick.take(1L).subscribe({
                // take(1) handles only the first navigate click: it emits on the apply subject
                // without saving and pops the back stack.
                viewModel.getApplySubject().onNext(Unit)
                fragmentManager?.popBackStack()
            }, {
                it.printStackTrace()
            })).addTo(disposables)

        (bindingOf.titleBar.submitClick.take(1L).subscribe({
                // The first submit click saves, then publishes to the visibility subject whether
                // the items differ from the defaults, and then pops the back stack.
                saveEffectAdjust()
                val hasChanges = hasChanges()
                viewModel.getVisibilitySubject().onNext(hasChanges)
                fragmentManager?.popBackStack()
            }, {
                it.printStackTrace()
            })).addTo(disposables)
    }

    override fun onBackPressed(): Boolean {
        // Pops this fragment itself and returns false to its caller.
        fragmentManager?.popBackStack()
        return false
    }

    /**
     * Returns the live list, not a copy, so callers see and can change the fragment's state.
     */
    fun getAdjustItems() = adjustItems

    companion object {

        /**
         * Stores each value under the key that onCreate reads back; sliders becomes stickerId, and
         * both flags default to false.
         */
        fun newInstance(type: Int, sliders: Long, expandMode: Boolean = false, isCoverMode: Boolean = false): EffectAdjustFragment {
            return EffectAdjustFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", type)
                    putLong("sliders", sliders)
                    putBoolean("expandMode", expandMode)
                    putBoolean("isCoverMode", isCoverMode)
                }
            }
        }
    }
}
