/*
 * Delivers each value set through setValue to at most one observer call: setValue raises a shared
 * pending flag, and each wrapped observer clears it atomically before forwarding, so later
 * observers and re-deliveries of the same value are skipped.
 */
package unnamed;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {

	private final AtomicBoolean pending = new AtomicBoolean(false);

	/**
	 * Observes the event so that the observer is called only once for each value that is set.
	 */
	@Override
	public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
		if (hasActiveObservers()) {
			Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
		}

		super.observe(owner, new Observer<T>() {
			@Override
			public void onChanged(T value) {
				if (pending.compareAndSet(true, false)) {
					observer.onChanged(value);
				}
			}
		});
	}

	@Override
	public void setValue(T value) {
		pending.set(true);
		super.setValue(value);
	}
}
