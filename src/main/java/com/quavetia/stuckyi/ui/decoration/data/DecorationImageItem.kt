/*
 * Holds one image or sticker decoration: its on-screen transform, the sticker items loaded from a
 * content directory, a playback duration and template placement data. setStickerData and
 * setPreviewStickerData fill it from a Sticker, and the preview variants also copy each item's
 * resolved source file into a "preview" subfolder of the content path, setting previewContentPath
 * to null when a copy throws. The GLDisplayObject overload of from writes a rendered transform
 * back into position, rotation and scale, shifted into view coordinates. copy builds an
 * independent transform but shares the sticker item objects, and equalContents compares only
 * stickerId.
 */
package com.quavetia.stuckyi.ui.decoration.data

import android.graphics.PointF
import androidx.annotation.Keep
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.compat.aspectRatio
import com.quavetia.plugin.media.compat.widthRatioOrNull
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.engine.text.StickerBitmapLoader
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import unnamed.FieldTypeMarker
import unnamed.FileUtils2
import java.io.File

/**
 * [resId] : Decoration 이미지 리소스 ID
 * [position] : Decoration 위치 정보
 * [rotation] : Decoration 회전 정보
 * [scaleX] : Decoration x축 확대 정보
 * [scaleY] : Decoration y축 확대 정보
 */
