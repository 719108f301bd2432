package unnamed;

/**
 * A functional interface (callback) that computes a value based on multiple input values.
 * @param <T1> the first value type
 * @param <T2> the second value type
 * @param <R> the result type
 */
public interface ThrowingBiFunction<T1, T2, R> {
    /**
     * Calculate a value based on the input values.
     * @param t1 the first value
     * @param t2 the second value
     * @return the result
     * @throws Exception on error
     */
    R apply(T1 t1, T2 t2) throws Exception;
}
