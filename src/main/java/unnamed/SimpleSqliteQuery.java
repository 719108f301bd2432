/*
 * Query holding SQL text and optional positional arguments. bindTo walks the arguments in order
 * and binds each to a SQLiteStatement according to its Java type.
 */
package unnamed;

public final class SimpleSqliteQuery implements SupportQuery
{
    private final String sql;
    private final Object[] bindArgs;

    public SimpleSqliteQuery(final String s) {
        // Same as passing null arguments, so bindTo binds nothing.
        this(s, null);
    }

    public SimpleSqliteQuery(final String sql, final Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    /**
     * Float widens to double, so 0.1f is bound as 0.10000000149011612. Integer, Short and Byte
     * widen to long, and Boolean binds as 1 or 0, so true at position 2 becomes bindLong(2, 1).
     * Any other type, such as Character, throws IllegalArgumentException naming the value and its
     * position.
     */
    private static void bind(final SQLiteStatement sqLiteStatement, final int index, final Object o) {
        if (o == null) {
            sqLiteStatement.bindNull(index);
        }
        else if (o instanceof byte[]) {
            sqLiteStatement.bindBlob(index, (byte[]) o);
        }
        else if (o instanceof Float) {
            sqLiteStatement.bindDouble(index, ((Float) o).floatValue());
        }
        else if (o instanceof Double) {
            sqLiteStatement.bindDouble(index, (Double) o);
        }
        else if (o instanceof Long) {
            sqLiteStatement.bindLong(index, (Long) o);
        }
        else if (o instanceof Integer) {
            sqLiteStatement.bindLong(index, ((Integer) o).intValue());
        }
        else if (o instanceof Short) {
            sqLiteStatement.bindLong(index, ((Short) o).shortValue());
        }
        else if (o instanceof Byte) {
            sqLiteStatement.bindLong(index, ((Byte) o).byteValue());
        }
        else if (o instanceof String) {
            sqLiteStatement.bindString(index, (String) o);
        }
        else {
            if (!(o instanceof Boolean)) {
                throw new IllegalArgumentException("Cannot bind " + o + " at index " + index
                        + " Supported types: null, byte[], float, double, long, int, short, byte, string");
            }
            sqLiteStatement.bindLong(index, ((Boolean) o).booleanValue() ? 1L : 0L);
        }
    }

    public static void bindAll(final SQLiteStatement sqLiteStatement, final Object[] array) {
        // A null array binds nothing, and so does an empty one; the statement keeps whatever it
        // already had.
        if (array == null) {
            return;
        }
        final int length = array.length;
        int i = 0;
        // If a bind throws partway through, the earlier arguments stay bound.
        while (i < length) {
            final Object o = array[i];
            i++;
            // bind indices are 1-based
            bind(sqLiteStatement, i, o);
        }
    }

    @Override
    public String getSql() {
        return this.sql;
    }

    @Override
    public void bindTo(final SQLiteStatement sqLiteStatement) {
        bindAll(sqLiteStatement, this.bindArgs);
    }
}
