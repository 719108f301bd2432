/*
 * Decodes an image resource through the application's resources and returns the integer texture
 * handle that GlUtil.loadTexture produces from that bitmap.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.graphics.BitmapFactory
import com.quavetia.stuckyi.StuckyiApplication
import unnamed.GlUtil

internal class LoadBitmapTexture(
    private val resId: Int
) : Function0<Int> {
    override fun invoke(): Int {
        val bitmap = BitmapFactory.decodeResource(StuckyiApplication.instance().resources, resId)
        return GlUtil.loadTexture(bitmap, -1, true)
    }
}
