package unnamed

import android.app.Application
import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.StuckyiApplication
import dagger.Binds
import dagger.Module
import dagger.Provides

/**
 * The application itself under the types the graph asks for, and the image loader bound to it.
 */
@Module
abstract class AppModule {

    @Binds
    abstract fun bindApplication(application: StuckyiApplication): Application

    @Binds
    abstract fun bindContext(application: Application): Context

    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideRequestManager(context: Context): RequestManager = Glide.with(context)
    }
}
