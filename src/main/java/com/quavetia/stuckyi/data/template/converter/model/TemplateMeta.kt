/*
 * Parses a template's JSON into a TemplateIOS object, turns its base and PiP track contents into
 * TemplateTrackModel lists, and converts those tracks and the template's overlays into player and
 * overlay models. bind must run first: it stores the parsed template in templateMetaIOS and calls
 * bindInternal, and the guarded methods call checkBind and throw until then or after release. The
 * three track lists, the share groups built on them and the selectable item list are shared state
 * read by the selection, conversion and download methods. Overlay conversions go through converter
 * objects that initStyleConverter swaps for style-aware chains, and convertStyleAnchor fills the
 * anchor store those converters receive. Sticker, text, animation, PiP, giphy and mosaic results
 * are kept in fields once filled, so later calls return them without converting again.
 */
package com.quavetia.stuckyi.data.template.converter.model

import android.graphics.RectF

import androidx.annotation.Keep

import com.google.gson.Gson
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.BackgroundData
import com.quavetia.plugin.media.model.CaptureData
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.VideoResolution
import com.quavetia.stuckyi.extension.msToSeconds

import java.io.File
import java.io.Serializable

import kotlin.ranges.LongRange

import unnamed.ClipAnchorResolver
import unnamed.PipAnchorConverter
import unnamed.SoundSegmentResolver
import unnamed.StickerAnchorCalculator
import unnamed.TrackOffsetResolver
import unnamed.MediaPlanInfoConverter
import unnamed.TextMetaConverter
import unnamed.IdHashViewModel
import unnamed.TrackMotionMapper
import unnamed.MediaPlanner
import unnamed.TransitionMetaConverter
import unnamed.EffectMetaConverter
import unnamed.FilterMetaModelProvider
import unnamed.GiphyAnchorResolver
import unnamed.StyleContentsManager
import unnamed.MosaicAnchorResolver
import unnamed.OverlayType
import unnamed.PipAnchorResolver
import unnamed.SoundAnchorResolver
import unnamed.EffectMetaConverter2
import unnamed.StickerAnchorResolver
import unnamed.FilterConverter
import unnamed.TextAnchorResolver
import unnamed.FileUtils2
import unnamed.GiphyMetaConverter
import unnamed.TrackTrimAdjuster
import unnamed.StoragePaths
import unnamed.MosaicMetaConverter
import unnamed.TrackToMediaPlayConverter
import unnamed.PipMetaConverter
import unnamed.TransitionMetaProcessor
import unnamed.SoundMetaConverter
import unnamed.VoiceChangerStore
import unnamed.JsonSerializable
import unnamed.StickerMetaConverter
import unnamed.EffectPlacementResolver
import unnamed.GiphyAnchorStrategy

/**
 * Holds one template's parsed metadata with the track models and overlay models derived from it;
 * it implements Serializable and JsonSerializable, and Keep stops code shrinking from removing or
 * renaming the class.
 */
@Keep
class TemplateMeta: JsonSerializable, Serializable {
    var templateId: Long? = null
    private var styleId: Long? = null
    /**
     * Defaults to the construction time in milliseconds, and updatedAt and id are both derived
     * from it when the object is created.
     */
    var createdAt: Long = System.currentTimeMillis()
    var updatedAt: Long = createdAt
    var templateCategoryId: Int? = null
    /**
     * The default id is built from createdAt, so a meta created at 1700 ms gets "template_1700".
     */
    var id: String = "template_$createdAt"
    /**
     * Parsed template, set by bind and cleared by release; null means unbound, which checkBind
     * turns into an exception.
     */
    var templateMetaIOS: TemplateIOS? = null
    var templateMetaInfo: TemplateMetaInfo? = null
    var templateMetaTutorial: TemplateMetaTutorial? = null
    var totalDuration: Long = 0
    var mediaCount: Int = 0
    var changeTemplateTextList: List<ChangeTextModel>? = null

    //  템플릿 트랙 컨텐츠 리스트
    var trackList: MutableList<TemplateTrackModel> = mutableListOf()
    /**
     * PiP track models, filled by bindInternal in the order PiP entries appear in
     * allTrackContents; their iosMetaIndex points into pipTrackContentsTimeSorted.
     */
    var pipTrackListTimeSorted: MutableList<TemplateTrackModel> = mutableListOf()
    /**
     * Base and PiP models together: bindInternal orders them as allTrackContents does, while
     * updateAllTrackList rebuilds them as all base models followed by all PiP models.
     */
    var allTrackList: MutableList<TemplateTrackModel> = mutableListOf()

    //  템플릿이 위치한 경로
    var directoryPath: String = ""

    //  템플릿 텍스트 정보 모델 리스트
    var textModelList: MutableList<TextMetaModel> = mutableListOf()

    //  템플릿 스티커 정보 모델 리스트
    var stickerModelList: MutableList<StickerMetaModel> = mutableListOf()

    //  템플릿 기프티 정보 모델 리스트
    var giphyModelList: MutableList<GiphyMetaModel> = mutableListOf()

    //  템플릿 PiP 정보 모델 리스트
    var pipModelList: MutableList<PipMetaModel> = mutableListOf()

    //  템플릿 애니메이션 정보 모델 리스트
    var trackMotionModelList: MutableList<TrackMotionMetaModel> = mutableListOf()

    //  모자이크 정보 모델 리스트
    var mosaicModelList: MutableList<MosaicMetaModel>? = null

    //  사용자 스티커 경로
    var userStickerPath: String = ""
    /**
     * Set by bind depending on whether a userSticker folder exists under the template directory.
     */
    var hasUserSticker: Boolean = false
    var templateTitle: String=""

    //  템플릿 트랙 컨텐츠 선택 정보 리스트
    var selectableTrackItemList: MutableList<SelectableTrackItem>? = null

    //  현재 템플릿 meta 할당
    fun bind(
        directoryPath: String,
        json: String,
        templateMetaInfo: TemplateMetaInfo?,
        templateMetaTutorial: TemplateMetaTutorial?
    ) {
        // The metadata objects are stored first; the parsed template and directoryPath must both
        // be set before bindInternal, which dereferences templateMetaIOS and builds bundled file
        // paths from directoryPath.
        this.templateMetaInfo = templateMetaInfo
        this.templateMetaTutorial = templateMetaTutorial
        // Gson throws on malformed JSON, and the assignment then does not happen, so
        // templateMetaIOS keeps its earlier value.
        templateMetaIOS = Gson().fromJson(json, TemplateIOS::class.java)
        this.directoryPath = directoryPath
        bindInternal()
        // The folder is looked up inside the template directory; when present, this path with its
        // trailing slash is what stickers passes to the sticker converter as userStickerBasePath.
        val tempUserStickerPath = "$directoryPath/userSticker/"
        if (FileUtils2.exists(tempUserStickerPath)) {
            userStickerPath = tempUserStickerPath
            hasUserSticker = true
        } else {
            hasUserSticker = false
        }
    }

