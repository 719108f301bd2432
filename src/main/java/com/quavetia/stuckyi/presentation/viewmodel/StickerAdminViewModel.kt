/*
 * Drives an admin screen that edits a sticker's metadata, categories and thumbnails on a server
 * through AdminRepository for a chosen region. selectRegion sets the region and sticker id used by
 * later calls. Until it runs, the region is Global and loadStickerCategories does nothing. Loading
 * publishes the categories, then thumbnails, category ids and the meta model through the subjects.
 * The update and upload methods later read categoryIdsSubject and thumbnailsSubject to decide what
 * to send. Repository failures on the load paths are pushed to errorSubject instead of ending the
 * streams.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quavetia.stuckyi.data.api.model.admin.AdminConst
import com.quavetia.stuckyi.data.api.model.admin.AdminRegion
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminCategoryResult
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminEncryptType
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminMetaDownloadType
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminMetaModel
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminMetaRequestModel
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminThumbnailType
import com.quavetia.stuckyi.data.sticker.admin.UploadSticker
import com.quavetia.stuckyi.data.sticker.admin.UploadStickerContainer
import unnamed.AdminRepository
import unnamed.DisposableUtils
import unnamed.FileUtils2
import java.io.File
import java.io.IOException
import javax.inject.Inject

class StickerAdminViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var adminRepository: AdminRepository

    /**
     * Pairs a thumbnail's server URL with an optional local file; uploadThumbnails sends only the
     * entries that hold a local file.
     */
    data class ThumbnailDiff(
        val url: String,
        var localFile: File? = null
    ) {
        val hasLocalFile: Boolean get() = localFile != null
    }

    val metaSubject: Subject<StickerAdminMetaModel> = PublishSubject.create()
    /**
     * Starts as an empty list, so updateCategories has a baseline to compare against even before
     * any load.
     */
    val categoryIdsSubject: BehaviorSubject<List<Long>> = BehaviorSubject.createDefault(emptyList())
    val categoriesSubject: BehaviorSubject<List<StickerAdminCategoryResult>> = BehaviorSubject.createDefault(emptyList())
    /**
     * Has no initial value, so uploadThumbnails returns Unit without uploading until a load has
     * pushed a map.
     */
    val thumbnailsSubject: BehaviorSubject<Map<StickerAdminThumbnailType, ThumbnailDiff>> = BehaviorSubject.create()
    val loadingSubject: Subject<Boolean> = PublishSubject.create()
    val errorSubject: Subject<Throwable> = PublishSubject.create()

    init {
        PublishSubject.create<Unit>()
        StickerAdminMetaRequestModel(
            10001L, "test", StickerAdminMetaDownloadType.MANUAL, "IOS ANDROID",
            StickerAdminEncryptType.PNG, "0.0.0", "10.0.0", "0.0.0", "10.0.0",
            null, null, null, null, " ALL JP", " ALL"
        )
    }

    /**
     * Set by selectRegion; loadStickerCategories returns early while it is null.
     */
    private var stickerId: Long? = null
    /**
     * Caches the id from fetchCreatedStickerId, so later calls reuse it without another server
     * request.
     */
    private var createdStickerId: Long? = null

    private val disposables = CompositeDisposable()
    private var adminRegion: AdminRegion = AdminRegion.Global

    fun selectRegion(adminRegion: AdminRegion, stickerId: Long) {
        this.adminRegion = adminRegion
        this.stickerId = stickerId
    }

    fun createSticker(meta: StickerAdminMetaRequestModel): Maybe<Boolean> {
        return adminRepository.uploadStickerMeta(adminRegion, meta.id, meta)
    }

    /**
     * Writes the sticker as JSON into a fresh temp directory named by the id, then uploads the
     * whole directory. For example, id 42 gives tempDirPath/42/42.json. Wiping the directory first
     * keeps files from an earlier attempt out of the upload. The file work runs synchronously on
     * the caller's thread and can throw IOException before any Maybe is returned.
     */
    @Throws(IOException::class)
    fun uploadSticker(id: Long, sticker: UploadSticker): Maybe<Boolean> {
        val stickerContainer = UploadStickerContainer(sticker)
        val json = stickerContainer.toJSON()

        var stickerDir = File("${AdminConst.tempDirPath}/$id")
        if (stickerDir.exists()) {
            stickerDir.deleteRecursively()
        }
        stickerDir.mkdirs()

        val filePath = "${stickerDir.absolutePath}/$id.json"
        val file = File(filePath)
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()
        FileUtils2.write(file, json)

        return uploadStickerDir(id, stickerDir.absolutePath)
    }

    @Throws(IOException::class)
    fun uploadStickerDir(id: Long, localStickerDirPath: String): Maybe<Boolean> {
        return adminRepository.uploadStickerDir(adminRegion, id, localStickerDirPath)
    }

    /**
     * Compares the two lists as sets in both directions, so order and duplicates are ignored. For
     * example, current [1,2] and new [2,1,1] count as unchanged and return true without a request.
     */
    fun updateCategories(id: Long, categoriesOfSticker: List<Long>): Maybe<Boolean> {
        val current = categoryIdsSubject.value ?: emptyList()
        return if (current.containsAll(categoriesOfSticker) && categoriesOfSticker.containsAll(current)) {
            Maybe.just(true)
        } else {
            adminRepository.updateStickerCategories(adminRegion, id, categoriesOfSticker)
        }
    }

    fun uploadThumbnails(id: Long): Maybe<Unit> {
        val thumbnailsMap = thumbnailsSubject.value
        if (thumbnailsMap == null) {
            return Maybe.just(Unit)
        }

        // Entries without a local file came from the server meta and are not sent again.
        val requestList = mutableListOf<Pair<StickerAdminThumbnailType, File>>()
        thumbnailsMap.forEach { (type, thumbnailDiff) ->
            if (thumbnailDiff.hasLocalFile) {
                requestList.add(type to thumbnailDiff.localFile!!)
            }
        }

        // flatMapMaybe runs the uploads without keeping their order, and toList waits for all of
        // them. Any single error fails the whole result. With nothing to send, it still emits
        // Unit.
        return Flowable.fromIterable(requestList)
            .flatMapMaybe { (thumbnailType, file) ->
                adminRepository.uploadThumbnail(adminRegion, id, thumbnailType, file)
            }
            .toList()
            .map {
                Unit
            }
            .toMaybe()
    }

    override fun onCleared() {
        super.onCleared()

        disposables.clear()
    }

    /**
     * Uses the region passed in, not the stored adminRegion. On failure the error goes to
     * errorSubject and is then replaced by Maybe.never(), so the returned Maybe never emits or
     * completes.
     */
    fun fetchCreatedStickerId(adminRegion: AdminRegion): Maybe<Long> {
        return if (createdStickerId == null) {
            adminRepository.createStickerId(adminRegion)
                .doOnError {
                    errorSubject.onNext(it)
                }
                .onErrorResumeNext { _: Throwable ->
                    Maybe.never()
                }
                .doOnSuccess {
                    createdStickerId = it
                }
        } else {
            Maybe.just(createdStickerId!!)
        }
    }

    /**
     * A failed category fetch continues with an empty list, so the meta is still requested. A
     * failed meta fetch reports its error and then never emits, so loadingSubject receives no
     * false value.
     */
    fun loadStickerCategories() {
        val id = stickerId ?: return
        val disposable = adminRepository.stickerCategories(adminRegion)
            .doOnSubscribe { loadingSubject.onNext(true) }
            .doOnError { throwable: Throwable ->
                errorSubject.onNext(throwable)
            }
            .onErrorResumeNext { _: Throwable ->
                Maybe.just(emptyList())
            }
            .doOnSuccess { list: List<StickerAdminCategoryResult> ->
                categoriesSubject.onNext(list)
            }
            .flatMap { list: List<StickerAdminCategoryResult> ->
                adminRepository.getStickerMeta(adminRegion, id)
                    .doOnError { throwable: Throwable ->
                        errorSubject.onNext(throwable)
                    }
                    .onErrorResumeNext { _: Throwable ->
                        Maybe.never()
                    }
            }.subscribe({ stickerMeta ->

                loadingSubject.onNext(false)

                val thumbnailMap = mutableMapOf<StickerAdminThumbnailType, ThumbnailDiff>()
                // Starts true only when there is no default thumbnail, and a preview thumbnail
                // clears it. For example, no default but a preview yields a map holding just
                // PREVIEW.
                var shouldUploadThumbnail = stickerMeta.thumbnail.isNullOrEmpty()

                if (stickerMeta.thumbnail.isNullOrEmpty().not()) {
                    thumbnailMap[StickerAdminThumbnailType.DEFAULT] = ThumbnailDiff(stickerMeta.thumbnailUrl)
                }

                if (stickerMeta.thumbnailPreview.isNullOrEmpty().not()) {
                    thumbnailMap[StickerAdminThumbnailType.PREVIEW] = ThumbnailDiff(stickerMeta.thumbnailPreviewUrl)
                    shouldUploadThumbnail = false
                }

                // neither thumbnail is set on the server, so fall back to a local file
                if (shouldUploadThumbnail) {
                    val file = adminRepository.getDefaultThumbnailFile(stickerMeta.id)
                    // The empty URL marks this entry as local-only; whether it gets uploaded still
                    // depends on getDefaultThumbnailFile returning a non-null file.
                    thumbnailMap[StickerAdminThumbnailType.DEFAULT] = ThumbnailDiff("", file)
                }

                // Thumbnails and category ids are pushed before the meta model, so a metaSubject
                // observer already sees the matching thumbnail and category state.
                thumbnailsSubject.onNext(thumbnailMap)
                categoryIdsSubject.onNext(stickerMeta.stickerCategoryStickerIds)

                val model = stickerMeta.toMetaModel()

                metaSubject.onNext(model)
            }) {
                it.printStackTrace()
            }

        // Tracked in disposables, so onCleared disposes the subscription when the ViewModel is
        // cleared.
        DisposableUtils.addDisposable(disposable, disposables)
    }
}
