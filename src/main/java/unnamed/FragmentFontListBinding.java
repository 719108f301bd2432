/*
 * View binding for the font list layout, holding its empty-state text and its recycler view.
 * inflate creates the layout and passes it to bind, which requires both children to be present.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class FragmentFontListBinding implements ViewBinding {
    public final TextView fontFavoriteHistoryEmptyText;

    public final RecyclerView fontRecyclerView;

    private final ConstraintLayout rootView;

    private FragmentFontListBinding(ConstraintLayout rootView, TextView favoriteHistoryEmptyText, RecyclerView fontRecyclerView) {
        this.rootView = rootView;
        this.fontFavoriteHistoryEmptyText = favoriteHistoryEmptyText;
        this.fontRecyclerView = fontRecyclerView;
    }

    /**
     * Looks up the two IDs in order, reassigning id before each lookup so the exception below
     * names whichever view was missing. The root cast happens only after both lookups succeed.
     */
    public static FragmentFontListBinding bind(View rootView) {
        int id = R.id.font_favorite_history_empty_text;
        TextView favoriteHistoryEmptyText = rootView.findViewById(id);
        if(favoriteHistoryEmptyText != null) {
            id = R.id.font_recycler_view;
            RecyclerView fontRecyclerView = rootView.findViewById(id);
            if(fontRecyclerView != null) {
                return new FragmentFontListBinding(((ConstraintLayout) rootView), favoriteHistoryEmptyText,
                        fontRecyclerView);
            }
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static FragmentFontListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching and then calling addView lets the parent supply layout
        // parameters, while the flag alone decides whether the view is attached.
        View view = inflater.inflate(R.layout.fragment_font_list, parent, false);
        if(attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
