/*
 * Reactive Streams Subscriber for type T that adds no methods of its own.
 */
package unnamed;

import org.reactivestreams.Subscriber;

public interface TypedSource<T> extends Subscriber<T> {

}