    //  트랙 바인딩
    private fun bindInternal() {
        // Clearing first lets initStyleConverter call this again without doubling the lists;
        // models from an earlier run are dropped and replaced by new instances.
        trackList.clear()
        pipTrackListTimeSorted.clear()
        allTrackList.clear()
        // Models are first built in combineList order into these per-position lists and only
        // afterwards copied into the public lists in allTrackContents order.
        val baseTrackListTemp = mutableListOf<TemplateTrackModel>()
        val pipTrackListTemp = mutableListOf<TemplateTrackModel>()

        // Maps a share id to the highest clone index handed out so far in its group.
        val cloneIndexMap = mutableMapOf<String, Int>()
        // Precondition: bind has set templateMetaIOS; the non-null assertion throws otherwise.
        val templateIOS = templateMetaIOS!!
        // Base entries come first, then PiP entries in pipContents order, so a base entry's index
        // here equals its index in baseTrackContents, and isNextTrackClone looks at whichever
        // entry follows, even across the base to PiP boundary.
        val combineList:List<TrackContentsIOS> = mutableListOf<TrackContentsIOS>().apply {
            this.addAll(templateIOS.baseTrackContents)
            templateIOS.pipContents?.map {
                it.trackContentsIOS
            }?.let {
                this.addAll(it)
            }
        }

        // Share id of the clone group being walked; a selectable root sets it, each following
        // clone reads it and the last clone resets it, so it carries state from one iteration to
        // the next.
        var currentCloneShareTag:String? = null

        combineList.forEachIndexed { index, trackContentsIOS ->
            var trackType: TrackType
            var type: MediaItemType = MediaItemType.VIDEO
            // Starts as the raw content duration; stock and bundled tracks replace it with the
            // trimmed duration, which also sets the length of trimRange below.
            var duration = trackContentsIOS.durationTime.timeUs
            var filePath: String? = null
            var stockId: Long? = null
            var shareMediaKeyIdentifier: String? = null

            // PiP entries go to the PiP temp list and get TrackPosition.PIP; every other entry is
            // base.
            val isPipTrack = templateIOS.isPipTrack(trackContentsIOS)
            val trackTemp = if (isPipTrack) pipTrackListTemp else baseTrackListTemp
            val trackPosition = if (isPipTrack) TrackPosition.PIP else TrackPosition.BASE

            // Branches are tested in order, so a track flagged both to select and to clone is
            // treated as selectable.
            when{
                //  선택 가능 트랙
                trackContentsIOS.mediaKey.detailParams.needToSelectFile ->{
                    //  다음 트랙이 클론이면 대표 트랙
                    if(isNextTrackClone(index, combineList)){
                        // A selectable track followed by a clone becomes the group root; for
                        // example a select at index 2 with clones at 3 and 4 gives all three the
                        // id "clone_share_2", and only the root has root = true.
                        trackType = TrackType.SHARED(root = true, cloneMigrated = true)
                        //  대표트랙 - 클론 선언
                        currentCloneShareTag = "clone_share_$index"
                        shareMediaKeyIdentifier = currentCloneShareTag
                    } else {
                        // Without a following clone it stays a plain selectable slot with no share
                        // id.
                        trackType = TrackType.SELECTABLE
                    }
                }

                //  클론 SHARED
                trackContentsIOS.mediaKey.detailParams.needToCloneFile -> {
                    //  현재 트랙 클론 => currentCloneShareTag에 대체
                    trackType = TrackType.SHARED(root = false, cloneMigrated = true)
                    // A clone takes the current group id, which is null if no selectable root came
                    // before it; the share grouping pass later skips a model with a null id.
                    shareMediaKeyIdentifier = currentCloneShareTag

                    //  현재 트랙은 마지막 클론 트랙
                    if (!isNextTrackClone(index, combineList)) {
                        // Closing the group here means a later run of clones needs a new root.
                        currentCloneShareTag = null
                    }
                }
                //  공유 트랙
                trackContentsIOS.mediaKey.detailParams.needToShareFile -> {
                    // Ordinary share tracks use the identifier carried in the content itself.
                    val tempAssetLocalIdentifier =
                        trackContentsIOS.shareMediaKeyIdentifier
                    shareMediaKeyIdentifier = tempAssetLocalIdentifier
                    // The root is the first entry with this id that has no captureData; with
                    // entries 1 and 4 both uncaptured and sharing "a", entry 1 is root and entry 4
                    // is not, and a captured entry is never root.
                    val isSharedRoot = trackContentsIOS.captureData == null && !combineList.subList(
                        0,
                        index
                    ).any {
                        it.captureData == null && it.shareMediaKeyIdentifier == tempAssetLocalIdentifier
                    }

                    // cloneMigrated is left at its default here, unlike the clone branches that
                    // set it to true; resetTrackTrimInfo and trackToMediaPlayInfo choose their
                    // trim rules by it.
                    trackType = TrackType.SHARED(root = isSharedRoot)
                }
                else -> {
                    //  스톡 트랙
                    if (trackContentsIOS.mediaKey.detailParams.downloadToStockFile != null){
                        // Stock tracks get no file path; they are LOCKED, carry the stock id and
                        // use the trimmed duration.
                        duration = trackContentsIOS.trimAppliedDuration
                        stockId = trackContentsIOS.mediaKey.detailParams.downloadToStockFile
                        trackType = TrackType.LOCKED
                    }else{
                        //  일반 pre-bundle 트랙 - LOCKED => BLANK TRACK 포함
                        filePath = if (trackContentsIOS.isBlank()) PluginConfig.blankImagePath else "$directoryPath/${trackContentsIOS.mediaKey.detailParams.validResourceFileName}"

                        //  빈 트랙 또는 이미지 소스는 이미지로 지정
                        if (trackContentsIOS.isBlank() || trackContentsIOS.sourceType == 1)
                            // Blank and sourceType 1 tracks play as images; the rest keep the
                            // VIDEO default.
                            type = MediaItemType.IMAGE
                        duration = trackContentsIOS.trimAppliedDuration
                        // Both LOCKED and EMPTY tracks get the bundled or blank path computed
                        // above as selectedPath; detailParams.isEmpty decides which of the two
                        // types applies.
                        trackType =
                            if (trackContentsIOS.mediaKey.detailParams.isEmpty()) TrackType.EMPTY
                            else TrackType.LOCKED
                    }
                }
            }

            //  PiP 트랙은 시간순 정렬 index와 identifier 사용
            val iosMetaIndex: Int
            // For PiP, iosMetaIndex is the entry's position in pipTrackContentsTimeSorted and
            // pipIdentifier links back to its PipContentsIOS by reference; for base, iosMetaIndex
            // is the count of base models so far, which equals the index in baseTrackContents.
            val pipIdentifier: String?
            if (trackPosition == TrackPosition.PIP) {
                // indexOf compares with equals and gives -1 when the entry is missing from the
                // sorted list.
                iosMetaIndex = templateIOS.pipTrackContentsTimeSorted.indexOf(trackContentsIOS)
                pipIdentifier = templateIOS.pipContents?.find { it.trackContentsIOS === trackContentsIOS }?.identifier
            } else {
                iosMetaIndex = trackTemp.size
                pipIdentifier = null
            }

            // Speed defaults to 1 when absent, and playback 1 sets the flag read by
            // isTrackReverseFrom.
            val trackModel = TemplateTrackModel(
                    iosMetaIndex = iosMetaIndex,
                    trackKey = trackContentsIOS.trackKey,
                    trackType,
                    duration,
                    trackContentsIOS.speed?.toFloat() ?: 1f,
                    trackContentsIOS.playback == 1,
                    shareMediaKeyIdentifier = shareMediaKeyIdentifier,
                    trackPosition = trackPosition,
                    pipIdentifier = pipIdentifier,
                    stockID = stockId,
                    isCutoff = trackContentsIOS.isCutoffType(),
                    contentTargetType = trackContentsIOS.getValidContentTargetType()
                ).apply {
                    this.type = type
                    // trimRange runs from the start offset over the chosen duration; a start of
                    // 500000 us and a duration of 2000000 us give 500000..2500000, whose last
                    // value later bounds cloneMaxDuration.
                    this.trimRange =
                        LongRange(
                            trackContentsIOS.trim.startOffset.timeUs,
                            trackContentsIOS.trim.startOffset.timeUs + duration
                        )
                    // selectedPath stays null for selectable, shared and stock tracks until a file
                    // is chosen.
                    this.selectedPath = filePath
                }
            trackTemp.add(trackModel)
        }

        // Copies the models into allTrackContents order: base models are matched by trackKey
        // (first match), PiP models by pipIdentifier, and a content with no matching model is
        // skipped.
        templateIOS.allTrackContents.forEach {contentIOS ->
            val filtered = if(templateIOS.isPipTrack(contentIOS)) {
                val pipIdentifier = templateIOS.pipContents?.find { it.trackContentsIOS === contentIOS }?.identifier
                // The identifier is compared with ===, so it matches only the same String
                // instance; both sides read it from the same PipContentsIOS object.
                pipTrackListTemp.find { it.pipIdentifier === pipIdentifier }?.also { pipTrackListTimeSorted.add(it) }
            }else{
                baseTrackListTemp.find { it.trackKey == contentIOS.trackKey }?.also { trackList.add(it) }
            }
            allTrackList.add(filtered?:return@forEach)
        }

        //  선택가능 트랙 번호 매기고, CloneShare Root 찾기
        cloneIndexMap.clear()
        // Separate counters per position; selectable tracks and share groups draw from the same
        // counter.
        var baseIndex = 0
        var pipIndex = 0
        //  위치별 표시 index를 반환하고 다음 값으로 증가
        val countVisibleIndex = { trackPosition: TrackPosition ->
            val index = if(trackPosition == TrackPosition.BASE) baseIndex else pipIndex
            if(trackPosition == TrackPosition.BASE) baseIndex++ else pipIndex++
            index
        }

        allTrackList.forEach {
            if(it.trackType == TrackType.SELECTABLE){
                // Consumes a visible index even though the value is discarded, so share groups
                // found later get higher group ids.
                countVisibleIndex(it.trackPosition)
                // noticeIndex is 1-based among selectable and share-root models of the same
                // position; in a base list of SELECTABLE, LOCKED, shared root, SELECTABLE, the
                // last track gets 3.
                it.noticeIndex = getTrackListByPosition(it.trackPosition).filterNot { model ->
                    model.trackType != TrackType.SELECTABLE && !model.trackType.shareRoot
                }.indexOf(it) + 1
            }

            //  SHARED Element Share group 정리
            val trackType = it.trackType
            if (trackType !is TrackType.SHARED) return@forEach
            val id = it.shareMediaKeyIdentifier ?: return@forEach
            // Roots take clone index 0, and other members start at 1.
            var cloneShareIndex = if (!trackType.shareRoot) 1 else 0
            val groupId: Int

            // Later members of a known group: non-roots get the group's highest index plus one,
            // and every member copies noticeIndex and groupId from the group's first model; a root
            // followed by two clones gives indices 0, 1 and 2.
            if (cloneIndexMap[id] != null) {
                if (!trackType.shareRoot) {
                    cloneShareIndex = cloneIndexMap[id]!! + 1
                }
                // The first member processed is the one already holding a shareGroup, since
                // shareGroup is set at the end of each pass; if none is found the member is left
                // without a group.
                val rootTrackModel = allTrackList
                    .firstOrNull { trackModel -> trackModel.shareGroup?.shareMediaKeyId == id }
                    ?: return@forEach

                it.noticeIndex = rootTrackModel.noticeIndex
                groupId = rootTrackModel.shareGroup?.groupId ?: return@forEach
            } else {
                // First member seen for this id: it gets its own noticeIndex and draws the next
                // visible index of its position as the group id.
                it.noticeIndex = getTrackListByPosition(it.trackPosition).filterNot { model ->
                    model.trackType != TrackType.SELECTABLE && !model.trackType.shareRoot
                }.indexOf(it) + 1

                groupId = countVisibleIndex(it.trackPosition)
            }

            // Keeps the highest clone index per id so the next member continues after it.
            if (cloneIndexMap.containsKey(id)) {
                if (cloneShareIndex > cloneIndexMap[id]!!) {
                    cloneIndexMap[id] = cloneShareIndex
                }
            } else {
                cloneIndexMap[id] = cloneShareIndex
            }

            // These group fields are what getShareIndexList and later members of the same group
            // look up.
            it.shareGroup = ShareGroup(
                groupId,
                cloneShareIndex,
                id
            )
        }
    }

