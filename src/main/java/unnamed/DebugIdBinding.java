/*
 * Wraps a debug layout whose root is a ConstraintLayout holding a text view and an image view.
 * bind checks that both IDs exist, throwing a NullPointerException that names the first missing
 * one, and keeps only the text view as a field. There is no inflate method, so the caller must
 * supply an already inflated root.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class DebugIdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView debugIdTv;

  /**
   * The same root arrives twice, as rootView and factoryTechAppBarLayout; debugSelectorLayout is
   * checked by bind but not stored.
   */
  private DebugIdBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout factoryTechAppBarLayout, @NonNull TextView debugIdTv,
      @NonNull ImageView debugSelectorLayout) {
    this.rootView = rootView;
    this.debugIdTv = debugIdTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugIdBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root of another type fails with a
      // ClassCastException before either ID is checked.
      ConstraintLayout factoryTechAppBarLayout = (ConstraintLayout) rootView;
      id = R.id.debug_id_tv;
      TextView debugIdTv = rootView.findViewById(id);
      if (debugIdTv == null) {
        break missingId;
      }

      id = R.id.debug_selector_layout;
      ImageView debugSelectorLayout = rootView.findViewById(id);
      if (debugSelectorLayout == null) {
        break missingId;
      }

      return new DebugIdBinding((ConstraintLayout) rootView, factoryTechAppBarLayout, debugIdTv,
          debugSelectorLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
