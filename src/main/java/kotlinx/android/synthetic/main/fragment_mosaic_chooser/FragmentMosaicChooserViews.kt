/*
 * Typed access to the views of layout fragment_mosaic_chooser, as extension properties on
 * Activity, Fragment and Dialog sharing one id per trio. Each read calls findViewById on the
 * receiver's current content and casts to the declared class, with no caching. Fragment getters go
 * through requireView() and so fail while the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_mosaic_chooser

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar

/**
 * Views of layout fragment_mosaic_chooser, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.blurMenuLayout: ConstraintLayout
    get() = findViewById(R.id.blurMenuLayout)

/**
 * requireView() throws IllegalStateException before onCreateView returns and after onDestroyView.
 */
val Fragment.blurMenuLayout: ConstraintLayout
    get() = requireView().findViewById(R.id.blurMenuLayout)

val Dialog.blurMenuLayout: ConstraintLayout
    get() = findViewById(R.id.blurMenuLayout)

/**
 * Typed as View, so the cast cannot fail; only a missing id makes the read throw.
 */
val Activity.blur_select_view: View
    get() = findViewById(R.id.blur_select_view)

val Fragment.blur_select_view: View
    get() = requireView().findViewById(R.id.blur_select_view)

val Dialog.blur_select_view: View
    get() = findViewById(R.id.blur_select_view)

/**
 * close also exists in the activity_setting and fragment_pick_media packages with the same id; the
 * imported package chooses which one applies.
 */
val Activity.close: ImageView
    get() = findViewById(R.id.close)

val Fragment.close: ImageView
    get() = requireView().findViewById(R.id.close)

val Dialog.close: ImageView
    get() = findViewById(R.id.close)

/**
 * Reads id ok and casts it to ImageView at each access.
 */
val Activity.ok: ImageView
    get() = findViewById(R.id.ok)

val Fragment.ok: ImageView
    get() = requireView().findViewById(R.id.ok)

val Dialog.ok: ImageView
    get() = findViewById(R.id.ok)

val Activity.pixelMenuLayout: ConstraintLayout
    get() = findViewById(R.id.pixelMenuLayout)

val Fragment.pixelMenuLayout: ConstraintLayout
    get() = requireView().findViewById(R.id.pixelMenuLayout)

val Dialog.pixelMenuLayout: ConstraintLayout
    get() = findViewById(R.id.pixelMenuLayout)

val Activity.pixel_select_view: View
    get() = findViewById(R.id.pixel_select_view)

val Fragment.pixel_select_view: View
    get() = requireView().findViewById(R.id.pixel_select_view)

val Dialog.pixel_select_view: View
    get() = findViewById(R.id.pixel_select_view)

/**
 * Every read searches the tree anew, so a local copy is cheaper when an adapter and layout manager
 * are set in sequence.
 */
val Activity.rc_shape: RecyclerView
    get() = findViewById(R.id.rc_shape)

val Fragment.rc_shape: RecyclerView
    get() = requireView().findViewById(R.id.rc_shape)

val Dialog.rc_shape: RecyclerView
    get() = findViewById(R.id.rc_shape)

/**
 * Cast to TextBubbleSeekBar at the read; another class under this id throws ClassCastException.
 */
val Activity.seekbar: TextBubbleSeekBar
    get() = findViewById(R.id.seekbar)

val Fragment.seekbar: TextBubbleSeekBar
    get() = requireView().findViewById(R.id.seekbar)

val Dialog.seekbar: TextBubbleSeekBar
    get() = findViewById(R.id.seekbar)

/**
 * tv_blur and tv_pixel are distinct ids, so their reads never return the same view.
 */
val Activity.tv_blur: TextView
    get() = findViewById(R.id.tv_blur)

val Fragment.tv_blur: TextView
    get() = requireView().findViewById(R.id.tv_blur)

val Dialog.tv_blur: TextView
    get() = findViewById(R.id.tv_blur)

val Activity.tv_pixel: TextView
    get() = findViewById(R.id.tv_pixel)

val Fragment.tv_pixel: TextView
    get() = requireView().findViewById(R.id.tv_pixel)

/**
 * The Dialog form searches only the dialog's window, not the activity that opened it.
 */
val Dialog.tv_pixel: TextView
    get() = findViewById(R.id.tv_pixel)
