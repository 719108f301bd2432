/*
 * Wraps a folder for the folder list and derives its stable row id from its path.
 */
package com.quavetia.stuckyi.presentation.loader

data class VideoFolderViewItem(
    val data: FolderItem
) {
    val pathHash: Long = data.path.hashCode().toLong()

    fun setSelected(isSelected: Boolean) {
    }

    /** The folder this row shows. */
    val item: FolderItem
        get() = data
}
