/*
 * Presents index-addressed storage through Map-style entry, key and value views. A subclass
 * supplies the storage through the abstract hooks, which address each entry by index and read its
 * key with offset 0 or its value with offset 1. The views and iterators work through those hooks,
 * and the key-set bulk operations also go through getMap, so they read the subclass's current
 * contents. The views are created on first use and cached. Each iterator takes the size when it is
 * created and adjusts it only through its own remove calls.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

abstract class KeyValueCollections<K, V> {
   /**
    * Cached views, null until the matching accessor first runs; later calls return the same
    * object.
    */
   KeyValueCollections<K, V>.EntrySetView entrySetView;
   KeyValueCollections<K, V>.KeySetView keySetView;
   KeyValueCollections<K, V>.ValuesCollection valuesView;

   /**
    * Returns true for an empty collection; otherwise it stops at the first element that the map
    * lacks as a key.
    */
   public static <K, V> boolean containsAllKeys(Map<K, V> map, Collection<?> collection) {
      Iterator iterator = collection.iterator();

      while(iterator.hasNext()) {
         if (!map.containsKey(iterator.next())) {
            return false;
         }
      }

      return true;
   }

   /**
    * Checks set equality as the Set contract defines it: the same size, and every element of other
    * contained in set. A NullPointerException or ClassCastException from containsAll, such as when
    * set rejects a null or a foreign element, counts as unequal instead of escaping.
    */
   public static <T> boolean equalsSet(Set<T> set, Object other) {
      if (set == other) {
         return true;
      } else {
         if (other instanceof Set) {
            Set otherSet = (Set)other;

            try {
               // For sets, equal sizes plus one-way containment mean the same elements. For
               // example, {a, b} and {a, c} both have size 2, but containsAll fails on c.
               if (set.size() == otherSet.size() && set.containsAll(otherSet)) {
                  return true;
               }
            } catch (NullPointerException e) {
               return false;
            } catch (ClassCastException e) {
               return false;
            }

            return false;
         }

         return false;
      }
   }

   /**
    * Removes each listed key, then reports a change by comparing the sizes before and after.
    * Duplicate keys and absent keys leave the size unchanged. For example, removing [x, x] from
    * {x, y} shrinks the size from 2 to 1 and returns true.
    */
   public static <K, V> boolean removeAllKeys(Map<K, V> map, Collection<?> collection) {
      int oldSize = map.size();
      Iterator iterator = collection.iterator();

      while(iterator.hasNext()) {
         Object key = iterator.next();
         map.remove(key);
      }

      boolean changed;
      if (oldSize != map.size()) {
         changed = true;
      } else {
         changed = false;
      }

      return changed;
   }

   /**
    * Walks the map's own key set and removes keys through that iterator, so the walk stays valid
    * while keys are removed. A key survives only if collection contains it, so an empty collection
    * empties the map.
    */
   public static <K, V> boolean retainAllKeys(Map<K, V> map, Collection<?> collection) {
      int oldSize = map.size();
      Iterator iterator = map.keySet().iterator();

      while(iterator.hasNext()) {
         if (!collection.contains(iterator.next())) {
            iterator.remove();
         }
      }

      boolean changed;
      if (oldSize != map.size()) {
         changed = true;
      } else {
         changed = false;
      }

      return changed;
   }

   /**
    * The view holds no entries of its own; it calls this object's hooks on every operation, so it
    * never goes stale.
    */
   public Set<java.util.Map.Entry<K, V>> entrySet() {
      if (this.entrySetView == null) {
         this.entrySetView = new KeyValueCollections.EntrySetView();
      }

      return this.entrySetView;
   }

   public Set<K> keySet() {
      if (this.keySetView == null) {
         this.keySetView = new KeyValueCollections.KeySetView();
      }

      return this.keySetView;
   }

   public Collection<V> values() {
      if (this.valuesView == null) {
         this.valuesView = new KeyValueCollections.ValuesCollection();
      }

      return this.valuesView;
   }

   /**
    * Fills a new array of exactly sizeOf elements, taking keys with offset 0 or values with offset
    * 1. Empty storage gives an empty array.
    */
   public Object[] toObjectArray(int offset) {
      int size = this.sizeOf();
      Object[] result = new Object[size];

      for(int i = 0; i < size; ++i) {
         result[i] = this.valueAt(i, offset);
      }

      return result;
   }

   /**
    * Follows the Collection.toArray(T[]) rule. An array that is too small is replaced by a new one
    * of the same component type, sized to fit. When the array has room to spare, the slot right
    * after the last element is set to null. For example, size 2 written into a length-4 array
    * fills indices 0 and 1, nulls index 2 and leaves index 3 untouched.
    */
   public <T> T[] toTypedArray(T[] array, int offset) {
      int size = this.sizeOf();
      if (array.length < size) {
         Class componentType = array.getClass().getComponentType();
         array = (T[])Array.newInstance(componentType, size);
      }

      for(int i = 0; i < size; ++i) {
         Object value = this.valueAt(i, offset);
         // The cast is unchecked, so an element of the wrong type shows up as an
         // ArrayStoreException on this array write.
         array[i] = (T)value;
      }

      if (array.length > size) {
         array[size] = null;
      }

      return array;
   }

   protected abstract void clearEntries();

   // offset 0 reads the key at index, offset 1 the value.
   protected abstract Object valueAt(int index, int offset);

   /**
    * getMap must be a Map over the same storage, because the key-set bulk operations use it
    * instead of the index hooks.
    */
   protected abstract Map<K, V> getMap();

   protected abstract int sizeOf();

   /**
    * Callers treat any negative index from indexOfKey or indexOfValue as absent.
    */
   protected abstract int indexOfKey(Object key);

   protected abstract int indexOfValue(Object value);

   protected abstract void putEntry(K key, V value);

   /**
    * removeAt is expected to shift later entries down by one. The iterators and the bulk removals
    * step their index back on that basis.
    */
   protected abstract void removeAt(int index);

   /**
    * EntryIterator.setValue returns this result unchanged, and under the Map.Entry contract that
    * result is the previous value.
    */
   protected abstract V setValueAt(int index, V value);

   /**
    * Walks one column, keys or values chosen by offset, from index 0 up to limit. limit starts as
    * the size at construction.
    */
   final class ArrayIterator<T> implements Iterator<T> {
      int cursor;
      boolean canRemove = false;
      final int offset;
      int limit;

      ArrayIterator(int offset) {
         this.offset = offset;
         this.limit = KeyValueCollections.this.sizeOf();
      }

      @Override
      public boolean hasNext() {
         boolean result;
         if (this.cursor < this.limit) {
            result = true;
         } else {
            result = false;
         }

         return result;
      }

      @Override
      public T next() {
         if (!this.hasNext()) {
            throw new NoSuchElementException();
         } else {
            Object value = KeyValueCollections.this.valueAt(this.cursor, this.offset);
            this.cursor += 1;
            this.canRemove = true;
            return (T)value;
         }
      }

      @Override
      public void remove() {
         if (!this.canRemove) {
            throw new IllegalStateException();
         } else {
            // Steps the cursor back onto the removed slot, because removeAt shifts the following
            // entry into it. Shrinking limit keeps the walk ending at the new size. For example,
            // with size 3, two calls to next leave cursor at 2. remove then deletes index 1 and
            // sets cursor to 1 and limit to 2, so the next call to next reads the entry that was
            // at index 2.
            int index = this.cursor - 1;
            this.cursor = index;
            this.limit -= 1;
            // Clearing canRemove makes a second remove without an intervening next throw, as the
            // Iterator contract requires.
            this.canRemove = false;
            KeyValueCollections.this.removeAt(index);
         }
      }
   }

   /**
    * Serves as both the iterator and the single Map.Entry it hands out. nextEntry advances index
    * and returns this, so an entry is only a view of the current position and changes meaning on
    * the next step. valid is false before the first nextEntry and after remove, and while it is
    * false every entry accessor throws IllegalStateException.
    */
   final class EntryIterator implements Iterator, java.util.Map.Entry<K, V> {
      boolean valid = false;
      int end;
      int index = -1;

      EntryIterator() {
         // end is the last index and hasNext tests index < end. Empty storage gives end -1 and
         // index -1, so iteration never starts.
         this.end = KeyValueCollections.this.sizeOf() - 1;
      }

      public java.util.Map.Entry<K, V> nextEntry() {
         if (!this.hasNext()) {
            throw new NoSuchElementException();
         } else {
            this.index += 1;
            this.valid = true;
            return this;
         }
      }

      @Override
      public boolean equals(Object other) {
         if (!this.valid) {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
         } else {
            boolean isEntry = other instanceof java.util.Map.Entry;
            if (!isEntry) {
               return false;
            } else {
               java.util.Map.Entry entry = (java.util.Map.Entry)other;
               // Compares both the key and the value at the current index, which is the Map.Entry
               // equality rule.
               return ArrayUtils.equal(entry.getKey(), KeyValueCollections.this.valueAt(this.index, 0))
                     && ArrayUtils.equal(entry.getValue(), KeyValueCollections.this.valueAt(this.index, 1));
            }
         }
      }

      @Override
      public K getKey() {
         if (!this.valid) {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
         } else {
            return (K)KeyValueCollections.this.valueAt(this.index, 0);
         }
      }

      @Override
      public V getValue() {
         if (!this.valid) {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
         } else {
            return (V)KeyValueCollections.this.valueAt(this.index, 1);
         }
      }

      @Override
      public boolean hasNext() {
         boolean result;
         if (this.index < this.end) {
            result = true;
         } else {
            result = false;
         }

         return result;
      }

      @Override
      public int hashCode() {
         if (!this.valid) {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
         } else {
            Object key = KeyValueCollections.this.valueAt(this.index, 0);
            Object value = KeyValueCollections.this.valueAt(this.index, 1);
            int keyHash;
            if (key == null) {
               keyHash = 0;
            } else {
               keyHash = key.hashCode();
            }

            int valueHash;
            if (value == null) {
               valueHash = 0;
            } else {
               valueHash = value.hashCode();
            }

            // XOR of the key and value hashes, with null counting as 0, which is the hash
            // Map.Entry specifies. For example, a key hash of 6 and a value hash of 3 give 5.
            return keyHash ^ valueHash;
         }
      }

      @Override
      public Object next() {
         return this.nextEntry();
      }

      @Override
      public void remove() {
         if (!this.valid) {
            throw new IllegalStateException();
         } else {
            // Decrementing index and end together means the next nextEntry lands on the entry that
            // removeAt shifted into this slot, and hasNext still stops at the new last index.
            KeyValueCollections.this.removeAt(this.index);
            --this.index;
            --this.end;
            this.valid = false;
         }
      }

      @Override
      public V setValue(V value) {
         if (!this.valid) {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
         } else {
            return (V)KeyValueCollections.this.setValueAt(this.index, value);
         }
      }

      @Override
      public String toString() {
         // Goes through getKey and getValue, so it also throws when there is no current entry.
         StringBuilder builder = new StringBuilder();
         builder.append(this.getKey());
         builder.append("=");
         builder.append(this.getValue());
         return builder.toString();
      }
   }

   /**
    * Supports reads, clear and bulk add only. add, remove, removeAll, retainAll and both toArray
    * forms throw UnsupportedOperationException.
    */
   final class EntrySetView implements Set {
      public boolean addEntry(java.util.Map.Entry<K, V> entry) {
         throw new UnsupportedOperationException();
      }

      @Override
      public boolean add(Object entry) {
         return this.addEntry((java.util.Map.Entry)entry);
      }

      /**
       * Puts each entry through putEntry and reports a change only if the size differs afterwards.
       * Overwriting the value of a key that is already present leaves the size unchanged, so that
       * case alone returns false. An element that is not a Map.Entry fails the cast with
       * ClassCastException.
       */
      @Override
      public boolean addAll(Collection collection) {
         int oldSize = KeyValueCollections.this.sizeOf();
         Iterator iterator = collection.iterator();

         while(iterator.hasNext()) {
            java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
            KeyValueCollections.this.putEntry((K)entry.getKey(), (V)entry.getValue());
         }

         boolean changed;
         if (oldSize != KeyValueCollections.this.sizeOf()) {
            changed = true;
         } else {
            changed = false;
         }

         return changed;
      }

      @Override
      public void clear() {
         KeyValueCollections.this.clearEntries();
      }

      /**
       * Finds the entry's key, then compares the stored value with the entry's value. A non-entry
       * object, or an entry whose key is present with a different value, is not contained.
       */
      @Override
      public boolean contains(Object other) {
         if (!(other instanceof java.util.Map.Entry)) {
            return false;
         } else {
            java.util.Map.Entry entry = (java.util.Map.Entry)other;
            int index = KeyValueCollections.this.indexOfKey(entry.getKey());
            if (index < 0) {
               return false;
            } else {
               Object storedValue = KeyValueCollections.this.valueAt(index, 1);
               Object value = entry.getValue();
               return ArrayUtils.equal(storedValue, value);
            }
         }
      }

      @Override
      public boolean containsAll(Collection collection) {
         Iterator iterator = collection.iterator();

         // Returns true once the collection is exhausted and false at the first element that
         // contains rejects, so an empty collection gives true.
         do {
            if (!iterator.hasNext()) {
               return true;
            }
         } while(this.contains(iterator.next()));

         return false;
      }

      @Override
      public boolean equals(Object other) {
         return KeyValueCollections.equalsSet(this, other);
      }

      /**
       * Sums key-hash XOR value-hash over all entries, with null counting as 0, which matches the
       * Set hash over Map.Entry hashes. For example, entries with hashes (1, 2) and (4, 4) give 3
       * + 0 = 3.
       */
      @Override
      public int hashCode() {
         int index = KeyValueCollections.this.sizeOf() - 1;
         int hash = 0;

         for(; index >= 0; --index) {
            Object key = KeyValueCollections.this.valueAt(index, 0);
            Object value = KeyValueCollections.this.valueAt(index, 1);
            int keyHash;
            if (key == null) {
               keyHash = 0;
            } else {
               keyHash = key.hashCode();
            }

            int valueHash;
            if (value == null) {
               valueHash = 0;
            } else {
               valueHash = value.hashCode();
            }

            hash += valueHash ^ keyHash;
         }

         return hash;
      }

      @Override
      public boolean isEmpty() {
         boolean result;
         if (KeyValueCollections.this.sizeOf() == 0) {
            result = true;
         } else {
            result = false;
         }

         return result;
      }

      @Override
      public Iterator<java.util.Map.Entry<K, V>> iterator() {
         return KeyValueCollections.this.new EntryIterator();
      }

      @Override
      public boolean remove(Object other) {
         throw new UnsupportedOperationException();
      }

      @Override
      public boolean removeAll(Collection collection) {
         throw new UnsupportedOperationException();
      }

      @Override
      public boolean retainAll(Collection collection) {
         throw new UnsupportedOperationException();
      }

      @Override
      public int size() {
         return KeyValueCollections.this.sizeOf();
      }

      @Override
      public Object[] toArray() {
         throw new UnsupportedOperationException();
      }

      @Override
      public Object[] toArray(Object[] array) {
         throw new UnsupportedOperationException();
      }
   }

   /**
    * A view of the key column. contains and remove use indexOfKey. Bulk containment and removal go
    * through getMap and the static helpers. add and addAll throw.
    */
   final class KeySetView implements Set<K> {
      @Override
      public boolean add(K key) {
         throw new UnsupportedOperationException();
      }

      @Override
      public boolean addAll(Collection<? extends K> collection) {
         throw new UnsupportedOperationException();
      }

      @Override
      public void clear() {
         KeyValueCollections.this.clearEntries();
      }

      @Override
      public boolean contains(Object key) {
         int index = KeyValueCollections.this.indexOfKey(key);
         boolean result;
         if (index >= 0) {
            result = true;
         } else {
            result = false;
         }

         return result;
      }

      @Override
      public boolean containsAll(Collection<?> collection) {
         return KeyValueCollections.containsAllKeys(KeyValueCollections.this.getMap(), collection);
      }

      @Override
      public boolean equals(Object other) {
         return KeyValueCollections.equalsSet(this, other);
      }

      @Override
      public int hashCode() {
         // Sum of the key hashes with null as 0, which is the Set contract hash. For example, keys
         // hashing to 5 and 7 give 12.
         int index = KeyValueCollections.this.sizeOf() - 1;

         int hash;
         for(hash = 0; index >= 0; --index) {
            Object key = KeyValueCollections.this.valueAt(index, 0);
            int keyHash;
            if (key == null) {
               keyHash = 0;
            } else {
               keyHash = key.hashCode();
            }

            hash += keyHash;
         }

         return hash;
      }

      @Override
      public boolean isEmpty() {
         boolean result;
         if (KeyValueCollections.this.sizeOf() == 0) {
            result = true;
         } else {
            result = false;
         }

         return result;
      }

      @Override
      public Iterator<K> iterator() {
         return KeyValueCollections.this.new ArrayIterator<K>(0);
      }

      @Override
      public boolean remove(Object key) {
         int index = KeyValueCollections.this.indexOfKey(key);
         if (index >= 0) {
            KeyValueCollections.this.removeAt(index);
            return true;
         } else {
            return false;
         }
      }

      @Override
      public boolean removeAll(Collection<?> collection) {
         return KeyValueCollections.removeAllKeys(KeyValueCollections.this.getMap(), collection);
      }

      @Override
      public boolean retainAll(Collection<?> collection) {
         return KeyValueCollections.retainAllKeys(KeyValueCollections.this.getMap(), collection);
      }

      @Override
      public int size() {
         return KeyValueCollections.this.sizeOf();
      }

      @Override
      public Object[] toArray() {
         return KeyValueCollections.this.toObjectArray(0);
      }

      @Override
      public <T> T[] toArray(T[] array) {
         return KeyValueCollections.this.toTypedArray(array, 0);
      }
   }

   /**
    * A view of the value column. It is a plain Collection with no equals or hashCode of its own,
    * so it compares by identity.
    */
   final class ValuesCollection implements Collection<V> {
      @Override
      public boolean add(V value) {
         throw new UnsupportedOperationException();
      }

      @Override
      public boolean addAll(Collection<? extends V> collection) {
         throw new UnsupportedOperationException();
      }

      @Override
      public void clear() {
         KeyValueCollections.this.clearEntries();
      }

      @Override
      public boolean contains(Object value) {
         int index = KeyValueCollections.this.indexOfValue(value);
         boolean result;
         if (index >= 0) {
            result = true;
         } else {
            result = false;
         }

         return result;
      }

      @Override
      public boolean containsAll(Collection<?> collection) {
         Iterator iterator = collection.iterator();

         // Uses the same early-exit walk as the entry set, but tests each element against the
         // values through indexOfValue.
         do {
            if (!iterator.hasNext()) {
               return true;
            }
         } while(this.contains(iterator.next()));

         return false;
      }

      @Override
      public boolean isEmpty() {
         boolean result;
         if (KeyValueCollections.this.sizeOf() == 0) {
            result = true;
         } else {
            result = false;
         }

         return result;
      }

      @Override
      public Iterator<V> iterator() {
         return KeyValueCollections.this.new ArrayIterator<V>(1);
      }

      @Override
      public boolean remove(Object value) {
         // indexOfValue yields a single index, so only one entry holding the value is removed even
         // when several entries hold it.
         int index = KeyValueCollections.this.indexOfValue(value);
         if (index >= 0) {
            KeyValueCollections.this.removeAt(index);
            return true;
         } else {
            return false;
         }
      }

      @Override
      public boolean removeAll(Collection<?> collection) {
         int size = KeyValueCollections.this.sizeOf();
         boolean changed = false;

         int index;
         // After removeAt shifts later entries down, index and size step back so the shifted entry
         // at the same index is tested next. For example, values [a, a, b] with collection {a}:
         // index 0 is removed twice, then b stays, and the method returns true.
         for(index = 0; index < size; ++index) {
            if (collection.contains(KeyValueCollections.this.valueAt(index, 1))) {
               KeyValueCollections.this.removeAt(index);
               --index;
               --size;
               changed = true;
            }
         }

         return changed;
      }

      @Override
      public boolean retainAll(Collection<?> collection) {
         int size = KeyValueCollections.this.sizeOf();
         boolean changed = false;

         int index;
         // Uses the same shifting walk as removeAll with the test inverted, so an empty collection
         // removes every entry.
         for(index = 0; index < size; ++index) {
            if (!collection.contains(KeyValueCollections.this.valueAt(index, 1))) {
               KeyValueCollections.this.removeAt(index);
               --index;
               --size;
               changed = true;
            }
         }

         return changed;
      }

      @Override
      public int size() {
         return KeyValueCollections.this.sizeOf();
      }

      @Override
      public Object[] toArray() {
         return KeyValueCollections.this.toObjectArray(1);
      }

      @Override
      public <T> T[] toArray(T[] array) {
         return KeyValueCollections.this.toTypedArray(array, 1);
      }
   }
}
