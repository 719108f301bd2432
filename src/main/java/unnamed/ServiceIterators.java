/*
 * Each method returns a new one-element iterator over a freshly built coroutine provider: an
 * AndroidExceptionPreHandler typed as CoroutineExceptionHandler, or an AndroidDispatcherFactory
 * typed as MainDispatcherFactory.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

/**
 * Iterators over fixed service provider instances.
 */
public final class ServiceIterators {
    public static Iterator getExceptionHandlerIterator() {
        try {
            return Arrays.<CoroutineExceptionHandler>asList(new AndroidExceptionPreHandler()).iterator();
        } catch (Throwable e) {
            // Any Throwable from building the provider or the list is rethrown as
            // ServiceConfigurationError, keeping the original message and cause.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }


    public static Iterator getDispatcherFactoryIterator() {
        try {
            return Arrays.<MainDispatcherFactory>asList(new AndroidDispatcherFactory()).iterator();
        } catch (Throwable e) {
            // Same wrapping as above, so both methods fail in the same way.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

}
