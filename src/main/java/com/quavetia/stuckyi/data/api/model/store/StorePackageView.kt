/*
 * Describes a store package as a data model that can be written as JSON and through Java
 * serialization. Every field has a default, so a model can be built from a partial payload, and
 * EMPTY is the all-defaults instance. The nested Preview and CostType types follow the same
 * pattern, and each hands toJSON to the shared JsonSerialization helper. The ratio fields are var
 * while their image fields are val, so ratios can be filled in after the model is built.
 */
package com.quavetia.stuckyi.data.api.model.store

import androidx.annotation.Keep

import com.google.gson.annotations.JsonAdapter
import com.quavetia.plugin.media.common.json.JsonEnumAdapter
import com.quavetia.plugin.media.common.json.JsonEnumDefault

import java.io.Serializable

@Keep
data class StorePackageView(
    val id: Long = -1L,
    val costType: CostType = CostType.Free,

    val desc: String? = null,
    val itemIds: List<Long>? = null,
    val preview: Preview = Preview.EMPTY,
    val previewImgs: List<String> = emptyList(),
    var previewImgsRatio: List<Double>? = null,
    val tag: String? = null,
    val thumbnail: String? = null,
    var thumbnailRatio: Double? = null,
    val bannerThumbnail: String? = null,
    var bannerThumbnailRatio: Double? = null,
    val title: String? = null,
    val type: StoreItemType? = null,
    val loadingImg: String? = null,
    var loadingImgRatio: Double? = null,

    val category: String? = null,
    val scheme: String? = null,
    val link: String? = null,
    val isNew: Boolean? = null,
    val bannerTitle: String? = null,
    val bannerDesc: String? = null,

    val categoryId: Int? = null,

    val recommendIds: List<Long>? = null,
) : Serializable, unnamed.JsonSerializable {

    /**
     * Passes this instance to the shared helper rather than building the JSON string here.
     */
    override fun toJSON(): String = unnamed.JsonSerializable.JsonSerialization.toJsonString(value = this)

    @Keep
    data class Preview(
        val lang: String = "",
        val url: String = "",
        val duration: Long = 0L,
        val ratio: Double? = null,
    ) : Serializable, unnamed.JsonSerializable {

        override fun toJSON(): String = unnamed.JsonSerializable.JsonSerialization.toJsonString(value = this)

        companion object {
            // Has an empty lang and url, a zero duration and a null ratio; it is the constructor
            // default for StorePackageView.preview.
            val EMPTY = Preview()
        }
    }

    @Keep
    @JsonAdapter(JsonEnumAdapter::class)
    enum class CostType : unnamed.JsonSerializable {
        /**
         * Annotated with JsonEnumDefault; Free is also the constructor default for costType.
         */
        @JsonEnumDefault
        Free,

        Ad;

        override fun toJSON(): String = unnamed.JsonSerializable.JsonSerialization.toJsonString(value = this)
    }

    companion object {
        /**
         * Shared all-defaults instance: id is -1, costType is Free and the lists are null or
         * empty.
         */
        val EMPTY = StorePackageView()
    }
}
