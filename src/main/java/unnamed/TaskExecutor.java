/*
 * Supplies an Executor, direct submission of a Runnable and a SerialExecutor.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface TaskExecutor {

    Executor getExecutor();

    void execute(Runnable runnable);

    androidx.work.impl.utils.SerialExecutor getWorkManager();
}
