/*
 * Wraps the views of layout magnifying_glass_view, a TextureView and a TrackingCircleView, so
 * callers reach them as fields instead of by id lookups. Every inflate variant ends in bind, which
 * finds each required view under the given root and builds the binding, or throws naming the first
 * id it could not find.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout magnifying_glass_view, looked up by id; bind fails unless each of them is there.
 */
public final class MagnifyingGlassViewBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final android.view.TextureView magnifyingTextureView;

    @NonNull
    public final com.quavetia.stuckyi.presentation.editor.segmentation.TrackingCircleView magnifyingTrackingCircleView;

    private MagnifyingGlassViewBinding(@NonNull View rootView, @NonNull android.view.TextureView magnifyingTextureView, @NonNull com.quavetia.stuckyi.presentation.editor.segmentation.TrackingCircleView magnifyingTrackingCircleView) {
        this.rootView = rootView;
        this.magnifyingTextureView = magnifyingTextureView;
        this.magnifyingTrackingCircleView = magnifyingTrackingCircleView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static MagnifyingGlassViewBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout root's layout_ attributes get no LayoutParams and the view
        // stays detached until a caller adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MagnifyingGlassViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot false lets the parent supply LayoutParams while the add
        // is left to the next step; parent must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.magnifying_glass_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static MagnifyingGlassViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.magnifying_glass_view, parent);
        return bind(parent);
    }

    @NonNull
    public static MagnifyingGlassViewBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so after a break it still holds the id that was not found,
        // and the message below names that view.
        int id;
        missingId: {
            id = R.id.magnifying_texture_view;
            View magnifyingTextureView = rootView.findViewById(id);
            if (magnifyingTextureView == null) {
                break missingId;
            }

            id = R.id.magnifying_tracking_circle_view;
            View magnifyingTrackingCircleView = rootView.findViewById(id);
            if (magnifyingTrackingCircleView == null) {
                break missingId;
            }

            // The casts are checked at runtime: a view under either id that has another type
            // throws ClassCastException here, not the NullPointerException below.
            return new MagnifyingGlassViewBinding(rootView, (android.view.TextureView) magnifyingTextureView, (com.quavetia.stuckyi.presentation.editor.segmentation.TrackingCircleView) magnifyingTrackingCircleView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
