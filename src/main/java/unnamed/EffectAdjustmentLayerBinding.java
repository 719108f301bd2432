/*
 * View binding for the effect adjustment layer layout. bind looks up twelve child ids in a fixed
 * order, then wraps the found views together with the root, cast to ConstraintLayout. If any
 * lookup fails, it throws a NullPointerException naming the first id that is missing. inflate
 * always creates a fresh root and runs bind on it, adding the root to the parent only when asked.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.FontTextView;
import com.quavetia.stuckyi.common.view.TitleBar;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class EffectAdjustmentLayerBinding implements ViewBinding {
    /**
     * The root this binding returns from getRoot. bind casts the given view to ConstraintLayout,
     * so binding works only on the root of this layout and not on a wrapper.
     */
    private final ConstraintLayout rootView;

    public final ImageView closeButton;

    public final TextView categoryTitle;

    public final ConstraintLayout contentsLayout;

    public final ImageView gradationView;

    public final ImageView resetButton;

    public final RecyclerView adjustList;

    public final RoundedConstraintLayout resetContainer;

    public final TitleBar titleBar;

    public final FontTextView resetText;

    public final View adjustCloseView;

    /**
     * Private, so instances come only from bind, which has already checked every view for null.
     * Arguments are positional and several share a type (three ConstraintLayouts, three
     * ImageViews), so a swapped argument in bind would still compile.
     */
    private EffectAdjustmentLayerBinding(ConstraintLayout rootView, ImageView adjustClose,
            TextView categoryTitle, ConstraintLayout clBottom, ConstraintLayout clContents,
            ConstraintLayout clTop, ImageView gradation, ImageView ivReset, RecyclerView rcAdjust,
            RoundedConstraintLayout rcReset, TitleBar titleBar, FontTextView tvReset,
            View viewAdjustClose) {
        this.rootView = rootView;
        this.closeButton = adjustClose;
        this.categoryTitle = categoryTitle;
        this.contentsLayout = clContents;
        this.gradationView = gradation;
        this.resetButton = ivReset;
        this.adjustList = rcAdjust;
        this.resetContainer = rcReset;
        this.titleBar = titleBar;
        this.resetText = tvReset;
        this.adjustCloseView = viewAdjustClose;
    }

    /**
     * findViewById searches the whole subtree, including rootView itself. The lookup order decides
     * which id is reported when several are missing: with both cl_top and tv_reset absent, the
     * message names cl_top.
     */
    public static EffectAdjustmentLayerBinding bind(View rootView) {
        int id;
        // Labeled block: a break skips construction and jumps to the error path below with id
        // already set.
        missingId:
        {
            ImageView adjustClose = rootView.findViewById(R.id.adjust_close);
            if (adjustClose == null) {
                id = R.id.adjust_close;
                break missingId;
            }

            TextView categoryTitle = rootView.findViewById(R.id.category_title);
            if (categoryTitle == null) {
                id = R.id.category_title;
                break missingId;
            }

            ConstraintLayout clBottom = rootView.findViewById(R.id.cl_bottom);
            if (clBottom == null) {
                id = R.id.cl_bottom;
                break missingId;
            }

            ConstraintLayout clContents = rootView.findViewById(R.id.cl_contents);
            if (clContents == null) {
                id = R.id.cl_contents;
                break missingId;
            }

            ConstraintLayout clTop = rootView.findViewById(R.id.cl_top);
            if (clTop == null) {
                id = R.id.cl_top;
                break missingId;
            }

            ImageView gradation = rootView.findViewById(R.id.gradation);
            if (gradation == null) {
                id = R.id.gradation;
                break missingId;
            }

            ImageView ivReset = rootView.findViewById(R.id.iv_reset);
            if (ivReset == null) {
                id = R.id.iv_reset;
                break missingId;
            }

            RecyclerView rcAdjust = rootView.findViewById(R.id.rc_adjust);
            if (rcAdjust == null) {
                id = R.id.rc_adjust;
                break missingId;
            }

            RoundedConstraintLayout rcReset = rootView.findViewById(R.id.rc_reset);
            if (rcReset == null) {
                id = R.id.rc_reset;
                break missingId;
            }

            TitleBar titleBar = rootView.findViewById(R.id.title_bar);
            if (titleBar == null) {
                id = R.id.title_bar;
                break missingId;
            }

            FontTextView tvReset = rootView.findViewById(R.id.tv_reset);
            if (tvReset == null) {
                id = R.id.tv_reset;
                break missingId;
            }

            View viewAdjustClose = rootView.findViewById(R.id.view_adjust_close);
            if (viewAdjustClose == null) {
                id = R.id.view_adjust_close;
                break missingId;
            }

            // The cast runs only after all twelve lookups succeed, so a root of the wrong type
            // fails here with a ClassCastException, not with the missing-view message.
            return new EffectAdjustmentLayerBinding((ConstraintLayout) rootView, adjustClose,
                    categoryTitle, clBottom, clContents, clTop, gradation, ivReset, rcAdjust,
                    rcReset, titleBar, tvReset, viewAdjustClose);
        }
        // getResourceName throws Resources.NotFoundException if the id is not a known resource.
        // Here it always comes from R, so it resolves.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * attachToParent true requires a non-null parent, otherwise addView throws. A non-null parent
     * with false still supplies layout params to the inflated root.
     */
    public static EffectAdjustmentLayerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false returns the new root instead of the parent, so bind
        // searches the layout itself. Attaching is then done by hand.
        View root = inflater.inflate(R.layout.fragment_effect_adjustment_layer, parent, false);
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
