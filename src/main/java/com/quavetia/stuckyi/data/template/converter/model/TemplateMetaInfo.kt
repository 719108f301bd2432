/*
 * Parses template info JSON with Gson into a held TemplateInfoIOS, replacing it with EMPTY when
 * parsing yields null. bind must run before the getters or findBanner; until then the getters read
 * from EMPTY. release frees only the picker banner.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

import com.google.gson.Gson

@Keep
class TemplateMetaInfo {
    private var templateInfoIOS = TemplateInfoIOS.EMPTY
    private val pickerImageBanner = TemplatePickerImageBanner()

    fun bind(directoryPath: String, json: String) {
        templateInfoIOS = Gson().fromJson(json, TemplateInfoIOS::class.java) ?: TemplateInfoIOS.EMPTY
        // The banner is bound only for an imageBanner picker popup; other or missing types leave
        // it unbound.
        templateInfoIOS.pickerPopup?.type?.run {
            when (this) {
                TemplateInfoIOS.PickerPopupType.imageBanner -> pickerImageBanner.bind(directoryPath)
                else -> Unit
            }
        }
    }

    /**
     * Delegates to the banner, which was bound only if bind saw an imageBanner popup.
     */
    fun findBanner(countryCode: String): TemplatePickerImageBanner.ResourceInfo? {
        return pickerImageBanner.find(countryCode)
    }

    fun getExportInfo(): TemplateInfoIOS.ExportInfo? = templateInfoIOS.exportInfo

    fun getInfluencerInfo(): TemplateInfoIOS.Influencer? = templateInfoIOS.influencer

    fun getTemplateDescription(): String? = templateInfoIOS.description
    fun getTemplateSourceLink(): String? = templateInfoIOS.sourceLink

    fun release() {
        pickerImageBanner.release()
    }
}
