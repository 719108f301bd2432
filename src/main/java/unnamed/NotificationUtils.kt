package unnamed

import android.app.Notification
import android.app.NotificationManager
import android.content.Context

/**
 * The notification helpers of the push code: show() puts the app-icon badge number on the
 * notification about to be posted (launchers read Notification.number), cancel() takes down the
 * notification of the given id.
 */
object NotificationUtils {

    fun show(context: Context, notification: Notification, number: Int) {
        notification.number = number
    }

    fun cancel(context: Context, id: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(id)
    }
}
