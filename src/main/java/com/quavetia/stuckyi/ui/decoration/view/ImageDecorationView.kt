/*
 * An ImageView that acts as a decoration host of type IMAGE, starting in non-tracking mode with an
 * empty source. It can load its picture from a resource id and remembers that id in resId, which
 * stays -1 until the first load. getContainerSize reads the container size from the helper of the
 * first sticker item, or returns null when there is no such item or helper.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.util.SizeF
import android.view.View
import android.widget.ImageView
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem

class ImageDecorationView: ImageView, DecorationHost {
    override var mView: View = this
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override var mIsTrackingMode: Boolean = false
    override var source: DecorationSource = EmptyDecorationSource()
    override val type: DecorationType = DecorationType.IMAGE

    var selfDrawer: SelfDrawer? = null
    var resId: Int = -1

    fun getContainerSize(decorationImageItem: DecorationImageItem) : SizeF? {
        return decorationImageItem
                .stickerItems.firstOrNull()
                ?.decorationHelper
                ?.containerSize
    }

    fun setImageResId(resId: Int) {
        setImageBitmap(
                BitmapFactory.decodeResource(
                        context!!.resources,
                        resId
                )
        )
        this.resId = resId
    }
}
