/*
 * Gives typed access to layout layout_editor_common: its root and five required children, an
 * AllApplyView, a plain View, a RoundedConstraintLayout, a HitGuideView and a ZoomPanLayout. bind
 * resolves them in a fixed order and builds the binding only when every one was found; the first
 * missing id is reported by resource name in a NullPointerException. The three inflate overloads
 * differ only in how the new views meet a parent, and each binds against the view that ends up as
 * root.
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
import com.quavetia.stuckyi.common.view.AllApplyView;
import com.quavetia.stuckyi.common.view.magnetic.HitGuideView;
import com.quavetia.stuckyi.engine.ZoomPanLayout;

/**
 * Views of layout layout_editor_common, looked up by id; bind fails unless each of them is there.
 */
public final class LayoutEditorCommonBinding implements ViewBinding {
    /**
     * After the two-argument inflate this is the parent itself, so getRoot then returns the
     * caller's own ViewGroup.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final AllApplyView applyAllView;

    @NonNull
    public final View container;

    @NonNull
    public final RoundedConstraintLayout editGuidePopUpLayout;

    @NonNull
    public final HitGuideView hitGuideView;

    @NonNull
    public final ZoomPanLayout zoomPanLayout;

    private LayoutEditorCommonBinding(@NonNull View rootView, @NonNull AllApplyView applyAllView, @NonNull View container, @NonNull RoundedConstraintLayout editGuidePopUpLayout, @NonNull HitGuideView hitGuideView, @NonNull ZoomPanLayout zoomPanLayout) {
        this.rootView = rootView;
        this.applyAllView = applyAllView;
        this.container = container;
        this.editGuidePopUpLayout = editGuidePopUpLayout;
        this.hitGuideView = hitGuideView;
        this.zoomPanLayout = zoomPanLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutEditorCommonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutEditorCommonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_editor_common, parent, false);
        // attachToParent true with a null parent throws NullPointerException here, after inflation
        // has already happened.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static LayoutEditorCommonBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The return value, which would be parent itself, is ignored. The lookups then run over
        // every view under parent, including any that were there before.
        inflater.inflate(R.layout.layout_editor_common, parent);
        return bind(parent);
    }

    @NonNull
    public static LayoutEditorCommonBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.applyAllView;
            // Each custom view type is checked by the cast hidden in the generic findViewById, so
            // a view of a different class under this id throws ClassCastException instead of the
            // NullPointerException below.
            AllApplyView applyAllView = rootView.findViewById(id);
            if (applyAllView == null) {
                break missingId;
            }

            id = R.id.container;
            View container = rootView.findViewById(id);
            if (container == null) {
                break missingId;
            }

            id = R.id.editGuidePopUpLayout;
            RoundedConstraintLayout editGuidePopUpLayout = rootView.findViewById(id);
            if (editGuidePopUpLayout == null) {
                break missingId;
            }

            id = R.id.hit_guide_view;
            HitGuideView hitGuideView = rootView.findViewById(id);
            if (hitGuideView == null) {
                break missingId;
            }

            id = R.id.zoomPanLayout;
            ZoomPanLayout zoomPanLayout = rootView.findViewById(id);
            if (zoomPanLayout == null) {
                break missingId;
            }

            return new LayoutEditorCommonBinding(rootView, applyAllView, container, editGuidePopUpLayout, hitGuideView, zoomPanLayout);
        }
        // id at this point is the one whose lookup returned null; the ids after it were never
        // tried.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
