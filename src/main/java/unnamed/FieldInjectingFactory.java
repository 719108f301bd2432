/*
 * Dagger factory that builds an AudioRepository with its no-argument constructor, fills ten
 * dependencies through AudioRepositoryMembersInjector's static setters, then runs its init step.
 * get() hands the stored providers to newInstance, which resolves each of them once per call.
 * Field and parameter names do not match the types they supply, so the wiring is fixed only by the
 * shared positional order of the constructor, create and newInstance.
 */
package unnamed;

import javax.inject.Provider;
import com.quavetia.stuckyi.common.downloader.AudioDownloader;
import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;
import com.quavetia.stuckyi.data.local.EpidemicAccountPreferences;
import com.quavetia.stuckyi.data.local.SoundInfoDao;
import com.quavetia.stuckyi.data.local.SoundSfxDao;
import com.quavetia.stuckyi.network.ApiProvider;

import dagger.internal.Factory;

public final class FieldInjectingFactory implements Factory<AudioRepository> {
    private final Provider<CommonPrefs> storeProvider;

    private final Provider<ApiPrefs> cacheProvider;

    private final Provider<AudioDownloader> downloaderProvider;

    private final Provider<StuckyiApi> apiProvider;

    /**
     * sessionProvider supplies the SoundSfxDao and userProvider the SoundInfoDao. Read the type
     * rather than the name when wiring.
     */
    private final Provider<SoundSfxDao> sessionProvider;

    private final Provider<SoundInfoDao> userProvider;

    private final Provider<AnalyticsDispatcher> resourceProvider;

    /**
     * Supplies the UserAgentBuilder that newInstance passes to injectStuckyiDeviceInfo.
     */
    private final Provider<UserAgentBuilder> settingsProvider;

    private final Provider<ApiProvider> networkProvider;

    private final Provider<EpidemicAccountPreferences> preferenceProvider;

    /**
     * Only stores the providers. No dependency is resolved until get() is called.
     */
    public FieldInjectingFactory(Provider<CommonPrefs> storeProvider, 
            Provider<ApiPrefs> cacheProvider, Provider<AudioDownloader> downloaderProvider, 
            Provider<StuckyiApi> apiProvider, Provider<SoundSfxDao> sessionProvider, 
            Provider<SoundInfoDao> userProvider, Provider<AnalyticsDispatcher> resourceProvider, 
            Provider<UserAgentBuilder> settingsProvider, Provider<ApiProvider> networkProvider, 
            Provider<EpidemicAccountPreferences> preferenceProvider) {
        this.storeProvider = storeProvider;
        this.cacheProvider = cacheProvider;
        this.downloaderProvider = downloaderProvider;
        this.apiProvider = apiProvider;
        this.sessionProvider = sessionProvider;
        this.userProvider = userProvider;
        this.resourceProvider = resourceProvider;
        this.settingsProvider = settingsProvider;
        this.networkProvider = networkProvider;
        this.preferenceProvider = preferenceProvider;
    }

    public static FieldInjectingFactory create(Provider<CommonPrefs> storeProvider, 
            Provider<ApiPrefs> cacheProvider, Provider<AudioDownloader> downloaderProvider, 
            Provider<StuckyiApi> apiProvider, Provider<SoundSfxDao> sessionProvider, 
            Provider<SoundInfoDao> userProvider, Provider<AnalyticsDispatcher> resourceProvider, 
            Provider<UserAgentBuilder> settingsProvider, Provider<ApiProvider> networkProvider, 
            Provider<EpidemicAccountPreferences> preferenceProvider) {
        return new FieldInjectingFactory(storeProvider, cacheProvider, downloaderProvider, apiProvider, sessionProvider, userProvider, resourceProvider, settingsProvider, networkProvider, preferenceProvider);
    }

    /**
     * Takes providers instead of resolved values and calls get() on each one here, so every call
     * creates a new repository and resolves each dependency again.
     */
    public static AudioRepository newInstance(Provider<CommonPrefs> storeProvider, Provider<ApiPrefs> cacheProvider, Provider<AudioDownloader> downloaderProvider, Provider<StuckyiApi> apiProvider, Provider<SoundSfxDao> sessionProvider, Provider<SoundInfoDao> userProvider, Provider<AnalyticsDispatcher> resourceProvider, Provider<UserAgentBuilder> settingsProvider, Provider<ApiProvider> networkProvider, Provider<EpidemicAccountPreferences> preferenceProvider) {
        AudioRepository xr = new AudioRepository();
        AudioRepositoryMembersInjector.injectCommonPrefs(xr, storeProvider.get());
        AudioRepositoryMembersInjector.injectApiPrefs(xr, cacheProvider.get());
        AudioRepositoryMembersInjector.injectAudioDownloader(xr, downloaderProvider.get());
        AudioRepositoryMembersInjector.injectStuckyiApi(xr, apiProvider.get());
        AudioRepositoryMembersInjector.injectSoundSfxDao(xr, sessionProvider.get());
        AudioRepositoryMembersInjector.injectSoundInfoDao(xr, userProvider.get());
        AudioRepositoryMembersInjector.injectAnalyticsDispatcher(xr, resourceProvider.get());
        AudioRepositoryMembersInjector.injectStuckyiDeviceInfo(xr, settingsProvider.get());
        AudioRepositoryMembersInjector.injectApiProvider(xr, networkProvider.get());
        AudioRepositoryMembersInjector.injectEpidemicAccountPrefs(xr, preferenceProvider.get());
        // init runs after all ten setters, so any field it reads is already assigned. Moving it
        // above a setter would change what it sees.
        AudioRepositoryMembersInjector.injectInit(xr);
        return xr;
    }

    @Override
    public AudioRepository get() {
        // Nothing is cached at this level. Any single-instance behaviour has to come from whatever
        // provider wraps this factory.
        return newInstance(storeProvider, cacheProvider, downloaderProvider, apiProvider, sessionProvider, userProvider, resourceProvider, settingsProvider, networkProvider, preferenceProvider);
    }
}
