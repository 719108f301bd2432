/*
 * Every inflate overload ends in bind, which looks up seven views under a given root and hands
 * them to the private constructor; getRoot then returns the same view that bind received. Callers
 * either inflate the layout video_filter_preview through one of the inflate methods or pass bind a
 * view that already contains it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;

/**
 * Views of layout video_filter_preview, looked up by id; bind fails unless each of them is there.
 */
public final class VideoFilterPreviewBinding implements ViewBinding {
    /**
     * The view given to bind; for the inflate overload that inflates straight into parent, this is
     * the parent itself, not the layout's top view.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final RoundedConstraintLayout baseLayout;

    /**
     * Held as plain View, so callers get only View methods on this and the two fields after it
     * without a cast.
     */
    @NonNull
    public final View lineImageView;

    @NonNull
    public final View lineView;

    @NonNull
    public final View loadingIcon;

    @NonNull
    public final RoundedConstraintLayout loadingLayout;

    @NonNull
    public final ImageView previewImage;

    @NonNull
    public final TextureView textureView;

    private VideoFilterPreviewBinding(@NonNull View rootView, @NonNull RoundedConstraintLayout baseLayout, @NonNull View lineImageView, @NonNull View lineView, @NonNull View loadingIcon, @NonNull RoundedConstraintLayout loadingLayout, @NonNull ImageView previewImage, @NonNull TextureView textureView) {
        this.rootView = rootView;
        this.baseLayout = baseLayout;
        this.lineImageView = lineImageView;
        this.lineView = lineView;
        this.loadingIcon = loadingIcon;
        this.loadingLayout = loadingLayout;
        this.previewImage = previewImage;
        this.textureView = textureView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static VideoFilterPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the inflated root gets no layout params from a parent and is left
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VideoFilterPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed so the root's layout params are made for it, but attaching is left
        // to addView below, so the view returned here is the layout's own top view rather than the
        // parent.
        View root = inflater.inflate(R.layout.video_filter_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static VideoFilterPreviewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.video_filter_preview, parent);
        return bind(parent);
    }

    @NonNull
    public static VideoFilterPreviewBinding bind(@NonNull View rootView) {
        // The id is set before each lookup, so after a break it still holds the id that failed; if
        // lineView is absent, it holds R.id.lineView.
        int id;
        missingId: {
            id = R.id.baseLayout;
            RoundedConstraintLayout baseLayout = rootView.findViewById(id);
            if (baseLayout == null) {
                break missingId;
            }

            id = R.id.lineImageView;
            View lineImageView = rootView.findViewById(id);
            if (lineImageView == null) {
                break missingId;
            }

            id = R.id.lineView;
            View lineView = rootView.findViewById(id);
            if (lineView == null) {
                break missingId;
            }

            id = R.id.loading_icon;
            View loadingIcon = rootView.findViewById(id);
            if (loadingIcon == null) {
                break missingId;
            }

            id = R.id.loading_layout;
            RoundedConstraintLayout loadingLayout = rootView.findViewById(id);
            if (loadingLayout == null) {
                break missingId;
            }

            id = R.id.preview_image;
            ImageView previewImage = rootView.findViewById(id);
            if (previewImage == null) {
                break missingId;
            }

            id = R.id.texture_view;
            TextureView textureView = rootView.findViewById(id);
            if (textureView == null) {
                break missingId;
            }

            // Reached only when all seven lookups returned a view.
            return new VideoFilterPreviewBinding(rootView, baseLayout, lineImageView, lineView, loadingIcon, loadingLayout, previewImage, textureView);
        }
        // The resource name, in package:type/entry form, puts the missing view's readable name in
        // the exception message instead of a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
