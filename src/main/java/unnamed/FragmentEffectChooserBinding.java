/*
 * Holds typed references to the views of the fragment_effect_chooser layout: a RecyclerView and a
 * TitleBar under a ConstraintLayout root. inflate creates the tree without attaching, optionally
 * adds it to the parent, then passes the root to bind. bind casts the root, looks up both IDs in
 * order, and throws a NullPointerException naming the first one absent; otherwise it returns the
 * binding holding the two views.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quavetia.stuckyi.common.view.TitleBar;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class FragmentEffectChooserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView layerList;

  @NonNull
  public final TitleBar titleBar;

  /**
   * The root is passed twice, as rootView and extendSheetLayout, and only rootView is stored.
   */
  private FragmentEffectChooserBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout extendSheetLayout, @NonNull RecyclerView layerList,
      @NonNull TitleBar titleBar) {
    this.rootView = rootView;
    this.layerList = layerList;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEffectChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so attaching happens through addView below; a non-null parent still
    // supplies the root's layout params.
    View root = inflater.inflate(R.layout.fragment_effect_chooser, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEffectChooserBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // The cast precedes every lookup, so a root that is not a ConstraintLayout fails with a
      // ClassCastException before any ID is checked.
      ConstraintLayout extendSheetLayout = (ConstraintLayout) rootView;
      id = R.id.layerList;
      RecyclerView layerList = rootView.findViewById(id);
      if (layerList == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = rootView.findViewById(id);
      if (titleBar == null) {
        break missingId;
      }

      return new FragmentEffectChooserBinding((ConstraintLayout) rootView, extendSheetLayout,
          layerList, titleBar);
    }
    // getResourceName maps the numeric id to its package:type/entry name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
