package unnamed

import java.util.concurrent.CancellationException

/**
 * At ERROR level, any reference to this interface fails to compile.
 */
@Deprecated(level = DeprecationLevel.ERROR, message = "This is internal API and may be removed in the future releases")
public interface CancelableJob : ew5 {
    /**
     * Returns the [CancellationException] that signals the cancellation of this job.
     */
    public fun getCancellationCause(): CancellationException
}
