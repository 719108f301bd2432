/*
 * Sorts an anchor source into one of nine kinds, each with a priority where lower numbers come
 * first and NONE comes last. `from` tests the source in a fixed order: a global relative duration
 * of at least 1.0, then the looping flags, then untilEnd, then the start direction combined with
 * relative or absolute duration. The two exclusion functions and the boolean properties only read
 * the enum constant and hold no state.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

/**
 * OUTRO_A and OUTRO_R share priority 4, and both looping kinds share 5, so priority alone does not
 * tell those pairs apart.
 */
@Keep
enum class AnchorTypeAlias(val priority: Int) {
    // startAnchor(duration:1.0,Global) untilEnd=false
    TO_END_A(0),

    // startAnchor(duration:1.0,Global) untilEnd=true
    TO_END_B(1),

    // isRelativeDuration && startAnchor(.leading)
    INTRO_R(2),

    // !isRelativeDuration(absolute duration) && startAnchor(.leading)
    INTRO_A(3),

    // !isRelativeDuration(absolute duration) && startAnchor(.trailing)
    OUTRO_A(4),

    // is RelativeDuration && startAnchor(.trailing)
    OUTRO_R(4),

    // Looping with absolute duration
    LOOPING_A(5),

    // Looping with relative duration
    LOOPING_R(5),

    // No anchor source or no matching anchor type
    NONE(Int.MAX_VALUE)
    ;

    // An outro excludes an intro when they intersect
    fun excludeOnIntersect(other: AnchorTypeAlias) =
        when (this) {
            OUTRO_A,
            OUTRO_R,
                -> {
                when (other) {
                    INTRO_A,
                    INTRO_R,
                        -> true

                    else -> false
                }
            }

            else -> false
        }

    /**
     * This check runs one way: an intro excludes a looping kind and a looping kind excludes an
     * outro, but not the reverse, so LOOPING_A.excludeOnSameOrderIntersect(INTRO_R) is false.
     */
    fun excludeOnSameOrderIntersect(other: AnchorTypeAlias) =
        when (this) {
            INTRO_A,
            INTRO_R,
                -> {
                when (other) {
                    LOOPING_A,
                    LOOPING_R,
                        -> true

                    else -> false
                }
            }

            LOOPING_A,
            LOOPING_R,
                -> {
                when (other) {
                    OUTRO_A,
                    OUTRO_R,
                        -> true

                    else -> false
                }
            }

            else -> false
        }

    val isLooping
        get() =
            when (this) {
                LOOPING_A,
                LOOPING_R,
                    -> true

                else -> false
            }

    val isOutro
        get() =
            when (this) {
                OUTRO_A,
                OUTRO_R,
                    -> true

                else -> false
            }

    /**
     * Only the relative outro has an adjustable start, and only the relative intro has an
     * adjustable end; absolute kinds report false for both.
     */
    val isStartAdjustable
        get() =
            when (this) {
                OUTRO_R,
                    -> true

                else -> false
            }

    val isEndAdjustable
        get() =
            when (this) {
                INTRO_R,
                    -> true

                else -> false
            }

    companion object {
        /**
         * The checks run in order and the first match wins, so moving a branch changes how sources
         * with several flags are classed.
         */
        fun from(anchorSource: ProjectAnchorSourceModelIOS?): AnchorTypeAlias {
            if (anchorSource == null) {
                return NONE
            }
            // A relative global duration of 1.0 or more beats every other flag, so a looping or
            // trailing source with that duration still becomes TO_END_A or TO_END_B.
            if (anchorSource.isRelativeDuration && anchorSource.durationAnchorTypeEnum == ProjectAnchorSourceModelIOS.AnchorType.GLOBAL && anchorSource.durationValue >= 1.0) {
                // untilEnd is nullable, and only true gives TO_END_B; both null and false give
                // TO_END_A.
                return if (anchorSource.untilEnd == true) {
                    TO_END_B
                } else {
                    TO_END_A
                }
            }
            // The absolute looping check comes before the relative one, so a source with both
            // flags becomes LOOPING_A.
            if (anchorSource.isLoopingAbsolute) {
                return LOOPING_A
            }
            if (anchorSource.isLoopingRelative) {
                return LOOPING_R
            }
            // A source with isLooping true but neither specific looping flag is treated like a
            // full-length anchor without untilEnd.
            if (anchorSource.isLooping == true) {
                return TO_END_A
            }
            if (anchorSource.untilEnd == true) {
                return TO_END_B
            }
            // This point is reached only when the source is not looping and untilEnd is not true,
            // so only the direction and the duration kind decide the result.
            if (anchorSource.isRelativeDuration && anchorSource.startAnchorDirectionTypeEnum == ProjectAnchorSourceModelIOS.DirectionType.LEADING) {
                return INTRO_R
            }
            if (anchorSource.isRelativeDuration.not() && anchorSource.startAnchorDirectionTypeEnum == ProjectAnchorSourceModelIOS.DirectionType.LEADING) {
                return INTRO_A
            }
            if (anchorSource.isRelativeDuration.not() && anchorSource.startAnchorDirectionTypeEnum == ProjectAnchorSourceModelIOS.DirectionType.TRAILING) {
                return OUTRO_A
            }
            if (anchorSource.isRelativeDuration && anchorSource.startAnchorDirectionTypeEnum == ProjectAnchorSourceModelIOS.DirectionType.TRAILING) {
                return OUTRO_R
            }

            // A direction that is neither leading nor trailing falls through to NONE.
            return NONE
        }
    }
}
