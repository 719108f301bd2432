/*
 * Gives a decoration host's view, tracking flag, source and type.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.view.View

interface DecorationHost {
    val mView: View
    val mIsTrackingMode: Boolean
    val source: DecorationSource
    val type: DecorationType
}
