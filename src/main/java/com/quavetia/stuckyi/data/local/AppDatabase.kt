/*
 * Room database root in which each abstract method hands out one DAO. Room's generated subclass
 * implements these methods, so table access goes through DAOs obtained from one database instance.
 */
package com.quavetia.stuckyi.data.local

import androidx.room.RoomDatabase

/**
 * Because the class is abstract it cannot be instantiated directly; Room's builder creates the
 * generated subclass that implements each accessor below.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun styleInfoStore(): StyleInfoStore
    abstract fun colorPickerDao(): ColorPickerDao
    abstract fun projectTrimDao(): ProjectTrimDao
    abstract fun templateDao(): TemplateDao
    abstract fun projectDao(): ProjectDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun specialFilterDao(): SpecialFilterDao
    abstract fun bridgeDao(): BridgeDao
    abstract fun bannerDao(): BannerDao
    abstract fun splashDao(): SplashDao
    abstract fun audioTakeHistoryDao(): AudioTakeHistoryDao
    abstract fun stickerDao(): StickerDao
    abstract fun coverTemplateDao(): CoverTemplateDao
    abstract fun storeLinkDao(): StoreLinkDao
    abstract fun effectAdjustDao(): EffectAdjustDao
    abstract fun voiceChangeDao(): VoiceChangeDao
    abstract fun soundSfxDao(): SoundSfxDao
    abstract fun soundInfoDao(): SoundInfoDao
    abstract fun projectCoverDao(): ProjectCoverDao
    abstract fun backgroundImageDao(): BackgroundImageDao
    abstract fun itemFavoriteDao(): ItemFavoriteDao
    abstract fun expressionDao(): ExpressionDao
}
