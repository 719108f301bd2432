/*
 * Binds the views of the feedback item layout. inflate inflates that layout straight into a parent
 * and then calls bind on the parent. bind looks up three required children by ID and throws if any
 * is absent. Only the root and the text view are kept; the layout and image views are checked for
 * presence but not stored.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fendezo.vitacn.R;

import java.util.Objects;
import androidx.viewbinding.ViewBinding;

public final class FeedbackItemBinding implements ViewBinding {
  private final View rootView;

  public final TextView tvItem;

  private FeedbackItemBinding(View rootView, ConstraintLayout clItem, ImageView ivItem,
      TextView tvItem) {
    this.rootView = rootView;
    this.tvItem = tvItem;
  }

  public static FeedbackItemBinding bind(View view) {
    int id;
    // Each failed lookup breaks out of this block with id still set to the ID just tried, so the
    // single throw below can name it.
    missingId: {
      id = R.id.cl_item;
      ConstraintLayout clItem = view.findViewById(id);
      if (clItem == null) {
        break missingId;
      }

      id = R.id.iv_item;
      ImageView ivItem = view.findViewById(id);
      if (ivItem == null) {
        break missingId;
      }

      id = R.id.tv_item;
      TextView tvItem = view.findViewById(id);
      if (tvItem == null) {
        break missingId;
      }

      return new FeedbackItemBinding(view, clItem, ivItem, tvItem);
    }
    // getResourceName turns the numeric ID into its full resource name for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  @NonNull
  public static FeedbackItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the name "parent", because the layout must be attached to it.
    Objects.requireNonNull(parent, "parent");
    // Inflates directly into the parent, which then serves as the root view.
    inflater.inflate(R.layout.layout_feedback_item, parent);
    return bind(parent);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
