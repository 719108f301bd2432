/*
 * Wraps one inflated image_filter_preview tree and holds typed references to its six required
 * children: two RoundedConstraintLayouts, a RectMaskImageView and three plain Views. Each inflate
 * overload ends in bind, the only caller of the private constructor, so every instance holds all
 * six views, and getRoot returns whatever view bind was given.
 */
package unnamed;

import com.quavetia.stuckyi.presentation.store.detail.filter.view.RectMaskImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;

/**
 * Views of layout image_filter_preview, looked up by id; bind fails unless each of them is there.
 */
public final class ImageFilterPreviewBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final RoundedConstraintLayout baseLayout;

    @NonNull
    public final View lineImageView;

    @NonNull
    public final View lineView;

    @NonNull
    public final View loadingIcon;

    @NonNull
    public final RoundedConstraintLayout loadingLayout;

    @NonNull
    public final RectMaskImageView maskView;

    private ImageFilterPreviewBinding(@NonNull View rootView, @NonNull RoundedConstraintLayout baseLayout, @NonNull View lineImageView, @NonNull View lineView, @NonNull View loadingIcon, @NonNull RoundedConstraintLayout loadingLayout, @NonNull RectMaskImageView maskView) {
        this.rootView = rootView;
        this.baseLayout = baseLayout;
        this.lineImageView = lineImageView;
        this.lineView = lineView;
        this.loadingIcon = loadingIcon;
        this.loadingLayout = loadingLayout;
        this.maskView = maskView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageFilterPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the root gets no LayoutParams, so the layout's root width and height
        // attributes are dropped until a parent assigns params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageFilterPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so inflate returns the new root rather than parent; parent
        // still builds its LayoutParams, and attachToParent true with a null parent throws in
        // addView.
        View root = inflater.inflate(R.layout.image_filter_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static ImageFilterPreviewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.image_filter_preview, parent);
        return bind(parent);
    }

    @NonNull
    public static ImageFilterPreviewBinding bind(@NonNull View rootView) {
        int id;
        // Any failed lookup breaks out of this block past the return, leaving id at the lookup
        // that failed.
        missingId: {
            id = R.id.baseLayout;
            // findViewById searches rootView and its descendants; a match of another class throws
            // ClassCastException on this assignment instead of reaching the null check.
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

            id = R.id.maskView;
            RectMaskImageView maskView = rootView.findViewById(id);
            if (maskView == null) {
                break missingId;
            }

            return new ImageFilterPreviewBinding(rootView, baseLayout, lineImageView, lineView, loadingIcon, loadingLayout, maskView);
        }
        // Example: if baseLayout is found but lineImageView is not, id is R.id.lineImageView here
        // and the message ends with its package:id/lineImageView name; later ids are never
        // checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
