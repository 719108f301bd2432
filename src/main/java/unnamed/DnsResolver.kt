package unnamed

import okhttp3.Dns
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * Resolves host names with [InetAddress.getAllByName].
 *
 * A `NullPointerException` thrown by a broken system lookup is reported as an [UnknownHostException].
 */
internal class DnsResolver : Dns {

    override fun lookup(hostname: String): List<InetAddress> {
        return try {
            // Other failures, including UnknownHostException, propagate as thrown by getAllByName.
            InetAddress.getAllByName(hostname).toList()
        } catch (e: NullPointerException) {
            val unknownHostException =
                UnknownHostException("Broken system behaviour for dns lookup of $hostname")
            // UnknownHostException has no cause constructor, so initCause keeps the original
            // exception attached.
            unknownHostException.initCause(e)
            throw unknownHostException
        }
    }
}
