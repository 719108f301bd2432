/*
 * Builds the style button label from a leading space, the localized style_btn string and the
 * selected count in parentheses.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.stuckyi.StuckyiApplication
import com.fendezo.vitacn.R

object StyleCountLabel : (Int) -> String {

    override fun invoke(selectedStyleCount: Int): String {
        val styleText = StuckyiApplication.instance().getString(R.string.style_btn)
        return " $styleText ($selectedStyleCount)"
    }
}
