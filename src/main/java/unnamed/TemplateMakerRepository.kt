/*
 * Wraps the template-maker API in RxJava Singles, each keyed by a template id sent as a string.
 * Creating a template emits its id. Every other call sends one multipart form part and maps the
 * response through a checker. A checker passes only successful responses with code 200, emitting
 * the code or Unit, and otherwise emits an error naming the call, code and message. If the API is
 * null, every method returns an error Single instead of making a request.
 */
package unnamed

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import io.reactivex.Single
import io.reactivex.SingleSource
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import com.google.gson.Gson
import com.quavetia.stuckyi.network.ApiProvider
import com.quavetia.stuckyi.template.api.TemplateMakerApi
import com.quavetia.stuckyi.template.data.TemplateUploadModel
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody

class TemplateMakerRepository(apiProvider: ApiProvider) {

    /**
     * Nullable so each method can fall back to an error Single. Nothing in this class reassigns it
     * after construction.
     */
    private var api: TemplateMakerApi? = apiProvider.create(TemplateMakerApi::class.java)

    fun createTemplate(): Single<Long> {
        // The error is delivered to the subscriber when it subscribes; nothing is thrown here.
        val currentApi = api ?: return Single.error(Throwable("no api"))
        // The status is not checked here: an empty body becomes -1 through toBodyOrDefault rather
        // than an error.
        return currentApi.create()
            .map { toBodyOrDefault(it) }
    }

    fun refreshDeviceLevel(templateId: Long): Single<Int> {
        val currentApi = api ?: return Single.error(Throwable("no api"))
        return currentApi.refreshDeviceLevel(templateId.toString())
            .flatMap { checkRefreshResult(it) }
    }

    fun uploadContent(templateId: Long, file: File): Single<Int> {
        val currentApi = api ?: return Single.error(Throwable("no api"))
        // The file is sent as the part body under the given form field name, using the file's own
        // name.
        val requestBody = file.asRequestBody("multipart/from-data".toMediaType())
        val multipart = MultipartBody.Part.createFormData(
            "file_templatePackage",
            file.name,
            requestBody
        )
        // checkUpdateResult passes the Response through and toCode then reads its code. Because
        // the check demands 200, a success always emits 200.
        return currentApi.uploadContent(templateId.toString(), multipart)
            .flatMap { checkUpdateResult(it) }
            .map { toCode(it) }
    }

    fun uploadListInfo(templateId: Long, file: File): Single<Unit> {
        val currentApi = api ?: return Single.error(Throwable("no api"))
        val requestBody = file.asRequestBody("multipart/from-data".toMediaType())
        val multipart = MultipartBody.Part.createFormData(
            "listInfoJsonFile",
            file.name,
            requestBody
        )
        return currentApi.uploadListInfo(templateId.toString(), multipart)
            .flatMap { checkListInfoUpload(it) }
    }

    fun uploadPreview(templateId: Long, file: File): Single<Int> {
        val currentApi = api ?: return Single.error(Throwable("no api"))
        val requestBody = file.asRequestBody("multipart/from-data".toMediaType())
        val multipart = MultipartBody.Part.createFormData(
            "thumbnailFile",
            file.name,
            requestBody
        )
        // Uses the same form field name as uploadThumbnail but calls a different endpoint.
        return currentApi.uploadPreview(templateId.toString(), multipart)
            .flatMap { checkPreviewUpload(it) }
    }

    fun updateMeta(templateId: Long, templateModel: TemplateUploadModel): Single<Unit> {
        val currentApi = api ?: return Single.error(Throwable("no api"))
        // Gson serializes the whole model to a JSON string, which is sent as a plain text form
        // field with no filename.
        val gsonObj = Gson()
        val jsonString = gsonObj.toJson(templateModel)
        val multipart = MultipartBody.Part.createFormData(
            "templateMetaRequestJson",
            jsonString
        )
        return currentApi.updateMeta(templateId.toString(), multipart)
            .flatMap { checkTemplateMetaUpload(it) }
    }

    fun uploadThumbnail(templateId: Long, file: File): Single<Int> {
        val currentApi = api ?: return Single.error(Throwable("no api"))
        val requestBody = file.asRequestBody("multipart/from-data".toMediaType())
        val multipart = MultipartBody.Part.createFormData(
            "thumbnailFile",
            file.name,
            requestBody
        )
        return currentApi.uploadThumbnail(templateId.toString(), multipart)
            .flatMap { checkThumbnailUpload(it) }
    }

    /**
     * For example, a body of 42 gives 42, while a null body gives -1, so -1 means no id was
     * returned.
     */
    private fun toBodyOrDefault(response: Response<Long>): Long {
        return response.body() ?: -1L
    }

    /**
     * isSuccessful accepts any code from 200 to 299. The extra check therefore turns 201 or 204
     * into an error, such as "refreshDeviceLevel error : 204, ...".
     */
    private fun checkRefreshResult(response: Response<*>): SingleSource<Int> {
        return if (response.isSuccessful && response.code() == 200) {
            Single.just(response.code())
        } else {
            Single.error(Throwable("refreshDeviceLevel error : ${response.code()}, ${response.message()}"))
        }
    }

    private fun checkUpdateResult(response: Response<*>): SingleSource<Response<*>> {
        // A 200 response whose status message is UPDATE_FAILED is also rejected, so the server can
        // report failure without an error code.
        return if (response.message() != "UPDATE_FAILED" && response.code() == 200 && response.isSuccessful) {
            Single.just(response)
        } else {
            Single.error(Throwable("update content error : ${response.code()}, ${response.message()}"))
        }
    }

    private fun toCode(response: Response<*>): Int {
        return response.code()
    }

    private fun checkListInfoUpload(response: Response<*>): SingleSource<Unit> {
        return if (response.isSuccessful && response.code() == 200) {
            Single.just(Unit)
        } else {
            Single.error(Throwable("uploadListInfo error : ${response.code()}, ${response.message()}"))
        }
    }

    private fun checkPreviewUpload(response: Response<*>): SingleSource<Int> {
        return if (response.isSuccessful && response.code() == 200) {
            Single.just(response.code())
        } else {
            Single.error(Throwable("uploadPreview error : ${response.code()}, ${response.message()}"))
        }
    }

    private fun checkTemplateMetaUpload(response: Response<*>): SingleSource<Unit> {
        return if (response.isSuccessful && response.code() == 200) {
            Single.just(Unit)
        } else {
            Single.error(Throwable("uploadTemplateModel error : ${response.code()}, ${response.message()}"))
        }
    }

    private fun checkThumbnailUpload(response: Response<*>): SingleSource<Int> {
        return if (response.isSuccessful && response.code() == 200) {
            Single.just(response.code())
        } else {
            Single.error(Throwable("uploadThumbnail error : ${response.code()}, ${response.message()}"))
        }
    }
}
