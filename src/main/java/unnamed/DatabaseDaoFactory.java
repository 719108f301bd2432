/*
 * Dagger factory that supplies the banner DAO by passing a database from the provider to the
 * module's provideBannerDao and rejecting a null result. get() goes through provideInstance, which
 * resolves the database, and then through provideDao. The database is resolved again on every
 * call, and nothing is cached here.
 */
package unnamed;

import com.quavetia.stuckyi.data.local.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DatabaseDaoFactory implements Factory<com.quavetia.stuckyi.data.local.BannerDao> {
    private final DatabaseModule module;
    private final Provider<AppDatabase> databaseProvider;

    public DatabaseDaoFactory(DatabaseModule module, Provider<AppDatabase> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    public static DatabaseDaoFactory create(DatabaseModule module, Provider<AppDatabase> databaseProvider) {
        return new DatabaseDaoFactory(module, databaseProvider);
    }

    public static com.quavetia.stuckyi.data.local.BannerDao provideInstance(DatabaseModule module, Provider<AppDatabase> databaseProvider) {
        return provideDao(module, databaseProvider.get());
    }

    public static com.quavetia.stuckyi.data.local.BannerDao provideDao(DatabaseModule module, AppDatabase database) {
        // If the module method returns null, this throws NullPointerException with the message
        // below instead of handing null to the injection site.
        return Preconditions.checkNotNull(module.provideBannerDao(database), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public com.quavetia.stuckyi.data.local.BannerDao get() {
        return provideInstance(this.module, this.databaseProvider);
    }
}
