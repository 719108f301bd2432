/*
 * Restores the local-push alarm after the device restarts, because AlarmManager alarms do not
 * survive a reboot. On BOOT_COMPLETED it checks the push setting and the saved project id in
 * LocalPushPrefs, then compares the saved next-fire time with the clock. A time that has already
 * passed becomes a fire 30 seconds from now, and a future time is set again exactly as stored.
 */
package com.quavetia.stuckyi.presentation.localpush

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.quavetia.stuckyi.StuckyiApplication
import java.util.Calendar

internal class AlarmBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (Intent.ACTION_BOOT_COMPLETED == intent?.action) {
            Log.d(TAG, "Received BOOT_COMPLETED intent")
            val push = LocalPushPrefs.getBoolean2(StuckyiApplication.appContext(), "localPushSetting", true)
            val pushProjectId = LocalPushPrefs.getString2(StuckyiApplication.appContext(), "pushProjectID", "")
            // The setting defaults to true, so when nothing was saved only an empty or missing
            // project id stops the restore.
            if (push && pushProjectId?.isNotEmpty() == true) {
                val calendar = Calendar.getInstance()
                val localPushStoredTime = LocalPushPrefs.getLong2(StuckyiApplication.appContext(), "localPushStoredTime", -1)
                // The stored time defaults to -1, so with no saved time this branch is taken and
                // the alarm fires 30 seconds after boot.
                if (calendar.timeInMillis > localPushStoredTime) {
                    val nestDay = LocalPushPrefs.getInt2(context, "pushNestDate", 2)
                    // With pushNestDate at 0, no alarm is set for an overdue time.
                    if (nestDay == 0) {
                        return
                    }
                    calendar.add(Calendar.SECOND, 30)

                    val alarmManager: AlarmManager = StuckyiApplication.appContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    val newIntent = Intent(StuckyiApplication.appContext(), AlarmReceiver::class.java)
                    newIntent.action = "com.quavetia.stuckyi.action.notify"
                    // Request code 0, the AlarmReceiver component and this action form the same
                    // PendingIntent identity that AlarmReceiver and LocalPushScheduler use, so
                    // FLAG_UPDATE_CURRENT reuses it and the new alarm replaces any earlier one.
                    val pending: PendingIntent = PendingIntent.getBroadcast(
                        StuckyiApplication.appContext(),
                        0,
                        newIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pending)
                } else {
                    val alarmManager: AlarmManager = StuckyiApplication.appContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    val newIntent = Intent(StuckyiApplication.appContext(), AlarmReceiver::class.java)
                    newIntent.action = "com.quavetia.stuckyi.action.notify"
                    val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
                        StuckyiApplication.appContext(),
                        0,
                        newIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    // Sets the alarm again at the exact saved time, which is still in the future
                    // here.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, localPushStoredTime, pendingIntent)
                }
            }
        } else {
            Log.e(TAG, "Received unexpected intent $intent")
        }
    }

    companion object {
        private const val TAG = "AlarmBootReceiver"
    }
}
