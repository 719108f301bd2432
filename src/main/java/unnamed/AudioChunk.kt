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

}
