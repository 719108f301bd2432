/*
 * Each subtype names one kind of asset to download, identified by a Long id. Most subtypes take
 * the id directly, while Giphy hashes its ID string through HashIdGenerator.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import unnamed.HashIdGenerator

/**
 * IOS 서버에 다운로드를 받아야하는 요소를 갖는다.
 */
@Keep
sealed class DownloadModel(
    val id: Long
) {

    class TrackMotion(id: Long) : DownloadModel(id)

    class Giphy(
        val giphyId: String,
        val giphyUrl: String
    ) : DownloadModel(id = HashIdGenerator.generate(giphyId))

    class Stock(id: Long) : DownloadModel(id)

    class Text(id: Long) : DownloadModel(id)

    class Sticker(id: Long) : DownloadModel(id)

    /**
     * The Int from String.hashCode is widened to Long, so two font names can share an id.
     */
    class Font(val fontName: String) : DownloadModel(fontName.hashCode().toLong())

    class Transition(id: Long) : DownloadModel(id)

    class Effect(id: Long) : DownloadModel(id)

    class Filter(id: Long) : DownloadModel(id)

    class Sfx(id: Long) : DownloadModel(id)

    class Sound(id: Long) : DownloadModel(id)

    class VoiceChange(id: Long) : DownloadModel(id)

    class Background(id: Long) : DownloadModel(id)
}
