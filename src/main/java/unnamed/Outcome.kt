package unnamed

sealed class Outcome {

    object Success : Outcome()

    class Failure(val reason: MenuLabelProvider) : Outcome()

    val isFailure: Boolean
        get() = this is Failure

    /**
     * Success is a single object, so this compares identity.
     */
    val isSuccess: Boolean
        get() = this == Success

}
