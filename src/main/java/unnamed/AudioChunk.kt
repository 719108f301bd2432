package unnamed

/**
 * startTime and endTime stay -1 until set. clearData releases the buffer while the chunk object
 * itself remains.
 */
class AudioChunk(var data: ByteArray?) {

    var startTime: Long = -1L

    var endTime: Long = -1L

    var ready: Boolean = false

    var done: Boolean = false

    var flushed: Boolean = false

    // Accepted but ignored.
    fun setChannel(value: Int) {
    }

    // Accepted but ignored.
    fun setPriority(value: Int) {
    }

    // Accepted but ignored.
    fun setLoop(value: Boolean) {
    }

    fun clearData() {
        this.data = null;
    }


    // The chunk's slot in its AudioChunkPool ring.
    private var index: Int = 0

    // Read position within data; AudioChunkPool rewinds it to 0 on recycle.
    private var position: Int = 0

    fun setIndex(index: Int) {
        this.index = index
    }

    fun setPosition(position: Int) {
        this.position = position
    }
}
