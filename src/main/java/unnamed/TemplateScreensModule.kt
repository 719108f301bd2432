/*
 * Registers Dagger Android injectors for template screens, dialogs and the TTS editor, and adds
 * four view models to the app's ViewModel map. Each @ContributesAndroidInjector makes a
 * subcomponent from two modules. The binding module exposes the injected screen as Fragment,
 * FragmentActivity or LifecycleOwner. The view-model module can then ask for those types, as
 * TemplateMenuViewModelModule asks for a Fragment. The map entries are keyed by class, built from
 * the Application and then member-injected.
 */
package unnamed

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.quavetia.stuckyi.presentation.editor.segmentation.SegmentationViewModel
import com.quavetia.stuckyi.presentation.editor.template.TemplateMenuFragment
import com.quavetia.stuckyi.presentation.editor.template.edit.EditViewModelModule
import com.quavetia.stuckyi.presentation.editor.template.edit.EditorTemplateActivity
import com.quavetia.stuckyi.presentation.editor.template.edit.EditorViewModelModule
import com.quavetia.stuckyi.presentation.editor.template.edit.SavedTemplateMainFragment
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateFragment
import com.quavetia.stuckyi.presentation.editor.template.edit.ViewModelModule
import com.quavetia.stuckyi.presentation.editor.template.list.TemplateListFragment
import com.quavetia.stuckyi.presentation.editor.template.list.TemplateListFragmentModule
import com.quavetia.stuckyi.presentation.editor.template.profile.EditorProfileActivity
import com.quavetia.stuckyi.presentation.editor.template.profile.EditorProfileActivityModule
import com.quavetia.stuckyi.presentation.editor.template.profile.EditorProfileFragmentModule
import com.quavetia.stuckyi.presentation.editor.template.profile.EditorTemplateProfileFragment
import com.quavetia.stuckyi.presentation.editor.template.profile.TemplateProfileViewModel
import com.quavetia.stuckyi.presentation.editor.template.tag.TemplateTagFragment
import com.quavetia.stuckyi.presentation.editor.template.tag.TemplateTagModule2
import com.quavetia.stuckyi.presentation.editor.template.tag.TemplateTagViewModel
import com.quavetia.stuckyi.presentation.editor.tts.TtsEditorFragment
import com.quavetia.stuckyi.presentation.editor.tts.TtsModule
import com.quavetia.stuckyi.presentation.editor.tts.TtsViewModel
import com.quavetia.stuckyi.presentation.outlink.OutLinkDialogFragment
import com.quavetia.stuckyi.presentation.outlink.OutLinkModule
import dagger.Binds
import dagger.MembersInjector
import dagger.Module
import dagger.Provides
import dagger.android.ContributesAndroidInjector
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap
import com.quavetia.stuckyi.presentation.editor.template.list.TemplateListViewModel as TemplateChooserListViewModel

/**
 * The injectors of the template screens that TemplateListActivity, TemplateTagActivity and the
 * editor profile open (the template list, the tag page, the maker's profile screen and its
 * activity), and of the text-to-speech editor, each with the module of its own that gives it its
 * view models; and those view models' entries in the app's ViewModel map, made as CoreModule
 * makes the others.
 */
@Module
abstract class TemplateScreensModule {

    /**
     * The binding module listed first gives this subcomponent its Fragment. Any Fragment that
     * TemplateListFragmentModule asks for is therefore this TemplateListFragment.
     */
    @ContributesAndroidInjector(modules = [TemplateListFragmentBinding::class, TemplateListFragmentModule::class])
    abstract fun templateListFragment(): TemplateListFragment

    @ContributesAndroidInjector(modules = [TemplateTagFragmentBinding::class, TemplateTagModule2::class])
    abstract fun templateTagFragment(): TemplateTagFragment

    @ContributesAndroidInjector(modules = [EditorProfileActivityBinding::class, EditorProfileActivityModule::class])
    abstract fun editorProfileActivity(): EditorProfileActivity

    @ContributesAndroidInjector(modules = [EditorTemplateProfileFragmentBinding::class, EditorProfileFragmentModule::class])
    abstract fun editorTemplateProfileFragment(): EditorTemplateProfileFragment

    @ContributesAndroidInjector(modules = [TtsEditorFragmentBinding::class, TtsModule::class])
    abstract fun ttsEditorFragment(): TtsEditorFragment

