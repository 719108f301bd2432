/*
 * Binds the single message TextView of the account setting message item layout. inflate inflates
 * without attaching, adds the view to parent only on request, and passes it to bind. bind throws
 * with the resource name if the message view is absent.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class MessageItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView message;

  private MessageItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView message) {
    this.rootView = rootView;
    this.message = message;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Whenever attachToParent is true, parent must be non-null, because the view is then added to
    // it directly.
    View root = inflater.inflate(R.layout.vh_account_setting_item_msg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.message;
      TextView message = (TextView) rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a layout with a different top-level view type
      // fails here with ClassCastException.
      return new MessageItemBinding((ConstraintLayout) rootView, message);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
