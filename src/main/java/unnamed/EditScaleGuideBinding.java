/*
 * View binding for a layout whose root is a ConstraintLayout holding scale and trim-scale guide
 * images, an edit guide popup and guideline layer, hit and outline guide views and a zoom-pan
 * layout. bind looks up each required view by id in a fixed order and throws a
 * NullPointerException naming the first id it cannot find; only when every lookup succeeds is the
 * binding built. Callers get the root view themselves and pass it to bind, then read views through
 * the public final fields or getRoot.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.EditGuideView;
import com.quavetia.stuckyi.common.view.FontTextView;
import com.quavetia.stuckyi.common.view.magnetic.HitGuideView;
import com.quavetia.stuckyi.common.view.transform.MediaOutlineLayout;
import com.quavetia.stuckyi.engine.ZoomPanLayout;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

/**
 * After bind returns, every public field holds a non-null view found under the same root.
 */
public final class EditScaleGuideBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout clEditScaleGuide;

    @NonNull
    public final ConstraintLayout clEditTrimScaleGuide;

    @NonNull
    public final RoundedConstraintLayout editGuidePopUpLayout;

    @NonNull
    public final EditGuideView editGuideView;

    @NonNull
    public final RoundedConstraintLayout editGuidelineLayout;

    @NonNull
    public final HitGuideView hitGuideView;

    @NonNull
    public final ImageView ivScaleGuide;

    @NonNull
    public final ImageView ivTrimScaleGuide;

    @NonNull
    public final MediaOutlineLayout outlineLayout;

    @NonNull
    public final ZoomPanLayout zoomPanLayout;

    /**
     * Private, so instances come only from bind after every lookup has passed.
     */
    private EditScaleGuideBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout clEditScaleGuide,
            @NonNull ConstraintLayout clEditTrimScaleGuide,
            @NonNull RoundedConstraintLayout editGuidePopUpLayout,
            @NonNull TextView editGuideText, @NonNull EditGuideView editGuideView,
            @NonNull RoundedConstraintLayout editGuidelineLayout,
            @NonNull HitGuideView hitGuideView, @NonNull ImageView ivScaleGuide,
            @NonNull ImageView ivTrimScaleGuide, @NonNull FrameLayout mediaSubFrameLayout,
            @NonNull MediaOutlineLayout outlineLayout, @NonNull FontTextView tvScaleTooltip,
            @NonNull FontTextView tvTrimScaleTooltip, @NonNull ZoomPanLayout zoomPanLayout) {
        this.rootView = rootView;
        this.clEditScaleGuide = clEditScaleGuide;
        this.clEditTrimScaleGuide = clEditTrimScaleGuide;
        this.editGuidePopUpLayout = editGuidePopUpLayout;
        this.editGuideView = editGuideView;
        this.editGuidelineLayout = editGuidelineLayout;
        this.hitGuideView = hitGuideView;
        this.ivScaleGuide = ivScaleGuide;
        this.ivTrimScaleGuide = ivTrimScaleGuide;
        this.outlineLayout = outlineLayout;
        this.zoomPanLayout = zoomPanLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditScaleGuideBinding bind(@NonNull View rootView) {
        // Stops at the first missing view and reports its resource name.
        int id;
        // Labeled block: a failed lookup breaks out with id still holding the missing id, which
        // skips the return and reaches the throw below.
        missingId: {
            id = R.id.cl_edit_scale_guide;
            // findViewById searches the whole subtree under rootView, so the view may sit at any
            // depth; the first match in depth-first order wins.
            ConstraintLayout clEditScaleGuide = rootView.findViewById(id);
            if (clEditScaleGuide == null) {
                break missingId;
            }

            id = R.id.cl_edit_trim_scale_guide;
            ConstraintLayout clEditTrimScaleGuide = rootView.findViewById(id);
            if (clEditTrimScaleGuide == null) {
                break missingId;
            }

            id = R.id.editGuidePopUpLayout;
            RoundedConstraintLayout editGuidePopUpLayout = rootView.findViewById(id);
            if (editGuidePopUpLayout == null) {
                break missingId;
            }

            id = R.id.edit_guide_text;
            // The order of checks decides which id is reported: with both edit_guide_text and
            // zoomPanLayout absent, only edit_guide_text is named.
            TextView editGuideText = rootView.findViewById(id);
            if (editGuideText == null) {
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
            // The declared type must match the view in the layout; a different class under this id
            // fails with ClassCastException, not the missing-view message.
            HitGuideView hitGuideView = rootView.findViewById(id);
            if (hitGuideView == null) {
                break missingId;
            }

            id = R.id.iv_scale_guide;
            ImageView ivScaleGuide = rootView.findViewById(id);
            if (ivScaleGuide == null) {
                break missingId;
            }

            id = R.id.iv_trim_scale_guide;
            ImageView ivTrimScaleGuide = rootView.findViewById(id);
            if (ivTrimScaleGuide == null) {
                break missingId;
            }

            id = R.id.mediaSubFrameLayout;
            FrameLayout mediaSubFrameLayout = rootView.findViewById(id);
            if (mediaSubFrameLayout == null) {
                break missingId;
            }

            id = R.id.outlineLayout;
            MediaOutlineLayout outlineLayout = rootView.findViewById(id);
            if (outlineLayout == null) {
                break missingId;
            }

            id = R.id.tv_scale_tooltip;
            FontTextView tvScaleTooltip = rootView.findViewById(id);
            if (tvScaleTooltip == null) {
                break missingId;
            }

            id = R.id.tv_trim_scale_tooltip;
            FontTextView tvTrimScaleTooltip = rootView.findViewById(id);
            if (tvTrimScaleTooltip == null) {
                break missingId;
            }

            id = R.id.zoomPanLayout;
            // Last lookup; reaching the return below means all fourteen ids were found.
            ZoomPanLayout zoomPanLayout = rootView.findViewById(id);
            if (zoomPanLayout == null) {
                break missingId;
            }

            // The cast assumes the root is a ConstraintLayout; any other root throws
            // ClassCastException here, after all lookups succeeded.
            return new EditScaleGuideBinding((ConstraintLayout) rootView, clEditScaleGuide,
                    clEditTrimScaleGuide, editGuidePopUpLayout, editGuideText, editGuideView,
                    editGuidelineLayout, hitGuideView, ivScaleGuide, ivTrimScaleGuide,
                    mediaSubFrameLayout, outlineLayout, tvScaleTooltip, tvTrimScaleTooltip,
                    zoomPanLayout);
        }
        // Turns the numeric id into its full resource name for the message, e.g. a layout without
        // hit_guide_view passes six lookups and the exception names hit_guide_view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
