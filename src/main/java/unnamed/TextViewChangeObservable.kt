/*
 * Each subscriber gets its own listener, which is handed to it as its disposable before being
 * added to the view. Disposing removes that listener from the view again.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

/**
 * Emits a [TextChangeEvent] for each text change of [view], starting with its current text.
 */
internal class TextViewChangeObservable(private val view: TextView) :
    BaseObservable<TextChangeEvent>() {
    override fun subscribeActual(observer: Observer<in TextChangeEvent>) {
        val listener = TextChangeListener(view, observer)
        // The observer gets the disposable first, so it can cancel before any event arrives.
        observer.onSubscribe(listener)
        view.addTextChangedListener(listener)
    }

    /**
     * Reports the current text with start, before and count all 0.
     */
    override fun initialValue(): TextChangeEvent {
        return TextChangeEvent(
            view,
            view.text,
            0,
            0,
            0
        )
    }

    private class TextChangeListener(
        private val view: TextView,
        private val observer: Observer<in TextChangeEvent>
    ) : MainThreadDisposable(),
        TextWatcher {
        /**
         * Only onTextChanged emits; the before and after callbacks do nothing.
         */
        override fun afterTextChanged(s: Editable?) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // Changes made after disposal but before the listener is removed are dropped.
            if (!isDisposed) {
                observer.onNext(
                    TextChangeEvent(
                        view,
                        s,
                        start,
                        before,
                        count
                    )
                )
            }
        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onDispose() {
            view.removeTextChangedListener(this)
        }
    }
}
