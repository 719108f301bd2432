/*
 * Caches GPU textures for the glyphs and optional background of each decoration text, keyed by
 * tag, and builds the display objects that draw them. updateDisplayInfo gets bitmaps from
 * CharExtractor, uploads each one as a texture, and stores the textures with a copy of the item
 * and the surface size. Later calls rebuild an entry only when the stored copy, the surface ratio
 * or the texture state differs. The create methods look up the entry by the display object's
 * viewTag and place each glyph, or the background, relative to that object's top-left corner.
 * Releasing frees the textures and bitmaps but keeps the map entry, so the next update rebuilds
 * it.
 */
package com.quavetia.stuckyi.ui.decoration.character

import android.graphics.Bitmap
import com.linecorp.kale.android.filter.oasis.filter.utils.OpenGlUtils
import com.quavetia.stuckyi.engine.gl.drawer.AnimationFrameDrawer
import com.quavetia.stuckyi.ui.decoration.BitmapMemoryTracker
import com.quavetia.stuckyi.ui.decoration.CenterOffsetDisplayObject
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem

class DecorationTextCache {
    /**
     * Written under the item's tag and read under a display object's viewTag. Entries are never
     * removed, only emptied by releaseByTag.
     */
    private val displayInfos = hashMapOf<String, CharDisplayInfo>()

    /**
     * Pairs extracted glyph geometry with its bitmap and the texture made from it. _textureId is
     * declared in the body, so the data-class equals, hashCode and copy ignore it, and -1 means no
     * texture is held.
     */
    data class CharGLDisplayInfo(
        val info: CharExtractor.CharInfo,
        val bitmap: Bitmap?
    ) {
        private var _textureId: Int = -1
        val textureId: Int
            get() = _textureId

        // Recycles the bitmap right after upload, so a loaded glyph has a recycled bitmap but a
        // valid texture id. The tracker records the size under that id, and a null bitmap leaves
        // the id at -1.
        fun loadTexture(bitmap: Bitmap?, width: Float, height: Float) {
            bitmap?.let {
                _textureId = OpenGlUtils.loadTexture(it, -1, true)
                it.recycle()
                BitmapMemoryTracker.register(width.toInt(), height.toInt(), _textureId)
            }
        }

        // Deletes the texture and its tracker entry only if one was loaded, then resets the id to
        // -1. A second call therefore skips deletion, and the -1 is what the recycled checks in
        // CharDisplayInfo test for.
        fun release() {
            if (_textureId != -1) {
                OpenGlUtils.deleteTexture(_textureId)
                BitmapMemoryTracker.release(_textureId)
            }

            bitmap?.let {
                if (!it.isRecycled) {
                    it.recycle()
                }
            }

            _textureId = -1
        }
    }

    data class CharDisplayInfo(
        var charInfos: List<CharGLDisplayInfo>,
        var decorationTextItem: DecorationTextItem,
        var bgGLDisplayObject: CharGLDisplayInfo?,
        var surfaceWidth: Int,
        var surfaceHeight: Int
    ) {

        /**
         * Both conditions are needed because a loaded background already has a recycled bitmap;
         * only release also sets the id to -1. With no background object this is false.
         */
        val isBgBitmapRecycled: Boolean
            get() = bgGLDisplayObject?.info?.bitmap?.isRecycled == true && bgGLDisplayObject?.textureId == -1

        val isCharInfosRecycled: Boolean
            get() {
                // An empty list counts as recycled, so an entry emptied by releaseByTag, or one
                // whose extraction gave no glyphs, is rebuilt on every update.
                if (charInfos.isEmpty()) {
                    return true
                }
                // One released glyph is enough to force a rebuild of the whole entry.
                return charInfos.any { it.bitmap?.isRecycled == true && it.textureId == -1 }
            }
    }

    fun releaseAll() {
        // releaseByTag changes entries in place and removes no keys, so iterating the live key set
        // does not modify the map.
        displayInfos.keys.forEach(::releaseByTag)
    }

    /**
     * An unknown tag does nothing.
     */
    fun releaseByTag(tag: String) {
        displayInfos[tag]?.apply {
            charInfos.forEach { info ->
                info.release()
            }

            bgGLDisplayObject?.release()
            // Nulling the background prevents a later release from deleting its texture id twice.
            bgGLDisplayObject = null

            // Leaves the entry empty, which isCharInfosRecycled and hasDisplayInfo treat as
            // needing a rebuild.
            charInfos = emptyList()
        }
    }

