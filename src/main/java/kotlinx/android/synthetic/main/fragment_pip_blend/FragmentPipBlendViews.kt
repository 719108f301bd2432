/*
 * Gives typed access to the views of layout fragment_pip_blend through extension properties on
 * Activity, Fragment and Dialog, one trio per id. Each read does a new findViewById on the
 * receiver's current content and casts to the declared class, and Fragment forms need the
 * fragment's view via requireView().
 */
package kotlinx.android.synthetic.main.fragment_pip_blend

import android.app.Activity
import android.app.Dialog
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.common.view.AllApplyView
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar

/**
 * Views of layout fragment_pip_blend, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.allApplyView: AllApplyView
    get() = findViewById(R.id.allApplyView)

/**
 * allApplyView here and applyAllView in fragment_media_speed both return AllApplyView but read
 * different ids, so one cannot stand in for the other.
 */
val Fragment.allApplyView: AllApplyView
    get() = requireView().findViewById(R.id.allApplyView)

val Dialog.allApplyView: AllApplyView
    get() = findViewById(R.id.allApplyView)

/**
 * Cast at the read to TextBubbleSeekBar; a view of another class under this id throws
 * ClassCastException.
 */
val Activity.blend_power_slider: TextBubbleSeekBar
    get() = findViewById(R.id.blend_power_slider)

val Fragment.blend_power_slider: TextBubbleSeekBar
    get() = requireView().findViewById(R.id.blend_power_slider)

val Dialog.blend_power_slider: TextBubbleSeekBar
    get() = findViewById(R.id.blend_power_slider)

val Activity.cancelView: ImageView
    get() = findViewById(R.id.cancelView)

val Fragment.cancelView: ImageView
    get() = requireView().findViewById(R.id.cancelView)

val Dialog.cancelView: ImageView
    get() = findViewById(R.id.cancelView)

val Activity.navigation_area: ConstraintLayout
    get() = findViewById(R.id.navigation_area)

val Fragment.navigation_area: ConstraintLayout
    get() = requireView().findViewById(R.id.navigation_area)

val Dialog.navigation_area: ConstraintLayout
    get() = findViewById(R.id.navigation_area)

val Activity.pipLayout: ConstraintLayout
    get() = findViewById(R.id.pipLayout)

val Fragment.pipLayout: ConstraintLayout
    get() = requireView().findViewById(R.id.pipLayout)

val Dialog.pipLayout: ConstraintLayout
    get() = findViewById(R.id.pipLayout)

/**
 * Each read repeats the tree search, so setting up this list through one local avoids several
 * lookups.
 */
val Activity.rc_blend: RecyclerView
    get() = findViewById(R.id.rc_blend)

val Fragment.rc_blend: RecyclerView
    get() = requireView().findViewById(R.id.rc_blend)

val Dialog.rc_blend: RecyclerView
    get() = findViewById(R.id.rc_blend)

val Activity.submitView: ImageView
    get() = findViewById(R.id.submitView)

val Fragment.submitView: ImageView
    get() = requireView().findViewById(R.id.submitView)

/**
 * The dialog's window is searched, so this resolves only when a dialog's content holds this id.
 */
val Dialog.submitView: ImageView
    get() = findViewById(R.id.submitView)
