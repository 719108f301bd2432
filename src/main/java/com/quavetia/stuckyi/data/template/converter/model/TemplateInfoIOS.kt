/*
 * Defines a template-info model whose nested records are rebuilt from plain fields and, for
 * Influencer and ExportInfo, sent through Android Parcels. Each Parcelable writes its fields in a
 * fixed order, and its Creator must read them back in exactly that order. Nullable collections are
 * preceded by a 0/1 presence flag and then a size. ExportInfo picks a description by country code
 * and derives underline spans or a space-joined hashtag string from the '#' tokens found by
 * descRegex.
 */
package com.quavetia.stuckyi.data.template.converter.model

import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import androidx.annotation.Keep
import com.quavetia.stuckyi.presentation.outlink.OutLinkChannelType
import unnamed.FieldTypeMarker

@Keep
data class TemplateInfoIOS(
    val version: Int,
    val description: String?,
    val sourceLink: String?,

    val pickerPopup: PickerPopup?,
    val influencer: Influencer?,
    val exportInfo: ExportInfo?,

    val makerVersion: String? = null
) {
    companion object {
        /**
         * Placeholder instance with version 0 and every optional part null except sourceLink.
         */
        @FieldTypeMarker
        val EMPTY = TemplateInfoIOS(
            version = 0,
            description = null,
            sourceLink = "",
            pickerPopup = null,
            influencer = null,
            exportInfo = null
        )
    }

    @Keep
    data class PickerPopup(
        val version: Int,
        val type: PickerPopupType
    )

    @Keep
    enum class PickerPopupType {
        imageBanner
    }

    /**
     * Parcelable creator profile; linkOrder lists channel types and linkInfo maps a channel type
     * to its value, and both the collections and their entries may be null.
     */
    @Keep
    data class Influencer(
        val thumbnailURL: String?,
        val introduce: String?,
        val channelName: String?,
        val linkOrder: List<OutLinkChannelType?>?,
        val linkInfo: Map<OutLinkChannelType?, String?>?,
        val name: String?,
        val version: Int
    ) : Parcelable {
        /**
         * Wire layout: three strings, the linkOrder block, the linkInfo block, then name and
         * version. createFromParcel relies on this exact order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(thumbnailURL)
            parcel.writeString(introduce)
            parcel.writeString(channelName)
            // A 0 flag stands for a null list; 1 is followed by the size and then one entry per
            // element.
            if (linkOrder == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(linkOrder.size)
                for (order in linkOrder) {
                    // Each element gets its own presence flag, so a null element is written as 0
                    // with no string after it, and a non-null one as 1 plus its enum name.
                    if (order == null) {
                        parcel.writeInt(0)
                    } else {
                        parcel.writeInt(1)
                        parcel.writeString(order.name)
                    }
                }
            }
            if (linkInfo == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(linkInfo.size)
                for (info in linkInfo) {
                    // Keys use the same flag-then-name scheme; the value string is always written
                    // after it, even when the key is null.
                    if (info.key == null) {
                        parcel.writeInt(0)
                    } else {
                        parcel.writeInt(1)
                        parcel.writeString(info.key?.name)
                    }
                    parcel.writeString(info.value)
                }
            }
            parcel.writeString(name)
            parcel.writeInt(version)
        }

        override fun describeContents() = 0

        class Creator : Parcelable.Creator<Influencer> {
            /**
             * Reads in the same order writeToParcel wrote; changing either side without the other
             * misaligns every later field.
             */
            override fun createFromParcel(parcel: Parcel): Influencer {
                val thumbnailURL = parcel.readString()
                val introduce = parcel.readString()
                val channelName = parcel.readString()
                val linkOrder = if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val list = ArrayList<OutLinkChannelType?>(size)
                    for (i in 0 until size) {
                        list.add(
                            if (parcel.readInt() == 0) {
                                null
                            } else {
                                // valueOf throws IllegalArgumentException if the stored name is no
                                // longer an OutLinkChannelType constant.
                                OutLinkChannelType.valueOf(parcel.readString()!!)
                            }
                        )
                    }
                    list
                } else {
                    null
                }
                val linkInfo = if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val map = LinkedHashMap<OutLinkChannelType?, String?>(size)
                    for (i in 0 until size) {
                        // The index expression runs before the right-hand side, so the key is read
                        // before its value string, matching the write order.
                        map[if (parcel.readInt() == 0) {
                            null
                        } else {
                            OutLinkChannelType.valueOf(parcel.readString()!!)
                        }] = parcel.readString()
                    }
                    map
                } else {
                    null
                }
                val name = parcel.readString()
                val version = parcel.readInt()
                return Influencer(
                    thumbnailURL = thumbnailURL,
                    introduce = introduce,
                    channelName = channelName,
                    linkOrder = linkOrder,
                    linkInfo = linkInfo,
                    name = name,
                    version = version
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<Influencer>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Influencer> = Creator()
        }
    }

    @Keep
    data class ExportInfo(
        val version: Int,
        val exportDescriptions: Map<String, String>?
    ) : Parcelable {
        /**
         * Normalizes underscores to hyphens before lookup, so "en_US" is looked up as "en-US". If
         * that key is missing, the EN_US country code is tried instead; the result is null only
         * when both are absent or the map is null.
         */
        fun getExportDesc(countryCode: String): String? {
            val convertedCountryCode = if (countryCode.contains("_")) {
                countryCode.replace("_", "-")
            } else {
                countryCode
            }
            return exportDescriptions?.get(convertedCountryCode)
                ?: exportDescriptions?.get(TemplatePickerImageBanner.Countries.EN_US.countryCode)
        }

        /**
         * Underlines every hashtag match in the localized description. Regex ranges are inclusive,
         * while setSpan takes an exclusive end, hence last + 1. For example, "Try #cat now"
         * matches 4..7, giving a span from 4 to 8. If setSpan throws, the plain unstyled text is
         * returned instead.
         */
        fun getExportDescSpan(countryCode: String): SpannableString? {
            return getExportDesc(countryCode)?.let { desc ->
                val matches = descRegex.findAll(desc)
                // With no matches, the text is returned unstyled rather than as null.
                if (matches.count() == 0) {
                    SpannableString(desc)
                } else {
                    try {
                        SpannableString(desc).apply {
                            matches.forEach {
                                setSpan(
                                    UnderlineSpan(),
                                    it.range.first,
                                    it.range.last + 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                        }
                    } catch (_: Exception) {
                        SpannableString(desc)
                    }
                }
            }
        }

        /**
         * Joins all hashtag matches with single spaces, so "Hi #a and ##b!" yields "#a ##b!".
         * Returns null when there is no description or when it contains no tag.
         */
        fun getExportHashTag(countryCode: String): String? {
            return getExportDesc(countryCode)?.let { desc ->
                val matches = descRegex.findAll(desc)
                if (matches.count() == 0) {
                    null
                } else {
                    StringBuilder().apply {
                        matches.forEachIndexed { index, matchResult ->
                            append(matchResult.value)
                            // The separator is skipped after the last match, so there is no
                            // trailing space.
                            if (index < matches.count() - 1) {
                                append(" ")
                            }
                        }
                    }.toString()
                }
            }
        }

        /**
         * Layout: version, then a presence flag; when present, the size followed by alternating
         * key and value strings.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(version)
            if (exportDescriptions == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(exportDescriptions.size)
                for ((key, value) in exportDescriptions) {
                    parcel.writeString(key)
                    parcel.writeString(value)
                }
            }
        }

        override fun describeContents() = 0

        class Creator : Parcelable.Creator<ExportInfo> {
            override fun createFromParcel(parcel: Parcel): ExportInfo {
                val version = parcel.readInt()
                val exportDescriptions = if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    // Entries are read as key then value, in the same order they were written, and
                    // LinkedHashMap keeps the original iteration order.
                    LinkedHashMap<String?, String?>(size).apply {
                        for (i in 0 until size) {
                            put(parcel.readString(), parcel.readString())
                        }
                    }
                } else {
                    null
                }
                // The map is built with nullable types and cast to the declared type without any
                // element checks.
                @Suppress("UNCHECKED_CAST")
                return ExportInfo(
                    version = version,
                    exportDescriptions = exportDescriptions as Map<String, String>?
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<ExportInfo>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ExportInfo> = Creator()

            // Hash tags: one or more '#' followed by characters other than whitespace or '#'
            val descRegex = Regex("#+[^\\s#\\s ]+")
        }
    }
}
