/*
 * Holds typed references to the anchor frame, the recycler view and the title bar of the
 * photo_background layout, together with the root. Every inflate path ends in bind, which looks
 * the three views up by id and throws on the first one it cannot find. The two-argument inflate
 * uses the parent as the root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;
import com.quavetia.stuckyi.common.view.TitleBar;

/**
 * Views of layout photo_background, looked up by id; bind fails unless each of them is there.
 */
public final class PhotoBackgroundBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final FrameLayout anchorView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TitleBar titleBar;

    private PhotoBackgroundBinding(@NonNull View rootView, @NonNull FrameLayout anchorView, @NonNull RecyclerView recyclerView, @NonNull TitleBar titleBar) {
        this.rootView = rootView;
        this.anchorView = anchorView;
        this.recyclerView = recyclerView;
        this.titleBar = titleBar;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static PhotoBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PhotoBackgroundBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated detached so that the parent only resolves layout params. The root
        // is added below only when attachToParent is true, and that case requires a non-null
        // parent.
        View root = inflater.inflate(R.layout.photo_background, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static PhotoBackgroundBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The layout is attached into parent, and bind then searches the parent's whole subtree,
        // where findViewById returns the first view with a matching id.
        inflater.inflate(R.layout.photo_background, parent);
        return bind(parent);
    }

    @NonNull
    public static PhotoBackgroundBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so a break leaves it holding the id of the missing view.
        missingId: {
            id = R.id.anchor_view;
            FrameLayout anchorView = rootView.findViewById(id);
            if (anchorView == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.title_bar;
            TitleBar titleBar = rootView.findViewById(id);
            if (titleBar == null) {
                break missingId;
            }

            return new PhotoBackgroundBinding(rootView, anchorView, recyclerView, titleBar);
        }
        // The numeric id is turned into its resource name for the message. getResourceName throws
        // if the id has no name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
