/*
 * Holds a timeline position, the world end time and a mutable apply level. shouldApply is true for
 * APPLY and FORCE_APPLY and false for NONE.
 */
package unnamed

data class Timeline2(
    val timeline: Long,
    val worldEndTime: Long,
    var applyLevel: ApplyLevel = ApplyLevel.NONE,
) {

    enum class ApplyLevel {
        NONE, APPLY, FORCE_APPLY;
    }

    fun shouldApply(): Boolean {
        return applyLevel == ApplyLevel.APPLY || applyLevel == ApplyLevel.FORCE_APPLY
    }

    override fun toString(): String {
        return "Timeline(timeline=$timeline, worldEndTime=$worldEndTime, applyLevel=$applyLevel)"
    }
}
