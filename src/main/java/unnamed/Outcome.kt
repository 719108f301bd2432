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

/** Whether a check lets the item through: no check made (null) or a success. */
fun Outcome?.isAllowed(): Boolean = this == null || this is Outcome.Success
