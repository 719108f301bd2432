/*
 * Contributes entries to Dagger's multibound map from a Class key to a ViewModel, one provider
 * function per model class. The provider functions live in the companion object and run when their
 * map entry is asked for. None carries a scope annotation, so each call builds a fresh instance
 * instead of reusing one. Most entries construct the model with the Application from the graph,
 * then pass it to that class's MembersInjector so its @Inject fields and methods are set before
 * the map returns it. Some entries take no constructor argument, some skip member injection, and
 * one takes a graph dependency in its constructor.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.ViewModel
import com.quavetia.stuckyi.common.view.colorpicker.ColorPickerViewModel
import com.quavetia.stuckyi.presentation.audio.AudioTrimState
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel
import com.quavetia.stuckyi.presentation.audio.AudioFadeEditor
import com.quavetia.stuckyi.presentation.setting.epidemic.EpidemicAccountSettingViewModel
import com.quavetia.stuckyi.presentation.store.itemlist.StoreItemListViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3
import com.quavetia.stuckyi.presentation.viewmodel.StyleViewModel
import com.quavetia.stuckyi.presentation.viewmodel.SplashPopupViewModel
import com.quavetia.stuckyi.presentation.viewmodel.TemplateEditorViewModel
import unnamed.StoreViewModel as BridgeStoreViewModel
import com.quavetia.stuckyi.presentation.setting.SettingViewModel
import com.quavetia.stuckyi.presentation.setting.epidemic.EpidemicViewModel
import com.quavetia.stuckyi.presentation.store.detail.StoreDetailViewModel
import com.quavetia.stuckyi.presentation.store.seeall.StoreSeeAllViewModel
import com.quavetia.stuckyi.presentation.home.HomeViewModel
import com.quavetia.stuckyi.presentation.project.ProjectViewModel
import com.quavetia.stuckyi.presentation.project.ProjectViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.BackgroundViewModel
import com.quavetia.stuckyi.presentation.setting.FeedbackViewModel
import com.quavetia.stuckyi.presentation.cover.CoverEditViewModel
import com.quavetia.stuckyi.presentation.project.SampleProjectViewModel
import com.quavetia.stuckyi.presentation.splash.SplashViewModel
import com.quavetia.stuckyi.presentation.store.StoreViewModel
import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.editor.motion.MotionViewModel
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustViewModel
import com.quavetia.stuckyi.presentation.viewmodel.ResourceViewModel
import com.quavetia.stuckyi.presentation.viewmodel.UndoRedoViewModel
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import com.quavetia.stuckyi.presentation.help.HelpViewModel
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import com.quavetia.stuckyi.presentation.editor.segmentation.SegmentationViewModel
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel
import dagger.MembersInjector
import dagger.Module
import dagger.Provides
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap

/**
 * The ViewModels that ViewModelFactory makes, one map entry per class. Each entry builds its
 * model from the application and fills its @Inject members itself: the screens' modules bind the
 * same classes to the instance kept in the activity's ViewModelStore, which they get through this
 * factory, so an entry that asked the graph for the class would come back to the factory.
 */
@Module
abstract class CoreModule {

