/*
 * Registers the single, computation, io and new-thread schedulers with RxJavaPlugins when the
 * class is first initialized. Each slot gets a Callable that reads a static holder, so each
 * scheduler is built only on first access to its holder. The io result is kept in a field, and
 * getScheduler returns it through the io hook.
 */
package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;
import java.util.concurrent.Callable;

public final class RxSchedulers {

    static final class IoCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return IoHolder.scheduler;
        }
    }

    /**
     * The JVM loads this holder on first access, so the IoScheduler is built lazily and only once.
     */
    static final class IoHolder {
        static final Scheduler scheduler = new IoScheduler();
    }

    static final class NewThreadCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return NewThreadHolder.scheduler;
        }
    }

    /**
     * Read by NewThreadCallable, which is registered as the computation scheduler, matching the
     * ComputationScheduler built here.
     */
    static final class NewThreadHolder {
        static final Scheduler scheduler = new ComputationScheduler();
    }

    static final class ComputationCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return ComputationHolder.scheduler;
        }
    }

    /**
     * Read by ComputationCallable, which is registered as the new-thread scheduler.
     */
    static final class ComputationHolder {
        static final Scheduler scheduler = new NewThreadScheduler();
    }

    static final class TrampolineCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return TrampolineHolder.scheduler;
        }
    }

    /**
     * Read by TrampolineCallable, which is registered as the single scheduler.
     */
    static final class TrampolineHolder {
        static final Scheduler scheduler = new SingleScheduler();
    }

    static final Scheduler scheduler;

    static {
        RxJavaPlugins.initSingleScheduler(new TrampolineCallable());

        RxJavaPlugins.initComputationScheduler(new NewThreadCallable());

        // initIoScheduler throws NullPointerException if the callable or the scheduler it yields
        // is null; the returned scheduler is what getScheduler later wraps.
        scheduler = RxJavaPlugins.initIoScheduler(new IoCallable());

        TrampolineScheduler.instance();

        RxJavaPlugins.initNewThreadScheduler(new ComputationCallable());
    }

    /**
     * An io handler set on RxJavaPlugins after this class was initialized still applies to the
     * result.
     */
    public static Scheduler getScheduler() {
        // Goes through RxJavaPlugins.onIoScheduler on every call instead of returning the field directly.
        return RxJavaPlugins.onIoScheduler(scheduler);
    }

}
