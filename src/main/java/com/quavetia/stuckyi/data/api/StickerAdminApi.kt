/*
 * Defines the admin endpoints for sticker metadata. They read one sticker or a page of them,
 * obtain a new Long id from createSticker, upload package, meta and thumbnail changes, and set
 * categories, all keyed by sticker id. Every call returns an RxJava Single. Calls wrapped in
 * Response deliver HTTP error statuses as values rather than as Single errors, so callers must
 * check the status themselves.
 */
package com.quavetia.stuckyi.data.api

import com.quavetia.stuckyi.data.api.model.admin.StickerAdminCategoryResult
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminMetaResultModel
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminThumbnailType
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Query
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Multipart
import okhttp3.MultipartBody
import retrofit2.http.Part
import retrofit2.http.POST
import retrofit2.http.Path
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Url

interface StickerAdminApi {
	@GET("sticker/{stickerId}")
	fun sticker(
		@Path("stickerId") stickerId: Long
	): Single<Response<StickerAdminMetaResultModel>>

	@GET("sticker/create")
	fun createSticker(): Single<Response<Long>>

	/**
	 * A null categoryId, keywordType or keyword is left out of the query string, so each works as
	 * an optional filter, while page and fetchSize are always sent.
	 */
	@GET("stickers")
	fun stickers(
		@Query("categoryId") categoryId: Long?,
		@Query("keywordType") keywordType: String?,
		@Query("keyword") keyword: String?,
		@Query("page") page: Int,
		@Query("fetchSize") fetchSize: Int
	): Single<Response<StickerResult>>

	/**
	 * Returns the raw body in Single, without the Response wrapper the other calls in this
	 * interface use.
	 */
	@GET
	fun downloadStickerPacakge(
		@Url url: String
	): Single<ResponseBody>

	/**
	 * The json part is named in its annotation, while the file part carries its own name and
	 * filename inside MultipartBody.Part.
	 */
	@Multipart
	@POST("sticker/update/package/json/{stickerId}")
	fun updatePackage(
		@Path("stickerId") stickerId: Long,
		@Part("json") json: RequestBody,
		@Part file: MultipartBody.Part
	): Single<Response<Unit>>

	/**
	 * The whole meta change travels as one multipart part named stickerMetaRequestJson.
	 */
	@Multipart
	@POST("sticker/update/meta/{stickerId}")
	fun updateMeta(
		@Path("stickerId") stickerId: Long,
		@Part("stickerMetaRequestJson") json: RequestBody
	): Single<Response<Unit>>

	/**
	 * The type value is written into the path as text, ahead of the sticker id.
	 */
	@Multipart
	@POST("sticker/update/thumbnail/{type}/{stickerId}")
	fun updateThumbnail(
		@Path("stickerId") stickerId: Long,
		@Path("type") type: StickerAdminThumbnailType,
		@Part file: MultipartBody.Part
	): Single<Response<Unit>>

	/**
	 * The ids list is serialized as the request body, not as query parameters.
	 */
	@POST("stickerCategory/update/stickers/{stickerId}")
	fun updateStickerCategories(
		@Path("stickerId") stickerId: Long,
		@Body ids: List<Long>
	): Single<Response<Unit>>

	@GET("stickerCategories")
	fun stickerCategories(): Single<Response<List<StickerAdminCategoryResult>>>
}
