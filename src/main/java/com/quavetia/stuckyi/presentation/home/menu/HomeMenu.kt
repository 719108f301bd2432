package com.quavetia.stuckyi.presentation.home.menu

import com.quavetia.stuckyi.presentation.home.HomeViewModel

/**
 * The home tab menu entries; the enum is HomeViewModel.HomeTab.
 */
typealias HomeMenu = HomeViewModel.HomeTab
