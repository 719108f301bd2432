/*
 * Exposes the views of layout fragment_pick_media as extension properties on Activity, Fragment
 * and Dialog, three per id, each doing a fresh findViewById with a cast to the declared class on
 * every read. Fragment forms depend on requireView(), so they fail while the fragment's view is
 * absent.
 */
package kotlinx.android.synthetic.main.fragment_pick_media

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.presentation.loader.VideoLoaderTitleBar

/**
 * Views of layout fragment_pick_media, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.close: ImageView
    get() = findViewById(R.id.close)

/**
 * Same name, id and type as close in the activity_setting and fragment_mosaic_chooser packages;
 * only the imported declaration applies.
 */
val Fragment.close: ImageView
    get() = requireView().findViewById(R.id.close)

val Dialog.close: ImageView
    get() = findViewById(R.id.close)

/**
 * Declared LinearLayout, so the layout must use LinearLayout or a subclass for this id.
 */
val Activity.ll_ad_container: LinearLayout
    get() = findViewById(R.id.ll_ad_container)

val Fragment.ll_ad_container: LinearLayout
    get() = requireView().findViewById(R.id.ll_ad_container)

val Dialog.ll_ad_container: LinearLayout
    get() = findViewById(R.id.ll_ad_container)

val Activity.loading_layout: ConstraintLayout
    get() = findViewById(R.id.loading_layout)

val Fragment.loading_layout: ConstraintLayout
    get() = requireView().findViewById(R.id.loading_layout)

val Dialog.loading_layout: ConstraintLayout
    get() = findViewById(R.id.loading_layout)

val Activity.loading_view: ImageView
    get() = findViewById(R.id.loading_view)

val Fragment.loading_view: ImageView
    get() = requireView().findViewById(R.id.loading_view)

val Dialog.loading_view: ImageView
    get() = findViewById(R.id.loading_view)

/**
 * Typed View, so only a missing id can make this read fail.
 */
val Activity.oneApplyView: View
    get() = findViewById(R.id.oneApplyView)

val Fragment.oneApplyView: View
    get() = requireView().findViewById(R.id.oneApplyView)

val Dialog.oneApplyView: View
    get() = findViewById(R.id.oneApplyView)

/**
 * Shares name and id with recyclerView in fragment_decoration_item_list; the receiver's current
 * content decides which view is found.
 */
val Activity.recyclerView: RecyclerView
    get() = findViewById(R.id.recyclerView)

val Fragment.recyclerView: RecyclerView
    get() = requireView().findViewById(R.id.recyclerView)

val Dialog.recyclerView: RecyclerView
    get() = findViewById(R.id.recyclerView)

/**
 * title_bar in the fragment_media_speed package has the same id but type TitleBar; the imported
 * package fixes the cast, and a mismatch throws ClassCastException.
 */
val Activity.title_bar: VideoLoaderTitleBar
    get() = findViewById(R.id.title_bar)

val Fragment.title_bar: VideoLoaderTitleBar
    get() = requireView().findViewById(R.id.title_bar)

val Dialog.title_bar: VideoLoaderTitleBar
    get() = findViewById(R.id.title_bar)

val Activity.video_folder_list: RecyclerView
    get() = findViewById(R.id.video_folder_list)

val Fragment.video_folder_list: RecyclerView
    get() = requireView().findViewById(R.id.video_folder_list)

/**
 * Searches only the dialog's window, so it succeeds only if a dialog shows this layout.
 */
val Dialog.video_folder_list: RecyclerView
    get() = findViewById(R.id.video_folder_list)
