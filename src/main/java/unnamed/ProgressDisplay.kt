package unnamed

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Every field is var, so setting any field changes equals and hashCode, including swapping the
 * cancelInvoke lambda.
 */
data class ProgressDisplay(
    var title: String = "",
    var desc: String = "",
    var progress: Float = 0F,
    var show: Boolean = false,
    var complete: Boolean = false,
    var dimAlpha: Float = 0.8F,
    var simpleMode : Boolean = false,
    @ColorInt var progressColor: Int = Color.parseColor("#4f00ff"),
    var cancelInvoke: (() -> Boolean)? = null,
    @DrawableRes var subImageResId:Int? = null,
    @StringRes var topToastTextRes:Int? = null
){
    /**
     * The loading dialog as the replace and reverse screens post it: shown or hidden, its title
     * and message, and what a cancel tap does (true closes the dialog).
     */
    constructor(
        title: String = "",
        message: String = "",
        visible: Boolean,
        listener: (() -> Boolean)? = null
    ) : this(title = title, desc = message, show = visible, cancelInvoke = listener)
}
