package unnamed;

import com.quavetia.stuckyi.common.downloader.FileDownloader;
import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPreferences;
import com.quavetia.stuckyi.data.local.DebugSettings;
import com.quavetia.stuckyi.data.local.FavoriteDao;
import com.quavetia.stuckyi.data.local.ItemFavoriteDao;
import com.quavetia.stuckyi.data.local.StickerDao;

import dagger.internal.Factory;

/**
 * Despite its name, this factory builds StickerRepository instances, and each get() creates a new
 * one.
 */
public final class AccountRepositoryFactory implements Factory<StickerRepository> {
	private final et5<StuckyiApi> apiProvider;

	private final et5<UserAgentBuilder> sessionProvider;

	private final et5<CommonPreferences> commonPreferencesProvider;

	private final et5<ApiPrefs> apiPrefsProvider;

	private final et5<StickerDao> stickerDaoProvider;

	private final et5<FavoriteDao> favoriteDaoProvider;

	private final et5<ItemFavoriteDao> itemFavoriteDaoProvider;

	private final et5<DebugSettings> debugSettingsProvider;

	private final et5<FileDownloader> downloaderProvider;

	/**
	 * Keeps the providers unresolved; nothing is fetched until get().
	 */
	public AccountRepositoryFactory(et5<StuckyiApi> apiProvider,
			et5<UserAgentBuilder> sessionProvider,
			et5<CommonPreferences> commonPreferencesProvider, et5<ApiPrefs> apiPrefsProvider,
			et5<StickerDao> stickerDaoProvider,
			et5<FavoriteDao> favoriteDaoProvider,
			et5<ItemFavoriteDao> itemFavoriteDaoProvider,
			et5<DebugSettings> debugSettingsProvider,
			et5<FileDownloader> downloaderProvider) {
		this.apiProvider = apiProvider;
		this.sessionProvider = sessionProvider;
		this.commonPreferencesProvider = commonPreferencesProvider;
		this.apiPrefsProvider = apiPrefsProvider;
		this.stickerDaoProvider = stickerDaoProvider;
		this.favoriteDaoProvider = favoriteDaoProvider;
		this.itemFavoriteDaoProvider = itemFavoriteDaoProvider;
		this.debugSettingsProvider = debugSettingsProvider;
		this.downloaderProvider = downloaderProvider;
	}

	@Override
	public StickerRepository get() {
		return injectInstance(apiProvider, sessionProvider, commonPreferencesProvider, apiPrefsProvider, stickerDaoProvider, favoriteDaoProvider, itemFavoriteDaoProvider, debugSettingsProvider, downloaderProvider);
	}

	public static AccountRepositoryFactory create(et5<StuckyiApi> apiProvider,
			et5<UserAgentBuilder> sessionProvider,
			et5<CommonPreferences> commonPreferencesProvider, et5<ApiPrefs> apiPrefsProvider,
			et5<StickerDao> stickerDaoProvider,
			et5<FavoriteDao> favoriteDaoProvider,
			et5<ItemFavoriteDao> itemFavoriteDaoProvider,
			et5<DebugSettings> debugSettingsProvider,
			et5<FileDownloader> downloaderProvider) {
		// Only stores the providers, so creating the factory has no side effects.
		return new AccountRepositoryFactory(apiProvider, sessionProvider, commonPreferencesProvider, apiPrefsProvider, stickerDaoProvider, favoriteDaoProvider, itemFavoriteDaoProvider, debugSettingsProvider, downloaderProvider);
	}

	public static StickerRepository injectInstance(et5<StuckyiApi> apiProvider,
			et5<UserAgentBuilder> sessionProvider,
			et5<CommonPreferences> commonPreferencesProvider, et5<ApiPrefs> apiPrefsProvider,
			et5<StickerDao> stickerDaoProvider,
			et5<FavoriteDao> favoriteDaoProvider,
			et5<ItemFavoriteDao> itemFavoriteDaoProvider,
			et5<DebugSettings> debugSettingsProvider,
			et5<FileDownloader> downloaderProvider) {
		// Built with the no-arg constructor, then each dependency is set through the members
		// injector.
		StickerRepository instance = new StickerRepository();
		StickerRepositoryMembersInjector.injectApi(instance, apiProvider.get());
		// sessionProvider supplies the UserAgentBuilder.
		StickerRepositoryMembersInjector.injectUserAgentBuilder(instance, sessionProvider.get());
		StickerRepositoryMembersInjector.injectCommonPreferences(instance, commonPreferencesProvider.get());
		StickerRepositoryMembersInjector.injectApiPrefs(instance, apiPrefsProvider.get());
		StickerRepositoryMembersInjector.injectStickerDao(instance, stickerDaoProvider.get());
		StickerRepositoryMembersInjector.injectFavoriteDao(instance, favoriteDaoProvider.get());
		StickerRepositoryMembersInjector.injectItemFavoriteDao(instance, itemFavoriteDaoProvider.get());
		StickerRepositoryMembersInjector.injectDebugSettings(instance, debugSettingsProvider.get());
		StickerRepositoryMembersInjector.injectFileDownloader(instance, downloaderProvider.get());
		// Kept after all nine field injections, so any work it starts can see every dependency
		// already set.
		StickerRepositoryMembersInjector.injectAndInitialize(instance);
		return instance;
	}
}
