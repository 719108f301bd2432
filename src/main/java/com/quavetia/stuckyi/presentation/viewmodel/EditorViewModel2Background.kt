package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.BackgroundData
import com.quavetia.plugin.media.model.MediaPlayInfo
import io.reactivex.Observable

// The background menus' changes of a clip's background.

/**
 * Gives the clip with the hash [mediaHash] the background [data] (a copy of it); emits the clip,
 * nothing when there is no such clip. The clip is stored by [applyMediaInfo].
 */
fun EditorViewModel2.applyBackgroundData(data: BackgroundData, mediaHash: Int): Observable<MediaPlayInfo> {
    val info = findMediaPlayInfo(mediaHash) ?: return Observable.empty()
    info.transform.backgroundData = data.copy()
    return Observable.just(info)
}

/** Stores the changed clip and has the preview draw it again. */
fun EditorViewModel2.applyMediaInfo(info: MediaPlayInfo) {
    updateMediaPlayInfo(info)
    seekSubject.onNext(frameCounter.get())
}
