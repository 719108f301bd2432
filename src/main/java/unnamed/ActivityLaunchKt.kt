/*
 * Extension helpers that start an activity of the given class with the bundle's extras. The
 * single-top and clear-top flags make a running instance of the target get the intent, and the
 * activities above it close.
 */
package unnamed

import androidx.viewbinding.ViewBinding
import android.content.Intent
import android.os.Bundle

fun <T, B : ViewBinding> BaseBindingActivity<B>.startActivityClearTop(targetClass: Class<T>, bundle: Bundle? = null) {
    val intent = Intent(this, targetClass)
    // Extras are optional here, but the fullscreen variant always takes a bundle.
    if (bundle != null) {
        intent.putExtras(bundle)
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    startActivity(intent)
}

fun <T> FullscreenActivity.startFragmentActivityClearTop(targetClass: Class<T>, bundle: Bundle) {
    val intent = Intent(this, targetClass)
    intent.putExtras(bundle)
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    startActivity(intent)
}
