/*
 * Entry point other code uses to start, stop and describe the local-push reminder. savePushInfo
 * records what the notification should open. schedule sets the first alarm at 20:00 tomorrow when
 * the push setting is on. resetPush restores pushNestDate to 2, clears the project id and cancels
 * the alarm. The alarm uses the same PendingIntent identity as AlarmReceiver and
 * AlarmBootReceiver, so scheduling replaces an existing alarm and cancelAlarm removes it.
 */
package com.quavetia.stuckyi.presentation.localpush

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.quavetia.stuckyi.StuckyiApplication
import java.util.Calendar
import javax.inject.Inject

class LocalPushScheduler @Inject constructor() {
    private fun scheduleAlarm(isTemplate: Boolean) {
        val alarmManager: AlarmManager = StuckyiApplication.appContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val newIntent = Intent(StuckyiApplication.appContext(), AlarmReceiver::class.java)
        newIntent.action = "com.quavetia.stuckyi.action.notify"
        val pending: PendingIntent = PendingIntent.getBroadcast(
            StuckyiApplication.appContext(),
            0,
            newIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, computeNextTime(isTemplate), pending)
    }

    /**
     * Always returns 20:00 one day ahead, whatever the template flag. Example: called at 23:50 on
     * the 10th, it returns 20:00 on the 11th. The time is saved as localPushStoredTime so a reboot
     * can restore it.
     */
    private fun computeNextTime(isTemplate: Boolean): Long {
        val calendar = Calendar.getInstance()
        val cal = Calendar.getInstance()
        val pushPeriod = LocalPushPrefs.getBoolean2(StuckyiApplication.appContext(), "localPushPeriod", false)
        cal.set(Calendar.HOUR_OF_DAY, 20)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)

        cal.add(Calendar.DAY_OF_MONTH, 1)

        LocalPushPrefs.putLong(StuckyiApplication.appContext(), "localPushStoredTime", cal.timeInMillis)
        return cal.timeInMillis
    }

    /**
     * After this, the next schedule call starts the 2 → 4 → 0 sequence again, and
     * AlarmBootReceiver stops restoring because the project id is empty.
     */
    fun resetPush() {
        LocalPushPrefs.putInt(StuckyiApplication.appContext(), "pushNestDate", 2)
        LocalPushPrefs.putString(StuckyiApplication.appContext(), "pushProjectID", "")
        cancelAlarm()
    }

    /**
     * With localPushSetting off this does nothing, and any alarm that is already pending stays in
     * place.
     */
    fun schedule(isTemplate: Boolean = false) {
        if (!LocalPushPrefs.getBoolean2(StuckyiApplication.appContext(), "localPushSetting", true)) {
            return
        }
        scheduleAlarm(isTemplate)
    }

    /**
     * AlarmReceiver reads these keys when the alarm fires, not from the intent, so later calls
     * change what a pending alarm will show.
     */
    fun savePushInfo(thumbnailUrl: String?, isTemplate: Boolean, projectId: String?) {
        LocalPushPrefs.putString(StuckyiApplication.appContext(), "pushThumbnail", thumbnailUrl)
        LocalPushPrefs.putBoolean(StuckyiApplication.appContext(), "pushIsTemplate", isTemplate)
        LocalPushPrefs.putString(StuckyiApplication.appContext(), "pushProjectID", projectId)
    }

    /**
     * Matches the alarm by the AlarmReceiver component, the notify action and request code 0, the
     * same identity used when it was set.
     */
    fun cancelAlarm() {
        LocalPushPrefs.getBoolean2(StuckyiApplication.appContext(), "localPushPeriod", false)
        val alarmManager: AlarmManager = StuckyiApplication.appContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val newIntent = Intent(StuckyiApplication.appContext(), AlarmReceiver::class.java)
        newIntent.action = "com.quavetia.stuckyi.action.notify"

        // 알람 삭제
        alarmManager.cancel(
            PendingIntent.getBroadcast(
                StuckyiApplication.appContext(),
                0,
                newIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        )
    }
}
