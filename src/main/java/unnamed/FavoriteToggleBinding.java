/*
 * Keeps typed references to the three child views of the favorite_toggle layout, so callers need
 * no lookups of their own. Each inflate overload inflates the layout and passes the resulting root
 * to bind. bind looks up the ids in a fixed order. It builds the binding only when all three are
 * found, and otherwise throws with the resource name of the first id that is missing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;

/**
 * Views of layout favorite_toggle, looked up by id; bind fails unless each of them is there.
 */
public final class FavoriteToggleBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View favoriteIcon;

    @NonNull
    public final TextView favoriteLabel;

    @NonNull
    public final RoundedConstraintLayout toggleBackground;

    private FavoriteToggleBinding(@NonNull View rootView, @NonNull View favoriteIcon,
            @NonNull TextView favoriteLabel, @NonNull RoundedConstraintLayout toggleBackground) {
        this.rootView = rootView;
        this.favoriteIcon = favoriteIcon;
        this.favoriteLabel = favoriteLabel;
        this.toggleBackground = toggleBackground;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FavoriteToggleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FavoriteToggleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated unattached and then added by hand, so the returned root is the
        // layout's own top view, while a non-null parent still supplies its layout params. If
        // attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.favorite_toggle, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static FavoriteToggleBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflating into parent attaches the layout's views to parent and returns parent, so bind
        // searches everything parent already holds.
        inflater.inflate(R.layout.favorite_toggle, parent);
        return bind(parent);
    }

    @NonNull
    public static FavoriteToggleBinding bind(@NonNull View rootView) {
        // id keeps the last id tried, so after a break it still names the view that was not found.
        int id;
        // The first null lookup breaks out of this labelled block and skips the constructor; the
        // ids after it are not checked.
        missingId: {
            id = R.id.favorite_icon;
            View favoriteIcon = rootView.findViewById(id);
            if (favoriteIcon == null) {
                break missingId;
            }

            id = R.id.favorite_label;
            TextView favoriteLabel = rootView.findViewById(id);
            if (favoriteLabel == null) {
                break missingId;
            }

            id = R.id.toggle_background;
            RoundedConstraintLayout toggleBackground = rootView.findViewById(id);
            if (toggleBackground == null) {
                break missingId;
            }

            return new FavoriteToggleBinding(rootView, favoriteIcon, favoriteLabel, toggleBackground);
        }
        // getResourceName gives the package-qualified name, for example
        // "<package>:id/favorite_label" when that view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