    fun updateDisplayInfo(decorationTextItem: DecorationTextItem, width: Int, height: Int) {
        /**
         * Changed Check List
         *
         * 1. Text Changed
         * 2. ScaledValue Changed
         * 3. pixelFontSize Changed
         * 4. TextStyle Changed
         * 5. BgBitmap Changed
         */
        if (displayInfos[decorationTextItem.tag] == null) {
            val chars = CharExtractor.extractChars(decorationTextItem).map { info ->
                CharGLDisplayInfo(info, info.bitmap).also {
                    // loadTexture recycles info.bitmap, the same bitmap the wrapper keeps, so the
                    // wrapper's bitmap is only a recycled reference after this.
                    it.loadTexture(info.bitmap, info.w, info.h)
                }
            }

            val bgChar = CharExtractor.extractChar(decorationTextItem)?.let { info ->
                CharGLDisplayInfo(info, info.bitmap).also {
                    it.loadTexture(info.bitmap, info.w, info.h)
                }
            }

            // Stores a copy of the item, not the caller's instance, so the else branch compares
            // new values against the ones this build used.
            displayInfos[decorationTextItem.tag] =
                CharDisplayInfo(
                    charInfos = chars,
                    decorationTextItem = decorationTextItem.copy() as DecorationTextItem,
                    bgGLDisplayObject = bgChar,
                    surfaceWidth = width,
                    surfaceHeight = height
                )
        } else {
            val oldItem = displayInfos[decorationTextItem.tag]?.decorationTextItem
            // Any single difference triggers a rebuild. For fill-type items a change in surface
            // aspect ratio also counts: a stored 1080x1920 surface (0.5625) against a new
            // 1080x1080 one (1.0) is a change. The last two checks catch textures released since
            // the last build even when the item is unchanged.
            val isChanged = oldItem?.scaledValue != decorationTextItem.scaledValue ||
                    oldItem?.textStyle?.pixelFontSize != decorationTextItem.textStyle.pixelFontSize ||
                    oldItem?.textStyle != decorationTextItem.textStyle ||
                    oldItem?.text != decorationTextItem.text ||
                    oldItem?.textStyle?.bgSource != decorationTextItem.textStyle.bgSource ||
                    (
                        oldItem?.isFilType() == true && (
                            (oldItem?.scaleY != decorationTextItem.scaleY) ||
                                (displayInfos[decorationTextItem.tag]?.surfaceWidth?.toFloat() ?: 1.0f) / (displayInfos[decorationTextItem.tag]?.surfaceHeight?.toFloat() ?: 1.0f) != width.toFloat() / height
                            )
                        ) ||
                    // The background may be unchanged while its texture has already been released
                    (decorationTextItem.textStyle.bgSource != null && displayInfos[decorationTextItem.tag]?.isBgBitmapRecycled == true) ||
                    // Char textures may have been released since the last update
                    (displayInfos[decorationTextItem.tag]?.isCharInfosRecycled == true)

            if (isChanged) {
                // Release first so the old textures are freed. The entry stays in the map, so the
                // apply below still finds it and refills it in place.
                releaseByTag(decorationTextItem.tag)

                val chars = CharExtractor.extractChars(decorationTextItem)
                val bgChar = CharExtractor.extractChar(decorationTextItem)?.let { info ->
                    CharGLDisplayInfo(info, info.bitmap).also {
                        it.loadTexture(info.bitmap, info.w, info.h)
                    }
                }

                displayInfos[decorationTextItem.tag]?.apply {
                    charInfos = chars.map { info ->
                        CharGLDisplayInfo(info, info.bitmap).also {
                            it.loadTexture(info.bitmap, info.w, info.h)
                        }
                    }

                    this.decorationTextItem = decorationTextItem.copy() as DecorationTextItem
                    bgGLDisplayObject = bgChar
                    this.surfaceWidth = width
                    this.surfaceHeight = height
                }
            }
        }
    }

    /**
     * False both for an unknown tag and for an entry emptied by a release.
     */
    fun hasDisplayInfo(originalDisplayObject: GLDisplayObject): Boolean {
        val charDisplayInfo = displayInfos[originalDisplayObject.viewTag]
        return charDisplayInfo != null && charDisplayInfo.charInfos.isNotEmpty()
    }

