package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo
import io.reactivex.Maybe

/**
 * Readies picked clips for the main track. The track plays image clips as they are (the
 * converter builds isImage clips), and no image-to-video step exists, so the infos go on unchanged.
 */
fun EditorViewModel2.encodeMedia(infos: List<MediaPlayInfo>): Maybe<List<MediaPlayInfo>> =
    Maybe.just(infos)
