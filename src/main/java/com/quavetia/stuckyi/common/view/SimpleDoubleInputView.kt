/*
 * Shows a title and two text fields, and leaves all field behaviour to the nested Adapter.
 * Assigning an adapter gives it a weak reference to this view. The adapter then writes its two
 * defaults into the fields through reverseConverter and subscribes to editor actions and focus
 * changes on both fields. When the user presses Done, or a field loses focus, that field's
 * optional filter rewrites its text if the filter changes it. getValues reads both fields back
 * through converter, and dispose, called directly or on ON_DESTROY through bindLifecycle, detaches
 * the adapter before disposing the view's own subscriptions.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.quavetia.stuckyi.ViewIds
import com.fendezo.vitacn.R
import java.lang.ref.WeakReference
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.jakewharton.rxbinding3.view.focusChanges
import io.reactivex.rxkotlin.addTo

class SimpleDoubleInputView<T>(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int,
    defStyleRes: Int
) : ConstraintLayout(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0, 0)

    /**
     * The setter hands the adapter the weak reference before storing it, so binding and default
     * text happen at assignment time. Assigning null or a new adapter does not reset the previous
     * adapter; only dispose calls reset.
     */
    var adapter: Adapter<T>? = null
        set(value) {
            value?.setView(WeakReference(this))
            field = value
        }

    private val disposables = CompositeDisposable()

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_simple_double_input_view, this)
    }

    /**
     * Only ON_DESTROY triggers work, and every other event falls into the empty branch. The
     * lifecycle holds this observer, which captures the view until it is removed or the owner is
     * destroyed.
     */
    fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
            fun onAny(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_DESTROY -> dispose()
                    else -> {}
                }
            }
        })
    }

    /**
     * reset runs first, while the adapter still holds its reference to this view, so it can clear
     * the field listeners and its own subscriptions. Nulling the field afterwards calls nothing,
     * because the setter only acts on a non-null value.
     */
    fun dispose() {
        adapter?.reset()
        adapter = null
        disposables.dispose()
    }

    fun setTitle(v: String) {
        findViewById<TextView>(ViewIds.title).text = v
    }
    /**
     * default must hold exactly two values, for the first and second field. converter parses field
     * text and signals unusable text with null, reverseConverter formats a value for display, and
     * each field's filter is optional.
     */
    class Adapter<T>(
        private val default: List<T>,
        private val converter: (String) -> T?,
        private val reverseConverter: (T) -> String,
        private val firstInputFilter: ((String) -> String)? = null,
        private val secondInputFilter: ((String) -> String)? = null
    ) {
        /**
         * A weak reference, so every listener and getValues first calls get() and does nothing
         * once the view has been collected. Only setView assigns it.
         */
        var viewRef: WeakReference<SimpleDoubleInputView<T>>? = null
            private set
        /**
         * Holds the focus subscriptions of the currently bound view. It is cleared rather than
         * disposed on unbind, so the same adapter can bind a view again.
         */
        private val disposables = CompositeDisposable()

        init {
            // For example, listOf(a) or listOf(a, b, c) fails here, at construction.
            if (default.size != 2) {
                throw IllegalArgumentException("default value size must be 2")
            }
        }

        fun getFirstFilter(): ((String) -> String)? {
            return firstInputFilter
        }

        fun getSecondFilter(): ((String) -> String)? {
            return secondInputFilter
        }

        // Runs the filter over the field's text and reports the result when the filter changed it.
        private fun EditText.filterInput(
            filter: (String) -> String,
            onChanged: (prev: String, new: String) -> Unit
        ): String {
            val input = text.toString()
            // The filtered string is returned either way, but onChanged fires only on a
            // difference: a trimming filter turns " 5 " into "5" and reports it, while "5" causes
            // no callback and no setText.
            return filter(input).apply {
                if (input != this) {
                    onChanged(input, this)
                }
            }
        }

        /**
         * This clears the editor listeners on both fields of the current view. With no view, only
         * disposables.clear() runs.
         */
        private fun unbindViews() {
            viewRef?.get()?.findViewById<EditText>(ViewIds.value_first)?.setOnEditorActionListener(null)
            viewRef?.get()?.findViewById<EditText>(ViewIds.value_second)?.setOnEditorActionListener(null)

            disposables.clear()
        }

        private fun bindViews(view: SimpleDoubleInputView<T>) {

            view.findViewById<EditText>(ViewIds.value_first).setOnEditorActionListener(firstEditorListener)
            // focusChanges emits the field's current focus state on subscribe, and
            // distinctUntilChanged drops repeats, so each gain or loss of focus reaches the
            // listener once.
            view.findViewById<EditText>(ViewIds.value_first).focusChanges()
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ firstFocusListener(it) }, { it.printStackTrace() }).addTo(disposables)

            view.findViewById<EditText>(ViewIds.value_second).setOnEditorActionListener(secondEditorListener)
            view.findViewById<EditText>(ViewIds.value_second).focusChanges()
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ secondFocusListener(it) }, { it.printStackTrace() }).addTo(disposables)

            // Defaults are written after the listeners attach. setText does not raise an editor
            // action or change focus, so no filter is applied to the defaults here.
            view.findViewById<EditText>(ViewIds.value_first).setText(reverseConverter(default[0]), TextView.BufferType.EDITABLE)
            view.findViewById<EditText>(ViewIds.value_second).setText(reverseConverter(default[1]), TextView.BufferType.EDITABLE)
        }

        /**
         * Reacts only to IME_ACTION_DONE and always returns false, with or without a filter, so
         * the default handling of the action still runs after the text is rewritten.
         */
        private val firstEditorListener = object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                viewRef?.get()?.let { view ->
                    getFirstFilter()?.also { filter ->
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // The callback writes the filtered text back into the same first field
                            // it was read from.
                            view.findViewById<EditText>(ViewIds.value_first).filterInput(filter) { _, changed ->
                                view.findViewById<EditText>(ViewIds.value_first).setText(changed, TextView.BufferType.EDITABLE)
                            }
                        }
                    } ?: return false
                }
                return false
            }
        }

        /**
         * Same rules as the first listener, applied to the second field with the second filter.
         */
        private val secondEditorListener = object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                viewRef?.get()?.let { view ->
                    getSecondFilter()?.also { filter ->
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            view.findViewById<EditText>(ViewIds.value_second).filterInput(filter) { _, changed ->
                                view.findViewById<EditText>(ViewIds.value_second).setText(changed, TextView.BufferType.EDITABLE)
                            }
                        }
                    } ?: return false
                }
                return false
            }
        }

        /**
         * Runs the first filter only on loss of focus, such as moving from the first field to the
         * second. Gaining focus leaves the text alone.
         */
        private val firstFocusListener: (Boolean) -> Unit = { hasFocus ->
            viewRef?.get()?.let { view ->
                if (!hasFocus) {
                    getFirstFilter()?.also { filter ->
                        view.findViewById<EditText>(ViewIds.value_first).filterInput(filter) { _, changed ->
                            view.findViewById<EditText>(ViewIds.value_first).setText(changed, TextView.BufferType.EDITABLE)
                        }
                    }
                }
            }
        }

        /**
         * Same rule as the first focus listener, applied to the second field.
         */
        private val secondFocusListener: (Boolean) -> Unit = { hasFocus ->
            viewRef?.get()?.let { view ->
                if (!hasFocus) {
                    getSecondFilter()?.also { filter ->
                        view.findViewById<EditText>(ViewIds.value_second).filterInput(filter) { _, changed ->
                            view.findViewById<EditText>(ViewIds.value_second).setText(changed, TextView.BufferType.EDITABLE)
                        }
                    }
                }
            }
        }

        // Null when the view is gone or either field does not convert.
        fun getValues(): List<T>? {

            // With converter String::toIntOrNull, fields "3" and "x" give null, while "3" and "4"
            // give [3, 4].
            val firstValue = viewRef?.get()?.let {
                converter(it.findViewById<EditText>(ViewIds.value_first).text.toString())
            }

            val secondValue = viewRef?.get()?.let {
                converter(it.findViewById<EditText>(ViewIds.value_second).text.toString())
            }

            if (firstValue == null || secondValue == null) {
                return null
            }

            return listOf(firstValue, secondValue)
        }

        /**
         * setView(null) unbinds again and leaves viewRef null. After that, listeners ignore events
         * and getValues returns null.
         */
        fun reset() {
            unbindViews()
            setView(null)
        }

        /**
         * The old reference is unbound before it is replaced, and only a view still reachable
         * through the new reference is bound. A reference whose view is already collected is
         * stored but binds nothing.
         */
        fun setView(ref: WeakReference<SimpleDoubleInputView<T>>?) {
            unbindViews()
            viewRef = ref
            ref?.get()?.let { bindViews(it) }
        }
    }
}
