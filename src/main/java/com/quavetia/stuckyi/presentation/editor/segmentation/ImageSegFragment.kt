package com.quavetia.stuckyi.presentation.editor.segmentation

import android.content.Intent
import com.quavetia.stuckyi.engine.SegmentationResultInfo
import io.reactivex.Maybe

/**
 * The cut-out editor over a picture picked from the gallery (ImageEditActivity): the cut-out is
 * saved as a sticker image, and its path goes back to the picker as the activity's result
 * ([RESULT_CUT_OUT], extra "segFilePath"). Leaving without one finishes the activity with no
 * result.
 */
class ImageSegFragment : SegmentationEditFragment() {

    init {
        setFinishCallback { activity?.finish() }
    }

    /** Saved with the sticker images made by segmentation, not into a project. */
    override fun saveCutOut(): Maybe<SegmentationResultInfo> =
        segViewModel.segmentImage(reuse = true, isTemplate = false, id = imagePath.hashCode().toString(), crop = cropEnabled)
            .flatMap { info -> if (info == null) Maybe.empty<SegmentationResultInfo>() else Maybe.just(info) }

    override fun onCutOutSaved(path: String): Maybe<Boolean> = Maybe.fromCallable {
        val activity = activity ?: return@fromCallable false
        activity.setResult(RESULT_CUT_OUT, Intent().putExtra(KEY_SEG_FILE_PATH, path))
        true
    }

    override fun onCancelled() = Unit

    companion object {
        /** The result code the picker takes a cut-out with. */
        const val RESULT_CUT_OUT = 1
        const val KEY_SEG_FILE_PATH = "segFilePath"

        /** [isFromCamera]: the picture is cropped to its cut-out. */
        fun newInstance(filePath: String, isFromCamera: Boolean): ImageSegFragment =
            ImageSegFragment().apply {
                arguments = SegmentationEditFragment.createArguments(filePath, 0, isFromCamera, false)
            }
    }
}
