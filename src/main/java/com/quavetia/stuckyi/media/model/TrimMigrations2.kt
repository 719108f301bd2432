/*
 * Holds, for each trim kind, the list of JsonMigration steps that upgrade stored trim data by
 * mutating the trim object in place. Each step runs its body only when the requested range spans
 * its own from..to pair (fromVersion <= from and toVersion >= to), so passing the stored and
 * target versions selects every step in between. Several decoration and mosaic steps round-trip
 * the item through DecorationItemConverter: deserialize jsonString, edit, serialize back into
 * jsonString. The step properties are declared above the lists because object initialisers run top
 * to bottom, and a list built before its steps would hold nulls. TestGif and KuruScene have no
 * steps.
 */
package com.quavetia.stuckyi.media.model

import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.component.JsonMigration
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.data.local.typeConverter.DecorationItemConverter
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem

object TrimMigrations2 {
    /**
     * The getters hand out the same shared list instances on every call.
     */
    fun getTransitionMigrationList(): List<JsonMigration<TransitionTrim>> {
        return transitionMigrations
    }

    fun getDecorationMigrationList(): List<JsonMigration<DecorationTrim>> {
        return decorationMigrations
    }

    fun getTestGifMigrationList(): List<JsonMigration<TestGifTrim>> {
        return testGifMigrations
    }

    fun getGroupMigrationList(): List<JsonMigration<GroupTrim>> {
        return groupMigrations
    }

    fun getKuruSceneMigrationList(): List<JsonMigration<KuruSceneTrim>> {
        return kuruSceneMigrations
    }

    fun getPipMigrationList(): List<JsonMigration<PipTrim>> {
        return pipMigrations
    }

    fun getMosaicMigrationList(): List<JsonMigration<MosaicTrim>> {
        return mosaicMigrations
    }

    /**
     * Converts a legacy transition type into a TransitionModel with no view or size, then clears
     * the legacy field so a repeated run changes nothing.
     */
    private val transitionLegacyTypeMigration = object : JsonMigration<TransitionTrim>(0, 1) {
        override fun migrate(data: TransitionTrim, fromVersion: Int, toVersion: Int) {
            // A 0->3 request covers this 0->1 step and runs it; a 1->3 request has fromVersion 1 >
            // from 0 and skips it.
            if (fromVersion <= from && toVersion >= to) {
                if (data.source.legacyTransitionType != null) {
                    data.source.transitionModel =
                        TransitionModel.fromTypeAndView(data.source.legacyTransitionType!!, null, null)
                    data.source.legacyTransitionType = null
                }
            }
        }
    }

    private val decorationScaleMigration = object : JsonMigration<DecorationTrim>(1, 2) {
        override fun migrate(data: DecorationTrim, fromVersion: Int, toVersion: Int) {
            if (fromVersion <= from && toVersion >= to) {
                // Only an exact zero diffScale is replaced by 1; every other value, negatives
                // included, is left as it is.
                if (data.source.displayObject.diffScale == 0f) {
                    data.source.displayObject.diffScale = 1f
                }
                // For text items, inputText is seeded from the current text.
                if (data.source.decorationItem is DecorationTextItem) {
                    val textItem = data.source.decorationItem as DecorationTextItem
                    textItem.inputText = textItem.text
                }
            }
        }
    }

    private val decorationHandleColorMigration = object : JsonMigration<DecorationTrim>(2, 3) {
        override fun migrate(data: DecorationTrim, fromVersion: Int, toVersion: Int) {
            if (fromVersion <= from && toVersion >= to) {
                // If deserializeItem returns null, jsonString is left unchanged; otherwise the
                // item is reserialized even when it is not text or its style is not a
                // CaptionTextStyle.
                DecorationItemConverter.deserializeItem(data.source.jsonString)
                    ?.also { decorationItem ->
                        if (decorationItem is DecorationTextItem) {
                            decorationItem.textStyle.also { textStyle ->
                                if (textStyle is CaptionTextStyle) {
                                    // Only caption styles get handleLastLayerColor set; other text
                                    // styles pass through unchanged.
                                    textStyle.handleLastLayerColor = true
                                }
                            }
                        }
                        data.source.jsonString = DecorationItemConverter.serializeItem(decorationItem)
                    }
            }
        }
    }