    /**
     * True when the next entry of combineList is flagged needToCloneFile; the last entry has no
     * next one and returns false.
     */
    private fun isNextTrackClone(
        currentTrackindex: Int,
        combineList: List<TrackContentsIOS>
    ): Boolean {
        checkBind()
        if (currentTrackindex + 1 >= combineList.size) return false
        val nextTrackContentsIOS = combineList[currentTrackindex + 1]
        return nextTrackContentsIOS.mediaKey.detailParams.needToCloneFile
    }

    //  트랙 index 위치 contents 리스트 return
    fun getTrackContents(trackPosition: TrackPosition?): List<TrackContentsIOS>{
        // A null position returns every entry of allTrackContents; PIP returns the time sorted
        // list that PiP models' iosMetaIndex refers to.
        checkBind()
        return if(trackPosition == null) templateMetaIOS!!.allTrackContents
        else when(trackPosition){
            TrackPosition.BASE -> {templateMetaIOS!!.baseTrackContents}
            TrackPosition.PIP -> {templateMetaIOS!!.pipTrackContentsTimeSorted}
        }
    }

    /**
     * Returns the live lists, not copies, so callers that mutate the result change this meta's
     * tracks.
     */
    internal fun getTrackListByPosition(trackPosition: TrackPosition?): MutableList<TemplateTrackModel> {
        checkBind()
        return if(trackPosition == null) allTrackList
        else when(trackPosition){
            TrackPosition.BASE -> {trackList}
            TrackPosition.PIP -> {pipTrackListTimeSorted}
        }
    }

    //  trim 정보 초기화 (LOCKED 트랙 제외)
    private fun resetTrackTrimInfo(trackModel: TemplateTrackModel, trackInfo: TrackContentsIOS) {
        // Mutates the TrackContentsIOS in place, so later reads of trim, as in
        // trackToMediaPlayInfo, see the reset values; LOCKED tracks keep their trim.
        if (trackModel.trackType is TrackType.LOCKED) return
        val shared = trackModel.trackType as? TrackType.SHARED
        // Shared tracks without clone migration only get their start set to CMTime(0.0, 30.0);
        // their end offset is left as is.
        if (shared != null && !shared.cloneMigrated) {
            trackInfo.trim.startOffset = CMTime(0.0, 30.0)
        } else {
            // Other tracks move the start offset into the end offset: start 1000000 us and end
            // 500000 us become start 0 and end 1500000 us.
            val startOffsetUs = trackInfo.trim.startOffset.timeUs
            trackInfo.trim.startOffset = CMTime.timeUsToCMTime(0L)
            trackInfo.trim.endOffset = CMTime.timeUsToCMTime(trackInfo.trim.endOffset.timeUs + startOffsetUs)
        }
    }

    //  capture Content를 mediaPlayInfo로 변환
    private fun captureDataToMediaPlayInfo(
        captureData: CaptureDataIOS,
        captureReferenceTrack: MediaPlayInfo,
        currentMediaPlayInfo: MediaPlayInfo,
        provider: FileCachePaths
    ) {
        // Unsupported capture options fall back to the Normal flag, and that value is used both
        // for the output path and the stored CaptureData.
        val originCaptureTrackOption = if (!CaptureData.Type.isSupported(captureData.option)) CaptureData.Type.Normal.flag else captureData.option
        //  캡쳐용 Dummy명
        val captureSrcFilePath = CaptureData.outFilepath(
            originCaptureTrackOption,
            provider,
            captureReferenceTrack.videoResolution.srcFilePath,
            captureData.capturedTime.timeUs
        )

        // The current info is rewritten to play an image at a path derived from the reference
        // track's source and the capture time, and its CaptureData records the reference hash,
        // time, source path and option.
        currentMediaPlayInfo.videoResolution.apply {
            this.srcFilePath = captureSrcFilePath
            //  캡쳐용 더미 이미지 사용 변경
            this.mediaType = MediaItemType.IMAGE
            this.captureData = CaptureData(
                captureReferenceTrack.hash,
                captureData.capturedTime.timeUs,
                captureReferenceTrack.videoResolution.srcFilePath,
                originCaptureTrackOption
            )
        }
    }
    /**
     * Searches the same position's contents, skipping the capturing entry itself, for an entry
     * whose share id contains the asset identifier as a substring; the first uncaptured match
     * wins, else the first captured match, else IllegalStateException.
     */
    private fun findCaptureReferenceTrackIndex(
        assetLocalIdentifier: String,
        currentCaptureTrackIndex: Int,
        trackPosition: TrackPosition?
    ): Int {
        checkBind()
        var capturedReferenceTrackIndex = -1
        var find = -1

        for ((index, contentsIOS) in getTrackContents(trackPosition).withIndex()) {
            if (index == currentCaptureTrackIndex) continue
            if (contentsIOS.shareMediaKeyIdentifier?.contains(assetLocalIdentifier) == true) {
                if (contentsIOS.captureData == null) {
                    //  최종적으로 찾음
                    find = index
                    break
                }
                if (capturedReferenceTrackIndex == -1) {
                    //  아직 할당되지 않았을 때만 할당
                    capturedReferenceTrackIndex = index
                }
            }
        }
        return when {
            find != -1 -> find
            capturedReferenceTrackIndex != -1 -> capturedReferenceTrackIndex
            else -> throw IllegalStateException("captureData has no reference trackIOS")
        }
    }

    /**
     * section 1.0) 템플릿 기본 정보 확인
    */

