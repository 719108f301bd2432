/*
 * Marks a trim expression that draws through a frame layer, exposed as drawer.
 */
package com.quavetia.plugin.media.model.component.trimExpression

import com.quavetia.plugin.media.model.component.TrimExpression
import unnamed.FrameLayer

interface DrawerTrimExpression: TrimExpression {
    val drawer:FrameLayer
}
