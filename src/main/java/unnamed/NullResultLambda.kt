package unnamed

/**
 * Stateless function object whose invocation always returns null.
 */
internal object NullResultLambda : Function0<Nothing?> {
    override fun invoke(): Nothing? = null
}
