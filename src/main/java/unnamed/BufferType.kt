/*
 * Enumerates two buffer kinds: HEAP and DIRECT.
 */
package unnamed

enum class BufferType {
    HEAP,

    DIRECT,
}
