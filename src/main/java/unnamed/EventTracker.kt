/*
 * Defines the app's analytics contract: callers hand an EventTracker one constant from
 * EventTracker.EventType plus optional parameters, and the implementation records it. Each
 * EventType constant fixes a pair of strings, an area and an action, so call sites pick a constant
 * instead of spelling the strings themselves. The interface keeps no state and has one abstract
 * method, so calls need no set order. A companion helper on EventType maps a few text-to-speech
 * event types to their music counterparts, letting a screen that serves both choose the right
 * constant from a single flag before calling logEvent.
 */
package unnamed

import io.reactivex.Single

/**
 * Contract for recording one analytics event per call; it returns Unit, so the signature gives the
 * caller no result, no async handle and no failure signal. Implementations receive the event as an
 * EventType constant and read its area and action strings themselves. Because params defaults to
 * AnalyticsParam.empty, a caller that has nothing extra to attach can write
 * logEvent(EventType.UNDO). Kotlin does not let an overriding function declare its own default
 * values, so every implementation inherits this default. A call made through the interface type
 * therefore always gets AnalyticsParam.empty when params is omitted.
 */
interface EventTracker {

    /**
     * 이벤트를 기록한다.
     *
     * @param eventType 이벤트 타입
     * @param params 이벤트 파라미터
     */
    fun logEvent(
        eventType: EventType,
        params: AnalyticsParam = AnalyticsParam.empty,
    )

