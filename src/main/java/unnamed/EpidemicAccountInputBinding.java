/*
 * View binding for the fragment_epidemic_account_input layout. inflate creates the layout detached
 * from the parent, attaches it only if asked, and hands its root to bind. bind looks up five views
 * by id in order and throws on the first missing one, and the root must be a ConstraintLayout
 * because bind casts it.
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

import com.quavetia.stuckyi.common.view.cutout.CutoutView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class EpidemicAccountInputBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final TextView add;

  @NonNull public final ImageView back;

  @NonNull public final RecyclerView list;

  @NonNull public final TextView title;

  private EpidemicAccountInputBinding(@NonNull ConstraintLayout rootView, @NonNull TextView add,
      @NonNull ImageView back, @NonNull CutoutView cutoutView, @NonNull RecyclerView list,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.add = add;
    this.back = back;
    this.list = list;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EpidemicAccountInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes the return value the layout's own root rather than parent,
    // which is what bind needs.
    View root = inflater.inflate(R.layout.fragment_epidemic_account_input, parent, false);
    // With attachToParent true, parent must be non-null or addView throws; a null parent with
    // false is allowed, but the root's layout parameters from XML are then not generated.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpidemicAccountInputBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.add;
      TextView add = rootView.findViewById(id);
      if (add == null) {
        break missingId;
      }

      id = R.id.back;
      ImageView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.cutout_view;
      // cutout_view must be present for bind to succeed, even though the binding exposes no field
      // for it.
      CutoutView cutoutView = rootView.findViewById(id);
      if (cutoutView == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, after all five
      // lookups succeed.
      return new EpidemicAccountInputBinding((ConstraintLayout) rootView, add, back, cutoutView,
          list, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
