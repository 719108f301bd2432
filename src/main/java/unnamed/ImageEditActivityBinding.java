/*
 * View binding for the image edit activity layout. bind checks that the root contains cutoutView
 * and fragment_area, throws a NullPointerException naming the first one that is missing, and
 * otherwise wraps the root cast to ConstraintLayout. The inflate overloads create a new root and
 * bind it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.view.cutout.CutoutView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class ImageEditActivityBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    private ImageEditActivityBinding(ConstraintLayout rootView, CutoutView cutoutView, FrameLayout fragmentArea) {
        this.rootView = rootView;
    }

    /**
     * Lookups run in order, cutoutView first, so when both views are absent the message names
     * cutoutView.
     */
    public static ImageEditActivityBinding bind(View rootView) {
        int id;
        missingId:
        {
            CutoutView cutoutView = rootView.findViewById(R.id.cutoutView);
            if (cutoutView == null) {
                id = R.id.cutoutView;
                break missingId;
            }

            FrameLayout fragmentArea = rootView.findViewById(R.id.fragment_area);
            if (fragmentArea == null) {
                id = R.id.fragment_area;
                break missingId;
            }

            return new ImageEditActivityBinding((ConstraintLayout) rootView, cutoutView,
                    fragmentArea);
        }
        // Turns the numeric id left by the break into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Passes a null parent with no attaching, so the returned root has no parent and gets no
     * layout params from one.
     */
    public static ImageEditActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ImageEditActivityBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent, when given, only supplies layout params. Attaching by hand keeps the
        // returned view as the inflated root, which bind needs in order to cast it to
        // ConstraintLayout.
        View root = inflater.inflate(R.layout.activity_image_edit, parent, false);
        // Requires a non-null parent whenever attachToParent is true, otherwise addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
