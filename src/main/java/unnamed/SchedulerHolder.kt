package unnamed

/**
 * Gives shared access to an IO scheduler, a computation scheduler and the SchedulerProvider
 * factory. The IO instance is read when its property is initialised, and the computation instance
 * in init, after SchedulerPool.
 */
object SchedulerHolder {

    private val IO_SCHEDULER: nu5 = SchedulerIoInstance.INSTANCE

    val ioScheduler: nu5
        get() {
            return IO_SCHEDULER
        }

    private val COMPUTATION_SCHEDULER: nu5

    init {
        // Makes sure SchedulerPool is initialized before the computation scheduler is read
        SchedulerPool.INSTANCE
        COMPUTATION_SCHEDULER = SchedulerComputationInstance.INSTANCE
    }

    val computationScheduler: nu5
        get() {
            return COMPUTATION_SCHEDULER
        }

    val schedulerProvider: SchedulerFactory
        get() {
            return SchedulerProvider.factory
        }

}
