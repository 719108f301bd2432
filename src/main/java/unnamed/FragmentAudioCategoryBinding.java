/*
 * Binds the twelve views of layout fragment_audio_category to final fields: six thumbnails and six
 * titles, named up or down and first to third. The inflate overloads load the layout and hand its
 * root to bind. bind looks up each id in turn under that root and either builds the binding or
 * throws NullPointerException naming the first id it cannot find. Once built, the fields never
 * change and are never null.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout fragment_audio_category, looked up by id; bind fails unless each of them is there.
 */
public final class FragmentAudioCategoryBinding implements ViewBinding {
    /**
     * The view bind searched from; getRoot returns it, and with the two-argument inflate it is the
     * parent itself.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView ivDownFirstThumbnail;

    @NonNull
    public final ImageView ivDownSecondThumbnail;

    @NonNull
    public final ImageView ivDownThirdThumbnail;

    @NonNull
    public final ImageView ivUpFirstThumbnail;

    @NonNull
    public final ImageView ivUpSecondThumbnail;

    @NonNull
    public final ImageView ivUpThirdThumbnail;

    @NonNull
    public final TextView tvDownFirstTitle;

    @NonNull
    public final TextView tvDownSecondTitle;

    @NonNull
    public final TextView tvDownThirdTitle;

    @NonNull
    public final TextView tvUpFirstTitle;

    @NonNull
    public final TextView tvUpSecondTitle;

    @NonNull
    public final TextView tvUpThirdTitle;

    /**
     * Private, so only bind creates instances, and only after every lookup has succeeded.
     */
    private FragmentAudioCategoryBinding(@NonNull View rootView, @NonNull ImageView ivDownFirstThumbnail, @NonNull ImageView ivDownSecondThumbnail, @NonNull ImageView ivDownThirdThumbnail, @NonNull ImageView ivUpFirstThumbnail, @NonNull ImageView ivUpSecondThumbnail, @NonNull ImageView ivUpThirdThumbnail, @NonNull TextView tvDownFirstTitle, @NonNull TextView tvDownSecondTitle, @NonNull TextView tvDownThirdTitle, @NonNull TextView tvUpFirstTitle, @NonNull TextView tvUpSecondTitle, @NonNull TextView tvUpThirdTitle) {
        this.rootView = rootView;
        this.ivDownFirstThumbnail = ivDownFirstThumbnail;
        this.ivDownSecondThumbnail = ivDownSecondThumbnail;
        this.ivDownThirdThumbnail = ivDownThirdThumbnail;
        this.ivUpFirstThumbnail = ivUpFirstThumbnail;
        this.ivUpSecondThumbnail = ivUpSecondThumbnail;
        this.ivUpThirdThumbnail = ivUpThirdThumbnail;
        this.tvDownFirstTitle = tvDownFirstTitle;
        this.tvDownSecondTitle = tvDownSecondTitle;
        this.tvDownThirdTitle = tvDownThirdTitle;
        this.tvUpFirstTitle = tvUpFirstTitle;
        this.tvUpSecondTitle = tvUpSecondTitle;
        this.tvUpThirdTitle = tvUpThirdTitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAudioCategoryBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach, so the layout's root gets no layout params generated from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAudioCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attach false even when attachToParent is true, so parent only supplies
        // layout params and the root is added by hand below. When attachToParent is true, parent
        // must not be null.
        View root = inflater.inflate(R.layout.fragment_audio_category, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static FragmentAudioCategoryBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.fragment_audio_category, parent);
        // findViewById runs over the whole of parent, so views that parent held before this
        // inflate are searched too.
        return bind(parent);
    }

    @NonNull
    public static FragmentAudioCategoryBinding bind(@NonNull View rootView) {
        int id;
        // Labeled block: each missing view breaks out to the throw below, while id keeps the id of
        // the lookup that failed. Example: if iv_up_first_thumbnail is absent, the three iv_down
        // lookups succeed, id holds R.id.iv_up_first_thumbnail, and the message ends with its
        // resource name.
        missingId: {
            id = R.id.iv_down_first_thumbnail;
            // findViewById casts to the local's type, so a view of another class under this id
            // throws ClassCastException here instead of the missing-view exception.
            ImageView ivDownFirstThumbnail = rootView.findViewById(id);
            if (ivDownFirstThumbnail == null) {
                break missingId;
            }

            id = R.id.iv_down_second_thumbnail;
            ImageView ivDownSecondThumbnail = rootView.findViewById(id);
            if (ivDownSecondThumbnail == null) {
                break missingId;
            }

            id = R.id.iv_down_third_thumbnail;
            ImageView ivDownThirdThumbnail = rootView.findViewById(id);
            if (ivDownThirdThumbnail == null) {
                break missingId;
            }

            id = R.id.iv_up_first_thumbnail;
            ImageView ivUpFirstThumbnail = rootView.findViewById(id);
            if (ivUpFirstThumbnail == null) {
                break missingId;
            }

            id = R.id.iv_up_second_thumbnail;
            ImageView ivUpSecondThumbnail = rootView.findViewById(id);
            if (ivUpSecondThumbnail == null) {
                break missingId;
            }

            id = R.id.iv_up_third_thumbnail;
            ImageView ivUpThirdThumbnail = rootView.findViewById(id);
            if (ivUpThirdThumbnail == null) {
                break missingId;
            }

            id = R.id.tv_down_first_title;
            TextView tvDownFirstTitle = rootView.findViewById(id);
            if (tvDownFirstTitle == null) {
                break missingId;
            }

            id = R.id.tv_down_second_title;
            TextView tvDownSecondTitle = rootView.findViewById(id);
            if (tvDownSecondTitle == null) {
                break missingId;
            }

            id = R.id.tv_down_third_title;
            TextView tvDownThirdTitle = rootView.findViewById(id);
            if (tvDownThirdTitle == null) {
                break missingId;
            }

            id = R.id.tv_up_first_title;
            TextView tvUpFirstTitle = rootView.findViewById(id);
            if (tvUpFirstTitle == null) {
                break missingId;
            }

            id = R.id.tv_up_second_title;
            TextView tvUpSecondTitle = rootView.findViewById(id);
            if (tvUpSecondTitle == null) {
                break missingId;
            }

            id = R.id.tv_up_third_title;
            TextView tvUpThirdTitle = rootView.findViewById(id);
            if (tvUpThirdTitle == null) {
                break missingId;
            }

            // Reached only when all twelve lookups found a view.
            return new FragmentAudioCategoryBinding(rootView, ivDownFirstThumbnail, ivDownSecondThumbnail, ivDownThirdThumbnail, ivUpFirstThumbnail, ivUpSecondThumbnail, ivUpThirdThumbnail, tvDownFirstTitle, tvDownSecondTitle, tvDownThirdTitle, tvUpFirstTitle, tvUpSecondTitle, tvUpThirdTitle);
        }
        // Turns the failed id into its full resource name for the message; Resources throws
        // NotFoundException if the id has no name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
