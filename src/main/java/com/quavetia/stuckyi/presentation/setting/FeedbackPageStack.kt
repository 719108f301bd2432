/*
 * Parcelable record of the screen a feedback request came from, so it can travel in an intent
 * extra; each variant supplies a pageKey string.
 */
package com.quavetia.stuckyi.presentation.setting

import android.os.Parcelable
import com.quavetia.stuckyi.presentation.help.EntryPoint
import kotlinx.android.parcel.Parcelize

sealed class FeedbackPageStack : Parcelable {
    abstract val pageKey: String

    @Parcelize
    object Setting : FeedbackPageStack() {
        override val pageKey: String get() = "setting"
    }

    @Parcelize
    class Help(private val page: EntryPoint) : FeedbackPageStack() {
        override val pageKey: String
            get() = when (page) {
                EntryPoint.HOME -> "homeHelpFaq"
                EntryPoint.MAIN -> "mainHelpFaq"
                EntryPoint.SETTING -> "settingHelpFaq"
            }
    }

    @Parcelize
    class HelpScheme : FeedbackPageStack() {
        override val pageKey: String get() = ""
    }
}
