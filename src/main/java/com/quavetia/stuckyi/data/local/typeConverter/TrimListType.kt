package com.quavetia.stuckyi.data.local.typeConverter

import com.google.gson.reflect.TypeToken
import com.quavetia.plugin.media.model.component.Trim

/**
 * Helper class to re-construct Trim list
 */
class TrimListType : TypeToken<List<Trim<*>>>()
