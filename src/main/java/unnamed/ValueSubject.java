package unnamed;

import io.reactivex.subjects.BehaviorSubject;

/**
 * A value that is always set and tells its observers when it changes.
 */
public class ValueSubject<T> {
    private final BehaviorSubject<T> subject;

    private ValueSubject(T initial) {
        subject = BehaviorSubject.createDefault(initial);
    }

    public static <T> ValueSubject<T> create(T initial) {
        return new ValueSubject<>(initial);
    }

    public T getValue() {
        return subject.getValue();
    }

    public void setValue(T value) {
        subject.onNext(value);
    }
}
