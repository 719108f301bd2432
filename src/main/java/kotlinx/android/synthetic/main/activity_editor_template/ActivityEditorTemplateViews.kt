/*
 * Gives typed access to the views of layout activity_editor_template through extension properties
 * on Activity, Fragment and Dialog, one trio per id. No field holds a view, so every read runs a
 * fresh findViewById in the receiver's current hierarchy and casts the result to the declared
 * class. The Fragment forms go through requireView(), and the Dialog forms search the dialog's own
 * window.
 */
package kotlinx.android.synthetic.main.activity_editor_template

import android.app.Activity
import android.app.Dialog
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.fendezo.vitacn.R

/**
 * Views of layout activity_editor_template, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.btnBack: ImageView
    get() = findViewById(R.id.btnBack)

/**
 * requireView() throws IllegalStateException while the fragment has no view, which is before
 * onCreateView returns or after onDestroyView, so a read from a callback outside that window fails
 * instead of yielding null.
 */
val Fragment.btnBack: ImageView
    get() = requireView().findViewById(R.id.btnBack)

/**
 * Searches the dialog's window, so it finds the view only once the dialog has been created and its
 * content set.
 */
val Dialog.btnBack: ImageView
    get() = findViewById(R.id.btnBack)

val Activity.btnMore: ImageView
    get() = findViewById(R.id.btnMore)

val Fragment.btnMore: ImageView
    get() = requireView().findViewById(R.id.btnMore)

val Dialog.btnMore: ImageView
    get() = findViewById(R.id.btnMore)

val Activity.btnMusicInfo: ImageView
    get() = findViewById(R.id.btnMusicInfo)

val Fragment.btnMusicInfo: ImageView
    get() = requireView().findViewById(R.id.btnMusicInfo)

val Dialog.btnMusicInfo: ImageView
    get() = findViewById(R.id.btnMusicInfo)

/**
 * The getter's type is non-null but the lookup result is not checked here, so an id absent from
 * the current content surfaces as an exception at the read itself rather than later.
 */
val Activity.delete_template_sound_layout: ConstraintLayout
    get() = findViewById(R.id.delete_template_sound_layout)

val Fragment.delete_template_sound_layout: ConstraintLayout
    get() = requireView().findViewById(R.id.delete_template_sound_layout)

val Dialog.delete_template_sound_layout: ConstraintLayout
    get() = findViewById(R.id.delete_template_sound_layout)

/**
 * The result is cast to ConstraintLayout at the read, so if this id belongs to a view of another
 * class in the shown layout, the read throws ClassCastException.
 */
val Activity.moreLayout: ConstraintLayout
    get() = findViewById(R.id.moreLayout)

val Fragment.moreLayout: ConstraintLayout
    get() = requireView().findViewById(R.id.moreLayout)

val Dialog.moreLayout: ConstraintLayout
    get() = findViewById(R.id.moreLayout)

val Activity.reportLayout: ConstraintLayout
    get() = findViewById(R.id.reportLayout)

val Fragment.reportLayout: ConstraintLayout
    get() = requireView().findViewById(R.id.reportLayout)

val Dialog.reportLayout: ConstraintLayout
    get() = findViewById(R.id.reportLayout)

/**
 * The id is searched in whatever layout the receiver shows, not only activity_editor_template; if
 * several views share it, the first one found in the tree is returned.
 */
val Activity.toastLayout: ConstraintLayout
    get() = findViewById(R.id.toastLayout)

val Fragment.toastLayout: ConstraintLayout
    get() = requireView().findViewById(R.id.toastLayout)

val Dialog.toastLayout: ConstraintLayout
    get() = findViewById(R.id.toastLayout)

val Activity.topLayout: ConstraintLayout
    get() = findViewById(R.id.topLayout)

val Fragment.topLayout: ConstraintLayout
    get() = requireView().findViewById(R.id.topLayout)

val Dialog.topLayout: ConstraintLayout
    get() = findViewById(R.id.topLayout)

val Activity.tv_toast: TextView
    get() = findViewById(R.id.tv_toast)

val Fragment.tv_toast: TextView
    get() = requireView().findViewById(R.id.tv_toast)

val Dialog.tv_toast: TextView
    get() = findViewById(R.id.tv_toast)

/**
 * Each read walks the tree again, so keeping the pager in a local before setting several of its
 * properties saves repeated lookups.
 */
val Activity.vertical_viewPager: ViewPager2
    get() = findViewById(R.id.vertical_viewPager)

val Fragment.vertical_viewPager: ViewPager2
    get() = requireView().findViewById(R.id.vertical_viewPager)

/**
 * This resolves against the dialog's window, not the activity that opened it, so a view shown only
 * in the activity is not found from here.
 */
val Dialog.vertical_viewPager: ViewPager2
    get() = findViewById(R.id.vertical_viewPager)
