package unnamed;

import java.util.concurrent.Callable;

public final class RxSchedulers {

    static final class IoCallable implements Callable<md5> {
        @Override
        public md5 call() throws Exception {
            return IoHolder.scheduler;
        }
    }

    /**
     * The JVM loads this holder on first access, so uf5 is built lazily and only once.
     */
    static final class IoHolder {
        static final md5 scheduler = new uf5();
    }

    static final class NewThreadCallable implements Callable<md5> {
        @Override
        public md5 call() throws Exception {
            return NewThreadHolder.scheduler;
        }
    }

    static final class NewThreadHolder {
        static final md5 scheduler = new tf5();
    }

    static final class ComputationCallable implements Callable<md5> {
        @Override
        public md5 call() throws Exception {
            return ComputationHolder.scheduler;
        }
    }

    static final class ComputationHolder {
        static final md5 scheduler = new vf5();
    }

    static final class TrampolineCallable implements Callable<md5> {
        @Override
        public md5 call() throws Exception {
            return TrampolineHolder.scheduler;
        }
    }

    static final class TrampolineHolder {
        static final md5 scheduler = new cg5();
    }

    static final md5 scheduler;

    static {
        // Only the io result is kept in scheduler; the results of the other callables are
        // discarded.
        xg5.h(new TrampolineCallable());

        xg5.e(new NewThreadCallable());

        scheduler = xg5.f(new IoCallable());

        dg5.c();

        xg5.g(new ComputationCallable());
    }

    public static md5 getScheduler() {
        // Goes through xg5.q on every call instead of returning the field directly.
        return xg5.q(scheduler);
    }

}
