/*
 * Provides a BackgroundImageDao to Dagger from a DatabaseModule instance and a provider of
 * AppDatabase. get() defers to provideFromProvider, which resolves the database only at that
 * moment and hands it to provideLocalStore. There the module builds the DAO and a null result is
 * rejected.
 */
package unnamed;

import javax.inject.Provider;

import com.quavetia.stuckyi.data.local.AppDatabase;
import com.quavetia.stuckyi.data.local.BackgroundImageDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DatabaseModuleFactory implements Factory<BackgroundImageDao> {
  private final DatabaseModule module;

  private final Provider<AppDatabase> database;

  public DatabaseModuleFactory(DatabaseModule module, Provider<AppDatabase> database) {
    this.module = module;
    this.database = database;
  }

  @Override
  public BackgroundImageDao get() {
    return provideFromProvider(module, database);
  }

  public static DatabaseModuleFactory create(
      DatabaseModule module,
      Provider<AppDatabase> database) {
    return new DatabaseModuleFactory(module, database);
  }

  /** Static provision method to get a {@link BackgroundImageDao} from {@link #get}. */
  public static BackgroundImageDao provideFromProvider(
      DatabaseModule module,
      Provider<AppDatabase> database) {
    return provideLocalStore(module, database.get());
  }

  /**
   * Throws NullPointerException with the fixed message if module.provideBackgroundImageDao returns
   * null; the same module instance serves every call, since it is a final field.
   */
  public static BackgroundImageDao provideLocalStore(DatabaseModule module, AppDatabase database) {
    return Preconditions.checkNotNull(
        module.provideBackgroundImageDao(database), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
