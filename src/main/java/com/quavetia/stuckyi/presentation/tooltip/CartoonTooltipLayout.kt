/*
 * A ConstraintLayout that inflates the cartoon tooltip layout into itself and turns taps on its
 * root, tooltip and highlight views into ClickEvent objects sent through one PublishSubject.
 * Callers subscribe to click to learn which area was tapped; the subject keeps no history, so taps
 * made before subscribing are not replayed.
 */
package com.quavetia.stuckyi.presentation.tooltip

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.fendezo.vitacn.R
import io.reactivex.rxkotlin.subscribeBy

class CartoonTooltipLayout(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int,
    defStyleRes: Int
) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * Used for XML inflation; both style arguments become zero, and defStyleRes never reaches the
     * superclass.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    /**
     * Must run before the later init block, which looks up the inflated child views by id.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_tooltip_cartoon, this)
    }

    sealed class ClickEvent {
        object RootLayoutClick : ClickEvent()
        object HighlightClick : ClickEvent()
        object TooltipClick : ClickEvent()
    }

    private val clicks: Subject<ClickEvent> = PublishSubject.create()

    val click: Subject<ClickEvent>
        get() = clicks

    private val disposables: CompositeDisposable = CompositeDisposable()

    init {
        // root layout click
        ((findViewById<ConstraintLayout>(ViewIds.root_layout)).clicks().subscribeBy({}) {
                click.onNext(ClickEvent.RootLayoutClick)
            }).addTo(disposables)

        // tooltip layout click
        ((findViewById<RoundedConstraintLayout>(ViewIds.tooltip_layout)).clicks().subscribeBy({}) {
                click.onNext(ClickEvent.TooltipClick)
            }).addTo(disposables)

        // highlight layout click
        ((findViewById<ConstraintLayout>(ViewIds.highlight_layout)).clicks().subscribeBy({}) {
                click.onNext(ClickEvent.HighlightClick)
            }).addTo(disposables)
    }
}