    //  템플릿 meta가 바인딩 되어 있으면 true
    val isAvailableMeta: Boolean
        get() = templateMetaIOS != null

    //  disposable
    fun release(){
        // Clears the parsed template and the track lists; cached overlay lists, share groups on
        // dropped models and selectableTrackItemList are left as they are, and calls guarded by
        // checkBind throw until bind runs again.
        templateMetaIOS = null
        this.templateMetaInfo?.release()
        templateMetaInfo = null
        trackList.clear()
        pipTrackListTimeSorted.clear()
        allTrackList.clear()
    }

    //  템플릿 트랙 길이
    private fun checkBind() {
        // Guard used by the accessors below; throws RuntimeException while templateMetaIOS is
        // null.
        if (templateMetaIOS == null) throw RuntimeException("not bind template")
    }
    /**
     * The size is read before checkBind runs, but the call still throws when unbound.
     */
    fun trackSize() = trackList.size.also { checkBind() }
    fun pipTrackSize() = pipTrackListTimeSorted.size.also { checkBind() }
    fun allTrackSize() = allTrackList.size.also { checkBind() }

    //  템플릿 비율값
    fun ratio(): Double {
        // ratio and templateRatio return the same videoRatio value.
        checkBind()
        return templateMetaIOS!!.videoRatio.ratio
    }
    fun templateRatio(): Double {
        checkBind()
        return templateMetaIOS!!.videoRatio.ratio
    }

    //  mediaHashId에 해당하는 트랙의 역재생 여부
    fun isTrackReverseFrom(mediaHashId: Int): Boolean {
        // Searches only base tracks; a hash not found there yields false.
        checkBind()
        return trackList.firstOrNull {
            it.mediaHashId == mediaHashId
        }?.playBack ?: false
    }

    //  트랙의 startOffset 가져오기
    fun getTrackContentStartOffset(index: Int, trackPosition: TrackPosition): Long? {
        // The index is into the position's contents list, not the model list, and an out-of-range
        // index throws.
        return getTrackContents(trackPosition)[index]?.trim?.startOffset?.timeUs
    }

    /**
     * section 2.0) 템플릿 레이아웃 선택 정보 기능 내부 private util 조작
    */

    //  allTrackList -> SelectableTrackItem[] 리스트 반환
    fun getSelectableViewItemList(): List<SelectableTrackItem> {
        // Built once from allTrackList and then reused until updateAllTrackList rebuilds it; each
        // selectable model is wrapped with its order among selectable models, and a share root
        // also gets cloneMaxDuration, the largest trimRange end in its group, so ends of 3000000
        // and 4500000 give 4500000.
        if (selectableTrackItemList == null) {
            selectableTrackItemList = mutableListOf()
            allTrackList
                .filter {
                    it.trackType.selectable
                }.mapIndexed { i, it ->
                    var cloneMaxDuration = it.trimRange.last
                    if (it.trackType.shareRoot) {
                        getShareIndexList(it.shareGroup!!.shareMediaKeyId)?.let {
                            for (anotherTrackIndex in it) {
                                val anotherTrackMeta = getTrackModel(anotherTrackIndex.iosMetaIndex, anotherTrackIndex.trackPosition)
                                cloneMaxDuration = cloneMaxDuration.coerceAtLeast(anotherTrackMeta.trimRange.last)
                            }
                        }
                        it.cloneMaxDuration = cloneMaxDuration
                    }
                    selectableTrackItemList!!.add(
                        SelectableTrackItem(
                            it,
                            i
                        )
                    )
                }
        }
        // Returns a copy of the list; the items and models inside are the same instances.
        return selectableTrackItemList!!.toList()
    }

    //  allTrackList -> SelectableTrackItem[]의 selectedPath가 없는 요소 개수 반환
    fun getSelectableViewItemSize(): Int {
        // Counts items still without a path, so 5 items with 2 chosen gives 3; if the list was
        // never built it is built now and its full size returned.
        return selectableTrackItemList?.run {
            var size = this.size
            forEach {
                if (!it.trackModel.selectedPath.isNullOrEmpty()) size--
            }
            size
        } ?: getSelectableViewItemList().size
    }

    //  allTrackList -> SelectableTrackItem[]의 selectedPath가 있는 개별 요소 개수 반환
    fun getSelectedViewItemSize(): Int {
        // Counts items with a path, and returns 0 before the selectable list has been built.
        return selectableTrackItemList?.run {
            var size = 0
            forEach {
                if (!it.trackModel.selectedPath.isNullOrEmpty()) size++
            }
            size
        } ?: 0
    }


    //  선택 - 트랙레이아웃 - dataSet index 반환
    fun getNotOccupiedIndex() = with(getSelectableViewItemList()){
        // Gives the position in the selectable list of the first item with no selectedPath, or -1
        // when every item has one.
        val index = this.indexOfFirst {
            it.trackModel.trackType.selectable && it.trackModel.selectedPath.isNullOrEmpty()
        }
        if(index != -1 && index == this.size - 1 && !this[index].trackModel.selectedPath.isNullOrEmpty())
            -1
        else index
    }

    //  선택 sub UI에서 사용
    fun getMergedShareTrackItemList(trackPosition: TrackPosition): List<MergedShareTrackItem> {
        // Each model of the position is paired with all models of its share group when it is a
        // share root, the root included; other models get null.
        val trackListTemp = when(trackPosition){
            TrackPosition.BASE -> trackList
            TrackPosition.PIP -> pipTrackListTimeSorted
        }
        return trackListTemp.map { trackModel ->
            MergedShareTrackItem(
                trackModel,
                if (trackModel.trackType.shareRoot) getShareIndexList(trackModel.shareGroup!!.shareMediaKeyId)?.map {
                    getTrackModel(it.iosMetaIndex, it.trackPosition)
                } else null
            )
        }
    }

    //  Utility
    //  대표 트랙과 transform이 같은 공유 트랙 index 리스트를 반환한다.
    fun getShareTransformIndexList(currentTrackIndex: TrackIndex): List<TrackIndex>? {
        // Returns null when unbound or when the track is not a share root; otherwise the group
        // members, root included, whose contents have the same transform as the root's contents.
        if (templateMetaIOS == null) return null
        val trackModel = getTrackModel(currentTrackIndex.iosMetaIndex, currentTrackIndex.trackPosition)
        if (!trackModel.trackType.shareRoot) return null
        // 관련 contentsIos
        val contentsIOS = getTrackContents(trackModel.trackPosition)[trackModel.iosMetaIndex]
        return getShareIndexList(trackModel.shareMediaKeyIdentifier)?.filter {
            val transformEqualContents = getTrackContents(it.trackPosition)[it.iosMetaIndex]
            transformEqualContents.equalTransform(contentsIOS)
        }
    }
    /**
     * Scans allTrackList for models whose shareGroup id matches and returns their TrackIndex
     * values in list order, or null when the id is null or nothing matches; throws when unbound
     * through allTrackSize.
     */
    fun getShareIndexList(shareMediaKeyId: String?): List<TrackIndex>? {
        shareMediaKeyId ?: return null
        return mutableListOf<TrackIndex>().apply {
            for (i in 0 until allTrackSize()) {
                val trackModel = getTrackModel(i, null)
                val find =
                    trackModel.shareGroup?.shareMediaKeyId == shareMediaKeyId
                if (find) this.add(
                    trackModel.trackIndex
                )
            }
        }.run {
            if (this.size > 0) this else null
        }
    }

