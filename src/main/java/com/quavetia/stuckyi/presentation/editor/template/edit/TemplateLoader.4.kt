package com.quavetia.stuckyi.presentation.editor.template.edit

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.data.template.converter.model.ChangeTextModel
import com.quavetia.stuckyi.data.template.converter.model.CoverMeta
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.data.template.converter.model.TextMetaModel
import com.quavetia.stuckyi.engine.SegmentationResultInfo
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import java.util.concurrent.Executors
import unnamed.ch5
import unnamed.ci5
import unnamed.ph5
import unnamed.rh5
import unnamed.sh5

// Used here, declared in other parts:
//   private fun buildMosaicDecoration(loader: TemplateLoader, value: IndexedValue<MosaicMetaModel>): Unit
//   private fun ignoreTrackList(list: List<*>): Unit
//   private fun requireAdapter(): CutOffMediatorProvider
//   class StickerPrepareParam
//   class TemplateTrackData
//   interface CutOffMediatorProvider
class TemplateLoader {

    data class CoverResult(val coverMeta: CoverMeta)

    interface DecorationListener {
        fun createDecorationView(item: DecorationItem): DecorationItemView?
        fun createDecorationViewWithOptions(
            item: DecorationItem,
            trackData: TemplateTrackData,
            enableKeyPoint: Boolean
        ): DecorationItemView?

        fun onLayerChanged(layer: Int)
        fun applyTrim(trim: DecorationTrim)
    }

    data class TrackMotionCreateParam(
        val mediaHash: Int,
        val animationModel: AnimationModel
    )

    private var decorationListener: DecorationListener? = null
    private val disposables = ci5()

    companion object {
        // Held in the companion, so one thread is shared by every TemplateLoader instance.
        private val executor = Executors.newSingleThreadExecutor()

        private fun loadDecorationView(
            loader: TemplateLoader,
            item: DecorationImageItem,
            onSuccess: (decorationView: DecorationItemView) -> Unit,
            onFailed: (result: Boolean) -> Unit
        ) {
            // onFailed runs when there is no listener or the listener returns null; the early
            // return keeps it from running after onSuccess.
            loader.decorationListener?.also { listener ->
                val view = listener.createDecorationView(item)
                if (view != null) {
                    onSuccess(view)
                    return
                }
            }
            onFailed.invoke(false)
        }

        // The throwable is not inspected; the mediator is released on any error.
        private fun releaseFirstMediatorOnError(mediator: TemplateCutOffMediator, throwable: Throwable) {
            mediator.release()
        }

        private fun releaseSecondMediatorOnError(mediator: TemplateCutOffMediator, throwable: Throwable) {
            mediator.release()
        }

        private fun ignoreDecorationResult(result: Boolean) = Unit

        // The mediator is released on completion as well as on error.
        private fun releaseFirstMediatorOnComplete(mediator: TemplateCutOffMediator) {
            mediator.release()
        }

        private fun releaseSecondMediatorOnComplete(mediator: TemplateCutOffMediator) {
            mediator.release()
        }

        private fun ignoreResultList(list: List<*>) = Unit

        // Emits the segmentation result together with the media it was computed for
        private fun pairFirstSegmentation(
            info: MediaPlayInfo,
            segmentation: SegmentationResultInfo
        ): rh5<Pair<SegmentationResultInfo, MediaPlayInfo>> {
            return ph5.y(segmentation to info)
        }

        // Same pairing as pairFirstSegmentation, with segmentation first and media second.
        private fun pairSecondSegmentation(
            info: MediaPlayInfo,
            segmentation: SegmentationResultInfo
        ): rh5<Pair<SegmentationResultInfo, MediaPlayInfo>> {
            return ph5.y(segmentation to info)
        }
    }


    private fun buildMosaicsMaybe(meta: TemplateMeta): ph5<Unit> {
        // A null or empty mosaic list short-circuits to ph5.y(Unit), so callers always get a
        // single Unit whether or not any mosaic is built.
        return meta.mosaics(
            requireAdapter().mediaInfos,
            requireAdapter().templateSize.width,
            requireAdapter().templateSize.height
        )?.takeIf { it.isNotEmpty() }?.let { mosaics ->
            sh5.Y(mosaics.withIndex())
                .i0(ch5.d())
                .g0 { mosaic -> buildMosaicDecoration(this, mosaic) }
                .O0()
                .q { list -> ignoreTrackList(list) }
                .F()
        } ?: ph5.y(Unit)
    }

    private fun buildTextMetaSingle(
        textDataList: List<ChangeTextModel>?,
        loader: TemplateLoader,
        value: IndexedValue<TextMetaModel>
    ): rh5<Pair<TemplateTrackData, String?>> {
        val index = value.index
        val textMeta = value.value
        // Null when the list is null or no entry has this tag; only the first matching entry
        // counts.
        val targetText = textDataList?.firstOrNull { it.tag == textMeta.tag }?.changeText

        // Without a sticker id the track data is built with both sticker fields null and no
        // sticker load; otherwise both fields come from the pair that loadSticker emits.
        return if (textMeta.meta.styleData.stickerId == null) {
            ph5.x { TemplateTrackData(index, textMeta, null, null) to targetText }
        } else {
            loader.requireAdapter().loadSticker(
                StickerPrepareParam(
                    textMeta.meta.styleData.stickerId!!,
                    null,
                    true
                )
            ).z { TemplateTrackData(index, textMeta, it.first, it.second) to targetText }
        }
    }

}
