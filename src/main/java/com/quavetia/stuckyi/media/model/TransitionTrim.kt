/*
 * Models a transition between two neighbouring clips on a timeline as a Trim whose Source pairs an
 * outgoing clip's play info (srcMediaInfo) with an incoming clip's (mediaPlayInfo) and a
 * TransitionModel. The Anchor places the transition in world time. adjustAnchor re-pins the anchor
 * so the transition ends where the outgoing clip ends, and points the Source at the next clip when
 * that clip has changed. TransitionType lists the built-in effects with their icons, durations,
 * script names and name lookups. The id, stackItemId and mediaIdentifier values are hash codes of
 * strings built from the type and the Source.
 */
package com.quavetia.stuckyi.media.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.quavetia.plugin.media.codec.common.FillMode
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.cover.CoverTrimInfo
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.style.StyleTrimInfo
import com.quavetia.stuckyi.StuckyiApplication
import com.fendezo.vitacn.R
import unnamed.FieldTypeMarker
import unnamed.SourceInfoHolder

@Keep
class TransitionTrim(
    override val anchor: Anchor,
    override var source: Source,
    override var order: Int = 0,
    override var expressionType: TrimExpressionType,
    override var styleTrimInfo: StyleTrimInfo? = null,
    override var coverTrimInfo: CoverTrimInfo? = null
) : Trim<TransitionTrim.Source> {
    override val type: TrimType = TrimType.Transition
    /**
     * Computed once, at construction, from the data-class toString of Source, which covers
     * srcMediaInfo, mediaPlayInfo and transitionModel but not legacyTransitionType; reassigning
     * source or its fields later leaves id unchanged.
     */
    override val id: Int = ("$type$source").hashCode()
    override var color: Int = TrimConstant.TRIM_DEFAULT_COLOR

    /**
     * Stores the runtime class name alongside the serialized trim.
     */
    override var className: String = this::class.java.name
    override var version: Int? = 1
    /**
     * Re-pins the anchor against the outgoing clip (mediaPlayInfo) and the clip after it, and
     * returns isValid so the caller can tell whether the trim still fits.
     */
    override fun adjustAnchor(
        mediaPlayInfo: MediaPlayInfo,
        nextMediaPlayInfo: MediaPlayInfo?,
        worldEndTimelineUs: Long
    ): Boolean {
        // With no following clip there is nothing to transition into, so the anchor is left
        // untouched and false is returned.
        if (nextMediaPlayInfo == null) return false
        anchor.startPresentationTimeUsInWorld =
            mediaPlayInfo.getWorldPresentationTimeUsFromOriginal(anchor.originalPresentationTimeUs)
        // Only a different hash replaces the destination, so an unchanged next clip keeps its
        // existing MediaPlayInfo instance.
        if (source.mediaPlayInfo.hash != nextMediaPlayInfo.hash) {
            source.mediaPlayInfo = nextMediaPlayInfo
        }
        // Places the end of the transition on the outgoing clip's world end: with worldEndTimeUs
        // 3_000_000 and duration 500_000 the start becomes 2_500_000.
        anchor.startPresentationTimeUsInWorld = mediaPlayInfo.worldEndTimeUs - anchor.duration
        // The final fitting against the whole timeline's end is left to Anchor.
        anchor.adjustAnchorFromWorldEndTime(worldEndTimelineUs)

        return isValid
    }

    /**
     * Brings data saved before version 1 up to date by running every registered transition
     * migration in list order, each given the stored version and target 1.
     */
    override fun checkVersionAndMigration() {
        val version = oldVersion
        if (version < 1) {
            TrimMigrations2.let {
                // An empty migration list skips the loop, but the version is still stamped below.
                if (it.getTransitionMigrationList().isNotEmpty()) {
                    it.getTransitionMigrationList().forEach { migration ->
                        migration.migrate(this, version, 1)
                    }
                }
            }
        }
        // Runs on every call, including when oldVersion is already 1 or higher, so the stored
        // version always ends at 1.
        updateVersion(1)
    }

    /**
     * Short description built only from the transition model's resource type and sticker id.
     */
    override fun dump(): String {
        return "resourceType:${source.transitionModel.resourceType} stickerId:${source.transitionModel.stickerId}"
    }

    /**
     * Built-in transition effects. NONE has duration 0 and every other entry 500000. Entries with
     * visible false reuse the NONE icons. localStickerId is null only for NONE, and categoryId is
     * null for every entry.
     */
    @Keep
    enum class TransitionType(
        val iconId: Int,
        val thumbIconId: Int,
        val duration: Long,
        var nameResId: Int,
        val scriptName: String,
        val yFlip: Boolean,
        val visible: Boolean,
        val analyticsName: String,
        val localStickerId: Long?,
        val categoryId: Long?,
    ) {
        /**
         * The no-transition entry: empty script name, zero duration and no sticker id.
         */
        NONE(
            R.drawable.btn_transition_none_2,
            R.drawable.btn_timeline_transition_none,
            0L,
            R.string.none_btn,
            "",
            false,
            true,
            "original",
            null,
            null,
        ),
        /**
         * DISSOLVE, FADE_IN_OUT_WHITE, FADE_IN_OUT_BLACK and FADE all use the MultiInputAlphaMix
         * script and differ in icons, names and sticker ids.
         */
        DISSOLVE(
            R.drawable.btn_transition_dissolve,
            R.drawable.btn_timeline_transition_dissolve,
            500000,
            R.string.dissolve_btn,
            "MultiInputAlphaMix",
            false,
            true,
            "dissolve",
            100L,
            null,
        ),
        FADE_IN_OUT_WHITE(
            R.drawable.btn_transition_white,
            R.drawable.btn_timeline_transition_white,
            500000,
            R.string.white_btn,
            "MultiInputAlphaMix",
            false,
            true,
            "dipToWhite",
            101L,
            null,
        ),
        FADE_IN_OUT_BLACK(
            R.drawable.btn_transition_black,
            R.drawable.btn_timeline_transition_black,
            500000,
            R.string.black_btn,
            "MultiInputAlphaMix",
            false,
            true,
            "dipToBlack",
            102L,
            null,
        ),
        /**
         * Entries from here to WAVE set yFlip true; the four PHASING slide entries that follow set
         * it false.
         */
        ZOOM(
            R.drawable.btn_transition_zoom,
            R.drawable.btn_timeline_transition_zoom,
            500000,
            R.string.zoom_btn,
            "MultiInputZoom",
            true,
            true,
            "Zoom",
            127L,
            null,
        ),
        ZOOM_BLUR(
            R.drawable.btn_transition_zoomblur,
            R.drawable.btn_timeline_transition_zoomblur,
            500000,
            R.string.zoomblur_btn,
            "MultiInputZoomBlur",
            true,
            true,
            "zoomBlur",
            108L,
            null,
        ),
        ROTATE(
            R.drawable.btn_transition_rotate,
            R.drawable.btn_timeline_transition_rotate,
            500000,
            R.string.rotate_btn,
            "MultiInputRotate",
            true,
            true,
            "Rotate",
            121L,
            null,
        ),
        ANGULAR(
            R.drawable.btn_transition_angular,
            R.drawable.btn_timeline_transition_angular,
            500000,
            R.string.angular_btn,
            "MultiInputAngular",
            true,
            true,
            "Angular",
            115L,
            null,
        ),
        CIRCLE(
            R.drawable.btn_transition_circle,
            R.drawable.btn_timeline_transition_circle,
            500000,
            R.string.circle_btn,
            "MultiInputCircle",
            true,
            true,
            "Circle",
            116L,
            null,
        ),
        WIPE(
            R.drawable.btn_transition_wipe,
            R.drawable.btn_timeline_transition_wipe,
            500000,
            R.string.wipe_btn,
            "MultiInputWipe",
            true,
            true,
            "Wipe",
            126L,
            null,
        ),
        DREAMY(
            R.drawable.btn_transition_dreamy,
            R.drawable.btn_timeline_transition_dreamy,
            500000,
            R.string.dreamy_btn,
            "MultiInputDreamy",
            true,
            true,
            "Dreamy",
            118L,
            null,
        ),
        SLICE(
            R.drawable.btn_transition_slice,
            R.drawable.btn_timeline_transition_slice,
            500000,
            R.string.slice_btn,
            "MultiInputSlice",
            true,
            true,
            "slice",
            109L,
            null,
        ),
        PIXELLATE(
            R.drawable.btn_transition_pixelate,
            R.drawable.btn_timeline_transition_pixelate,
            500000,
            R.string.pixellate_btn,
            "MultiInputPixellate",
            true,
            true,
            "pixellate",
            107L,
            null,
        ),
        DUST(
            R.drawable.btn_transition_dust,
            R.drawable.btn_timeline_transition_dust,
            500000,
            R.string.dust_btn,
            "MultiInputDust",
            true,
            true,
            "dust",
            111L,
            null,
        ),
        WAVE(
            R.drawable.btn_transition_wave,
            R.drawable.btn_timeline_transition_wave,
            500000,
            R.string.wave_btn,
            "MultiInputWave",
            true,
            true,
            "Wave",
            125L,
            null,
        ),
        RIGHT_PHASING(
            R.drawable.btn_transition_right,
            R.drawable.btn_timeline_transition_right,
            500000,
            R.string.rightward_btn,
            "MultiInputRight",
            false,
            true,
            "slideLeftToRight",
            103L,
            null,
        ),
        LEFT_PHASING(
            R.drawable.btn_transition_left,
            R.drawable.btn_timeline_transition_left,
            500000,
            R.string.leftward_btn,
            "MultiInputLeft",
            false,
            true,
            "slideRightToLeft",
            104L,
            null,
        ),
        UP_PHASING(
            R.drawable.btn_transition_up,
            R.drawable.btn_timeline_transition_up,
            500000,
            R.string.upward_btn,
            "MultiInputUp",
            false,
            true,
            "slideBottomToTop",
            105L,
            null,
        ),
        DOWN_PHASING(
            R.drawable.btn_transition_down,
            R.drawable.btn_timeline_transition_down,
            500000,
            R.string.downward_btn,
            "MultiInputDown",
            false,
            true,
            "slideTopToBottom",
            106L,
            null,
        ),
        /**
         * HEART_UP and every entry after it, except FADE, are marked not visible and borrow the
         * NONE icons.
         */
        HEART_UP(
            R.drawable.btn_transition_none_2,
            R.drawable.btn_timeline_transition_none,
            500000,
            R.string.agree_btn,
            "MultiInputHeartUp",
            true,
            false,
            "Heartup",
            128L,
            null,
        ),
        CURL_PAGE(
            R.drawable.btn_transition_none_2,
            R.drawable.btn_timeline_transition_none,
            500000,
            R.string.curlpage_btn,
            "MultiInputCurlPage",
            true,
            false,
            "curPage",
            110L,
            null,
        ),
        BURNING(
            R.drawable.btn_transition_none_2,
            R.drawable.btn_timeline_transition_none,
            500000,
            R.string.burning_btn,
            "MultiInputBurning",
            true,
            false,
            "burning",
            112L,
            null,
        ),
        CUBE(
            R.drawable.btn_transition_none_2,
            R.drawable.btn_timeline_transition_none,
            500000,
            R.string.cube_btn,
            "MultiInputCube",
            false,
            false,
            "cube",
            113L,
            null,
        ),
        DOORWAY(
            R.drawable.btn_transition_none_2,
            R.drawable.btn_timeline_transition_none,
            500000,
            R.string.doorway_btn,
            "MultiInputDoorway",
            false,
            false,
            "doorway",
            114L,
            null,
        ),
        DOTS(
            R.drawable.btn_transition_none_2,
            R.drawable.btn_timeline_transition_none,
            500000,
            R.string.dots_btn,
            "MultiInputDots",
            true,
            false,
            "Dots",
            117L,
            null,
        ),
        GRID_FLIP(
            R.drawable.btn_transition_none_2,
            R.drawable.btn_timeline_transition_none,
            500000,
            R.string.gridFlip_btn,
            "MultiInputGridFlip",
            true,
            false,
            "GridFlip",
            119L,
            null,
        ),
        MORPH(
            R.drawable.btn_transition_none_2,
            R.drawable.btn_timeline_transition_none,
            500000,
            R.string.morph_btn,
            "MultiInputMorph",
            true,
            false,
            "Morph",
            120L,
            null,
        ),
        SQUEEZE(
            R.drawable.btn_transition_none_2,
            R.drawable.btn_timeline_transition_none,
            500000,
            R.string.squeeze_btn,
            "MultiInputSqueeze",
            false,
            false,
            "Squeeze",
            123L,
            null,
        ),
        WATER_DROP(
            R.drawable.btn_transition_none_2,
            R.drawable.btn_timeline_transition_none,
            500000,
            R.string.waterdrop_btn,
            "MultiInputWaterDrop",
            false,
            false,
            "Waterdrop",
            124L,
            null,
        ),
        SQUARE(
            R.drawable.btn_transition_none_2,
            R.drawable.btn_timeline_transition_none,
            500000,
            R.string.square_btn,
            "MultiInputSquare",
            true,
            false,
            "Square",
            122L,
            null,
        ),
        /**
         * FADE comes last and has the lowest sticker id, 99.
         */
        FADE(
            R.drawable.btn_transition_fade,
            R.drawable.btn_timeline_transition_fade,
            500000,
            R.string.fade_in_btn,
            "MultiInputAlphaMix",
            false,
            true,
            "fade",
            99L,
            null,
        );

        companion object {
            /**
             * Resolves a type from its display name by comparing against the localized string of
             * each nameResId, so a match depends on the app's current language. The first match in
             * declaration order wins; no match returns null.
             */
            fun fromResourceName(resourceName: String): TransitionType? {
                for (type in values()) {
                    if (StuckyiApplication.instance().getString(type.nameResId) == resourceName) {
                        return type
                    }
                }
                return null
            }

            fun getAssetUrl(type: TransitionType): String? {
                return "asset://kuru_script/" + type.scriptName
            }

            /**
             * Maps each type to a fixed script name through an exhaustive when, so adding an enum
             * entry forces a new branch here. A non-null prefix is prepended, for example ZOOM
             * with prefix "t_" gives "t_zoom"; a null prefix returns the bare name.
             */
            fun toKuruName(type: TransitionType, prefix: String?): String {
                var ret: String = when (type) {
                    NONE -> "none"
                    DISSOLVE -> "crossDissolve"
                    FADE_IN_OUT_WHITE -> "white"
                    FADE_IN_OUT_BLACK -> "black"
                    ZOOM -> "zoom"
                    ZOOM_BLUR -> "zoomBlur"
                    ROTATE -> "rotate"
                    ANGULAR -> "angular"
                    CIRCLE -> "circle"
                    WIPE -> "wipe"
                    DREAMY -> "dreamy"
                    SLICE -> "slice"
                    PIXELLATE -> "pixellate"
                    DUST -> "dust"
                    WAVE -> "wave"
                    RIGHT_PHASING -> "right"
                    LEFT_PHASING -> "left"
                    UP_PHASING -> "up"
                    DOWN_PHASING -> "down"
                    HEART_UP -> "heartup"
                    CURL_PAGE -> "curlPage"
                    BURNING -> "burning"
                    CUBE -> "cube"
                    DOORWAY -> "doorway"
                    DOTS -> "dots"
                    GRID_FLIP -> "gridflip"
                    MORPH -> "morph"
                    SQUEEZE -> "squeeze"
                    WATER_DROP -> "waterdrop"
                    SQUARE -> "square"
                    FADE -> "fade"
                }
                if (prefix != null) {
                    ret = prefix + ret
                }
                return ret
            }
        }
    }

    /**
     * Copies anchor and source, plus style and cover info when present. color and version are not
     * passed and so take their defaults, and id is recomputed from the copied source.
     */
    override fun copy(): TransitionTrim {
        return TransitionTrim(
            anchor = anchor.copy(),
            source = source.copy(),
            order = order,
            expressionType = expressionType,
            styleTrimInfo = styleTrimInfo?.copy(),
            coverTrimInfo = coverTrimInfo?.copy(),
        )
    }

    /**
     * This reports this trim as greater than any trim that is not a transition, whatever its
     * position, and as equal to any transition, itself included.
     */
    override fun compareTo(other: Trim<*>): Int {
        if (other is TransitionTrim) return 0
        return 1
    }

    @Keep
    data class Source(
        @FieldTypeMarker var srcMediaInfo: MediaPlayInfo = MediaPlayInfo.empty,
        @FieldTypeMarker var mediaPlayInfo: MediaPlayInfo = MediaPlayInfo.empty,
        @SerializedName(value = "transitionModel")
        var transitionModel: TransitionModel = TransitionModel.empty(),
    ) : TrimSource {
        /**
         * Both hashes are read once, when the Source is built, and do not follow later
         * reassignment of srcMediaInfo or mediaPlayInfo.
         */
        val srcInfohash: Int = srcMediaInfo.hash
        val dstInfohash: Int = mediaPlayInfo.hash

        /**
         * Variant used when a legacy enum type must be carried along; it delegates to the primary
         * constructor and then stores that type.
         */
        constructor(
            srcMediaInfo: MediaPlayInfo,
            mediaPlayInfo: MediaPlayInfo,
            transitionModel: TransitionModel,
            legacyTransitionType: TransitionType?
        ) : this(srcMediaInfo, mediaPlayInfo, transitionModel) {
            this.legacyTransitionType = legacyTransitionType
        }

        /**
         * Declared in the body, so it is left out of the data-class equals, hashCode, toString and
         * generated copy, and is read and written by gson under the name "transitionType".
         */
        @SerializedName(value = "transitionType")
        var legacyTransitionType: TransitionType? = null

        /**
         * Passes the same MediaPlayInfo and TransitionModel references to a new Source, and does
         * not carry legacyTransitionType over.
         */
        override fun copy(): Source {
            return Source(
                srcMediaInfo,
                mediaPlayInfo,
                transitionModel,
            )
        }

        /**
         * These derived getters all read mediaPlayInfo, the destination clip, never srcMediaInfo,
         * so they follow whatever clip adjustAnchor last assigned.
         */
        val audioAmpRate: Double
            get() = mediaPlayInfo.audioAmpRate
        val filePath: String
            get() = mediaPlayInfo.filepath
        val fillMode: FillMode
            get() = mediaPlayInfo.transform.fillMode
        val infoHash: Int
            get() = mediaPlayInfo.hash
        val localStartTime: Long
            get() = mediaPlayInfo.trimInfo.trimStartTimeUs
        val outSize: SizeCompat
            get() = mediaPlayInfo.videoResolution.outResolution
        val rotation: Rotation
            get() = mediaPlayInfo.videoResolution.outRotation
        val speed: Double
            get() = mediaPlayInfo.speed
        val srcSize: SizeCompat
            get() = mediaPlayInfo.videoResolution.resolution
        val isVideo: Boolean
            get() = mediaPlayInfo.videoResolution.isVideo
    }

    /**
     * Recomputed on each read from the source hash alone, so transitions leaving the same clip
     * report the same stack id.
     */
    override val stackItemId: Int get() {
        return source.srcInfohash.toString().hashCode()
    }

    companion object {
        /**
         * Builds a transition anchored to mediaPlayInfo, mapping startWorldTime back to that
         * clip's original time. order defaults to 0, and style and cover info start as null.
         */
        fun create(
            mediaPlayInfo: MediaPlayInfo,
            startWorldTime: Long,
            endWorldTime: Long,
            source: Source,
            expressionType: TrimExpressionType
        ): TransitionTrim {
            return TransitionTrim(
                Anchor.MediaBaseBuilder(
                    mediaPlayInfo.hash,
                    mediaPlayInfo.getOriginalPresentationTimeUs(startWorldTime),
                    startWorldTime,
                    endWorldTime
                ).build(),
                source = source,
                expressionType = expressionType
            )
        }
    }

    // Lazily computed from the source and destination media hashes.
    @FieldTypeMarker
    private var mediaIdentifierCache: Int? = null

    /**
     * Computed on first read and then reused. For source hash 12 and destination hash 34 it is
     * "12_34".hashCode(), and later source changes do not refresh it.
     */
    val mediaIdentifier: Int
        get() {
            if (mediaIdentifierCache == null) {
                mediaIdentifierCache = (source.srcInfohash.toString() + "_" + source.dstInfohash).hashCode()
            }
            return mediaIdentifierCache!!
        }

    /**
     * Multi-line log of both media hashes, the model's resource type and sticker id, followed by
     * the anchor's own log.
     */
    override fun log(): String {
        return "TransitionTrim srcMedia:${source.srcInfohash} " +
                "dstMedia:${source.dstInfohash}, resourceType:${source.transitionModel.resourceType} stickerId:${source.transitionModel.stickerId}\n" +
                "anchor[${anchor.log()}]"
    }

    /**
     * The voice-change source uses the trim id as its identity, so it shares that id's
     * construction-time value.
     */
    fun getVoiceChangeSourceIdentifier(): Int {
        return id
    }

    /**
     * Returns null when the destination clip has no voice-change asset path. Otherwise it
     * describes that asset over the anchor's span, from its world start to its end time, under
     * this trim's id.
     */
    val voiceChangerSourceInfo: SourceInfoHolder.SourceInfo?
        get() {
            if (source.mediaPlayInfo.getVoiceChangeAssetPath().isEmpty()) {
                return null
            }
            val voiceChangerSourceInfo: SourceInfoHolder.SourceInfo =
                SourceInfoHolder.SourceInfo(
                    getVoiceChangeSourceIdentifier(),
                    source.mediaPlayInfo.getVoiceChangeAssetPath(),
                    anchor.startPresentationTimeUsInWorld,
                    anchor.endPresentationTimeUs,
                )
            return voiceChangerSourceInfo
        }
}
