/*
 * Wraps the views of one inflated store_item_detail layout in typed public fields. Each inflate
 * overload builds the view tree and passes its root to bind. bind looks up eleven views by id in a
 * fixed order, then either returns a new binding holding all of them or throws, naming the first
 * id it could not find. The constructor is called only from bind, so a binding never holds a null
 * view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.cutout.CutoutView;
import com.quavetia.stuckyi.presentation.store.detail.filter.view.ThumbnailTitleView;
import com.quavetia.stuckyi.presentation.store.detail.view.ProgressBarLayout;

/**
 * Views of layout store_item_detail, looked up by id; bind fails unless each of them is there.
 */
public final class StoreItemDetailBinding implements ViewBinding {
    /**
     * The view bind was given. getRoot returns it, and every public field is a view found by id
     * starting from it.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final RoundedConstraintLayout btnFavorite;

    @NonNull
    public final View btnFavoriteIcon;

    @NonNull
    public final View btnUse;

    @NonNull
    public final View favoriteTooltipLayout;

    @NonNull
    public final LinearLayout filterContainer;

    @NonNull
    public final ProgressBarLayout progressBarLayout;

    @NonNull
    public final View progressContainer;

    /**
     * Looked up by id like the others. It is the getRoot view only if the layout's root itself
     * carries root_layout.
     */
    @NonNull
    public final CutoutView rootLayout;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final ThumbnailTitleView thumbnailTitle;

    @NonNull
    public final TextView title;

    /**
     * Private, so instances exist only after all eleven lookups in bind have succeeded.
     */
    private StoreItemDetailBinding(@NonNull View rootView, @NonNull RoundedConstraintLayout btnFavorite, @NonNull View btnFavoriteIcon, @NonNull View btnUse, @NonNull View favoriteTooltipLayout, @NonNull LinearLayout filterContainer, @NonNull ProgressBarLayout progressBarLayout, @NonNull View progressContainer, @NonNull CutoutView rootLayout, @NonNull NestedScrollView scrollView, @NonNull ThumbnailTitleView thumbnailTitle, @NonNull TextView title) {
        this.rootView = rootView;
        this.btnFavorite = btnFavorite;
        this.btnFavoriteIcon = btnFavoriteIcon;
        this.btnUse = btnUse;
        this.favoriteTooltipLayout = favoriteTooltipLayout;
        this.filterContainer = filterContainer;
        this.progressBarLayout = progressBarLayout;
        this.progressContainer = progressContainer;
        this.rootLayout = rootLayout;
        this.scrollView = scrollView;
        this.thumbnailTitle = thumbnailTitle;
        this.title = title;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so the root stays detached and gets no layout params from a parent.
     */
    @NonNull
    public static StoreItemDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StoreItemDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating against parent without attaching lets the inflater build layout params for the
        // root from parent. Attaching is then done by hand, so a true attachToParent needs a
        // non-null parent for addView.
        View root = inflater.inflate(R.layout.store_item_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static StoreItemDetailBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // This inflate overload attaches the new views to parent and returns parent, so bind
        // searches the whole parent subtree and the binding's root is parent.
        inflater.inflate(R.layout.store_item_detail, parent);
        return bind(parent);
    }

    @NonNull
    public static StoreItemDetailBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it still names the view that
        // was missing.
        int id;
        // Each null lookup breaks out of this block, and reaching the return inside means every
        // view was found. For example, if filter_container is absent, the first four lookups
        // succeed, id is left at R.id.filter_container and the remaining lookups never run.
        missingId: {
            id = R.id.btnFavorite;
            RoundedConstraintLayout btnFavorite = rootView.findViewById(id);
            if (btnFavorite == null) {
                break missingId;
            }

            id = R.id.btn_favorite_icon;
            View btnFavoriteIcon = rootView.findViewById(id);
            if (btnFavoriteIcon == null) {
                break missingId;
            }

            id = R.id.btnUse;
            View btnUse = rootView.findViewById(id);
            if (btnUse == null) {
                break missingId;
            }

            id = R.id.favoriteTooltipLayout;
            View favoriteTooltipLayout = rootView.findViewById(id);
            if (favoriteTooltipLayout == null) {
                break missingId;
            }

            id = R.id.filter_container;
            LinearLayout filterContainer = rootView.findViewById(id);
            if (filterContainer == null) {
                break missingId;
            }

            id = R.id.progressBarLayout;
            ProgressBarLayout progressBarLayout = rootView.findViewById(id);
            if (progressBarLayout == null) {
                break missingId;
            }

            id = R.id.progressContainer;
            View progressContainer = rootView.findViewById(id);
            if (progressContainer == null) {
                break missingId;
            }

            id = R.id.root_layout;
            CutoutView rootLayout = rootView.findViewById(id);
            if (rootLayout == null) {
                break missingId;
            }

            id = R.id.scrollView;
            NestedScrollView scrollView = rootView.findViewById(id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.thumbnail_title;
            ThumbnailTitleView thumbnailTitle = rootView.findViewById(id);
            if (thumbnailTitle == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            return new StoreItemDetailBinding(rootView, btnFavorite, btnFavoriteIcon, btnUse, favoriteTooltipLayout, filterContainer, progressBarLayout, progressContainer, rootLayout, scrollView, thumbnailTitle, title);
        }
        // getResourceName turns the int id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view ends in NullPointerException rather than a null result, so callers get
        // either a complete binding or an exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
