/*
 * Holds typed references to the five views of the group layout. Each inflate variant ends in bind,
 * which looks up the ids in order and passes them with the root to the private constructor. The
 * first missing id throws a NullPointerException naming it.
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
 * Views of layout group, looked up by id; bind fails unless each of them is there.
 */
public final class GroupBinding implements ViewBinding {
    /**
     * Root as handed to bind and returned by getRoot; after the two-argument inflate it is the
     * parent itself.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final RecyclerView recycler;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final View seeAllText;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView titleText;

    /**
     * Only bind calls this, once all five lookups returned non-null.
     */
    private GroupBinding(@NonNull View rootView, @NonNull RecyclerView recycler, @NonNull RecyclerView recyclerView, @NonNull View seeAllText, @NonNull TextView title, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.recycler = recycler;
        this.recyclerView = recyclerView;
        this.seeAllText = seeAllText;
        this.title = title;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static GroupBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the top view's XML layout_ attributes are dropped and the view stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attach is false so the layout's own top view comes back as the root for bind, while
        // parent still supplies its layout params.
        View root = inflater.inflate(R.layout.group, parent, false);
        if (attachToParent) {
            // Taken only when attachToParent is true, which then needs a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static GroupBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // This call attaches the layout and returns parent, so bind searches the whole parent.
        inflater.inflate(R.layout.group, parent);
        return bind(parent);
    }

    @NonNull
    public static GroupBinding bind(@NonNull View rootView) {
        // Keeps the latest looked-up id so that after a break the message names the missing view.
        int id;
        missingId: {
            id = R.id.recycler;
            RecyclerView recycler = rootView.findViewById(id);
            if (recycler == null) {
                break missingId;
            }

            // recycler and recycler_view are separate ids, so both lists must be in the layout.
            // For example, with recycler present but recycler_view absent, the block breaks here
            // and the message names recycler_view.
            id = R.id.recycler_view;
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

            id = R.id.titleText;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            return new GroupBinding(rootView, recycler, recyclerView, seeAllText, title, titleText);
        }
        // Turns the numeric id into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Unchecked, so any layout variant missing one of the five views fails on its first bind.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
