/*
 * Holds typed references to the views of the edit_favorite layout. Each inflate overload creates
 * the view tree and then calls bind. bind looks up every required view by id under the given root
 * and builds the binding, or throws. The two-argument inflate inflates into the parent and binds
 * the parent itself as the root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout edit_favorite, looked up by id; bind fails unless each of them is there.
 */
public final class EditFavoriteBinding implements ViewBinding {
    /**
     * Exposed only through getRoot. It is the inflated layout root, or the parent when the
     * two-argument inflate was used.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final RecyclerView categoryRecyclerView;

    @NonNull
    public final View closeView;

    @NonNull
    public final View deSelectedAll;

    @NonNull
    public final View editStart;

    @NonNull
    public final View favoriteNoticeClose;

    @NonNull
    public final View favoriteNoticeLayout;

    @NonNull
    public final View selectedAll;

    @NonNull
    public final ViewPager2 storePager;

    private EditFavoriteBinding(@NonNull View rootView, @NonNull RecyclerView categoryRecyclerView, @NonNull View closeView, @NonNull View deSelectedAll, @NonNull View editStart, @NonNull View favoriteNoticeClose, @NonNull View favoriteNoticeLayout, @NonNull View selectedAll, @NonNull ViewPager2 storePager) {
        this.rootView = rootView;
        this.categoryRecyclerView = categoryRecyclerView;
        this.closeView = closeView;
        this.deSelectedAll = deSelectedAll;
        this.editStart = editStart;
        this.favoriteNoticeClose = favoriteNoticeClose;
        this.favoriteNoticeLayout = favoriteNoticeLayout;
        this.selectedAll = selectedAll;
        this.storePager = storePager;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static EditFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditFavoriteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is always inflated detached, so the parent only supplies layout params.
        // Attaching is done by the explicit addView below, which needs a non-null parent whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.edit_favorite, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static EditFavoriteBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // This overload attaches the layout, so inflate returns the parent rather than the layout
        // root. bind then searches the whole parent, including any children it already had.
        inflater.inflate(R.layout.edit_favorite, parent);
        return bind(parent);
    }

    @NonNull
    public static EditFavoriteBinding bind(@NonNull View rootView) {
        // Holds the id of the latest lookup, so the code after the block can name the view that
        // was not found.
        int id;
        // Each failed lookup breaks out of this labelled block to the exception below. The return
        // inside runs only when all eight views were found.
        missingId: {
            id = R.id.category_recycler_view;
            // findViewById searches the root and its descendants and returns the first match. A
            // view of the wrong type here fails with a ClassCastException at the assignment.
            RecyclerView categoryRecyclerView = rootView.findViewById(id);
            if (categoryRecyclerView == null) {
                break missingId;
            }

            id = R.id.closeView;
            View closeView = rootView.findViewById(id);
            if (closeView == null) {
                break missingId;
            }

            id = R.id.deSelectedAll;
            View deSelectedAll = rootView.findViewById(id);
            if (deSelectedAll == null) {
                break missingId;
            }

            id = R.id.editStart;
            View editStart = rootView.findViewById(id);
            if (editStart == null) {
                break missingId;
            }

            id = R.id.favorite_notice_close;
            View favoriteNoticeClose = rootView.findViewById(id);
            if (favoriteNoticeClose == null) {
                break missingId;
            }

            id = R.id.favorite_notice_layout;
            View favoriteNoticeLayout = rootView.findViewById(id);
            if (favoriteNoticeLayout == null) {
                break missingId;
            }

            id = R.id.selectedAll;
            View selectedAll = rootView.findViewById(id);
            if (selectedAll == null) {
                break missingId;
            }

            id = R.id.store_pager;
            ViewPager2 storePager = rootView.findViewById(id);
            if (storePager == null) {
                break missingId;
            }

            return new EditFavoriteBinding(rootView, categoryRecyclerView, closeView, deSelectedAll, editStart, favoriteNoticeClose, favoriteNoticeLayout, selectedAll, storePager);
        }
        // getResourceName turns the numeric id into its full resource name, so the message
        // identifies which required view is missing from the layout.
        String missingId = rootView.getResources().getResourceName(id);
        // The method throws instead of returning null, so callers receive either a complete
        // binding or an exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
