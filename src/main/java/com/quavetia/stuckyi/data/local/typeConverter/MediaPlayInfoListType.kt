package com.quavetia.stuckyi.data.local.typeConverter

import com.google.gson.reflect.TypeToken
import com.quavetia.plugin.media.model.MediaPlayInfo

/**
 * Helper class to re-construct MediaPlayInfo list
 */
class MediaPlayInfoListType : TypeToken<List<MediaPlayInfo>>()
