package unnamed

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import dagger.android.support.DaggerFragment

fun <T : Any> DaggerFragment.startActivityWithBundle(
    targetClass: Class<T>,
    bundle: Bundle,
    launcher: ActivityResultLauncher<Intent>? = null
) {
    val intent = Intent(requireActivity(), targetClass)
    intent.putExtras(bundle)
    // If the target is already in the task, activities above it close and it receives the intent
    // in onNewIntent.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    if (launcher != null) {
        launcher.launch(intent)
    } else {
        requireActivity().startActivity(intent)
    }
}
