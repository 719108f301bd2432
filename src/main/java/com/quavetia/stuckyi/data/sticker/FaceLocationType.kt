package com.quavetia.stuckyi.data.sticker

import androidx.annotation.Keep

import com.google.gson.annotations.JsonAdapter
import com.quavetia.plugin.media.common.json.JsonEnumAdapter
import com.quavetia.plugin.media.common.json.JsonEnumDefault

import java.io.Serializable

import unnamed.JsonSerializable

/**
 * Where a face sticker sits. p1 and p2 are the landmark points whose midpoint gives the centre
 * (in ulseeVertexShape); p3 and p4 the points whose 3D distance, times scale, gives the size.
 * FaceData.buildFace fills its positions by ordinal for the first two constants only.
 */
@JsonAdapter(JsonEnumAdapter::class)
@Keep
enum class FaceLocationType(
    val p1: Int,
    val p2: Int,
    val p3: Int,
    val p4: Int,
    val scale: Float = 1f
) : Serializable, JsonSerializable {
    // Centre of the eyes, sized by the outer eye corners (the FaceLocationEx defaults).
    @JsonEnumDefault
    FACE(27, 27, 36, 45),
    // Midpoint of the two ear points, sized by the distance between them.
    FACE_CENTER(0, 16, 0, 16);

    fun isFace(): Boolean = this == FACE
}