    /**
     * Builds a display object for the first glyph only, and returns null when there is no entry or
     * no glyph.
     */
    fun createCharDisplayObject(originalDisplayObject: GLDisplayObject, width: Int, height: Int): GLDisplayObject? {
        val charDisplayInfo = displayInfos[originalDisplayObject.viewTag] ?: return null
        val charInfos = charDisplayInfo.charInfos
        val firstCharInfo = charInfos.firstOrNull() ?: return null

        // With pre-scaled textures the layout size comes from the glyph's recorded original size;
        // otherwise it is the object's pixel size.
        val baseWidth =
            if (originalDisplayObject.texturePreScaled) firstCharInfo.info.originalWidth else originalDisplayObject.getObjectWidth(width, false)
        val baseHeight =
            if (originalDisplayObject.texturePreScaled) firstCharInfo.info.originalHeight else originalDisplayObject.getObjectHeight(width, false)

        // Object centre minus half the base size gives the object's left or top edge, and the
        // glyph centre is added to it. Example with width 1000, normalizedCenterX 0.5, baseWidth
        // 400, translateX 50, w 100: edge 0.3, plus 0.1, gives 0.4, so centerOffsetX is -0.1.
        val centerX = ((firstCharInfo.info.translateX + (firstCharInfo.info.w / 2f)) / width.toFloat()) + (originalDisplayObject.normalizedCenterX - (baseWidth / width / 2f))
        val centerY = ((firstCharInfo.info.translateY + (firstCharInfo.info.h / 2f)) / height.toFloat()) + (originalDisplayObject.normalizedCenterY - (baseHeight / height / 2f))

        return CenterOffsetDisplayObject(
            objectWidth = firstCharInfo.info.w,
            objectHeight = firstCharInfo.info.h,
            nomalizedWidth = firstCharInfo.info.w / width.toFloat(),
            ratio = firstCharInfo.info.h / firstCharInfo.info.w,
            rotation = originalDisplayObject.rotation,
            scaleX = originalDisplayObject.scaleX,
            scaleY = originalDisplayObject.scaleY,
            bitmap = firstCharInfo.bitmap,
            viewTag = originalDisplayObject.viewTag,
            textureId = firstCharInfo.textureId,
            nomalizedX = originalDisplayObject.nomalizedX,
            nomalizedY = originalDisplayObject.nomalizedY,
            normalizedCenterX = originalDisplayObject.normalizedCenterX,
            normalizedCenterY = originalDisplayObject.normalizedCenterY,
            texturePreScaled = false,
            bitmapWidth = firstCharInfo.info.w.toInt(),
            bitmapHeight = firstCharInfo.info.h.toInt(),
            diffScale = originalDisplayObject.diffScale,
            centerOffsetX = centerX - originalDisplayObject.normalizedCenterX,
            centerOffsetY = centerY - originalDisplayObject.normalizedCenterY
        )
    }

    fun createScaledDisplayObject(
        originalDisplayObject: GLDisplayObject,
        width: Int,
        height: Int,
        surfaceSizeData: AnimationFrameDrawer.SurfaceSizeData
    ): GLDisplayObject? {
        val charDisplayInfo = displayInfos[originalDisplayObject.viewTag] ?: return null
        // Returns null when the entry has no background.
        val bgInfo = charDisplayInfo.bgGLDisplayObject ?: return null

        // Normalized left and top edges of the original object, to which the background's own
        // centre is added below.
        val centerXOffset = originalDisplayObject.normalizedCenterX - originalDisplayObject.getObjectWidth(width, false) / width / 2f
        val centerYOffset = originalDisplayObject.normalizedCenterY - originalDisplayObject.getObjectHeight(width, false) / height / 2f

        // Pre-scaled objects keep the original centre unchanged.
        val centerX =
            if (originalDisplayObject.texturePreScaled) originalDisplayObject.normalizedCenterX else
                centerXOffset + ((bgInfo.info.translateX + (bgInfo.info.w / 2f)) / width)
        val centerY =
            if (originalDisplayObject.texturePreScaled) originalDisplayObject.normalizedCenterY else
                centerYOffset + ((bgInfo.info.translateY + (bgInfo.info.h / 2f)) / height)

        // Size and normalized width are multiplied by the surface scale factors, while bitmapWidth
        // and bitmapHeight stay at the unscaled pixel size.
        return GLDisplayObject(
            objectWidth = bgInfo.info.w * surfaceSizeData.getWidthScale(originalDisplayObject),
            objectHeight = bgInfo.info.h * surfaceSizeData.getHeightScale(originalDisplayObject),
            nomalizedWidth = (bgInfo.info.w / width) * surfaceSizeData.getWidthScale(originalDisplayObject),
            ratio = bgInfo.info.h / bgInfo.info.w,
            rotation = originalDisplayObject.rotation,
            scaleX = originalDisplayObject.scaleX,
            scaleY = originalDisplayObject.scaleY,
            bitmap = bgInfo.bitmap,
            viewTag = originalDisplayObject.viewTag,
            textureId = bgInfo.textureId,
            nomalizedX = originalDisplayObject.nomalizedX,
            nomalizedY = originalDisplayObject.nomalizedY,
            normalizedCenterX = centerX,
            normalizedCenterY = centerY,
            bitmapWidth = bgInfo.info.w.toInt(),
            bitmapHeight = bgInfo.info.h.toInt(),
            diffScale = originalDisplayObject.diffScale,
            baseSurfaceSize = originalDisplayObject.baseSurfaceSize
        )
    }

