/*
 * Reports an unread badge count to one launcher package by inserting a row into its notifier
 * content provider.
 */
package unnamed

import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.net.Uri

class TeslaCoilBadgeUpdater : BadgeUpdater {
    override val supportedPackages = listOf(
            "com.teslacoilsw.launcher"
    )

    @Throws(BadgeUpdateException::class)
    override fun updateCount(context: Context, componentName: ComponentName, count: Int) {
        context.contentResolver.insert(Uri.parse("content://com.teslacoilsw.notifier/unread_count"), ContentValues().apply {
            // The tag joins the package and class name with a slash, so pkg with pkg.Main gives
            // "pkg/pkg.Main".
            put("tag", "${componentName.packageName}/${componentName.className}")
            put("count", count)
        })
    }

}
