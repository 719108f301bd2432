/*
 * View binding for the fragment_voice_changer layout. inflate inflates without attaching, adds the
 * root to parent on request, and then calls bind. bind looks up eight children by id in order and
 * throws a NullPointerException naming the first one missing. Six of them are exposed as fields,
 * and several field names differ from their ids: allApplyView comes from cv_all_apply, confirmBar
 * from cv_confirm_bar and noneImage from iv_none. cl_contents_area and iv_gradient are required
 * but not kept.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quavetia.stuckyi.common.view.AllApplyView;
import com.quavetia.stuckyi.common.view.TitleBar;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class FragmentVoiceChangerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AllApplyView allApplyView;

  @NonNull
  public final TitleBar confirmBar;

  @NonNull
  public final ImageView noneImage;

  @NonNull
  public final RecyclerView rvCategoryList;

  @NonNull
  public final RecyclerView rvContentsList;

  @NonNull
  public final View viewExpandDummy;

  /**
   * The constructor is private and only bind calls it. clContentsArea and ivGradient are accepted
   * but not assigned.
   */
  private FragmentVoiceChangerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clContentsArea, @NonNull AllApplyView allApplyView,
      @NonNull TitleBar confirmBar, @NonNull ImageView ivGradient, @NonNull ImageView noneImage,
      @NonNull RecyclerView rvCategoryList, @NonNull RecyclerView rvContentsList,
      @NonNull View viewExpandDummy) {
    this.rootView = rootView;
    this.allApplyView = allApplyView;
    this.confirmBar = confirmBar;
    this.noneImage = noneImage;
    this.rvCategoryList = rvCategoryList;
    this.rvContentsList = rvContentsList;
    this.viewExpandDummy = viewExpandDummy;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVoiceChangerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added explicitly, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_voice_changer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVoiceChangerBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    // Each break exits here with id left at the failed lookup. The return runs only after all
    // eight ids are found.
    missingId: {
      id = R.id.cl_contents_area;
      ConstraintLayout clContentsArea = rootView.findViewById(id);
      if (clContentsArea == null) {
        break missingId;
      }

      // The cv_all_apply id supplies the allApplyView field.
      id = R.id.cv_all_apply;
      AllApplyView allApplyView = rootView.findViewById(id);
      if (allApplyView == null) {
        break missingId;
      }

      // The cv_confirm_bar id supplies the TitleBar exposed as confirmBar.
      id = R.id.cv_confirm_bar;
      TitleBar confirmBar = rootView.findViewById(id);
      if (confirmBar == null) {
        break missingId;
      }

      id = R.id.iv_gradient;
      ImageView ivGradient = rootView.findViewById(id);
      if (ivGradient == null) {
        break missingId;
      }

      // The iv_none id supplies noneImage.
      id = R.id.iv_none;
      ImageView noneImage = rootView.findViewById(id);
      if (noneImage == null) {
        break missingId;
      }

      id = R.id.rv_category_list;
      RecyclerView rvCategoryList = rootView.findViewById(id);
      if (rvCategoryList == null) {
        break missingId;
      }

      id = R.id.rv_contents_list;
      RecyclerView rvContentsList = rootView.findViewById(id);
      if (rvContentsList == null) {
        break missingId;
      }

      // This lookup is typed only as View, so any view type under view_expand_dummy satisfies it.
      id = R.id.view_expand_dummy;
      View viewExpandDummy = rootView.findViewById(id);
      if (viewExpandDummy == null) {
        break missingId;
      }

      // The root cast comes after every lookup, so a missing child is reported before a wrong root
      // type.
      return new FragmentVoiceChangerBinding((ConstraintLayout) rootView, clContentsArea,
          allApplyView, confirmBar, ivGradient, noneImage, rvCategoryList, rvContentsList,
          viewExpandDummy);
    }
    // The numeric id is turned into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
