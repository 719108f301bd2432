package unnamed

import com.quavetia.stuckyi.presentation.home.HomeViewModel

/**
 * Posted on EventBus to ask the home screen to show one of its tabs.
 */
class HomeTabEvent(val tab: HomeViewModel.HomeTab)
