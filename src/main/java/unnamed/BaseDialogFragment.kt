package unnamed

import dagger.android.support.DaggerAppCompatDialogFragment

/**
 * Base of the app's dialogs: an AppCompat dialog fragment whose @Inject fields are filled by
 * dagger-android when it attaches.
 */
abstract class BaseDialogFragment : DaggerAppCompatDialogFragment()
