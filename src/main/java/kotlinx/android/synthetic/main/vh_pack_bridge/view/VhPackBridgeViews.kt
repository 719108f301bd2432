package kotlinx.android.synthetic.main.vh_pack_bridge.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.common.view.ItemFavoriteView

/**
 * Views of layout vh_pack_bridge, as extension properties of the View that holds them: each looks its view up
 * by id among the receiver's descendants.
 */
val View.baseLayout: ConstraintLayout
    get() = findViewById(R.id.baseLayout)

val View.duration_br: TextView
    get() = findViewById(R.id.duration_br)

val View.favoriteView: ItemFavoriteView
    get() = findViewById(R.id.favoriteView)

val View.iv_preview: ImageView
    get() = findViewById(R.id.iv_preview)

val View.layout_download: ConstraintLayout
    get() = findViewById(R.id.layout_download)

val View.loadingLayout: ConstraintLayout
    get() = findViewById(R.id.loadingLayout)

val View.loading_image: ImageView
    get() = findViewById(R.id.loading_image)

val View.select_layout: ConstraintLayout
    get() = findViewById(R.id.select_layout)

val View.select_tv: TextView
    get() = findViewById(R.id.select_tv)

val View.thumbnailView: ImageView
    get() = findViewById(R.id.thumbnailView)
