package unnamed

import android.view.View

/** A view of the template trim fragment's layout by id, or null before the view is made or after it is gone. */
fun TemplateTrimFragment.findCachedViewById(id: Int): View? = view?.findViewById(id)
