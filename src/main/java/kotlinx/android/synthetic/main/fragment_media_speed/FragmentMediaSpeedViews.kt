package kotlinx.android.synthetic.main.fragment_media_speed

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.common.view.AllApplyView
import com.quavetia.stuckyi.common.view.CenterPointSeekBar
import com.quavetia.stuckyi.common.view.TitleBar

/**
 * Views of layout fragment_media_speed, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.applyAllView: AllApplyView
    get() = findViewById(R.id.applyAllView)

val Fragment.applyAllView: AllApplyView
    get() = requireView().findViewById(R.id.applyAllView)

val Dialog.applyAllView: AllApplyView
    get() = findViewById(R.id.applyAllView)

val Activity.speedSeekBar: CenterPointSeekBar
    get() = findViewById(R.id.speedSeekBar)

val Fragment.speedSeekBar: CenterPointSeekBar
    get() = requireView().findViewById(R.id.speedSeekBar)

val Dialog.speedSeekBar: CenterPointSeekBar
    get() = findViewById(R.id.speedSeekBar)

val Activity.title_bar: TitleBar
    get() = findViewById(R.id.title_bar)

val Fragment.title_bar: TitleBar
    get() = requireView().findViewById(R.id.title_bar)

val Dialog.title_bar: TitleBar
    get() = findViewById(R.id.title_bar)
