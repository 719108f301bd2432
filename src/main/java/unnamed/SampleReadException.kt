package unnamed

/**
 * Thrown by SampleTimeReader.readSampleTime when it fails.
 */
class SampleReadException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
