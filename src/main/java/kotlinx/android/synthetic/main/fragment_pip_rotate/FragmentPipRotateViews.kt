/*
 * Gives typed handles to the eleven views of the fragment_pip_rotate layout, seven of them
 * RoundedConstraintLayouts, plus a TitleBar, an AllApplyView and two ConstraintLayouts. No handle
 * is cached, so every read searches the view tree again and returns whatever view carries that id
 * at that moment. Callers that touch a view often can keep it in a local. Each id has three forms
 * that must keep the same id and type, because the declared type is the cast applied to the view
 * that is found.
 */
package kotlinx.android.synthetic.main.fragment_pip_rotate

import android.app.Activity
import android.app.Dialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.view.AllApplyView
import com.quavetia.stuckyi.common.view.TitleBar

/**
 * Views of layout fragment_pip_rotate, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.allApplyView: AllApplyView
    get() = findViewById(R.id.allApplyView)

/**
 * requireView throws IllegalStateException while the fragment has no view, that is before
 * onCreateView has returned one or after onDestroyView. This form is only usable between those
 * points, for example from onViewCreated on.
 */
val Fragment.allApplyView: AllApplyView
    get() = requireView().findViewById(R.id.allApplyView)

/**
 * Dialog.findViewById searches the dialog's window, so this layout has to be the dialog's content
 * or sit inside it, or no view is found.
 */
val Dialog.allApplyView: AllApplyView
    get() = findViewById(R.id.allApplyView)

/**
 * The found view is cast to the declared type. If the layout's view for this id changes class,
 * reading the property throws ClassCastException unless all three forms are changed with it.
 */
val Activity.control_layout: ConstraintLayout
    get() = findViewById(R.id.control_layout)

val Fragment.control_layout: ConstraintLayout
    get() = requireView().findViewById(R.id.control_layout)

val Dialog.control_layout: ConstraintLayout
    get() = findViewById(R.id.control_layout)

val Activity.flip_horizontal: RoundedConstraintLayout
    get() = findViewById(R.id.flip_horizontal)

val Fragment.flip_horizontal: RoundedConstraintLayout
    get() = requireView().findViewById(R.id.flip_horizontal)

val Dialog.flip_horizontal: RoundedConstraintLayout
    get() = findViewById(R.id.flip_horizontal)

val Activity.flip_vertical: RoundedConstraintLayout
    get() = findViewById(R.id.flip_vertical)

val Fragment.flip_vertical: RoundedConstraintLayout
    get() = requireView().findViewById(R.id.flip_vertical)

val Dialog.flip_vertical: RoundedConstraintLayout
    get() = findViewById(R.id.flip_vertical)

val Activity.navigation_area: ConstraintLayout
    get() = findViewById(R.id.navigation_area)

val Fragment.navigation_area: ConstraintLayout
    get() = requireView().findViewById(R.id.navigation_area)

val Dialog.navigation_area: ConstraintLayout
    get() = findViewById(R.id.navigation_area)

val Activity.origin: RoundedConstraintLayout
    get() = findViewById(R.id.origin)

val Fragment.origin: RoundedConstraintLayout
    get() = requireView().findViewById(R.id.origin)

val Dialog.origin: RoundedConstraintLayout
    get() = findViewById(R.id.origin)

val Activity.rotate_5_next: RoundedConstraintLayout
    get() = findViewById(R.id.rotate_5_next)

val Fragment.rotate_5_next: RoundedConstraintLayout
    get() = requireView().findViewById(R.id.rotate_5_next)

val Dialog.rotate_5_next: RoundedConstraintLayout
    get() = findViewById(R.id.rotate_5_next)

val Activity.rotate_5_prev: RoundedConstraintLayout
    get() = findViewById(R.id.rotate_5_prev)

val Fragment.rotate_5_prev: RoundedConstraintLayout
    get() = requireView().findViewById(R.id.rotate_5_prev)

val Dialog.rotate_5_prev: RoundedConstraintLayout
    get() = findViewById(R.id.rotate_5_prev)

val Activity.rotate_next: RoundedConstraintLayout
    get() = findViewById(R.id.rotate_next)

val Fragment.rotate_next: RoundedConstraintLayout
    get() = requireView().findViewById(R.id.rotate_next)

val Dialog.rotate_next: RoundedConstraintLayout
    get() = findViewById(R.id.rotate_next)

val Activity.rotate_prev: RoundedConstraintLayout
    get() = findViewById(R.id.rotate_prev)

val Fragment.rotate_prev: RoundedConstraintLayout
    get() = requireView().findViewById(R.id.rotate_prev)

val Dialog.rotate_prev: RoundedConstraintLayout
    get() = findViewById(R.id.rotate_prev)

val Activity.title_bar: TitleBar
    get() = findViewById(R.id.title_bar)

val Fragment.title_bar: TitleBar
    get() = requireView().findViewById(R.id.title_bar)

val Dialog.title_bar: TitleBar
    get() = findViewById(R.id.title_bar)
