/*
 * Reads and writes NoticePrefs flags recording whether tooltips, banners, notices and guides were
 * seen, hidden or acted on, plus a per-project list of order indexes. Most getters negate a stored
 * flag, so they return true while the item is still to be shown. Order indexes live in an
 * in-memory map that loadProjectOrderIndexes fills from prefs and that is written back whole after
 * each change; as an @Inject method it runs after noticePrefs is field-injected. The favorite
 * banner's skip count is capped at maxSkipCount and raised at most once per instance.
 */
package unnamed

import com.f2prateek.rx.preferences2.Preference
import javax.inject.Inject
import com.quavetia.stuckyi.data.local.NoticePrefs
import com.quavetia.stuckyi.presentation.editor.EditorMenuType

class ProjectNoticeManager @Inject constructor() {
    @Inject
    lateinit var noticePrefs: NoticePrefs

    /**
     * The favorite banner stops showing once its stored skip count reaches this.
     */
    private val maxSkipCount = 3

    fun setIsOpenedProjectFavoriteOffTooltip() {
        noticePrefs.seenProjectFavoriteOffTooltip.set(true)
    }

    fun setIsOpenedProjectFavoriteOnTooltip() {
        noticePrefs.seenProjectFavoriteOnTooltip.set(true)
    }

    /**
     * Creates the map if loading has not happened; duplicates are appended, so adding 2 twice
     * gives [2, 2], and the whole map is saved after each add.
     */
    fun addOrderIndex(projectId: String, index: Int) {
        if (projectOrderIndexes == null) {
            projectOrderIndexes = HashMap()
        }

        projectOrderIndexes!!.let {
            if (it[projectId] == null) {
                it[projectId] = mutableListOf(index)
            } else {
                it[projectId]!!.add(index)
            }

            noticePrefs.setErrorNoticeMap(HashMap<String, List<Int>>(it))
        }
    }

    /**
     * Removes only the first matching entry and saves only when something was removed; an emptied
     * list stays under its project key, and nothing happens before the map exists.
     */
    fun removeOrderIndex(projectId: String, index: Int) {
        projectOrderIndexes?.let {
            // Returns from removeOrderIndex itself when the project has no list.
            val orderedIndexes = it[projectId] ?: return

            val orderIndex = orderedIndexes.indexOf(index)

            if (orderIndex != -1) {
                orderedIndexes.removeAt(orderIndex)

                noticePrefs.setErrorNoticeMap(HashMap<String, List<Int>>(it))
            }
        }
    }

    /**
     * Hidden once the banner was marked seen, once this instance has counted a skip, or after
     * three stored skips.
     */
    fun shouldShowProjectFavoriteBanner(): Boolean =
        !noticePrefs.seenProjectFavoriteBanner.get() &&
            !sessionFavoriteBannerIncrementedOnce &&
            getProjectFavoriteBannerSkipCount() < maxSkipCount

    fun getProjectFavoriteBannerSkipCount(): Int = noticePrefs
        .projectFavoriteBannerSkipCount
        .get()

    /**
     * The session flag is set even when the count is already at the cap, so later calls on this
     * instance do nothing.
     */
    fun incrementProjectFavoriteBannerSkipCountIfNeeded() {
        if (sessionFavoriteBannerIncrementedOnce) return
        sessionFavoriteBannerIncrementedOnce = true

        val current = getProjectFavoriteBannerSkipCount()
        if (current < maxSkipCount) {
            noticePrefs.projectFavoriteBannerSkipCount.set(current + 1)
        }
    }

    fun markProjectFavoriteBannerSeen() {
        noticePrefs.seenProjectFavoriteBanner.set(true)
    }

    /**
     * True while the tooltip has not been marked seen; the other getIsOpened getters follow the
     * same rule.
     */
    fun getIsOpenedProjectFavoriteOffTooltip(): Boolean =
        !noticePrefs.seenProjectFavoriteOffTooltip.get()

    fun getIsOpenedProjectFavoriteOnTooltip(): Boolean =
        !noticePrefs.seenProjectFavoriteOnTooltip.get()

    fun getIsOpenedStoreFavoriteTooltip(): Boolean =
        !noticePrefs.seenStoreFavoriteTooltip.get()

    fun setIsOpenedStoreFavoriteTooltip() {
        noticePrefs.seenStoreFavoriteTooltip.set(true)
    }

    fun setIsOpenedUseReverseTooltip() {
        noticePrefs.seenUseReverseTooltip.set(true)
    }

