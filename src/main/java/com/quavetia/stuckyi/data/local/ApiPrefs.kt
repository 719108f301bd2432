/*
 * Exposes the "api" store's CDN and share-preview URL prefixes, each a Preference<String> that
 * defaults to empty. It also tracks overview etags per OverviewEtagKey in two layers. putEtag
 * holds an etag only in memory, and popEtag later moves it into the stored preference.
 * getEtagObservable reads the in-memory value first, and the reset methods clear both layers.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.f2prateek.rx.preferences2.Preference
import io.reactivex.Observable
import javax.inject.Inject

class ApiPrefs @Inject constructor(context: Context) : RxPreferenceStore(context, "api", 0) {

    fun storeCdnPrefix(): Preference<String> {
        return rxPreferences.getString("storeCdnPrefix", "")
    }

    fun stickerCdnPrefix(): Preference<String> {
        return rxPreferences.getString("stickerCdnPrefix", "")
    }

    fun filterCdnPrefix(): Preference<String> {
        return rxPreferences.getString("filterCdnPrefix", "")
    }

    fun soundCdnPrefix(): Preference<String> {
        return rxPreferences.getString("soundCdnPrefix", "")
    }

    fun sfxCdnPrefix(): Preference<String> {
        return rxPreferences.getString("sfxCdnPrefix", "")
    }

    fun templateCdnPrefix(): Preference<String> {
        return rxPreferences.getString("templateCdnPrefix", "")
    }

    fun expressionCdnPrefix(): Preference<String> {
        return rxPreferences.getString("expressionCdnPrefix", "")
    }

    fun bannerCdnPrefix(): Preference<String> {
        return rxPreferences.getString("bannerCdnPrefix", "")
    }

    fun noticeCdnPrefix(): Preference<String> {
        return rxPreferences.getString("noticeCdnPrefix", "")
    }

    fun bridgeCdnPrefix(): Preference<String> {
        return rxPreferences.getString("bridgeCdnPrefix", "")
    }

    fun backgroundCdnPrefix(): Preference<String> {
        return rxPreferences.getString("backgroundCdnPrefix", "")
    }

    fun getSharePreviewPrefix(): Preference<String> {
        return rxPreferences.getString("sharePreviewPrefix", "")
    }

    fun voiceChangeCdnPrefix(): Preference<String> {
        return rxPreferences.getString("voiceChangeCdnPrefix", "")
    }

    /**
     * Holds pending etags that have not been persisted yet. The map lives only as long as this
     * instance, so any etag that was never popped is lost with it.
     */
    private val etagByType: MutableMap<OverviewEtagKey, String> = LinkedHashMap()

    private fun setEtagPref(type: OverviewEtagKey, etag: String) {
        rxPreferences.getString(type.prefKey, "").set(etag)
    }

    fun getEtagObservable(type: OverviewEtagKey): Observable<String> {
        // A non-empty pending etag wins and is emitted once. Otherwise the stored preference
        // observable is returned, which emits the current value and then each later change.
        // Example: after putEtag(Sticker, "a1") this emits "a1"; after popEtag(Sticker) the map is
        // empty and "a1" comes from preferences.
        val etag = etagByType[type]?.takeIf { it.isNotEmpty() }
        return etag?.let {
            Observable.just(it)
        } ?: rxPreferences.getString(type.prefKey, "").asObservable()
    }

    fun putEtag(type: OverviewEtagKey, etag: String) {
        etagByType[type] = etag
    }

    fun resetEtag(type: OverviewEtagKey) {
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
        return try {
            // The entry is removed before the write, so if the write throws, the etag is gone from
            // memory and null is returned.
            etagByType.remove(type)?.also {
                setEtagPref(type, it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
