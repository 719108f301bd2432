/*
 * Provides the views of layout fragment_decoration_item_list as extension properties on Activity,
 * Fragment and Dialog, three per id. Every read performs a new findViewById on the receiver's
 * current hierarchy and casts to the declared class; nothing is cached, so results follow the
 * content as it changes. Fragment reads go through requireView() and need the fragment's view to
 * exist, and Dialog reads search the dialog's window.
 */
package kotlinx.android.synthetic.main.fragment_decoration_item_list

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.common.view.FavoriteToggleView

/**
 * Views of layout fragment_decoration_item_list, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.btnPackBack: ImageView
    get() = findViewById(R.id.btnPackBack)

/**
 * requireView() makes this throw IllegalStateException outside the span between onCreateView
 * returning and onDestroyView.
 */
val Fragment.btnPackBack: ImageView
    get() = requireView().findViewById(R.id.btnPackBack)

val Dialog.btnPackBack: ImageView
    get() = findViewById(R.id.btnPackBack)

/**
 * Cast at the read to FavoriteToggleView, so the layout must use that class or a subclass for this
 * id.
 */
val Activity.btnPackFavorite: FavoriteToggleView
    get() = findViewById(R.id.btnPackFavorite)

val Fragment.btnPackFavorite: FavoriteToggleView
    get() = requireView().findViewById(R.id.btnPackFavorite)

val Dialog.btnPackFavorite: FavoriteToggleView
    get() = findViewById(R.id.btnPackFavorite)

/**
 * Typed as plain View, so whatever class the layout uses for this id passes the cast.
 */
val Activity.effect_disable_view: View
    get() = findViewById(R.id.effect_disable_view)

val Fragment.effect_disable_view: View
    get() = requireView().findViewById(R.id.effect_disable_view)

val Dialog.effect_disable_view: View
    get() = findViewById(R.id.effect_disable_view)

/**
 * Declared as TextView, so a Button under this id also passes the cast, since Button extends
 * TextView.
 */
val Activity.my_btn: TextView
    get() = findViewById(R.id.my_btn)

val Fragment.my_btn: TextView
    get() = requireView().findViewById(R.id.my_btn)

val Dialog.my_btn: TextView
    get() = findViewById(R.id.my_btn)

val Activity.my_menu: ConstraintLayout
    get() = findViewById(R.id.my_menu)

val Fragment.my_menu: ConstraintLayout
    get() = requireView().findViewById(R.id.my_menu)

val Dialog.my_menu: ConstraintLayout
    get() = findViewById(R.id.my_menu)

/**
 * Plain View again, so only the presence of the id matters for the read to succeed.
 */
val Activity.photo_sticker_add_btn: View
    get() = findViewById(R.id.photo_sticker_add_btn)

val Fragment.photo_sticker_add_btn: View
    get() = requireView().findViewById(R.id.photo_sticker_add_btn)

val Dialog.photo_sticker_add_btn: View
    get() = findViewById(R.id.photo_sticker_add_btn)

val Activity.photo_sticker_placeholder: ConstraintLayout
    get() = findViewById(R.id.photo_sticker_placeholder)

val Fragment.photo_sticker_placeholder: ConstraintLayout
    get() = requireView().findViewById(R.id.photo_sticker_placeholder)

val Dialog.photo_sticker_placeholder: ConstraintLayout
    get() = findViewById(R.id.photo_sticker_placeholder)

/**
 * recent_sticker_placeholder and recent_text_placeholder are separate ids, so each read returns
 * its own view although both are TextViews.
 */
val Activity.recent_sticker_placeholder: TextView
    get() = findViewById(R.id.recent_sticker_placeholder)

val Fragment.recent_sticker_placeholder: TextView
    get() = requireView().findViewById(R.id.recent_sticker_placeholder)

val Dialog.recent_sticker_placeholder: TextView
    get() = findViewById(R.id.recent_sticker_placeholder)

val Activity.recent_text_placeholder: TextView
    get() = findViewById(R.id.recent_text_placeholder)

val Fragment.recent_text_placeholder: TextView
    get() = requireView().findViewById(R.id.recent_text_placeholder)

val Dialog.recent_text_placeholder: TextView
    get() = findViewById(R.id.recent_text_placeholder)

/**
 * recyclerView is also declared in the fragment_pick_media package with the same id; the import
 * picks the declaration, and whichever receiver is used decides which hierarchy is searched.
 */
val Activity.recyclerView: RecyclerView
    get() = findViewById(R.id.recyclerView)

val Fragment.recyclerView: RecyclerView
    get() = requireView().findViewById(R.id.recyclerView)

val Dialog.recyclerView: RecyclerView
    get() = findViewById(R.id.recyclerView)

/**
 * A missing see_all_btn in the shown content makes this read throw rather than return null.
 */
val Activity.see_all_btn: TextView
    get() = findViewById(R.id.see_all_btn)

val Fragment.see_all_btn: TextView
    get() = requireView().findViewById(R.id.see_all_btn)

val Dialog.see_all_btn: TextView
    get() = findViewById(R.id.see_all_btn)

val Activity.stickerPackInfoLayout: ConstraintLayout
    get() = findViewById(R.id.stickerPackInfoLayout)

val Fragment.stickerPackInfoLayout: ConstraintLayout
    get() = requireView().findViewById(R.id.stickerPackInfoLayout)

val Dialog.stickerPackInfoLayout: ConstraintLayout
    get() = findViewById(R.id.stickerPackInfoLayout)

/**
 * Several reads within one method each walk the tree, so holding the result in a local keeps it to
 * one lookup.
 */
val Activity.tvPackInfo: TextView
    get() = findViewById(R.id.tvPackInfo)

val Fragment.tvPackInfo: TextView
    get() = requireView().findViewById(R.id.tvPackInfo)

val Dialog.tvPackInfo: TextView
    get() = findViewById(R.id.tvPackInfo)

val Activity.tvPackInfoCount: TextView
    get() = findViewById(R.id.tvPackInfoCount)

val Fragment.tvPackInfoCount: TextView
    get() = requireView().findViewById(R.id.tvPackInfoCount)

/**
 * Resolved in the dialog's window only, so it is found there just when a dialog's content holds
 * this id.
 */
val Dialog.tvPackInfoCount: TextView
    get() = findViewById(R.id.tvPackInfoCount)
