package unnamed

import androidx.sqlite.db.SupportSQLiteDatabase

object TableRebuilder {
    // Keys of columns are column definitions; values are the expressions that fill them from the old table (null: not copied).
    fun rebuildTable(db: SupportSQLiteDatabase, tableName: String, columns: Map<String, String?>, primaryKeys: List<String>) {
        // The copy gets a "_temp" suffix so the old table stays readable while the INSERT below
        // fills the new one.
        db.execSQL(StringBuilder().apply {
            append("CREATE TABLE ")
            append(tableName)
            append("_temp (")
            append(columns.entries.map { it.key }.joinToString())
            append(", PRIMARY KEY(")
            append(primaryKeys.joinToString())
            append("))")
        }.toString())

        // Only columns with a source expression are copied. The others take their default or NULL
        // in the new table.
        val currentColumnsWithoutNullDefault = LinkedHashMap<String, String?>()
        for ((key, value) in columns) {
            if (value != null) {
                currentColumnsWithoutNullDefault[key] = value
            }
        }

        db.execSQL(StringBuilder().apply {
            append("INSERT INTO ")
            append(tableName)
            append("_temp (")
            // A definition like "id INTEGER NOT NULL" yields the bare column name "id".
            append(currentColumnsWithoutNullDefault.entries.map { it.key.substringBefore(' ') }.joinToString())
            append(") SELECT ")
            append(currentColumnsWithoutNullDefault.entries.map { it.value }.joinToString())
            append(" FROM ")
            append(tableName)
        }.toString())

        // The old table must be dropped first so that its name is free for the rename.
        db.execSQL("DROP TABLE $tableName")

        db.execSQL("ALTER TABLE ${tableName}_temp RENAME TO $tableName")
    }
}

/**
 * A column for TableRebuilder.rebuildTable: the column definition paired with the column it is
 * copied from, which is the definition's first word ("id INTEGER NOT NULL" -> "id").
 */
fun String.fromDefinition(): Pair<String, String?> = this to substringBefore(' ')
