/*
 * Maps URIs to actions by scheme alone, parsed once at construction. http and https become MoveWeb
 * carrying the whole URI, market becomes MoveMarket, and any other scheme becomes NULL.
 */
package com.quavetia.stuckyi.data.scheme

import android.net.Uri

class SchemeRouter(val uri: Uri) : SchemeSource {

    override val action: SchemeAction = parseScheme(uri)

    private fun parseScheme(uri: Uri): SchemeAction {
        return when (uri.scheme) {
            "http" -> {
                SchemeAction.MoveWeb(uri)
            }
            "https" -> {
                SchemeAction.MoveWeb(uri)
            }
            "market" -> {
                SchemeAction.MoveMarket(uri)
            }
            else -> {
                SchemeAction.NULL()
            }
        }
    }
}
