/*
 * Holds one analytics event's optional values as one immutable object, where a null value means
 * that value was not given. The constructor sets every value, and nothing reassigns them
 * afterwards. equals, hashCode and toString are written by hand and cover all 66 values, including
 * the private ones, in declaration order. An instance built with no arguments is kept in the
 * companion object and shared through `empty`. Because each method walks the values in the same
 * order, a value added to the constructor has to be added to all three methods, or equal objects
 * may hash or print differently.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.RectF

import com.quavetia.plugin.media.model.ImageDetailParam
import com.quavetia.plugin.media.model.MaskData
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.data.api.model.ArtisMusicLog
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.EffectDrawAnchor
import com.quavetia.stuckyi.media.model.PipMaskData
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem

import java.lang.ref.WeakReference

/**
 * Every parameter defaults to null, so callers name only the values an event uses. The six private
 * values (resolution, fps, activityRef, title, exportTime, group) can be read only inside this
 * class. Here that means only equals, hashCode and toString. `context` keeps a strong reference to
 * its Context, while `activityRef` reaches its Activity only through a WeakReference.
 */
class AnalyticsParam(
        val itemId: Number? = null,
        val itemIdString: String? = null,
        val mediaPlayInfo: MediaPlayInfo? = null,
        val tabName: String? = null,
        val duration: Long? = null,
        val durationDouble: Double? = null,
        private val resolution: Int? = null,
        private val fps: Int? = null,
        val ratioName: String? = null,
        val audioMenu: String? = null,
        val intensity: Float? = null,
        val eventKey: Int? = null,
        val type: String? = null,
        val trims: List<Trim<*>>? = null,
        val context: Context? = null,
        val musicLogs: List<ArtisMusicLog>? = null,
        val errorMessage: String? = null,
        val from: String? = null,
        private val activityRef: WeakReference<Activity>? = null,
        val categoryId: Number? = null,
        val contentId: Number? = null,
        val groupId: Number? = null,
        val landing: Number? = null,
        val sampleId: Number? = null,
        val textStyle: CustomTextStyle? = null,
        val animationModel: AnimationModel? = null,
        val markCount: Int? = null,
        val custom: String? = null,
        val trim: Trim<*>? = null,
        val rectF: RectF? = null,
        val maskData: PipMaskData? = null,
        val enable: Boolean? = null,
        val keyword: String? = null,
        val mosaicItem: DecorationMosaicItem? = null,
        val userSeq: Int? = null,
        private val title: String? = null,
        val shareTarget: String? = null,
        val tagID: Long? = null,
        val volume: Double? = null,
        val fadeIn: Float? = null,
        val fadeOut: Float? = null,
        val imageDetailParam: ImageDetailParam? = null,
        private val exportTime: Long? = null,
        val musicSpeed: Double? = null,
        val pitch: Boolean? = null,
        val effectDrawAnchor: EffectDrawAnchor? = null,
        val mediaMaskData: MaskData? = null,
        val count: Int? = null,
        private val group: String? = null,
        val packageId: Long? = null,
        val length: Float? = null,
        val sectionBtn: Boolean? = null,
        val deviceLevel: String? = null,
        val prevId: Long? = null,
        val epidemicPlatformAndCount: String? = null,
        val webview_type: String? = null,
        val webviewUrl: String? = null,
        val menuId: Int? = null,
        val colorCode: String? = null,
        val position: Int? = null,
        val layer: Int? = null,
        val category: Number? = null,
        /** A sound added to the timeline (AUDIO_USE / AUDIO_SFX_USE): its id, its length there and the new trim's id. */
        val musicId: Long? = null,
        val startTimeTicks: Long? = null,
        val musicTakeId: Int? = null,
        val editDuration: Long? = null
) {

    // Holds the single shared instance that has no values set.
    companion object {
        /**
         * The static field warning fires because the type has Context and Activity fields, even
         * though in EMPTY both are null.
         */
        @SuppressLint("StaticFieldLeak") // this is Empty.
        private val EMPTY = AnalyticsParam()


        /**
         * Every read returns the same object, so `===` against it works. An AnalyticsParam built
         * elsewhere with no arguments is still equal to it, because equals compares values rather
         * than identity. Its hashCode is 0, because each step computes 31 * 0 + 0.
         */
        val empty: AnalyticsParam
            get() = EMPTY
    }


    // Returns true at once for the same object and false for any other type. Otherwise it compares
    // values in declaration order and stops at the first difference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnalyticsParam) return false
        // Number-typed values compare with the boxed class's equals, so the class matters. With
        // itemId = 1 on one side and itemId = 1L on the other, Integer.equals(Long) is false and
        // the objects differ, even though both hash to 1.
        if (this.itemId != other.itemId) return false
        if (this.itemIdString != other.itemIdString) return false
        if (this.mediaPlayInfo != other.mediaPlayInfo) return false
        if (this.tabName != other.tabName) return false
        if (this.duration != other.duration) return false
        // Boxed comparison (equals semantics) for floating-point values
        if ((this.durationDouble as Any?) != other.durationDouble) return false
        if (this.resolution != other.resolution) return false
        if (this.fps != other.fps) return false
        if (this.ratioName != other.ratioName) return false
        if (this.audioMenu != other.audioMenu) return false
        // The same boxed rule applies here and to volume, fadeIn, fadeOut, musicSpeed and length.
        if ((this.intensity as Any?) != other.intensity) return false
        if (this.eventKey != other.eventKey) return false
        if (this.type != other.type) return false
        // List equality is element by element in order, so two lists holding the same trims in a
        // different order make the objects unequal.
        if (this.trims != other.trims) return false
        // Context is compared with its own equals, so only the shown comparison is known here.
        if (this.context != other.context) return false
        if (this.musicLogs != other.musicLogs) return false
        if (this.errorMessage != other.errorMessage) return false
        if (this.from != other.from) return false
        // WeakReference does not override equals. Two parameters wrapping the same Activity in
        // separate WeakReference objects are therefore unequal, and only a shared reference object
        // matches.
        if (this.activityRef != other.activityRef) return false
        if (this.categoryId != other.categoryId) return false
        if (this.contentId != other.contentId) return false
        if (this.groupId != other.groupId) return false
        if (this.landing != other.landing) return false
        if (this.sampleId != other.sampleId) return false
        if (this.textStyle != other.textStyle) return false
        if (this.animationModel != other.animationModel) return false
        if (this.markCount != other.markCount) return false
        if (this.custom != other.custom) return false
        if (this.trim != other.trim) return false
        if (this.rectF != other.rectF) return false
        if (this.maskData != other.maskData) return false
        if (this.enable != other.enable) return false
        if (this.keyword != other.keyword) return false
        if (this.mosaicItem != other.mosaicItem) return false
        if (this.userSeq != other.userSeq) return false
        if (this.title != other.title) return false
        if (this.shareTarget != other.shareTarget) return false
        if (this.tagID != other.tagID) return false
        if ((this.volume as Any?) != other.volume) return false
        if ((this.fadeIn as Any?) != other.fadeIn) return false
        if ((this.fadeOut as Any?) != other.fadeOut) return false
        if (this.imageDetailParam != other.imageDetailParam) return false
        if (this.exportTime != other.exportTime) return false
        if ((this.musicSpeed as Any?) != other.musicSpeed) return false
        if (this.pitch != other.pitch) return false
        if (this.effectDrawAnchor != other.effectDrawAnchor) return false
        if (this.mediaMaskData != other.mediaMaskData) return false
        if (this.count != other.count) return false
        if (this.group != other.group) return false
        if (this.packageId != other.packageId) return false
        if ((this.length as Any?) != other.length) return false
        if (this.sectionBtn != other.sectionBtn) return false
        if (this.deviceLevel != other.deviceLevel) return false
        if (this.prevId != other.prevId) return false
        if (this.epidemicPlatformAndCount != other.epidemicPlatformAndCount) return false
        if (this.webview_type != other.webview_type) return false
        if (this.webviewUrl != other.webviewUrl) return false
        if (this.menuId != other.menuId) return false
        if (this.colorCode != other.colorCode) return false
        if (this.position != other.position) return false
        if (this.layer != other.layer) return false
        if (this.category != other.category) return false
        if (this.musicId != other.musicId) return false
        if (this.startTimeTicks != other.startTimeTicks) return false
        if (this.musicTakeId != other.musicTakeId) return false
        if (this.editDuration != other.editDuration) return false
        // Reached only when all 66 values matched.
        return true
    }

    // This is the usual 31-multiplier fold in field order, with null adding 0. Int overflow wraps
    // silently. For example, if only itemId = 1 is set, the result is 1 multiplied by 31 sixty-five
    // times, one for each later field.
    override fun hashCode(): Int {
        var result = itemId?.hashCode() ?: 0
        result = 31 * result + (itemIdString?.hashCode() ?: 0)
        result = 31 * result + (mediaPlayInfo?.hashCode() ?: 0)
        result = 31 * result + (tabName?.hashCode() ?: 0)
        result = 31 * result + (duration?.hashCode() ?: 0)
        // Boxed Double.hashCode agrees with the boxed equals above, so two NaN durations hash the
        // same, as equality requires.
        result = 31 * result + (durationDouble?.hashCode() ?: 0)
        result = 31 * result + (resolution?.hashCode() ?: 0)
        result = 31 * result + (fps?.hashCode() ?: 0)
        result = 31 * result + (ratioName?.hashCode() ?: 0)
        result = 31 * result + (audioMenu?.hashCode() ?: 0)
        result = 31 * result + (intensity?.hashCode() ?: 0)
        result = 31 * result + (eventKey?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (trims?.hashCode() ?: 0)
        result = 31 * result + (context?.hashCode() ?: 0)
        result = 31 * result + (musicLogs?.hashCode() ?: 0)
        result = 31 * result + (errorMessage?.hashCode() ?: 0)
        result = 31 * result + (from?.hashCode() ?: 0)
        // This is the WeakReference's identity hash, not the Activity's, which matches the
        // identity comparison in equals.
        result = 31 * result + (activityRef?.hashCode() ?: 0)
        result = 31 * result + (categoryId?.hashCode() ?: 0)
        result = 31 * result + (contentId?.hashCode() ?: 0)
        result = 31 * result + (groupId?.hashCode() ?: 0)
        result = 31 * result + (landing?.hashCode() ?: 0)
        result = 31 * result + (sampleId?.hashCode() ?: 0)
        result = 31 * result + (textStyle?.hashCode() ?: 0)
        result = 31 * result + (animationModel?.hashCode() ?: 0)
        result = 31 * result + (markCount?.hashCode() ?: 0)
        result = 31 * result + (custom?.hashCode() ?: 0)
        result = 31 * result + (trim?.hashCode() ?: 0)
        result = 31 * result + (rectF?.hashCode() ?: 0)
        result = 31 * result + (maskData?.hashCode() ?: 0)
        result = 31 * result + (enable?.hashCode() ?: 0)
        result = 31 * result + (keyword?.hashCode() ?: 0)
        result = 31 * result + (mosaicItem?.hashCode() ?: 0)
        result = 31 * result + (userSeq?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (shareTarget?.hashCode() ?: 0)
        result = 31 * result + (tagID?.hashCode() ?: 0)
        result = 31 * result + (volume?.hashCode() ?: 0)
        result = 31 * result + (fadeIn?.hashCode() ?: 0)
        result = 31 * result + (fadeOut?.hashCode() ?: 0)
        result = 31 * result + (imageDetailParam?.hashCode() ?: 0)
        result = 31 * result + (exportTime?.hashCode() ?: 0)
        result = 31 * result + (musicSpeed?.hashCode() ?: 0)
        result = 31 * result + (pitch?.hashCode() ?: 0)
        result = 31 * result + (effectDrawAnchor?.hashCode() ?: 0)
        result = 31 * result + (mediaMaskData?.hashCode() ?: 0)
        result = 31 * result + (count?.hashCode() ?: 0)
        result = 31 * result + (group?.hashCode() ?: 0)
        result = 31 * result + (packageId?.hashCode() ?: 0)
        result = 31 * result + (length?.hashCode() ?: 0)
        result = 31 * result + (sectionBtn?.hashCode() ?: 0)
        result = 31 * result + (deviceLevel?.hashCode() ?: 0)
        result = 31 * result + (prevId?.hashCode() ?: 0)
        result = 31 * result + (epidemicPlatformAndCount?.hashCode() ?: 0)
        result = 31 * result + (webview_type?.hashCode() ?: 0)
        result = 31 * result + (webviewUrl?.hashCode() ?: 0)
        result = 31 * result + (menuId?.hashCode() ?: 0)
        result = 31 * result + (colorCode?.hashCode() ?: 0)
        result = 31 * result + (position?.hashCode() ?: 0)
        result = 31 * result + (layer?.hashCode() ?: 0)
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + (musicId?.hashCode() ?: 0)
        result = 31 * result + (startTimeTicks?.hashCode() ?: 0)
        result = 31 * result + (musicTakeId?.hashCode() ?: 0)
        result = 31 * result + (editDuration?.hashCode() ?: 0)
        // Two objects that differ only in which of two values is set can still collide. Equality
        // is what finally tells such objects apart.
        return result
    }

    // Every value is printed, including the private ones, and a null prints as the text "null".
    // The empty instance, for example, starts "AnalyticsParam(itemId=null, itemIdString=null, …".
    // The weak reference prints with Object's default form, class name plus hash, not the Activity
    // it points to.
    override fun toString(): String {
        return "AnalyticsParam(itemId=$itemId, itemIdString=$itemIdString, mediaPlayInfo=$mediaPlayInfo, tabName=$tabName, duration=$duration, durationDouble=$durationDouble, resolution=$resolution, fps=$fps, ratioName=$ratioName, audioMenu=$audioMenu, intensity=$intensity, eventKey=$eventKey, type=$type, trims=$trims, context=$context, musicLogs=$musicLogs, errorMessage=$errorMessage, from=$from, activityRef=$activityRef, categoryId=$categoryId, contentId=$contentId, groupId=$groupId, landing=$landing, sampleId=$sampleId, textStyle=$textStyle, animationModel=$animationModel, markCount=$markCount, custom=$custom, trim=$trim, rectF=$rectF, maskData=$maskData, enable=$enable, keyword=$keyword, mosaicItem=$mosaicItem, userSeq=$userSeq, title=$title, shareTarget=$shareTarget, tagID=$tagID, volume=$volume, fadeIn=$fadeIn, fadeOut=$fadeOut, imageDetailParam=$imageDetailParam, exportTime=$exportTime, musicSpeed=$musicSpeed, pitch=$pitch, effectDrawAnchor=$effectDrawAnchor, mediaMaskData=$mediaMaskData, count=$count, group=$group, packageId=$packageId, length=$length, sectionBtn=$sectionBtn, deviceLevel=$deviceLevel, prevId=$prevId, epidemicPlatformAndCount=$epidemicPlatformAndCount, webview_type=$webview_type, webviewUrl=$webviewUrl, menuId=$menuId, colorCode=$colorCode, position=$position, layer=$layer, category=$category, musicId=$musicId, startTimeTicks=$startTimeTicks, musicTakeId=$musicTakeId, editDuration=$editDuration)"
    }


}
