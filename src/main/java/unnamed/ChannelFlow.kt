package unnamed

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

/** Creates a new completable job, optionally attached to [parent]. */
fun createJob(parent: Job? = null): CompletableJob = Job(parent)
