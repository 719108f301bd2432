/*
 * Data holder for one chosen pack and its optional sticker ID.
 */
package unnamed

data class PackSelectedInfo(val packPosition: Int, val packHasDetectionEffect: Boolean, val stickerId: Long?)
