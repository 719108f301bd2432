/*
 * Full-screen dialog that shows one image file loaded through Glide and, when a VideoViewItem is
 * given, a tappable select badge. Callers create it with newInstance, set the path or item, the
 * callback and requestManager, then show it. onActivityCreated reads all of these fields, so they
 * must be set before it runs. A badge click runs the callback and then redraws the badge from the
 * item's selected flag and index. All click subscriptions go into one CompositeDisposable that is
 * disposed in onDestroyView.
 */
package com.quavetia.stuckyi.presentation.loader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import unnamed.BaseDialogFragment
import io.reactivex.disposables.CompositeDisposable
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.rxkotlin.addTo

class PreviewImageDialog : BaseDialogFragment() {
    private var filePath: String? = null
    /**
     * Defaults to a no-op, so a select click without setCallback only redraws the badge.
     */
    private var callback: () -> Unit = {}
    private var videoItem: VideoViewItem? = null
    private val disposables = CompositeDisposable()

    fun setFilePath(filepath: String) {
        this.filePath = filepath
    }

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    /**
     * Must be set before onActivityCreated, since reading an unset lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var requestManager: RequestManager

    companion object Factory {
        fun newInstance(): PreviewImageDialog {
            val dialog = PreviewImageDialog()
            // STYLE_NO_TITLE with the full-screen no-title theme lets the preview fill the screen
            // without a title bar.
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen)
            return dialog
        }
    }

    fun setVideoItem(videoViewItem: VideoViewItem) {
        this.videoItem = videoViewItem
        // Keeps filePath in step with the item, so the item's own file is the one loaded.
        setFilePath(videoViewItem.data.path)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_preview_image, container, false)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A null filePath reaches Glide as a null model instead of being skipped. Otherwise the
        // path is turned into a uri through FileUri.getOrCreate, and fitCenter scales the image to
        // fit the preview view.
        requestManager.load(filePath?.let { FileUri.getOrCreate(it).uri }).fitCenter()
            .into(requireView().findViewById<ImageView>(ViewIds.preview))

        // clicks emits Unit on each tap. Errors are only printed.
        requireView().findViewById<ImageView>(ViewIds.btn_close).clicks()
                .subscribe(::onCloseClicked, ::onCloseError).addTo(disposables)

        // With no item there is nothing to select, so the badge is hidden and gets no click
        // handler.
        if (videoItem != null) {
            if (videoItem!!.selected) {
                requireView().findViewById<RoundedConstraintLayout>(ViewIds.select_layout).show()
            } else {
                requireView().findViewById<RoundedConstraintLayout>(ViewIds.select_layout).show()
            }
            // Draws the badge's starting state before any click.
            updateSelectState()

            requireView().findViewById<RoundedConstraintLayout>(ViewIds.select_layout).clicks()
                    .subscribe(::onSelectClicked, ::onSelectError).addTo(disposables)
        } else {
            requireView().findViewById<RoundedConstraintLayout>(ViewIds.select_layout).setGone()
        }
    }

    private fun onCloseClicked(unit: Unit) {
        // Unlike dismiss, this does not throw if the host state has already been saved.
        dismissAllowingStateLoss()
    }

    private fun onCloseError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onSelectClicked(unit: Unit) {
        // The callback runs first, so the redraw reads whatever state it leaves on the item.
        callback()
        updateSelectState()
    }

    private fun onSelectError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun updateSelectState() {
        // Example: a selected item with index 2 shows a borderless APP_COLOR badge reading "2". An
        // unselected item shows SELECTED_NORMAL_COLOR with a 1dp border rounded down to whole
        // pixels and no text. In both cases, invalidate forces a redraw.
        videoItem?.let {
            if (it.selected) {
                requireView().findViewById<RoundedConstraintLayout>(ViewIds.select_layout).setClippedBackgroundColor(ColorConstant.APP_COLOR)
                requireView().findViewById<RoundedConstraintLayout>(ViewIds.select_layout).setBorderWidth(0)
                requireView().findViewById<TextView>(ViewIds.select_tv).text = it.index.toString()
                requireView().findViewById<RoundedConstraintLayout>(ViewIds.select_layout).invalidate()
            } else {
                requireView().findViewById<RoundedConstraintLayout>(ViewIds.select_layout).setClippedBackgroundColor(ColorConstant.SELECTED_NORMAL_COLOR)
                requireView().findViewById<RoundedConstraintLayout>(ViewIds.select_layout).setBorderWidth(1.dpToPxFloat(context!!).toInt())
                requireView().findViewById<TextView>(ViewIds.select_tv).text = null
                requireView().findViewById<RoundedConstraintLayout>(ViewIds.select_layout).invalidate()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the click subscriptions so they stop holding references to this dialog's views.
        disposables.dispose()
    }
}
