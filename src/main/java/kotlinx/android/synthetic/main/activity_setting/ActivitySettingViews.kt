/*
 * Exposes the views of layout activity_setting as typed extension properties on Activity, Fragment
 * and Dialog, three per id, each resolved by findViewById on every read and never stored. The
 * Fragment forms answer only while the fragment holds its view, and the Activity and Dialog forms
 * search the receiver's window content.
 */
package kotlinx.android.synthetic.main.activity_setting

import android.app.Activity
import android.app.Dialog
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R

/**
 * Views of layout activity_setting, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.close: ImageView
    get() = findViewById(R.id.close)

/**
 * close is declared again, with the same id and ImageView type, in the fragment_mosaic_chooser and
 * fragment_pick_media packages; the import decides which declaration a call binds to, and
 * importing more than one makes the name ambiguous.
 */
val Fragment.close: ImageView
    get() = requireView().findViewById(R.id.close)

val Dialog.close: ImageView
    get() = findViewById(R.id.close)

val Activity.epidemic_account: ConstraintLayout
    get() = findViewById(R.id.epidemic_account)

val Fragment.epidemic_account: ConstraintLayout
    get() = requireView().findViewById(R.id.epidemic_account)

val Dialog.epidemic_account: ConstraintLayout
    get() = findViewById(R.id.epidemic_account)

val Activity.feedback: ConstraintLayout
    get() = findViewById(R.id.feedback)

val Fragment.feedback: ConstraintLayout
    get() = requireView().findViewById(R.id.feedback)

val Dialog.feedback: ConstraintLayout
    get() = findViewById(R.id.feedback)

val Activity.help: ConstraintLayout
    get() = findViewById(R.id.help)

val Fragment.help: ConstraintLayout
    get() = requireView().findViewById(R.id.help)

val Dialog.help: ConstraintLayout
    get() = findViewById(R.id.help)

/**
 * The SwitchCompat cast happens at the read, so a view of any other class under this id throws
 * ClassCastException there.
 */
val Activity.localPushSwitch: SwitchCompat
    get() = findViewById(R.id.localPushSwitch)

val Fragment.localPushSwitch: SwitchCompat
    get() = requireView().findViewById(R.id.localPushSwitch)

val Dialog.localPushSwitch: SwitchCompat
    get() = findViewById(R.id.localPushSwitch)

/**
 * Returning ConstraintLayout rather than View lets callers use its API without a cast, but the
 * layout must really declare that class (or a subclass) for this id.
 */
val Activity.opensource: ConstraintLayout
    get() = findViewById(R.id.opensource)

val Fragment.opensource: ConstraintLayout
    get() = requireView().findViewById(R.id.opensource)

val Dialog.opensource: ConstraintLayout
    get() = findViewById(R.id.opensource)

val Activity.privacy: ConstraintLayout
    get() = findViewById(R.id.privacy)

val Fragment.privacy: ConstraintLayout
    get() = requireView().findViewById(R.id.privacy)

val Dialog.privacy: ConstraintLayout
    get() = findViewById(R.id.privacy)

val Activity.usage: ConstraintLayout
    get() = findViewById(R.id.usage)

val Fragment.usage: ConstraintLayout
    get() = requireView().findViewById(R.id.usage)

val Dialog.usage: ConstraintLayout
    get() = findViewById(R.id.usage)

/**
 * Because no reference is kept, a read made after the receiver's content is replaced finds the
 * view in the new hierarchy rather than a stale one.
 */
val Activity.versionTextView: TextView
    get() = findViewById(R.id.versionTextView)

val Fragment.versionTextView: TextView
    get() = requireView().findViewById(R.id.versionTextView)

val Dialog.versionTextView: TextView
    get() = findViewById(R.id.versionTextView)

val Activity.waterMarkSwitch: SwitchCompat
    get() = findViewById(R.id.waterMarkSwitch)

val Fragment.waterMarkSwitch: SwitchCompat
    get() = requireView().findViewById(R.id.waterMarkSwitch)

/**
 * If the dialog shows a layout without this id, the lookup finds nothing and the read fails.
 */
val Dialog.waterMarkSwitch: SwitchCompat
    get() = findViewById(R.id.waterMarkSwitch)
