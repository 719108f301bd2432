package unnamed

class PageEventHandlers {

    /**
     * Returns null from getHandler for any event type not registered in init, so callers must
     * handle unmapped events.
     */
    private val handlers = mutableMapOf<AnalyticsEvent.AnalyticsEventType, (AnalyticsParams) -> Unit>()

    init {
        handlers[AnalyticsEvent.AnalyticsEventType.HOME_ACTIVITY_RESUME] = HomeResumeHandler::trackPageBegin
        handlers[AnalyticsEvent.AnalyticsEventType.HOME_ACTIVITY_PAUSE] = HomePauseHandler::trackPageEnd
        handlers[AnalyticsEvent.AnalyticsEventType.MAIN_ACTIVITY_RESUME] = MainResumeHandler::trackPageBegin
        handlers[AnalyticsEvent.AnalyticsEventType.MAIN_ACTIVITY_PAUSE] = MainPauseHandler::trackPageEnd
    }

    fun getHandler(eventType: AnalyticsEvent.AnalyticsEventType): ((AnalyticsParams) -> Unit)? {
        return handlers[eventType]
    }
}
