package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep

// 가져온 이미지들을 관리하기 위한 데이터 클래스
@Keep
data class BackgroundImportedImage(
    val id: Int,
    val filePath: String,
    // 가져온 시간...
    val timeStamp: Long,
    val addedIndex: Int
)
