/*
 * Stores Long values in the "newContentPrefs" store: start display dates and content ids, one
 * preference per content kind.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.f2prateek.rx.preferences2.Preference
import javax.inject.Inject

/**
 * Every property is a getter, so each read asks rxPreferences afresh instead of holding one
 * en.
 */
class NewContentPrefs @Inject constructor(context: Context) : RxPreferenceStore(context, "newContentPrefs", 0) {
    /**
     * The key strings are what is saved, so renaming one leaves earlier values unread.
     */
    val newTextStartDisplayDate: Preference<Long>
        get() = rxPreferences.getLong("newTextStartDisplayDate", -1)
    val newTrackMotionStartDisplayDate: Preference<Long>
        get() = rxPreferences.getLong("newTrackMotionStartDisplayDate", -1)
    val newTransitionStartDisplayDate: Preference<Long>
        get() = rxPreferences.getLong("newTransitionStartDisplayDate", -1)
    val newEffectStartDisplayDate: Preference<Long>
        get() = rxPreferences.getLong("newEffectStartDisplayDate", -1)
    val newMusicStartDisplayDate: Preference<Long>
        get() = rxPreferences.getLong("newMusicStartDisplayDate", -1)
    /**
     * These three default to Long.MAX_VALUE, while the five dates above default to -1. So an unset
     * value here compares greater than any stored date, and an unset value above compares smaller.
     */
    val newThumbnailStartDisplayDate: Preference<Long>
        get() = rxPreferences.getLong("newThumbnailStartDisplayDate", Long.MAX_VALUE)
    val newVoiceChangerStartDisplayDate: Preference<Long>
        get() = rxPreferences.getLong("newVoiceChangerStartDisplayDate", Long.MAX_VALUE)
    val newTTSStartDisplayDate: Preference<Long>
        get() = rxPreferences.getLong("newTTSStartDisplayDate", Long.MAX_VALUE)

    /**
     * Ids default to -1 when nothing has been stored.
     */
    val newTextStickerId: Preference<Long>
        get() = rxPreferences.getLong("newTextStickerId", -1)
    val newTrackMotionStickerId: Preference<Long>
        get() = rxPreferences.getLong("newTrackMotionStickerId", -1)
    val newTransitionStickerId: Preference<Long>
        get() = rxPreferences.getLong("newTransitionStickerId", -1)
    val newEffectStickerId: Preference<Long>
        get() = rxPreferences.getLong("newEffectStickerId", -1)
    val newMusicId: Preference<Long>
        get() = rxPreferences.getLong("newMusicId", -1)
}