    /**
     * Shares the 3->4 span with decorationAutoCaptionMigration, so any range covering one covers
     * both; each reads jsonString afresh, so whichever runs second sees the other's serialized
     * output.
     */
    private val decorationLetterSpacingMigration = object : JsonMigration<DecorationTrim>(3, 4) {
        override fun migrate(data: DecorationTrim, fromVersion: Int, toVersion: Int) {
            if (fromVersion <= from && toVersion >= to) {
                DecorationItemConverter.deserializeItem(data.source.jsonString)
                    ?.also { decorationItem ->
                        if (decorationItem is DecorationTextItem) {
                            decorationItem.textStyle.also { textStyle ->
                                if (textStyle is CustomTextStyle) {
                                    // Clamps letter spacing to [-0.3, 1.5]: 2.0 becomes 1.5, -0.5
                                    // becomes -0.3, 0.8 stays.
                                    textStyle.letterSpacing = textStyle.letterSpacing.coerceAtLeast(-0.3f).coerceAtMost(1.5f)
                                    // Clamps line spacing to [-10, 30]: 45 becomes 30, -12 becomes
                                    // -10.
                                    textStyle.lineSpacing = textStyle.lineSpacing.coerceAtLeast(-10f).coerceAtMost(30f)
                                }
                            }
                        }
                        data.source.jsonString = DecorationItemConverter.serializeItem(decorationItem)
                    }
            }
        }
    }

    private val decorationAutoCaptionMigration = object : JsonMigration<DecorationTrim>(3, 4) {
        override fun migrate(data: DecorationTrim, fromVersion: Int, toVersion: Int) {
            if (fromVersion <= from && toVersion >= to) {
                DecorationItemConverter.deserializeItem(data.source.jsonString)
                    ?.also { decorationItem ->
                        if (decorationItem is DecorationTextItem) {
                            // The sticker ID is copied into autoCaptionStickerId only for
                            // auto-caption text items.
                            if (decorationItem.isAutoCaptionItem) {
                                decorationItem.autoCaptionStickerId = decorationItem.stickerId
                            }
                        }
                        data.source.jsonString = DecorationItemConverter.serializeItem(decorationItem)
                    }
            }
        }
    }

    private val pipBaseScaleMigration = object : JsonMigration<PipTrim>(1, 2) {
        override fun migrate(data: PipTrim, fromVersion: Int, toVersion: Int) {
            if (fromVersion <= from && toVersion >= to) {
                // renderOrder is copied from layerHierarchy for every pip trim in range, whether
                // or not a legacy base scale exists.
                data.anchor.renderOrder = data.anchor.layerHierarchy
                // Folds the legacy base scale into both axes: base 2 with scales 0.5 and 0.8 gives
                // 1.0 and 1.6; clearing it afterwards prevents a second multiplication.
                if (data.source.legacyBaseScale != null) {
                    data.source.pipTransform.scaleX *= data.source.legacyBaseScale!!
                    data.source.pipTransform.scaleY *= data.source.legacyBaseScale!!
                    data.source.legacyBaseScale = null
                }
            }
        }
    }

    private val pipLegacySrcMigration = object : JsonMigration<PipTrim>(2, 3) {
        override fun migrate(data: PipTrim, fromVersion: Int, toVersion: Int) {
            if (fromVersion <= from && toVersion >= to) {
                // Trims already at version 3 or later never pass the range check, so only upgraded
                // data get this flag set here.
                data.source.useLegacySrcToBaseScale = true
            }
        }
    }

    private val pipMaskScaleMigration = object : JsonMigration<PipTrim>(3, 4) {
        override fun migrate(data: PipTrim, fromVersion: Int, toVersion: Int) {
            if (fromVersion <= from && toVersion >= to) {
                // Forces both mask scales to 0.5 for data older than version 4, whatever they
                // held; the inequality checks only skip writes that would change nothing.
                if (data.source.maskData.scaleX != 0.5f) {
                    data.source.maskData.scaleX = 0.5f
                }
                if (data.source.maskData.scaleY != 0.5f) {
                    data.source.maskData.scaleY = 0.5f
                }
            }
        }
    }

    private val pipLegacyCropMigration = object : JsonMigration<PipTrim>(4, 5) {
        override fun migrate(data: PipTrim, fromVersion: Int, toVersion: Int) {
            if (fromVersion <= from && toVersion >= to) {
                // As with the legacy source flag, only data upgraded across 4->5 are marked for
                // the legacy crop.
                data.source.useLegacyCrop = true
            }
        }
    }

