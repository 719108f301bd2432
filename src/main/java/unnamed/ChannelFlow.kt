package unnamed

/** Creates a new completable job, optionally attached to [parent]. */
fun createJob(parent: Job? = null): CompletableJob = JobImpl(parent)
