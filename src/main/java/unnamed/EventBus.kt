package unnamed

object EventBus {
    private val subject = ys5.W0<Any>()

    /**
     * All events pass through one shared subject; observe yields only those of eventType.
     */
    fun <T> observe(eventType: Class<T>): Observable2<T> {
        return subject.ofType(eventType)
    }

    fun post(event: Any) {
        subject.publish(event)
    }
}
