/*
 * Turns an app-scheme URI into one SchemeAction, choosing the action by the URI's host and reading
 * only the query parameters that host needs. SchemeHandler builds it when the URI's scheme matches
 * its configured scheme. The caller context it receives (from, modal flag, title, store origin,
 * TTS-menu origin) is copied into some of the actions. Parsing runs once, in the action
 * initializer, so the result stays fixed for the object's life. Numeric query values are accepted
 * only as plain digit strings and otherwise become null. The companion names the numeric landing
 * codes as constants and getters.
 */
package com.quavetia.stuckyi.data.scheme

import android.net.Uri

class HostSchemeRouter(
    val uri: Uri,
    private var from: String?,
    private val forceModal: Boolean,
    private val title: String?,
    private val fromStore: Boolean,
    private val isFromTtsMenuClick: Boolean
) : SchemeSource {

    /**
     * Runs at construction, after the constructor properties are set. A missing, blank or unknown
     * host yields SchemeAction.NULL, and every branch builds a new action, so this is never null.
     */
    override val action: SchemeAction = parseAction(uri)

    companion object {
        // Matches one or more ASCII digits only. Values such as "-5", "+5", " 5", "5.0" and "" are
        // rejected before toInt/toLong and become null.
        private val hostPattern = Regex(pattern = "^[0-9]+$")

        // Plain numeric aliases that the landing values below are defined through; for example,
        // stickerLandingPosition is Two, which is 2.
        val One = 1
        val Two = 2
        val Three = 3
        val Four = 4
        val Five = 5
        val Six = 6
        val Seven = 7
        val Eight = 8
        val Nine = 9
        val Ten = 10
        val Eleven = 11
        val Twelve = 12
        val Thirteen = 13
        val Fourteen = 14
        val Fifteen = 15

        // The landing codes of the editor menus that store items open (style is One: Splash).
        val stickerLandingPosition = Two
        val textLandingPosition = Three
        val effectLandingPosition = Four
        val filterLandingPosition = Five
        val musicLandingPosition = Six
        // Stock is 7. categoryLanding() and BRIDGE.id both read this value, so changing it moves
        // both.
        val stockLandingPosition = Seven

        /** The landing code of a scheme that opens the stock (bridge) category of the media picker. */
        fun categoryLanding(): Int = stockLandingPosition

        // The landings a favourites tab resolves itself: a sticker pack by its item ids, an effect
        // package holding the content id, a filter holding it.
        val EFFECT_PACK = stickerLandingPosition
        // Like EFFECT_PACK, these alias landing positions rather than adding codes. EFFECT_PACK is
        // 2 and EFFECT is 4. TEXT_EFFECT is 5, the filter code, not the text code 3.
        val EFFECT = effectLandingPosition
        val TEXT_EFFECT = filterLandingPosition

        /** The "landingType" codes that open the picker for a new project (with preview) or a blank one. */
        fun newProjectLanding(): Int = Twelve
        fun blankProjectLanding(): Int = Thirteen
    }

    /** The stock (bridge) host: schemes landing on the stock list. */
    object BRIDGE {
        /**
         * A getter, so the value is read from stockLandingPosition (7) on each access instead of
         * being stored.
         */
        val id: Int
            get() = stockLandingPosition
    }

    private fun parseAction(uri: Uri): SchemeAction {
        // On a non-null host, let yields true or false, never null. Only a missing host takes the
        // NULL branch here; a blank host falls through to the inner when and reaches its else.
        return when (uri.host?.let { it.isBlank() }) {
            null -> SchemeAction.NULL()
            else -> when (uri.host) {
                "newproject" -> {
                    // landing, categoryId, contentId and stockId each become null when absent or
                    // not all digits. MoveNewProject receives those nulls rather than defaults.
                    val landing = uri.getQueryParameter("landing")
                        ?.takeIf { hostPattern.matches(it) }
                        ?.toInt()
                    val categoryId = uri.getQueryParameter("categoryId")
                        ?.takeIf { hostPattern.matches(it) }
                        ?.toLong()
                    val contentId = uri.getQueryParameter("contentId")
                        ?.takeIf { hostPattern.matches(it) }
                        ?.toLong()
                    // Reads the same contentId parameter a second time. "12" gives contentId 12
                    // and a null list. "12,34" fails the digit pattern, so contentId is null, and
                    // the list is [12, 34]. Non-digit items are dropped: "12,ab" gives [12], and
                    // "," gives an empty list.
                    val contentIdList = uri.getQueryParameter("contentId")
                        ?.takeIf { it.contains(",") }
                        ?.split(",")
                        ?.filter { hostPattern.matches(it) }
                        ?.map { it.toLong() }
                    // Passed through as raw text, with no pattern check.
                    val coverContentType = uri.getQueryParameter("coverContentType")
                    val stockId = uri.getQueryParameter("stockId")
                        ?.takeIf { hostPattern.matches(it) }
                        ?.toLong()
                    // This host copies both the caller's fromStore and from into the action.
                    SchemeAction.MoveNewProject(
                        landing = landing,
                        categoryId = categoryId,
                        contentId = contentId,
                        contentIdList = contentIdList,
                        fromStore = fromStore,
                        from = from,
                        coverContentType = coverContentType,
                        stockId = stockId
                    )
                }
                "template" -> {
                    // The presence of the tagId name picks the branch, not its value. "?tagId=" or
                    // "?tagId=x" still builds MoveTemplateTag with a null id, and every other
                    // template parameter is ignored.
                    if (uri.queryParameterNames.contains("tagId")) {
                        val tagId = uri.getQueryParameter("tagId")
                            ?.takeIf { hostPattern.matches(it) }
                            ?.toLong()
                        SchemeAction.MoveTemplateTag(tagId, from)
                    } else {
                        val categoryId = uri.getQueryParameter("categoryId")
                            ?.takeIf { hostPattern.matches(it) }
                            ?.toLong()
                        val contentId = uri.getQueryParameter("contentId")
                            ?.takeIf { hostPattern.matches(it) }
                            ?.toLong()
                        val resourceData = uri.getQueryParameter("resourceData")
                        val caller = uri.getQueryParameter("caller")
                        // getBooleanQueryParameter returns the caller's forceModal when the name
                        // is absent. Otherwise it is false only for "false" or "0" (ignoring
                        // case), so "isModal=no" means true.
                        val isModal = uri.getBooleanQueryParameter("isModal", forceModal)
                        // The same boolean rule applies, with false as the default.
                        val picker = uri.getBooleanQueryParameter("picker", false)
                        SchemeAction.MoveTemplate(categoryId, contentId, resourceData, caller, picker, isModal, from)
                    }
                }
                "sample" -> {
                    val contentId = uri.getQueryParameter("contentId")
                        ?.takeIf { hostPattern.matches(it) }
                        ?.toLong()
                    SchemeAction.MoveSample(contentId)
                }
                "loadProject" -> {
                    // Unlike the numeric ids elsewhere, this contentId is the raw string with no
                    // pattern check, so any text or null reaches the action.
                    val contentId = uri.getQueryParameter("contentId")
                    SchemeAction.MovePushLoadProject(contentId)
                }
                "loadTemplate" -> {
                    // The same raw, unchecked string handling as loadProject.
                    val contentId = uri.getQueryParameter("contentId")
                    SchemeAction.MovePushLoadTemplate(contentId)
                }
                "home" -> {
                    // Ignores every query parameter.
                    SchemeAction.MoveHome()
                }
                "blank" -> {
                    // Handles the same parameters as newproject, plus a digits-only duration; a
                    // missing or non-numeric duration becomes null.
                    val duration = uri.getQueryParameter("duration")
                        ?.takeIf { hostPattern.matches(it) }
                        ?.toLong()
                    val landing = uri.getQueryParameter("landing")
                        ?.takeIf { hostPattern.matches(it) }
                        ?.toInt()
                    val categoryId = uri.getQueryParameter("categoryId")
                        ?.takeIf { hostPattern.matches(it) }
                        ?.toLong()
                    val contentId = uri.getQueryParameter("contentId")
                        ?.takeIf { hostPattern.matches(it) }
                        ?.toLong()
                    val contentIdList = uri.getQueryParameter("contentId")
                        ?.takeIf { it.contains(",") }
                        ?.split(",")
                        ?.filter { hostPattern.matches(it) }
                        ?.map { it.toLong() }
                    val coverContentType = uri.getQueryParameter("coverContentType")
                    val stockId = uri.getQueryParameter("stockId")
                        ?.takeIf { hostPattern.matches(it) }
                        ?.toLong()
                    SchemeAction.MoveBlankProject(
                        duration = duration,
                        landing = landing,
                        categoryId = categoryId,
                        contentId = contentId,
                        contentIdList = contentIdList,
                        fromStore = fromStore,
                        from = from,
                        coverContentType = coverContentType,
                        stockId = stockId
                    )
                }
                "music" -> {
                    val tabId = uri.getQueryParameter("tabId")
                        ?.takeIf { hostPattern.matches(it) }
                        ?.toLong()
                    SchemeAction.MoveMusicTab(tabId)
                }
                "store" -> {
                    // groupId and packId are checked separately, so one can be null while the
                    // other is set.
                    val groupId = uri.getQueryParameter("groupId")
                        ?.takeIf { hostPattern.matches(it) }
                        ?.toLong()
                    val packId = uri.getQueryParameter("packId")
                        ?.takeIf { hostPattern.matches(it) }
                        ?.toLong()
                    SchemeAction.MoveStore(groupId, packId, from)
                }
                "sampleLanding" -> {
                    // Reads no contentId list, and unlike newproject passes neither fromStore nor
                    // from.
                    val sampleId = uri.getQueryParameter("sampleId")
                        ?.takeIf { hostPattern.matches(it) }
                        ?.toLong()
                    val landing = uri.getQueryParameter("landing")
                        ?.takeIf { hostPattern.matches(it) }
                        ?.toInt()
                    val categoryId = uri.getQueryParameter("categoryId")
                        ?.takeIf { hostPattern.matches(it) }
                        ?.toLong()
                    val contentId = uri.getQueryParameter("contentId")
                        ?.takeIf { hostPattern.matches(it) }
                        ?.toLong()
                    SchemeAction.MoveSampleLanding(
                        sampleId = sampleId,
                        landing = landing,
                        categoryId = categoryId,
                        contentId = contentId
                    )
                }
                "webview" -> {
                    val url = uri.getQueryParameter("url")
                    val isModal = uri.getBooleanQueryParameter("isModal", forceModal)
                    // An absent type falls back to the InApp type's string. A present type is
                    // passed as given, with no check, and url may be null.
                    val type = uri.getQueryParameter("type") ?: SchemeAction.MoveWebView.WebViewType.InApp.type
                    SchemeAction.MoveWebView(url = url, from = from, isModal = isModal, title = title, type = type)
                }
                "editProject" -> {
                    val landing = uri.getQueryParameter("landing")
                        ?.takeIf { hostPattern.matches(it) }
                        ?.toInt()
                    val categoryId = uri.getQueryParameter("categoryId")
                        ?.takeIf { hostPattern.matches(it) }
                        ?.toLong()
                    val contentId = uri.getQueryParameter("contentId")
                        ?.takeIf { hostPattern.matches(it) }
                        ?.toLong()
                    val contentIdList = uri.getQueryParameter("contentId")
                        ?.takeIf { it.contains(",") }
                        ?.split(",")
                        ?.filter { hostPattern.matches(it) }
                        ?.map { it.toLong() }
                    // The modal flag here comes from isFromTtsMenuClick, applied through
                    // setForceModal after construction, not from forceModal or an isModal
                    // parameter. This host copies fromStore but not from.
                    SchemeAction.MoveEditProjectMenu(
                        landing = landing,
                        categoryId = categoryId,
                        contentId = contentId,
                        contentIdList = contentIdList,
                        fromStore = fromStore
                    ).apply { setForceModal(isFromTtsMenuClick) }
                }
                else -> {
                    // Any host not listed above, including a blank one, yields NULL.
                    SchemeAction.NULL()
                }
            }
        }
    }
}
