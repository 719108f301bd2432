/*
 * Immutable, serializable user profile in which every field is optional, plus a shared placeholder
 * for an absent user.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class User(
    val templateIds: List<Long>? = null,

    val userType: String? = null,

    val totalTemplateCount: Int? = null,

    val instagram: String? = null,

    val youtube: String? = null,

    val tiktok: String? = null,

    val nickName: String? = null,

    val totalLikeCount: Int? = null,

    val thumbnail: String? = null,

    val userSeq: Int? = null,

    val info: String? = null
) : Serializable {

    companion object {
        const val INVALID_USER_SEQ = -1

        /**
         * Every field is null except userSeq, which is -1; as a data class, EMPTY equals any User
         * built with only that sequence.
         */
        val EMPTY = User(userSeq = INVALID_USER_SEQ)
    }
}
