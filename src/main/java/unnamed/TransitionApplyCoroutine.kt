/*
 * Copies the selected track's transition to every other eligible track, or clears transitions when
 * the selected track has none, while publishing progress on volumeSubject. In the copy branch,
 * each track's old trim goes into pairs before it is overwritten, and CancelAndApplyAction later
 * restores those pairs. The loops fill progress up to at most 0.9, and FadeInAnimation carries it
 * on to 1. When effect trims overlap a video transition window, needsFrameUpdate is set and the
 * fade-in waits for the completion callback of updateMediaInfos. Otherwise, the fade-in runs at
 * the end of this function.
 */
package unnamed

import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.media.model.TransitionModel
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.quavetia.stuckyi.presentation.viewmodel.applyTransition
import com.quavetia.stuckyi.presentation.viewmodel.updateMediaInfos

import kotlin.Pair
import kotlin.jvm.internal.Ref

// 트렌지션 적용 메인 로직
internal fun transitionApplyCoroutine(
    fragment: EditorTransitionFragment,
    selectedTrim: MediaPlayInfo,
    needsFrameUpdate: Ref.BooleanRef,
    animationDuration: Long,
    animationStartTime: Long,
    cancelled: Ref.BooleanRef,
    pairs: MutableList<Pair<Int, TransitionTrim?>>
) {
    // Whether the selected track has a transition trim picks the branch: a trim means copy it to
    // the other tracks, and null means clear them.
    val transitionTrim = fragment.mediaViewModel.findTrimByType(selectedTrim.hash, TrimType.Transition)
    // 0.9부터 시작 (0.9까지는 적용 작업에 사용)
    val fadeAnimation = FadeInAnimation(fragment, animationDuration, animationStartTime, 0.9f, cancelled)
    // Used only inside the loops, which do not run when there are zero tracks.
    val totalTracks = fragment.mediaViewModel.mediaRepository.getMediaPlayInfoCount()

    if (transitionTrim != null) {
        // 트랜지션 트림 기반 적용
        val trimData = transitionTrim as TransitionTrim
        val transitionModel = trimData.source.transitionModel
        // Kept in a Ref because ProgressUpdater reads it later as the start of its range.
        val progressRange = Ref.FloatRef()
        progressRange.element = 1.0f

        val effectTrims = fragment.mediaViewModel.findTrims(EffectTrimFilter)
        val mediaInfosInRange = fragment.mediaViewModel.mediaRepository.getMediaPlayInfos()
        // True when a video track's window, from its offset minus the transition duration (clamped
        // at 0) up to its offset, lies inside one effect trim and that track's holder is not
        // playing. For example, offset 3000 and duration 1000 give the window 2000 to 3000.
        val isTransitionOverlapWithEffectTrims = mediaInfosInRange.any { mediaInfo ->
            val rangeStart = (mediaInfo.offsetTimeUs - transitionTrim.anchor.duration).coerceAtLeast(0)
            val rangeEnd = mediaInfo.offsetTimeUs.coerceAtLeast(0)
            mediaInfo.videoResolution.mediaType == MediaItemType.VIDEO &&
                effectTrims.any { trim ->
                    trim.anchor.contains(rangeStart) && trim.anchor.contains(rangeEnd)
                } && !fragment.mediaViewModel.transitionFrameProvider.isHolderPlaying(mediaInfo.hash)
        }
        needsFrameUpdate.element = isTransitionOverlapWithEffectTrims

        if (needsFrameUpdate.element) {
            // Halves the loop's band so that loop progress ends at 0.45. ProgressUpdater then
            // moves from 0.5 to 0.9 while the media infos update.
            progressRange.element = 0.5f
        }

        fragment.transitionViewModel.setCurrentTransition(transitionModel, trimData)

        val infoToUpdate = mutableListOf<MediaPlayInfo>()

            // Skips the selected track, any track with nothing at the next order, and any pair
            // where either track is shorter than the minimum transition duration.
            fragment.mediaViewModel.mediaRepository.getMediaPlayInfos()
                .forEachIndexed { index, info ->
                    if (info.hash != selectedTrim.hash) {
                        val nextInfo = fragment.mediaViewModel.mediaRepository.findMediaPlayInfoByOrder(info.order + 1)

                        if (nextInfo != null &&
                            info.durationWithoutTransition >= TrimConstant.TRANSITION_MEDIA_MIN_DURATION &&
                            nextInfo.durationWithoutTransition >= TrimConstant.TRANSITION_MEDIA_MIN_DURATION
                        ) {
                            val trim = fragment.mediaViewModel.findTrimByType(info.hash, TrimType.Transition)
                            val previousStickerId = (trim?.source as? TransitionTrim.Source)?.transitionModel?.stickerId
                            val previousCategoryId = (trim?.source as? TransitionTrim.Source)?.transitionModel?.categoryId

                            // Saves the old trim, or null if there was none, before it is
                            // overwritten, so a cancel can restore it.
                            pairs.add(Pair(info.hash, trim as? TransitionTrim))

                            // Called with notifyChange false. The resulting media infos are
                            // collected and sent to updateMediaInfos in one call below. A null
                            // result skips both the change notice and the collection.
                            fragment.mediaViewModel.applyTransition(
                                hash = info.hash,
                                transitionModel = transitionModel,
                                duration = transitionTrim.anchor.duration,
                                notifyChange = false
                            )?.let { newTrim ->
                                if (transitionModel.stickerId != previousStickerId) {
                                    // Reached only when the sticker id differs from the previous
                                    // one. A track with no previous trim has a null id, so it
                                    // counts as changed unless the new id is also null.
                                    fragment.transitionViewModel.onTransitionChanged(
                                        selectedHash = info.hash,
                                        newTransitionModel = transitionModel,
                                        trim = newTrim
                                    )
                                }
                                infoToUpdate.add(newTrim.source.mediaPlayInfo)
                            }
                        }
                    }

                    // Published for every index, including skipped tracks. With 4 tracks and range
                    // 0.5, the last track publishes 0.5 × 0.9 × 4/4 = 0.45.
                    fragment.mediaViewModel.volumeSubject.onNext(progressRange.element * 0.9f * ((index + 1) / totalTracks.toFloat()))
                }

            // The completion callback runs fadeAnimation only when needsFrameUpdate is true.
            fragment.mediaViewModel.updateMediaInfos(
                infoToUpdate.toList(),
                updateProgress = ProgressUpdater(fragment, progressRange, 0.9f),
                onComplete = CompletionRunner(needsFrameUpdate, fadeAnimation)
            )

    } else {
        // 트랜지션 트림 없이 적용
        val newTransitionModel = TransitionModel.empty()
        // In this branch, no rollback pairs are recorded, and needsFrameUpdate keeps the value the
        // caller passed in.
        fragment.transitionViewModel.setCurrentTransition(newTransitionModel, null)

            fragment.mediaViewModel.mediaRepository.getMediaPlayInfos()
                .forEachIndexed { index, info ->
                    if (info.hash != selectedTrim.hash) {
                        val nextInfo = fragment.mediaViewModel.mediaRepository.findMediaPlayInfoByOrder(info.order + 1)

                        // The change notice needs a next track, but applyTransition below runs for
                        // every non-selected track.
                        if (nextInfo != null) {
                            val trim =
                                fragment.mediaViewModel.findTrimByType(info.hash, TrimType.Transition)
                            val trimData = trim as? TransitionTrim
                            // Notifies when the track had no transition trim, or when its sticker
                            // id differs from the empty model's id.
                            if (trimData == null || newTransitionModel.stickerId != trimData.source.transitionModel.stickerId) {
                                fragment.transitionViewModel.onTransitionChanged(
                                    selectedHash = info.hash,
                                    newTransitionModel = newTransitionModel,
                                    trim = trimData
                                )
                            }
                        }

                        fragment.mediaViewModel.applyTransition(
                            hash = info.hash,
                            transitionModel = newTransitionModel
                        )
                    }

                    // Progress climbs to 0.9 across the tracks. For example, the third of 4 tracks
                    // publishes 3 × 0.9 / 4 = 0.675.
                    fragment.mediaViewModel.volumeSubject.onNext((index + 1) * 0.9f / totalTracks)
                }
    }
    // Runs the fade-in here unless the completion callback of updateMediaInfos is set to run it.
    if (!needsFrameUpdate.element) {
        fadeAnimation()
    }
}
