/*
 * Builds a typed holder for the platform_item layout: the root plus four child views, which
 * callers reach as public final fields. Each inflate overload ends in bind, which is the only
 * place ids are resolved, so callers either get a holder with every field filled or an exception.
 * The one-argument inflate makes a detached view. The three-argument form can add the new root to
 * the parent itself. The two-argument form fills the parent directly and binds the parent.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout platform_item, looked up by id; bind fails unless each of them is there.
 */
public final class PlatformItemBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View backgroundView;

    @NonNull
    public final TextView countText;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView nameText;

    private PlatformItemBinding(@NonNull View rootView, @NonNull View backgroundView, @NonNull TextView countText, @NonNull ImageView iconImage, @NonNull TextView nameText) {
        this.rootView = rootView;
        this.backgroundView = backgroundView;
        this.countText = countText;
        this.iconImage = iconImage;
        this.nameText = nameText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static PlatformItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent there is nothing to attach to, so false is the only sensible flag here.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PlatformItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches (false), but a non-null parent still lets it build matching
        // layout params for the root; the add below then happens at most once.
        View root = inflater.inflate(R.layout.platform_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static PlatformItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.platform_item, parent);
        return bind(parent);
    }

    @NonNull
    public static PlatformItemBinding bind(@NonNull View rootView) {
        int id;
        // Any failed lookup breaks out of this labeled block. id still holds the id being tried,
        // so the error names the first missing view in the order background, count, icon, name.
        missingId: {
            id = R.id.background_view;
            View backgroundView = rootView.findViewById(id);
            if (backgroundView == null) {
                break missingId;
            }

            id = R.id.count_text;
            TextView countText = rootView.findViewById(id);
            if (countText == null) {
                break missingId;
            }

            id = R.id.icon_image;
            ImageView iconImage = rootView.findViewById(id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.name_text;
            TextView nameText = rootView.findViewById(id);
            if (nameText == null) {
                break missingId;
            }

            return new PlatformItemBinding(rootView, backgroundView, countText, iconImage, nameText);
        }
        // getResourceName turns the numeric id into its full resource name for the message, e.g.
        // one ending in id/count_text when only the count view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
