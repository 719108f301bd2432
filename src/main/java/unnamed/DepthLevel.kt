/*
 * Two nesting levels, each carrying its depth as the matching integer, 1 or 2.
 */
package unnamed

enum class DepthLevel(val depth: Int) {
    DEPTH_1(1),
    DEPTH_2(2),
}
