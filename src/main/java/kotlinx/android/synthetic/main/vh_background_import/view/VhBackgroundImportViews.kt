package kotlinx.android.synthetic.main.vh_background_import.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fendezo.vitacn.R

/**
 * Views of layout vh_background_import, as extension properties of the View that holds them: each looks its view up
 * by id among the receiver's descendants.
 */
val View.deleteImg: ImageView
    get() = findViewById(R.id.deleteImg)

val View.deleteLayout: ConstraintLayout
    get() = findViewById(R.id.deleteLayout)

val View.downloadLayout: ConstraintLayout
    get() = findViewById(R.id.downloadLayout)

val View.iv: ImageView
    get() = findViewById(R.id.iv)

val View.iv_import: ImageView
    get() = findViewById(R.id.iv_import)

val View.loadingLayout: ConstraintLayout
    get() = findViewById(R.id.loadingLayout)

val View.loadingView: ImageView
    get() = findViewById(R.id.loadingView)

val View.selector_iv: ImageView
    get() = findViewById(R.id.selector_iv)

val View.textView: TextView
    get() = findViewById(R.id.textView)
