package unnamed;

/**
 * Adds no methods. It only names a Subscriber of T.
 */
public interface TypedSource<T> extends Subscriber<T> {

}
