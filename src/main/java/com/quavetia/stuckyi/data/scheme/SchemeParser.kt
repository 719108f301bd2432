package com.quavetia.stuckyi.data.scheme

/**
 * Landing codes of the newproject/blank scheme (`?landing=<code>`) that the home screen's shortcut
 * buttons build. Style, text, effect and music are the codes HostSchemeRouter already reads; the
 * code names no value for cover, transition, TTS, animation and voice changer, so they take the
 * router's next free codes, in the order the home screen lists them.
 */
object SchemeParser {
    val LANDING_STYLE = HostSchemeRouter.One
    val LANDING_TEXT = HostSchemeRouter.textLandingPosition
    val LANDING_EFFECT = HostSchemeRouter.effectLandingPosition
    val LANDING_MUSIC = HostSchemeRouter.musicLandingPosition
    val LANDING_COVER = HostSchemeRouter.Eight
    val LANDING_TRANSITION = HostSchemeRouter.Nine
    val LANDING_TTS = HostSchemeRouter.Ten
    val LANDING_ANIMATION = HostSchemeRouter.Eleven
    val LANDING_VOICE_CHANGER = HostSchemeRouter.Twelve
}
