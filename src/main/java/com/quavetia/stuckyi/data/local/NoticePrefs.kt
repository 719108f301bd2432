package com.quavetia.stuckyi.data.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quavetia.stuckyi.data.api.model.SplashExposureType
import unnamed.en

/**
 * Every property is a getter, so each read asks rxSharedPreferences afresh.
 */
class NoticePrefs(context: Context) : RxPreferenceStore(context, "notice_prefs", 0) {

    private val errorNoticeStatus: en<String>
        get() = rxSharedPreferences.j("errorNoticeStatus", "")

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

    val editMenuNewBadges: en<Set<String>>
        get() = rxSharedPreferences.k("editMenuNewBadges", emptySet())

    val fullSplashExposureType: en<SplashExposureType>
        get() = rxSharedPreferences.c("fullSplashExposureType", SplashExposureType.IN_ORDER, SplashExposureType::class.java)

    val splashShownCount: en<Int>
        get() = rxSharedPreferences.g("splashShownCount", 0)

    val projectFavoriteBannerSkipCount: en<Int>
        get() = rxSharedPreferences.g("projectFavoriteBannerSkipCount", 0)

    val seenProjectFavoriteBanner: en<Boolean>
        get() = rxSharedPreferences.b("seenProjectFavoriteBanner", false)

    val seenProjectFavoriteOnTooltip: en<Boolean>
        get() = rxSharedPreferences.b("seenProjectFavoriteOnTooltip", false)

    val seenProjectFavoriteOffTooltip: en<Boolean>
        get() = rxSharedPreferences.b("seenProjectFavoriteOffTooltip", false)

    /**
     * The only flag here given true as its second argument; every other Boolean passes false.
     */
    val needToShowVoiceChangerGuideBanner: en<Boolean>
        get() = rxSharedPreferences.b("needToShowVoiceChangerGuideBanner", true)

    val needToShowOnboardingTemplateTooltip: en<Boolean>
        get() = rxSharedPreferences.b("needToShowOnboardingTemplateTooltip", false)

    val seenAllApplyToolTip: en<Boolean>
        get() = rxSharedPreferences.b("seenAllApplyToolTip", false)

    val seenPitchMaintainTooltip: en<Boolean>
        get() = rxSharedPreferences.b("seenPitchMaintainTooltip", false)

    val seenUseReverseTooltip: en<Boolean>
        get() = rxSharedPreferences.b("seenUseReverseTooltip", false)

    val seenKeyFrameTooltip: en<Boolean>
        get() = rxSharedPreferences.b("seenKeyFrameTooltip", false)

    val seenOrderTooltip: en<Boolean>
        get() = rxSharedPreferences.b("seenOrderTooltip", false)

    val seenStoreFavoriteTooltip: en<Boolean>
        get() = rxSharedPreferences.b("seenStoreFavoriteTooltip", false)

    val seenStoreSlideTooltip: en<Boolean>
        get() = rxSharedPreferences.b("seenStoreSlideTooltip", false)

    val needToShowOnboardingStoreTooltip: en<Boolean>
        get() = rxSharedPreferences.b("needToShowOnboardingStoreTooltip", false)

    val needToShowOnboardingFAQTooltip: en<Boolean>
        get() = rxSharedPreferences.b("needToShowOnboardingFAQTooltip", false)

    /**
     * The key spells OnBoarding with a capital B, unlike the property and the other onboarding
     * keys; keys must match exactly, so keep that spelling.
     */
    val needToShowOnboardingTemplateLikeTooltip: en<Boolean>
        get() = rxSharedPreferences.b("needToShowOnBoardingTemplateLikeTooltip", false)

    val needToShowTemplateLikeTooltip: en<Boolean>
        get() = rxSharedPreferences.b("needToShowTemplateLikeTooltip", false)
}
