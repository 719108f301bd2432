/*
 * Formats the HTTP/1.1 request line "METHOD target HTTP/1.1" for an OkHttp request. The target is
 * the absolute URL only for a non-HTTPS request sent through an HTTP proxy. In every other case it
 * is the encoded path plus its query, for example "GET /a?x=1 HTTP/1.1".
 */
package unnamed

import java.net.Proxy
import okhttp3.HttpUrl
import okhttp3.Request

/**
 * 构建 HTTP 请求行
 * 处理绝对 URI 和相对路径的选择逻辑
 */
object RequestLineBuilder {

    fun buildRequestLine(request: Request, type: Proxy.Type): String {
        return buildString {
            append(request.method)
            append(' ')

            // 根据代理类型选择URI格式
            if (shouldUseAbsoluteUri(request, type)) {
                append(request.url)
            } else {
                append(buildPathWithQuery(request.url))
            }

            append(" HTTP/1.1")
        }
    }

    /**
     * 判断是否应该使用绝对 URI
     * HTTP(非HTTPS) + HTTP代理 -> 绝对URI
     * 其他情况 -> 相对路径
     */
    private fun shouldUseAbsoluteUri(request: Request, type: Proxy.Type): Boolean {
        return !request.isHttps && type == Proxy.Type.HTTP
    }

    /**
     * 构建相对路径（包含查询参数）
     */
    fun buildPathWithQuery(url: HttpUrl): String {
        val path = url.encodedPath
        val query = url.encodedQuery
        // An empty query, as in "/a?", is non-null and keeps its '?'; only a missing query drops
        // it.
        return if (query != null) {
            "$path?$query"
        } else {
            path
        }
    }
}
