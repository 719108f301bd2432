package com.quavetia.stuckyi.presentation.tooltip

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.fendezo.vitacn.R
import unnamed.ci5
import unnamed.fo
import unnamed.is5
import unnamed.ns5
import unnamed.ys5
import unnamed.zs5

class CartoonTooltipLayout(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int,
    defStyleRes: Int
) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * Layout inflation from XML calls this two-argument form. Both style arguments become 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    /**
     * Inflates into this view first, so the findViewById lookups in the later init find the three
     * ids.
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

    private val clicks: zs5<ClickEvent> = ys5.W0()

    val click: zs5<ClickEvent>
        get() = clicks

    private val disposables: ci5 = ci5()

    /**
     * Runs after clicks and disposables are set, since initializers and init blocks execute in
     * declaration order.
     */
    init {
        // root layout click
        is5.a(
            ns5.g(fo.a(findViewById<ConstraintLayout>(ViewIds.root_layout)), {}) {
                click.d(ClickEvent.RootLayoutClick)
            },
            disposables
        )

        // tooltip layout click
        is5.a(
            ns5.g(fo.a(findViewById<RoundedConstraintLayout>(ViewIds.tooltip_layout)), {}) {
                click.d(ClickEvent.TooltipClick)
            },
            disposables
        )

        // highlight layout click
        is5.a(
            ns5.g(fo.a(findViewById<ConstraintLayout>(ViewIds.highlight_layout)), {}) {
                click.d(ClickEvent.HighlightClick)
            },
            disposables
        )
    }
}
