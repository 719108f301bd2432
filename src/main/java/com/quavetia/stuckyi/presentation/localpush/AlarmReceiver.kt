/*
 * Handles a fired local-push alarm: it first sets the next alarm in the chain, then builds a
 * notification that opens the saved project or template through SchemeLauncherActivity. The
 * schedule depends on pushNestDate in LocalPushPrefs, which regenerateAlarmCalendar advances on
 * every fire. Because of that, the order of reads and writes in onReceive decides both the next
 * delay and the message text. Notifications are shown only between 8:00 and 21:59 local time.
 */
package com.quavetia.stuckyi.presentation.localpush

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.scheme.SchemeConfig
import com.quavetia.stuckyi.presentation.splash.SchemeLauncherActivity
import com.quavetia.stuckyi.push.NotificationHelper
import com.quavetia.stuckyi.push.NotificationSound
import com.quavetia.stuckyi.statistics.ArtisStatEvent
import com.quavetia.stuckyi.statistics.StatLogger
import com.fendezo.vitacn.R
import unnamed.EventTracker
import java.util.Calendar

internal class AlarmReceiver : BroadcastReceiver() {
    private fun trackEvent(isTemplate: Boolean) {
        StatLogger().sendEvent(
            ArtisStatEvent(
                EventTracker.EventType.LOCAL_PUSH_RECEIVE.area,
                EventTracker.EventType.LOCAL_PUSH_RECEIVE.action,
                "type(${if (isTemplate) "template" else "project"})"
            )
        )
    }

    /**
     * When the uri is null or empty, the intent gets no data and the launcher starts without a
     * scheme link.
     */
    private fun buildLaunchSchemeIntent(context: Context, uri: String?): Intent {
        val launchIntent = Intent(context, SchemeLauncherActivity::class.java)
        if (!uri.isNullOrEmpty()) {
            launchIntent.data = Uri.parse(uri)
        }
        return launchIntent
    }

    /**
     * Computes 20:00 today plus pushNestDate days, moves the counter one step along 2 → 4 → 0, and
     * saves the time as localPushStoredTime for AlarmBootReceiver. Example: on Jan 31 with
     * pushNestDate 2, it returns Feb 2 at 20:00 and stores 4; the next call adds 4 days and stores
     * 0. Any value other than 4 becomes 4.
     */
    private fun regenerateAlarmCalendar(): Long {
        val cal: Calendar = Calendar.getInstance()
        val nestDate = LocalPushPrefs.getInt2(StuckyiApplication.appContext(), "pushNestDate", 2)
        val pushPeriod = LocalPushPrefs.getBoolean2(StuckyiApplication.appContext(), "localPushPeriod", false)

        cal.set(Calendar.HOUR_OF_DAY, 20)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)

        // Calendar.add rolls over month and year boundaries, so Jan 31 plus 2 days gives Feb 2.
        cal.add(Calendar.DAY_OF_MONTH, nestDate)

        if (nestDate == 4) {
            LocalPushPrefs.putInt(StuckyiApplication.appContext(), "pushNestDate", 0)
        } else {
            LocalPushPrefs.putInt(StuckyiApplication.appContext(), "pushNestDate", 4)
        }
        LocalPushPrefs.putLong(StuckyiApplication.appContext(), "localPushStoredTime", cal.timeInMillis)
        return cal.timeInMillis
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // This is read before regenerateAlarmCalendar changes it, so the description below matches
        // the count this alarm was set with.
        val nestDate = LocalPushPrefs.getInt2(StuckyiApplication.appContext(), "pushNestDate", 2)

        // At 0 no further alarm is set, so the fire that reads 0 is the last one in the chain.
        if (nestDate != 0) {
            val alarmManager: AlarmManager = StuckyiApplication.appContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val newIntent = Intent(StuckyiApplication.appContext(), AlarmReceiver::class.java)
            newIntent.action = "com.quavetia.stuckyi.action.notify"
            val pending: PendingIntent = PendingIntent.getBroadcast(
                StuckyiApplication.appContext(),
                0,
                newIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, regenerateAlarmCalendar(), pending)
        }
        val isTemplate = LocalPushPrefs.getBoolean2(StuckyiApplication.appContext(), "pushIsTemplate", false)
        val projectId = LocalPushPrefs.getString2(StuckyiApplication.appContext(), "pushProjectID", "")
        val thumbnailUrl = LocalPushPrefs.getString2(StuckyiApplication.appContext(), "pushThumbnail", "")

        val title = if (isTemplate) {
            StuckyiApplication.appContext().getString(R.string.localpush_template_noti_title)
        } else {
            StuckyiApplication.appContext().getString(R.string.localpush_project_noti_title)
        }

        // Only the fire that reads pushNestDate 0 uses the third-notification text; the earlier
        // fires in the 2 → 4 → 0 chain use the first-notification text.
        val desc = if (nestDate == 0) {
            StuckyiApplication.appContext().getString(R.string.localpush_complete_third_noti_desc)
        } else {
            StuckyiApplication.appContext().getString(R.string.localpush_complete_first_noti_desc)
        }

        val schemeUrl = StringBuilder()
        if (isTemplate) {
            schemeUrl.append(SchemeConfig.scheme + "://loadTemplate")
        } else {
            schemeUrl.append(SchemeConfig.scheme + "://loadProject")
        }

        // For a project this gives a link of the form <scheme>://loadProject?contentId=<saved id>.
        schemeUrl
            .append("?contentId=$projectId")

        // The receive event is logged and the next alarm is already set even when the hour check
        // below suppresses the notification.
        trackEvent(isTemplate)

        val now = Calendar.getInstance()
        val h = now.get(Calendar.HOUR_OF_DAY)

        // The range is inclusive and covers 8:00 through 21:59. The regular 20:00 alarms fall
        // inside it, but an alarm set 30 seconds after a reboot may not.
        if (h in 8..21) {
            NotificationHelper.notifyAsync(
                StuckyiApplication.appContext(),
                buildLaunchSchemeIntent(StuckyiApplication.appContext(), schemeUrl.toString()),
                title,
                desc,
                null,
                bigPictureUrl = thumbnailUrl,
                soundResId = NotificationSound.VITA_NOTI.resId
            )
        }
    }
}
