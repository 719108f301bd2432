/*
 * Pairs two nullable identifiers, id and rid, kept from code shrinking.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep

@Keep
data class BaiduMusicId(val id: String?, val rid: String?)
