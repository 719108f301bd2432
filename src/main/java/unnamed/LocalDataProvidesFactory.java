/*
 * Dagger factory for SoundSfxDao: get obtains the AppDatabase from its provider and asks
 * DatabaseModule's provideSoundSfxDao to build the DAO. The static methods repeat the same steps
 * without a factory instance, so generated components can call the module directly.
 */
package unnamed;

import javax.inject.Provider;
import com.quavetia.stuckyi.data.local.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LocalDataProvidesFactory implements Factory<com.quavetia.stuckyi.data.local.SoundSfxDao> {
    private final DatabaseModule repository;

    private final Provider<AppDatabase> databaseProvider;

    public LocalDataProvidesFactory(DatabaseModule repository, Provider<AppDatabase> databaseProvider) {
        this.repository = repository;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public com.quavetia.stuckyi.data.local.SoundSfxDao get() {
        // The database provider is queried on every get, so whether callers share one DAO depends
        // on that provider's scope and the module method.
        return provideInstance(repository, databaseProvider);
    }

    public static LocalDataProvidesFactory create(DatabaseModule repository, Provider<AppDatabase> databaseProvider) {
        return new LocalDataProvidesFactory(repository, databaseProvider);
    }

    public static com.quavetia.stuckyi.data.local.SoundSfxDao provideInstance(DatabaseModule instance, Provider<AppDatabase> databaseProvider) {
        return provideLocalData(instance, databaseProvider.get());
    }

    public static com.quavetia.stuckyi.data.local.SoundSfxDao provideLocalData(DatabaseModule instance, AppDatabase database) {
        // A null DAO from the module throws a NullPointerException carrying this message instead
        // of being injected.
        return Preconditions.checkNotNull(instance.provideSoundSfxDao(database), "Cannot return null from a non-@Nullable @Provides method");
    }
}
