/*
 * Declares the Retrofit endpoints that create a template and then update it by id: metadata,
 * package file, thumbnail, preview video, list info JSON and a device-level refresh. Each call
 * returns an RxJava Single wrapping the raw HTTP Response, so callers must check the status
 * themselves. create yields a Long body, and the other calls take the id as a string path segment.
 */
package com.quavetia.stuckyi.template.api

import retrofit2.http.GET
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import io.reactivex.Single
import okhttp3.MultipartBody

interface TemplateMakerApi {
    /**
     * Each multipart call sends the single given part as the request's only part.
     */
    @POST("template/update/meta/{id}")
    @Multipart
    fun updateMeta(@Path("id") id: String, @Part template: MultipartBody.Part): Single<Response<Unit>>

    @GET("template/create")
    fun create(): Single<Response<Long>>

    @POST("template/update/templatePackageFile/{id}")
    @Multipart
    fun uploadContent(@Path("id") id: String, @Part template: MultipartBody.Part): Single<Response<Unit>>

    /**
     * Thumbnail and preview share one path pattern that differs only in the THUMBNAIL or
     * PREVIEW_VIDEO segment, and both return a String body.
     */
    @POST("template/update/thumbnail/THUMBNAIL/{id}")
    @Multipart
    fun uploadThumbnail(@Path("id") id: String, @Part thumbnail: MultipartBody.Part): Single<Response<String>>

    @POST("template/update/thumbnail/PREVIEW_VIDEO/{id}")
    @Multipart
    fun uploadPreview(@Path("id") id: String, @Part preview: MultipartBody.Part): Single<Response<String>>

    @POST("template/update/file/listinfojson/{id}")
    @Multipart
    fun uploadListInfo(@Path("id") id: String, @Part listInfo: MultipartBody.Part): Single<Response<Unit>>

    @PUT("template/refreshDeviceLevel/{id}")
    fun refreshDeviceLevel(@Path("id") id: String): Single<Response<Unit>>
}
