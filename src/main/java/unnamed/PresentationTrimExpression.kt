/*
 * A TrimExpression holding an EmptyTrim, whose presentationTime stays -1 until a caller assigns
 * one.
 */
package unnamed

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimExpression

class PresentationTrimExpression : TrimExpression {
    override val trim: Trim<*> =
        EmptyTrim()
    override var presentationTime: Long = -1L
}
