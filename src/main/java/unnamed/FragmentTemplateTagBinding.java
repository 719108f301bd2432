/*
 * Binds the fragment_template_tag layout. bind checks four ids under the given root, stops at the
 * first absent one and throws with its resource name; otherwise it wraps the root together with
 * its back button, item list and title view. inflate creates the tree first and then calls bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quavetia.stuckyi.common.view.cutout.CutoutView;
import com.fendezo.vitacn.R;

public final class FragmentTemplateTagBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RecyclerView rvTemplateItems;

  @NonNull
  public final TextView tvTitle;

  private FragmentTemplateTagBinding(@NonNull ConstraintLayout rootView,
      @NonNull CutoutView cutoutView, @NonNull ImageView ivBack,
      @NonNull RecyclerView rvTemplateItems, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.rvTemplateItems = rvTemplateItems;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTemplateTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_template_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTemplateTagBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // cutout_view is checked first, so a tree that lacks it fails here before the other three
      // ids are searched.
      id = R.id.cutout_view;
      CutoutView cutoutView = rootView.findViewById(id);
      if (cutoutView == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.rv_template_items;
      RecyclerView rvTemplateItems = rootView.findViewById(id);
      if (rvTemplateItems == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast only here, after all four lookups have succeeded. A root that is not a
      // ConstraintLayout throws ClassCastException rather than the missing-view error.
      return new FragmentTemplateTagBinding((ConstraintLayout) rootView, cutoutView, ivBack,
          rvTemplateItems, tvTitle);
    }
    // Reached only through a break. id then holds the absent view's id, which is turned into its
    // full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
