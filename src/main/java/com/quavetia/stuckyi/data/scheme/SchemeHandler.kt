package com.quavetia.stuckyi.data.scheme

import android.net.Uri
import unnamed.BuildFlavor

/**
 * URL Scheme 경로 요청 핸들러 객체
 */
class SchemeHandler constructor(
    val uri: Uri,
    val from: String? = null,
    private val forceModal: Boolean = false,
    private val title: String? = null,
    private val fromStore: Boolean = false,
    private val isFromTtsMenuClick: Boolean = false
) {
    /**
     * 생성자의 uri 객체로 조회된 [SchemeSource]를 담는 private val.
     * null이 되는 경우 허용하지 않기 때문에 실패할 때를 위해 Null Object인 [SchemeSource.Null]의 구현체를 설정한다.
     */
    private val router: SchemeSource = run {
        if (uri.scheme == SchemeConfig.scheme) {
            HostSchemeRouter(
                uri,
                from,
                forceModal,
                title,
                fromStore,
                isFromTtsMenuClick
            )
        } else if (BuildFlavor.isRelease && uri.scheme == SchemeConfig.devScheme) {
            HostSchemeRouter(
                uri,
                from,
                forceModal,
                title,
                fromStore,
                isFromTtsMenuClick
            )
        } else if (uri.scheme == "http"
            || uri.scheme == "https"
            || uri.scheme == "market"
        ) {
            SchemeRouter(uri)
        } else {
            SchemeSource.empty
        }
    }

    /**
     * 생성자 uri로 [router]가 타겟하는 [SchemeAction]
     * (Sealed Class [SchemeAction]의 구현체)
     */
    val action: SchemeAction
        get() = router.action
}
