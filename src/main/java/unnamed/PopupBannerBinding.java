/*
 * Builds a typed holder for the popup_banner layout: the root plus five child views, including a
 * TemplateVideoPlayView. Every inflate overload funnels into bind, so ids are resolved in one
 * place and a holder only exists when all five views were found. The three-argument inflate may
 * add the new root to a parent. The two-argument form merges into the parent and uses the parent
 * as root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;
import com.quavetia.stuckyi.common.view.TemplateVideoPlayView;

/**
 * Views of layout popup_banner, looked up by id; bind fails unless each of them is there.
 */
public final class PopupBannerBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View closeTv;

    @NonNull
    public final ImageView hideView;

    @NonNull
    public final ImageView image;

    @NonNull
    public final View noShowTv;

    @NonNull
    public final TemplateVideoPlayView videoPlayView;

    private PopupBannerBinding(@NonNull View rootView, @NonNull View closeTv, @NonNull ImageView hideView, @NonNull ImageView image, @NonNull View noShowTv, @NonNull TemplateVideoPlayView videoPlayView) {
        this.rootView = rootView;
        this.closeTv = closeTv;
        this.hideView = hideView;
        this.image = image;
        this.noShowTv = noShowTv;
        this.videoPlayView = videoPlayView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupBannerBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and attachToParent false, so the returned root stands alone
        // until the caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach false but a real parent gives the root that parent's layout
        // params. The explicit addView below is then the only attach.
        View root = inflater.inflate(R.layout.popup_banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static PopupBannerBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.popup_banner, parent);
        return bind(parent);
    }

    @NonNull
    public static PopupBannerBinding bind(@NonNull View rootView) {
        int id;
        // Views are looked up in a fixed order: close, hide, image, no-show, video. A null result
        // jumps past the constructor to the throw. id keeps the id that failed, so only the first
        // missing view is reported.
        missingId: {
            id = R.id.close_tv;
            View closeTv = rootView.findViewById(id);
            if (closeTv == null) {
                break missingId;
            }

            id = R.id.hide_view;
            ImageView hideView = rootView.findViewById(id);
            if (hideView == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = rootView.findViewById(id);
            if (image == null) {
                break missingId;
            }

            id = R.id.no_show_tv;
            View noShowTv = rootView.findViewById(id);
            if (noShowTv == null) {
                break missingId;
            }

            id = R.id.video_play_view;
            // findViewById infers its return type from this declaration, so a view under
            // video_play_view that is not a TemplateVideoPlayView fails with a ClassCastException
            // rather than reaching the null check.
            TemplateVideoPlayView videoPlayView = rootView.findViewById(id);
            if (videoPlayView == null) {
                break missingId;
            }

            return new PopupBannerBinding(rootView, closeTv, hideView, image, noShowTv, videoPlayView);
        }
        // The numeric id is turned back into its resource name so the NullPointerException says
        // which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
