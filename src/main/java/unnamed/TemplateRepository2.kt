package unnamed

import com.google.gson.Gson
import com.quavetia.stuckyi.network.ApiProvider
import com.quavetia.stuckyi.template.api.TemplateMakerApi
import com.quavetia.stuckyi.template.data.TemplateUploadModel
import java.io.File

class TemplateRepository2(apiProvider: ApiProvider) {

    private var api: TemplateMakerApi? = apiProvider.create(TemplateMakerApi::class.java)

    /**
     * When api is null, this returns early with a "no api" failure and no request is made. The
     * same guard opens every public call.
     */
    fun createTemplate(): wh5<Long> {
        val currentApi = api ?: return wh5.k(Throwable("no api"))
        // A null body becomes -1 (see toBodyOrDefault), so callers must treat -1 as "no id" rather
        // than expect null.
        return currentApi.create()
            .q { toBodyOrDefault(it) }
    }

    fun refreshDeviceLevel(templateId: Long): wh5<Int> {
        val currentApi = api ?: return wh5.k(Throwable("no api"))
        // The template id is always sent as its decimal string, e.g. 42L becomes "42".
        return currentApi.refreshDeviceLevel(templateId.toString())
            .m { checkRefreshResult(it) }
    }

    fun uploadContent(templateId: Long, file: File): wh5<Int> {
        val currentApi = api ?: return wh5.k(Throwable("no api"))
        val requestBody = b66.a_4.a(file, w56.f.a("multipart/from-data"))
        // "file_templatePackage" is the part name that goes on the wire. Changing it changes which
        // field the server reads.
        val multipart = x56.c.c.c(
            "file_templatePackage",
            file.name,
            requestBody
        )
        return currentApi.uploadContent(templateId.toString(), multipart)
            .m { checkUpdateResult(it) }
            .q { toCode(it) }
    }

    fun uploadListInfo(templateId: Long, file: File): wh5<Unit> {
        val currentApi = api ?: return wh5.k(Throwable("no api"))
        val requestBody = b66.a_4.a(file, w56.f.a("multipart/from-data"))
        val multipart = x56.c.c.c(
            "listInfoJsonFile",
            file.name,
            requestBody
        )
        return currentApi.uploadListInfo(templateId.toString(), multipart)
            .m { checkListInfoUpload(it) }
    }

    fun uploadPreview(templateId: Long, file: File): wh5<Int> {
        val currentApi = api ?: return wh5.k(Throwable("no api"))
        val requestBody = b66.a_4.a(file, w56.f.a("multipart/from-data"))
        // This uses the same part name, "thumbnailFile", as uploadThumbnail. Only the endpoint
        // differs.
        val multipart = x56.c.c.c(
            "thumbnailFile",
            file.name,
            requestBody
        )
        return currentApi.uploadPreview(templateId.toString(), multipart)
            .m { checkPreviewUpload(it) }
    }

    fun updateMeta(templateId: Long, templateModel: TemplateUploadModel): wh5<Unit> {
        val currentApi = api ?: return wh5.k(Throwable("no api"))
        // The model goes as a JSON text field, not a file part, so Gson's field names become the
        // wire format.
        val gsonObj = Gson()
        val jsonString = gsonObj.toJson(templateModel)
        val multipart = x56.c.c.b(
            "templateMetaRequestJson",
            jsonString
        )
        return currentApi.updateMeta(templateId.toString(), multipart)
            .m { checkTemplateMetaUpload(it) }
    }

    fun uploadThumbnail(templateId: Long, file: File): wh5<Int> {
        val currentApi = api ?: return wh5.k(Throwable("no api"))
        val requestBody = b66.a_4.a(file, w56.f.a("multipart/from-data"))
        val multipart = x56.c.c.c(
            "thumbnailFile",
            file.name,
            requestBody
        )
        return currentApi.uploadThumbnail(templateId.toString(), multipart)
            .m { checkThumbnailUpload(it) }
    }

    private fun toBodyOrDefault(response: nc6<Long>): Long {
        return response.a() ?: -1L
    }

    private fun checkRefreshResult(response: nc6<*>): ai5<Int> {
        return if (response.f() && response.b() == 200) {
            wh5.p(response.b())
        } else {
            wh5.k(Throwable("refreshDeviceLevel error : ${response.b()}, ${response.g()}"))
        }
    }

    private fun checkUpdateResult(response: nc6<*>): ai5<nc6<*>> {
        // Besides f() and b() == 200, this rejects a g() of "UPDATE_FAILED" even when b() is 200.
        return if (response.g() != "UPDATE_FAILED" && response.b() == 200 && response.f()) {
            wh5.p(response)
        } else {
            wh5.k(Throwable("update content error : ${response.b()}, ${response.g()}"))
        }
    }

    private fun toCode(response: nc6<*>): Int {
        return response.b()
    }

    private fun checkListInfoUpload(response: nc6<*>): ai5<Unit> {
        return if (response.f() && response.b() == 200) {
            wh5.p(Unit)
        } else {
            wh5.k(Throwable("uploadListInfo error : ${response.b()}, ${response.g()}"))
        }
    }

    private fun checkPreviewUpload(response: nc6<*>): ai5<Int> {
        return if (response.f() && response.b() == 200) {
            wh5.p(response.b())
        } else {
            wh5.k(Throwable("uploadPreview error : ${response.b()}, ${response.g()}"))
        }
    }

    private fun checkTemplateMetaUpload(response: nc6<*>): ai5<Unit> {
        return if (response.f() && response.b() == 200) {
            wh5.p(Unit)
        } else {
            wh5.k(Throwable("uploadTemplateModel error : ${response.b()}, ${response.g()}"))
        }
    }

    private fun checkThumbnailUpload(response: nc6<*>): ai5<Int> {
        return if (response.f() && response.b() == 200) {
            wh5.p(response.b())
        } else {
            wh5.k(Throwable("uploadThumbnail error : ${response.b()}, ${response.g()}"))
        }
    }
}
