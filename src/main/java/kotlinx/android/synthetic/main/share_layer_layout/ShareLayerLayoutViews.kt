/*
 * Gives typed handles to the four views of share_layer_layout: a plain View, a
 * RoundedConstraintLayout, a TextView and a RecyclerView. Each read runs a new search and casts
 * the result to the declared type, so the three forms of an id have to stay alike. Nothing is
 * stored between reads.
 */
package kotlinx.android.synthetic.main.share_layer_layout

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout

/**
 * Views of layout share_layer_layout, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.outside_touch_detection_view: View
    get() = findViewById(R.id.outside_touch_detection_view)

/**
 * For the Fragment form the search starts at requireView(), which throws IllegalStateException
 * while the fragment has no view.
 */
val Fragment.outside_touch_detection_view: View
    get() = requireView().findViewById(R.id.outside_touch_detection_view)

val Dialog.outside_touch_detection_view: View
    get() = findViewById(R.id.outside_touch_detection_view)

val Activity.share_layer: RoundedConstraintLayout
    get() = findViewById(R.id.share_layer)

val Fragment.share_layer: RoundedConstraintLayout
    get() = requireView().findViewById(R.id.share_layer)

val Dialog.share_layer: RoundedConstraintLayout
    get() = findViewById(R.id.share_layer)

val Activity.share_layer_description_view: TextView
    get() = findViewById(R.id.share_layer_description_view)

val Fragment.share_layer_description_view: TextView
    get() = requireView().findViewById(R.id.share_layer_description_view)

val Dialog.share_layer_description_view: TextView
    get() = findViewById(R.id.share_layer_description_view)

val Activity.share_recycler_view: RecyclerView
    get() = findViewById(R.id.share_recycler_view)

val Fragment.share_recycler_view: RecyclerView
    get() = requireView().findViewById(R.id.share_recycler_view)

val Dialog.share_recycler_view: RecyclerView
    get() = findViewById(R.id.share_recycler_view)
