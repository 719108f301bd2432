/*
 * Describes where a template asset comes from: a resource file name, a stock ID or a blank flag. A
 * resource name matching one of three marker keys, ignoring case, means the asset must be
 * selected, cloned or shared. isEmbed covers any other non-empty entry.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class DetailParamsIOS(
    var resourceFileName: String?,
    val stockID: String?,
    val isBlank: Boolean?
) {
    /**
     * A null name becomes empty, so none of the marker checks match it.
     */
    val validResourceFileName: String
        get() = resourceFileName ?: ""

    val downloadToStockFile: Long?
        get() {
            // Throws NumberFormatException if stockID is not a number.
            return stockID?.toLong()
        }

    val needToSelectFile: Boolean
        get() {
            return validResourceFileName.equals(SELECT_FILE_NAME, ignoreCase = true)
        }

    val needToCloneFile: Boolean
        get() {
            return validResourceFileName.equals(CLONED_FILE_NAME, ignoreCase = true)
        }

    val needToShareFile: Boolean
        get() {
            return validResourceFileName.equals(SHARED_FILE_NAME, ignoreCase = true)
        }

    /**
     * 템플릿에서 에셋 정보는 있지만, 실제 리스트에 있는 데이터는 아닌 경우
     */
    val isEmbed: Boolean get() {
        return isEmpty().not() && needToSelectFile.not() && needToCloneFile.not() && needToShareFile.not()
    }

    /**
     * Uses data-class equality, so this is true only when all three fields are null.
     */
    fun isEmpty() = this == EMPTY

    companion object {
        val EMPTY = DetailParamsIOS(
            resourceFileName = null,
            stockID = null,
            isBlank = null
        )

        // IOS 리소스 파일이름이 선택인 경우
        const val SELECT_FILE_NAME = "TEMPLATE_TRACK_KEY"

        // IOS 리소스 파일이름이 클론인 경우
        const val CLONED_FILE_NAME = "TEMPLATE_CLONE_TRIM_TRACK_KEY"

        // IOS 리소스 파일이름이 공유일 경우
        const val SHARED_FILE_NAME = "TEMPLATE_SHARE_TRACK_KEY"
    }
}
