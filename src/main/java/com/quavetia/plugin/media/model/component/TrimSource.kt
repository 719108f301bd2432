package com.quavetia.plugin.media.model.component

import androidx.annotation.Keep

/**
 * What a trim shows or plays; each trim type has its own Source, stored under "className".
 */
@Keep
interface TrimSource {
    fun copy(): TrimSource
}
