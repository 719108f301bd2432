/*
 * Defines a source of one SchemeAction; the empty instance returns the same SchemeAction.NULL
 * object on every read.
 */
package com.quavetia.stuckyi.data.scheme

import android.net.Uri

interface SchemeSource {
    val action: SchemeAction

    companion object {
        val empty = object : SchemeSource {
            private val nullAction = SchemeAction.NULL()

            init {
                Uri.parse("")
            }

            override val action: SchemeAction
                get() = nullAction
        }
    }

}
