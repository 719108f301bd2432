package unnamed

/** Adds the dragged delta to [BaseFragment.getOffset], then resolves the
 *  closest snap; falls back to the raw offset-from-anchor value. */
internal class PositionAdjuster(
    private val fragment: BaseFragment,
    private val position: Float,
) : Function1<Float, Float> {
    override fun invoke(midPoint: Float): Float {
        // Offset accumulates across calls: offset 10, position 30, start 25 gives 15.
        BaseFragment.setOffset(fragment, BaseFragment.getOffset(fragment) + (position - BaseFragment.getStartPosition(fragment)))
        val endOfTrack = (BaseFragment.getAnchor(fragment) + BaseFragment.getOffset(fragment))
        // With anchor 100, end 115 and no snap, this returns 15.
        return fragment.snapVariant(BaseFragment.getAnchor(fragment), endOfTrack)
            ?: (endOfTrack - BaseFragment.getAnchor(fragment))
    }
}
