package kotlinx.android.synthetic.main.activity_store_list

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.common.view.cutout.CutoutView

/**
 * Views of layout activity_store_list, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.cutoutView: CutoutView
    get() = findViewById(R.id.cutoutView)

val Fragment.cutoutView: CutoutView
    get() = requireView().findViewById(R.id.cutoutView)

val Dialog.cutoutView: CutoutView
    get() = findViewById(R.id.cutoutView)
