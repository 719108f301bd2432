/*
 * Declares the application's singleton Dagger component, which combines the listed modules into
 * one graph. Its builder receives the application instance, and build() returns the injector that
 * fills the application's dependencies.
 */
package unnamed

import com.quavetia.stuckyi.StuckyiApplication
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjector
import dagger.android.support.AndroidSupportInjectionModule
import javax.inject.Singleton

@Singleton
@Component(modules = [
    AndroidSupportInjectionModule::class,
    AppProvidesModule::class,
    ComponentModule::class,
    HomeScreensModule::class,
    ProjectSettingScreensModule::class,
    BackgroundPanelScreensModule::class,
    DialogScreensModule::class,
    PickMediaScreenModule::class,
    AppModule::class,
    FeatureModule::class,
    EmptyBindingModule::class,
    DatabaseModule::class,
    NetworkModule::class,
    TemplateScreensModule::class,
    ApiModule::class,
    CoreModule::class,
    AppDaggerModule::class,
])
/**
 * Overriding inject pins the injection target to StuckyiApplication.
 */
interface AppComponent : AndroidInjector<StuckyiApplication> {
    override fun inject(application: StuckyiApplication)

    @Component.Builder
    interface Builder {
        // Makes this exact application object available to every binding that depends on
        // StuckyiApplication; Dagger requires this call before build().
        @BindsInstance
        fun application(application: StuckyiApplication): Builder

        fun build(): AppComponent
    }
}
