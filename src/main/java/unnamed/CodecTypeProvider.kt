package unnamed

// 코덱 형태의 렌더러
val codecType = RenderMode.CODEC
