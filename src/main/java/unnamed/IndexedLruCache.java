/*
 * Indexes the nodes that the base class creates through putNode in a HashMap by key, so
 * lookupNode, contains and getEntry become map lookups, and remove keeps the map and the base
 * class in step.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class IndexedLruCache<K, V> extends DisableAction<K, V> {

	private HashMap<K, DisableAction.Node<K, V>> entries = new HashMap<>();

	@Override
	protected DisableAction.Node<K, V> lookupNode(K key) {
		return entries.get(key);
	}

	public boolean contains(K key) {
		return entries.containsKey(key);
	}

	// An existing key keeps its value; only absent keys are added.
	@Override
	public V put(K key, V value) {
		DisableAction.Node<K, V> node = lookupNode(key);
		if (node != null) {
			return node.value;
		}
		entries.put(key, putNode(key, value));
		return null;
	}

	@Override
	public V remove(K key) {
		// The base removal runs first; the map entry is dropped afterwards whatever the base
		// returns.
		V value = super.remove(key);
		entries.remove(key);
		return value;
	}

	public Map.Entry<K, V> getEntry(K key) {
		if (contains(key)) {
			return entries.get(key);
		}

		return null;
	}
}
