/*
 * Carries the seek time of a play request.
 */
package unnamed

data class RequestPlayData(val seekTime: Long)
