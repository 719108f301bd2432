/*
 * Immutable wrapper around one object with value-based equality: two wrappers are equal when their
 * held objects are equal. The hash code and string form also come from the held object.
 */
package unnamed;

public final class DisplayCutoutWrapper {
    private final Object value;

    private DisplayCutoutWrapper(Object display) {
        this.value = display;
    }

    /**
     * Returns null for a null argument instead of wrapping it. Because the constructor is private,
     * any wrapper made here holds a non-null value.
     */
    static DisplayCutoutWrapper of(Object object) {
        return object == null ? null : new DisplayCutoutWrapper(object);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || DisplayCutoutWrapper.class != obj.getClass()) {
            return false;
        }

        DisplayCutoutWrapper other = (DisplayCutoutWrapper) obj;
        Object availableParamsData = this.value;
        if (availableParamsData == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!availableParamsData.equals(other.value)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        Object availableParamsData = this.value;
        return availableParamsData == null ? 0 : availableParamsData.hashCode();
    }

    public String toString() {
        return "DisplayCutoutCompat{" + this.value + "}";
    }
}
