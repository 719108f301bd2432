package unnamed

import javax.inject.Inject
import io.reactivex.Observable
import com.quavetia.stuckyi.data.api.model.FeatureSoundCategoryInfo
import com.quavetia.stuckyi.data.api.model.SoundCategoryInfo
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.data.api.model.StickerCategoryIndex
import com.quavetia.stuckyi.data.api.model.StickerCategoryV2View
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.local.NewContentPrefs
import com.quavetia.stuckyi.presentation.project.ProjectShortcut

/**
 * Decides whether each project shortcut shows a "new" badge, from stored start-display dates kept
 * in newContentPrefs.
 */
class NewContentBadgeHelper @Inject constructor() {

    /**
     * Must be assigned before any method runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var newContentPrefs: NewContentPrefs

    /**
     * Inclusive limit: a date that DateUtil.daysSince reports as 7 still shows the badge, and 8
     * does not.
     */
    private val ageLimitDays = 7

    /**
     * The when covers every ProjectShortcut, so a new enum value will not compile until it has a
     * branch. ANIMATION reads the track-motion date and SOUND reads the music date.
     */
    fun observeIsNew(type: ProjectShortcut): Observable<Boolean> =
        when (type) {
            ProjectShortcut.TEXT -> yc5.b(newContentPrefs.newTextStartDisplayDate.asObservable())
                .map { isTextNew(it) }

            ProjectShortcut.EFFECT -> yc5.b(newContentPrefs.newEffectStartDisplayDate.asObservable())
                .map { isEffectNew(it) }

            ProjectShortcut.ANIMATION -> yc5.b(newContentPrefs.newTrackMotionStartDisplayDate.asObservable())
                .map { isAnimationNew(it) }

            ProjectShortcut.TRANSITION -> yc5.b(newContentPrefs.newTransitionStartDisplayDate.asObservable())
                .map { isTransitionNew(it) }

            ProjectShortcut.SOUND -> yc5.b(newContentPrefs.newMusicStartDisplayDate.asObservable())
                .map { isSoundNew(it) }

            ProjectShortcut.VOICE_CHANGER -> yc5.b(newContentPrefs.newVoiceChangerStartDisplayDate.asObservable())
                .map { isVoiceChangerNew(it) }

            ProjectShortcut.TTS -> yc5.b(newContentPrefs.newTTSStartDisplayDate.asObservable())
                .map { isTtsNew(it) }

            ProjectShortcut.THUMBNAIL -> yc5.b(newContentPrefs.newThumbnailStartDisplayDate.asObservable())
                .map { isThumbnailNew(it) }
        }

    /**
     * -1L is the value clearNew writes, so a cleared badge stays hidden whatever DateUtil would
     * return. The same rule repeats for every shortcut below.
     */
    private fun isTextNew(timeStamp: Long): Boolean {
        return if (timeStamp == -1L) {
            false
        } else {
            DateUtil.daysSince(timeStamp) <= ageLimitDays
        }
    }

    private fun isEffectNew(timeStamp: Long): Boolean {
        return if (timeStamp == -1L) {
            false
        } else {
            DateUtil.daysSince(timeStamp) <= ageLimitDays
        }
    }

    private fun isAnimationNew(timeStamp: Long): Boolean {
        return if (timeStamp == -1L) {
            false
        } else {
            DateUtil.daysSince(timeStamp) <= ageLimitDays
        }
    }

    private fun isTransitionNew(timeStamp: Long): Boolean {
        return if (timeStamp == -1L) {
            false
        } else {
            DateUtil.daysSince(timeStamp) <= ageLimitDays
        }
    }

    private fun isSoundNew(timeStamp: Long): Boolean {
        return if (timeStamp == -1L) {
            false
        } else {
            DateUtil.daysSince(timeStamp) <= ageLimitDays
        }
    }

    private fun isVoiceChangerNew(timeStamp: Long): Boolean {
        return if (timeStamp == -1L) {
            false
        } else {
            DateUtil.daysSince(timeStamp) <= ageLimitDays
        }
    }

    private fun isTtsNew(timeStamp: Long): Boolean {
        return if (timeStamp == -1L) {
            false
        } else {
            DateUtil.daysSince(timeStamp) <= ageLimitDays
        }
    }

    private fun isThumbnailNew(timeStamp: Long): Boolean {
        return if (timeStamp == -1L) {
            false
        } else {
            DateUtil.daysSince(timeStamp) <= ageLimitDays
        }
    }

    fun clearNew(type: ProjectShortcut) {
        // Must stay equal to the -1L sentinel checked by the is...New functions, or a cleared
        // badge could reappear.
        val resetValue = -1L
        when (type) {
            ProjectShortcut.TEXT -> newContentPrefs.newTextStartDisplayDate.set(resetValue)
            ProjectShortcut.EFFECT -> newContentPrefs.newEffectStartDisplayDate.set(resetValue)
            ProjectShortcut.ANIMATION -> newContentPrefs.newTrackMotionStartDisplayDate.set(
                resetValue
            )

            ProjectShortcut.TRANSITION -> newContentPrefs.newTransitionStartDisplayDate.set(
                resetValue
            )

            ProjectShortcut.SOUND -> newContentPrefs.newMusicStartDisplayDate.set(resetValue)
            ProjectShortcut.VOICE_CHANGER -> newContentPrefs.newVoiceChangerStartDisplayDate.set(
                resetValue
            )

            ProjectShortcut.TTS -> newContentPrefs.newTTSStartDisplayDate.set(resetValue)
            ProjectShortcut.THUMBNAIL -> newContentPrefs.newThumbnailStartDisplayDate.set(
                resetValue
            )
        }
    }