    //  스타일 템플릿용 converter 초기화
    fun initStyleConverter(styleId: Long, mediaPlayInfoList: List<MediaPlayInfo>){
        // Swaps every converter for its style-aware chain and starts an empty anchor store; the
        // overlay caches are not cleared, so conversions already cached keep their earlier
        // results.
        checkBind()
        this.styleId = styleId
        styleContentsAnchorStore = StyleContentsManager()
        trackMetaConverter = TrackToMediaPlayConverter()
        effectMetaConverter = EffectMetaConverter2(EffectMetaConverter(EffectPlacementResolver()))
        giphyMetaConverter = GiphyMetaConverter(GiphyAnchorResolver(GiphyAnchorStrategy()))
        mosaicMetaConverter = MosaicMetaConverter(MosaicAnchorResolver(ClipAnchorResolver()))
        soundMetaConverter = SoundMetaConverter(SoundAnchorResolver(SoundSegmentResolver()))
        textMetaConverter = TextMetaConverter(TextAnchorResolver(TrackOffsetResolver()))
        pipMetaConverter = PipMetaConverter(PipAnchorResolver(PipAnchorConverter()))
        stickerMetaConverter = StickerMetaConverter(StickerAnchorResolver(StickerAnchorCalculator()))
        transitionMetaConverter = TransitionMetaConverter(TransitionMetaProcessor())
        filterMetaConverter = FilterConverter(FilterMetaModelProvider())
        trackMotionMetaConverter = TrackMotionMapper(TrackTrimAdjuster())
        // When the style changes the track contents, the models are rebuilt, which replaces
        // earlier model instances and their share groups.
        if(templateMetaIOS!!.applyStyleTrackFromMediaInfoList(mediaPlayInfoList)){
            bindInternal()
        }
    }

    /**
     * Stays null unless initStyleConverter or convertStyleAnchor runs, and the converters then
     * receive null.
     */
    private var styleContentsAnchorStore: StyleContentsManager?= null
    fun convertStyleAnchor(mediaPlayInfoList: List<MediaPlayInfo>){
        // Created on demand so this also works without initStyleConverter.
        if(styleContentsAnchorStore == null){
            styleContentsAnchorStore = StyleContentsManager()
        }
        checkBind()
        // Loop items are applied before any content is registered.
        templateMetaIOS!!.applyLoopItems()
        // Content types are registered in a fixed order, effect, giphy, text, sticker, mosaic,
        // sound, PiP, each with its index in its sorted list, its order, its anchor source and a
        // fresh copy of the base models.
        templateMetaIOS!!.videoEffectContentsSortByOrder.forEachIndexed { index, model ->
            styleContentsAnchorStore!!.addStyleContents(templateMetaIOS!!, OverlayType.EFFECT, index, model.order, model.anchorSource, mediaPlayInfoList, getTrackModelList())
        }
        templateMetaIOS!!.giphyContentsSortByOrder?.forEachIndexed { index, model ->
            styleContentsAnchorStore!!.addStyleContents(templateMetaIOS!!, OverlayType.GIPHY, index, model.order, model.anchorSource, mediaPlayInfoList, getTrackModelList())
        }
        templateMetaIOS!!.textContentsSortByOrder.forEachIndexed { index, model ->
            styleContentsAnchorStore!!.addStyleContents(templateMetaIOS!!, OverlayType.TEXT, index, model.order, model.anchorSource, mediaPlayInfoList, getTrackModelList())
        }
        templateMetaIOS!!.stickerContentsSortByOrder?.forEachIndexed { index, model ->
            styleContentsAnchorStore!!.addStyleContents(templateMetaIOS!!, OverlayType.STICKER, index, model.order, model.anchorSource, mediaPlayInfoList, getTrackModelList())
        }
        templateMetaIOS!!.mosaicContentsSortByOrder?.forEachIndexed { index, model ->
            styleContentsAnchorStore!!.addStyleContents(templateMetaIOS!!, OverlayType.MOSAIC, index, model.order, model.anchorSource, mediaPlayInfoList, getTrackModelList())
        }
        templateMetaIOS!!.soundContentsSortByOrder.forEachIndexed { index, model ->
            styleContentsAnchorStore!!.addStyleContents(templateMetaIOS!!, OverlayType.SOUND, index, model.order, model.anchorSource, mediaPlayInfoList, getTrackModelList())
        }
        templateMetaIOS!!.pipContentsSortByOrder?.forEachIndexed { index, model ->
            styleContentsAnchorStore!!.addStyleContents(templateMetaIOS!!, OverlayType.PIP, index, model.order, model.anchorSource, mediaPlayInfoList, getTrackModelList())
        }
        // Runs once, after every type has been registered.
        styleContentsAnchorStore!!.resolveExclusions()
    }

    fun getTrackModel(index: Int, trackPosition: TrackPosition?): TemplateTrackModel {
        checkBind()
        // index is into the position's model list, and a null position indexes allTrackList.
        return getTrackListByPosition(trackPosition)[index]
    }

    /**
     * section 3.0) 템플릿 base 요소 내부 private util  함수
    */

    //  base 트랙 모델 리스트 복사본
    fun getTrackModelList() = trackList.toList()

    fun getTrackModelsBy(filter: (TemplateTrackModel) -> Boolean): List<TemplateTrackModel> {
        return allTrackList.filter { filter(it) }
    }

    /**
     * True when no selectable model lacks a path, which includes an empty track list.
     */
    fun isAllTrackReady(): Boolean {
        allTrackList.forEach { trackModel ->
            if (trackModel.trackType.selectable && trackModel.selectedPath.isNullOrEmpty()) return false
        }
        return true
    }

    /**
     * section 4.0) 트랙 -> MediaPlayInfo 변환
     */
    private var trackMetaConverter: MediaPlanner = MediaPlanInfoConverter()

