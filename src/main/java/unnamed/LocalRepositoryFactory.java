/*
 * Dagger factory for BridgeDao. get passes the module and the database provider to
 * provideRepository, which resolves the AppDatabase and asks the module's provideDaoD for the DAO.
 */
package unnamed;

import javax.inject.Provider;
import com.quavetia.stuckyi.data.local.AppDatabase;
import com.quavetia.stuckyi.data.local.BridgeDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LocalRepositoryFactory implements Factory<BridgeDao>
{
    private final DatabaseModule module;
    private final Provider<AppDatabase> databaseProvider;
    
    public LocalRepositoryFactory(final DatabaseModule module, final Provider<AppDatabase> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }
    
    public static LocalRepositoryFactory create(final DatabaseModule module, final Provider<AppDatabase> provider) {
        return new LocalRepositoryFactory(module, provider);
    }
    
    /**
     * Fetches the database from the provider on each call rather than at construction, so the
     * factory obtains AppDatabase only when a BridgeDao is requested.
     */
    public static BridgeDao provideRepository(final DatabaseModule databaseModule, final Provider<AppDatabase> provider) {
        return provideRepositoryFromDatabase(databaseModule, provider.get());
    }
    
    public static BridgeDao provideRepositoryFromDatabase(final DatabaseModule databaseModule, final AppDatabase appDatabase) {
        return Preconditions.checkNotNull(databaseModule.provideDaoD(appDatabase), "Cannot return null from a non-@Nullable @Provides method");
    }
    
    @Override
    public BridgeDao get() {
        return provideRepository(this.module, this.databaseProvider);
    }
}
