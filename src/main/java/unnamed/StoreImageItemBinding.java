/*
 * Binds three ImageViews and three RoundedConstraintLayouts of the store_image_item layout,
 * numbered 1 to 3, to final fields. Inflate overloads hand their root to bind, which checks all
 * six ids, images before layouts, and either builds the binding or throws naming the first one
 * absent.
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
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;

/**
 * Views of layout store_image_item, looked up by id; bind fails unless each of them is there.
 */
public final class StoreImageItemBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView image1;

    @NonNull
    public final ImageView image2;

    @NonNull
    public final ImageView image3;

    @NonNull
    public final RoundedConstraintLayout imgLayout1;

    @NonNull
    public final RoundedConstraintLayout imgLayout2;

    @NonNull
    public final RoundedConstraintLayout imgLayout3;

    /**
     * Reached only from bind. Image and layout parameters of the same type can be swapped
     * unnoticed, so the order must match bind's call.
     */
    private StoreImageItemBinding(@NonNull View rootView, @NonNull ImageView image1, @NonNull ImageView image2, @NonNull ImageView image3, @NonNull RoundedConstraintLayout imgLayout1, @NonNull RoundedConstraintLayout imgLayout2, @NonNull RoundedConstraintLayout imgLayout3) {
        this.rootView = rootView;
        this.image1 = image1;
        this.image2 = image2;
        this.image3 = image3;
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
        // attachToParent true requires a non-null parent, since the root is added to it on the
        // next line.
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
        // The binding's root is parent here, and the ids are searched across all of parent's
        // children, old ones included.
        return bind(parent);
    }

    @NonNull
    public static StoreImageItemBinding bind(@NonNull View rootView) {
        int id;
        // The ids are checked image1, image2, image3, then imgLayout1 to imgLayout3. If image2 and
        // imgLayout1 were both absent, id is left at image2 and only that one is reported.
        missingId: {
            id = R.id.image1;
            ImageView image1 = rootView.findViewById(id);
            if (image1 == null) {
                break missingId;
            }

            id = R.id.image2;
            ImageView image2 = rootView.findViewById(id);
            if (image2 == null) {
                break missingId;
            }

            id = R.id.image3;
            ImageView image3 = rootView.findViewById(id);
            if (image3 == null) {
                break missingId;
            }

            id = R.id.imgLayout1;
            // The lookup result is cast to RoundedConstraintLayout on assignment, so a view of
            // another class with this id throws ClassCastException.
            RoundedConstraintLayout imgLayout1 = rootView.findViewById(id);
            if (imgLayout1 == null) {
                break missingId;
            }

            id = R.id.imgLayout2;
            RoundedConstraintLayout imgLayout2 = rootView.findViewById(id);
            if (imgLayout2 == null) {
                break missingId;
            }

            id = R.id.imgLayout3;
            RoundedConstraintLayout imgLayout3 = rootView.findViewById(id);
            if (imgLayout3 == null) {
                break missingId;
            }

            return new StoreImageItemBinding(rootView, image1, image2, image3, imgLayout1, imgLayout2, imgLayout3);
        }
        // Turns the id of the missing view into its resource name for the message. No binding is
        // returned after any failed lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
