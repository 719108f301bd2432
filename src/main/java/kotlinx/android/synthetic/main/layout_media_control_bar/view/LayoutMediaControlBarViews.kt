package kotlinx.android.synthetic.main.layout_media_control_bar.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.fendezo.vitacn.R

/**
 * Views of layout layout_media_control_bar, as extension properties of the View that holds them: each looks its view up
 * by id among the receiver's descendants.
 */
val View.next_clip: ImageView
    get() = findViewById(R.id.next_clip)

val View.play: Button
    get() = findViewById(R.id.play)

val View.prev_clip: ImageView
    get() = findViewById(R.id.prev_clip)
