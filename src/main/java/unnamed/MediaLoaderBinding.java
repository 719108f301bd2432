/*
 * Gives typed access to fourteen views of the media_loader layout, among them two SwipeViewPagers,
 * a RecyclerView, the title bar, a tooltip, the toast area and the ad banner container. The
 * inflate overloads create or fill a view tree and hand it to bind, which looks up every view in a
 * fixed order and builds the binding only when all of them are found. The fields are final and set
 * once by the private constructor, so a binding never changes after bind returns it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.component.SwipeViewPager;
import com.quavetia.stuckyi.presentation.loader.VideoLoaderTitleBar;
import com.quavetia.stuckyi.presentation.toast.TooltipView;

/**
 * Views of layout media_loader, looked up by id; bind fails unless each of them is there.
 */
public final class MediaLoaderBinding implements ViewBinding {
    /**
     * What getRoot returns; after the two-argument inflate this is the parent, not the layout's
     * own top view.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final View banner;

    @NonNull
    public final ImageView bannerImage;

    @NonNull
    public final RoundedConstraintLayout compositeButton;

    @NonNull
    public final View fragmentArea;

    @NonNull
    public final SwipeViewPager mediaPager;

    @NonNull
    public final SwipeViewPager pager;

    @NonNull
    public final TooltipView sourceTooltip;

    @NonNull
    public final VideoLoaderTitleBar titleBar;

    @NonNull
    public final View toastLayout;

    @NonNull
    public final TextView toastText;

    @NonNull
    public final View videoCompositionFragmentLayout;

    @NonNull
    public final RecyclerView videoFolderList;

    @NonNull
    public final LinearLayout videoListFilterList;

    @NonNull
    public final FrameLayout adBannerContainer;

    /**
     * Private, so an instance exists only after bind has found every view; the arguments come in
     * the same order as the fields.
     */
    private MediaLoaderBinding(@NonNull View rootView, @NonNull View banner, @NonNull ImageView bannerImage, @NonNull RoundedConstraintLayout compositeButton, @NonNull View fragmentArea, @NonNull SwipeViewPager mediaPager, @NonNull SwipeViewPager pager, @NonNull TooltipView sourceTooltip, @NonNull VideoLoaderTitleBar titleBar, @NonNull View toastLayout, @NonNull TextView toastText, @NonNull View videoCompositionFragmentLayout, @NonNull RecyclerView videoFolderList, @NonNull LinearLayout videoListFilterList, @NonNull FrameLayout adBannerContainer) {
        this.rootView = rootView;
        this.banner = banner;
        this.bannerImage = bannerImage;
        this.compositeButton = compositeButton;
        this.fragmentArea = fragmentArea;
        this.mediaPager = mediaPager;
        this.pager = pager;
        this.sourceTooltip = sourceTooltip;
        this.titleBar = titleBar;
        this.toastLayout = toastLayout;
        this.toastText = toastText;
        this.videoCompositionFragmentLayout = videoCompositionFragmentLayout;
        this.videoFolderList = videoFolderList;
        this.videoListFilterList = videoListFilterList;
        this.adBannerContainer = adBannerContainer;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static MediaLoaderBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated top view gets no layout params from a container and stays
        // unattached until the caller adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MediaLoaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with false applies the parent's layout params without attaching;
        // attaching is done separately below.
        View root = inflater.inflate(R.layout.media_loader, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static MediaLoaderBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // With a non-null root, LayoutInflater attaches the inflated views to parent, so bind then
        // searches parent's whole subtree.
        inflater.inflate(R.layout.media_loader, parent);
        return bind(parent);
    }

    @NonNull
    public static MediaLoaderBinding bind(@NonNull View rootView) {
        int id;
        // The order of the lookups decides which id the error reports: when both banner and pager
        // are missing, the loop stops at banner and only banner is named.
        missingId: {
            id = R.id.banner;
            // findViewById returns the first match anywhere in rootView's subtree, so each id must
            // occur once there for the intended view to be picked.
            View banner = rootView.findViewById(id);
            if (banner == null) {
                break missingId;
            }

            id = R.id.banner_image;
            ImageView bannerImage = rootView.findViewById(id);
            if (bannerImage == null) {
                break missingId;
            }

            id = R.id.composite_button;
            // The lookup is assigned to a typed variable, so a view with this id but of another
            // class throws ClassCastException instead of reaching the missing-view error.
            RoundedConstraintLayout compositeButton = rootView.findViewById(id);
            if (compositeButton == null) {
                break missingId;
            }

            id = R.id.fragment_area;
            View fragmentArea = rootView.findViewById(id);
            if (fragmentArea == null) {
                break missingId;
            }

            id = R.id.media_pager;
            // mediaPager and pager are both SwipeViewPager and differ only by id, so swapping
            // these ids in the layout would swap the two fields without any error.
            SwipeViewPager mediaPager = rootView.findViewById(id);
            if (mediaPager == null) {
                break missingId;
            }

            id = R.id.pager;
            SwipeViewPager pager = rootView.findViewById(id);
            if (pager == null) {
                break missingId;
            }

            id = R.id.source_tooltipView;
            TooltipView sourceTooltip = rootView.findViewById(id);
            if (sourceTooltip == null) {
                break missingId;
            }

            id = R.id.title_bar;
            VideoLoaderTitleBar titleBar = rootView.findViewById(id);
            if (titleBar == null) {
                break missingId;
            }

            id = R.id.toastLayout;
            View toastLayout = rootView.findViewById(id);
            if (toastLayout == null) {
                break missingId;
            }

            id = R.id.toast_text;
            TextView toastText = rootView.findViewById(id);
            if (toastText == null) {
                break missingId;
            }

            id = R.id.video_composition_fragment_layout;
            View videoCompositionFragmentLayout = rootView.findViewById(id);
            if (videoCompositionFragmentLayout == null) {
                break missingId;
            }

            id = R.id.video_folder_list;
            RecyclerView videoFolderList = rootView.findViewById(id);
            if (videoFolderList == null) {
                break missingId;
            }

            id = R.id.video_list_filter_list;
            LinearLayout videoListFilterList = rootView.findViewById(id);
            if (videoListFilterList == null) {
                break missingId;
            }

            id = R.id.ad_banner_container;
            FrameLayout adBannerContainer = rootView.findViewById(id);
            if (adBannerContainer == null) {
                break missingId;
            }

            return new MediaLoaderBinding(rootView, banner, bannerImage, compositeButton, fragmentArea, mediaPager, pager, sourceTooltip, titleBar, toastLayout, toastText, videoCompositionFragmentLayout, videoFolderList, videoListFilterList, adBannerContainer);
        }
        // getResourceName gives the full package:type/entry name of the missing id, for example
        // one ending in id/toast_text when the toast text view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        // Every missing view, whichever it is, surfaces as this one NullPointerException, and no
        // partial binding is ever returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
