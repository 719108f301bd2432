/*
 * A HandlerThread whose start creates a Handler on its looper and publishes an RxJava Scheduler
 * for that looper through a BehaviorSubject. post, postAtFrontOfQueue and remove do nothing before
 * start has created the handler or once the thread is no longer alive.
 */
package com.linecorp.kuru;

import android.os.Handler;
import android.os.HandlerThread;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;


public class RenderThread extends HandlerThread {
    public static final String THREAD_NAME = "renderThread";
    private Scheduler renderScheduler;
    private Handler handler;
    /**
     * BehaviorSubject replays its latest value, so subscribers that arrive after start still
     * receive the scheduler.
     */
    public Subject<Scheduler> renderSchedulerSubject = BehaviorSubject.create();

    public RenderThread() {
        this(THREAD_NAME);
    }

    private RenderThread(String name) {
        super(name);
    }

    public void post(Runnable runnable) {
        if (handler != null && isAlive()) {
            handler.post(runnable);
        }
    }

    public void postAtFrontOfQueue(Runnable runnable) {
        if (handler != null && isAlive()) {
            handler.postAtFrontOfQueue(runnable);
        }
    }

    public void remove(Runnable runnable) {
        if (handler != null && isAlive() && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Removing first leaves at most one pending copy of this runnable, queued at the back.
     */
    public void postOrUpdate(Runnable runnable) {
        remove(runnable);
        post(runnable);
    }

    @Override
    public void start() {
        super.start();
        // getLooper waits until the thread has prepared its looper, so the handler is bound to
        // this thread.
        handler = new Handler(getLooper());
        renderScheduler = AndroidSchedulers.from(handler.getLooper());
        renderSchedulerSubject.onNext(renderScheduler);
    }
}
