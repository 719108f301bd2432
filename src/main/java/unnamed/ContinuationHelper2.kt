/*
 * Internal one-line forwards: resumeWithException calls cancelConsumed, and resumeValue calls
 * send.
 */
package unnamed

@PublishedApi
internal fun gy5<*>.resumeWithException(e: Throwable) = cancelConsumed(e)

@Throws(InterruptedException::class)
internal fun <E> ChannelOps<in E>.resumeValue(value: E): Any? = send(value)
