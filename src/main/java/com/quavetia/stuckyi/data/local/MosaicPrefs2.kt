package com.quavetia.stuckyi.data.local

import android.content.Context
import unnamed.en

class MosaicPrefs2(context: Context) : RxPreferenceStore(context, "mosaicPrefs", 0) {
    /**
     * Both flags default to false, so each tooltip counts as unseen until set.
     */
    fun getSeenBackgroundColorDeleteTooltip(): en<Boolean> {
        return rxSharedPreferences.b("seenBackgroundColorDeleteTooltip", false)
    }

    fun getSeenTextColorDeleteTooltip(): en<Boolean> {
        return rxSharedPreferences.b("seenTextColorDeleteTooltip", false)
    }
}
