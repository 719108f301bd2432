/*
 * Fills each dependency field of an AudioRepository through its own static method, each one a
 * single assignment on the given instance. injectMembers does nothing, so an instance passed only
 * to it keeps every field unset and never has init run. injectInit calls the repository's init,
 * which sees only the fields set before that call. A later setter call replaces whatever an
 * earlier one stored.
 */
package unnamed;

import com.quavetia.stuckyi.common.downloader.AudioDownloader;
import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;
import com.quavetia.stuckyi.data.local.EpidemicAccountPreferences;
import com.quavetia.stuckyi.data.local.SoundInfoDao;
import com.quavetia.stuckyi.data.local.SoundSfxDao;
import com.quavetia.stuckyi.network.ApiProvider;

import dagger.MembersInjector;

/**
 * Static setters for AudioRepository fields, called by FieldInjectingFactory; injectInit goes
 * after the setters.
 */
public final class AudioRepositoryMembersInjector implements MembersInjector<AudioRepository> {
    /**
     * Calling this alone changes no field of the instance and does not run init.
     */
    @Override
    public void injectMembers(AudioRepository instance) {
        // Members are set through the static methods below.
    }

    public static void injectCommonPrefs(AudioRepository instance, CommonPrefs commonPrefs) {
        instance.commonPrefs = commonPrefs;
    }

    public static void injectApiPrefs(AudioRepository instance, ApiPrefs apiPrefs) {
        instance.apiPrefs = apiPrefs;
    }

    public static void injectAudioDownloader(AudioRepository instance, AudioDownloader audioDownloader) {
        instance.audioDownloader = audioDownloader;
    }

    public static void injectStuckyiApi(AudioRepository instance, StuckyiApi stuckyiApi) {
        instance.stuckyiApi = stuckyiApi;
    }

    public static void injectSoundSfxDao(AudioRepository instance, SoundSfxDao soundSfxDao) {
        instance.soundSfxDao = soundSfxDao;
    }

    public static void injectSoundInfoDao(AudioRepository instance, SoundInfoDao soundInfoDao) {
        instance.soundInfoDao = soundInfoDao;
    }

    public static void injectAnalyticsDispatcher(AudioRepository instance, AnalyticsDispatcher analyticsDispatcher) {
        instance.analyticsDispatcher = analyticsDispatcher;
    }

    /**
     * The parameter is a UserAgentBuilder, stored in the field named stuckyiDeviceInfo.
     */
    public static void injectStuckyiDeviceInfo(AudioRepository instance, UserAgentBuilder stuckyiDeviceInfo) {
        instance.stuckyiDeviceInfo = stuckyiDeviceInfo;
    }

    public static void injectApiProvider(AudioRepository instance, ApiProvider apiProvider) {
        instance.apiProvider = apiProvider;
    }

    public static void injectEpidemicAccountPrefs(AudioRepository instance, EpidemicAccountPreferences epidemicAccountPrefs) {
        instance.epidemicAccountPrefs = epidemicAccountPrefs;
    }

    /**
     * Runs init on the instance as it stands, so any setter still to come has not yet taken effect
     * when init runs.
     */
    public static void injectInit(AudioRepository instance) {
        instance.init();
    }
}
