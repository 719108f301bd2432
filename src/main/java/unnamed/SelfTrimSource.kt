/*
 * A TrimSource whose copy() returns this same instance instead of a new one.
 */
package unnamed

import com.quavetia.plugin.media.model.component.TrimSource

class SelfTrimSource : TrimSource {
    override fun copy(): TrimSource {
        return this
    }
}
