package unnamed

import androidx.fragment.app.FragmentActivity
import com.quavetia.stuckyi.presentation.project.ActivityViewModelModule
import com.quavetia.stuckyi.presentation.project.ProjectRenameActivity
import com.quavetia.stuckyi.presentation.setting.DebugSettingActivity
import com.quavetia.stuckyi.presentation.setting.DebugSettingFragment
import dagger.Binds
import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * The injectors of the project rename screen and the debug settings screen (both in the manifest).
 * The rename screen takes its ProjectViewModel2 from its own ViewModelStore (ActivityViewModelModule);
 * the debug settings fragment's members (preferences, repositories, file paths) all stand at the root.
 */
@Module
abstract class ProjectSettingScreensModule {

    @ContributesAndroidInjector(modules = [ProjectRenameActivityBinding::class, ActivityViewModelModule::class])
    abstract fun projectRenameActivity(): ProjectRenameActivity

    @ContributesAndroidInjector
    abstract fun debugSettingActivity(): DebugSettingActivity

    @ContributesAndroidInjector
    abstract fun debugSettingFragment(): DebugSettingFragment

    @Module
    abstract class ProjectRenameActivityBinding {
        @Binds
        abstract fun bindActivity(activity: ProjectRenameActivity): FragmentActivity
    }
}
