/*
 * Holds the state shared by the cover editing screens of one activity: the media being edited, its
 * trim range and groups, the tab list, and a set of Rx subjects the screens use to pass events to
 * each other. Undo and redo state lives in an EventStackMediator that is attached through
 * initEventStack. Until then, notifyEventStack and applyEventStackOptions do nothing. Thumbnails
 * are written under paths from fileProvider and sized from the screen width, and every analytics
 * call goes through a single helper.
 */
package com.quavetia.stuckyi.presentation.cover

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.compat.aspectRatio
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.presentation.loader.BannerItems
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.stack.EventStackMediator
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.EventTracker
import java.io.File
import java.util.Locale
import java.util.concurrent.CountDownLatch
import javax.inject.Inject

/**
 * Shared ViewModel for the cover editing flow, scoped to the activity.
 */
class CoverEditViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    /**
     * Injected fields are lateinit, so saveBitmap and every track method throw if they are called
     * before injection.
     */
    @Inject
    lateinit var fileProvider: FileCachePaths

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    var mediaItemType: MediaItemType? = null
    var mediaPlayInfo: MediaPlayInfo? = null
    var startPosition = 0L
    var endPosition = 0L
    var primaryGroupTrim: GroupTrim? = null
    var secondaryGroupTrim: GroupTrim? = null
    var groupId: Long? = null

    /**
     * Only initEventStack sets this; other code can read it but cannot replace it.
     */
    var eventStack: EventStackMediator? = null
        private set

    /**
     * Tabs are kept in this fixed order; setFirstEnabledStep searches them by id, not by position.
     */
    val editSteps = listOf(
        CoverTabItem.TemplateTab(),
        CoverTabItem.TextTab(),
        CoverTabItem.StickerTab(),
        CoverTabItem.FrameTab(),
        CoverTabItem.PhotoTab()
    )

    /**
     * Publish subjects deliver only to subscribers present at the time of emission; nothing is
     * replayed to later ones.
     */
    val enabledSubject: Subject<Boolean> = PublishSubject.create()
    val groupIdSubject: Subject<Long> = PublishSubject.create()
    val coverResultSubject: Subject<CoverTemplateLoadData> = PublishSubject.create()
    val saveEnabledSubject: PublishSubject<Boolean> = PublishSubject.create()
    val stickerLoadSubject: PublishSubject<BannerItems> = PublishSubject.create()
    val trimResultSubject: PublishSubject<Triple<Boolean, MediaPlayInfo?, CountDownLatch?>> = PublishSubject.create()

    enum class ImageTrimType {
        CREATE,
        REPLACE,
        EDIT
    }

    /**
     * Defaults to [ImageTrimType.CREATE].
     */
    val trimModeSubject: BehaviorSubject<ImageTrimType> = BehaviorSubject.createDefault(ImageTrimType.CREATE)

    /**
     * One tenth of the screen width, but at least 100: a 720-wide screen gives 100, and a
     * 1440-wide one gives 144.
     */
    val thumbnailSize: Int
        get() = (DisplayUtil.getScreenSize().x / 10).coerceAtLeast(100)

    fun initEventStack(coverEventStack: EventStackMediator, init: (EventStackMediator) -> Unit) {
        // The stack is stored before init runs, so calls made from inside init already reach it.
        this.eventStack = coverEventStack
        init(coverEventStack)
    }

    fun isSourceMissing(playInfo: MediaPlayInfo?): Boolean {
        // A null playInfo counts as not missing; the result is true only when a source path is
        // given and no file exists there.
        return playInfo != null && !File(playInfo.videoResolution.srcFilePath).exists()
    }

    fun notifyEventStack(type: EditorLabel) {
        eventStack?.commitState(type)
    }

    /**
     * Save bitmap as thumbnail for cover.
     *
     * @return true if saved, false if no path was given
     */
    fun saveBitmap(bitmap: Bitmap, path: String?): Boolean {
        if (path == null) return false
        val mediaPath = fileProvider.getCoverThumbPath(path)
        val aspectRatio = bitmap.width.toFloat() / bitmap.height.toFloat()

        val targetSize = thumbnailSize
        // Example: a screen width of 1080 gives 108, and a 1920x1080 bitmap has a ratio of about
        // 1.78, so 192 is passed; a portrait bitmap passes 108 unchanged.
        val targetHeight = if (aspectRatio >= 1f) {
            (targetSize * aspectRatio).toInt()
        } else {
            targetSize
        }

        ImageUtils.saveScaledBitmap(bitmap, mediaPath, 100, targetHeight)
        return true
    }

    fun trackEventWithLabel(type: EventTracker.EventType, itemId: Long, label: String?) {
        trackAnalytics(type, AnalyticsParam(itemId = itemId, type = label))
    }

    fun trackCoverSave(surfaceSize: SizeCompat, confirmYn: Boolean) {
        // Any type other than IMAGE, including null, is reported as video.
        val from = if (mediaItemType == MediaItemType.IMAGE) "upload" else "video"
        // Locale.US keeps a dot as the decimal separator: a ratio of 0.5625 becomes 0.56, giving
        // for example confirm(1),from(video),ratio(0.56).
        val ratio = String.format(Locale.US, "%.2f", surfaceSize.aspectRatio())
        trackAnalytics(
            EventTracker.EventType.COVER_SAVE,
            AnalyticsParam(custom = "confirm(${if (confirmYn) 1 else 0}),from($from),ratio($ratio)")
        )
    }

    /**
     * Every track method ends here; the default sends an empty parameter set.
     */
    fun trackAnalytics(type: EventTracker.EventType, param: AnalyticsParam = AnalyticsParam.empty) {
        analyticsExecutor.logEvent(type, param)
    }

    fun trackLongEvent(type: EventTracker.EventType, itemId: Long) {
        trackAnalytics(type, AnalyticsParam(itemId = itemId))
    }

    fun trackItemEvent(type: EventTracker.EventType, item: CoverTemplateItem) {
        trackAnalytics(type, AnalyticsParam(
            itemId = item.id,
            custom = if ((item.templateView.thumbnailRatio ?: 1f) >= 1f) "landscape" else "portrait"
        ))
    }

    /**
     * Sets the enabled state of the editing step whose id is 0.
     */
    fun setFirstEnabledStep(isEnabled: Boolean) {
        // Only the first tab with id 0 is changed; if no tab has that id, nothing happens.
        editSteps.find { it.id == 0L }
            ?.setEnabled(isEnabled)
    }

    fun applyEventStackOptions(forceApply: Boolean = false, persistApply: Boolean = false) {
        eventStack?.finishCurrent(forceApply, persistApply)
    }

    /** The photo picked in the cover's photo tab (the media picker in cover mode). */
    val pickedImageSubject: Subject<com.quavetia.stuckyi.presentation.loader.VideoViewItem> = PublishSubject.create()
}
