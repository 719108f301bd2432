/*
 * View binding for the fragment_epidemic_license_popup_info layout. inflate creates the layout and
 * forwards its root to bind. bind finds eight views by id in a fixed order and throws on the first
 * absent one. Only the close, desc and input labels and the input layout are kept, alongside the
 * root; the two guidelines, the popup layout and the title are verified but discarded.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class FragmentEpidemicLicensePopupInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView close;
  @NonNull
  public final TextView desc;
  @NonNull
  public final TextView input;
  @NonNull
  public final RoundedConstraintLayout inputLayout;

  /**
   * Nine views arrive here, but only four plus the root are assigned to fields.
   */
  private FragmentEpidemicLicensePopupInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView close, @NonNull TextView desc, @NonNull TextView input,
      @NonNull RoundedConstraintLayout inputLayout, @NonNull Guideline popupEndGuide,
      @NonNull RoundedConstraintLayout popupLayout, @NonNull Guideline popupStartGuide,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.close = close;
    this.desc = desc;
    this.input = input;
    this.inputLayout = inputLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEpidemicLicensePopupInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params but not attached during inflation; with attachToParent true
    // it must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_epidemic_license_popup_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEpidemicLicensePopupInfoBinding bind(@NonNull View rootView) {
    // Tracks the current lookup id so the failure message can name it.
    int id;
    missingId: {
      id = R.id.close;
      TextView close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = rootView.findViewById(id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.input;
      TextView input = rootView.findViewById(id);
      if (input == null) {
        break missingId;
      }

      id = R.id.input_layout;
      RoundedConstraintLayout inputLayout = rootView.findViewById(id);
      if (inputLayout == null) {
        break missingId;
      }

      // The guidelines and the popup layout are required even though the binding never exposes
      // them, so removing them from the layout makes bind throw.
      id = R.id.popup_end_guide;
      Guideline popupEndGuide = rootView.findViewById(id);
      if (popupEndGuide == null) {
        break missingId;
      }

      id = R.id.popup_layout;
      RoundedConstraintLayout popupLayout = rootView.findViewById(id);
      if (popupLayout == null) {
        break missingId;
      }

      id = R.id.popup_start_guide;
      Guideline popupStartGuide = rootView.findViewById(id);
      if (popupStartGuide == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root view must be a ConstraintLayout for this cast to succeed.
      return new FragmentEpidemicLicensePopupInfoBinding((ConstraintLayout) rootView, close, desc,
          input, inputLayout, popupEndGuide, popupLayout, popupStartGuide, title);
    }
    // Reached only through a break; for example, a layout without title fails after the seven
    // earlier lookups succeed, with id equal to R.id.title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
