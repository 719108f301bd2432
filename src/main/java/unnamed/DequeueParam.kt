/*
 * Holds dequeue options; the timeout defaults to MediaCodecHelper.outputTimeoutUs and only
 * maxFeedCount can change.
 */
package unnamed

data class DequeueParam(
    val timeOutUs: Long = MediaCodecHelper.outputTimeoutUs,
    val enoughTimeOut: Boolean = false,
    var maxFeedCount: Int = 10,
    val logFeedPostFix: String? = null,
    val sleepOnFeed: Boolean = false
)
