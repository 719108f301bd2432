package kotlinx.android.synthetic.main.fragment_simple_media_player

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.engine.StuckyiTextureView

/**
 * Views of layout fragment_simple_media_player, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.gl_textureview_: StuckyiTextureView
    get() = findViewById(R.id.gl_textureview_)

val Fragment.gl_textureview_: StuckyiTextureView
    get() = requireView().findViewById(R.id.gl_textureview_)

val Dialog.gl_textureview_: StuckyiTextureView
    get() = findViewById(R.id.gl_textureview_)

val Activity.iv_loading: ImageView
    get() = findViewById(R.id.iv_loading)

val Fragment.iv_loading: ImageView
    get() = requireView().findViewById(R.id.iv_loading)

val Dialog.iv_loading: ImageView
    get() = findViewById(R.id.iv_loading)

val Activity.loadingLayout: ConstraintLayout
    get() = findViewById(R.id.loadingLayout)

val Fragment.loadingLayout: ConstraintLayout
    get() = requireView().findViewById(R.id.loadingLayout)

val Dialog.loadingLayout: ConstraintLayout
    get() = findViewById(R.id.loadingLayout)

val Activity.originRatioView: View
    get() = findViewById(R.id.originRatioView)

val Fragment.originRatioView: View
    get() = requireView().findViewById(R.id.originRatioView)

val Dialog.originRatioView: View
    get() = findViewById(R.id.originRatioView)

val Activity.surface_holder: FrameLayout
    get() = findViewById(R.id.surface_holder)

val Fragment.surface_holder: ViewGroup // a FrameLayout here, a RelativeLayout in the cover's trim dialog (fragment_cover_image_trim)
    get() = requireView().findViewById(R.id.surface_holder)

val Dialog.surface_holder: FrameLayout
    get() = findViewById(R.id.surface_holder)
