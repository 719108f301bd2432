/*
 * Holds orderResult as a JSON string and parses it lazily with Gson into an OrderResult, using
 * ResultContentIntAdapter for Int fields. It then flattens each lattice sentence into captions.
 */
package com.quavetia.stuckyi.presentation.editor.caption

import androidx.annotation.Keep
import com.google.gson.GsonBuilder

@Keep
data class ResultContent(
    val orderResult: String,
    val orderInfo: OrderInfo,
) {
    companion object {
        // 若要分行，则应该放在中间的符号
        val BREAK_CHARS = arrayOf(" ", "，", "、", ",", "。", ".", "？", "?", "！", "!")

        // 完全忽略的符号
        val IGNORE_CHARS = arrayOf("，", "、", ",")

        // 分行换行的长度
        const val NEW_LINE_LENGTH = 12

        // 最长句子长度
        const val MAX_LENGTH = 24
    }

    private var internalOrderResult: OrderResult? = null
    /**
     * Only a non-null parse result is cached. A null result is parsed again on the next access.
     */
    val result: OrderResult?
        get() = internalOrderResult ?: GsonBuilder()
            .registerTypeAdapter(Int::class.java, ResultContentIntAdapter())
            .create()
            .fromJson(orderResult, OrderResult::class.java).also {
                internalOrderResult = it
            }

    /**
     * A null result gives an empty list. An entry whose sentence or st is null contributes no
     * captions.
     */
    fun toCaptions(): List<Caption> = if (result == null) listOf() else result!!.lattice.map {
        it.sentence?.st?.toCaption() ?: listOf()
    }.flatten().map {
        // Shortens every caption by a fixed 33334, so an endTime of 100000 becomes 66666.
        val endTime = it.endTime - 33334
        it.copy(endTime = endTime)
    }

}
