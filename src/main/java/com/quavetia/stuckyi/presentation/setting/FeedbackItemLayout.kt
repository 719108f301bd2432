/*
 * Row view for the feedback list that inflates its own child views and takes its label text from a
 * custom XML attribute.
 */
package com.quavetia.stuckyi.presentation.setting

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.Styleables
import unnamed.FeedbackItemBinding

class FeedbackItemLayout : ConstraintLayout {

    /**
     * XML inflation uses this constructor, which passes 0 for both the default style attribute and
     * the style resource.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr) {
        binding = FeedbackItemBinding.inflate(LayoutInflater.from(context), this)
        attrs?.let {
            context.obtainStyledAttributes(it, Styleables.FeedbackItemLayout, defStyleAttr, defStyleRes).run {
                // Index 0 of the styleable array is read as the title. The string is copied out
                // before recycle, so it can still be used afterwards; without attrs the label
                // keeps its layout default.
                val title = getString(0)
                recycle()

                binding.tvItem.text = title
            }
        }
    }

    private val binding: FeedbackItemBinding
}
