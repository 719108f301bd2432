/*
 * Supplies Dagger with API instances built by two provider objects: StickerAdminApi comes from
 * ApiClientProvider, and every other API comes from ApiProvider through a creation method chosen
 * per type. The two StickerAdminApi bindings differ only in their qualifier and in calling
 * createApi versus createSecondaryApi, so an injection point must name "primary" or "secondary" to
 * receive one.
 */
package unnamed

import com.quavetia.stuckyi.data.api.BaiduMusicLogApi
import com.quavetia.stuckyi.data.api.FileDownloadApi
import com.quavetia.stuckyi.data.api.StickerAdminApi
import com.quavetia.stuckyi.data.api.StuckyiApi
import com.quavetia.stuckyi.data.api.VoiceChangeApi
import com.quavetia.stuckyi.feature.cartoon.CartoonApi
import com.quavetia.stuckyi.network.ApiClientProvider
import com.quavetia.stuckyi.network.ApiProvider
import dagger.Module
import dagger.Provides
import javax.inject.Named

@Module
class ApiModule {
    @Provides
    @Named("primary")
    fun provideStickerAdminApi(stickerAdminApiProvider: ApiClientProvider): StickerAdminApi {
        // The !! turns a null result from the provider into a NullPointerException at injection
        // time instead of handing null to the consumer.
        return stickerAdminApiProvider.createApi(StickerAdminApi::class.java)!!
    }

    @Provides
    @Named("secondary")
    fun provideStickerAdminApiVariant(stickerAdminApiProvider: ApiClientProvider): StickerAdminApi {
        return stickerAdminApiProvider.createSecondaryApi(StickerAdminApi::class.java)!!
    }

    @Provides
    fun provideStuckyiApi(apiProvider: ApiProvider): StuckyiApi {
        return apiProvider.createApi(StuckyiApi::class.java)
    }

    @Provides
    fun provideFileDownloadApi(apiProvider: ApiProvider): FileDownloadApi {
        return apiProvider.createFileApi(FileDownloadApi::class.java)
    }

    @Provides
    fun provideBaiduMusicLogApi(apiProvider: ApiProvider): BaiduMusicLogApi {
        return apiProvider.createApi(BaiduMusicLogApi::class.java)
    }

    @Provides
    fun provideCartoonApi(apiProvider: ApiProvider): CartoonApi {
        return apiProvider.createLegacyApi(CartoonApi::class.java)
    }

    @Provides
    fun provideVoiceChangeApi(apiProvider: ApiProvider): VoiceChangeApi {
        return apiProvider.createVoiceApi(VoiceChangeApi::class.java)
    }
}
