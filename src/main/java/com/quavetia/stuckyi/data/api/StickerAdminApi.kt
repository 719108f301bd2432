package com.quavetia.stuckyi.data.api

import com.quavetia.stuckyi.data.api.model.admin.StickerAdminCategoryResult
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminMetaResultModel
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminThumbnailType
import unnamed.ApiResponse
import unnamed.Body
import unnamed.EncodedParam
import unnamed.Flowable2
import unnamed.GET
import unnamed.Multipart
import unnamed.MultipartBody
import unnamed.Part
import unnamed.POST
import unnamed.Path
import unnamed.RequestBody
import unnamed.ResponseBody
import unnamed.RxSingle
import unnamed.Url

interface StickerAdminApi {
	@GET("sticker/{stickerId}")
	fun sticker(
		@Path("stickerId") stickerId: Long
	): Flowable2<ApiResponse<StickerAdminMetaResultModel>>

	/**
	 * A GET that returns the created sticker's id as a Long.
	 */
	@GET("sticker/create")
	fun createSticker(): Flowable2<ApiResponse<Long>>

	/**
	 * categoryId, keywordType and keyword are nullable filters; page and fetchSize must always be
	 * given for paging.
	 */
	@GET("stickers")
	fun stickers(
		@EncodedParam("categoryId") categoryId: Long?,
		@EncodedParam("keywordType") keywordType: String?,
		@EncodedParam("keyword") keyword: String?,
		@EncodedParam("page") page: Int,
		@EncodedParam("fetchSize") fetchSize: Int
	): Flowable2<ApiResponse<StickerResult>>

	/**
	 * Returns the raw body in RxSingle, without the ApiResponse wrapper the other calls in this
	 * interface use.
	 */
	@GET
	fun downloadStickerPacakge(
		@Url url: String
	): RxSingle<ResponseBody>

	/**
	 * The metadata goes in the part named json; file is passed as a ready-made part with no name
	 * given here.
	 */
	@Multipart
	@POST("sticker/update/package/json/{stickerId}")
	fun updatePackage(
		@Path("stickerId") stickerId: Long,
		@Part("json") json: RequestBody,
		@Part file: MultipartBody.Part
	): Flowable2<ApiResponse<Unit>>

	@Multipart
	@POST("sticker/update/meta/{stickerId}")
	fun updateMeta(
		@Path("stickerId") stickerId: Long,
		@Part("stickerMetaRequestJson") json: RequestBody
	): Flowable2<ApiResponse<Unit>>

	@Multipart
	@POST("sticker/update/thumbnail/{type}/{stickerId}")
	fun updateThumbnail(
		@Path("stickerId") stickerId: Long,
		@Path("type") type: StickerAdminThumbnailType,
		@Part file: MultipartBody.Part
	): Flowable2<ApiResponse<Unit>>

	/**
	 * ids travel as the request body, while the sticker is chosen by the path.
	 */
	@POST("stickerCategory/update/stickers/{stickerId}")
	fun updateStickerCategories(
		@Path("stickerId") stickerId: Long,
		@Body ids: List<Long>
	): Flowable2<ApiResponse<Unit>>

	@GET("stickerCategories")
	fun stickerCategories(): Flowable2<ApiResponse<List<StickerAdminCategoryResult>>>
}
