/*
 * Wraps ContentResolver queries as streams that re-run on content changes. For each subscriber,
 * observeQuery registers a ContentObserver on a main-thread Handler and emits a Query object at
 * once and again on every change. It unregisters the observer when the subscription is disposed.
 * Emitted items are lazy: the cursor is fetched only when a downstream consumer calls run, after
 * observeOn has moved delivery to the given scheduler and the mapper has transformed the stream.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.functions.Cancellable;

public final class RxContentResolver
{
    private final ContentQueries.Logger logger;
    private final Scheduler scheduler;
    final ContentResolver resolver;
    final Handler mainHandler;
    private final Transformer<ContentQueries.Query, ContentQueries.Query> mapper;
    /**
     * Read inside run on whatever thread calls it. Being volatile, a change made from another
     * thread becomes visible there without locking.
     */
    volatile boolean loggingEnabled;
    
    RxContentResolver(final ContentResolver resolver, final ContentQueries.Logger logger, final Scheduler scheduler, final Transformer<ContentQueries.Query, ContentQueries.Query> mapper) {
        // Observer callbacks are posted to the main looper, so onChange runs on the main thread no
        // matter which thread subscribed.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.resolver = resolver;
        this.logger = logger;
        this.scheduler = scheduler;
        this.mapper = mapper;
    }
    
    public QueryObservable observeQuery(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder, final boolean notifyForDescendents) {
        final ContentQueries.Query queryCall = new ContentQueries.Query() {
            @Override
            public Cursor run() {
                // Timing and logging happen only when loggingEnabled is set, and the elapsed time
                // covers the resolver query call alone.
                final long nanoTime = System.nanoTime();
                final Cursor query = RxContentResolver.this.resolver.query(uri, projection, selection, selectionArgs, sortOrder);
                if (RxContentResolver.this.loggingEnabled) {
                    final long tookMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - nanoTime);
                    RxContentResolver.this.log("QUERY (%sms)\n  uri: %s\n  projection: %s\n  selection: %s\n  selectionArgs: %s\n  sortOrder: %s\n  notifyForDescendents: %s", tookMillis, uri, Arrays.toString(projection), selection, Arrays.toString(selectionArgs), sortOrder, notifyForDescendents);
                }
                return query;
            }
        };
        return Observable.create(new OnSubscribe<ContentQueries.Query>() {
            @Override
            public void subscribe(final ObservableEmitter<ContentQueries.Query> emitter) throws Exception {
                final ContentObserver observer = new ContentObserver(RxContentResolver.this.mainHandler) {
                    @Override
                    public void onChange(final boolean b) {
                        // A change can arrive after disposal but before the cancellable has
                        // unregistered the observer; this check drops it.
                        if (!emitter.isDisposed()) {
                            emitter.onNext(queryCall);
                        }
                    }
                };
                RxContentResolver.this.resolver.registerContentObserver(uri, notifyForDescendents, observer);
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        RxContentResolver.this.resolver.unregisterContentObserver(observer);
                    }
                });
                // emit once right away, then again on every content change
                if (!emitter.isDisposed()) {
                    emitter.onNext(queryCall);
                }
            }
        }).observeOn(this.scheduler).compose(this.mapper).to(QueryObservable.FACTORY);
    }
    
    void log(final String format, final Object... args) {
        String format2;
        // Arguments are formatted only when present, so a message passed with no arguments goes
        // out as-is, even if it contains a percent sign.
        if (args.length > 0) {
            format2 = String.format(format, args);
        }
        else {
            format2 = format;
        }
        this.logger.log(format2);
    }
}
