/*
 * Appends count comma-separated question marks to a builder, e.g. 3 gives ?,?,?; a count of zero
 * or less appends nothing.
 */
package unnamed;

public class SqlPlaceholders {
    public static void appendPlaceholders(StringBuilder stringBuilder, int count) {
        for (int i = 0; i < count; i += 1) {
            stringBuilder.append("?");
            if (i < count - 1)
                stringBuilder.append(",");
        }
    }

    public static StringBuilder newStringBuilder() {
        return new StringBuilder();
    }
}
