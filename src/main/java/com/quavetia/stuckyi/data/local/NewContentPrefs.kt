package com.quavetia.stuckyi.data.local

import android.content.Context
import unnamed.en

/**
 * Every property is a getter, so each read asks rxSharedPreferences afresh instead of holding one
 * en.
 */
class NewContentPrefs(context: Context) : RxPreferenceStore(context, "newContentPrefs", 0) {
    val newTextStartDisplayDate: en<Long>
        get() = rxSharedPreferences.h("newTextStartDisplayDate", -1)
    val newTrackMotionStartDisplayDate: en<Long>
        get() = rxSharedPreferences.h("newTrackMotionStartDisplayDate", -1)
    val newTransitionStartDisplayDate: en<Long>
        get() = rxSharedPreferences.h("newTransitionStartDisplayDate", -1)
    val newEffectStartDisplayDate: en<Long>
        get() = rxSharedPreferences.h("newEffectStartDisplayDate", -1)
    val newMusicStartDisplayDate: en<Long>
        get() = rxSharedPreferences.h("newMusicStartDisplayDate", -1)
    /**
     * These three pass Long.MAX_VALUE where the earlier dates pass -1, so a check like now >=
     * start is false for them and true for the others.
     */
    val newThumbnailStartDisplayDate: en<Long>
        get() = rxSharedPreferences.h("newThumbnailStartDisplayDate", Long.MAX_VALUE)
    val newVoiceChangerStartDisplayDate: en<Long>
        get() = rxSharedPreferences.h("newVoiceChangerStartDisplayDate", Long.MAX_VALUE)
    val newTTSStartDisplayDate: en<Long>
        get() = rxSharedPreferences.h("newTTSStartDisplayDate", Long.MAX_VALUE)

    val newTextStickerId: en<Long>
        get() = rxSharedPreferences.h("newTextStickerId", -1)
    val newTrackMotionStickerId: en<Long>
        get() = rxSharedPreferences.h("newTrackMotionStickerId", -1)
    val newTransitionStickerId: en<Long>
        get() = rxSharedPreferences.h("newTransitionStickerId", -1)
    val newEffectStickerId: en<Long>
        get() = rxSharedPreferences.h("newEffectStickerId", -1)
    val newMusicId: en<Long>
        get() = rxSharedPreferences.h("newMusicId", -1)
}
