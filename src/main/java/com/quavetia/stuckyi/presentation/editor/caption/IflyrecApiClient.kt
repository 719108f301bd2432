package com.quavetia.stuckyi.presentation.editor.caption

import unnamed.b66
import unnamed.ed6
import unnamed.jd6
import unnamed.md6
import unnamed.nc6
import unnamed.sd6
import unnamed.wh5
import unnamed.yd6

/**
 * Both calls send the query map and a separate signature value. Only upload carries a request
 * body.
 */
interface IflyrecApiClient {
    @sd6("/v2/upload")
    fun upload(
        @yd6 queryMap: Map<String, String>,
        @md6("signature") signature: String,
        @ed6 requestBody: b66,
    ): wh5<nc6<IflyrecResult<UploadContent>>>

    // 获取听写结果
    @jd6("/v2/getResult")
    fun getResult(
        @yd6 queryMap: Map<String, String>,
        @md6("signature") signature: String
    ): wh5<nc6<IflyrecResult<ResultContent>>>
}
