/*
 * Custom title bar for the video loader that inflates its layout into itself. It exposes clicks on
 * the navigate button, title and stock title as shared Flowables. Its methods switch which title
 * is highlighted, set the import icon and title text, and adjust margins. Kotlin runs property
 * initializers and init blocks in declaration order, so inflation must come before the click
 * properties look up their views.
 */
package com.quavetia.stuckyi.presentation.loader

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.layout_video_loader_title_bar.view.*
import io.reactivex.BackpressureStrategy
import com.jakewharton.rxbinding3.view.clicks

class VideoLoaderTitleBar(
        context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int
) : ConstraintLayout(context, attrs, defStyle) {
    init {
        // This block must stay above the click properties; otherwise the synthetic view lookups
        // run before the layout exists.
        LayoutInflater.from(context).inflate(R.layout.layout_video_loader_title_bar, this)
    }

    /**
     * LATEST keeps only the newest click under backpressure. share() multicasts one subscription,
     * so several subscribers don't each install a click listener on the view.
     */
    val navigateClick = navigate.clicks().toFlowable(BackpressureStrategy.LATEST).share()
    val titleClick = title_container.clicks().toFlowable(BackpressureStrategy.LATEST).share()
    val stockClick = stock_title_container.clicks().toFlowable(BackpressureStrategy.LATEST).share()

    init {
        // Starts with the "open" import icon.
        setImportState(false)
    }

    /**
     * Constructor used for XML inflation; it passes zero for both style arguments.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    /**
     * Alpha 1 marks the selected title and 0.4 dims the other; highlightStock does the reverse.
     */
    fun highlightTitle() {
        title_container.alpha = 1f
        stock_title_container.alpha = 0.4f
    }

    fun highlightStock() {
        title_container.alpha = 0.4f
        stock_title_container.alpha = 1f
    }

    fun setImportState(isOpen: Boolean) {
        title_iv.setImageResource(
                if (isOpen) R.drawable.btn_import_close
                else R.drawable.btn_import_open
        )
    }

    fun setTitleText(str: String) {
        title_tv.text = str
    }

    /**
     * Converts dp margins to pixels and reassigns the layout params so the change is applied. It
     * also makes the stock title visible.
     */
    fun applyMargins() {
        val titleLayoutParams = title_container.layoutParams as LayoutParams
        titleLayoutParams.let {
            it.leftMargin = DisplayUtil.dipToPx(31f).toInt()
            it.rightMargin = DisplayUtil.dipToPx(10f).toInt()
        }

        title_container.layoutParams = titleLayoutParams

        stock_title_container.show()
        val stockTitleLayoutParams = stock_title_container.layoutParams as LayoutParams
        stockTitleLayoutParams.let {
            it.leftMargin = DisplayUtil.dipToPx(24f).toInt()
        }

        stock_title_container.layoutParams = stockTitleLayoutParams
    }

    /** Looks up a view of the bar's own layout by id (null when it has none). */
    fun findCachedViewById(id: Int): View? = findViewById(id)
}
