/*
 * Shows a full-screen, untitled dialog whose title, description, icon and background alpha come
 * from NotificationData. The data may arrive before or after the view exists: setNotificationData
 * always stores it but touches views only once onCreateView has run, and onActivityCreated applies
 * whatever was stored. The window is transparent, undimmed, non-focusable and keeps the screen on.
 * The confirm button dismisses the dialog and then runs onConfirm.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.quavetia.stuckyi.ViewIds
import com.fendezo.vitacn.R

class NotificationPopupFragment :
    BaseDialogFragment() {

    /**
     * Kept so that data set before the view exists can be applied in onActivityCreated and its
     * callback read on confirm.
     */
    private var notificationData: NotificationData? = null
    /**
     * Set in onCreateView; setNotificationData checks it because requireView throws before a view
     * exists.
     */
    private var isViewCreated = false

    @SuppressLint("InvalidWakeLockTag")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        notificationData?.let {
            (requireView().findViewById(ViewIds.noti_title) as TextView).text = it.title
            (requireView().findViewById(ViewIds.noti_description) as TextView).text = it.desc
            (requireView().findViewById(ViewIds.noti_icon) as ImageView).setImageResource(it.iconResId)

            requireView().findViewById<ViewGroup>(ViewIds.rootView)
                ?.setBackgroundColor(Color.parseColor("#" + "%02X".format((255 * it.backgroundAlpha).toInt()) + "000000"))
        }
        // The no-op listener makes the root view consume clicks, so a tap on the background does
        // nothing instead of dismissing the dialog.
        view?.setOnClickListener {
            onBackgroundClick(it)
        }
        (requireView().findViewById(ViewIds.noti_confirm) as TextView).setOnClickListener {
            dismissAndConfirm(it)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            // FLAG_NOT_FOCUSABLE keeps input focus off this window; FLAG_KEEP_SCREEN_ON stops the
            // screen turning off while the dialog is shown.
            addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
        }
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        // Together with the transparent background, this leaves only the root view's own colour
        // behind the content.
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isViewCreated = true
        return inflater.inflate(R.layout.fragment_confirm_notification_popup, container, false)
    }

    /**
     * Allows you to set details of the [NotificationPopupFragment] props.
     *
     * The views are updated right away once the view has been created.
     */
    fun setNotificationData(data: NotificationData) {
        notificationData = data
        if (isViewCreated) {
            requireView().findViewById<ConstraintLayout>(ViewIds.rootView)
                .setBackgroundColor(Color.parseColor("#" + "%02X".format((255 * data.backgroundAlpha).toInt()) + "000000"))
            (requireView().findViewById(ViewIds.noti_title) as TextView).text = data.title
            (requireView().findViewById(ViewIds.noti_description) as TextView).text = data.desc
            (requireView().findViewById(ViewIds.noti_icon) as ImageView).setImageResource(data.iconResId)
        }
    }

    private fun onBackgroundClick(view: View) {
        // do nothing. only for consuming event from ViewGroup
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun dismissAndConfirm(view: View) {
        // dismissAllowingStateLoss lets dismissal proceed even after the activity has saved its
        // state; the callback runs after the dismiss call.
        dismissAllowingStateLoss()
        notificationData?.onConfirm?.invoke()
    }

    companion object {
        fun newInstance(): NotificationPopupFragment {
            val fragment = NotificationPopupFragment()
            // STYLE_NO_TITLE with a full-screen, title-less theme makes the dialog cover the whole
            // screen.
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen)
            return fragment
        }
    }
}
