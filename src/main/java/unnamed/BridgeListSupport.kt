package unnamed

import com.quavetia.stuckyi.presentation.bridge.BridgeViewItem
import com.quavetia.stuckyi.presentation.loader.LoaderItem
import com.quavetia.stuckyi.presentation.loader.MediaLoaderMode
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel

/*
 * The bridge list page's (BridgeListFragment) view-state setters on a bridge item, its mode flag
 * and the picker's choice call.
 */

fun BridgeViewItem.setSelected(selected: Boolean) {
    isSelected = selected
}

/** The 1-based place of the item in the picker's selection (0: not selected). */
fun BridgeViewItem.setPosition(position: Int) {
    this.position = position
}

/** Focused: the clip is on the device (downloaded), so a tap selects it without a download. */
fun BridgeViewItem.setFocused(focused: Boolean) {
    isFocused = focused
    if (focused) isDownloaded = true
}

fun BridgeViewItem.setFavorite(favorite: Boolean) {
    isFavorite = favorite
}

/** Picked: the user tapped the item and it is being downloaded/selected (the holder's spinner state). */
fun BridgeViewItem.setPicked(picked: Boolean) {
    isChecked = picked
}

/** A failed download: the item is neither picked nor downloaded. */
fun BridgeViewItem.setFailed(failed: Boolean) {
    if (failed) {
        isChecked = false
        isDownloaded = false
    }
}

/**
 * True when the page selects a bridge clip at once and leaves its download to the background
 * (BridgeViewModel.onBridgeSelected): the picker opened from the home screen's bridge entry
 * (MainActivity sets the bridge flag on the Default mode); the editor's pickers wait for it.
 */
val MediaLoaderMode.disableNeedDownload: Boolean
    get() = isDefaultBridgeFlagged

/**
 * Toggles [item] in the picker's selection. A replace picker takes one clip (single choice): the
 * clip is published at once and [onSingleChoiceFn] runs; otherwise [onMultiChoiceFn] runs when
 * the clip joins the selection.
 */
fun MediaPickerViewModel.selectItem(
    item: LoaderItem,
    onSingleChoiceFn: () -> Unit,
    onMultiChoiceFn: () -> Unit,
) {
    if (currentMode.isReplaceModeActive) {
        selectItem(item)
        onSingleChoiceFn()
    } else {
        selectItem(item, addCallback = onMultiChoiceFn)
    }
}
