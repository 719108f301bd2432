package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep

/**
 * Result of StuckyiApi.getBaiduMusicPath (v1/sound/{id}/external/resource_path). No caller reads
 * a field of it, so it declares none.
 */
@Keep
class BaiduSoundPathModel
