package com.quavetia.stuckyi.data.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quavetia.stuckyi.data.api.model.SplashExposureType
import com.f2prateek.rx.preferences2.Preference
import javax.inject.Inject

/**
 * Every property is a getter, so each read asks rxPreferences afresh.
 */
class NoticePrefs @Inject constructor(context: Context) : RxPreferenceStore(context, "notice_prefs", 0) {

    private val errorNoticeStatus: Preference<String>
        get() = rxPreferences.getString("errorNoticeStatus", "")

    fun getErrorNoticeMap(): HashMap<String, List<Int>> {
        val type = object : TypeToken<HashMap<String, List<Int>>>() {}.type
        // Malformed JSON is swallowed and an empty map returned, so corrupt data reads as no saved
        // error notices.
        return try {
            Gson().fromJson(errorNoticeStatus.get(), type)
        } catch (ignore: Exception) {
            HashMap()
        }
    }

    fun setErrorNoticeMap(errorMap: HashMap<String, List<Int>>) {
        // Replaces the whole stored map; to change one entry, read with getErrorNoticeMap, edit,
        // and write the full map back.
        errorNoticeStatus.set(Gson().toJson(errorMap))
    }

    val editMenuNewBadges: Preference<Set<String>>
        get() = rxPreferences.getStringSet("editMenuNewBadges", emptySet())

    val fullSplashExposureType: Preference<SplashExposureType>
        get() = rxPreferences.getEnum("fullSplashExposureType", SplashExposureType.IN_ORDER, SplashExposureType::class.java)

    val splashShownCount: Preference<Int>
        get() = rxPreferences.getInteger("splashShownCount", 0)

    val projectFavoriteBannerSkipCount: Preference<Int>
        get() = rxPreferences.getInteger("projectFavoriteBannerSkipCount", 0)

    val seenProjectFavoriteBanner: Preference<Boolean>
        get() = rxPreferences.getBoolean("seenProjectFavoriteBanner", false)

    val seenProjectFavoriteOnTooltip: Preference<Boolean>
        get() = rxPreferences.getBoolean("seenProjectFavoriteOnTooltip", false)

    val seenProjectFavoriteOffTooltip: Preference<Boolean>
        get() = rxPreferences.getBoolean("seenProjectFavoriteOffTooltip", false)

    /**
     * The only flag here given true as its second argument; every other Boolean passes false.
     */
    val needToShowVoiceChangerGuideBanner: Preference<Boolean>
        get() = rxPreferences.getBoolean("needToShowVoiceChangerGuideBanner", true)

    val needToShowOnboardingTemplateTooltip: Preference<Boolean>
        get() = rxPreferences.getBoolean("needToShowOnboardingTemplateTooltip", false)

    val seenAllApplyToolTip: Preference<Boolean>
        get() = rxPreferences.getBoolean("seenAllApplyToolTip", false)

    val seenPitchMaintainTooltip: Preference<Boolean>
        get() = rxPreferences.getBoolean("seenPitchMaintainTooltip", false)

    val seenUseReverseTooltip: Preference<Boolean>
        get() = rxPreferences.getBoolean("seenUseReverseTooltip", false)

    val seenKeyFrameTooltip: Preference<Boolean>
        get() = rxPreferences.getBoolean("seenKeyFrameTooltip", false)

    val seenOrderTooltip: Preference<Boolean>
        get() = rxPreferences.getBoolean("seenOrderTooltip", false)

    val seenStoreFavoriteTooltip: Preference<Boolean>
        get() = rxPreferences.getBoolean("seenStoreFavoriteTooltip", false)

    val seenStoreSlideTooltip: Preference<Boolean>
        get() = rxPreferences.getBoolean("seenStoreSlideTooltip", false)

    val needToShowOnboardingStoreTooltip: Preference<Boolean>
        get() = rxPreferences.getBoolean("needToShowOnboardingStoreTooltip", false)

    val needToShowOnboardingFAQTooltip: Preference<Boolean>
        get() = rxPreferences.getBoolean("needToShowOnboardingFAQTooltip", false)

    /**
     * The key spells OnBoarding with a capital B, unlike the property and the other onboarding
     * keys; keys must match exactly, so keep that spelling.
     */
    val needToShowOnboardingTemplateLikeTooltip: Preference<Boolean>
        get() = rxPreferences.getBoolean("needToShowOnBoardingTemplateLikeTooltip", false)

    val needToShowTemplateLikeTooltip: Preference<Boolean>
        get() = rxPreferences.getBoolean("needToShowTemplateLikeTooltip", false)

    /** The stock list's notice banner was closed for good. */
    val hiddenStockNotice: Preference<Boolean>
        get() = rxPreferences.getBoolean("hiddenStockNotice", false)

    /** The stock list's guide was closed for good. */
    val hiddenStockGuide: Preference<Boolean>
        get() = rxPreferences.getBoolean("hiddenStockGuide", false)
}
