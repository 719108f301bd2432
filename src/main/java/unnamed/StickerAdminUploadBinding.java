/*
 * Gives typed access to four views of the sticker_admin_upload layout: a FrameLayout input
 * container, a plain loading image view, a RoundedConstraintLayout loading layout and a plain
 * upload button view. Each inflate overload inflates the layout and passes a root to bind, which
 * alone calls the private constructor once all four views are found. getRoot returns that root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;

/**
 * Views of layout sticker_admin_upload, looked up by id; bind fails unless each of them is there.
 */
public final class StickerAdminUploadBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final FrameLayout inputContainer;

    @NonNull
    public final View loadingImage;

    @NonNull
    public final RoundedConstraintLayout loadingLayout;

    @NonNull
    public final View uploadBtn;

    private StickerAdminUploadBinding(@NonNull View rootView, @NonNull FrameLayout inputContainer, @NonNull View loadingImage, @NonNull RoundedConstraintLayout loadingLayout, @NonNull View uploadBtn) {
        this.rootView = rootView;
        this.inputContainer = inputContainer;
        this.loadingImage = loadingImage;
        this.loadingLayout = loadingLayout;
        this.uploadBtn = uploadBtn;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static StickerAdminUploadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StickerAdminUploadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The root is inflated with parent so that it gets parent's kind of layout params, but it
        // is not attached here. It is added only when attachToParent is true, and a null parent
        // then cannot be used.
        View root = inflater.inflate(R.layout.sticker_admin_upload, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static StickerAdminUploadBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Here parent becomes the root handed to bind, so views already in parent with the same
        // ids can be found before the inflated ones.
        inflater.inflate(R.layout.sticker_admin_upload, parent);
        return bind(parent);
    }

    @NonNull
    public static StickerAdminUploadBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup leaves this block early. Because id keeps the last id tried, the error
        // names the first view missing in the order input_container, loading_image,
        // loading_layout, uploadBtn.
        missingId: {
            id = R.id.input_container;
            FrameLayout inputContainer = rootView.findViewById(id);
            if (inputContainer == null) {
                break missingId;
            }

            id = R.id.loading_image;
            View loadingImage = rootView.findViewById(id);
            if (loadingImage == null) {
                break missingId;
            }

            id = R.id.loading_layout;
            RoundedConstraintLayout loadingLayout = rootView.findViewById(id);
            if (loadingLayout == null) {
                break missingId;
            }

            id = R.id.uploadBtn;
            View uploadBtn = rootView.findViewById(id);
            if (uploadBtn == null) {
                break missingId;
            }

            return new StickerAdminUploadBinding(rootView, inputContainer, loadingImage, loadingLayout, uploadBtn);
        }
        // The resource name has the full package:id/name form. A layout lacking the upload button
        // therefore fails with a message ending in id/uploadBtn.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
