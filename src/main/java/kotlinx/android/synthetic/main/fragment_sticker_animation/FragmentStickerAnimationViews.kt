/*
 * Gives typed handles to the eight views of the fragment_sticker_animation layout, among them two
 * RecyclerViews, a RangeSeekBar, a TextView and two ImageViews. Each read repeats the id search
 * and casts what it finds to the declared type, so the three forms of one id must agree.
 * baseLayout is also declared, with a View receiver, in the vh_pack_bridge and view_tooltip
 * packages, so the import a caller uses decides which one it gets.
 */
package kotlinx.android.synthetic.main.fragment_sticker_animation

import android.app.Activity
import android.app.Dialog
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.common.view.RangeSeekBar

/**
 * Views of layout fragment_sticker_animation, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.baseLayout: ConstraintLayout
    get() = findViewById(R.id.baseLayout)

/**
 * Throws IllegalStateException from requireView when the fragment has no view, as in a callback
 * that arrives after onDestroyView.
 */
val Fragment.baseLayout: ConstraintLayout
    get() = requireView().findViewById(R.id.baseLayout)

val Dialog.baseLayout: ConstraintLayout
    get() = findViewById(R.id.baseLayout)

val Activity.bottomLayout: ConstraintLayout
    get() = findViewById(R.id.bottomLayout)

val Fragment.bottomLayout: ConstraintLayout
    get() = requireView().findViewById(R.id.bottomLayout)

val Dialog.bottomLayout: ConstraintLayout
    get() = findViewById(R.id.bottomLayout)

val Activity.close: ImageView
    get() = findViewById(R.id.close)

val Fragment.close: ImageView
    get() = requireView().findViewById(R.id.close)

val Dialog.close: ImageView
    get() = findViewById(R.id.close)

val Activity.ok: ImageView
    get() = findViewById(R.id.ok)

val Fragment.ok: ImageView
    get() = requireView().findViewById(R.id.ok)

val Dialog.ok: ImageView
    get() = findViewById(R.id.ok)

val Activity.rc_expression: RecyclerView
    get() = findViewById(R.id.rc_expression)

val Fragment.rc_expression: RecyclerView
    get() = requireView().findViewById(R.id.rc_expression)

val Dialog.rc_expression: RecyclerView
    get() = findViewById(R.id.rc_expression)

val Activity.rc_menu: RecyclerView
    get() = findViewById(R.id.rc_menu)

val Fragment.rc_menu: RecyclerView
    get() = requireView().findViewById(R.id.rc_menu)

val Dialog.rc_menu: RecyclerView
    get() = findViewById(R.id.rc_menu)

/**
 * The getter only finds and casts the view; it sets no range, value or listener on the
 * RangeSeekBar.
 */
val Activity.seekbar: RangeSeekBar
    get() = findViewById(R.id.seekbar)

val Fragment.seekbar: RangeSeekBar
    get() = requireView().findViewById(R.id.seekbar)

val Dialog.seekbar: RangeSeekBar
    get() = findViewById(R.id.seekbar)

val Activity.tv_rate: TextView
    get() = findViewById(R.id.tv_rate)

val Fragment.tv_rate: TextView
    get() = requireView().findViewById(R.id.tv_rate)

val Dialog.tv_rate: TextView
    get() = findViewById(R.id.tv_rate)
