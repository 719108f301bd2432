/*
 * Contract for drawing a frame through a list of drawer expressions.
 */
package com.quavetia.plugin.media.model.component.trimExpression

interface GroupDrawerTrimExpression {
    fun drawFrame(texId: Int,timestamp: Long):Int

    val drawerExpressions: List<DrawerTrimExpression>
}
