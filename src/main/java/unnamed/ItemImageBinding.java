/*
 * Wraps an inflated item_image tree and keeps its single required child, a ThumbnailTitleView with
 * id thumbnail; bind is the only caller of the private constructor, so thumbnail is never null in
 * an instance.
 */
package unnamed;

import com.quavetia.stuckyi.presentation.store.detail.filter.view.ThumbnailTitleView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout item_image, looked up by id; bind fails unless each of them is there.
 */
public final class ItemImageBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final ThumbnailTitleView thumbnail;

    private ItemImageBinding(@NonNull View rootView, @NonNull ThumbnailTitleView thumbnail) {
        this.rootView = rootView;
        this.thumbnail = thumbnail;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot false returns the new root itself; parent only provides LayoutParams, and
        // with attachToParent true it must be non-null for addView.
        View root = inflater.inflate(R.layout.item_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static ItemImageBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.item_image, parent);
        return bind(parent);
    }

    @NonNull
    public static ItemImageBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.thumbnail;
            // A view with id thumbnail of another class throws ClassCastException on this
            // assignment; only an absent id reaches the null check.
            ThumbnailTitleView thumbnail = rootView.findViewById(id);
            if (thumbnail == null) {
                break missingId;
            }

            return new ItemImageBinding(rootView, thumbnail);
        }
        // With one lookup, id can only be R.id.thumbnail here, so the message always names that
        // resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
