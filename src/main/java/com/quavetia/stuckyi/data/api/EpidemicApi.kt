package com.quavetia.stuckyi.data.api

import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicLicenseBody
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicLicenseResult
import com.quavetia.stuckyi.network.BaseResult
import retrofit2.Response
import retrofit2.http.Body
import io.reactivex.Single
import retrofit2.http.POST

/**
 * The license result sits in BaseResult inside Response, so callers unwrap both layers.
 */
interface EpidemicApi {
    @POST("epidemic/license")
    fun epidemicLicense(
        @Body epidemicLicenseBody: EpidemicLicenseBody
    ): Single<Response<BaseResult<EpidemicLicenseResult>>>
}
