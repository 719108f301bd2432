/*
 * Typed view access for layout fragment_audio_extract_result, one extension property per id on
 * each of Activity, Fragment and Dialog. Each getter searches the receiver's hierarchy again
 * through findViewById and casts to the declared class, so the returned object is whatever view
 * carries the id at that moment. Fragment getters rely on requireView() and so on the fragment's
 * view lifecycle.
 */
package kotlinx.android.synthetic.main.fragment_audio_extract_result

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.engine.StuckyiTextureView
import com.quavetia.stuckyi.presentation.audio.WaveformView

/**
 * Views of layout fragment_audio_extract_result, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.audio_amp_progress_notice: TextView
    get() = findViewById(R.id.audio_amp_progress_notice)

/**
 * Throws IllegalStateException through requireView() when read before the fragment's view exists
 * or after it is destroyed.
 */
val Fragment.audio_amp_progress_notice: TextView
    get() = requireView().findViewById(R.id.audio_amp_progress_notice)

val Dialog.audio_amp_progress_notice: TextView
    get() = findViewById(R.id.audio_amp_progress_notice)

/**
 * Two reads against unchanged content find the same widget, so a listener set through one read is
 * seen through the other.
 */
val Activity.audio_amp_slider: SeekBar
    get() = findViewById(R.id.audio_amp_slider)

val Fragment.audio_amp_slider: SeekBar
    get() = requireView().findViewById(R.id.audio_amp_slider)

val Dialog.audio_amp_slider: SeekBar
    get() = findViewById(R.id.audio_amp_slider)

/**
 * btnBack also exists in the activity_editor_template package with the same id and type; only the
 * imported package's declaration applies at a call site.
 */
val Activity.btnBack: ImageView
    get() = findViewById(R.id.btnBack)

val Fragment.btnBack: ImageView
    get() = requireView().findViewById(R.id.btnBack)

val Dialog.btnBack: ImageView
    get() = findViewById(R.id.btnBack)

val Activity.confirm: TextView
    get() = findViewById(R.id.confirm)

val Fragment.confirm: TextView
    get() = requireView().findViewById(R.id.confirm)

val Dialog.confirm: TextView
    get() = findViewById(R.id.confirm)

/**
 * The read casts to RoundedConstraintLayout, so the layout must declare that class or a subclass
 * for this id, otherwise ClassCastException.
 */
val Activity.fadeInLayout: RoundedConstraintLayout
    get() = findViewById(R.id.fadeInLayout)

val Fragment.fadeInLayout: RoundedConstraintLayout
    get() = requireView().findViewById(R.id.fadeInLayout)

val Dialog.fadeInLayout: RoundedConstraintLayout
    get() = findViewById(R.id.fadeInLayout)

val Activity.fadeInTextView: TextView
    get() = findViewById(R.id.fadeInTextView)

val Fragment.fadeInTextView: TextView
    get() = requireView().findViewById(R.id.fadeInTextView)

val Dialog.fadeInTextView: TextView
    get() = findViewById(R.id.fadeInTextView)

val Activity.fadeOutLayout: RoundedConstraintLayout
    get() = findViewById(R.id.fadeOutLayout)

val Fragment.fadeOutLayout: RoundedConstraintLayout
    get() = requireView().findViewById(R.id.fadeOutLayout)

val Dialog.fadeOutLayout: RoundedConstraintLayout
    get() = findViewById(R.id.fadeOutLayout)

val Activity.fadeOutTextView: TextView
    get() = findViewById(R.id.fadeOutTextView)

val Fragment.fadeOutTextView: TextView
    get() = requireView().findViewById(R.id.fadeOutTextView)

val Dialog.fadeOutTextView: TextView
    get() = findViewById(R.id.fadeOutTextView)

/**
 * The trailing underscore belongs to the id name, and the property reads exactly that id.
 */
val Activity.gl_textureview_: StuckyiTextureView
    get() = findViewById(R.id.gl_textureview_)

val Fragment.gl_textureview_: StuckyiTextureView
    get() = requireView().findViewById(R.id.gl_textureview_)

val Dialog.gl_textureview_: StuckyiTextureView
    get() = findViewById(R.id.gl_textureview_)

/**
 * Declared as FrameLayout, so any subclass placed under this id in the layout also passes the
 * cast.
 */
val Activity.surface_holder: FrameLayout
    get() = findViewById(R.id.surface_holder)

val Fragment.surface_holder: FrameLayout
    get() = requireView().findViewById(R.id.surface_holder)

val Dialog.surface_holder: FrameLayout
    get() = findViewById(R.id.surface_holder)

val Activity.waveNoticeTextView: TextView
    get() = findViewById(R.id.waveNoticeTextView)

val Fragment.waveNoticeTextView: TextView
    get() = requireView().findViewById(R.id.waveNoticeTextView)

val Dialog.waveNoticeTextView: TextView
    get() = findViewById(R.id.waveNoticeTextView)

/**
 * View is the widest view type, so this read cannot fail on the cast, only on the lookup.
 */
val Activity.waveNoticeView: View
    get() = findViewById(R.id.waveNoticeView)

val Fragment.waveNoticeView: View
    get() = requireView().findViewById(R.id.waveNoticeView)

val Dialog.waveNoticeView: View
    get() = findViewById(R.id.waveNoticeView)

val Activity.waveView: WaveformView
    get() = findViewById(R.id.waveView)

val Fragment.waveView: WaveformView
    get() = requireView().findViewById(R.id.waveView)

/**
 * The Dialog form finds the view only if a dialog's window shows a layout holding this id;
 * otherwise the read fails.
 */
val Dialog.waveView: WaveformView
    get() = findViewById(R.id.waveView)
