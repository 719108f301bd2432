/*
 * Wraps an inflated title and text-field layout in a generic input widget whose value passes
 * through an InputBinding. Setting adapter hands the binding a weak reference to this view. The
 * binding then installs its focus listener on the field and shows its initial value as text via
 * reverseConverter. When the field loses focus, the text is parsed with converter and pushed into
 * a BehaviorSubject, while readValue parses the current text on demand. release, called directly
 * or on ON_DESTROY after observeLifecycle, unbinds and clears the adapter and disposes the
 * composite.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.quavetia.stuckyi.ViewIds
import com.fendezo.vitacn.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference

class SimpleInputView<T>(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int)
    : ConstraintLayout(context, attrs, defStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_simple_input_view, this)
    }

    /**
     * Two-argument form used by layout inflation; it delegates with zero style values.
     */
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0, 0)

    private val disposables = CompositeDisposable()

    /**
     * converter turns field text into T and reverseConverter turns T into text; value seeds the
     * subject and the text shown on each attach.
     */
    class InputBinding<T>(
        private val value: T,
        private val converter: (String) -> T,
        private val reverseConverter: (T) -> String) {
        // Publishes the parsed text once the field loses focus
        private val focusListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Only a loss of focus parses; a NumberFormatException publishes nothing, so
                // typing "12a" with an Int parser leaves the subject at its last value.
                if (v != null && !hasFocus) {
                    try {
                        valueState.onNext(converter(v.findViewById<EditText>(ViewIds.value).text.toString()))
                    } catch (e: NumberFormatException) {
                    }
                }
            }
        }

        // Held weakly so the binding does not keep the view alive; once get() returns null,
        // readValue returns null and bind skips attaching.
        private var boundView: WeakReference<SimpleInputView<T>>? = null

        // Returns null when unbound or the view is gone; otherwise the converter's result, with
        // any exception it throws reaching the caller.
        fun readValue(): T? {
            return boundView?.get()?.let { inputView ->
                val textString = inputView.findViewById<EditText>(ViewIds.value).text.toString()
                converter(textString)
            }
        }

        // Starts at value and afterwards holds the last successfully parsed input.
        private val valueState = BehaviorSubject.createDefault(value)

        fun unbind() {
            detachFocusListener()
            bind(null)
        }

        // Detaching first clears the listener on the previous view while its reference is still
        // held; after boundView is replaced that view can no longer be reached.
        fun bind(newView: WeakReference<SimpleInputView<T>>?) {
            detachFocusListener()
            boundView = newView
            boundView?.get()?.let { inputView ->
                attachTo(inputView)
            }
        }

        private fun attachTo(view: SimpleInputView<T>) {
            view.findViewById<EditText>(ViewIds.value).apply {
                onFocusChangeListener = focusListener
                // Shows the value given to the constructor, formatted by reverseConverter.
                setText(reverseConverter(value), TextView.BufferType.EDITABLE)
            }
        }

        private fun detachFocusListener() {
            boundView?.get()?.findViewById<EditText>(ViewIds.value)?.let { editText ->
                editText.onFocusChangeListener = null
            }
        }

        companion object BindingCompanion {
            /**
             * Returns its input unchanged, so it can serve as both converter and reverseConverter
             * for String bindings.
             */
            val stringIdentity = object : (String) -> String {
                override fun invoke(p1: String): String {
                    return p1
                }
            }

            private val intParser = object : (String) -> Int {
                override fun invoke(p1: String): Int {
                    return p1.toInt()
                }
            }
            /**
             * toLong throws NumberFormatException for empty or non-numeric text, which the focus
             * listener swallows.
             */
            val longParser = object : (String) -> Long {
                override fun invoke(p1: String): Long {
                    return p1.toLong()
                }
            }
            private val floatParser = object : (String) -> Float {
                override fun invoke(p1: String): Float {
                    return p1.toFloat()
                }
            }
            private val doubleParser = object : (String) -> Double {
                override fun invoke(p1: String): Double {
                    return p1.toDouble()
                }
            }

            /**
             * Gives decimal text, e.g. 42L becomes "42"; the Int, Double and Float formatters
             * follow the same pattern.
             */
            val longFormatter = object : (Long) -> String {
                override fun invoke(p1: Long): String {
                    var text = ""
                    try {
                        text = p1.toString()
                    } catch (e: Exception) {
                    }
                    return text
                }
            }
            private val intFormatter = object : (Int) -> String {
                override fun invoke(p1: Int): String {
                    var text = ""
                    try {
                        text = p1.toString()
                    } catch (e: Exception) {
                    }
                    return text
                }
            }
            private val doubleFormatter = object : (Double) -> String {
                override fun invoke(p1: Double): String {
                    var text = ""
                    try {
                        text = p1.toString()
                    } catch (e: Exception) {
                    }
                    return text
                }
            }
            private val floatFormatter = object : (Float) -> String {
                override fun invoke(p1: Float): String {
                    var text = ""
                    try {
                        text = p1.toString()
                    } catch (e: Exception) {
                    }
                    return text
                }
            }
        }
    }

    /**
     * Assigning a binding attaches it to this view before the field is stored; assigning null only
     * clears the field, while release also unbinds.
     */
    var adapter: InputBinding<T>? = null
        set(value) {
            value?.bind(WeakReference(this))
            field = value
        }

    /**
     * The observer receives every event and acts only on ON_DESTROY; each call adds another
     * observer to the owner.
     */
    fun observeLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
            fun onAny(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_DESTROY -> {
                        release()
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Makes the field display-only: no focus, no cursor, no key handling and a transparent
     * background.
     */
    fun disableInput() {
        findViewById<EditText>(ViewIds.value).apply {
            isFocusable = false
            isEnabled = false
            isCursorVisible = false
            keyListener = null
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Unbinding before clearing removes the focus listener from the field; a disposed composite
     * disposes anything added to it later.
     */
    fun release() {
        adapter?.unbind()
        adapter = null
        disposables.dispose()
    }

    fun setTitle(v: String) {
        findViewById<TextView>(ViewIds.title).text = v
    }
}
