/*
 * Binds fragment_text_keyboard's root and its two required child views. inflate builds the layout
 * detached, adds it to parent on request and calls bind, which finds deleteLayout and editText by
 * id and throws NullPointerException naming the first missing id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.BackPressedEditText;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class TextKeyboardBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final RoundedConstraintLayout deleteLayout;

  public final BackPressedEditText editText;

  private TextKeyboardBinding(ConstraintLayout rootView,
      RoundedConstraintLayout deleteLayout, BackPressedEditText editText,
      ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.deleteLayout = deleteLayout;
    this.editText = editText;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static TextKeyboardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_text_keyboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so when a view is missing the layout is already attached as the
    // exception is thrown.
    return bind(root);
  }

  public static TextKeyboardBinding bind(View rootView) {
    // Each lookup that fails leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.deleteLayout;
      RoundedConstraintLayout deleteLayout = rootView.findViewById(id);
      if (deleteLayout == null) {
        break missingId;
      }

      id = R.id.editText;
      BackPressedEditText editText = rootView.findViewById(id);
      if (editText == null) {
        break missingId;
      }

      // rootLayout is the same object as the root, cast again; the constructor receives it but
      // keeps only rootView.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new TextKeyboardBinding((ConstraintLayout) rootView, deleteLayout, editText,
          rootLayout);
    }
    // Reached only by a break, so id holds the id whose lookup returned null, turned here into its
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
