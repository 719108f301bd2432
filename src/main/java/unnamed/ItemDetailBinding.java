/*
 * Wraps an inflated item_detail tree with typed references to its twelve required children: a
 * RoundedConstraintLayout, a CutoutView, a CircleProgressBar, a RecyclerView, a TextView and seven
 * plain Views. Each inflate overload ends in bind, the only caller of the private constructor, so
 * every field of an instance is non-null. bind checks ids in a fixed order and, on the first
 * missing one, throws NullPointerException naming it, so a tree missing several views reports only
 * the earliest.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.CircleProgressBar;
import com.quavetia.stuckyi.common.view.cutout.CutoutView;

/**
 * Views of layout item_detail, looked up by id; bind fails unless each of them is there.
 */
public final class ItemDetailBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final RoundedConstraintLayout btnFavorite;

    /**
     * Typed as View, so callers needing a subclass API must cast it themselves.
     */
    @NonNull
    public final View btnUse;

    @NonNull
    public final View btnUseText;

    @NonNull
    public final CutoutView cutoutView;

    @NonNull
    public final View epidemicGuide;

    @NonNull
    public final View epidemicViewLayer;

    @NonNull
    public final View favoriteIcon;

    @NonNull
    public final View favoriteTooltipLayout;

    @NonNull
    public final CircleProgressBar progressBar;

    @NonNull
    public final View progressContainer;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView titleText;

    /**
     * Private: instances come only from bind, after each of the twelve lookups has returned
     * non-null.
     */
    private ItemDetailBinding(@NonNull View rootView, @NonNull RoundedConstraintLayout btnFavorite, @NonNull View btnUse, @NonNull View btnUseText, @NonNull CutoutView cutoutView, @NonNull View epidemicGuide, @NonNull View epidemicViewLayer, @NonNull View favoriteIcon, @NonNull View favoriteTooltipLayout, @NonNull CircleProgressBar progressBar, @NonNull View progressContainer, @NonNull RecyclerView recyclerView, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.btnFavorite = btnFavorite;
        this.btnUse = btnUse;
        this.btnUseText = btnUseText;
        this.cutoutView = cutoutView;
        this.epidemicGuide = epidemicGuide;
        this.epidemicViewLayer = epidemicViewLayer;
        this.favoriteIcon = favoriteIcon;
        this.favoriteTooltipLayout = favoriteTooltipLayout;
        this.progressBar = progressBar;
        this.progressContainer = progressContainer;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the root is inflated without LayoutParams, so its XML width and
        // height are ignored until a parent assigns params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so inflate returns the new root rather than parent; parent still
        // shapes its LayoutParams, and attachToParent true with a null parent throws in addView.
        View root = inflater.inflate(R.layout.item_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static ItemDetailBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.item_detail, parent);
        // parent itself becomes the root handed to bind, so getRoot returns parent and the lookups
        // also search everything already inside it.
        return bind(parent);
    }

    @NonNull
    public static ItemDetailBinding bind(@NonNull View rootView) {
        int id;
        // The label lets any failed check skip the constructor; id is reassigned before each
        // lookup, so after a break it holds exactly the missing id.
        missingId: {
            id = R.id.btnFavorite;
            RoundedConstraintLayout btnFavorite = rootView.findViewById(id);
            if (btnFavorite == null) {
                break missingId;
            }

            id = R.id.btnUse;
            View btnUse = rootView.findViewById(id);
            if (btnUse == null) {
                break missingId;
            }

            id = R.id.btnUseText;
            View btnUseText = rootView.findViewById(id);
            if (btnUseText == null) {
                break missingId;
            }

            id = R.id.cutout_view;
            // A view with id cutout_view that is not a CutoutView makes this assignment throw
            // ClassCastException, which bind does not catch or report as missing.
            CutoutView cutoutView = rootView.findViewById(id);
            if (cutoutView == null) {
                break missingId;
            }

            id = R.id.epidemicGuide;
            View epidemicGuide = rootView.findViewById(id);
            if (epidemicGuide == null) {
                break missingId;
            }

            id = R.id.epidemicViewLayer;
            View epidemicViewLayer = rootView.findViewById(id);
            if (epidemicViewLayer == null) {
                break missingId;
            }

            id = R.id.favorite_icon;
            View favoriteIcon = rootView.findViewById(id);
            if (favoriteIcon == null) {
                break missingId;
            }

            id = R.id.favoriteTooltipLayout;
            View favoriteTooltipLayout = rootView.findViewById(id);
            if (favoriteTooltipLayout == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            CircleProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.progressContainer;
            View progressContainer = rootView.findViewById(id);
            if (progressContainer == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            // R.id values are shared across layouts, so recycler_view and titleText are the same
            // constants other bindings here use; only the inflated tree decides which view is
            // found.
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            return new ItemDetailBinding(rootView, btnFavorite, btnUse, btnUseText, cutoutView, epidemicGuide, epidemicViewLayer, favoriteIcon, favoriteTooltipLayout, progressBar, progressContainer, recyclerView, titleText);
        }
        // Example: with btnFavorite, btnUse and btnUseText present but cutout_view absent, id is
        // R.id.cutout_view here and getResourceName gives its package:id/cutout_view name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
