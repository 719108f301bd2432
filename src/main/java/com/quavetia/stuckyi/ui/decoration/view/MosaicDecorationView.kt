/*
 * A plain View that acts as a decoration host of type MOSAIC, starting in non-tracking mode with
 * an empty source; resId starts at -1 and selfDrawer at null, and this class never sets either.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

class MosaicDecorationView: View, DecorationHost {
    override var mView: View = this
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override var mIsTrackingMode: Boolean = false
    override var source: DecorationSource = EmptyDecorationSource()
    override val type: DecorationType = DecorationType.MOSAIC

    var selfDrawer: SelfDrawer? = null
    var resId: Int = -1
}
