/*
 * Declares the main content endpoints as Retrofit calls that return RxJava Singles. Fourteen of
 * the calls send a cached ETag in If-None-Match, which lets the server answer 304 Not Modified
 * instead of resending the payload. Because results are wrapped in Response, such a status reaches
 * the caller as a value with no body rather than as an error. Most payloads also sit inside
 * BaseResult, so callers unwrap Response and then BaseResult. X-Test-Group and dl pass a test
 * group and an extra query value through to the server unchanged.
 */
package com.quavetia.stuckyi.data.api

import com.quavetia.stuckyi.data.api.model.BackgroundOverview
import com.quavetia.stuckyi.data.api.model.BaiduSoundPathModel
import com.quavetia.stuckyi.data.api.model.BannerOverview
import com.quavetia.stuckyi.data.api.model.DeviceRequest
import com.quavetia.stuckyi.data.api.model.DownloadableLibGroup
import com.quavetia.stuckyi.data.api.model.FilterOverview
import com.quavetia.stuckyi.data.api.model.NoticeOverview
import com.quavetia.stuckyi.data.api.model.SfxOverview
import com.quavetia.stuckyi.data.api.model.SoundV1Overview
import com.quavetia.stuckyi.data.api.model.StickerV2Overview
import com.quavetia.stuckyi.data.api.model.StuckyiBasicInfo
import com.quavetia.stuckyi.data.api.model.User
import com.quavetia.stuckyi.data.api.model.bridge.BridgeOverview
import com.quavetia.stuckyi.data.api.model.expression.ExpressionOverview
import com.quavetia.stuckyi.data.api.model.store.StoreOverview
import com.quavetia.stuckyi.data.api.model.template.CoverTemplateOverview
import com.quavetia.stuckyi.data.api.model.template.TemplateOverview
import com.quavetia.stuckyi.network.BaseResult
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Query
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface StuckyiApi {
    @GET("v1/banner/overview")
    fun bannerOverview(
        @Header("If-None-Match") eTag: String,
        @Header("User-Agent") userAgent: String,
        @Query("dl") dl: String
    ): Single<Response<BaseResult<BannerOverview>>>

    @GET("v1/notice/overview")
    fun noticeOverview(
        @Header("If-None-Match") eTag: String,
        @Header("User-Agent") userAgent: String
    ): Single<Response<BaseResult<NoticeOverview>>>

    /**
     * Unlike bannerOverview, this sends the test group header and no dl query.
     */
    @GET("v1/sticker/overview")
    fun stickerOverview(
        @Header("If-None-Match") eTag: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-Test-Group") testGroup: String
    ): Single<Response<BaseResult<StickerV2Overview>>>

    /**
     * Same result type as stickerOverview, with type filling the final path segment so the
     * overview is fetched per type value.
     */
    @GET("v1/sticker/overview/{type}")
    fun stickerOverviewByType(
        @Header("If-None-Match") eTag: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-Test-Group") testGroup: String,
        @Path("type") type: String,
    ): Single<Response<BaseResult<StickerV2Overview>>>

    @GET("v1/template/overview")
    fun templateOverview(
        @Header("If-None-Match") eTag: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-Test-Group") testGroup: String,
        @Query("dl") dl: String
    ): Single<Response<BaseResult<TemplateOverview>>>

    @GET("v1/cover/template/overview")
    fun coverTemplateOverview(
        @Header("If-None-Match") eTag: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-Test-Group") testGroup: String,
        @Query("dl") dl: String
    ): Single<Response<BaseResult<CoverTemplateOverview>>>

	/**
	 * No If-None-Match header is sent, so the request is unconditional. Each durations element
	 * becomes its own repeated query parameter, so [3000, 5000] gives
	 * durations=3000&durations=5000, and ratio is sent as the text of the Double.
	 */
	@GET("v1/template/styleWithCategory")
	fun templateStyleWithCategory(
		@Header("User-Agent") userAgent: String,
		@Header("X-Test-Group") testGroup: String,
		@Query("dl") dl: String,
		@Query("durations") durations: List<Long>,
		@Query("ratio") ratio: Double
	): Single<Response<BaseResult<TemplateOverview>>>

    @GET("v1/sound/overview")
    fun soundOverview(
        @Header("If-None-Match") eTag: String,
        @Header("User-Agent") userAgent: String
    ): Single<Response<BaseResult<SoundV1Overview>>>

    @GET("v1/store/overview")
    fun storeOverview(
        @Header("If-None-Match") eTag: String,
        @Header("User-Agent") userAgent: String,
        @Query("dl") dl: String
    ): Single<Response<BaseResult<StoreOverview>>>

    @GET("v1/sfx/overview")
    fun sfxOverview(
        @Header("If-None-Match") eTag: String,
        @Header("User-Agent") userAgent: String
    ): Single<Response<BaseResult<SfxOverview>>>

    @GET("v1/filter/overview")
    fun filterOverview(
        @Header("If-None-Match") eTag: String,
        @Header("User-Agent") userAgent: String
    ): Single<Response<BaseResult<FilterOverview>>>

    @GET("v1/background/overview")
    fun backgroundOverview(
        @Header("If-None-Match") eTag: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-Test-Group") testGroup: String,
    ): Single<Response<BaseResult<BackgroundOverview>>>

    /**
     * Looks up a BaiduSoundPathModel for the given id, sending no ETag.
     */
    @GET("v1/sound/{id}/external/resource_path")
    fun getBaiduMusicPath(
        @Path("id") baiduId: Long,
        @Header("User-Agent") userAgent: String
    ): Single<Response<BaseResult<BaiduSoundPathModel>>>

    @GET("v1/expression/overview")
    fun expressionOverview(
        @Header("If-None-Match") eTag: String,
        @Header("User-Agent") userAgent: String
    ): Single<Response<BaseResult<ExpressionOverview>>>

    /**
     * Sends only User-Agent, so the downloadable lib group is requested unconditionally.
     */
    @GET("apps/files")
    fun libFiles(
        @Header("User-Agent") userAgent: String
    ): Single<Response<BaseResult<DownloadableLibGroup>>>

    @GET("v1/basicInfo/overview")
    fun basicInfo(
        @Header("If-None-Match") eTag: String,
        @Header("User-Agent") userAgent: String
    ): Single<Response<BaseResult<StuckyiBasicInfo>>>

    @GET("v1/bridge/overview")
    fun bridgeOverview(
        @Header("If-None-Match") eTag: String,
        @Header("User-Agent") userAgent: String
    ): Single<Response<BaseResult<BridgeOverview>>>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, so any path segment
     * in the base URL is dropped, whereas the paths here without a slash resolve under it. With a
     * Unit result only the status matters.
     */
    @POST("/v1/device")
    fun device(
        @Header("User-Agent") userAgent: String,
        @Header("X-Test-Group") xTestGroup: String,
        @Body body: DeviceRequest
    ): Single<Response<Unit>>

    /**
     * userSeq fills the path, and the User comes directly in Response without a BaseResult layer.
     */
    @GET("v1/user/{userSeq}")
    fun user(
        @Path("userSeq") userSeq: Int,
        @Header("User-Agent") userAgent: String
    ): Single<Response<User>>

    /**
     * increase is sent as true or false in the query. As with device, the leading slash resolves
     * the path from the host root.
     */
    @POST("/v1/template/update/like/{id}")
    fun templateLike(
        @Path("id") templateId: Long,
        @Header("User-Agent") userAgent: String,
        @Query("increase") increase: Boolean
    ): Single<Response<Unit>>
}