    @Module
    companion object {

        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(SplashViewModel::class)
        fun provideSplashViewModel(application: Application, injector: MembersInjector<SplashViewModel>): ViewModel =
            SplashViewModel(application).also(injector::injectMembers)

        /**
         * The return type is ViewModel, not HomeViewModel, so the entry matches the map's value
         * type; callers cast back by the key they asked for.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(HomeViewModel::class)
        fun provideHomeViewModel(application: Application, injector: MembersInjector<HomeViewModel>): ViewModel =
            HomeViewModel(application).also(injector::injectMembers)

        /**
         * There is no scope, so every request for this key builds a new BannerViewModel; keeping
         * one instance is up to whoever holds the result.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(BannerViewModel::class)
        fun provideBannerViewModel(application: Application, injector: MembersInjector<BannerViewModel>): ViewModel =
            BannerViewModel(application).also(injector::injectMembers)

        /**
         * ProjectViewModel and ProjectViewModel2 are separate classes under separate keys, so the
         * two entries sit in the map side by side.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(ProjectViewModel::class)
        fun provideProjectViewModel(application: Application, injector: MembersInjector<ProjectViewModel>): ViewModel =
            ProjectViewModel(application).also(injector::injectMembers)

        /**
         * This entry uses the same two steps as the one above: construct ProjectViewModel2 with
         * the Application, then fill its members.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(ProjectViewModel2::class)
        fun provideProjectViewModel2(application: Application, injector: MembersInjector<ProjectViewModel2>): ViewModel =
            ProjectViewModel2(application).also(injector::injectMembers)

        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(BackgroundViewModel::class)
        fun provideBackgroundViewModel(application: Application, injector: MembersInjector<BackgroundViewModel>): ViewModel =
            BackgroundViewModel(application).also(injector::injectMembers)

        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(FeedbackViewModel::class)
        fun provideFeedbackViewModel(application: Application, injector: MembersInjector<FeedbackViewModel>): ViewModel =
            FeedbackViewModel(application).also(injector::injectMembers)

        /**
         * The key must be the exact class the caller asks for; asking with a subclass or
         * superclass of CoverEditViewModel finds no entry.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(CoverEditViewModel::class)
        fun provideCoverEditViewModel(application: Application, injector: MembersInjector<CoverEditViewModel>): ViewModel =
            CoverEditViewModel(application).also(injector::injectMembers)

        /**
         * SampleProjectViewModel is built with the Application and member-injected before it is
         * handed out.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(SampleProjectViewModel::class)
        fun provideSampleProjectViewModel(application: Application, injector: MembersInjector<SampleProjectViewModel>): ViewModel =
            SampleProjectViewModel(application).also(injector::injectMembers)

        /**
         * SplashPopupViewModel is a different class from SplashViewModel and has its own key and
         * its own instance per call.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(SplashPopupViewModel::class)
        fun provideSplashPopupViewModel(application: Application, injector: MembersInjector<SplashPopupViewModel>): ViewModel =
            SplashPopupViewModel(application).also(injector::injectMembers)

        /**
         * StoreViewModel here is the class imported from presentation.store. The one from this
         * package is imported under the alias BridgeStoreViewModel, so the two keys stay distinct.
         * Dagger rejects two map entries under one key at build time.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(StoreViewModel::class)
        fun provideStoreViewModel(application: Application, injector: MembersInjector<StoreViewModel>): ViewModel =
            StoreViewModel(application).also(injector::injectMembers)

        /**
         * EditorViewModel2 is constructed, then injected; if its constructor throws, injection
         * never runs and the request fails.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(EditorViewModel2::class)
        fun provideEditorViewModel2(application: Application, injector: MembersInjector<EditorViewModel2>): ViewModel =
            EditorViewModel2(application).also(injector::injectMembers)

        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(EditorRatioViewModel::class)
        fun provideEditorRatioViewModel(application: Application): ViewModel = EditorRatioViewModel(application)

        /**
         * MenuViewModel takes the usual Application constructor and then member injection.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(MenuViewModel::class)
        fun provideMenuViewModel(application: Application, injector: MembersInjector<MenuViewModel>): ViewModel =
            MenuViewModel(application).also(injector::injectMembers)

        /**
         * MosaicViewModel is member-injected after construction, so its constructor cannot yet use
         * its injected fields.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(MosaicViewModel::class)
        fun provideMosaicViewModel(application: Application, injector: MembersInjector<MosaicViewModel>): ViewModel =
            MosaicViewModel(application).also(injector::injectMembers)

        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(MotionViewModel::class)
        fun provideMotionViewModel(application: Application): ViewModel = MotionViewModel(application)

        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(EffectAdjustViewModel::class)
        fun provideEffectAdjustViewModel(application: Application, injector: MembersInjector<EffectAdjustViewModel>): ViewModel =
            EffectAdjustViewModel(application).also(injector::injectMembers)

        /**
         * ActivityViewModel comes from the same construct-then-inject steps; a fresh one is built
         * on each call.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(ActivityViewModel::class)
        fun provideActivityViewModel(application: Application, injector: MembersInjector<ActivityViewModel>): ViewModel =
            ActivityViewModel(application).also(injector::injectMembers)

        /**
         * EpidemicPopupViewModel is built with the Application and member-injected.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(EpidemicPopupViewModel::class)
        fun provideEpidemicPopupViewModel(application: Application, injector: MembersInjector<EpidemicPopupViewModel>): ViewModel =
            EpidemicPopupViewModel(application).also(injector::injectMembers)

        /**
         * The only constructor dependency taken from the graph is ExpressionPackManager, which the
         * component must be able to provide or the graph fails to build. No Application is passed
         * and no members are injected.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(AnimationViewModel::class)
        fun provideAnimationViewModel(expressionPackManager: ExpressionPackManager): ViewModel =
            AnimationViewModel(expressionPackManager)

        /**
         * The injected members of ResourceViewModel are set before the model is returned.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(ResourceViewModel::class)
        fun provideResourceViewModel(application: Application, injector: MembersInjector<ResourceViewModel>): ViewModel =
            ResourceViewModel(application).also(injector::injectMembers)

        /**
         * UndoRedoViewModel is constructed with the Application, then member-injected.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(UndoRedoViewModel::class)
        fun provideUndoRedoViewModel(application: Application, injector: MembersInjector<UndoRedoViewModel>): ViewModel =
            UndoRedoViewModel(application).also(injector::injectMembers)

        /**
         * TextEditorViewModel goes through the usual Application constructor and member injection.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(TextEditorViewModel::class)
        fun provideTextEditorViewModel(application: Application, injector: MembersInjector<TextEditorViewModel>): ViewModel =
            TextEditorViewModel(application).also(injector::injectMembers)

        /**
         * TextMenuViewModel is a separate key from TextEditorViewModel, with its own instance.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(TextMenuViewModel::class)
        fun provideTextMenuViewModel(application: Application, injector: MembersInjector<TextMenuViewModel>): ViewModel =
            TextMenuViewModel(application).also(injector::injectMembers)

        /**
         * ColorPickerViewModel is the class imported from common.view.colorpicker; it is built,
         * then injected.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(ColorPickerViewModel::class)
        fun provideColorPickerViewModel(application: Application, injector: MembersInjector<ColorPickerViewModel>): ViewModel =
            ColorPickerViewModel(application).also(injector::injectMembers)

        /**
         * TemplateListViewModel has a no-argument constructor, so anything it needs from the graph
         * arrives only through member injection.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(TemplateListViewModel::class)
        fun provideTemplateListViewModel(injector: MembersInjector<TemplateListViewModel>): ViewModel =
            TemplateListViewModel().also(injector::injectMembers)

        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(SettingViewModel::class)
        fun provideSettingViewModel(application: Application, injector: MembersInjector<SettingViewModel>): ViewModel =
            SettingViewModel(application).also(injector::injectMembers)

        /**
         * StoreSeeAllViewModel is built with the Application and member-injected.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(StoreSeeAllViewModel::class)
        fun provideStoreSeeAllViewModel(application: Application, injector: MembersInjector<StoreSeeAllViewModel>): ViewModel =
            StoreSeeAllViewModel(application).also(injector::injectMembers)

        /**
         * StoreDetailViewModel follows the same construct-then-inject steps as the other store
         * entries.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(StoreDetailViewModel::class)
        fun provideStoreDetailViewModel(application: Application, injector: MembersInjector<StoreDetailViewModel>): ViewModel =
            StoreDetailViewModel(application).also(injector::injectMembers)

        /**
         * BridgeViewModel is the class imported from presentation.bridge; it is built, then
         * injected.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(BridgeViewModel::class)
        fun provideBridgeViewModel(application: Application, injector: MembersInjector<BridgeViewModel>): ViewModel =
            BridgeViewModel(application).also(injector::injectMembers)

        /**
         * AudioTrimState is built with no constructor argument, so its graph dependencies come
         * only from injectMembers.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(AudioTrimState::class)
        fun provideAudioTrimState(injector: MembersInjector<AudioTrimState>): ViewModel =
            AudioTrimState().also(injector::injectMembers)

        /**
         * EpidemicViewModel is keyed apart from EpidemicPopupViewModel and
         * EpidemicAccountSettingViewModel.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(EpidemicViewModel::class)
        fun provideEpidemicViewModel(application: Application, injector: MembersInjector<EpidemicViewModel>): ViewModel =
            EpidemicViewModel(application).also(injector::injectMembers)

        /**
         * StyleViewModel is constructed with the Application, then member-injected.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(StyleViewModel::class)
        fun provideStyleViewModel(application: Application, injector: MembersInjector<StyleViewModel>): ViewModel =
            StyleViewModel(application).also(injector::injectMembers)

        /**
         * AudioFadeEditor, like AudioTrimState, takes no constructor argument and relies on member
         * injection.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(AudioFadeEditor::class)
        fun provideAudioFadeEditor(injector: MembersInjector<AudioFadeEditor>): ViewModel =
            AudioFadeEditor().also(injector::injectMembers)

        /**
         * EditFavoriteViewModel is built with the Application and injected.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(EditFavoriteViewModel::class)
        fun provideEditFavoriteViewModel(application: Application, injector: MembersInjector<EditFavoriteViewModel>): ViewModel =
            EditFavoriteViewModel(application).also(injector::injectMembers)

        /**
         * EditorViewModel3 has its own key, separate from EditorViewModel2's.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(EditorViewModel3::class)
        fun provideEditorViewModel3(application: Application, injector: MembersInjector<EditorViewModel3>): ViewModel =
            EditorViewModel3(application).also(injector::injectMembers)

        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(FavoritePanelViewModel::class)
        fun provideFavoritePanelViewModel(application: Application, injector: MembersInjector<FavoritePanelViewModel>): ViewModel =
            FavoritePanelViewModel(application).also(injector::injectMembers)

        /**
         * EpidemicAccountSettingViewModel goes through the usual Application constructor and
         * injection.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(EpidemicAccountSettingViewModel::class)
        fun provideEpidemicAccountSettingViewModel(application: Application, injector: MembersInjector<EpidemicAccountSettingViewModel>): ViewModel =
            EpidemicAccountSettingViewModel(application).also(injector::injectMembers)

        /**
         * ImageAdjustViewModel is built with the Application and member-injected.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(ImageAdjustViewModel::class)
        fun provideImageAdjustViewModel(application: Application, injector: MembersInjector<ImageAdjustViewModel>): ViewModel =
            ImageAdjustViewModel(application).also(injector::injectMembers)

        /**
         * StoreItemListViewModel comes from the same construct-then-inject steps as the other
         * store entries.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(StoreItemListViewModel::class)
        fun provideStoreItemListViewModel(application: Application, injector: MembersInjector<StoreItemListViewModel>): ViewModel =
            StoreItemListViewModel(application).also(injector::injectMembers)

        /**
         * TemplateEditorViewModel is a different key from TemplateEditViewModel further down.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(TemplateEditorViewModel::class)
        fun provideTemplateEditorViewModel(application: Application, injector: MembersInjector<TemplateEditorViewModel>): ViewModel =
            TemplateEditorViewModel(application).also(injector::injectMembers)

        /**
         * This key is this package's StoreViewModel, reached through the import alias; it is built
         * and injected like the presentation.store one.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(BridgeStoreViewModel::class)
        fun provideBridgeStoreViewModel(application: Application, injector: MembersInjector<BridgeStoreViewModel>): ViewModel =
            BridgeStoreViewModel(application).also(injector::injectMembers)

        /**
         * SoundPickerViewModel is constructed with the Application, then injected.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(SoundPickerViewModel::class)
        fun provideSoundPickerViewModel(application: Application, injector: MembersInjector<SoundPickerViewModel>): ViewModel =
            SoundPickerViewModel(application).also(injector::injectMembers)

        /**
         * StickerTrimViewModel is built with the Application and member-injected.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(StickerTrimViewModel::class)
        fun provideStickerTrimViewModel(application: Application, injector: MembersInjector<StickerTrimViewModel>): ViewModel =
            StickerTrimViewModel(application).also(injector::injectMembers)

        /**
         * StickerViewModel2 is built and injected; a new instance is made per call.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(StickerViewModel2::class)
        fun provideStickerViewModel2(application: Application, injector: MembersInjector<StickerViewModel2>): ViewModel =
            StickerViewModel2(application).also(injector::injectMembers)

        /**
         * SegmentationViewModel goes through the usual Application constructor and member
         * injection.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(SegmentationViewModel::class)
        fun provideSegmentationViewModel(application: Application, injector: MembersInjector<SegmentationViewModel>): ViewModel =
            SegmentationViewModel(application).also(injector::injectMembers)

        /**
         * TemplateEditViewModel is the class imported from editor.template.edit; it is
         * constructed, then injected.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(TemplateEditViewModel::class)
        fun provideTemplateEditViewModel(application: Application, injector: MembersInjector<TemplateEditViewModel>): ViewModel =
            TemplateEditViewModel(application).also(injector::injectMembers)

        /**
         * HelpViewModel has a no-argument constructor; member injection supplies anything else it
         * needs.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(HelpViewModel::class)
        fun provideHelpViewModel(injector: MembersInjector<HelpViewModel>): ViewModel =
            HelpViewModel().also(injector::injectMembers)

        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(FilterViewModel::class)
        fun provideFilterViewModel(application: Application, injector: MembersInjector<FilterViewModel>): ViewModel =
            FilterViewModel(application).also(injector::injectMembers)

        /**
         * PipTrimViewModel is built with the Application and injected.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(PipTrimViewModel::class)
        fun providePipTrimViewModel(application: Application, injector: MembersInjector<PipTrimViewModel>): ViewModel =
            PipTrimViewModel(application).also(injector::injectMembers)

        /**
         * ContentsViewModel is built with no argument and filled only by injectMembers.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(ContentsViewModel::class)
        fun provideContentsViewModel(injector: MembersInjector<ContentsViewModel>): ViewModel =
            ContentsViewModel().also(injector::injectMembers)

        /**
         * VideoLoaderViewModel is constructed, then member-injected.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(VideoLoaderViewModel::class)
        fun provideVideoLoaderViewModel(application: Application, injector: MembersInjector<VideoLoaderViewModel>): ViewModel =
            VideoLoaderViewModel(application).also(injector::injectMembers)

        /**
         * MediaPlayViewModel goes through the usual Application constructor and injection.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(MediaPlayViewModel::class)
        fun provideMediaPlayViewModel(application: Application, injector: MembersInjector<MediaPlayViewModel>): ViewModel =
            MediaPlayViewModel(application).also(injector::injectMembers)

        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(MediaPickerViewModel::class)
        fun provideMediaPickerViewModel(application: Application, injector: MembersInjector<MediaPickerViewModel>): ViewModel =
            MediaPickerViewModel(application).also(injector::injectMembers)

        /**
         * CoverTemplateViewModel has no import, so it is written with its full name from
         * presentation.cover in the key, the injector type and the constructor call.
         */
        @Provides
        @JvmStatic
        @IntoMap
        @ClassKey(com.quavetia.stuckyi.presentation.cover.CoverTemplateViewModel::class)
        fun provideCoverTemplateViewModel(application: Application, injector: MembersInjector<com.quavetia.stuckyi.presentation.cover.CoverTemplateViewModel>): ViewModel =
            com.quavetia.stuckyi.presentation.cover.CoverTemplateViewModel(application).also(injector::injectMembers)
    }
}