@Keep
class DecorationImageItem(
    override var tag: String,
    var resId: Int,
    override var position: PointF = PointF(300f, 300f),
    override var rotation: Float = 0f,
    override var scaleX: Float = 1f,
    override var scaleY: Float = 1f
) : DecorationItem {

    var stickerItems = mutableListOf<StickerItem>()

    /**
     * Passed to copies by reference in copy, so the original and the copy share this list object.
     */
    var noBlendStickerItems = mutableListOf<StickerItem>()

    override var className = DecorationImageItem::class.java.name

    override var decorationType = DecorationType.IMAGE

    var stickerContentPath = ""

    /**
     * -1 until a sticker is applied through setStickerData or setPreviewStickerData.
     */
    var stickerId: Long = -1

    override var categoryId: Long? = 0

    var filePath = ""

    var recreateKuruSceneFromTool = false

    /**
     * 3,000,000 µs is 3 seconds, and the setters also use it as the floor when the duration comes
     * from maxSequenceDurationMs.
     */
    var totalDurationUs = 3_000_000L // default duration

    override var maxScaleX = DecorationItem.getDefaultMaxScale()

    override var maxScaleY = DecorationItem.getDefaultMaxScale()

    override var isCoverMode: Boolean = false

    @FieldTypeMarker
    var baseSurfaceSize: SizeCompat? = null

    var isTemplate: Boolean = false

    var enableTemplateDecorationBaseSize: Boolean? = null

    // 템플릿의 중심 위치
    var templateCenterPos: PointF? = null

    // 템플릿의 컨텐츠 확대 비율
    var templateContentsExtraScale = 1.0f

    override var tempCenterPosition: PointF? = null
    var consumingCenterPosition: PointF? = null

    /**
     * Copies a subset of fields from item; stickerItems becomes the same list object, while
     * position is written into this item's own PointF, so the two positions stay independent.
     * Rotation, tag, noBlendStickerItems and template fields are left unchanged.
     */
    fun from(item: DecorationImageItem) {
        stickerId = item.stickerId
        recreateKuruSceneFromTool = item.recreateKuruSceneFromTool

        stickerItems = item.stickerItems

        totalDurationUs = item.totalDurationUs

        filePath = item.filePath
        stickerContentPath = item.stickerContentPath

        categoryId = item.categoryId
        resId = item.resId

        position.set(item.position)

        scaleY = item.scaleY

        scaleX = item.scaleX
    }

    /**
     * GIPHY 스티커 여부를 반환한다
     */
    fun isGiphy(): Boolean {
        // Only the first sticker item's owner decides the type; an empty list is never GIPHY.
        return stickerItems.isNotEmpty() && stickerItems[0].owner.localStickerType == Sticker.LocalStickerType.GIPHY
    }

    fun isGallerySticker(): Boolean {
        return stickerItems.isNotEmpty() && stickerItems[0].owner.localStickerType == Sticker.LocalStickerType.PHOTO_STICKER
    }

    fun isGalleryStickerAvailable(): Boolean {
        if (!isGallerySticker()) return false

        val stickerDir = File(stickerContentPath)
        // listFiles returns null when the path is not a readable directory, and comparing with
        // true turns that into false.
        return stickerDir.listFiles()?.isNotEmpty() == true
    }

    /**
     * True for templates whose base-size flag is false or still null; non-templates always get
     * false.
     */
    val disableDecorationBaseSize: Boolean
        get() = isTemplate && enableTemplateDecorationBaseSize != true

    val supportChromakey: Boolean
        get() = isGiphy() || isGallerySticker()

    var previewContentPath: String? = null

    fun setStickerData(str: String, resultSticker: Sticker, categoryId: Long?) {
        this.stickerContentPath = str
        stickerItems = resultSticker.items
        recreateKuruSceneFromTool = false

        this.categoryId = categoryId
        stickerId = resultSticker.stickerId

        // Uses the defaultDurationUs of the first item with a sequenceSticker, without a floor;
        // otherwise converts maxSequenceDurationMs to µs and raises it to at least 3 s, so 1500 ms
        // gives 3,000,000 and 5000 ms gives 5,000,000.
        totalDurationUs = resultSticker.items.mapNotNull { it.sequenceSticker }.firstOrNull()?.defaultDurationUs
            ?: (resultSticker.maxSequenceDurationMs * 1_000L).coerceAtLeast(3_000_000L)

        categoryId?.let { this.categoryId = it }
    }

    fun setPreviewStickerData(str: String, resultSticker: Sticker, categoryId: Long?) {
        this.previewContentPath = "$str/preview"
        this.stickerContentPath = str
        localStickerType = resultSticker.localStickerType ?: Sticker.LocalStickerType.NONE

        // The preview root is created before the loop so every destination sits under an existing
        // folder.
        FileUtils2.makeDirs(this.previewContentPath)

        resultSticker.items.forEach { stickerItem ->
            // Stop copying once an earlier copy failed and cleared the preview path
            val previewPath = this.previewContentPath ?: return@forEach
            // resolvePaths maps the item to a source path under str and a destination under the
            // preview folder; items without a source are skipped.
            val (srcPath, destPath) = StickerBitmapLoader.resolvePaths(
                str,
                stickerItem,
                previewPath
            )

            if (srcPath != null) {
                try {
                    // Creates the destination's parent folder first so item files in nested
                    // subfolders can be copied.
                    val destDirPath = File(destPath).parentFile.absolutePath
                    FileUtils2.makeDirs(destDirPath)
                    FileUtils2.copyFile(File(srcPath), destPath)
                } catch (e: Exception) {
                    previewContentPath = null
                }
            }
        }

        // The sticker fields are set after the copy loop, even when a copy failed and
        // previewContentPath is null.
        stickerItems = resultSticker.items
        recreateKuruSceneFromTool = false

        this.categoryId = categoryId
        stickerId = resultSticker.stickerId

        totalDurationUs = resultSticker.items.mapNotNull { it.sequenceSticker }.firstOrNull()?.defaultDurationUs
            ?: (resultSticker.maxSequenceDurationMs * 1_000L).coerceAtLeast(3_000_000L)

        categoryId?.let { this.categoryId = it }
    }

    /**
     * Rebuilds the preview folder from the current stickerContentPath and stickerItems, for items
     * that were filled without setPreviewStickerData.
     */
    fun setPreviewPath() {
        val originalPath = stickerContentPath
        this.previewContentPath = "${originalPath}/preview"
        this.stickerContentPath = originalPath

        val previewDir = File(previewContentPath!!)
        // A preview folder that already exists and holds files is reused, and nothing is copied
        // again.
        if (previewDir.exists() && previewDir.listFiles().isNotEmpty()) {
            return
        }

        stickerItems.forEach { stickerItem ->
            // Stop copying once an earlier copy failed and cleared the preview path
            val previewPath = previewContentPath ?: return@forEach
            val (srcPath, destPath) = StickerBitmapLoader.resolvePaths(
                originalPath,
                stickerItem,
                previewPath
            )

            // Copy the source file into the preview folder
            if (srcPath != null) {
                try {
                    val destDirPath = File(destPath).parentFile.absolutePath
                    FileUtils2.makeDirs(destDirPath)
                    FileUtils2.copyFile(File(srcPath), destPath)
                } catch (e: Exception) {
                    previewContentPath = null
                }
            }
        }
    }

    fun removePreviewPath() {
        // Cover-mode items keep their preview path.
        if (isCoverMode) {
            return
        }
        previewContentPath = null
    }

    /**
     * Position gets a new PointF and stickerItems a new list holding the same item objects;
     * template data, baseSurfaceSize, previewContentPath, localStickerType and max scales keep
     * their defaults in the copy.
     */
    override fun copy(): DecorationItem {
        val newItem =
            DecorationImageItem(tag, resId, PointF(position.x, position.y), rotation, scaleX, scaleY).apply {
                this.stickerItems = this@DecorationImageItem.stickerItems.toMutableList()
                this.stickerContentPath = this@DecorationImageItem.stickerContentPath
                this.recreateKuruSceneFromTool = this@DecorationImageItem.recreateKuruSceneFromTool
                this.stickerId = this@DecorationImageItem.stickerId
                this.categoryId = this@DecorationImageItem.categoryId
                this.filePath = this@DecorationImageItem.filePath
                this.totalDurationUs = this@DecorationImageItem.totalDurationUs
                this.noBlendStickerItems = this@DecorationImageItem.noBlendStickerItems
                this.isCoverMode = this@DecorationImageItem.isCoverMode
            }
        return newItem
    }

    override fun equalContents(other: DecorationItem): Boolean {
        val otherImageItem =
            other as? DecorationImageItem ?: return false
        // Two image items count as the same content when their stickerId matches, whatever their
        // paths or transforms; any other DecorationItem type gives false.
        return stickerId == otherImageItem.stickerId
    }

    /**
     * decoration base 대비 surface 크기를 보정하기 위한 scale 값
     */
    val surfaceScaleFromDecorationBase: Float get() {
        // Falls back to 1 when no base surface size was recorded or it is empty.
        baseSurfaceSize?.let { base ->
            if (!base.isEmpty()) {
                return calcSurfaceScaleFromDecorationBase(base)
            }
        }
        return 1f
    }

    /**
     * Fits a size to surfaceSize's aspect ratio with DecorationRectCalculator.fitSize, then
     * returns the width ratio between surfaceSize and that fitted size, or 1 when the ratio is
     * unavailable or the surface is empty.
     */
    fun calcSurfaceScaleFromDecorationBase(surfaceSize: SizeCompat): Float {
        if (surfaceSize.isEmpty()) {
            return 1f
        }
        val baseSurfaceFitBitmapSize =
            DecorationRectCalculator.fitSize(surfaceSize.aspectRatio().toDouble())
        val baseSurfaceScaleRatio = surfaceSize.widthRatioOrNull(baseSurfaceFitBitmapSize) ?: 1f
        return baseSurfaceScaleRatio
    }

    /**
     * Built only from tag and decorationType; hasAnimation does not affect the result.
     */
    override fun getInfoHash(hasAnimation: Boolean) = "$tag" + "decoration" + decorationType

    override fun from(glDisplayObject: GLDisplayObject, surfaceWidth: Int, surfaceHeight: Int, viewWidth: Int, viewHeight: Int)  {
        // Half the size difference centres the surface in the view; for a 1080-wide view and a
        // 900-wide surface, xOffset is 90.
        val xOffset = (viewWidth - surfaceWidth) / 2F
        val yOffset = (viewHeight - surfaceHeight) / 2F

        // When any item stretches, the GL object's size is replaced by the padded union rectangle
        // of all items before the position is read.
        if (stickerItems.any { it.stretchType != StickerItem.StretchType.NONE }) {
            val originalRect = DecorationRectCalculator.getItemsUnionRectAdjusted(
                surfaceWidth,
                surfaceHeight,
                stickerItems,
                DecorationItemView.paddingDelta,
                this
            )

            glDisplayObject.objectWidth = originalRect.width()
            glDisplayObject.objectHeight = originalRect.height()
        }

        // Turns the surface-relative GL position into view coordinates by adding the centring
        // offsets.
        position.set(glDisplayObject.getPosX(surfaceWidth) + xOffset, glDisplayObject.getPosY(surfaceHeight) + yOffset)
        rotation = glDisplayObject.rotation
        scaleX = glDisplayObject.scaleX
        scaleY = glDisplayObject.scaleY
    }

    override fun toString() =
        "position : $position \nrotation : $rotation \nscale : $scaleX   $scaleY \nresId : $resId"

    /**
     * isTemplate defaults to true, so callers usually pass only the centre, extra scale and
     * base-size flag.
     */
    fun updateTemplateInfo(isTemplate: Boolean = true, _templateCenterX: Float, _templateCenterY: Float, _templateContentsExtraScale: Float, supportBaseSize: Boolean) {
        this.isTemplate = isTemplate
        this.templateCenterPos = PointF(_templateCenterX, _templateCenterY)
        this.templateContentsExtraScale = _templateContentsExtraScale
        this.enableTemplateDecorationBaseSize = supportBaseSize
    }

    var localStickerType: Sticker.LocalStickerType = Sticker.LocalStickerType.NONE

    fun skipStickerInitialPosition() {
        // Only the first sticker item's helper is told to skip its initial placement.
        stickerItems.firstOrNull()?.decorationHelper?.skipStickerPosition()
    }

    companion object {
        fun createDefault(): DecorationImageItem {
            // The tag is made unique by the current time in milliseconds, and resId -1 marks that
            // no resource is set.
            return DecorationImageItem(tag = "imageView" + System.currentTimeMillis(), resId = -1)
        }
    }
}
