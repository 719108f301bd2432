/*
 * Wraps each call of the sticker admin API for the region asked for and turns the retrofit
 * response into a Maybe. Calls that return data give back the body, and calls that only change
 * data give true. A non-200 answer or a missing body becomes an error carrying the call's name,
 * status code and message. Uploads first build JSON or multipart request bodies.
 */
package unnamed

import com.google.gson.Gson
import com.quavetia.stuckyi.data.api.StickerAdminApi
import com.quavetia.stuckyi.data.api.model.admin.AdminConst
import com.quavetia.stuckyi.data.api.model.admin.AdminRegion
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminCategoryResult
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminMetaRequestModel
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminMetaResultModel
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminThumbnailType
import com.quavetia.stuckyi.data.api.model.admin.ZipHelper
import io.reactivex.Maybe
import io.reactivex.Single
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import java.io.File
import javax.inject.Inject
import javax.inject.Named

/**
 * The sticker admin tool's calls to the admin server, through the API of the region asked for.
 * A call fails unless the server answers 200.
 */
class AdminRepository @Inject constructor() {

    @Inject
    @field:Named("primary")
    lateinit var primaryAdminApi: StickerAdminApi

    @Inject
    @field:Named("secondary")
    lateinit var secondaryAdminApi: StickerAdminApi

    private val gson = Gson()

    /**
     * A when expression must be exhaustive, so Global is the only AdminRegion case, and it is
     * served by primaryAdminApi.
     */
    private fun api(region: AdminRegion): StickerAdminApi = when (region) {
        AdminRegion.Global -> primaryAdminApi
    }

    /**
     * Used by calls that return data. The body is passed on only when the status is exactly 200
     * and the body is non-null. For example, a 204 (successful, but not 200) and a 200 with no
     * body both fail with "sticker error : code, message".
     */
    private fun <T> body(response: Response<T>, call: String): Single<T> {
        val body = response.body()
        return if (response.isSuccessful && response.code() == 200 && body != null) {
            Single.just(body)
        } else {
            Single.error(Throwable("$call error : ${response.code()}, ${response.message()}"))
        }
    }

    /**
     * Used by calls whose body is ignored. Status 200 gives true, and any other status gives an
     * error with the call's name, code and message.
     */
    private fun succeeded(response: Response<*>, call: String): Single<Boolean> {
        return if (response.isSuccessful && response.code() == 200) {
            Single.just(true)
        } else {
            Single.error(Throwable("$call error : ${response.code()}, ${response.message()}"))
        }
    }

    /**
     * The Single-to-Maybe conversion here and in the other calls always yields a value or an
     * error, never an empty completion.
     */
    fun createStickerId(region: AdminRegion): Maybe<Long> =
        api(region).createSticker()
            .flatMap { body(it, "createSticker") }
            .toMaybe()

    fun stickerCategories(region: AdminRegion): Maybe<List<StickerAdminCategoryResult>> =
        api(region).stickerCategories()
            .flatMap { body(it, "stickerCategories") }
            .toMaybe()

    fun getStickerMeta(region: AdminRegion, id: Long): Maybe<StickerAdminMetaResultModel> =
        api(region).sticker(id)
            .flatMap { body(it, "sticker") }
            .toMaybe()

    fun uploadStickerMeta(region: AdminRegion, id: Long, meta: StickerAdminMetaRequestModel): Maybe<Boolean> {
        // The meta object is serialized with Gson and sent as the JSON request body.
        val json = gson.toJson(meta).toRequestBody("application/json".toMediaType())
        return api(region).updateMeta(id, json)
            .flatMap { succeeded(it, "updateMeta") }
            .toMaybe()
    }

    /**
     * Sends the folder's json as the package json and the folder zipped as the package file; a
     * folder holding only the json goes with an empty file part.
     */
    fun uploadStickerDir(region: AdminRegion, id: Long, localStickerDirPath: String): Maybe<Boolean> =
        ZipHelper.zipResourceAndJson(AdminConst.tempDirPath, localStickerDirPath)
            .flatMap { zipAndJson ->
                val json = zipAndJson.json.toRequestBody("application/json".toMediaType())
                val zipFile = zipAndJson.zipFile
                val file = if (zipFile != null) {
                    MultipartBody.Part.createFormData("file", zipFile.name, zipFile.asRequestBody("application/zip".toMediaType()))
                } else {
                    // A zero-byte part with an empty file name and no media type keeps the "file"
                    // form field in the multipart request.
                    MultipartBody.Part.createFormData("file", "", ByteArray(0).toRequestBody(null))
                }
                // This request is made only after ZipHelper has produced the json and the optional
                // zip; the next flatMap checks its status.
                api(region).updatePackage(id, json, file)
            }
            .flatMap { succeeded(it, "updatePackage") }
            .toMaybe()

    /**
     * The category ids are sent as given; the result only tells whether the server answered 200.
     */
    fun updateStickerCategories(region: AdminRegion, id: Long, categoryIds: List<Long>): Maybe<Boolean> =
        api(region).updateStickerCategories(id, categoryIds)
            .flatMap { succeeded(it, "updateStickerCategories") }
            .toMaybe()

    fun uploadThumbnail(region: AdminRegion, id: Long, type: StickerAdminThumbnailType, file: File): Maybe<Boolean> {
        val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("image/*".toMediaType()))
        return api(region).updateThumbnail(id, type, part)
            .flatMap { succeeded(it, "updateThumbnail") }
            .toMaybe()
    }

    /**
     * The local thumbnail a sticker with none on the server uploads as its default.
     */
    fun getDefaultThumbnailFile(id: Long): File = File("${AdminConst.thumbnailDirPath}/$id.png")
}
