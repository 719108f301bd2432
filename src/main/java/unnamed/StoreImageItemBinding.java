package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout store_image_item, looked up by id; bind fails unless each of them is there.
 */
public final class StoreImageItemBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View imgLayout1;

    @NonNull
    public final View imgLayout2;

    @NonNull
    public final View imgLayout3;

    private StoreImageItemBinding(@NonNull View rootView, @NonNull View imgLayout1, @NonNull View imgLayout2, @NonNull View imgLayout3) {
        this.rootView = rootView;
        this.imgLayout1 = imgLayout1;
        this.imgLayout2 = imgLayout2;
        this.imgLayout3 = imgLayout3;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static StoreImageItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StoreImageItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.store_image_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static StoreImageItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.store_image_item, parent);
        return bind(parent);
    }

    @NonNull
    public static StoreImageItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.imgLayout1;
            View imgLayout1 = rootView.findViewById(id);
            if (imgLayout1 == null) {
                break missingId;
            }

            id = R.id.imgLayout2;
            View imgLayout2 = rootView.findViewById(id);
            if (imgLayout2 == null) {
                break missingId;
            }

            id = R.id.imgLayout3;
            View imgLayout3 = rootView.findViewById(id);
            if (imgLayout3 == null) {
                break missingId;
            }

            return new StoreImageItemBinding(rootView, imgLayout1, imgLayout2, imgLayout3);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