    fun trackToMediaPlayInfo(
        index: Int,
        trackPosition: TrackPosition?,
        surfaceSize: SizeCompat,
        resetTrackTrimInfo: Boolean,
        createBackground: (TrackContentsIOS) -> BackgroundData,
        getVoiceChangeAssetVersion: ((Long) -> Int)? = null,
    ): MediaPlayInfo {
        // Builds the player entry for one model: index selects the model in its position list, and
        // its iosMetaIndex selects the contents entry, so the two must stay aligned.
        checkBind()

        val trackModel = getTrackListByPosition(trackPosition)[index]

        // Only tracks with a chosen or bundled file can be converted; others throw.
        if (trackModel.selectedPath == null) throw RuntimeException("not has selectedPath")
        val trackContentsIOS = getTrackContents(trackPosition)[trackModel.iosMetaIndex]

        //  순서 지키기 위해 base 포함
        val orderIndexOfList = if(trackPosition == TrackPosition.PIP) 0 else trackModel.iosMetaIndex
        // PiP entries all get order index 0 and base entries their contents index; the image flag
        // and media type come from the model type, and the model's hash is copied onto the
        // resolution.
        val mediaPlayInfo = MediaPlayInfo.create(
            VideoResolution(
                trackModel.selectedPath!!,
                orderIndexOfList,
                trackModel.type == MediaItemType.IMAGE,
                trackModel.type,
                false,
            ).apply {
                this.hash = trackModel.mediaHashId
            }
        )

        // Stock files are checked against the template: the exception is raised only when the
        // durations differ once converted to seconds and the file is also shorter than the
        // template entry, so a longer file passes.
        if (trackModel.trackType.locked && trackModel.stockID != null){
            if((mediaPlayInfo.duration / 1000L).msToSeconds() != (trackContentsIOS.durationTime.timeUs / 1000L).msToSeconds() &&
                    mediaPlayInfo.duration < trackContentsIOS.durationTime.timeUs) throw RuntimeException("do not match duration")
        }

        //  트림 정보 초기화
        if(resetTrackTrimInfo){
            // Runs before any trim is read, since it rewrites the trim offsets that the lines
            // below use.
            this.resetTrackTrimInfo(trackModel, trackContentsIOS)
        }
        //  공통
        //  speed
        mediaPlayInfo.speed = trackContentsIOS.speed?.toDouble() ?: 1.0
        //  장면 별 볼륨
        mediaPlayInfo.audioAmpRate = trackContentsIOS.volume ?: 1.0

        //  트림 정보 추가
        mediaPlayInfo.trimInfo.also { trimInfo ->
            trimInfo.trimStartTimeUs = trackContentsIOS.trim.startOffset.timeUs
            // imageDetailParam is assigned even when there is no custom filter, so it becomes null
            // then.
            trackContentsIOS.customFilter?.toImageDetailParam().also {
                mediaPlayInfo.imageDetailParam = it
            }
            // Trim end rules: shared tracks without clone migration end at start plus
            // durationTime; otherwise a positive end offset is subtracted from durationTime, so
            // 5000000 minus 1000000 gives 4000000, else the end is start plus the trimmed
            // duration.
            when (val trackType = trackModel.trackType) {
                is TrackType.SHARED -> {
                    if (!trackType.cloneMigrated)
                        trimInfo.trimEndTimeUs =
                            trackContentsIOS.trim.startOffset.timeUs + trackContentsIOS.durationTime.timeUs
                    else if (trackContentsIOS.trim.endOffset.timeUs > 0)
                        trimInfo.trimEndTimeUs =
                        trackContentsIOS.durationTime.timeUs - trackContentsIOS.trim.endOffset.timeUs
                    else
                        trimInfo.trimEndTimeUs =
                            trackContentsIOS.trim.startOffset.timeUs + trackContentsIOS.trimAppliedDuration
                }
                else -> {
                    if (trackContentsIOS.trim.endOffset.timeUs > 0)
                        trimInfo.trimEndTimeUs =
                        trackContentsIOS.durationTime.timeUs - trackContentsIOS.trim.endOffset.timeUs
                    else
                        trimInfo.trimEndTimeUs =
                            trackContentsIOS.trim.startOffset.timeUs + trackContentsIOS.trimAppliedDuration
                }
            }
        }

        // pictures에 endTime을 등록
        if (trackModel.type == MediaItemType.IMAGE && !trackModel.isGif) {
            // Animated GIF models are excluded and keep no end time.
            mediaPlayInfo.endTimeUs = trackContentsIOS.durationTime.timeUs
        }

        //  surface 비율 대비 위치 조절
        val surfaceWidthRatio = surfaceSize.width.toFloat() / surfaceSize.height
        mediaPlayInfo.transform.apply {
            // Translation is stored in 0..1, mapped to -1..1 and scaled by the width ratio: x 0.75
            // on that surface gives (1.5 - 1) * 0.5625 = 0.28125.
            this.translateX = ((trackContentsIOS.translation[0].toFloat() * 2f) - 1f) * surfaceWidthRatio
            // Y is mapped the same way without the ratio and then inverted, so 0.25 becomes 0.5.
            this.translateY = ((trackContentsIOS.translation[1].toFloat() * 2f) - 1f) * -1f
            this.scale = trackContentsIOS.scale

            // contentIos 에서 crop 정보를 받아 설정
            this.cropNormalizedRectF = RectF(
                    trackContentsIOS.cropLeft.toFloat(),
                    trackContentsIOS.cropTop.toFloat(),
                    trackContentsIOS.cropRight.toFloat(),
                    trackContentsIOS.cropBottom.toFloat()
            )

            // contentIos 에서 SegmentMaskData 를 받아 설정
            val maskData = trackContentsIOS.maskData
            if (maskData != null) {
                // The template ratio, not the surface ratio, is passed for mask conversion.
                this.maskData = trackContentsIOS.fromIosMaskData(maskData, ratio())
            }

            // contentIos 에서 Rotation flip 정보를 받아 설정
            val (rotation, flip) = TrackContentsIOS.getRotation(trackContentsIOS.rotation)
            // Rotation and flip are both decoded from the single rotation field by getRotation.
            this.userRotationF = rotation.toFloat()
            this.flip = flip.toInt()

            // contentIos 에서 background 정보를 받아 설정
            this.backgroundData = createBackground(trackContentsIOS)
        }
        mediaPlayInfo.contentTargetType = trackContentsIOS.getValidContentTargetType()
        //  음성 관련 설정 가능
        val voiceEffectId =
            if (trackContentsIOS.voiceChangeAssetId != -1L)
                // A value of -1 means no voice effect and becomes null.
                trackContentsIOS.voiceChangeAssetId
            else null

        // The path is empty when there is no effect or the caller gave no version lookup.
        val voiceEffectPath =
            if (voiceEffectId == null || getVoiceChangeAssetVersion == null) ""
            else VoiceChangerStore.buildPath(
                voiceEffectId,
                getVoiceChangeAssetVersion(voiceEffectId)
            )
        mediaPlayInfo.apply {
            this.voiceChangeAssetId = voiceEffectId
            setVoiceChangeAssetPath(voiceEffectPath)
        }

        return mediaPlayInfo
    }

    fun tracksToMediaPlayInfos(
        surfaceSize: SizeCompat,
        internalFileProvider: FileCachePaths,
        baseMediaPlayInfoList: List<MediaPlayInfo>?,
        createBackground: (TrackContentsIOS) -> BackgroundData,
        getVoiceChangeAssetVersion: (Long) -> Int,
    ): List<MediaPlayInfo> {
        // Plans all base tracks through the current planner, which calls back into
        // trackToMediaPlayInfo without resetting trims; captured tracks are rewritten in the
        // result afterwards.
        return trackMetaConverter.plan(
            MediaPlanner.Request(
                trackList,
                surfaceSize,
                internalFileProvider,
                trackToMediaPlayInfo = { index, trackPosition ->
                    trackToMediaPlayInfo(
                        index,
                        trackPosition,
                        surfaceSize,
                        false,
                        createBackground,
                        getVoiceChangeAssetVersion
                    )
                },
                createBackground = createBackground,
                mediaPlayInfoList = baseMediaPlayInfoList,
                directoryPath = directoryPath,
                getTrackContents = TemplateMetaTrackContents(this),
                getTrackListByPosition = TemplateMetaTrackListByPosition(this),
                styleId = styleId,
                ratio = ratio()
            )
        ).mediaPlayInfoList.also {
            // Capture updates use base contents, so the returned list must line up index by index
            // with baseTrackContents.
            updateCaptureDataMediaPlayInfo(it, TrackPosition.BASE, internalFileProvider)
        }
    }

    fun updateCaptureDataMediaPlayInfo(
        infos: List<MediaPlayInfo>,
        position: TrackPosition?,
        internalFileProvider: FileCachePaths
    ) {
        // Assumes infos[i] belongs to the i-th contents entry of the position; a list longer than
        // the contents throws IndexOutOfBoundsException.
        infos.forEachIndexed { index, mediaPlayInfo ->
            getTrackContents(position)[index].captureData.also {
                if(it != null){
                    // The reference info is taken from the same list, so a captured frame points
                    // at the converted entry of its source track.
                    val captureReferenceTrackIndex = findCaptureReferenceTrackIndex(
                        it.mediaKey.detailParams.assetLocalIdentifier,
                        index,
                        position
                    )
                    captureDataToMediaPlayInfo(
                        it,
                        infos[captureReferenceTrackIndex],
                        mediaPlayInfo,
                        internalFileProvider
                    )
                }
            }
        }
    }

    fun updateAllTrackList(){
        // Rebuilds the merged list as base then PiP, unlike bindInternal, which follows
        // allTrackContents order.
        allTrackList.clear()
        allTrackList.addAll(this.trackList)
        allTrackList.addAll(pipTrackListTimeSorted)
        // Paths whose file is missing, and a path equal to StoragePaths.emptyPngPath, are cleared
        // so those tracks count as unselected again.
        allTrackList.forEach {
            // File이 존재하지 않으면 selectedPath를 null로 변경
            if (File(it.selectedPath ?: "").exists().not()) {
                it.selectedPath = null
            } else {
                if (it.selectedPath == StoragePaths.emptyPngPath) it.selectedPath = null
            }
        }
        // The selectable list is rebuilt the same way as in getSelectableViewItemList, including
        // cloneMaxDuration for share roots.
        selectableTrackItemList = mutableListOf()
        allTrackList
            .filter {
                it.trackType.selectable
            }.mapIndexed { i, it ->
                var cloneMaxDuration = it.trimRange.last
                if (it.trackType.shareRoot) {
                    getShareIndexList(it.shareGroup!!.shareMediaKeyId)?.let {
                        for (anotherTrackIndex in it) {
                            val anotherTrackMeta = getTrackModel(anotherTrackIndex.iosMetaIndex, anotherTrackIndex.trackPosition)
                            cloneMaxDuration =
                                cloneMaxDuration.coerceAtLeast(anotherTrackMeta.trimRange.last)
                        }
                    }
                    it.cloneMaxDuration = cloneMaxDuration
                }
                selectableTrackItemList!!.add(
                    SelectableTrackItem(
                        it,
                        i
                    )
                )
            }
    }

