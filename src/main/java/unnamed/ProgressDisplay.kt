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

}
