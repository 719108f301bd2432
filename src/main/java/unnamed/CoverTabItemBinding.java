/*
 * Holds the root of the cover_tab_item layout and its icon and title views. Every inflate overload
 * ends in bind, which looks up each id in turn and either builds the binding or throws an
 * exception naming the first id it could not find.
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
 * Views of layout cover_tab_item, looked up by id; bind fails unless each of them is there.
 */
public final class CoverTabItemBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    /**
     * The constructor is private, so only bind creates instances, and only after both views were
     * found.
     */
    private CoverTabItemBinding(@NonNull View rootView, @NonNull ImageView icon, @NonNull TextView title) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static CoverTabItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CoverTabItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated with attachToParent false so that inflate returns the layout's
        // own root, which is added to parent by hand. A null parent with attachToParent true would
        // throw.
        View root = inflater.inflate(R.layout.cover_tab_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static CoverTabItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.cover_tab_item, parent);
        // bind searches from parent, so the lookups cover parent's whole tree, including views
        // that were already there.
        return bind(parent);
    }

    @NonNull
    public static CoverTabItemBinding bind(@NonNull View rootView) {
        int id;
        // id holds the id being looked up, so after a break the code below names the view that
        // failed. icon is checked first, so when both views are missing the message names icon.
        missingId: {
            id = R.id.icon;
            ImageView icon = rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            return new CoverTabItemBinding(rootView, icon, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
