/*
 * Describes a frame captured from a source media at a time in microseconds, tagged with a flag of
 * capture types. addType and removeType change the flag, while firstType and the is-checks read
 * it. outFilepath passes the flag, source path and time to FileCachePaths to choose the output
 * location. equalReference matches captures by source hash, time and flag.
 */
package com.quavetia.plugin.media.model

import androidx.annotation.Keep
import com.quavetia.plugin.media.common.FileCachePaths

@Keep
data class CaptureData(
    val sourceMediaHash: Int,
    val captureTimeUs: Long,
    var sourceFilepath: String,
    private val initialTypeFlag: Int = Type.Normal.flag
) {
    /**
     * Starts from initialTypeFlag, which is how copy carries the current flag over.
     */
    var typeFlag: Int = initialTypeFlag
        private set

    fun addType(type: Type) {
        // Uses addition, not bitwise or, so each type must be added at most once. Adding Cartoon
        // to flag 1 gives 2, which isCartoon reads as false.
        typeFlag += type.flag
    }

    fun removeType(type: Type) {
        // Subtraction likewise assumes the type is present. Removing Cartoon from 0 gives -1.
        typeFlag -= type.flag
    }

    val firstType: Type
        get() = Type.fromFlag(typeFlag)

    fun copy(): CaptureData {
        return CaptureData(sourceMediaHash, captureTimeUs, sourceFilepath, typeFlag)
    }

    fun outFilepath(internalFileProvider: FileCachePaths): String {
        return outFilepath(typeFlag, internalFileProvider, sourceFilepath, captureTimeUs)
    }

    val isNormal: Boolean
        get() = typeFlag == Type.Normal.flag

    val isCartoon: Boolean
        get() = typeFlag and Type.Cartoon.flag != 0

    @Keep
    enum class Type(val flag: Int) {
        Normal(0),
        Cartoon(1);

        /**
         * Flag 0 counts as supported by every type; otherwise this type's bit must be set.
         * Normal's flag is 0, so Normal fails for any nonzero flag.
         */
        fun support(typeFlag: Int): Boolean {
            if (typeFlag == 0) return true
            return typeFlag and flag != 0
        }

        companion object {
            /**
             * Checks types in declaration order, so flag 0 yields Normal and flag 1 yields
             * Cartoon. Normal is also the fallback.
             */
            fun fromFlag(typeFlag: Int): Type {
                for (type in values()) {
                    if (type.support(typeFlag)) return type
                }
                return Normal
            }

            fun isCartoonFlag(typeFlag: Int): Boolean {
                // Exact match, unlike isCartoon's bit test. Flag 3 passes isCartoon but fails
                // here, so outFilepath sends it to getCaptureOutPath.
                return typeFlag == Cartoon.flag
            }

            fun isSupported(typeFlag: Int): Boolean {
                return values().any { it.support(typeFlag) }
            }
        }
    }

    companion object {
        fun outFilepath(
            typeFlag: Int,
            internalFileProvider: FileCachePaths,
            sourceFilepath: String,
            captureTimeUs: Long
        ): String {
            return if (Type.isCartoonFlag(typeFlag)) {
                internalFileProvider.getCartoonOutPath(sourceFilepath, captureTimeUs)
            } else {
                internalFileProvider.getCaptureOutPath(typeFlag, sourceFilepath, captureTimeUs)
            }
        }
    }

    /**
     * sourceFilepath is left out of this match.
     */
    fun equalReference(other: CaptureData): Boolean {
        return sourceMediaHash == other.sourceMediaHash
                && captureTimeUs == other.captureTimeUs
                && typeFlag == other.typeFlag
    }
}
