/*
 * Exposes a mutable MediaPlayInfo that implementers hold and can replace.
 */
package com.quavetia.plugin.media.model.component

import com.quavetia.plugin.media.model.MediaPlayInfo

interface MediaInfoExpression {
    var mediaPlayInfo: MediaPlayInfo
}
