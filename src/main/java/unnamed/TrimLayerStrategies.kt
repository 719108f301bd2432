/*
 * Two FrameCallback objects assign integer layers, stored in each trim's anchor.layerHierarchy, to
 * the trims a TrimManager2 holds. selectFrame picks a layer for a trim being placed, isReady tests
 * one layer, and computeTime gives how long a trim starting at a time can last on a layer.
 * updateState walks the trim list in order and writes a new layer into a trim's anchor when it
 * clashes with an earlier trim, so list order decides which trim keeps its layer. Each strategy
 * has its own isLayerFree over an index range: the cover one compares layers only, the hierarchy
 * one also group and time overlap.
 */
package unnamed

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator3

/*
 * Strategies for choosing the layer of a trim.
 *
 * Two strategies are provided:
 * 1. hierarchyStrategy: places a trim in the lowest layer of its hierarchy group
 *    where it doesn't overlap other trims in time.
 * 2. coverStrategy: places each new cover trim in a layer above the topmost cover trim.
 */

val coverStrategy = object : FrameCallback {
    // A layer is ready only when no trim other than excludeTrimId sits on it at all, whatever its
    // group or time, because this isLayerFree compares layer numbers alone.
    override fun isReady(
        trimManager: TrimManager2,
        excludeTrimId: Int?,
        hierarchyGroup: Int,
        layer: Int,
        startTime: Long,
        endTime: Long,
    ): Boolean {
        val trims = trimManager.trims
        val lastIndex = trims.lastIndex
        return isLayerFree(trims, 0, lastIndex, excludeTrimId, hierarchyGroup, layer, startTime, endTime)
    }

    override fun selectFrame(
        trimManager: TrimManager2,
        excludeTrimId: Int?,
        hierarchyGroup: Int,
        time: Long,
        endTime: Long,
        preferLayer: Int?,
    ): Int {
        val trims = trimManager.trims
        // The top layer comes from cover trims only; with cover trims on layers 2 and 5 the result
        // is 6, and with none it falls back to preferLayer, then 0.
        val topLayer = trims.filter { trim -> trim.isCoverTrim }.maxByOrNull { trim ->
            trim.anchor.layerHierarchy
        }?.anchor?.layerHierarchy

        val layer = topLayer?.let {
            it + 1
        } ?: preferLayer ?: 0


        return layer
    }

    // Earlier trims keep their layers and later ones move; each moved trim lands on a layer no
    // earlier trim uses, or above every layer in the list, so after one pass every trim has a
    // different layer.
    override fun updateState(trimManager: TrimManager2, onlyUseRecommendHierarchy: Boolean) {
        val trims = trimManager.trims
        val trimsSize = trims.size
        for (index in 0..<trimsSize) {
            val trim = trims[index]
            if (index == 0) {
                continue
            }
            val trimLayer = trim.anchor.layerHierarchy
            val hierarchyGroup = trim.type.hierarchyGroup
            for (i in index - 1 downTo 0) {
                val frontTrim = trims[i]
                if (trim.id == frontTrim.id) {
                    continue
                }
                // Only an earlier trim on this exact layer counts as a clash; time overlap plays
                // no part here.
                if (trimLayer == frontTrim.anchor.layerHierarchy) {
                    // Taken over every trim in the list, cover or not, so the search below can
                    // reach the highest layer any trim uses.
                    val topLayer = trims.maxByOrNull { currentTrim ->
                        currentTrim.anchor.layerHierarchy
                    }?.anchor?.layerHierarchy ?: 0

                    // With onlyUseRecommendHierarchy the search starts at the trim's own layer and
                    // can only move it up; otherwise it starts at 0 and may move it down.
                    var newLayer = if (onlyUseRecommendHierarchy) {
                        trimLayer
                    } else {
                        0
                    }

                    var hasFound = false
                    // Example with layers [0, 0, 1] and onlyUseRecommendHierarchy false: the
                    // second trim tries 0, taken by the first, then 1, free among earlier trims,
                    // giving [0, 1, 1]; the third finds 0 and 1 taken up to topLayer 1, so it gets
                    // 2.
                    while (newLayer <= topLayer) {
                        // All earlier trims, trims[0..index - 1], are checked.
                        val isReady = isLayerFree(
                            trims = trims,
                            formptr = 0,
                            toptr = index - 1,
                            excludeTrimId = trim.id,
                            hierarchyGroup = hierarchyGroup,
                            layer = newLayer,
                            startTime = trim.anchor.startPresentationTimeUsInWorld,
                            endTime = trim.anchor.endPresentationTimeUs
                        )
                        if (isReady) {
                            hasFound = true
                            break
                        }
                        if (newLayer == topLayer) {
                            hasFound = false
                            break
                        }
                        newLayer += 1
                    }
                    if (!hasFound) {
                        newLayer = -1
                    }
                    if (newLayer < 0) {
                        newLayer = topLayer + 1
                    }

                    trim.anchor.layerHierarchy = newLayer
                    // Stops at the first clash; the new layer is written into the anchor, so later
                    // trims see it when they check earlier ones.
                    break
                }
            }
        }
    }

    override fun computeTime(
        trimManager: TrimManager2,
        layer: Int,
        hierarchyGroup: Int,
        time: Long,
        endTime: Long,
        excludeTrimId: Int?,
    ): Long {
        // The cover strategy ignores other trims when computing the available time
        return endTime - time
    }

    // Returns false if a trim in trims[formptr..toptr], other than excludeTrimId, already uses the layer
    fun isLayerFree(
        trims: List<Trim<*>>,
        formptr: Int,
        toptr: Int,
        excludeTrimId: Int?,
        hierarchyGroup: Int,
        layer: Int,
        startTime: Long,
        endTime: Long,
    ): Boolean {
        // An empty range, formptr above toptr, is free, and indices below 0 or past the end are
        // skipped, so callers may pass ranges wider than the list.
        return when (formptr <= toptr) {
            true -> {
                for (i in formptr..toptr) {
                    val index = trims.lastIndex
                    if (i < 0) {
                        continue
                    }
                    if (i <= index) {
                        val frontTrim = trims[i]
                        if ((excludeTrimId != null && excludeTrimId == frontTrim.id).not() &&
                            frontTrim.anchor.layerHierarchy == layer
                        ) {
                            return false
                        }
                    }
                }
                true
            }

            false -> true
        }
    }
}

