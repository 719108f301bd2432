/*
 * Declares the shared contract for timeline trims, each with an anchor in world time, a type, a
 * typed source, and identity, ordering and display fields. The derived flags isCoverTrim,
 * isPreviewTrim and isValid come from coverTrimInfo, type and anchor alone. A trim with
 * coverTrimInfo set counts as valid whatever its anchor holds. Implementations fit the anchor to
 * the current and next media play info through adjustAnchor.
 */
package com.quavetia.plugin.media.model.component

import androidx.annotation.Keep
import com.quavetia.plugin.media.cover.CoverTrimInfo
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.style.StyleTrimInfo

@Keep
interface Trim<T : TrimSource> : JsonMigrationable, Comparable<Trim<*>> {

    val anchor: Anchor

    val type: TrimType

    var source: T

    var expressionType: TrimExpressionType

    val isCoverTrim: Boolean get() = coverTrimInfo != null

    val isPreviewTrim: Boolean get() = type == TrimType.Preview

    val isValid: Boolean
        get() = when {
            isCoverTrim -> true
            anchor.startPresentationTimeUsInWorld < 0 || anchor.duration <= 0 -> false
            else -> true
        }

    /**
     * <para>メディア情報と次のメディア情報に合わせてアンカーを調整する</para>
     **/
    fun adjustAnchor(
            mediaPlayInfo: MediaPlayInfo,
            nextMediaPlayInfo: MediaPlayInfo?,
            worldEndTimelineUs: Long,
    ): Boolean

    /**
     * <para>カバーモード要素含有判定 / プレビュー要素含有判定</para>
     * <para>カバーモードで指定時間にこのトリムをプレビューできるか判定する</para>
     **/
    fun allowPreviewOnCoverMode(worldTimeline: Long): Boolean {
        // Pip and Mosaic pass only while their anchor contains the given world time, Filter and
        // Preview always pass, and every other type is refused.
        return when (this.type) {
            TrimType.Pip, TrimType.Mosaic -> this.anchor.contains(worldTimeline)
            TrimType.Filter, TrimType.Preview -> true
            else -> false
        }
    }

    var coverTrimInfo: CoverTrimInfo?

    var styleTrimInfo: StyleTrimInfo?

    val stackItemId get() = id

    override var version: Int?

    val id: Int

    var order: Int

    var className: String

    var color: Int

    fun copy(): Trim<T>

    fun dump(): String

    fun log(): String

}
