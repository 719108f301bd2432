package unnamed

import com.quavetia.plugin.media.model.MediaPlayInfo

/**
 * 미디어 정보와 연결된 이전 요청의 해시 ID를 가지는 데이터 클래스
 */
data class MediaPlayLinkedInfo(
    val mediaInfo: MediaPlayInfo,
    val prevHash: Int?
)
