/*
 * Lists each kind of overview whose etag ApiPrefs keeps, pairing it with the preference key it is
 * stored under.
 */
package com.quavetia.stuckyi.data.local

/**
 * ApiPrefs.resetAllEtags walks values(), so a newly added constant is cleared along with the rest.
 */
enum class OverviewEtagKey(val prefKey: String) {
    Sticker("stickerOverviewETag"),
    Filter("filterOverviewETag"),
    Sound("soundOverviewETag"),
    Sfx("sfxOverviewETag"),
    Template("templateOverviewETag"),
    Expression("expressionOverviewETag"),
    Banner("bannerOverviewETag"),
    Notice("noticeOverviewETag"),
    Bridge("bridgeOverviewETag"),
    Background("backgroundOverviewETag"),
    Store("storeOverviewETag"),
    BasicInfo("basicInfoOverviewETag"),
    /**
     * The key reads coverTemplate rather than cover, and it is the key string that identifies
     * saved data.
     */
    Cover("coverTemplateOverviewETag"),
    VoiceChange("voiceChangeOverviewETag"),
    StickerOverviewTypeText("stickerOverviewTypeTextETag"),
    StickerOverviewTypeTextPreset("stickerOverviewTypeTextPresetETag"),
    StickerOverviewTypeSticker("stickerOverviewTypeStickerETag"),
    StickerOverviewTypeEffect("stickerOverviewTypeEffectETag"),
    StickerOverviewTypeMotion("stickerOverviewTypeMotionETag"),
    StickerOverviewTypeTransition("stickerOverviewTypeTransitionETag")
}
