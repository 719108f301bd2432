/*
 * Holds the motion editor's UI state: a listener for menu, reset and close events, the current
 * fragment, and a map of TrimData entries. Each entry pairs a MediaPlayInfo with its
 * AnimationModel. Factories build entries from decoder or PiP trims, and keyFor derives the map's
 * integer keys from a track index and an action type.
 */
package com.quavetia.stuckyi.presentation.editor.motion

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import unnamed.FragmentUi
import javax.inject.Inject

class MotionViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    var listener: Listener? = null

    var currentTrim: FragmentUi? = null

    /**
     * Keys are meant to come from keyFor, so one entry is stored per track and action type pair.
     */
    val trimDataMap = mutableMapOf<Int, TrimData>()

    data class TrimData(
        val info: MediaPlayInfo,
        val model: AnimationModel
    ) {
        companion object {
            /**
             * Yields null when the decoder trim's motion model is not an AnimationModel, so
             * callers can skip trims without animation.
             */
            fun fromDecoderTrim(mediaInfo: MediaPlayInfo, decoderTrim: DecoderTrim): TrimData? {
                return (decoderTrim.source.motionModel as? AnimationModel)?.let { motion ->
                    TrimData(mediaInfo, motion)
                }
            }

            /**
             * Yields null when the PiP trim has no motion model.
             */
            fun fromPipTrim(mediaInfo: MediaPlayInfo, pipTrim: PipTrim): TrimData? {
                return pipTrim.source.motionModel?.let { motion ->
                    TrimData(mediaInfo, motion)
                }
            }
        }
    }

    /**
     * Hashes the string of the index, an underscore and the action type's string form; for
     * example, track 2 becomes "2_" plus that form, then String.hashCode.
     */
    fun keyFor(trackIndex: Int, actionType: AnimationActionType): Int {
        return "${trackIndex}_$actionType".hashCode()
    }

    fun clearTrimData() {
        trimDataMap.clear()
    }

    override fun onCleared() {
        super.onCleared()
    }

    interface Listener {
        fun onMenuTypeChanged(isVisible: Boolean, menuType: EditorMenuType)
        fun onReset()
        fun onClose()
    }
}
