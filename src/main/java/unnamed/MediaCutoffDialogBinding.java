/*
 * Binds the media cutoff dialog layout: inflate builds the root without attaching it and
 * optionally adds it to the parent, then bind requires the fragment_layout frame to exist. The
 * frame is checked but not stored, so the binding exposes only the root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class MediaCutoffDialogBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  private MediaCutoffDialogBinding(ConstraintLayout rootView,
      FrameLayout fragmentLayout) {
    this.rootView = rootView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static MediaCutoffDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_media_cutoff_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MediaCutoffDialogBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.fragment_layout;
      FrameLayout fragmentLayout = rootView.findViewById(id);
      if (fragmentLayout == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new MediaCutoffDialogBinding((ConstraintLayout) rootView, fragmentLayout);
    }
    // When the frame is missing, id still holds R.id.fragment_layout, so the exception message
    // names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
