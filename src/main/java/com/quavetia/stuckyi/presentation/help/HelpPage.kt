/*
 * Pages a settings link's page parameter can open from help.
 */
package com.quavetia.stuckyi.presentation.help

enum class HelpPage(val page: String) {
    FEEDBACK("feedback"),
    ACCOUNT("copyrightAccount")
}