    private val mosaicViewSizeMigration = object : JsonMigration<MosaicTrim>(1, 2) {
        override fun migrate(data: MosaicTrim, fromVersion: Int, toVersion: Int) {
            if (fromVersion <= from && toVersion >= to) {
                // A failed deserialization or a non-mosaic item leaves jsonString untouched.
                val item = DecorationItemConverter.deserializeItem(data.source.jsonString)
                if (item != null) {
                    val mosaicItem = item as? DecorationMosaicItem
                    if (mosaicItem != null) {
                        // The view size comes from the display object size truncated by toInt:
                        // 320.9 x 240.2 becomes 320 x 240.
                        mosaicItem.mosaicViewSize = SizeCompat(
                            data.source.displayObject.objectWidth.toInt(),
                            data.source.displayObject.objectHeight.toInt()
                        )
                        data.source.jsonString = DecorationItemConverter.serializeItem(mosaicItem)
                    }
                }
            }
        }
    }

    private val groupEffectAnchorMigration = object : JsonMigration<GroupTrim>(1, 2) {
        override fun migrate(data: GroupTrim, fromVersion: Int, toVersion: Int) {
            if (fromVersion <= from && toVersion >= to) {
                // Only Effect groups receive an anchor; other group types pass through unchanged.
                if (data.type == TrimType.Effect) {
                    // AFTER_TEXT and SENSETIME map straight to anchors; any other render type
                    // falls back to ratioType, where MEDIA gives MEDIA_FIT, SURFACE gives
                    // MEDIA_FILL, and any other value leaves effectDrawAnchor as it was.
                    when (data.source.renderType) {
                        EffectRenderType.AFTER_TEXT -> {
                            data.source.effectDrawAnchor = EffectDrawAnchor(EffectDrawAnchor.EffectDrawLayerType.AFTER_TEXT)
                        }
                        EffectRenderType.SENSETIME -> {
                            data.source.effectDrawAnchor = EffectDrawAnchor(EffectDrawAnchor.EffectDrawLayerType.MEDIA_FIT)
                        }
                        else -> {
                            when (data.source.ratioType) {
                                DrawRatioType.MEDIA -> {
                                    data.source.effectDrawAnchor = EffectDrawAnchor(EffectDrawAnchor.EffectDrawLayerType.MEDIA_FIT)
                                }
                                DrawRatioType.SURFACE -> {
                                    data.source.effectDrawAnchor = EffectDrawAnchor(EffectDrawAnchor.EffectDrawLayerType.MEDIA_FILL)
                                }
                                else -> {}
                            }
                        }
                    }
                }
            }
        }
    }

    private val groupAdjustSliderMigration = object : JsonMigration<GroupTrim>(2, 3) {
        override fun migrate(data: GroupTrim, fromVersion: Int, toVersion: Int) {
            if (fromVersion <= from && toVersion >= to) {
                if (data.type == TrimType.Effect) {
                    // This step only raises a flag on Effect groups; it changes no slider values
                    // itself.
                    data.needMigrationAdjustSlider = true
                }
            }
        }
    }

    private val transitionMigrations = listOf(
        transitionLegacyTypeMigration
    )

    /**
     * Two entries cover the 3->4 span, one for spacing limits and one for auto captions.
     */
    private val decorationMigrations = listOf(
        decorationScaleMigration,
        decorationHandleColorMigration,
        decorationLetterSpacingMigration,
        decorationAutoCaptionMigration,
    )

    /**
     * Empty list: TestGif trims have no migration steps.
     */
    private val testGifMigrations = listOf<JsonMigration<TestGifTrim>>()

    private val groupMigrations = listOf(
        groupEffectAnchorMigration,
        groupAdjustSliderMigration
    )

    /**
     * Empty list: KuruScene trims have no migration steps.
     */
    private val kuruSceneMigrations = listOf<JsonMigration<KuruSceneTrim>>()

    /**
     * Steps run in ascending version order, 1->2 through 4->5.
     */
    private val pipMigrations = listOf(
        pipBaseScaleMigration,
        pipLegacySrcMigration,
        pipMaskScaleMigration,
        pipLegacyCropMigration
    )

    /**
     * A single 1->2 step, which fills in the mosaic view size from the display object.
     */
    private val mosaicMigrations = listOf(
        mosaicViewSizeMigration
    )
}
