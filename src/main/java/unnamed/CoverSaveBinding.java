/*
 * View binding for the cover save layout, holding its root ConstraintLayout and the two TextViews
 * with ids saveToClipBtn and saveToDeviceBtn. inflate puts the layout's views straight into the
 * given parent and then binds against that parent, so the parent becomes the binding's root. bind
 * looks up the three ids in order and throws, naming the first one it cannot find.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fendezo.vitacn.R;

import java.util.Objects;
import androidx.viewbinding.ViewBinding;

public final class CoverSaveBinding implements ViewBinding {
    @NonNull private final View rootView;

    @NonNull public final ConstraintLayout rootLayout;

    @NonNull public final TextView saveToClipButton;

    @NonNull public final TextView saveToDeviceButton;

    private CoverSaveBinding(@NonNull View rootView, @NonNull ConstraintLayout rootLayout,
        @NonNull TextView saveToClipButton, @NonNull TextView saveToDeviceButton) {
      this.rootView = rootView;
      this.rootLayout = rootLayout;
      this.saveToClipButton = saveToClipButton;
      this.saveToDeviceButton = saveToDeviceButton;
    }

    @Override
    @NonNull
    public View getRoot() {
      return rootView;
    }

    @NonNull
    public static CoverSaveBinding inflate(@NonNull LayoutInflater inflater,
        @NonNull ViewGroup parent) {
      // parent is required because the inflated views are attached directly to it, and it is then
      // the view that bind searches and that getRoot returns.
      Objects.requireNonNull(parent, "parent");
      inflater.inflate(R.layout.layout_cover_save, parent);
      return bind(parent);
    }

    @NonNull
    public static CoverSaveBinding bind(@NonNull View rootView) {
      int id;
      // Each lookup sets id before searching, so a break leaves id holding the view that was not
      // found, and the code after the block uses it for the message.
      missingId: {
        id = R.id.root;
        ConstraintLayout rootLayout = rootView.findViewById(id);
        if (rootLayout == null) {
          break missingId;
        }

        id = R.id.saveToClipBtn;
        TextView saveToClipButton = rootView.findViewById(id);
        if (saveToClipButton == null) {
          break missingId;
        }

        id = R.id.saveToDeviceBtn;
        TextView saveToDeviceButton = rootView.findViewById(id);
        if (saveToDeviceButton == null) {
          break missingId;
        }

        return new CoverSaveBinding(rootView, rootLayout, saveToClipButton, saveToDeviceButton);
      }
      // Turns the numeric id into its full resource name (package, type and entry), so the
      // exception names the missing view rather than a bare number.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
