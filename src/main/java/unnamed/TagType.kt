/*
 * Two kinds of entries: Tag and InFeedAd.
 */
package unnamed

enum class TagType {
    Tag,
    InFeedAd
}
