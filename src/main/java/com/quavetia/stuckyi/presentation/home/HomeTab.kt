package com.quavetia.stuckyi.presentation.home

/**
 * The home tabs under the name some callers import; the enum is HomeViewModel.HomeTab.
 */
typealias HomeTab = HomeViewModel.HomeTab
