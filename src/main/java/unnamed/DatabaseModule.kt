/*
 * Builds one Room database for the app component and exposes each of its DAOs through Dagger.
 * provideAppDatabase asks a MigrationRunner for migrations and registers them when any are
 * returned. provideCommonMigrationHelper builds that MigrationRunner around AppMigrations. Every
 * DAO provider takes the singleton AppDatabase, so all DAOs read and write the same database file.
 * The DAO providers carry no scope, so each injection calls the database accessor again rather
 * than reusing a DAO cached here.
 */
package unnamed

import android.app.Application
import androidx.room.Room
import com.quavetia.stuckyi.data.local.AppDatabase
import com.quavetia.stuckyi.data.local.AudioTakeHistoryDao
import com.quavetia.stuckyi.data.local.BackgroundImageDao
import com.quavetia.stuckyi.data.local.BannerDao
import com.quavetia.stuckyi.data.local.BridgeDao
import com.quavetia.stuckyi.data.local.ColorPickerDao
import com.quavetia.stuckyi.data.local.CoverTemplateDao
import com.quavetia.stuckyi.data.local.EffectAdjustDao
import com.quavetia.stuckyi.data.local.ExpressionDao
import com.quavetia.stuckyi.data.local.FavoriteDao
import com.quavetia.stuckyi.data.local.ItemFavoriteDao
import com.quavetia.stuckyi.data.local.ProjectCoverDao
import com.quavetia.stuckyi.data.local.ProjectDao
import com.quavetia.stuckyi.data.local.ProjectTrimDao
import com.quavetia.stuckyi.data.local.SoundInfoDao
import com.quavetia.stuckyi.data.local.SoundSfxDao
import com.quavetia.stuckyi.data.local.SpecialFilterDao
import com.quavetia.stuckyi.data.local.SplashDao
import com.quavetia.stuckyi.data.local.StickerDao
import com.quavetia.stuckyi.data.local.StoreLinkDao
import com.quavetia.stuckyi.data.local.StyleInfoStore
import com.quavetia.stuckyi.data.local.TemplateDao
import com.quavetia.stuckyi.data.local.VoiceChangeDao
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class DatabaseModule {
    @Provides
    @Singleton // one database, so a write through one repository reaches the others' observed queries
    fun provideAppDatabase(context: Application, commonMigrationHelper: MigrationRunner): AppDatabase {
        // getMigrationItems may return null. A non-null list is spread into addMigrations, and an
        // empty list registers nothing, which ends the same way as the null branch. No destructive
        // fallback is configured, so if no migration covers an installed schema version, Room
        // fails when it opens the database at a newer version.
        commonMigrationHelper.getMigrationItems()?.let {
            return Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java, "stuckyi"
            ).addMigrations(*it.toTypedArray()).build()
        } ?: run {
            // When getMigrationItems returns null, the elvis falls through to this build, which
            // adds no migrations at all.
            return Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java, "stuckyi"
            ).build()
        }
    }

    /**
     * This provider and the others below only return the DAO that the database generates, and they
     * differ only in type. A new DAO needs both an accessor on AppDatabase and a matching provider
     * here.
     */
    @Provides
    fun provideAudioTakeHistoryDao(database: AppDatabase): AudioTakeHistoryDao {
        return database.audioTakeHistoryDao()
    }

    @Provides
    fun provideBackgroundImageDao(database: AppDatabase): BackgroundImageDao {
        return database.backgroundImageDao()
    }

    @Provides
    fun provideBannerDao(database: AppDatabase): BannerDao {
        return database.bannerDao()
    }

    @Provides
    fun provideBridgeDao(database: AppDatabase): BridgeDao {
        return database.bridgeDao()
    }

    @Provides
    fun provideColorPickerDao(database: AppDatabase): ColorPickerDao {
        return database.colorPickerDao()
    }

    @Provides
    fun provideProjectCoverDao(database: AppDatabase): ProjectCoverDao {
        return database.projectCoverDao()
    }

    @Provides
    fun provideCoverTemplateDao(database: AppDatabase): CoverTemplateDao {
        return database.coverTemplateDao()
    }

    @Provides
    fun provideEffectAdjustDao(database: AppDatabase): EffectAdjustDao {
        return database.effectAdjustDao()
    }

    @Provides
    fun provideExpressionDao(database: AppDatabase): ExpressionDao {
        return database.expressionDao()
    }

    @Provides
    fun provideFavoriteDao(database: AppDatabase): FavoriteDao {
        return database.favoriteDao()
    }

    @Provides
    fun provideSpecialFilterDao(database: AppDatabase): SpecialFilterDao {
        return database.specialFilterDao()
    }

    @Provides
    fun provideItemFavoriteDao(database: AppDatabase): ItemFavoriteDao {
        return database.itemFavoriteDao()
    }

    /**
     * This provider is unscoped, so each request builds a new MigrationRunner. Here its consumer
     * is provideAppDatabase, which is a singleton and so runs once per component.
     */
    @Provides
    fun provideCommonMigrationHelper(): MigrationRunner {
        return MigrationRunner(AppMigrations())
    }

    @Provides
    fun provideProjectDao(database: AppDatabase): ProjectDao {
        return database.projectDao()
    }

    @Provides
    fun provideProjectTrimDao(database: AppDatabase): ProjectTrimDao {
        return database.projectTrimDao()
    }

    @Provides
    fun provideSoundSfxDao(database: AppDatabase): SoundSfxDao {
        return database.soundSfxDao()
    }

    @Provides
    fun provideSoundInfoDao(database: AppDatabase): SoundInfoDao {
        return database.soundInfoDao()
    }

    @Provides
    fun provideSplashDao(database: AppDatabase): SplashDao {
        return database.splashDao()
    }

    @Provides
    fun provideStickerDao(database: AppDatabase): StickerDao {
        return database.stickerDao()
    }

    @Provides
    fun provideStoreLinkDao(database: AppDatabase): StoreLinkDao {
        return database.storeLinkDao()
    }

    /**
     * StyleInfoStore is obtained from the database in the same way as the DAOs above, even though
     * its type name differs.
     */
    @Provides
    fun provideStyleInfoStore(database: AppDatabase): StyleInfoStore {
        return database.styleInfoStore()
    }

    @Provides
    fun provideTemplateDao(database: AppDatabase): TemplateDao {
        return database.templateDao()
    }

    @Provides
    fun provideVoiceChangeDao(database: AppDatabase): VoiceChangeDao {
        return database.voiceChangeDao()
    }
}
