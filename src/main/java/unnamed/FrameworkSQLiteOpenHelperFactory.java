/*
 * Builds a FrameworkSQLiteOpenHelper from a configuration, passing its context, name, callback and
 * no-backup flag through unchanged.
 */
package unnamed;

public final class FrameworkSQLiteOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {
    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration callback) {
        return new FrameworkSQLiteOpenHelper(callback.context, callback.name, callback.callback, callback.useNoBackupDirectory);
    }
}