val hierarchyStrategy = object : FrameCallback {
    override fun isReady(
        trimManager: TrimManager2,
        excludeTrimId: Int?,
        hierarchyGroup: Int,
        layer: Int,
        startTime: Long,
        endTime: Long,
    ): Boolean {
        val trims = trimManager.trims
        val lastIndex = trims.lastIndex
        // Checks every trim in the list, unlike updateState, which checks only trims up to the
        // clashing one.
        return isLayerFree(trims, 0, lastIndex, excludeTrimId, hierarchyGroup, layer, startTime, endTime)
    }

    override fun selectFrame(
        trimManager: TrimManager2,
        excludeTrimId: Int?,
        hierarchyGroup: Int,
        time: Long,
        endTime: Long,
        preferLayer: Int?,
    ): Int {
        val topLayer = trimManager.getTopLayerHierarchy(hierarchyGroup)

        // Returns the lowest free layer from preferLayer, or 0, up to the group's top layer; if
        // preferLayer is above the top layer the range is empty, so preferLayer 3 with top layer 1
        // gives 2.
        for (layer in (preferLayer ?: 0)..topLayer) {
            val isReady = isReady(
                trimManager = trimManager,
                excludeTrimId = excludeTrimId,
                hierarchyGroup = hierarchyGroup,
                layer = layer,
                startTime = time,
                endTime = endTime
            )
            if (isReady) {
                return layer
            }
        }
        return topLayer + 1
    }

    override fun updateState(trimManager: TrimManager2, onlyUseRecommendHierarchy: Boolean) {
        val trims = trimManager.trims
        val trimsSize = trims.size
        for (index in 0..<trimsSize) {
            val trim = trims[index]
            // Trims whose type has multiHierarchy false, and the first trim, keep their layer.
            if (!trim.type.multiHierarchy || index == 0) {
                continue
            }

            val trimLayer = trim.anchor.layerHierarchy
            val hierarchyGroup = trim.type.hierarchyGroup

            for (i in index - 1 downTo 0) {
                val frontTrim = trims[i]

                // A clash is any earlier trim of the same group whose range touches this one by
                // the anchors' contains tests, whatever its layer, so the trim is re-placed even
                // when the two already sit on different layers.
                if (hierarchyGroup == frontTrim.type.hierarchyGroup &&
                    trim.id != frontTrim.id &&
                    (trim.anchor.contains(frontTrim.anchor.startPresentationTimeUsInWorld) ||
                            trim.anchor.contains(frontTrim.anchor.endPresentationTimeUs) ||
                            frontTrim.anchor.contains(trim.anchor.startPresentationTimeUsInWorld) ||
                            frontTrim.anchor.contains(trim.anchor.endPresentationTimeUs)
                            )
                ) {
                    // Unlike the cover strategy, the top layer is taken within this trim's
                    // hierarchy group only.
                    val topLayer = trims.filter {
                        it.type.hierarchyGroup == hierarchyGroup
                    }.maxByOrNull { it.anchor.layerHierarchy }?.anchor?.layerHierarchy ?: 0
                    var newLayer = if (onlyUseRecommendHierarchy) {
                        trimLayer
                    } else {
                        0
                    }
                    var hasFound = false
                    while (newLayer <= topLayer) {
                        // The range ends at i, the nearest clashing trim; trims after i and before
                        // index were not clashes by the test above, and later trims are not looked
                        // at.
                        val isReady = isLayerFree(
                            trims = trims,
                            formptr = 0,
                            toptr = i,
                            excludeTrimId = trim.id,
                            hierarchyGroup = hierarchyGroup,
                            layer = newLayer,
                            startTime = trim.anchor.startPresentationTimeUsInWorld,
                            endTime = trim.anchor.endPresentationTimeUs
                        )
                        if (isReady) {
                            hasFound = true
                            break
                        }
                        if (newLayer == topLayer) {
                            hasFound = false
                            break
                        }
                        newLayer += 1
                    }

                    if (!hasFound) {
                        newLayer = -1
                    }

                    if (newLayer < 0) {
                        newLayer = topLayer + 1
                    }
                    // Written in place, so later trims in this pass test against the new layer.
                    trim.anchor.layerHierarchy = newLayer
                    break
                }
            }
        }
    }

    override fun computeTime(
        trimManager: TrimManager2,
        layer: Int,
        hierarchyGroup: Int,
        time: Long,
        endTime: Long,
        excludeTrimId: Int?,
    ): Long {
        val trims = trimManager.trims
        val layers = trims.filter { trim ->
            trim.type.hierarchyGroup == hierarchyGroup
        }.filter { trim ->
            trim.anchor.layerHierarchy == layer
        }.filter { trim ->
            excludeTrimId != trim.id
        }
        // The limiting trim is the one containing time if there is one, else the one with the
        // earliest start after time; trims ending before time are ignored.
        val leftTrims = layers.find { trim ->
            trim.anchor.contains(time)
        } ?: layers.filter { trim ->
            time < trim.anchor.startPresentationTimeUsInWorld
        }.minByOrNull { trim ->
            trim.anchor.startPresentationTimeUsInWorld
        }

        // The new trim may reach up to the start of the next trim in the layer, minus a minimum gap
        val rs = if (leftTrims == null) {
            endTime - time
        } else {
            // Example: if the next trim starts 500000 after time, the result is 500000 minus
            // FRAME_STEP_US.
            leftTrims.anchor.startPresentationTimeUsInWorld - time - TimelineNavigator3.FRAME_STEP_US
        }
        // A negative result, as when the limiting trim starts at or before time or the gap is
        // under FRAME_STEP_US, is returned as 0.
        return when (rs < 0) {
            true -> 0
            else -> rs
        }
    }

    // Returns false if a trim in trims[formptr..toptr], other than excludeTrimId, overlaps the time range
    // within the same hierarchy group and layer
    fun isLayerFree(
        trims: List<Trim<*>>,
        formptr: Int,
        toptr: Int,
        excludeTrimId: Int?,
        hierarchyGroup: Int,
        layer: Int,
        startTime: Long,
        endTime: Long,
    ): Boolean {
        // As in the cover version, an empty range is free and indices outside the list are
        // skipped.
        return when (formptr <= toptr) {
            true -> {
                for (i in formptr..toptr) {
                    val index = trims.lastIndex
                    if (i < 0) {
                        continue
                    }
                    if (i <= index) {
                        val frontTrim = trims[i]
                        if ((excludeTrimId != null && excludeTrimId == frontTrim.id).not() &&
                            frontTrim.type.hierarchyGroup == hierarchyGroup &&
                            frontTrim.anchor.layerHierarchy == layer &&
                            frontTrim.anchor.intersect(startTime, endTime)
                        ) {
                            return false
                        }
                    }
                }
                true
            }

            false -> true
        }
    }
}
