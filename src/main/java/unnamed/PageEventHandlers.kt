/*
 * Registry filled at construction that maps the home and main activity resume and pause events to
 * TalkingData page-begin and page-end reporters.
 */
package unnamed

import javax.inject.Inject

class PageEventHandlers @Inject constructor() {

    private val handlers = mutableMapOf<EventTracker.EventType, (AnalyticsParam) -> Unit>()

    init {
        handlers[EventTracker.EventType.HOME_ACTIVITY_RESUME] = HomeResumeHandler::trackPageBegin
        handlers[EventTracker.EventType.HOME_ACTIVITY_PAUSE] = HomePauseHandler::trackPageEnd
        handlers[EventTracker.EventType.MAIN_ACTIVITY_RESUME] = MainResumeHandler::trackPageBegin
        handlers[EventTracker.EventType.MAIN_ACTIVITY_PAUSE] = MainPauseHandler::trackPageEnd
    }

    /**
     * Returns null for any event type not registered in init, so callers must handle a missing
     * handler.
     */
    fun getHandler(eventType: EventTracker.EventType): ((AnalyticsParam) -> Unit)? {
        return handlers[eventType]
    }
}
