package kotlinx.android.synthetic.main.activity_store_list

import android.app.Activity
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.common.view.cutout.CutoutView

/**
 * Views of layout activity_store_list, as extension properties of the Activity that shows it:
 * each looks its view up by id in the activity's content.
 */
val Activity.cutoutView: CutoutView
    get() = findViewById(R.id.cutoutView)
