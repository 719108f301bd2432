/*
 * Wraps the views of one inflated store_package_item layout: three TextViews and one ImageView.
 * The inflate overloads create the tree and hand its root to bind. bind looks up the four views in
 * order and returns a binding only if all are present; otherwise it throws with the resource name
 * of the first missing id.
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
 * Views of layout store_package_item, looked up by id; bind fails unless each of them is there.
 */
public final class StorePackageItemBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView descText;

    @NonNull
    public final TextView tagText;

    @NonNull
    public final ImageView thumbnailImage;

    @NonNull
    public final TextView titleText;

    /**
     * Private, so every instance comes from bind with all four views non-null.
     */
    private StorePackageItemBinding(@NonNull View rootView, @NonNull TextView descText, @NonNull TextView tagText, @NonNull ImageView thumbnailImage, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.descText = descText;
        this.tagText = tagText;
        this.thumbnailImage = thumbnailImage;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static StorePackageItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StorePackageItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Built against parent but not attached, so the root gets layout params from parent. A
        // true attachToParent then needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.store_package_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static StorePackageItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Attaches the inflated views to parent, which becomes the binding's root and the subtree
        // that bind searches.
        inflater.inflate(R.layout.store_package_item, parent);
        return bind(parent);
    }

    @NonNull
    public static StorePackageItemBinding bind(@NonNull View rootView) {
        int id;
        // The first null lookup breaks out with id still set to it. For example, without
        // thumbnail_image, descText and tagText are found and the message names thumbnail_image.
        missingId: {
            id = R.id.descText;
            TextView descText = rootView.findViewById(id);
            if (descText == null) {
                break missingId;
            }

            id = R.id.tag_text;
            TextView tagText = rootView.findViewById(id);
            if (tagText == null) {
                break missingId;
            }

            id = R.id.thumbnail_image;
            ImageView thumbnailImage = rootView.findViewById(id);
            if (thumbnailImage == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            return new StorePackageItemBinding(rootView, descText, tagText, thumbnailImage, titleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
