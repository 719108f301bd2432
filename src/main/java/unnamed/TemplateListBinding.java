/*
 * Holds four views of the template_list layout and builds that holder from a newly inflated or an
 * existing view. Each inflate overload ends in bind. bind looks the ids up in a fixed order under
 * the root and throws NullPointerException naming the first id it cannot find.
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

/**
 * Views of layout template_list, looked up by id; bind fails unless each of them is there.
 */
public final class TemplateListBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View ivClose;

    @NonNull
    public final RecyclerView rvList;

    @NonNull
    public final View tvLikeEmpty;

    @NonNull
    public final TextView tvTitle;

    private TemplateListBinding(@NonNull View rootView, @NonNull View ivClose, @NonNull RecyclerView rvList, @NonNull View tvLikeEmpty, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.rvList = rvList;
        this.tvLikeEmpty = tvLikeEmpty;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static TemplateListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TemplateListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached so parent only supplies layout params. With attachToParent true,
        // parent must be non-null because addView is called on it.
        View root = inflater.inflate(R.layout.template_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static TemplateListBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.template_list, parent);
        // bind searches all of parent's descendants here, not only the views this call added.
        return bind(parent);
    }

    @NonNull
    public static TemplateListBinding bind(@NonNull View rootView) {
        int id;
        // Ids are checked in the order iv_close, rv_list, tv_like_empty, tv_title, and only the
        // first missing one is reported. For example, with iv_close present and rv_list absent, id
        // is R.id.rv_list at the break and the message names rv_list.
        missingId: {
            id = R.id.iv_close;
            View ivClose = rootView.findViewById(id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.rv_list;
            // ivClose and tvLikeEmpty accept any View, but this assignment casts to RecyclerView.
            // A view of another type under rv_list therefore fails with ClassCastException rather
            // than with the missing-view error.
            RecyclerView rvList = rootView.findViewById(id);
            if (rvList == null) {
                break missingId;
            }

            id = R.id.tv_like_empty;
            View tvLikeEmpty = rootView.findViewById(id);
            if (tvLikeEmpty == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            return new TemplateListBinding(rootView, ivClose, rvList, tvLikeEmpty, tvTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
