package unnamed;

import com.quavetia.plugin.media.codec.common.VideoThumbnailCache;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel;
import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

/**
 * Each static method writes one field directly onto the fragment, with no null check. The fields
 * therefore need at least package access, and they stay unset until these methods run. The
 * fragment must not read them before injection.
 */
public final class FragmentMembersInjector implements MembersInjector<FilterEditorFragment> {
  public static void injectAnalyticsExecutor(FilterEditorFragment instance,
      AnalyticsDispatcher analyticsExecutor) {
    instance.analyticsExecutor = analyticsExecutor;
  }

  public static void injectDisplayHelper(FilterEditorFragment instance,
      DimensionConverter displayHelper) {
    instance.displayHelper = displayHelper;
  }

  public static void injectFilterViewModel(FilterEditorFragment instance,
      FilterViewModel filterViewModel) {
    instance.filterViewModel = filterViewModel;
  }

  public static void injectFrameThumbnailProvider(FilterEditorFragment instance,
      VideoThumbnailCache frameThumbnailProvider) {
    instance.frameThumbnailProvider = frameThumbnailProvider;
  }

  public static void injectMediaViewModel(FilterEditorFragment instance,
      EditorViewModel2 mediaViewModel) {
    instance.mediaViewModel = mediaViewModel;
  }

  public static void injectPipViewModel(FilterEditorFragment instance,
      PipTrimViewModel pipViewModel) {
    instance.pipViewModel = pipViewModel;
  }

  public static void injectRequestManager(FilterEditorFragment instance,
      RequestManager requestManager) {
    instance.requestManager = requestManager;
  }

  public static void injectSchemeDispatcher(FilterEditorFragment instance,
      SchemeRouter2 schemeDispatcher) {
    instance.schemeDispatcher = schemeDispatcher;
  }
}
