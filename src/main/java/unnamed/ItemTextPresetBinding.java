/*
 * Inflates layout vh_text_preset and binds two plain Views and two ImageViews under its
 * ConstraintLayout root. Unlike the other bindings here, it offers only the three-argument
 * inflate. Its root is typed ConstraintLayout, so callers of getRoot need no cast.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for vh_text_preset: a text preset's thumbnail with its download mark and loading spinner.
 */
public final class ItemTextPresetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View layoutDownload;

  @NonNull
  public final View layoutLoading;

  @NonNull
  public final ImageView loadingView;

  @NonNull
  public final ImageView thumbnailView;

  private ItemTextPresetBinding(@NonNull ConstraintLayout rootView, @NonNull View layoutDownload,
      @NonNull View layoutLoading, @NonNull ImageView loadingView,
      @NonNull ImageView thumbnailView) {
    this.rootView = rootView;
    this.layoutDownload = layoutDownload;
    this.layoutLoading = layoutLoading;
    this.loadingView = loadingView;
    this.thumbnailView = thumbnailView;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout, which Java allows since return
   * types are covariant.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextPresetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout must have a ConstraintLayout as its root, because bind casts whatever view it
    // receives.
    View root = inflater.inflate(R.layout.vh_text_preset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextPresetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layout_download;
      View layoutDownload = rootView.findViewById(id);
      if (layoutDownload == null) {
        break missingId;
      }
      id = R.id.layout_loading;
      View layoutLoading = rootView.findViewById(id);
      if (layoutLoading == null) {
        break missingId;
      }
      id = R.id.loading_view;
      ImageView loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }
      id = R.id.thumbnail_view;
      ImageView thumbnailView = rootView.findViewById(id);
      if (thumbnailView == null) {
        break missingId;
      }
      // The cast runs only after all four lookups succeed. A root that is not a ConstraintLayout
      // therefore throws ClassCastException rather than the missing-view NullPointerException,
      // including when bind is called directly on some other view.
      return new ItemTextPresetBinding((ConstraintLayout) rootView, layoutDownload, layoutLoading,
          loadingView, thumbnailView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
