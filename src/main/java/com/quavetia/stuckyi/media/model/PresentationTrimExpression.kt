/*
 * Pairs a trim with a presentation time that can be reassigned later, implementing TrimExpression
 * with no further logic.
 */
package com.quavetia.stuckyi.media.model

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimExpression

class PresentationTrimExpression(
    override val trim: Trim<*>,
    override var presentationTime: Long
) : TrimExpression
