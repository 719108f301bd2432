/*
 * Binds the eight views of layout fragment_edit_favorite to final fields: the list itemListRv, the
 * delete controls deleteLayout and deleteText, and five layouts kept as plain View. The inflate
 * overloads load the layout and pass its root to bind. bind walks the ids in a fixed order and
 * either builds the binding or throws NullPointerException naming the first id it cannot find.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;

/**
 * Views of layout fragment_edit_favorite, looked up by id; bind fails unless each of them is there.
 */
public final class FragmentEditFavoriteBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    /**
     * Typed as View, like cancelLayout, confirmLayout, emptyLayout and lookAroundLayout, so any
     * view class under those ids binds.
     */
    @NonNull
    public final View bottomLayout;

    @NonNull
    public final View cancelLayout;

    @NonNull
    public final View confirmLayout;

    @NonNull
    public final RoundedConstraintLayout deleteLayout;

    @NonNull
    public final TextView deleteText;

    @NonNull
    public final View emptyLayout;

    @NonNull
    public final RecyclerView itemListRv;

    @NonNull
    public final View lookAroundLayout;

    /**
     * Only bind calls this, so every argument has already been checked non-null.
     */
    private FragmentEditFavoriteBinding(@NonNull View rootView, @NonNull View bottomLayout, @NonNull View cancelLayout, @NonNull View confirmLayout, @NonNull RoundedConstraintLayout deleteLayout, @NonNull TextView deleteText, @NonNull View emptyLayout, @NonNull RecyclerView itemListRv, @NonNull View lookAroundLayout) {
        this.rootView = rootView;
        this.bottomLayout = bottomLayout;
        this.cancelLayout = cancelLayout;
        this.confirmLayout = confirmLayout;
        this.deleteLayout = deleteLayout;
        this.deleteText = deleteText;
        this.emptyLayout = emptyLayout;
        this.itemListRv = itemListRv;
        this.lookAroundLayout = lookAroundLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentEditFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentEditFavoriteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates against parent without attaching, so the root takes its layout params from
        // parent; when attachToParent is true, parent must be non-null for the addView below.
        View root = inflater.inflate(R.layout.fragment_edit_favorite, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static FragmentEditFavoriteBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.fragment_edit_favorite, parent);
        // bind runs over all of parent, so views parent already held are searched as well.
        return bind(parent);
    }

    @NonNull
    public static FragmentEditFavoriteBinding bind(@NonNull View rootView) {
        int id;
        // Each check that fails breaks here with id holding the missing view's id. With
        // bottom_layout and cancelLayout present but confirmLayout absent, id ends as
        // R.id.confirmLayout and the message names it.
        missingId: {
            id = R.id.bottom_layout;
            View bottomLayout = rootView.findViewById(id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = R.id.cancelLayout;
            View cancelLayout = rootView.findViewById(id);
            if (cancelLayout == null) {
                break missingId;
            }

            id = R.id.confirmLayout;
            View confirmLayout = rootView.findViewById(id);
            if (confirmLayout == null) {
                break missingId;
            }

            id = R.id.deleteLayout;
            // Cast at assignment: a view under deleteLayout that is not a RoundedConstraintLayout
            // throws ClassCastException, not the missing-view exception.
            RoundedConstraintLayout deleteLayout = rootView.findViewById(id);
            if (deleteLayout == null) {
                break missingId;
            }

            id = R.id.delete_text;
            TextView deleteText = rootView.findViewById(id);
            if (deleteText == null) {
                break missingId;
            }

            id = R.id.emptyLayout;
            View emptyLayout = rootView.findViewById(id);
            if (emptyLayout == null) {
                break missingId;
            }

            id = R.id.itemListRv;
            RecyclerView itemListRv = rootView.findViewById(id);
            if (itemListRv == null) {
                break missingId;
            }

            id = R.id.lookAroundLayout;
            View lookAroundLayout = rootView.findViewById(id);
            if (lookAroundLayout == null) {
                break missingId;
            }

            // Reached only when all eight views were found.
            return new FragmentEditFavoriteBinding(rootView, bottomLayout, cancelLayout, confirmLayout, deleteLayout, deleteText, emptyLayout, itemListRv, lookAroundLayout);
        }
        // Converts the id left at the break into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