    fun createCharDisplayObjects(
        originalDisplayObject: GLDisplayObject,
        width: Int,
        height: Int,
        surfaceSizeData: AnimationFrameDrawer.SurfaceSizeData
    ): List<GLDisplayObject> {
        // Unknown tags give an empty list. A released entry also gives an empty list because its
        // glyph list is empty.
        val charDisplayInfo = displayInfos[originalDisplayObject.viewTag] ?: return emptyList()
        val charInfos = charDisplayInfo.charInfos

        return charInfos.map { charInfo ->
            val baseWidth =
                if (originalDisplayObject.texturePreScaled) charInfo.info.originalWidth else originalDisplayObject.getObjectWidth(width, false)
            val baseHeight =
                if (originalDisplayObject.texturePreScaled) charInfo.info.originalHeight else originalDisplayObject.getObjectHeight(width, false)

            // Same edge-plus-glyph-centre placement as createCharDisplayObject, applied to every
            // glyph.
            val centerX = ((charInfo.info.translateX + (charInfo.info.w / 2f)) / width.toFloat()) + (originalDisplayObject.normalizedCenterX - (baseWidth / width / 2f))
            val centerY = ((charInfo.info.translateY + (charInfo.info.h / 2f)) / height.toFloat()) + (originalDisplayObject.normalizedCenterY - (baseHeight / height / 2f))

            val scaleX = originalDisplayObject.scaleX
            // Pre-scaled objects use scaleX on both axes.
            val scaleY = if (originalDisplayObject.texturePreScaled) originalDisplayObject.scaleX else originalDisplayObject.scaleY

            // Both scales are multiplied by the width scale factor. nomalizedX and nomalizedY take
            // the object's centre, and each glyph's position comes from its centre offset.
            CenterOffsetDisplayObject(
                objectWidth = charInfo.info.w,
                objectHeight = charInfo.info.h,
                nomalizedWidth = charInfo.info.w / width.toFloat(),
                ratio = charInfo.info.h / charInfo.info.w,
                rotation = originalDisplayObject.rotation,
                scaleX = scaleX * surfaceSizeData.getWidthScale(originalDisplayObject),
                scaleY = scaleY * surfaceSizeData.getWidthScale(originalDisplayObject),
                bitmap = charInfo.info.bitmap,
                viewTag = originalDisplayObject.viewTag,
                textureId = charInfo.textureId,
                nomalizedX = originalDisplayObject.normalizedCenterX,
                nomalizedY = originalDisplayObject.normalizedCenterY,
                normalizedCenterX = originalDisplayObject.normalizedCenterX,
                normalizedCenterY = originalDisplayObject.normalizedCenterY,
                texturePreScaled = false,
                bitmapWidth = charInfo.info.w.toInt(),
                bitmapHeight = charInfo.info.h.toInt(),
                diffScale = originalDisplayObject.diffScale,
                centerOffsetX = centerX - originalDisplayObject.normalizedCenterX,
                centerOffsetY = centerY - originalDisplayObject.normalizedCenterY
            )
        }
    }
}
