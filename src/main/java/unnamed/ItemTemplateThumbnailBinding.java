/*
 * Holds the root of layout item_template_thumbnail, the view iv_new_badge kept as a plain View,
 * and the ImageView iv_template_thumbnail. The static inflate overloads create the hierarchy, and
 * bind resolves both ids in that order, throwing on the first one absent. Because iv_new_badge is
 * typed View, any view class is accepted for it, while the thumbnail must be an ImageView.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout item_template_thumbnail, looked up by id; bind fails unless each of them is there.
 */
public final class ItemTemplateThumbnailBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View ivNewBadge;

    @NonNull
    public final ImageView ivTemplateThumbnail;

    private ItemTemplateThumbnailBinding(@NonNull View rootView, @NonNull View ivNewBadge, @NonNull ImageView ivTemplateThumbnail) {
        this.rootView = rootView;
        this.ivNewBadge = ivNewBadge;
        this.ivTemplateThumbnail = ivTemplateThumbnail;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTemplateThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTemplateThumbnailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating without attaching gives the root of this layout even when attachToParent is
        // true, and that root is where bind searches from.
        View root = inflater.inflate(R.layout.item_template_thumbnail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static ItemTemplateThumbnailBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.item_template_thumbnail, parent);
        return bind(parent);
    }

    @NonNull
    public static ItemTemplateThumbnailBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.iv_new_badge;
            View ivNewBadge = rootView.findViewById(id);
            if (ivNewBadge == null) {
                break missingId;
            }

            id = R.id.iv_template_thumbnail;
            // The generic findViewById cast makes a non-ImageView under this id throw
            // ClassCastException here, which bind lets through.
            ImageView ivTemplateThumbnail = rootView.findViewById(id);
            if (ivTemplateThumbnail == null) {
                break missingId;
            }

            return new ItemTemplateThumbnailBinding(rootView, ivNewBadge, ivTemplateThumbnail);
        }
        // Reached only by a break, with id set to the lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
