package com.quavetia.stuckyi.data.api

import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicLicenseBody
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicLicenseResult
import com.quavetia.stuckyi.network.BaseResult
import unnamed.ApiResponse
import unnamed.Body
import unnamed.Flowable2
import unnamed.POST

/**
 * The license result sits in BaseResult inside ApiResponse, so callers unwrap both layers.
 */
interface EpidemicApi {
    @POST("epidemic/license")
    fun epidemicLicense(
        @Body epidemicLicenseBody: EpidemicLicenseBody
    ): Flowable2<ApiResponse<BaseResult<EpidemicLicenseResult>>>
}
