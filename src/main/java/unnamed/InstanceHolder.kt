/*
 * Holds one process-wide ThreadBridge reference that can be read anywhere but assigned only inside
 * this object.
 */
package unnamed

object InstanceHolder {

    var instance: ThreadBridge? = null
        private set
}