    /**
     * Closed catalogue of loggable events, each carrying two immutable public strings that are set
     * once in the constant's constructor call. The area/action pair is not unique across
     * constants. POP_UP_TAP and POP_UP_CLOSE both hold ("home", "popup"). SCHEME_SAMPLE and
     * SCHEME_SAMPLE_LANDING both hold ("scheme", "sample"). PIP_ADJUST_APPLY holds the same
     * ("adjust", "apply") as ADJUST_APPLY. So the strings alone cannot tell those constants apart,
     * and only the constant itself does. Constant names also do not predict the strings: EXPORT
     * carries action "resolution" and TRACK_MOTION carries action "animation", so read the
     * arguments rather than the name.
     */
    enum class EventType(
        val area: String,
        val action: String,
    ) {
        // Declaration order from here down is the order of entries() and of each constant's
        // ordinal, so inserting a constant in the middle shifts the ordinal of every constant
        // after it. Entries pass area and action either by position, as here, or by name, as in
        // PROJECT_MAIN_COVER_TAP. Both forms fill the same two properties, first area and then
        // action. The list must end with the semicolon placed before the companion object, because
        // Kotlin needs it to separate enum entries from any members declared after them. Trailing
        // commas inside the argument lists are accepted and have no effect.
        INITIALIZE("launch", "initialize"),
        DEEP_LINK("launch", "deeplink"),
        NEW_BTN("home", "newBtn"),
        FULL_SPLASH("launch", "fullSplash"),
        FULL_SPLASH_TAP("launch", "fullSplashTap"),
        FULL_SPLASH_SKIP("launch", "fullSplashSkip"),
        POP_UP_VIEW("home", "popupView"),
        POP_UP_TAP("home", "popup"),
        POP_UP_CLOSE("home", "popup"),
        STORE_POP_UP_TAP("store", "popup"),
        STORE_POP_UP_CLOSE("store", "popup"),
        PROJECT_MAIN_EDIT_POP_UP_TAP("projectMain", "popup"),
        PROJECT_MAIN_EDIT_POP_UP_CLOSE("projectMain", "popup"),
        PROJECT_MAIN_EDIT_POPUP_VIEW("projectMain", "popupView"),

        PROJECT_MAIN_COVER_TAP(
            area = "projectMain",
            action = "cover",
        ),

        HOME_ACTIVITY_RESUME("home", "resume"),
        HOME_ACTIVITY_PAUSE("home", "pause"),

        MENU_TAB("main", "menuTab"),
        ADD_BTN("main", "addBtn"),
        FULL_SCREEN("main", "fullScreen"),
        MAIN_OBJECT_TAP("main", "objectTap"),
        EXPORT("export", "resolution"),
        EXPORT_SHARE("export", "share"),
        EXPORT_DONE_BTN("export", "doneBtn"),

        //main edit - divide
        SPLIT("edit", "split"),
        FROM_NOW("edit", "fromNow"),
        UNTIL_NOW("edit", "untilNow"),

        //main edit - common
        COPY("edit", "copy"),
        DELETE("edit", "delete"),
        REPLACE("edit", "replace"),
        REVERSE("edit", "reverse"),

        //main edit - ui

        SPEED_EDIT("edit", "speed"),
        VOLUME_EDIT("edit", "volume"),
        ADJUST_EDIT(
            area = "edit",
            action = "adjust",
        ),
        BG_EDIT("edit", "bg"),
        SCALE_EDIT("edit", "scale"),
        ROTATE_EDIT("edit", "rotate"),
        TRANSFORM("edit", "transform"),
        GRIDON("edit", "gridOn"),
        GRIDOFF("edit", "gridOff"),
        CROP("edit", "crop"),
        MASK("edit", "mask"),

        VOICE_CHANGE(
            area = "edit",
            action = "voiceChange",
        ),

        //filter
        FILTER("edit", "filter"),

        //freeze
        FREEZE("edit", "freeze"),
        MASK_APPLY("mask", "apply"),

        // 히스토리 액션
        UNDO("history", "undo"),
        REDO("history", "redo"),

        TRACK_MOTION("edit", "animation"),

        //ratio
        RATIO("ratio", "apply"),

        //speed
        SPEED("speed", "apply"),
        SPEED_APPLY_ALL("speed", "applyToAll"),

        //volume
        VOLUME("volume", "apply"),
        VOLUME_APPLY_ALL("volume", "applyToAll"),

        //bg
        BG_DOWNLOAD("bg", "download"),
        BG_APPLY("bg", "apply"),
        BG_APPLY_ALL("bg", "applyToAll"),
        BG_COLOR_ADD("bg", "colorAdd"),
        BG_COLOR_DELETE("bg", "colorDelete"),
        BG_IMAGE_ADD("bg", "imageAdd"),
        BG_IMAGE_DELETE("bg", "imageDelete"),
        BG_1_DEPTH_BLUR("bg", "blurBtn"),
        BG_1_DEPTH_COLOR("bg", "colorBtn"),
        BG_1_DEPTH_IMAGE("bg", "imageBtn"),

        //scale
        SCALE_APPLY("scale", "apply"),
        SCALE_APPLY_ALL("scale", "applyToAll"),
        SCALE_FIT("scale", "fit"),
        SCALE_FILL("scale", "fill"),

        //rotate
        ROTATE_APPLY("rotate", "apply"),
        ROTATE_APPLY_ALL("rotate", "applyToAll"),

        //MainEdit
        TEXT_EDIT("text", "edit"),

        TEXT_CHARACTER_CLICK("textCharacter", "btnTab"),
        TEXT_FONT_DOWNLOAD("textCharacter", "download"),
        TEXT_FONT_MORE("textCharacter", "more"),
        TEXT_FONT_PRESET("textCharacter", "preset"),
        TEXT_CHARACTER_USE("textCharacter", "use"),
        TEXT_CHARACTER_COLOR_ADD("textCharacter", "colorAdd"),
        TEXT_CHARACTER_COLOR_DELETE("textCharacter", "colorDelete"),
        TEXT_CHARACTER_FAVORITE_ON("textCharacter", "favoriteOn"),
        TEXT_CHARACTER_FAVORITE_OFF("textCharacter", "favoriteOff"),

        TEXT_ANIMATION_CLICK("textAnimation", "btnTab"),
        TEXT_ANIMATION_USE("textAnimation", "use"),

        TEXT_DESIGN_CLICK("textDesign", "btnTab"),
        TEXT_DESIGN_DOWNLOAD("textDesign", "download"),
        TEXT_DESIGN_USE("textDesign", "use"),

        //textMenu
        TEXT_SPLIT("text", "split"),
        TEXT_FROMNOW("text", "fromNow"),
        TEXT_UNTILNOW("text", "untilNow"),
        TEXT_DELETE("text", "delete"),
        TEXT_COPY("text", "copy"),
        TEXT_ADD_KEYFRAME("text", "addKeyframe"),
        TEXT_DELETE_KEYFRAME("text", "deleteKeyframe"),
        TEXT_CLIP_BEGIN("text", "clipBegin"),
        TEXT_VIDEO_BEGIN("text", "videoBegin"),
        TEXT_CLIP_END("text", "clipEnd"),
        TEXT_VIDEO_END("text", "videoEnd"),

        //MainEdit Sticker
        STICKER_DOWNLOAD("sticker", "download"),
        STICKER_USE("sticker", "use"),
        STICKER_EDIT("sticker", "edit"),

        //stickerMenu
        STICKER_SPLIT("sticker", "split"),
        STICKER_FROMNOW("sticker", "fromNow"),
        STICKER_UNTILNOW("sticker", "untilNow"),
        STICKER_DELETE("sticker", "delete"),
        STICKER_COPY("sticker", "copy"),

        STICKER_CLIP_BEGIN("sticker", "clipBegin"),
        STICKER_VIDEO_BEGIN("sticker", "videoBegin"),
        STICKER_CLIP_END("sticker", "clipEnd"),
        STICKER_VIDEO_END("sticker", "videoEnd"),

        STICKER_ANIMATION_CLICK("stickerAnimation", "btnTab"),
        STICKER_ANIMATION_USE("stickerAnimation", "use"),

        STICKER_IMPORT_ADD("stickerImport", "add"),
        STICKER_IMPORT_DELETE("stickerImport", "delete"),
        STICKER_IMPORT_USE("stickerImport", "use"),

        STICKER_CHROMAKEY_CLICK(
            area = "stickerChromakey",
            action = "btnTab",
        ),

        STICKER_CHROMAKEY_APPLY(
            area = "stickerChromakey",
            action = "apply",
        ),

        STICKER_CHROMAKEY_RESET(
            area = "stickerChromakey",
            action = "reset",
        ),

        STICKER_ADD_KEYFRAME("stickerKeyframe", "addKeyframe"),
        STICKER_DELETE_KEYFRAME("stickerKeyframe", "deleteKeyframe"),

        AUDIO_MENU("soundmenu", "music"),
        AUDIO_CATEGORY("music", "category"),
        AUDIO_SFX_CATEGORY("sfx", "category"),
        AUDIO_DOWNLOAD("music", "download"),
        AUDIO_SFX_DOWNLOAD("sfx", "download"),
        AUDIO_USE("music", "use"),
        AUDIO_SFX_USE("sfx", "use"),
        MUSIC_EXTRACT_USE("musicExtract", "use"),

        MY_MUSIC_USE("device", "use"),

        FILTER_DOWNLOAD("filter", "download"),
        FILTER_APPLY("filter", "apply"),
        FILTER_APPLY_ALL("filter", "applyToAll"),
        FILTER_INTENSITY("filter", "slideIntensity"),

        // area 는 artis 고정
        SEND_ALL_KEEP_EVENTS("artis", "sendAllKeepEvents"),
        CLEAR_KEEP_EVENTS("artis", "clearKeepEvents"),
        DELETE_EVENT_KEY("artis", "deleteEventKey"),
        CHECK_DURATION_AND_SEND_ALL_EVENT("artis", "checkDurationAndSendAllEvent"),
        ON_APP_START("artis", "onAppStart"),

        MAIN_ENTRANCE("main", "entrance"),
        MAIN_ACTIVITY_RESUME("main", "resume"),
        MAIN_ACTIVITY_PAUSE("main", "pause"),

        MUSIC_USAGE("music", "usage"),
        ORDER_DRAG("order", "drag"),
        ORDER_DELETE("order", "delete"),

        /**
         * AutoCaption
         */
        AUTO_CAPTION_GENERATE("autocaption", "autoGenerateBtn"),
        AUTO_CAPTION_ERRORTIME("autocaption", "errorTime"),
        AUTO_CAPTION_CANCEL("autocaption", "cancel"),
        AUTO_CAPTION_1_DEPTH_AUTO_CAPTION("autocaption", "1depthAutocaptionBtn"),

        /**
         * Effect
         */
        EFFECT_CATEGORY("effect", "category"),
        EFFECT_DOWNLOAD("effect", "download"),
        EFFECT_USE("effect", "use"),
        EFFECT_REPLACE("effect", "replace"),
        EFFECT_SPLIT("effect", "split"),
        EFFECT_FROMNOW("effect", "fromNow"),
        EFFECT_UNTILNOW("effect", "untilNow"),
        EFFECT_DELETE("effect", "delete"),
        EFFECT_COPY("effect", "copy"),
        EFFECT_CLIP_BEGIN("effect", "clipBegin"),
        EFFECT_VIDEO_BEGIN("effect", "videoBegin"),
        EFFECT_CLIP_END("effect", "clipEnd"),
        EFFECT_VIDEO_END("effect", "videoEnd"),
        EFFECT_OBJECT("effect", "object"),
        EFFECT_MODE("effect", "mode"),
        EFFECT_OBJECT_APPLY("effect", "objectModify"),
        EFFECT_1_DEPTH_EFFECT("effect", "1depthEffect"),
        EFFECT_1_DEPTH_FACE_EFFECT("effect", "1depthFaceEffect"),
        EFFECT_ADJUST("effect", "adjust"),
        EFFECT_DESELECT(
            area = "effect",
            action = "deselect",
        ),
        EFFECT_ADJUST_APPLY(
            area = "effect",
            action = "adjustApply",
        ),

        /**
         * Transition
         */
        TRANSITION_DOWNLOAD("transition", "download"),
        TRANSITION_APPLY("transition", "apply"),
        TRANSITION_APPLY_ALL("transition", "applyToAll"),

        /**
         * Template
         */
        TEMPLATE_DOWNLOAD("template", "download"),
        TEMPLATE_USE("template", "use"),
        TEMPLATE_NOT_USE("template", "notUse"),
        TEMPLATE_APPLY("template", "apply"),
        TEMPLATE_EXPORT_START("template", "exportStart"),
        TEMPLATE_EXPORT_DONE("template", "exportDone"),
        TEMPLATE_EXPORT_CANCEL("template", "exportCancel"),
        TEMPLATE_EXPORT_BACKGROUND("template", "exportBackground"),
        TEMPLATE_EXPORT_RETRY("template", "exportRetry"),

        // 내보내기 완료 화면 확인 버튼
        TEMPLATE_EXPORT_DONE_BTN(
            area = "template",
            action = "exportDoneBtn",
        ),

        TEMPLATE_VIEW_TAP("template", "viewTap"),
        TEMPLATE_VIEW_SWIPE("template", "viewSwipe"),
        TEMPLATE_VIEW_SCHEME("template", "viewScheme"),
        TEMPLATE_SHARE_CLICK("template", "viewShare"),
        TEMPLATE_BANNER("template", "banner"),
        TEMPLATE_BANNER_VIEW("template", "bannerView"),

        TEMPLATE_TAB("template", "btnTab"),
        TEMPLATE_SAVE("template", "save"),
        TEMPLATE_LIKE("template", "like"),
        TEMPLATE_LIKE_CANCEL("template", "likeCancel"),
        TEMPLATE_EXPORT_SHARE("template", "share"),
        TEMPLATE_ENTRANCE("template", "entrance"),
        TEMPLATE_PROJECT_EDIT_SCHEME("template", "projectEditScheme"),

        TEMPLATE_VIEW_PROFILE("template", "viewProfile"),
        TEMPLATE_HASHTAG_TAP("template", "hashtagTap"),
        TEMPLATE_SPLASH("template", "splash"),
        TEMPLATE_LIKE_LIST_TAP("template", "likesListTap"),
        TEMPLATE_LIKE_LIST_CLOSE("template", "likesListClose"),
        TEMPLATE_TAG_LIST_MORE("template", "tagListMore"),

        // Template 기반 프로젝트 편집 페이지로 이동하는 이벤트
        PROJECT_EDIT_CLICK("template", "projectEditBtn"),

        TEMPLATE_TAG_VIEW_TAP("templateTag", "viewTap"),

        /**
         * Project
         */
        PROJECT_TAB("home", "projectBtn"),
        PROJECT_PROJECT_LIST("project", "projectBtn"),
        PROJECT_TEMPLATE_LIST("project", "templateBtn"),
        PROJECT_USER_PROJECT_TAP("project", "userProjectTap"),
        PROJECT_TEMPLATE_TAP("project", "templateTap"),
        PROJECT_USER_PROJECT_COPY("project", "userProjectCopy"),
        PROJECT_USER_PROJECT_RENAME("project", "userProjectRename"),
        PROJECT_USER_PROJECT_DELETE("project", "userProjectDelete"),
        PROJECT_TEMPLATE_COPY("project", "templateCopy"),
        PROJECT_TEMPLATE_RENAME("project", "templateRename"),
        PROJECT_TEMPLATE_DELETE("project", "templateDelete"),
        PROJECT_SAMPLE_PROJECT_TAP("project", "sampleProjectTap"),
        PROJECT_SAMPLE_PROJECT_EDIT("project", "sampleProjectEdit"),
        PROJECT_SAMPLE_PROJECT_DELETE("project", "sampleProjectDelete"),

        PROJECT_SAMPLE_PROJECT_EXPORT(
            area = "sampleProject",
            action = "export",
        ),

        PROJECT_EXPORT_START("project", "exportStart"),
        PROJECT_EXPORT_DONE("project", "exportDone"),
        PROJECT_EXPORT_CANCEL("project", "exportCancel"),
        PROJECT_EXPORT_RATIO("project", "exportRatio"),
        PROJECT_EXPORT_BACKGROUND("project", "exportBackground"),

        PROJECT_EXPORT_RETRY("project", "exportRetry"),

        PROJECT_EXPORT_TTS("project", "exportTts"),
        PROJECT_EXPORT_FPS("project", "exportFps"),

        PROJECT_EXPORT_VOICE_CHANGE(
            area = "project",
            action = "exportVoiceChange",
        ),

        /**
         * Epidemic
         */
        PROJECT_EPIDEMIC_POPUP(
            area = "project",
            action = "epidemicPopup",
        ),


        /**
         * Home Undergate
         */
        HOME_ENTRANCE("home", "entrance"),

        HOME_SHORTCUT("home", "shortCut"),

        HOME_TEXT_NOTICE_BANNER_VIEW(
            area = "home",
            action = "textNoticeBannerView",
        ),
        HOME_TEXT_NOTICE_BANNER(
            area = "home",
            action = "textNoticeBanner",
        ),

        /**
         * Cartoon
         */
        CARTOON_CLICK(
            area = "cartoon",
            action = "btnTab",
        ),

        /**
         * Music
         */
        MUSIC_MARK_CLICK(
            area = "musicMark",
            action = "btnTab",
        ),
        MUSIC_MARK_USE(
            area = "musicMark",
            action = "use",
        ),

        MUSIC_SPEED_APPLY(
            area = "musicSpeed",
            action = "apply",
        ),

        /**
         * PIP
         */
        PIP_BLENDING_APPLY(
            area = "pipBlending",
            action = "apply",
        ),

        PIP_BLENDING_APPLY_ALL(
            area = "pipBlending",
            action = "applyToAll",
        ),

        // pipMenus
        PIP_USE(
            area = "pip",
            action = "use",
        ),
        PIP_SPLIT(
            area = "pip",
            action = "split",
        ),
        PIP_REVERSE(
            area = "pip",
            action = "reverse",
        ),
        PIP_FROMNOW(
            area = "pip",
            action = "fromNow",
        ),
        PIP_UNTILNOW(
            area = "pip",
            action = "untilNow",
        ),
        PIP_MASK(
            area = "pip",
            action = "mask",
        ),
        PIP_ANIMATION(
            area = "pip",
            action = "animation",
        ),
        PIP_SPEED(
            area = "pip",
            action = "speed",
        ),
        PIP_VOLUME(
            area = "pip",
            action = "volume",
        ),
        PIP_ADJUST(
            area = "pip",
            action = "adjust",
        ),
        PIP_ROTATE(
            area = "pip",
            action = "rotate",
        ),
        PIP_FILTER(
            area = "pip",
            action = "filter",
        ),
        PIP_BLENDING(
            area = "pip",
            action = "blending",
        ),
        PIP_OPACITY(
            area = "pip",
            action = "opacity",
        ),
        PIP_REPLACE(
            area = "pip",
            action = "replace",
        ),
        PIP_COPY(
            area = "pip",
            action = "copy",
        ),
        PIP_DELETE(
            area = "pip",
            action = "delete",
        ),
        PIP_CROP(
            area = "pip",
            action = "crop",
        ),
        PIP_ARRANGE(
            area = "pip",
            action = "arrange",
        ),
        PIP_CLIP_BEGIN(
            area = "pip",
            action = "clipBegin",
        ),
        PIP_VIDEO_BEGIN(
            area = "pip",
            action = "videoBegin",
        ),
        PIP_CLIP_END(
            area = "pip",
            action = "clipEnd",
        ),
        PIP_VIDEO_END(
            area = "pip",
            action = "videoEnd",
        ),

        // pipOpacity
        PIP_OPACITY_APPLY(
            area = "pipOpacity",
            action = "apply",
        ),
        PIP_OPACITY_APPLY_ALL(
            area = "pipOpacity",
            action = "applyToAll",
        ),

        // pipMask
        PIP_MASK_APPLY(
            area = "pipMask",
            action = "apply",
        ),

        // pipRotate
        PIP_ROTATE_APPLY(
            area = "rotate",
            action = "apply",
        ),
        PIP_ROTATE_APPLY_ALL(
            area = "rotate",
            action = "applyToAll",
        ),

        // Pip Chromakey
        PIP_CHROMAKEY_CLICK(
            area = "pipChromakey",
            action = "btnTab",
        ),

        PIP_CHROMAKEY_APPLY(
            area = "pipChromakey",
            action = "apply",
        ),

        PIP_CHROMAKEY_RESET(
            area = "pipChromakey",
            action = "reset",
        ),

        // pip 키프레임
        PIP_ADD_KEYFRAME("pipKeyframe", "addKeyframe"),
        PIP_DELETE_KEYFRAME("pipKeyframe", "deleteKeyframe"),

        PIP_MOTION_DOWNLOAD(
            area = "pipAnimation",
            action = "download",
        ),

        PIP_MOTION_USE(
            area = "pipAnimation",
            action = "use",
        ),

        // SETTING_ACTIVITY
        SETTING_WATERMARK("setting", "watermark"),
        SETTING_HELP_CLICK("setting", "help"),
        SETTING_PRIVACY_CLICK("setting", "privacyPolicy"),
        SETTING_TERM_CLICK("setting", "termsOfUse"),
        SETTING_OPENSOURCE_CLICK("setting", "openSourceLicense"),
        SETTING_LOCAL_PUSH("setting", "localPush"),
        SETTING_HELP_TUTORIAL_TAB("setting", "helpTutorialTab"),
        SETTING_HELP_FAQ_TAB("setting", "helpFaqTab"),
        SETTING_FEEDBACK_MAIL("setting", "feedbackMail"),

        //StockMedia
        STOCK_CATEGORY_CLICK("stock", "category"),
        STOCK_DOWNLOAD("stock", "download"),
        STOCK_USE("stock", "use"),
        STOCK_TAP("stock", "stockTap"),

        //Giphy
        GIPHY_USE("giphy", "use"),
        GIPHY_SEARCH("giphy", "search"),

        // MainEdit Giphy
        GIPHY_EDIT("giphy", "edit"),

        //giphyEdit
        GIPHY_SPLIT("giphy", "split"),
        GIPHY_FORMNOW("giphy", "fromNow"),
        GIPHY_UNTILNOW("giphy", "untilNow"),
        GIPHY_DELETE("giphy", "delete"),
        GIPHY_COPY("giphy", "copy"),
        GIPHY_CLIP_BEGIN("giphy", "clipBegin"),
        GIPHY_VIDEO_BEGIN("giphy", "videoBegin"),
        GIPHY_CLIP_END("giphy", "clipEnd"),
        GIPHY_VIDEO_END("giphy", "videoEnd"),

        GIPHY_1_DEPTH_GIPHY("giphy", "1depthGiphyBtn"),

        GIPHY_ANIMATION_CLICK("giphyAnimation", "btnTab"),
        GIPHY_ANIMATION_USE("giphyAnimation", "use"),

        // Giphy Chromakey
        GIPHY_CHROMAKEY_CLICK(
            area = "giphyChromakey",
            action = "btnTab",
        ),
        GIPHY_CHROMAKEY_APPLY(
            area = "giphyChromakey",
            action = "apply",
        ),
        GIPHY_CHROMAKEY_RESET(
            area = "giphyChromakey",
            action = "reset",
        ),


        // giphy 키프레임
        GIPHY_ADD_KEYFRAME("giphyKeyframe", "addKeyframe"),
        GIPHY_DELETE_KEYFRAME("giphyKeyframe", "deleteKeyframe"),


        TRACK_MOTION_DOWNLOAD("animation", "download"),
        TRACK_MOTION_USE("animation", "use"),

        // Mosaic
        MOSAIC_USE("mosaic", "use"),

        // MainMenu edit
        MOSAIC_EDIT("mosaic", "edit"),

        // MosaicEdit
        MOSAIC_SPLIT("mosaic", "split"),
        MOSAIC_FROMNOW("mosaic", "fromNow"),
        MOSAIC_UNTILNOW("mosaic", "untilNow"),
        MOSAIC_DELETE("mosaic", "delete"),
        MOSAIC_COPY("mosaic", "copy"),

        // Mosaic keyframe
        MOSAIC_ADD_KEYFRAME("mosaic", "addKeyframe"),
        MOSAIC_DELETE_KEYFRAME("mosaic", "deleteKeyframe"),

        MOSAIC_CLIP_BEGIN("mosaic", "clipBegin"),
        MOSAIC_VIDEO_BEGIN("mosaic", "videoBegin"),
        MOSAIC_CLIP_END("mosaic", "clipEnd"),
        MOSAIC_VIDEO_END("mosaic", "videoEnd"),

        MOSAIC_1_DEPTH_MOSAIC("mosaic", "1depthMosaic"),

        TEMPLATE_EDITOR_VIEW_TAP(
            area = "templateEditor",
            action = "viewTap",
        ),

        TEMPLATE_EDITOR_REPORT(
            area = "templateEditor",
            action = "report",
        ),

        BLANK_IMPORT("blank", "import"),

        BLANK_REPLACE("blank", "replace"),


        // Server Push
        SERVER_PUSH_RECEIVE(
            area = "serverPush",
            action = "receive",
        ),
        SERVER_PUSH_MESSAGE_TAP(
            area = "serverPush",
            action = "messageTap",
        ),

        // Local Push
        LOCAL_PUSH_RECEIVE(
            area = "localPush",
            action = "receive",
        ),
        LOCAL_PUSH_MESSAGE_TAP(
            area = "localPush",
            action = "messageTap",
        ),

        // Epidemic Music
        MUSIC_EPIDEMIC_GUIDE(
            area = "music",
            action = "epidemicGuide",
        ),

        MUSIC_BANNER(
            area = "music",
            action = "banner",
        ),

        MUSIC_BANNER_VIEW(
            area = "music",
            action = "bannerView",
        ),

        // Music Trim
        MUSIC_TRIM(
            area = "music",
            action = "trim",
        ),

        /**
         * Music Edit Menus.
         */

        // Music segmentation
        MUSIC_SPLIT(
            area = "music",
            action = "split",
        ),
        MUSIC_FROMNOW(
            area = "music",
            action = "fromNow",
        ),
        MUSIC_UNTILNOW(
            area = "music",
            action = "untilNow",
        ),
        MUSIC_SPEED(
            area = "music",
            action = "speed",
        ),
        MUSIC_DELETE(
            area = "music",
            action = "delete",
        ),
        MUSIC_COPY(
            area = "music",
            action = "copy",
        ),
        MUSIC_CLIP_BEGIN(
            area = "music",
            action = "clipBegin",
        ),
        MUSIC_VIDEO_BEGIN(
            area = "music",
            action = "videoBegin",
        ),
        MUSIC_CLIP_END(
            area = "music",
            action = "clipEnd",
        ),
        MUSIC_VIDEO_END(
            area = "music",
            action = "videoEnd",
        ),
        MUSIC_VOLUME(
            area = "music",
            action = "volume",
        ),
        MUSIC_FADE(
            area = "music",
            action = "fade",
        ),

        /**
         * Adjust.
         */
        ADJUST_APPLY(
            area = "adjust",
            action = "apply",
        ),

        ADJUST_APPLY_TO_ALL(
            area = "adjust",
            action = "applyToAll",
        ),

        ADJUST_RESET(
            area = "adjust",
            action = "reset",
        ),

        PIP_ADJUST_APPLY(
            area = "adjust",
            action = "apply",
        ),

        PIP_ADJUST_APPLY_TO_ALL(
            area = "adjust",
            action = "applyToAll",
        ),

        PIP_ADJUST_RESET(
            area = "adjust",
            action = "reset",
        ),

        SCHEME_HOME(
            area = "scheme",
            action = "home",
        ),

        SCHEME_TEMPLATE(
            area = "scheme",
            action = "template",
        ),

        SCHEME_SAMPLE(
            area = "scheme",
            action = "sample",
        ),

        SCHEME_NEW_PROJECT(
            area = "scheme",
            action = "newProject",
        ),

        SCHEME_MUSIC(
            area = "scheme",
            action = "music",
        ),

        SCHEME_BLANK(
            area = "scheme",
            action = "blank",
        ),

        SCHEME_SAMPLE_LANDING(
            area = "scheme",
            action = "sample",
        ),

        SCHEME_WEBVIEW(
            area = "scheme",
            action = "webview",
        ),

        SCHEME_STORE(
            area = "scheme",
            action = "store",
        ),

        SCHEME_HELP_FAQ_MAIL(
            area = "scheme",
            action = "helpFaqMail",
        ),

        FACEBOOK_LAUNCH(
            area = "facebook",
            action = "launch",
        ),

        FACEBOOK_CANCEL(
            area = "facebook",
            action = "cancel",
        ),

        FACEBOOK_EXPORT(
            area = "facebook",
            action = "export",
        ),

        SOUNDMENU_RECORD(
            area = "soundmenu",
            action = "record",
        ),

        SOUNDMENU_1_DEPTH_MUSIC(
            area = "soundmenu",
            action = "1depthMusic",
        ),

        SOUNDMENU_1_DEPTH_EFFECT(
            area = "soundmenu",
            action = "1depthEffect",
        ),

        SOUNDMENU_1_DEPTH_EXTRACT(
            area = "soundmenu",
            action = "1depthExtract",
        ),

        RECORD_APPLY(
            area = "record",
            action = "apply",
        ),

        RECORD_RESET(
            area = "record",
            action = "reset",
        ),

        MOVE_FRAME_PREV(
            area = "move",
            action = "framePrev",
        ),

        MOVE_FRAME_NEXT(
            area = "move",
            action = "frameNext",
        ),

        MOVE_CLIP_PREV(
            area = "move",
            action = "clipPrev",
        ),

        MOVE_CLIP_NEXT(
            area = "move",
            action = "clipNext",
        ),

        IMPORT_NEXT(
            area = "import",
            action = "next",
        ),

        IMPORT_CANCEL(
            area = "import",
            action = "cancel",
        ),

        TIMELINE_LONGPRESS(
            area = "timeline",
            action = "longPress",
        ),

        TIMELINE_EXPAND_ON(
            area = "timeline",
            action = "expandOn",
        ),

        TIMELINE_EXPAND_OFF(
            area = "timeline",
            action = "expandOff",
        ),

        TIMELINE_OBJECT_TAP(
            area = "timeline",
            action = "objectTap",
        ),

        STYLE_DOWNLOAD(
            area = "style",
            action = "download",
        ),

        STYLE_APPLY(
            area = "style",
            action = "apply",
        ),

        STYLE_SAVE_NEW(
            area = "style",
            action = "saveNew",
        ),

        STYLE_CLIP_DURATION(
            area = "style",
            action = "clipDuration",
        ),

        STYLE_SELECT(
            area = "style",
            action = "select",
        ),

        STYLE_CANCEL(
            area = "style",
            action = "cancel",
        ),

        STYLE_OUTRO_EXCLUDE(
            area = "style",
            action = "outroExclude",
        ),

        STYLE_CATEGORY(
            area = "style",
            action = "category",
        ),

        DEVICE_LEVEL(
            area = "launch",
            action = "deviceLevel",
        ),

        DEVICE_LEVEL_STATUS(
            area = "exe",
            action = "settingstatus",
        ),


        /**
         * HelpActivity
         */
        HOME_HELP_BTN(
            area = "home",
            action = "helpBtn",
        ),
        HOME_HELP_TUTORIAL_TAB(
            area = "home",
            action = "helpTutorialTab",
        ),
        HOME_HELP_FAQ_TAB(
            area = "home",
            action = "helpFaqTab",
        ),

        MAIN_HELP_BTN(
            area = "main",
            action = "helpBtn",
        ),
        MAIN_HELP_TUTORIAL_TAB(
            area = "main",
            action = "helpTutorialTab",
        ),
        MAIN_HELP_FAQ_TAB(
            area = "main",
            action = "helpFaqTab",
        ),

        MAIN_EXPORTSET_RESOLUTION(
            area = "main",
            action = "exportSet",
        ),

        SCHEME_TEMPLATE_TAG(
            area = "scheme",
            action = "templateTag",
        ),

        GALLERY_SHARE_LAUNCH(
            area = "galleryShare",
            action = "launch",
        ),

        /**
         * EpidemicTab
         */

        EPIDEMIC_MANAGE_ACCOUNT(
            area = "epidemic",
            action = "manageAccount",
        ),

        EPIDEMIC_ADD_ACCOUNT(
            area = "epidemic",
            action = "addAccount",
        ),

        EPIDEMIC_EXPORT_VIDEO(
            area = "epidemic",
            action = "exportVideo",
        ),

        /**
         * Project Export Favorite Package
         */
        PROJECT_FAVORITE_APPLY(
            area = "favorite",
            action = "apply",
        ),
        PROJECT_FAVORITE_DOWNLOAD(
            area = "favorite",
            action = "download",
        ),
        PROJECT_FAVORITE_STORE_BTN(
            area = "favorite",
            action = "storeBtn",
        ),
        /**
         * Store
         */

        STORE_PACKAGE_END_FAVORITE_TAP(
            area = "packageEnd",
            action = "favoriteTap",
        ),

        STORE_PACKAGE_END_USE_TAP(
            area = "packageEnd",
            action = "usenowTap",
        ),

        STORE_PACKAGE_END_STORE_BTN_TAP(
            area = "packageEnd",
            action = "storeBtn",
        ),

        STORE_FAVORITE_COUNT(
            area = "favoriteList",
            action = "packageCount",
        ),
        STORE_FAVORITE_CLOSE(
            area = "favoriteList",
            action = "closeTap",
        ),

        STORE_BTN(
            area = "store",
            action = "btnTap",
        ),

        STORE_FAVORITE_LIST_TAP(
            area = "store",
            action = "favoriteListTap",
        ),

        STORE_MAIN_PACKAGE_SEE_ALL(
            area = "store",
            action = "packageSeeAll",
        ),

        STORE_MAIN_PACKAGE_TAP(
            area = "store",
            action = "packageTap",
        ),

        STORE_POPUP_VIEW(
            area = "store",
            action = "popupView",
        ),

        TEXT_CATEGORY("text", "category"),
        TEXT_1_DEPTH_TEXT("text", "1depthTextBtn"),

        STICKER_CATEGORY("sticker", "category"),
        STICKER_1_DEPTH_STICKER("sticker", "1depthStickerBtn"),

        FILTER_CATEGORY("filter", "category"),

        PROJECT_MAIN_STORE_BTN("main", "storeBtn"),

        STORE_PACKAGE_END_RECOMMEND_TAP("packageEnd", "recommendTap"),

        SOUNDMENU_STORE_BTN("soundmenu", "storeBtn"),

        /**
         * MainEdit Cover menu
         */
        COVER_SAVE("cover", "save"),

        COVER_TEMPLATE_BTN("cover", "templateBtn"),
        COVER_TEMPLATE_TAP("cover", "templateTap"),
        COVER_TEMPLATE_APPLY("cover", "templateApply"),

        COVER_TEXT_BTN("cover", "textBtn"),
        COVER_TEXT_CATEGORY("cover", "textCategory"),
        COVER_TEXT_CHARACTER_TAP("cover", "textCharacterTap"),
        COVER_TEXT_CHARACTER_APPLY("cover", "textCharacterApply"),

        COVER_STICKER_BTN("cover", "stickerBtn"),
        COVER_STICKER_TAP("cover", "stickerTap"),
        COVER_STICKER_APPLY("cover", "stickerApply"),

        COVER_FRAME_BTN("cover", "frameBtn"),
        COVER_FRAME_TAP("cover", "frameTap"),
        COVER_FRAME_APPLY("cover", "frameApply"),
        COVER_ADD_PHOTO_BTN("cover", "addphotoBtn"),
        COVER_FRAME_DESELECT("cover", "frameDeselect"),

        /**
         * Text to Speech Menus.
         */

        TTS_BTN(
            area = "textTts",
            action = "btnTab",
        ),
        TTS_DOWNLOAD(
            area = "textTts",
            action = "download",
        ),
        TTS_USE(
            area = "textTts",
            action = "use",
        ),
        TTS_ERROR_BANNED_WORDS(
            area = "textTts",
            action = "errorBannedWords",
        ),
        TTS_CANCEL(
            area = "textTts",
            action = "cancel",
        ),
        TTS_INFO(
            area = "textTts",
            action = "info",
        ),
        TTS_INFO_MORE(
            area = "textTts",
            action = "infoMore",
        ),
        TTS_CLOVA_LOGO(
            area = "textTts",
            action = "clovaLogo",
        ),

        MUSIC_TTS_BTN(
            area = "musicTts",
            action = "btnTab",
        ),
        MUSIC_TTS_DOWNLOAD(
            area = "musicTts",
            action = "download",
        ),
        MUSIC_TTS_USE(
            area = "musicTts",
            action = "use",
        ),
        MUSIC_TTS_CANCEL(
            area = "musicTts",
            action = "cancel",
        ),
        MUSIC_TTS_INFO(
            area = "musicTts",
            action = "info",
        ),
        MUSIC_TTS_INFO_MORE(
            area = "musicTts",
            action = "infoMore",
        ),
        MUSIC_TTS_CLOVA_LOGO(
            area = "musicTts",
            action = "clovaLogo",
        ),

        ERROR_CRASH(
            area = "bas",
            action = "watchsticker",
        ),

        ERROR_GL_OOM(
            area = "err",
            action = "gloom",
        ),

        MEDIA_PICKER_ENTER(
            area = "mediaPicker",
            action = "enter",
        ),

        VOICE_CHANGE_CATEGORY(
            area = "voiceChange",
            action = "category",
        ),

        VOICE_CHANGE_DOWNLOAD(
            area = "voiceChange",
            action = "download",
        ),

        VOICE_CHANGE_USE(
            area = "voiceChange",
            action = "use",
        ),

        VOICE_CHANGE_APPLY_TO_ALL(
            area = "voiceChange",
            action = "applyToAll",
        ),

        MUSIC_VOICE_CHANGE_BTN_TAP(
            area = "musicVoiceChange",
            action = "btnTap",
        ),

        MUSIC_VOICE_CHANGE_CATEGORY(
            area = "musicVoiceChange",
            action = "category",
        ),

        MUSIC_VOICE_CHANGE_DOWNLOAD(
            area = "musicVoiceChange",
            action = "download",
        ),

        MUSIC_VOICE_CHANGE_USE(
            area = "musicVoiceChange",
            action = "use",
        ),

        MUSIC_VOICE_CHANGE_APPLY_TO_ALL(
            area = "musicVoiceChange",
            action = "applyToAll",
        ),

        PIP_VOICE_CHANGE_BTN_TAP(
            area = "pipVoiceChange",
            action = "btnTap",
        ),

        PIP_VOICE_CHANGE_CATEGORY(
            area = "pipVoiceChange",
            action = "category",
        ),

        PIP_VOICE_CHANGE_DOWNLOAD(
            area = "pipVoiceChange",
            action = "download",
        ),

        PIP_VOICE_CHANGE_USE(
            area = "pipVoiceChange",
            action = "use",
        ),

        PIP_VOICE_CHANGE_APPLY_TO_ALL(
            area = "pipVoiceChange",
            action = "applyToAll",
        ),

        ASSET_LOAD(
            area = "asset",
            action = "load",
        ),
        ;

        // Static-style holder so callers can write EventType.withMusicVariant(type, flag) without
        // an instance. It keeps no fields, so the helper's result depends only on its two
        // arguments and it can be called from any thread in any order.
        companion object {

            /**
             * 특정 EventType을 "음악 전용" 로그로 변환하는 유틸리티 함수.
             *
             * isMusic이 true일 경우, 지정된 EventType에 대응하는 음악 전용 EventType으로 변환하며,
             * 변환 대상이 아닌 경우에는 기존 타입을 그대로 반환합니다.
             *
             * ✔ 사용 예:
             * - TTS_USE → MUSIC_TTS_USE
             * - TTS_DOWNLOAD → MUSIC_TTS_DOWNLOAD
             *
             * @param eventType 변환을 시도할 원래 EventType
             * @param isMusic 음악 대상 여부 (true일 경우 변환 수행)
             * @return 변환된 EventType 또는 기존 EventType
             */
            fun withMusicVariant(eventType: EventType, isMusic: Boolean): EventType {
                // The result is built in two stages. The if yields either the mapped music
                // constant or null, and the elvis operator then replaces any null with the
                // original argument. Both isMusic == false and an unmapped type therefore return
                // eventType unchanged, and the function never returns null. Traces: (TTS_USE,
                // true) gives MUSIC_TTS_USE from the when, which is returned. (TTS_USE, false)
                // makes the if produce null, so the elvis returns TTS_USE. (FILTER_APPLY, true)
                // hits the else branch, producing null, so FILTER_APPLY is returned.
                return (if (isMusic) {
                    // The when is an expression over the enum with an else branch, so any constant
                    // not listed falls through to null and then back to the input. That includes
                    // the MUSIC_TTS_* constants themselves, so calling the function again on its
                    // own output returns the same constant. TTS_BTN and TTS_ERROR_BANNED_WORDS are
                    // not listed, so they come back unchanged even when isMusic is true, although
                    // MUSIC_TTS_BTN exists. A new text-to-speech constant that has a music twin
                    // needs its own branch here. Without one, the compiler raises no error and the
                    // text-area constant is logged.
                    when (eventType) {
                        // Each mapping keeps the action string and changes only the area. Here
                        // TTS_DOWNLOAD ("textTts", "download") becomes MUSIC_TTS_DOWNLOAD
                        // ("musicTts", "download"), so the receiving side sees the same action
                        // filed under the music area.
                        TTS_DOWNLOAD -> MUSIC_TTS_DOWNLOAD
                        // TTS_USE ("textTts", "use") becomes MUSIC_TTS_USE ("musicTts", "use").
                        // This is the usage example given in the function's own documentation.
                        TTS_USE -> MUSIC_TTS_USE
                        // TTS_CANCEL and MUSIC_TTS_CANCEL share the action "cancel". The branch
                        // switches only the area from "textTts" to "musicTts", matching the
                        // pattern of the branches above.
                        TTS_CANCEL -> MUSIC_TTS_CANCEL
                        // TTS_INFO maps to MUSIC_TTS_INFO, both with action "info". This branch is
                        // separate from the next one, so INFO and INFO_MORE each need their own
                        // entry.
                        TTS_INFO -> MUSIC_TTS_INFO
                        // TTS_INFO_MORE ("textTts", "infoMore") becomes MUSIC_TTS_INFO_MORE
                        // ("musicTts", "infoMore"). A when branch matches only its exact constant,
                        // so this value is never caught by the TTS_INFO branch above.
                        TTS_INFO_MORE -> MUSIC_TTS_INFO_MORE
                        // Final mapped pair: TTS_CLOVA_LOGO becomes MUSIC_TTS_CLOVA_LOGO, with the
                        // action string kept and the area set to "musicTts". This brings the table
                        // to six mapped constants. Every other input reaches the else branch below
                        // and returns unchanged.
                        TTS_CLOVA_LOGO -> MUSIC_TTS_CLOVA_LOGO
                        else -> null
                    }
                } else null) ?: eventType
            }
        }
    }
}
