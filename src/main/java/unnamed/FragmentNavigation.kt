package unnamed

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment

/**
 * Opens another screen from a fragment with the given extras.
 */
object FragmentNavigation {
    /**
     * Starts [activityClass] with [bundle] as its extras, through [launcher] when one is given so
     * the fragment gets the result back.
     */
    fun startActivityWithBundle(
        fragment: Fragment,
        activityClass: Class<*>,
        bundle: Bundle,
        launcher: ActivityResultLauncher<Intent>?
    ) {
        val intent = Intent(fragment.requireContext(), activityClass).putExtras(bundle)
        if (launcher != null) {
            launcher.launch(intent)
        } else {
            fragment.startActivity(intent)
        }
    }
}