    @Module
    companion object {

        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(TemplateChooserListViewModel::class)
        fun provideTemplateListViewModel(
            application: Application,
            injector: MembersInjector<TemplateChooserListViewModel>
        ): ViewModel = TemplateChooserListViewModel(application).also(injector::injectMembers)

        /**
         * Same pattern as above. The provider is unscoped, so each request builds a new
         * TemplateTagViewModel.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(TemplateTagViewModel::class)
        fun provideTemplateTagViewModel(application: Application, injector: MembersInjector<TemplateTagViewModel>): ViewModel =
            TemplateTagViewModel(application).also(injector::injectMembers)

        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(TemplateProfileViewModel::class)
        fun provideTemplateProfileViewModel(application: Application, injector: MembersInjector<TemplateProfileViewModel>): ViewModel =
            TemplateProfileViewModel(application).also(injector::injectMembers)

        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(TtsViewModel::class)
        fun provideTtsViewModel(application: Application, injector: MembersInjector<TtsViewModel>): ViewModel =
            TtsViewModel(application).also(injector::injectMembers)
    }

    @Module
    abstract class TemplateListFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: TemplateListFragment): Fragment
    }

    @Module
    abstract class TemplateTagFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: TemplateTagFragment): Fragment
    }

    /**
     * The profile activity is bound as FragmentActivity; this module adds no Fragment binding.
     */
    @Module
    abstract class EditorProfileActivityBinding {
        @Binds
        abstract fun bindActivity(activity: EditorProfileActivity): FragmentActivity
    }

    @Module
    abstract class EditorTemplateProfileFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: EditorTemplateProfileFragment): Fragment
    }

    @Module
    abstract class TtsEditorFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: TtsEditorFragment): Fragment
    }

    // The template editor (EditorTemplateActivity, opened from the template list) and its pages:
    // the saved template page (SavedTemplateMainFragment)
    // and the template menu. TemplateLoader takes the screen itself as its LifecycleOwner.
    @ContributesAndroidInjector(modules = [EditorTemplateActivityBinding::class, EditorViewModelModule::class])
    abstract fun editorTemplateActivity(): EditorTemplateActivity

    /**
     * SavedTemplateMainFragment and TemplateTrimFragment both use ViewModelModule. Each gets its
     * own subcomponent, so the Fragment that module sees is the screen being injected.
     */
    @ContributesAndroidInjector(modules = [SavedTemplateMainFragmentBinding::class, ViewModelModule::class])
    abstract fun savedTemplateMainFragment(): SavedTemplateMainFragment

    // The template page EditorTemplateActivity opens for a stored template.
    @ContributesAndroidInjector(modules = [TemplateFragmentBinding::class, EditViewModelModule::class])
    abstract fun templateFragment(): TemplateFragment

    /**
     * TemplateMenuViewModelModule reads its view models from fragment.requireActivity(), so the
     * menu shares them with other screens of the same activity that use that store.
     */
    @ContributesAndroidInjector(modules = [TemplateMenuFragmentBinding::class, TemplateMenuViewModelModule::class])
    abstract fun templateMenuFragment(): TemplateMenuFragment

    // The creator's out-link dialog a template page opens: the activity's TemplateEditViewModel.
    @ContributesAndroidInjector(modules = [OutLinkDialogFragmentBinding::class, OutLinkModule::class])
    abstract fun outLinkDialogFragment(): OutLinkDialogFragment

    // The media picker a template slot opens (TemplateEditDialogFragment, holding the
    // TemplateVideoLoaderFragment) and the picker's slot row (FolderListFragment): the activity's
    // TemplateEditViewModel and MediaPickerViewModel.
    @ContributesAndroidInjector(modules = [TemplateEditDialogFragmentBinding::class, TemplateEditViewModelModule::class])
    abstract fun templateEditDialogFragment(): TemplateEditDialogFragment

    /**
     * Shares TemplateEditViewModelModule with the edit dialog above. The Fragment binding differs
     * per subcomponent, so each screen resolves to itself.
     */
    @ContributesAndroidInjector(modules = [FolderListFragmentBinding::class, TemplateEditViewModelModule::class])
    abstract fun folderListFragment(): FolderListFragment

    // The slot trim page the template edit screens open over their slot list: the activity's
    // EditorViewModel2 and TemplateEditViewModel.
    @ContributesAndroidInjector(modules = [TemplateTrimFragmentBinding::class, ViewModelModule::class])
    abstract fun templateTrimFragment(): TemplateTrimFragment

    @Module
    abstract class EditorTemplateActivityBinding {
        @Binds
        abstract fun bindActivity(activity: EditorTemplateActivity): FragmentActivity

        /**
         * In this subcomponent, any LifecycleOwner request gets the activity, so observers tied to
         * it last until the activity is destroyed.
         */
        @Binds
        abstract fun bindLifecycleOwner(activity: EditorTemplateActivity): LifecycleOwner
    }

    // ViewModelModule gives this page all its view models but the SegmentationViewModel, which
    // it shares with the template page (EditViewModelModule's, from the activity's store).
    @Module
    abstract class TemplateFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: TemplateFragment): Fragment

        /**
         * The fragment itself is bound here, not its view's lifecycle owner, so observers tied to
         * it outlive the fragment's view.
         */
        @Binds
        abstract fun bindLifecycleOwner(fragment: TemplateFragment): LifecycleOwner
    }

    @Module
    abstract class SavedTemplateMainFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: SavedTemplateMainFragment): Fragment

        @Binds
        abstract fun bindLifecycleOwner(fragment: SavedTemplateMainFragment): LifecycleOwner

        @Module
        companion object {
            /**
             * Delegates to EditViewModelModule's provider with this fragment and factory. This
             * page thus gets its SegmentationViewModel the same way the template page does.
             * ViewModelModule in the same subcomponent must not provide it too, or Dagger reports
             * a duplicate binding.
             */
            @Provides
            @JvmStatic
            fun provideSegmentationViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): SegmentationViewModel =
                EditViewModelModule.provideSegmentationViewModel(fragment, viewModelFactory)
        }
    }

    @Module
    abstract class TemplateEditDialogFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: TemplateEditDialogFragment): Fragment
    }

    @Module
    abstract class FolderListFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: FolderListFragment): Fragment
    }

    /**
     * Binds the trim page as Fragment within its own subcomponent only.
     */
    @Module
    abstract class TemplateTrimFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: TemplateTrimFragment): Fragment
    }

    @Module
    abstract class TemplateMenuFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: TemplateMenuFragment): Fragment
    }

    /**
     * Exposes the out-link dialog as Fragment to the modules of its subcomponent.
     */
    @Module
    abstract class OutLinkDialogFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: OutLinkDialogFragment): Fragment
    }
}
