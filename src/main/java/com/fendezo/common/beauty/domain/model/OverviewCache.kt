/*
 * Holds the face shapes, beauties and makeups of the last loaded overview. It also keeps each
 * makeup's contents keyed by that makeup. Each load discards the previous state first.
 */
package com.fendezo.common.beauty.domain.model

class OverviewCache {

    var defaultFaceShapeId: Long = 0L
        /**
         * Written only by load, from the face-shape list's defaultId.
         */
        private set

    init {
        BeautyOverview()
    }

    val faceShapes = mutableListOf<FaceShape>()

    private val beauties = mutableListOf<Beauty>()

    private val makeups = mutableListOf<Makeup>()

    /**
     * Makeup does not override equals, so lookups match the same instance only; a repeated
     * instance keeps its last contents.
     */
    private val contentsByMakeup = mutableMapOf<Makeup, List<Content>>()

    /**
     * Clears everything before copying, so an empty overview leaves the cache empty and the
     * default id 0.
     */
    fun load(overview: BeautyOverview) {
        faceShapes.clear()
        beauties.clear()
        makeups.clear()
        contentsByMakeup.clear()

        defaultFaceShapeId = overview.beautyData.faceShapeList.defaultId
        faceShapes.addAll(overview.beautyData.faceShapeList.items)

        beauties.addAll(overview.beautyData.beautyList.items)
        makeups.addAll(overview.makeupData.items)

        overview.makeupData.items.forEach { makeup ->
            contentsByMakeup[makeup] = makeup.contents
        }
    }

    fun reload(value: BeautyOverview) {
        load(value)
    }
}
