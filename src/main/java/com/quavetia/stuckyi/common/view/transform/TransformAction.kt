package com.quavetia.stuckyi.common.view.transform

// 달성가능한 행동들 분리됨
enum class TransformAction(val flag: Int) {
    /**
     * Each action is a distinct bit, so actions can be OR-ed into one Int mask and tested with
     * and.
     */
    Close(0b1), // 닫기
    Replace(0b10), // 바꾸기
    Copy(0b100), // 복사
    ScaleAndRotate(0b1000), // 크기 및 방향 변형
    Crop(0b10000),
}
