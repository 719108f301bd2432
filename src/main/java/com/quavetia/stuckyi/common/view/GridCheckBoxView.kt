/*
 * Shows a titled grid of checkboxes built from IndexData items and tracks which ones are checked.
 * bind() wraps each item in a ViewItem holding its selected and disabled flags and hands that list
 * to a private adapter. On its first call, bind() also subscribes to the adapter's clicks stream.
 * Each holder writes the checkbox state straight into its ViewItem before reporting the click; the
 * click handler then publishes a Result and, depending on the select type and an optional special
 * position, clears other items and resubmits the list. The shared items list is read by
 * getSelectedIds and cleared by release.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.ViewIds
import com.fendezo.vitacn.R
import unnamed.BaseListAdapter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import io.reactivex.rxkotlin.addTo

class GridCheckBoxView : ConstraintLayout {

    private val disposables = CompositeDisposable()

    /**
     * With the horizontal GridLayoutManager set up in bind, this is the number of rows; further
     * items add columns that scroll sideways.
     */
    private val spanCount = 10
    private var adapter: Adapter? = null
    private var items: List<ViewItem>? = null

    private var selectType = SelectType.MULTIPLE

    enum class SelectType {
        SINGLE,
        MULTIPLE,
    }

    /**
     * Emits a Result only when a checkbox turns checked; unchecking emits nothing.
     */
    private val spinnerSubject: PublishSubject<Result> = PublishSubject.create()
    val spinnerSelected: PublishSubject<Result>
        get() = spinnerSubject

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_grid_checkbox, this)
    }

    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0, 0)

    fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        // An ON_ANY handler with a (source, event) signature receives every lifecycle event, so
        // the check below reacts to ON_DESTROY alone.
        lifecycleOwner.lifecycle.addObserver(
            object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
                fun onAny(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) release()
                }
            }
        )
    }

    /**
     * Example: items with values 3 (selected), null (selected) and 5 (unselected) give [3]; when
     * no selected item maps to a value, or after release, the result is null rather than an empty
     * list.
     */
    fun getSelectedIds(): List<Long>? {
        val result = items?.filter {
            it.selected
        }?.mapNotNull {
            it.item.numericValue?.toLong()
        }
        return result?.ifEmpty { null }
    }

    /**
     * Disposes the click subscription and drops items, after which getSelectedIds returns null;
     * the adapter itself is kept.
     */
    fun release() {
        disposables.clear()
        items = null
    }

    /**
     * [checkInitialValue] gives each item's starting check state; [checkedItemPosition] marks one
     * index treated specially when checked; disabled items are shown but take no clicks.
     */
    fun bind(
        titleStr: String,
        itemIndexDatas: List<IndexData>,
        checkInitialValue: ((item: IndexData) -> Boolean),
        checkedItemPosition: Int? = null,
        selectType: SelectType = SelectType.MULTIPLE,
        disableItem: ((item: IndexData) -> Boolean) = { false }
    ) {
        findViewById<TextView>(ViewIds.title).text = titleStr
        this.selectType = selectType
        items = itemIndexDatas.map {
            ViewItem(item = it, selected = false, disable = disableItem.invoke(it))
        }.toList()
        // Every item starts false when built and then takes checkInitialValue's answer.
        items!!.forEach {
            it.selected = checkInitialValue.invoke(it.item)
        }

        // Only the first bind creates the adapter, subscribes to clicks and sets up the
        // RecyclerView; later calls just submit the new items. The handler reads items and
        // selectType live, but checkedItemPosition stays the value captured here.
        if (adapter == null) {
            adapter = Adapter()
            adapter?.submitList(items)

            adapter!!.clicks
                .subscribe { (holder, selected) ->
                    if (!selected) return@subscribe
                    val clickIndex = holder.adapterPosition

                    items?.get(clickIndex)?.let { viewItem ->
                        spinnerSubject.onNext(Result(name = viewItem.item.text, id = viewItem.item.numericValue))

                        when (this.selectType) {
                            // Leaves checked only the clicked item and any with the same text.
                            SelectType.SINGLE -> {
                                deselectOthers(clickIndex) {
                                    adapter?.submitList(items)
                                }
                            }
                            SelectType.MULTIPLE -> {
                                when {
                                    // Without a special position, checks simply accumulate and the
                                    // list is not resubmitted.
                                    checkedItemPosition == null -> return@subscribe
                                    // Checking the special item clears every item with different
                                    // text; checking any other item unchecks the special one. For
                                    // example, with checkedItemPosition 0, checking index 3
                                    // unselects index 0.
                                    clickIndex == checkedItemPosition -> {
                                        deselectOthers(checkedItemPosition) {
                                            adapter?.submitList(items)
                                        }
                                    }
                                    else -> {
                                        items?.get(checkedItemPosition)?.selected = false
                                    }
                                }
                            }
                        }

                        adapter?.submitList(items)
                    }
                }
                .addTo(disposables)

            findViewById<RecyclerView>(ViewIds.recyclerView).apply {
                adapter = this@GridCheckBoxView.adapter
                layoutManager = GridLayoutManager(this@GridCheckBoxView.context, spanCount, GridLayoutManager.HORIZONTAL, false)
            }
        } else {
            adapter?.submitList(items)
        }

        // Applies the same rule at bind time: if the special item starts checked, items with other
        // text start unchecked.
        if (checkedItemPosition != null) {
            deselectOthers(checkedItemPosition) {
                adapter?.submitList(items)
            }
        }
    }

    // If the item at [exception] is selected, unselects every item whose text differs from it, then runs [after].
    private fun deselectOthers(exception: Int, after: (() -> Unit)?) {
        val target = items!![exception]

        val selected = target?.selected ?: return
        if (!selected) return

        val name = target.item.text ?: return

        items?.filter { it.item.text != name }?.let {
            it.forEach { it.selected = false }
        }

        after?.invoke()
    }

    data class Result(val name: String?, val id: Long?)

    private data class ViewItem(val item: IndexData, var selected: Boolean, val disable: Boolean)

    private class Adapter :
        BaseListAdapter<ViewItem, ViewHolder>() {

        val clicks: Subject<Pair<RecyclerView.ViewHolder, Boolean>> = PublishSubject.create()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Each new holder forwards its check events into the shared clicks subject that bind
            // subscribes to.
            return com.quavetia.stuckyi.common.view.GridCheckBoxView.ViewHolder.create(parent, R.layout.vh_checkbox).apply {
                compoundButtonCheckedChanged.subscribe(clicks)
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            currentList?.get(position)
                ?.also { holder.bind(it) }
        }
    }

    private class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val compoundButtonCheckedChanged: Subject<Pair<RecyclerView.ViewHolder, Boolean>> = PublishSubject.create()

        fun bind(item: ViewItem) {
            itemView.apply {
                findViewById<CheckBox>(ViewIds.checkbox).text = item.item.text ?: ""
                // Removing the listener before setting isChecked means restoring a recycled row
                // neither writes back to the item nor emits a click.
                findViewById<CheckBox>(ViewIds.checkbox).setOnCheckedChangeListener(null)
                findViewById<CheckBox>(ViewIds.checkbox).isChecked = item.selected
                // A disabled row gets no listener, so it never changes its ViewItem or emits
                // clicks.
                if (item.disable) {
                    findViewById<CheckBox>(ViewIds.checkbox).isEnabled = false
                    findViewById<CheckBox>(ViewIds.checkbox).setOnCheckedChangeListener(null)
                } else {
                    findViewById<CheckBox>(ViewIds.checkbox).isEnabled = true
                    findViewById<CheckBox>(ViewIds.checkbox).setOnCheckedChangeListener { _, isChecked ->
                        item.selected = isChecked
                        compoundButtonCheckedChanged.onNext(Pair(this@ViewHolder, isChecked))
                    }
                }
            }
        }

        companion object {
            fun create(parent: ViewGroup, layoutId: Int) =
                LayoutInflater.from(parent.context).inflate(layoutId, parent, false).let { ViewHolder(it) }
        }
    }
}
