/*
 * Records a project's taken audio as a list of integer IDs, keyed by projectId.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep

@Keep
class AudioTakeHistory {

    // 무조건 값을 가진다.
    var projectId: String = "-1"

    var takenAudioList: List<Int>? = emptyList()
}
