package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo
import io.reactivex.Single

// The canvas menus' changes of a clip's transform (rotate, flip, apply to all).

/** Sets the clip's rotation by the user to [newValue] of its current one (degrees) and stores the clip. */
fun EditorViewModel2.setUserRotation(newValue: (Float) -> Float, info: MediaPlayInfo) {
    info.transform.userRotationF = newValue(info.transform.userRotationF)
    updateMediaPlayInfo(info)
}

/** Sets the clip's flip flags (FlipCheck) to [flip] of its current ones and stores the clip. */
fun EditorViewModel2.applyFlipTransform(flip: (Int) -> Int, info: MediaPlayInfo) {
    info.transform.flip = flip(info.transform.flip)
    updateMediaPlayInfo(info)
}

/** Gives every other clip the transform of [info] (apply to all); emits the hashes of the clips changed. */
fun EditorViewModel2.collectMediaInfoHashes(info: MediaPlayInfo): Single<List<Int>> =
    adjustTransformToAllMedia(info).map { infos -> infos.map { it.hash } }

/** The clip menu's transform box goes away: no clip stands in a transform; [refresh] draws the preview again. */
fun EditorViewModel2.releaseTransform(refresh: Boolean) {
    transformStartSubject().onNext(EditorViewModel2.NO_SELECTION)
    if (refresh) refreshPreview()
}
