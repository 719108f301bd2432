/*
 * Wraps one inflated common_media tree and exposes eleven required children, among them the
 * zoom-pan, outline, hit-guide and edit-guide views, as typed fields. Both inflate variants end in
 * bind, which walks the ids in field order under the given root and either builds the binding or
 * throws on the first missing one. The fields are final, so a binding always points at the views
 * of the tree it was bound to.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.EditGuideView;
import com.quavetia.stuckyi.common.view.magnetic.HitGuideView;
import com.quavetia.stuckyi.common.view.transform.MediaOutlineLayout;
import com.quavetia.stuckyi.engine.ZoomPanLayout;

/**
 * Views of layout common_media, looked up by id; bind fails unless each of them is there.
 */
public final class CommonMediaBinding implements ViewBinding {
    /**
     * Returned by getRoot; for the two-argument inflate it is the parent rather than the layout's
     * top view.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final View a;

    /**
     * Held as a plain View, so any view class under this id satisfies bind; the typed fields below
     * need their declared class or a subclass.
     */
    @NonNull
    public final View clEditScaleGuide;

    @NonNull
    public final View clEditTrimScaleGuide;

    @NonNull
    public final RoundedConstraintLayout editGuidePopUpLayout;

    @NonNull
    public final EditGuideView editGuideView;

    @NonNull
    public final RoundedConstraintLayout editGuidelineLayout;

    @NonNull
    public final HitGuideView hitGuideView;

    @NonNull
    public final View ivEditScaleGuide;

    @NonNull
    public final View ivEditTrimScaleGuide;

    @NonNull
    public final MediaOutlineLayout outlineLayout;

    @NonNull
    public final ZoomPanLayout zoomPanLayout;

    /**
     * Private; bind is the only place that calls it, after every lookup has returned non-null.
     */
    private CommonMediaBinding(@NonNull View rootView, @NonNull View a, @NonNull View clEditScaleGuide, @NonNull View clEditTrimScaleGuide, @NonNull RoundedConstraintLayout editGuidePopUpLayout, @NonNull EditGuideView editGuideView, @NonNull RoundedConstraintLayout editGuidelineLayout, @NonNull HitGuideView hitGuideView, @NonNull View ivEditScaleGuide, @NonNull View ivEditTrimScaleGuide, @NonNull MediaOutlineLayout outlineLayout, @NonNull ZoomPanLayout zoomPanLayout) {
        this.rootView = rootView;
        this.a = a;
        this.clEditScaleGuide = clEditScaleGuide;
        this.clEditTrimScaleGuide = clEditTrimScaleGuide;
        this.editGuidePopUpLayout = editGuidePopUpLayout;
        this.editGuideView = editGuideView;
        this.editGuidelineLayout = editGuidelineLayout;
        this.hitGuideView = hitGuideView;
        this.ivEditScaleGuide = ivEditScaleGuide;
        this.ivEditTrimScaleGuide = ivEditTrimScaleGuide;
        this.outlineLayout = outlineLayout;
        this.zoomPanLayout = zoomPanLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static CommonMediaBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, no layout params come from a container and the tree stays
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CommonMediaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false, so parent only supplies layout params. With attachToParent
        // true, the addView below needs a non-null parent.
        View root = inflater.inflate(R.layout.common_media, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static CommonMediaBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The layout's views go straight into parent, and bind searches all of parent, so an id in
        // one of its other children can be matched too.
        inflater.inflate(R.layout.common_media, parent);
        return bind(parent);
    }

    @NonNull
    public static CommonMediaBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup first stores its id, so breaking out leaves id on the first one missing. For
        // example, if a through editGuideView are found but editGuidelineLayout is not, the last
        // five lookups never run and the message names editGuidelineLayout.
        missingId: {
            id = R.id.a;
            View a = rootView.findViewById(id);
            if (a == null) {
                break missingId;
            }

            id = R.id.cl_edit_scale_guide;
            View clEditScaleGuide = rootView.findViewById(id);
            if (clEditScaleGuide == null) {
                break missingId;
            }

            id = R.id.cl_edit_trim_scale_guide;
            View clEditTrimScaleGuide = rootView.findViewById(id);
            if (clEditTrimScaleGuide == null) {
                break missingId;
            }

            id = R.id.editGuidePopUpLayout;
            // An id that exists but sits on a view of another class fails at the cast with
            // ClassCastException rather than the missing-id error.
            RoundedConstraintLayout editGuidePopUpLayout = rootView.findViewById(id);
            if (editGuidePopUpLayout == null) {
                break missingId;
            }

            id = R.id.editGuideView;
            EditGuideView editGuideView = rootView.findViewById(id);
            if (editGuideView == null) {
                break missingId;
            }

            id = R.id.editGuidelineLayout;
            RoundedConstraintLayout editGuidelineLayout = rootView.findViewById(id);
            if (editGuidelineLayout == null) {
                break missingId;
            }

            id = R.id.hit_guide_view;
            HitGuideView hitGuideView = rootView.findViewById(id);
            if (hitGuideView == null) {
                break missingId;
            }

            id = R.id.iv_edit_scale_guide;
            View ivEditScaleGuide = rootView.findViewById(id);
            if (ivEditScaleGuide == null) {
                break missingId;
            }

            id = R.id.iv_edit_trim_scale_guide;
            View ivEditTrimScaleGuide = rootView.findViewById(id);
            if (ivEditTrimScaleGuide == null) {
                break missingId;
            }

            id = R.id.outlineLayout;
            MediaOutlineLayout outlineLayout = rootView.findViewById(id);
            if (outlineLayout == null) {
                break missingId;
            }

            id = R.id.zoomPanLayout;
            ZoomPanLayout zoomPanLayout = rootView.findViewById(id);
            if (zoomPanLayout == null) {
                break missingId;
            }

            // Reached only when all eleven lookups succeed.
            return new CommonMediaBinding(rootView, a, clEditScaleGuide, clEditTrimScaleGuide, editGuidePopUpLayout, editGuideView, editGuidelineLayout, hitGuideView, ivEditScaleGuide, ivEditTrimScaleGuide, outlineLayout, zoomPanLayout);
        }
        // Reached only via break; the numeric id is turned into its full resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
