package unnamed

import java.util.WeakHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

private object ThrowableConstructorCache : ExceptionMapper() {

    private val lock = ReentrantReadWriteLock()
    /**
     * Caches one copier per exception class. WeakHashMap holds its keys weakly, and it is only
     * touched under the lock.
     */
    private val cache = WeakHashMap<Class<out Throwable>, (Throwable) -> Throwable>()

    override fun mapException(klass: Class<out Throwable>): (Throwable) -> Throwable {
        // First attempt only in read-lock (weakhashmap is not thread-safe)
        lock.read { cache[klass] }?.let { return it }
        return lock.write {
            // Another thread may have cached it while the write lock was awaited
            cache[klass]?.let { return@write it }

            val copier = getCopier(klass)
            cache[klass] = copier
            return@write copier
        }
    }
}
