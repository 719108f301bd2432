/*
 * Host names of app-scheme links from the help page, which HelpViewModel.handleDeepLink dispatches
 * on.
 */
package com.quavetia.stuckyi.presentation.help

enum class DeepLinkHost(val host: String) {
    SENDMAIL("sendMail"),
    SETTINGS("settings"),
    MUSIC("music"),
    EVENT("tabEvent")
}
