/*
 * Wraps an inflated media_item view tree with typed references to its container and image views.
 * Each inflate overload produces the view tree and passes it to bind, which does the id lookups;
 * code that already holds the views calls bind directly.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout media_item, looked up by id; bind fails unless each of them is there.
 */
public final class MediaItemBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View container;

    @NonNull
    public final ImageView image;

    private MediaItemBinding(@NonNull View rootView, @NonNull View container, @NonNull ImageView image) {
        this.rootView = rootView;
        this.container = container;
        this.image = image;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static MediaItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MediaItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is used only for layout params here, and attaching happens afterwards with
        // addView, so attachToParent true with a null parent throws NullPointerException.
        View root = inflater.inflate(R.layout.media_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static MediaItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.media_item, parent);
        // The returned binding's root is parent itself, so getRoot gives the parent, and the
        // lookups search every child it holds.
        return bind(parent);
    }

    @NonNull
    public static MediaItemBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup breaks out of this block with id still holding the missing view's id; if
        // container is found but image is not, id is R.id.image and the message names it.
        missingId: {
            id = R.id.container;
            View container = rootView.findViewById(id);
            if (container == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = rootView.findViewById(id);
            if (image == null) {
                break missingId;
            }

            return new MediaItemBinding(rootView, container, image);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
