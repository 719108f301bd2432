/*
 * Holds typed references to the video loader layout's views, including custom ones such as the
 * swipeable pager and the title bar. Each inflate variant ends in bind, which looks up ten
 * required ids in order and, once all are present, passes them to the private constructor. The
 * first miss throws a NullPointerException naming that id. The banner container is looked up
 * separately inside the constructor and may stay null, so it alone can be absent without failing
 * the bind.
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
import com.quavetia.stuckyi.common.component.SwipeViewPager;
import com.quavetia.stuckyi.presentation.loader.VideoLoaderTitleBar;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Views of layout fragment_video_loader, looked up by id; bind fails unless each of them is there.
 */
public final class FragmentVideoLoaderBinding implements ViewBinding {
    /**
     * Root handed to bind and returned by getRoot; after the two-argument inflate it is the
     * parent.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final RoundedConstraintLayout compositeButton;

    /**
     * Shares its name with the static inflate methods, but Java keeps fields and methods apart, so
     * binding.inflate reads this view while inflate(...) calls the factory.
     */
    @NonNull
    public final View inflate;

    @NonNull
    public final View loadingImage;

    @NonNull
    public final RoundedConstraintLayout loadingLayout;

    @NonNull
    public final SwipeViewPager mediaPager;

    @NonNull
    public final VideoLoaderTitleBar titleBar;

    @NonNull
    public final View toastLayout;

    @NonNull
    public final TextView toastText;

    @NonNull
    public final RecyclerView videoFolderList;

    @NonNull
    public final LinearLayout videoListFilterList;

    /** Where an ad banner would show; absent from layouts without one. */
    @Nullable
    public final FrameLayout bannerContainer;

    /**
     * Takes no banner argument, because the banner is not among the views bind requires.
     */
    private FragmentVideoLoaderBinding(@NonNull View rootView, @NonNull RoundedConstraintLayout compositeButton, @NonNull View inflate, @NonNull View loadingImage, @NonNull RoundedConstraintLayout loadingLayout, @NonNull SwipeViewPager mediaPager, @NonNull VideoLoaderTitleBar titleBar, @NonNull View toastLayout, @NonNull TextView toastText, @NonNull RecyclerView videoFolderList, @NonNull LinearLayout videoListFilterList) {
        this.rootView = rootView;
        // A plain lookup under the root with no null check, so a layout without this id still
        // binds and leaves the field null; callers must test it before use.
        this.bannerContainer = rootView.findViewById(R.id.ad_banner_container);
        this.compositeButton = compositeButton;
        this.inflate = inflate;
        this.loadingImage = loadingImage;
        this.loadingLayout = loadingLayout;
        this.mediaPager = mediaPager;
        this.titleBar = titleBar;
        this.toastLayout = toastLayout;
        this.toastText = toastText;
        this.videoFolderList = videoFolderList;
        this.videoListFilterList = videoListFilterList;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentVideoLoaderBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the XML layout_ attributes of the top view are dropped and the view
        // stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentVideoLoaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attach is false so the returned view is the layout's own top view, which bind needs as
        // root, while parent still supplies its layout params.
        View root = inflater.inflate(R.layout.fragment_video_loader, parent, false);
        if (attachToParent) {
            // Runs only for attachToParent true, which requires a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static FragmentVideoLoaderBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // This inflater call attaches the layout and returns parent, so parent becomes the root
        // that bind searches.
        inflater.inflate(R.layout.fragment_video_loader, parent);
        return bind(parent);
    }

    @NonNull
    public static FragmentVideoLoaderBinding bind(@NonNull View rootView) {
        // Holds the latest looked-up id, so after a break it names the missing view.
        int id;
        missingId: {
            id = R.id.composite_button;
            RoundedConstraintLayout compositeButton = rootView.findViewById(id);
            if (compositeButton == null) {
                break missingId;
            }

            // For example, with composite_button present but inflate missing, the block breaks
            // here with id at R.id.inflate, and the message names inflate.
            id = R.id.inflate;
            View inflate = rootView.findViewById(id);
            if (inflate == null) {
                break missingId;
            }

            id = R.id.loading_image;
            View loadingImage = rootView.findViewById(id);
            if (loadingImage == null) {
                break missingId;
            }

            id = R.id.loading_layout;
            RoundedConstraintLayout loadingLayout = rootView.findViewById(id);
            if (loadingLayout == null) {
                break missingId;
            }

            id = R.id.media_pager;
            SwipeViewPager mediaPager = rootView.findViewById(id);
            if (mediaPager == null) {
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

            // Reached only when all ten required lookups succeeded.
            return new FragmentVideoLoaderBinding(rootView, compositeButton, inflate, loadingImage, loadingLayout, mediaPager, titleBar, toastLayout, toastText, videoFolderList, videoListFilterList);
        }
        // Turns the numeric id into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Unchecked, so a layout variant missing any required view fails on its first bind without
        // forcing callers to catch anything.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