    /**
     * section 7.0) sticker 요소 내부 private util 함수
     */
    private var stickerMetaConverter = StickerMetaConverter(StickerAnchorCalculator())
    fun stickers(mediaPlayInfoList: List<MediaPlayInfo>): List<StickerMetaModel>{
        // Converted once: a non-empty result is kept and returned on later calls, which ignore
        // their mediaPlayInfoList; an empty result is converted again next time.
        if(stickerModelList.isEmpty()){
            checkBind()
            // Without sticker contents the still empty cache is returned.
            templateMetaIOS!!.stickerContents ?: return stickerModelList
            // userStickerPath and the anchor store come from bind and the style setup, so those
            // must run first for this conversion to use them.
            val stickers = stickerMetaConverter
                .convert(
                    StickerMetaConverter.Request(
                        mediaPlayInfoList,
                        trackModels = getTrackModelList(),
                        getTrackModel = TemplateMetaStickers(this),
                        templateMeta = templateMetaIOS!!,
                        userStickerBasePath = userStickerPath,
                        styleContentsAnchorStore = styleContentsAnchorStore
                    )
                ).stickerMetaModels

            stickerModelList.addAll(stickers)

            return stickers
        }else{
            return stickerModelList
        }
    }

    /**
     * section 8.0) text 요소 내부 private util 함수
     */
    private var textMetaConverter = TextMetaConverter(TrackOffsetResolver())
    fun texts(mediaPlayInfoList: List<MediaPlayInfo>):List<TextMetaModel>{
        // Cached like stickers: a non-empty result is reused, an empty one is converted again.
        if(textModelList.isEmpty()){
            checkBind()
            val texts = textMetaConverter.convert(TextMetaConverter.Request(
                mediaPlayInfoList,
                trackModels = getTrackModelList(),
                getTrackModel = TemplateMetaTexts(this),
                templateMeta = templateMetaIOS!!,
                styleContentsAnchorStore = styleContentsAnchorStore
            )).textMetaModels
            textModelList.addAll(texts)
            return texts
        }else{
            return textModelList
        }
    }

    /**
     * section 9.0) track animation 요소 내부 private util 함수
     */
    fun baseTrackAnimations(mediaPlayInfoList: List<MediaPlayInfo>): List<TrackMotionMetaModel>{
        // Cached like texts; only base contents are mapped to motions.
        if(trackMotionModelList.isNotEmpty())
            return trackMotionModelList
        checkBind()

        val metaModel =
            trackMotionMetaConverter.convert(
                TrackMotionMapper.Request(
                    mediaPlayInfoList,
                    getTrackModelList(),
                    templateMetaIOS!!.baseTrackContents
                )
            )
        trackMotionModelList.addAll(metaModel.metaModels)
        return trackMotionModelList
    }
    /**
     * section 10.0) PiP 요소 내부 private util 함수
     */
    private var pipMetaConverter = PipMetaConverter(PipAnchorConverter())
    fun pips(
        baseMediaPlayInfoList: List<MediaPlayInfo>,
        surfaceSize: SizeCompat,
        getVoiceChangeAssetVersion: (Long) -> Int
    ): List<PipMetaModel>{
        if(pipModelList.isNotEmpty())
            return pipModelList
        checkBind()

        // Templates without PiP contents return a new empty list and leave the cache empty.
        templateMetaIOS!!.pipContents ?: return emptyList()

        // PiP conversion uses the base infos and the time sorted PiP contents, the same list PiP
        // models index with iosMetaIndex.
        val pipMetaModels = pipMetaConverter.convert(
            PipMetaConverter.Request(
                baseMediaPlayInfoList,
                getTrackModelList(),
                TemplateMetaPips(this),
                surfaceSize,
                pipTrackContentsTimeSorted = templateMetaIOS!!.pipTrackContentsTimeSorted,
                styleContentsAnchorStore = styleContentsAnchorStore,
                templateMeta = templateMetaIOS!!,
                getVoiceChangeAssetVersion = getVoiceChangeAssetVersion
            )
        ).getPipMetaModels()
        pipModelList.addAll(pipMetaModels)
        return pipModelList
    }

    /*
        section 11.0) effect 요소 함수
     */
    private var effectMetaConverter = EffectMetaConverter2(
        EffectPlacementResolver()
    )
    fun effects(mediaPlayInfoList: List<MediaPlayInfo>): List<EffectMetaModel> {

        // Effects have no cache and are converted on every call; the PiP contents are passed along
        // with the base models.
        checkBind()
        val effectModels = effectMetaConverter
            .convert(
                EffectMetaConverter2.Request(
                    mediaPlayInfoList,
                    templateMetaIOS!!,
                    getTrackModelList(),
                    pipModels = templateMetaIOS!!.pipContents,
                    getTrackModel = TemplateMetaEffectsRequest(this),
                    styleContentsAnchorStore = styleContentsAnchorStore
                )
            ).effectMetaModels

        return effectModels
    }

    /**
     * section 12.0 sound 요소 내부 private util 함수
     */
    private var soundMetaConverter = SoundMetaConverter(SoundSegmentResolver())
    fun sounds(
        mediaPlayInfoList: List<MediaPlayInfo>,
        getVoiceChangeAssetVersion: (Long) -> Int
    ): List<SoundMetaModel>{
        // Sounds have no cache and are converted on every call with the template directory and
        // voice version lookup.
        checkBind()
        return soundMetaConverter.convert(SoundMetaConverter.Request(
            mediaPlayInfoList,
            trackModels = getTrackModelList(),
            getTrackModel = TemplateMetaSounds(this),
            directoryPath = directoryPath,
            styleContentsAnchorStore = styleContentsAnchorStore,
            templateMeta = templateMetaIOS!!,
            getVoiceChangeAssetVersion = getVoiceChangeAssetVersion
        )).soundMetaModels
    }


    /*
        section 13.0) transition 요소 함수s
     */
    private var transitionMetaConverter = TransitionMetaConverter()
    fun transitions(mediaPlayInfoList: List<MediaPlayInfo>): List<TransitionMetaModel> {
        // Converted on every call from the template's style info, the base contents and the base
        // models.
        checkBind()
        return transitionMetaConverter.convert(
            TransitionMetaConverter.Request(
                templateMetaIOS?.styleInfo,
                mediaPlayInfoList,
                templateMetaIOS!!.baseTrackContents,
                trackList
            )
        ).metaModels
    }

    /*
        section 14.0) track motion 요소
     */
    private var trackMotionMetaConverter = TrackMotionMapper()

    /*
       section 15.0) sticker -> giphy 요소
    */
    private var giphyMetaConverter = GiphyMetaConverter(GiphyAnchorStrategy())
    fun giphyList(mediaPlayInfoList: List<MediaPlayInfo>): List<GiphyMetaModel> {
        // Cached like stickers; without giphy contents the still empty cache is returned.
        if(giphyModelList.isEmpty()){
            checkBind()
            templateMetaIOS!!.giphyContents ?: return giphyModelList
            val giphy = giphyMetaConverter.convert(GiphyMetaConverter.Request(
                mediaPlayInfoList,
                trackModels = getTrackModelList(),
                getTrackModel = TemplateMetaGiphyList(this),
                templateMeta = templateMetaIOS!!,
                styleContentsAnchorStore = styleContentsAnchorStore
            )).giphyMetaModels
            giphyModelList.addAll(giphy)
            return giphy
        }else{
            return giphyModelList
        }
    }
    /**
     * section 18.0 mosaic 요소
     */
    private var mosaicMetaConverter = MosaicMetaConverter(ClipAnchorResolver())
    fun mosaics(mediaPlayInfoList: List<MediaPlayInfo>, surfaceWidth: Int, surfaceHeight: Int): List<MosaicMetaModel>{
        // The cache is keyed on null and assigned before conversion, so even an empty result is
        // kept and later calls ignore their sizes and infos; without mosaic contents an empty list
        // is returned and nothing is cached.
        return mosaicModelList ?: run {
            checkBind()
            templateMetaIOS!!.mosaicContents ?: return emptyList()
            mosaicModelList = mutableListOf()
            val mosaics = mosaicMetaConverter.convert(MosaicMetaConverter.Request(
                mediaPlayInfoList,
                trackModels = getTrackModelList(),
                getTrackModel = TemplateMetaMosaics(this),
                templateMeta = templateMetaIOS!!,
                surfaceWidth = surfaceWidth,
                surfaceHeight = surfaceHeight,
                styleContentsAnchorStore = styleContentsAnchorStore
            )).metaModels
            mosaicModelList!!.addAll(mosaics)
            return mosaics
        }
    }
    /**
     * section 17.0) filter 요소 내부 private util 함수
     */
    private var filterMetaConverter = FilterConverter()
    fun filters(mediaPlayInfoList: List<MediaPlayInfo>): List<FilterMetaModel>{
        // Filters have no cache and are built from base contents on every call.
        checkBind()
        return filterMetaConverter.convert(FilterConverter.Request(
            mediaPlayInfoList,
            templateMetaIOS!!.baseTrackContents,
            trackModelList = getTrackModelList(),
            getTrackModel = TemplateMetaFilters(this)
        )).metaModels
    }

