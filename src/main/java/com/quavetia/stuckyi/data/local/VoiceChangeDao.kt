package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.api.model.voicechange.VoiceChangeResponse
import unnamed.lh5
import unnamed.wh5

interface VoiceChangeDao {

    /**
     * Clears first, so only the given response remains stored.
     */
    fun replaceVoiceChangeResponse(voiceChangeResponse: VoiceChangeResponse) {
        clearVoiceChangeResponse()
        updateVoiceChangeResponse(voiceChangeResponse)
    }

    fun observeVoiceChangeResponse(): lh5<VoiceChangeResponse>

    fun getVoiceChangeRequestId(): wh5<String>

    fun updateVoiceChangeResponse(voiceChangeResponse: VoiceChangeResponse)

    fun clearVoiceChangeResponse()
}
