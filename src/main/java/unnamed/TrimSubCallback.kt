package unnamed

/**
 * Enables the copy button on layoutDeco's captured view after an Outcome.Success and disables it
 * otherwise. Nothing happens while mCapturedView is null.
 */
class TrimSubCallback(private val fragment: MosaicEditorFragment) : Function1<Outcome, Unit> {
    override fun invoke(p1: Outcome) {
        when (p1) {
            is Outcome.Success -> {
                fragment.requireBinding.layoutDeco.mCapturedView?.setCopyButtonEnabled(true)
            }
            else -> {
                fragment.requireBinding.layoutDeco.mCapturedView?.setCopyButtonEnabled(false)
            }
        }
    }
}
