/*
 * Dagger members injector that fills seven fields of an existing TemplateRepository, each from its
 * own Provider. injectMembers resolves every provider on each call and passes each value to a
 * matching static setter. Those setters can also be called directly with a ready value.
 */
package unnamed;

import javax.inject.Provider;

import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;
import com.quavetia.stuckyi.data.local.DebugSettings;
import com.quavetia.stuckyi.data.local.TemplateDao;
import com.quavetia.stuckyi.data.local.TemplatePreferences;

import dagger.MembersInjector;

public final class TemplateRepositoryMembersInjector implements MembersInjector<TemplateRepository> {
    private final Provider<ApiPrefs> apiPrefsProvider;
    private final Provider<CommonPrefs> commonPrefsProvider;
    private final Provider<DebugSettings> debugSettingsProvider;
    private final Provider<StuckyiApi> apiProvider;
    private final Provider<UserAgentBuilder> userAgentBuilderProvider;
    private final Provider<TemplateDao> templateDaoProvider;
    private final Provider<TemplatePreferences> templatePreferencesProvider;

    /**
     * Only stores providers; nothing is resolved until injectMembers runs.
     */
    public TemplateRepositoryMembersInjector(Provider<ApiPrefs> apiPrefsProvider, Provider<CommonPrefs> commonPrefsProvider, Provider<DebugSettings> debugSettingsProvider, Provider<StuckyiApi> apiProvider, Provider<UserAgentBuilder> userAgentBuilderProvider, Provider<TemplateDao> templateDaoProvider, Provider<TemplatePreferences> templatePreferencesProvider) {
        this.apiPrefsProvider = apiPrefsProvider;
        this.commonPrefsProvider = commonPrefsProvider;
        this.debugSettingsProvider = debugSettingsProvider;
        this.apiProvider = apiProvider;
        this.userAgentBuilderProvider = userAgentBuilderProvider;
        this.templateDaoProvider = templateDaoProvider;
        this.templatePreferencesProvider = templatePreferencesProvider;
    }

    /**
     * Assigns fields in the constructor's provider order. A provider that throws leaves every
     * field after it unset.
     */
    @Override
    public void injectMembers(TemplateRepository instance) {
        injectApiPrefs(instance, apiPrefsProvider.get());
        injectCommonPrefs(instance, commonPrefsProvider.get());
        // The DebugSettings value goes into the field named templateLocalStore.
        injectTemplateLocalStore(instance, debugSettingsProvider.get());
        injectApi(instance, apiProvider.get());
        // The UserAgentBuilder value goes into the field named stuckyiDeviceInfo.
        injectStuckyiDeviceInfo(instance, userAgentBuilderProvider.get());
        injectTemplateDao(instance, templateDaoProvider.get());
        injectTemplatePrefs(instance, templatePreferencesProvider.get());
    }

    public static TemplateRepositoryMembersInjector create(Provider<ApiPrefs> apiPrefsProvider, Provider<CommonPrefs> commonPrefsProvider, Provider<DebugSettings> debugSettingsProvider, Provider<StuckyiApi> apiProvider, Provider<UserAgentBuilder> userAgentBuilderProvider, Provider<TemplateDao> templateDaoProvider, Provider<TemplatePreferences> templatePreferencesProvider) {
        return new TemplateRepositoryMembersInjector(apiPrefsProvider, commonPrefsProvider, debugSettingsProvider, apiProvider, userAgentBuilderProvider, templateDaoProvider, templatePreferencesProvider);
    }

    /**
     * Each setter assigns a field of the instance directly, with no null check, so a null value is
     * stored as is.
     */
    public static void injectApiPrefs(TemplateRepository instance, ApiPrefs apiPrefs) {
        instance.apiPrefs = apiPrefs;
    }

    public static void injectCommonPrefs(TemplateRepository instance, CommonPrefs commonPrefs) {
        instance.commonPrefs = commonPrefs;
    }

    public static void injectTemplateLocalStore(TemplateRepository instance, DebugSettings debugSettings) {
        instance.templateLocalStore = debugSettings;
    }

    /**
     * Assigns the field named stuckyiApi.
     */
    public static void injectApi(TemplateRepository instance, StuckyiApi api) {
        instance.stuckyiApi = api;
    }

    public static void injectStuckyiDeviceInfo(TemplateRepository instance, UserAgentBuilder userAgentBuilder) {
        instance.stuckyiDeviceInfo = userAgentBuilder;
    }

    public static void injectTemplateDao(TemplateRepository instance, TemplateDao templateDao) {
        instance.templateDao = templateDao;
    }

    public static void injectTemplatePrefs(TemplateRepository instance, TemplatePreferences templatePreferences) {
        instance.templatePrefs = templatePreferences;
    }
}
