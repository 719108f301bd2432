/*
 * Forwards analytics events to two handler registries, the Artis container and the TalkingData
 * container, once init() has started the TalkingData SDK with values from a properties file.
 * logEvent drops every event until init() has run, then looks up a handler for the event type in
 * each registry, Artis first. A registry with no handler for that type is skipped, and an
 * IllegalArgumentException from a handler is logged as a warning instead of being thrown.
 * readValue turns a stored property string into the requested type.
 */
package unnamed

import android.util.Log
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.analytics.artis.ArtisExecutorContainer
import com.tendcloud.tenddata.TalkingDataSDK
import kotlin.reflect.cast
import javax.inject.Inject

class AnalyticsDispatcher @Inject constructor() : EventTracker {
    private val properties = PropertyLoader("china.properties")
    /**
     * Stays false until init() runs; logEvent checks it before any handler lookup.
     */
    private var initialized = false

    @Inject
    lateinit var artisExecutorContainer: ArtisExecutorContainer

    @Inject
    lateinit var talkingDataExecutorContainer: PageEventHandlers

    private fun dispatchArtis(eventType: EventTracker.EventType, param: AnalyticsParam) {
        // A missing handler is not an error; that registry is skipped for this event.
        val execute = artisExecutorContainer.findHandler(eventType)
            ?: return

        // Only IllegalArgumentException is caught, so any other exception reaches logEvent's
        // caller and the TalkingData dispatch for that event does not run.
        try {
            execute(param)
        } catch (e: IllegalArgumentException) {
            Log.w("ANALYTICS", "Artis analytic execute exception: eventType = $eventType, param = $param", e)
        }
    }

    private fun dispatchTalkingData(eventType: EventTracker.EventType, param: AnalyticsParam) {
        val execute = talkingDataExecutorContainer.getHandler(eventType)
            ?: return

        try {
            execute(param)
        } catch (e: IllegalArgumentException) {
            Log.w("ANALYTICS", "TalkingData analytic execute exception: eventType = $eventType, param = $param", e)
        }
    }

    override fun logEvent(eventType: EventTracker.EventType, param: AnalyticsParam) {
        if (!initialized) return

        dispatchArtis(eventType, param)
        dispatchTalkingData(eventType, param)
    }

    fun init() {
        // The flag is set before SDK setup, so logEvent forwards events even if a later step in
        // this method throws.
        initialized = true

        TalkingDataSDK.setVerboseLogDisable()

        val context = StuckyiApplication.getContext()
        // readValue returns null for a missing or empty key, and that null is passed on to
        // TalkingDataSDK.init.
        val appId = properties.readValue<String>("talkingData.id")
        val market = properties.readValue<String>("market")
        val channelId = ""

        TalkingDataSDK.init(context, appId, market, channelId)
        TalkingDataSDK.setReportUncaughtExceptions(true)
    }
}

/** Reads a property and converts it to the requested type; a missing or empty value yields null. */
private inline fun <reified T : Any> PropertyLoader.readValue(key: String): T? {
    val value = properties[key]
    // Empty values are treated as absent, so no conversion below ever sees an empty string.
    if (value.isNullOrEmpty()) return null
    // The branch is chosen by the reified type; for example, "42" read as Int gives 42, while a
    // non-numeric value read as Long or Int throws NumberFormatException.
    return when (T::class) {
        String::class -> T::class.cast(value)
        Long::class -> T::class.cast(value.toLong())
        Int::class -> T::class.cast(value.toInt())
        // toBoolean gives true only for "true" in any letter case, so any other text gives false.
        Boolean::class -> T::class.cast(value.toBoolean())
        else -> throw IllegalArgumentException("${T::class.simpleName} type is not support")
    }
}
