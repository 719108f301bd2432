/*
 * Mutable pair of a String key and a Long value, compared by both parts, with booleans stored as 1
 * or 0.
 */
package unnamed;

public class StringLongKey {
    public String key;
    public Long value;

    public StringLongKey(String key, boolean v) {
        // true becomes 1L and false becomes 0L, so ("a", true) equals ("a", 1L).
        this(key, v ? 1 : 0);
    }

    public StringLongKey(String key, long value) {
        this.key = key;
        this.value = value;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StringLongKey)) return false;

        StringLongKey that = (StringLongKey) o;

        // key is dereferenced here and in hashCode, so it must be non-null; value may be null.
        if (!key.equals(that.key)) return false;
        return value != null ? value.equals(that.value) : that.value == null;

    }

    public int hashCode() {
        int result = key.hashCode();
        // The standard 31-multiplier combination keeps hashCode consistent with equals.
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }
}
