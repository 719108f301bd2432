/*
 * Which screen opened help; it selects analytics events and the feedback page stack.
 */
package com.quavetia.stuckyi.presentation.help

enum class EntryPoint {
    HOME, MAIN, SETTING
}
