package unnamed

/**
 * 상점 '모두 보기' 스크롤 요청을 식별하기 위한 데이터 객체.
 *
 * @property id 요청을 식별하는 ID.
 */
data class StoreSeeAllScrollRequest(val id: Long)
