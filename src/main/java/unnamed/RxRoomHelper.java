package unnamed;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

/**
 * The Rx streams the generated DAOs return. createFlowable runs its query once on subscription
 * and again each time one of the named tables changes (through the database's
 * InvalidationTracker); createSingle and createMaybe run their query once per subscription.
 */
public final class RxRoomHelper {
  /** The item sent down the table-change stream; only its arrival matters. */
  private static final Object NOTHING = new Object();

  private RxRoomHelper() {
  }

  public static <T> Flowable<T> createFlowable(final RoomDatabase database, final boolean inTransaction,
      final String[] tableNames, final Callable<T> callable) {
    final Scheduler scheduler = Schedulers.from(getExecutor(database, inTransaction));
    final Maybe<T> maybe = Maybe.fromCallable(callable);
    return createFlowable(database, tableNames)
        .subscribeOn(scheduler)
        .unsubscribeOn(scheduler)
        .observeOn(scheduler)
        .flatMapMaybe(o -> maybe);
  }

  /** Emits once on subscription and once after every change to one of the tables. */
  public static Flowable<Object> createFlowable(final RoomDatabase database, final String... tableNames) {
    return Flowable.create(emitter -> {
      final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
        @Override
        public void onInvalidated(Set<String> tables) {
          if (!emitter.isCancelled()) {
            emitter.onNext(NOTHING);
          }
        }
      };
      if (!emitter.isCancelled()) {
        database.getInvalidationTracker().addObserver(observer);
        emitter.setDisposable(Disposables.fromAction(
            () -> database.getInvalidationTracker().removeObserver(observer)));
      }
      if (!emitter.isCancelled()) {
        emitter.onNext(NOTHING);
      }
    }, BackpressureStrategy.LATEST);
  }

  public static <T> Single<T> createSingle(final Callable<T> callable) {
    return Single.create(emitter -> {
      try {
        emitter.onSuccess(callable.call());
      } catch (EmptyResultException e) {
        emitter.tryOnError(e);
      }
    });
  }

  public static <T> Maybe<T> createMaybe(final Callable<T> callable) {
    return Maybe.fromCallable(callable);
  }

  private static Executor getExecutor(RoomDatabase database, boolean inTransaction) {
    return inTransaction ? database.getTransactionExecutor() : database.getQueryExecutor();
  }
}
