/*
 * Plain holder that pairs a trim with its frame layer and a mutable presentation time.
 */
package com.quavetia.plugin.media.model.component.trimExpression

import com.quavetia.plugin.media.model.component.Trim
import unnamed.FrameLayer

class BaseDrawerTrimExpression(
    override val trim: Trim<*>,
    override val drawer: FrameLayer,
    override var presentationTime: Long
) : DrawerTrimExpression
