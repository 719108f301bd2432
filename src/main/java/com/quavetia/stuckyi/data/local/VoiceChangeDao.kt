/*
 * Declares storage for a single voice change response, observed as a Flowable.
 * replaceVoiceChangeResponse clears the stored response before writing the new one.
 */
package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.api.model.voicechange.VoiceChangeResponse
import io.reactivex.Flowable
import io.reactivex.Single

interface VoiceChangeDao {

    fun replaceVoiceChangeResponse(voiceChangeResponse: VoiceChangeResponse) {
        clearVoiceChangeResponse()
        updateVoiceChangeResponse(voiceChangeResponse)
    }

    fun observeVoiceChangeResponse(): Flowable<VoiceChangeResponse>

    fun getVoiceChangeRequestId(): Single<String>

    fun updateVoiceChangeResponse(voiceChangeResponse: VoiceChangeResponse)

    fun clearVoiceChangeResponse()
}
