/*
 * Builds a StickerRepository from nine injected dependencies. The factory keeps one Provider per
 * dependency, and get() hands them all to the static injectInstance. That method constructs an
 * empty repository, asks each provider for its value and assigns it through a
 * StickerRepositoryMembersInjector setter, then calls injectAndInitialize. create() and the
 * constructor are interchangeable ways to obtain the factory. The only order the code fixes is
 * that all nine assignments come before injectAndInitialize.
 */
package unnamed;

import com.quavetia.stuckyi.common.downloader.FileDownloader;
import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;
import com.quavetia.stuckyi.data.local.DebugSettings;
import com.quavetia.stuckyi.data.local.FavoriteDao;
import com.quavetia.stuckyi.data.local.ItemFavoriteDao;
import com.quavetia.stuckyi.data.local.StickerDao;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AccountRepositoryFactory implements Factory<StickerRepository> {
	/**
	 * Providers are stored rather than values, so nothing is resolved until get() runs. Each get()
	 * call asks every provider again; whether that yields a new object depends on how each
	 * provider is bound.
	 */
	private final Provider<StuckyiApi> apiProvider;

	private final Provider<UserAgentBuilder> sessionProvider;

	private final Provider<CommonPrefs> commonPreferencesProvider;

	private final Provider<ApiPrefs> apiPrefsProvider;

	private final Provider<StickerDao> stickerDaoProvider;

	private final Provider<FavoriteDao> favoriteDaoProvider;

	private final Provider<ItemFavoriteDao> itemFavoriteDaoProvider;

	private final Provider<DebugSettings> debugSettingsProvider;

	private final Provider<FileDownloader> downloaderProvider;

	/**
	 * Only stores the nine providers; no provider is called here, so building the factory creates
	 * no dependency.
	 */
	public AccountRepositoryFactory(Provider<StuckyiApi> apiProvider,
			Provider<UserAgentBuilder> sessionProvider,
			Provider<CommonPrefs> commonPreferencesProvider, Provider<ApiPrefs> apiPrefsProvider,
			Provider<StickerDao> stickerDaoProvider,
			Provider<FavoriteDao> favoriteDaoProvider,
			Provider<ItemFavoriteDao> itemFavoriteDaoProvider,
			Provider<DebugSettings> debugSettingsProvider,
			Provider<FileDownloader> downloaderProvider) {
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
		// Each call builds and returns a separate StickerRepository.
		return injectInstance(apiProvider, sessionProvider, commonPreferencesProvider, apiPrefsProvider, stickerDaoProvider, favoriteDaoProvider, itemFavoriteDaoProvider, debugSettingsProvider, downloaderProvider);
	}

	public static AccountRepositoryFactory create(Provider<StuckyiApi> apiProvider,
			Provider<UserAgentBuilder> sessionProvider,
			Provider<CommonPrefs> commonPreferencesProvider, Provider<ApiPrefs> apiPrefsProvider,
			Provider<StickerDao> stickerDaoProvider,
			Provider<FavoriteDao> favoriteDaoProvider,
			Provider<ItemFavoriteDao> itemFavoriteDaoProvider,
			Provider<DebugSettings> debugSettingsProvider,
			Provider<FileDownloader> downloaderProvider) {
		return new AccountRepositoryFactory(apiProvider, sessionProvider, commonPreferencesProvider, apiPrefsProvider, stickerDaoProvider, favoriteDaoProvider, itemFavoriteDaoProvider, debugSettingsProvider, downloaderProvider);
	}

	public static StickerRepository injectInstance(Provider<StuckyiApi> apiProvider,
			Provider<UserAgentBuilder> sessionProvider,
			Provider<CommonPrefs> commonPreferencesProvider, Provider<ApiPrefs> apiPrefsProvider,
			Provider<StickerDao> stickerDaoProvider,
			Provider<FavoriteDao> favoriteDaoProvider,
			Provider<ItemFavoriteDao> itemFavoriteDaoProvider,
			Provider<DebugSettings> debugSettingsProvider,
			Provider<FileDownloader> downloaderProvider) {
		// The dependencies arrive only through the setters below, not through this constructor.
		StickerRepository instance = new StickerRepository();
		// Each provider's get() is called here, one at a time in this order. A provider that
		// throws leaves the repository half-filled, and it is never returned.
		StickerRepositoryMembersInjector.injectApi(instance, apiProvider.get());
		StickerRepositoryMembersInjector.injectUserAgentBuilder(instance, sessionProvider.get());
		StickerRepositoryMembersInjector.injectCommonPreferences(instance, commonPreferencesProvider.get());
		StickerRepositoryMembersInjector.injectApiPrefs(instance, apiPrefsProvider.get());
		StickerRepositoryMembersInjector.injectStickerDao(instance, stickerDaoProvider.get());
		StickerRepositoryMembersInjector.injectFavoriteDao(instance, favoriteDaoProvider.get());
		StickerRepositoryMembersInjector.injectItemFavoriteDao(instance, itemFavoriteDaoProvider.get());
		StickerRepositoryMembersInjector.injectDebugSettings(instance, debugSettingsProvider.get());
		StickerRepositoryMembersInjector.injectFileDownloader(instance, downloaderProvider.get());
		// Runs last, after all nine setters, so it never sees a repository whose dependencies are
		// still being assigned; moving it up would run it before the later setters.
		StickerRepositoryMembersInjector.injectAndInitialize(instance);
		return instance;
	}
}
