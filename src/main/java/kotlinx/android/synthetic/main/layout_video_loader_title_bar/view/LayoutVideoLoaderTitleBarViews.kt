package kotlinx.android.synthetic.main.layout_video_loader_title_bar.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fendezo.vitacn.R

/**
 * Views of layout layout_video_loader_title_bar, as extension properties of the View that holds them: each looks its view up
 * by id among the receiver's descendants.
 */
val View.navigate: ImageView
    get() = findViewById(R.id.navigate)

val View.stock_title_container: ConstraintLayout
    get() = findViewById(R.id.stock_title_container)

val View.title_container: ConstraintLayout
    get() = findViewById(R.id.title_container)

val View.title_iv: ImageView
    get() = findViewById(R.id.title_iv)

val View.title_tv: TextView
    get() = findViewById(R.id.title_tv)