    fun setIsOpenedPitchMaintainTooltip() {
        noticePrefs.seenPitchMaintainTooltip.set(true)
    }

    fun getIsOpenedStoreSlideTooltip(): Boolean =
        !noticePrefs.seenStoreSlideTooltip.get()

    fun setIsOpenedStoreSlideTooltip() {
        noticePrefs.seenStoreSlideTooltip.set(true)
    }

    fun getIsOpenedAllApplyTooltip(): Boolean =
        !noticePrefs.seenAllApplyToolTip.get()

    fun setIsOpenedAllApplyTooltip() {
        noticePrefs.seenAllApplyToolTip.set(true)
    }

    fun getIsOpenedKeyFrameTooltip(): Boolean =
        !noticePrefs.seenKeyFrameTooltip.get()

    fun setIsOpenedKeyFrameTooltip() {
        noticePrefs.seenKeyFrameTooltip.set(true)
    }

    fun getIsOpenedOrderTooltip(): Boolean =
        !noticePrefs.seenOrderTooltip.get()

    fun setIsOpenedOrderTooltip() {
        noticePrefs.seenOrderTooltip.set(true)
    }

    @Inject
    fun loadProjectOrderIndexes() {
        // Stored lists are turned into mutable ones so add and remove can change them in place.
        projectOrderIndexes = noticePrefs.getErrorNoticeMap().mapValuesTo(HashMap()) { it.value.toMutableList() }
    }

    /**
     * False until the map is loaded or created.
     */
    fun isOrderedProject(projectId: String, index: Int) =
        projectOrderIndexes?.get(projectId)?.contains(index) == true

    fun getEditMenuNewBadges(): Preference<Set<String>> =
        noticePrefs.editMenuNewBadges

    fun setNeedToShowTemplateLikeTooltip(value: Boolean) {
        noticePrefs.needToShowTemplateLikeTooltip.set(value)
    }

    fun getNeedToShowTemplateLikeTooltip(): Boolean =
        noticePrefs.needToShowTemplateLikeTooltip.get()

    fun setNeedToShowVoiceChangerGuideBanner(value: Boolean) {
        noticePrefs.needToShowVoiceChangerGuideBanner.set(value)
    }

    fun getNeedToShowVoiceChangerGuideBanner(): Boolean =
        noticePrefs.needToShowVoiceChangerGuideBanner.get()

    /**
     * Badges are matched by each menu's enum name; names not present are ignored, and a new set is
     * written back.
     */
    fun markEditMenuMarkerSeen(editMenus: Set<EditorMenuType>) {
        val current = noticePrefs.editMenuNewBadges.get().toMutableSet()

        current.removeAll(editMenus.map { it.name }.toSet())

        noticePrefs.editMenuNewBadges.set(current.toSet())
    }

    /**
     * Null until loadProjectOrderIndexes or addOrderIndex creates it.
     */
    private var projectOrderIndexes: HashMap<String, MutableList<Int>>? = null
    /**
     * Lives only as long as this instance.
     */
    private var sessionFavoriteBannerIncrementedOnce = false

    /** Closes the stock list's notice banner for good. */
    fun hideNotice() {
        noticePrefs.hiddenStockNotice.set(true)
    }

    /** Closes the stock list's guide for good. */
    fun hideGuide() {
        noticePrefs.hiddenStockGuide.set(true)
    }

    /**
     * Stays true until hideNotice is called.
     */
    fun isNoticeVisible(): Boolean = !noticePrefs.hiddenStockNotice.get()

    /**
     * Stays true until hideGuide is called.
     */
    fun isGuideVisible(): Boolean = !noticePrefs.hiddenStockGuide.get()

    /** The user took the filter menu notice's action. */
    fun markNoticeActionDone() {
        noticePrefs.filterNoticeActionDone.set(true)
    }

    /** The user closed the filter menu's notice. */
    fun markNoticeConfirmed() {
        noticePrefs.filterNoticeConfirmed.set(true)
    }

    /** The filter menu's notice is still to be shown: neither closed nor acted on. */
    fun isNoticeRequired(): Boolean =
        !noticePrefs.filterNoticeConfirmed.get() && !noticePrefs.filterNoticeActionDone.get()

    /** The notice's action is still offered (not taken yet). */
    fun isNoticeEnabled(): Boolean = !noticePrefs.filterNoticeActionDone.get()
}
