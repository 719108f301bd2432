/*
 * Insertion-ordered set of RegistryEntry observers; each of the three operations is synchronized
 * on the registry.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ObserverRegistry {

	private final Set<RegistryEntry> observers = new LinkedHashSet<>();

	public final synchronized void unregister(RegistryEntry observer){
		observers.remove(observer);
	}

	public final synchronized void register(RegistryEntry observer){
		// Adding an entry twice has no effect, so a single unregister removes it.
		observers.add(observer);
	}

	public final synchronized boolean isRegistered(RegistryEntry observer){
		return observers.contains(observer);
	}
}
