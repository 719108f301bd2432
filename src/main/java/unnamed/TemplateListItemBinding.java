/*
 * Builds the view binding for a template list row. inflate creates it from
 * R.layout.vh_template_list_item, and bind finds five required children by id. The binding exposes
 * the tag-info layout, the thumbnail RecyclerView, and the show-all, count and title texts. Every
 * child it resolves becomes a field, and any missing one stops binding with that child's resource
 * name.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class TemplateListItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout tagInfoLayout;
    @NonNull
    public final RecyclerView thumbnailList;
    @NonNull
    public final TextView showAllText;
    @NonNull
    public final TextView templateCountText;
    @NonNull
    public final TextView templateTitleText;

    /**
     * Private; only bind calls it, after all five views are known to be non-null.
     */
    private TemplateListItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout tagInfoLayout, @NonNull RecyclerView thumbnailList,
            @NonNull TextView showAllText, @NonNull TextView templateCountText,
            @NonNull TextView templateTitleText) {
        this.rootView = rootView;
        this.tagInfoLayout = tagInfoLayout;
        this.thumbnailList = thumbnailList;
        this.showAllText = showAllText;
        this.templateCountText = templateCountText;
        this.templateTitleText = templateTitleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TemplateListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach false so bind receives the row root. parent only supplies layout
        // params unless attachToParent is true, in which case it must be non-null.
        View root = inflater.inflate(R.layout.vh_template_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookup order is cl_tag_info, rv_template_thumbnail, tv_show_all, tv_template_count,
     * tv_template_title. If tv_show_all is absent, the first two are found, id becomes
     * R.id.tv_show_all, and the break sends that id to the error path.
     */
    @NonNull
    public static TemplateListItemBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its id.
        int id;
        missingId: {
            id = R.id.cl_tag_info;
            ConstraintLayout tagInfoLayout = rootView.findViewById(id);
            if (tagInfoLayout == null) {
                break missingId;
            }

            id = R.id.rv_template_thumbnail;
            RecyclerView thumbnailList = rootView.findViewById(id);
            if (thumbnailList == null) {
                break missingId;
            }

            id = R.id.tv_show_all;
            TextView showAllText = rootView.findViewById(id);
            if (showAllText == null) {
                break missingId;
            }

            id = R.id.tv_template_count;
            TextView templateCountText = rootView.findViewById(id);
            if (templateCountText == null) {
                break missingId;
            }

            id = R.id.tv_template_title;
            TextView templateTitleText = rootView.findViewById(id);
            if (templateTitleText == null) {
                break missingId;
            }

            // The root cast requires the row layout's top element to be a ConstraintLayout, or it
            // throws ClassCastException.
            return new TemplateListItemBinding((ConstraintLayout) rootView, tagInfoLayout,
                    thumbnailList, showAllText, templateCountText, templateTitleText);
        }
        // Reached only through a break, so id is always the first id whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