    /**
     * Stores the newest start date among stickers that are not excluded. An empty sticker list
     * writes nothing, and types without a branch are ignored.
     */
    fun updateLatestStickerDate(
        type: StickerCategory,
        stickers: List<StickerV2View>,
        categories: List<StickerCategoryV2View>,
        categoryIndices: List<StickerCategoryIndex>,
    ) {
        when (type) {
            StickerCategory.MOTION -> {
                val stickerIdToExclude = HashSet<Long>()
                // Order matters: a template-group category adds its ids, and a later non-template
                // category removes them again. With A(template)=[1,2] then B=[2], the excluded set
                // is {1}; with B first, it is {1,2}.
                categories.forEach {
                    if (it.isContainsTemplateGroup == true) {
                        it.stickerIds?.let {
                            stickerIdToExclude.addAll(it)
                        }
                    } else {
                        it.stickerIds?.let {
                            stickerIdToExclude.removeAll(it)
                        }
                    }
                }
                // Excluded stickers and missing dates score 0L, so any dated, non-excluded sticker
                // outranks them.
                stickers.maxByOrNull { item ->
                    if (item.stickerId !in stickerIdToExclude) {
                        item.startDisplayDate ?: 0L
                    } else {
                        0L
                    }
                }?.let {
                    // Skips the write when the top sticker is the one already recorded under the
                    // stored sticker id.
                    if (newContentPrefs.newTrackMotionStickerId.get() != it.stickerId) {
                        newContentPrefs.newTrackMotionStartDisplayDate.set(it.startDisplayDate ?: 0)
                    }
                }
            }

            StickerCategory.EFFECT -> {
                val stickerIdToExclude = HashSet<Long>()
                categories.forEach {
                    if (it.isContainsTemplateGroup == true) {
                        it.stickerIds?.let {
                            stickerIdToExclude.addAll(it)
                        }
                    } else {
                        it.stickerIds?.let {
                            stickerIdToExclude.removeAll(it)
                        }
                    }
                }
                stickers.maxByOrNull { item ->
                    if (item.stickerId !in stickerIdToExclude) {
                        item.startDisplayDate ?: 0L
                    } else {
                        0L
                    }
                }?.let {
                    if (newContentPrefs.newEffectStickerId.get() != it.stickerId) {
                        newContentPrefs.newEffectStartDisplayDate.set(it.startDisplayDate ?: 0)
                    }
                }
            }

            StickerCategory.TEXT, StickerCategory.TEXT_PRESET -> {
                val stickerIdToExclude = HashSet<Long>()
                categories.forEach {
                    if (it.isContainsTemplateGroup == true) {
                        it.stickerIds?.let {
                            stickerIdToExclude.addAll(it)
                        }
                    } else {
                        it.stickerIds?.let {
                            stickerIdToExclude.removeAll(it)
                        }
                    }
                }
                stickers.maxByOrNull { item ->
                    if (item.stickerId !in stickerIdToExclude) {
                        item.startDisplayDate ?: 0L
                    } else {
                        0L
                    }
                }?.let {
                    // Unlike the other branches, text writes only when the new date is later than
                    // the stored one, so its date never moves backwards. A cleared -1L is always
                    // older than any real date.
                    val originalLast: Long = newContentPrefs.newTextStartDisplayDate.get()
                    if (newContentPrefs.newTextStickerId.get() != it.stickerId && originalLast < (it.startDisplayDate
                            ?: 0L)
                    ) {
                        newContentPrefs.newTextStartDisplayDate.set(
                            Math.max(
                                it.startDisplayDate ?: 0L,
                                originalLast
                            )
                        )
                    }
                }
            }

            StickerCategory.TRANSITION -> {
                val stickerIdToExclude = HashSet<Long>()
                categories.forEach {
                    if (it.isContainsTemplateGroup == true) {
                        it.stickerIds?.let {
                            stickerIdToExclude.addAll(it)
                        }
                    } else {
                        it.stickerIds?.let {
                            stickerIdToExclude.removeAll(it)
                        }
                    }
                }
                stickers.maxByOrNull { item ->
                    if (item.stickerId !in stickerIdToExclude) {
                        item.startDisplayDate ?: 0L
                    } else {
                        0L
                    }
                }?.let {
                    if (newContentPrefs.newTransitionStickerId.get() != it.stickerId) {
                        newContentPrefs.newTransitionStartDisplayDate.set(it.startDisplayDate ?: 0)
                    }
                }
            }

            else -> {}
        }
    }

    fun updateLatestSoundDate(
        sounds: List<SoundView>,
        soundcategoryList: List<SoundCategoryInfo>,
        featureSoundCategoryInfoList: List<FeatureSoundCategoryInfo>
    ) {
        // Same add-then-remove rule as the stickers, keyed by category id, so category order
        // decides which sounds stay excluded.
        val soundIdsToExclude = HashSet<Long>()
        soundcategoryList.forEach {
            // China builds use a different list of excluded category ids.
            val excludedSoundCategoryIds = if (BuildFlavor.isChina) {
                SoundCategoryConfig.alternateSoundCategoryIds()
            } else {
                SoundCategoryConfig.excludedSoundCategoryIds()
            }
            if (it.id in excludedSoundCategoryIds) {
                it.soundIds.forEach {
                    soundIdsToExclude.addAll(it.ids)
                }
            } else {
                it.soundIds.forEach {
                    soundIdsToExclude.removeAll(it.ids)
                }
            }
        }
        sounds.maxByOrNull { item ->
            if (item.id !in soundIdsToExclude) {
                item.startDisplayDate ?: 0L
            } else {
                0L
            }
        }?.let {
            if (newContentPrefs.newMusicId.get() != it.stickerId) {
                newContentPrefs.newMusicStartDisplayDate.set(it.startDisplayDate ?: 0)
            }
        }
    }
}
