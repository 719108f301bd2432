/*
 * Gives typed handles to the thirteen views of the fragment_trim_media layout, including a
 * ZoomPanLayout, a CenterBarView and a RecyclerView. The getters hold no state: every read is a
 * fresh findViewById. After the layout is inflated again, for example when a fragment's view is
 * recreated, the same property returns the new view and not the old one. btnFill, btnFit and
 * guideView are typed only as View, so callers get no subclass methods on them without a cast of
 * their own.
 */
package kotlinx.android.synthetic.main.fragment_trim_media

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.common.view.CenterBarView
import com.quavetia.stuckyi.engine.ZoomPanLayout

/**
 * Views of layout fragment_trim_media, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.bottomController: ConstraintLayout
    get() = findViewById(R.id.bottomController)

/**
 * Like every Fragment form here, this throws IllegalStateException from requireView when the
 * fragment currently has no view, so it cannot be read before onCreateView or after onDestroyView.
 */
val Fragment.bottomController: ConstraintLayout
    get() = requireView().findViewById(R.id.bottomController)

val Dialog.bottomController: ConstraintLayout
    get() = findViewById(R.id.bottomController)

val Activity.btnClose: ImageView
    get() = findViewById(R.id.btnClose)

val Fragment.btnClose: ImageView
    get() = requireView().findViewById(R.id.btnClose)

val Dialog.btnClose: ImageView
    get() = findViewById(R.id.btnClose)

val Activity.btnFill: View
    get() = findViewById(R.id.btnFill)

val Fragment.btnFill: View
    get() = requireView().findViewById(R.id.btnFill)

val Dialog.btnFill: View
    get() = findViewById(R.id.btnFill)

val Activity.btnFit: View
    get() = findViewById(R.id.btnFit)

val Fragment.btnFit: View
    get() = requireView().findViewById(R.id.btnFit)

val Dialog.btnFit: View
    get() = findViewById(R.id.btnFit)

val Activity.btnOk: ImageView
    get() = findViewById(R.id.btnOk)

val Fragment.btnOk: ImageView
    get() = requireView().findViewById(R.id.btnOk)

val Dialog.btnOk: ImageView
    get() = findViewById(R.id.btnOk)

val Activity.centerBar: CenterBarView
    get() = findViewById(R.id.centerBar)

val Fragment.centerBar: CenterBarView
    get() = requireView().findViewById(R.id.centerBar)

val Dialog.centerBar: CenterBarView
    get() = findViewById(R.id.centerBar)

val Activity.guideView: View
    get() = findViewById(R.id.guideView)

val Fragment.guideView: View
    get() = requireView().findViewById(R.id.guideView)

val Dialog.guideView: View
    get() = findViewById(R.id.guideView)

val Activity.iv_play: ImageView
    get() = findViewById(R.id.iv_play)

val Fragment.iv_play: ImageView
    get() = requireView().findViewById(R.id.iv_play)

val Dialog.iv_play: ImageView
    get() = findViewById(R.id.iv_play)

val Activity.playLayout: ConstraintLayout
    get() = findViewById(R.id.playLayout)

val Fragment.playLayout: ConstraintLayout
    get() = requireView().findViewById(R.id.playLayout)

val Dialog.playLayout: ConstraintLayout
    get() = findViewById(R.id.playLayout)

val Activity.rv_timeline: RecyclerView
    get() = findViewById(R.id.rv_timeline)

val Fragment.rv_timeline: RecyclerView
    get() = requireView().findViewById(R.id.rv_timeline)

val Dialog.rv_timeline: RecyclerView
    get() = findViewById(R.id.rv_timeline)

val Activity.trimLayout: ConstraintLayout
    get() = findViewById(R.id.trimLayout)

val Fragment.trimLayout: ConstraintLayout
    get() = requireView().findViewById(R.id.trimLayout)

val Dialog.trimLayout: ConstraintLayout
    get() = findViewById(R.id.trimLayout)

/**
 * R.id.tv_duration is also used by vh_project, whose View form lives in another package. Both
 * resolve to the same id, so a search from a root that holds both layouts returns the first match
 * the tree walk meets.
 */
val Activity.tv_duration: TextView
    get() = findViewById(R.id.tv_duration)

val Fragment.tv_duration: TextView
    get() = requireView().findViewById(R.id.tv_duration)

val Dialog.tv_duration: TextView
    get() = findViewById(R.id.tv_duration)

/**
 * If the view with this id is not a ZoomPanLayout, reading the property fails with
 * ClassCastException instead of returning null.
 */
val Activity.zoomPanLayout: ZoomPanLayout
    get() = findViewById(R.id.zoomPanLayout)

val Fragment.zoomPanLayout: ZoomPanLayout
    get() = requireView().findViewById(R.id.zoomPanLayout)

val Dialog.zoomPanLayout: ZoomPanLayout
    get() = findViewById(R.id.zoomPanLayout)
