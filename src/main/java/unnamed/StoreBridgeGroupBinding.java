/*
 * Binds the store_bridge_group layout's RecyclerView, title TextView and seeAllText view to final
 * fields. Every inflate overload ends in bind, which looks the ids up in a fixed order and either
 * builds the binding or throws naming the first absent one.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout store_bridge_group, looked up by id; bind fails unless each of them is there.
 */
public final class StoreBridgeGroupBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final View seeAllText;

    @NonNull
    public final TextView title;

    private StoreBridgeGroupBinding(@NonNull View rootView, @NonNull RecyclerView recyclerView, @NonNull View seeAllText, @NonNull TextView title) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.seeAllText = seeAllText;
        this.title = title;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static StoreBridgeGroupBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the layout's root-level width, height and margin attributes produce
        // no layout params. A container that adds the view later applies its own defaults.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StoreBridgeGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating against parent without attaching lets parent build the root's layout params.
        // If attachToParent is true, parent must not be null, or addView throws.
        View root = inflater.inflate(R.layout.store_bridge_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static StoreBridgeGroupBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.store_bridge_group, parent);
        return bind(parent);
    }

    @NonNull
    public static StoreBridgeGroupBinding bind(@NonNull View rootView) {
        int id;
        // id keeps the id last tried, so a break leaves it naming the missing view for the message
        // below.
        missingId: {
            id = R.id.recycler_view;
            // The generic findViewById casts on assignment, so a view with this id but of another
            // class throws ClassCastException instead of breaking out.
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.seeAllText;
            View seeAllText = rootView.findViewById(id);
            if (seeAllText == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            return new StoreBridgeGroupBinding(rootView, recyclerView, seeAllText, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
