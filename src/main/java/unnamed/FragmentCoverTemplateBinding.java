/*
 * Binds the five views of layout fragment_cover_template to final fields, among them the recycler
 * rcCoverTemplate and the top InnerRoundedConstraintLayout. Inflating hands the root to bind,
 * which checks each id in order and throws NullPointerException naming the first missing one.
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
import com.quavetia.stuckyi.common.component.InnerRoundedConstraintLayout;

/**
 * Views of layout fragment_cover_template, looked up by id; bind fails unless each of them is there.
 */
public final class FragmentCoverTemplateBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View loadingView;

    @NonNull
    public final RecyclerView rcCoverTemplate;

    /**
     * Kept as plain View, like loadingView, so bind accepts any view class under search_stub.
     */
    @NonNull
    public final View searchStub;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final InnerRoundedConstraintLayout topLayout;

    private FragmentCoverTemplateBinding(@NonNull View rootView, @NonNull View loadingView, @NonNull RecyclerView rcCoverTemplate, @NonNull View searchStub, @NonNull TextView titleView, @NonNull InnerRoundedConstraintLayout topLayout) {
        this.rootView = rootView;
        this.loadingView = loadingView;
        this.rcCoverTemplate = rcCoverTemplate;
        this.searchStub = searchStub;
        this.titleView = titleView;
        this.topLayout = topLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCoverTemplateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCoverTemplateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Parent shapes the root's layout params but is not attached here; attaching happens below
        // and needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_cover_template, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static FragmentCoverTemplateBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.fragment_cover_template, parent);
        // Lookups cover every view under parent, including ones that were there before.
        return bind(parent);
    }

    @NonNull
    public static FragmentCoverTemplateBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup leaves id at the missing view's id and jumps past the return to the
        // throw. For example, a layout lacking titleView breaks after three successful lookups
        // with id equal to R.id.titleView.
        missingId: {
            id = R.id.loading_view;
            View loadingView = rootView.findViewById(id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.rc_cover_template;
            RecyclerView rcCoverTemplate = rootView.findViewById(id);
            if (rcCoverTemplate == null) {
                break missingId;
            }

            id = R.id.search_stub;
            View searchStub = rootView.findViewById(id);
            if (searchStub == null) {
                break missingId;
            }

            id = R.id.titleView;
            TextView titleView = rootView.findViewById(id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.topLayout;
            // Cast to InnerRoundedConstraintLayout at assignment, so a view of another class under
            // topLayout throws ClassCastException.
            InnerRoundedConstraintLayout topLayout = rootView.findViewById(id);
            if (topLayout == null) {
                break missingId;
            }

            return new FragmentCoverTemplateBinding(rootView, loadingView, rcCoverTemplate, searchStub, titleView, topLayout);
        }
        // Resource name of the failed id, so the message names the view rather than showing a raw
        // integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