    fun findPipContentsIOS(trackModel: TemplateTrackModel): PipContentsIOS? {
        checkBind()
        // Returns null when there are no PiP contents or no entry with the model's pipIdentifier.
        return templateMetaIOS!!.pipContents?.firstOrNull {
            it.identifier == trackModel.pipIdentifier
        }
    }

    fun isStyleOutroExcluded(): Boolean? {
        // Null when there is no anchor store or it holds no outro item; otherwise true when at
        // least one outro item is counted as excluded.
        return styleContentsAnchorStore
            ?.takeIf { it.countMatching(TemplateMetaOutroItem) > 0 }
            ?.let { it.countMatching(TemplateMetaOutroExcludedItem) > 0 }
    }

    fun getIncludedStockIdTrackList(): List<TemplateTrackModel> {
        // Base models with a stock id, in trackList order.
        checkBind()
        return trackList.filter {
            it.stockID != null
        }
    }

    fun getIncludedStockIdPipTrackList(): List<TemplateTrackModel> {
        // PiP models with a stock id, in pipTrackListTimeSorted order.
        checkBind()
        return pipTrackListTimeSorted.filter {
            it.stockID != null
        }
    }

    /**
     * Collects the assets the template needs to download, category by category in a fixed order;
     * it throws when unbound through the non-null assertions.
     */
    fun getStickerIdList() : List<DownloadModel>{
        val downloadModelList = mutableListOf<DownloadModel>()
        // Cleared between categories, so repeats are skipped only inside one category, and only
        // the loops that add to it (sticker, giphy, stock, track animation, voice change) skip
        // repeats at all.
        val identifierSet = HashSet<Long>()

        templateMetaIOS!!.textContents.forEach {
            when{
                // A text with a sticker id yields a Text entry and skips its font; only texts
                // without one add their font.
                it.styleData.stickerId != null && !identifierSet.contains(it.styleData.stickerId!!) -> {
                    downloadModelList.add(
                        DownloadModel.Text(it.styleData.stickerId!!)
                    )
                }
                it.styleData.font != null -> {
                    downloadModelList.add(
                        DownloadModel.Font(it.styleData.font!!)
                    )
                }
            }

            // Text color backgrounds are added whichever branch above ran.
            it.styleData.textColor?.backgroundId?.let { backgroundId ->
                downloadModelList.add(
                    DownloadModel.Background(backgroundId.toLong())
                )
            }
        }
        identifierSet.clear()

        templateMetaIOS!!.allTrackContents.forEach {
            if (it.filter?.filterId != null && !identifierSet.contains(it.filter.filterId!!)) {
                downloadModelList.add(
                    DownloadModel.Filter(it.filter.filterId!!)
                )
            }
        }
        identifierSet.clear()

        templateMetaIOS!!.videoEffectContents.forEach {
            if (!identifierSet.contains(it.effectId)) {
                downloadModelList.add(
                    DownloadModel.Effect(it.effectId)
                )
            }
        }
        identifierSet.clear()

//        음악
        templateMetaIOS!!.soundContents.forEach {
            // Only soundType 0 entries with an id are listed here; type 1 entries are handled in
            // the next loop.
            when{
                it.soundType == 0 && it.soundId != null && !identifierSet.contains(it.soundId!!) -> {
                    downloadModelList.add(
                        DownloadModel.Sound(it.soundId!!)
                    )
                }
            }
        }
        identifierSet.clear()

//        Sfx
        templateMetaIOS!!.soundContents.forEach {
            when{
                it.soundType == 1 && it.soundId != null && !identifierSet.contains(it.soundId!!) -> {
                    downloadModelList.add(
                        DownloadModel.Sfx(it.soundId!!)
                    )
                }
            }
        }
        identifierSet.clear()

//        트랜지션
        templateMetaIOS!!.baseTrackContents.forEach {
            when {
                // Only transitions of type "server" with an id are listed.
                it.transition.transitionId != null && it.transition.type == "server" && !identifierSet.contains(
                    it.transition.transitionId!!
                ) -> {
                    downloadModelList.add(DownloadModel.Transition(it.transition.transitionId!!))
                }
            }
        }
        identifierSet.clear()

//        스티커
        templateMetaIOS!!.stickerContents?.forEach {
            when {
                !identifierSet.contains(it.stickerId) -> {
                    downloadModelList.add(DownloadModel.Sticker(it.stickerId))
                    identifierSet.add(it.stickerId)
                }
            }
        }
        identifierSet.clear()

//        Giphy
        templateMetaIOS!!.giphyContents?.forEach {
            // Giphy ids are strings, hashed by computeId into a Long so they can share the Long
            // set; the entry keeps the raw id and URL.
            val id = IdHashViewModel.computeId(it.giphyID)
            when {
                !identifierSet.contains(id) -> {
                    downloadModelList.add(DownloadModel.Giphy(it.giphyID, it.giphyURLString))
                    identifierSet.add(id)
                }
            }
        }
        identifierSet.clear()

//        Stock
        templateMetaIOS!!.stockContents?.forEach {
            when {
                !identifierSet.contains(it.toLong()) -> {
                    downloadModelList.add(DownloadModel.Stock(it.toLong()))
                    identifierSet.add(it.toLong())
                }
            }
        }
        identifierSet.clear()

//        트랙 애니메이션
        templateMetaIOS!!.baseTrackContents.map {
            // Animation sticker ids from every base track are flattened and null ids dropped; PiP
            // animations follow below the same way.
            it.animation
        }.filterNotNull()
            .flatMap { it.animations }
            .mapNotNull { it.stickerID }
            .forEach {
                when {
                    !identifierSet.contains(it) -> {
                        downloadModelList.add(DownloadModel.TrackMotion(it))
                        identifierSet.add(it)
                    }
                }
            }
        identifierSet.clear()

        templateMetaIOS!!.pipContents?.map {
            it.animation
        }?.filterNotNull()
            ?.flatMap { it.animations }
            ?.mapNotNull { it.stickerID }
            ?.forEach {
                when {
                    !identifierSet.contains(it) -> {
                        downloadModelList.add(DownloadModel.TrackMotion(it))
                        identifierSet.add(it)
                    }
                }
            }
        identifierSet.clear()


//        배경
        templateMetaIOS!!.allTrackContents.forEach {
            when {
                it.background.backgroundId != null && !identifierSet.contains(it.background.backgroundId) -> {
                    downloadModelList.add(DownloadModel.Background(it.background.backgroundId!!))
                }
            }
        }
        identifierSet.clear()

//        보이스 변조
        templateMetaIOS!!.allTrackContents.forEach {
            when {
                // The set is not cleared between the track, PiP and sound loops, so a voice effect
                // id is listed once across all three.
                it.voiceEffectKey != null && !identifierSet.contains(it.voiceChangeAssetId) -> {
                    downloadModelList.add(DownloadModel.VoiceChange(it.voiceChangeAssetId))
                    identifierSet.add(it.voiceChangeAssetId)
                }
            }
        }

        templateMetaIOS!!.pipContents?.forEach {
            when {
                it.voiceEffectKey != null && !identifierSet.contains(it.voiceChangeAssetId) -> {
                    downloadModelList.add(DownloadModel.VoiceChange(it.voiceChangeAssetId))
                    identifierSet.add(it.voiceChangeAssetId)
                }
            }
        }

        templateMetaIOS!!.soundContents.forEach {
            when {
                it.voiceEffectKey != null && !identifierSet.contains(it.voiceChangeAssetId) -> {
                    downloadModelList.add(DownloadModel.VoiceChange(it.voiceChangeAssetId))
                    identifierSet.add(it.voiceChangeAssetId)
                }
            }
        }

        identifierSet.clear()

        // Returns a read-only copy of the collected list.
        return downloadModelList.toList()
    }

    companion object {
        /**
         * A shared instance that is never bound here; its guarded methods throw until bind is
         * called on it.
         */
        val EMPTY = TemplateMeta()
    }
}
