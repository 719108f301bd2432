package com.quavetia.stuckyi.data.local

import android.content.Context
import unnamed.en
import io.reactivex.Observable
import unnamed.yc5

class ApiPrefs(context: Context) : RxPreferenceStore(context, "api", 0) {

    fun getStoreUrl(): en<String> {
        return rxSharedPreferences.j("storeCdnPrefix", "")
    }

    fun getStickerUrl(): en<String> {
        return rxSharedPreferences.j("stickerCdnPrefix", "")
    }

    fun getFilterUrl(): en<String> {
        return rxSharedPreferences.j("filterCdnPrefix", "")
    }

    fun getSoundUrl(): en<String> {
        return rxSharedPreferences.j("soundCdnPrefix", "")
    }

    fun getSfxUrl(): en<String> {
        return rxSharedPreferences.j("sfxCdnPrefix", "")
    }

    fun getTemplateUrl(): en<String> {
        return rxSharedPreferences.j("templateCdnPrefix", "")
    }

    fun getExpressionUrl(): en<String> {
        return rxSharedPreferences.j("expressionCdnPrefix", "")
    }

    fun getBannerUrl(): en<String> {
        return rxSharedPreferences.j("bannerCdnPrefix", "")
    }

    fun getNoticeUrl(): en<String> {
        return rxSharedPreferences.j("noticeCdnPrefix", "")
    }

    fun getBridgeUrl(): en<String> {
        return rxSharedPreferences.j("bridgeCdnPrefix", "")
    }

    fun getBackgroundUrl(): en<String> {
        return rxSharedPreferences.j("backgroundCdnPrefix", "")
    }

    fun getSharePreviewPrefix(): en<String> {
        return rxSharedPreferences.j("sharePreviewPrefix", "")
    }

    fun getVoiceChangeUrl(): en<String> {
        return rxSharedPreferences.j("voiceChangeCdnPrefix", "")
    }

    /**
     * Pending etags live only in memory until popEtag stores them; they are lost if the process
     * ends first.
     */
    private val etagByType: MutableMap<OverviewEtagKey, String> = LinkedHashMap()

    private fun setEtagPref(type: OverviewEtagKey, etag: String) {
        rxSharedPreferences.j(type.prefKey, "").set(etag)
    }

    fun getEtagObservable(type: OverviewEtagKey): Observable<String> {
        // An empty pending etag counts as absent, so the stored value is read instead.
        val etag = etagByType[type]?.takeIf { it.isNotEmpty() }
        return etag?.let {
            Observable.f0(it)
        } ?: yc5.b(rxSharedPreferences.j(type.prefKey, "").a())
    }

    fun putEtag(type: OverviewEtagKey, etag: String) {
        etagByType[type] = etag
    }

    fun resetEtag(type: OverviewEtagKey) {
        // Clears the pending entry as well as the stored value, so a later popEtag returns null.
        etagByType.remove(type)
        setEtagPref(type, "")
    }

    fun resetAllEtags() {
        for (type in OverviewEtagKey.values()) {
            resetEtag(type)
        }
    }

    // Moves the pending in-memory etag into the stored preference and returns it
    fun popEtag(type: OverviewEtagKey): String? {
        // Null when nothing is pending, with storage untouched. The entry is removed before
        // storing, so a failed store prints the error, loses the etag and returns null.
        return try {
            etagByType.remove(type)?.also {
                setEtagPref(type, it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
