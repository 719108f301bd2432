/*
 * Gives the filter editor typed references to the nineteen views of the filter_editor layout: its
 * buttons, both lists, the strength slider, the playback bar, the timeline navigator and the other
 * laid-out views. The inflate overloads create the layout or attach it to a parent, then pass the
 * root to bind. bind resolves every id in the order the fields are declared. The first absent id
 * aborts the binding with an exception naming that id, so a partly filled binding is never built.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;
import com.quavetia.stuckyi.common.view.ItemFavoriteView;
import com.quavetia.stuckyi.common.view.MediaControlBar;
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar;
import com.quavetia.stuckyi.common.view.navigator.VideoNavigatorView;
import com.quavetia.stuckyi.common.view.CurrentTimeStampView;

/**
 * Views of layout filter_editor, looked up by id; bind fails unless each of them is there.
 */
public final class FilterEditorBinding implements ViewBinding {
    /**
     * This is the view that bind was given. For the two-argument inflate it is the parent itself,
     * not the layout's top view.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final View applyAllButton;

    @NonNull
    public final View cancelView;

    @NonNull
    public final RecyclerView categoryRecyclerView;

    @NonNull
    public final CurrentTimeStampView currentTimeView;

    @NonNull
    public final View debugSearchStub;

    @NonNull
    public final View favoriteBannerLayout;

    @NonNull
    public final ItemFavoriteView favoriteView;

    @NonNull
    public final View filterLayout;

    @NonNull
    public final RecyclerView filterRecyclerView;

    @NonNull
    public final TextBubbleSeekBar filterStrengthSlider;

    @NonNull
    public final View filterTitleView;

    @NonNull
    public final View fragmentOthers;

    @NonNull
    public final View loadingView;

    @NonNull
    public final MediaControlBar mediaControlBar;

    @NonNull
    public final View navigationArea;

    @NonNull
    public final View noneIcon;

    @NonNull
    public final View noneLayout;

    @NonNull
    public final View submitView;

    @NonNull
    public final VideoNavigatorView timelineView;

    /**
     * Private, so instances come only from bind, which has already checked that every argument is
     * non-null.
     */
    private FilterEditorBinding(@NonNull View rootView, @NonNull View applyAllButton, @NonNull View cancelView, @NonNull RecyclerView categoryRecyclerView, @NonNull CurrentTimeStampView currentTimeView, @NonNull View debugSearchStub, @NonNull View favoriteBannerLayout, @NonNull ItemFavoriteView favoriteView, @NonNull View filterLayout, @NonNull RecyclerView filterRecyclerView, @NonNull TextBubbleSeekBar filterStrengthSlider, @NonNull View filterTitleView, @NonNull View fragmentOthers, @NonNull View loadingView, @NonNull MediaControlBar mediaControlBar, @NonNull View navigationArea, @NonNull View noneIcon, @NonNull View noneLayout, @NonNull View submitView, @NonNull VideoNavigatorView timelineView) {
        this.rootView = rootView;
        this.applyAllButton = applyAllButton;
        this.cancelView = cancelView;
        this.categoryRecyclerView = categoryRecyclerView;
        this.currentTimeView = currentTimeView;
        this.debugSearchStub = debugSearchStub;
        this.favoriteBannerLayout = favoriteBannerLayout;
        this.favoriteView = favoriteView;
        this.filterLayout = filterLayout;
        this.filterRecyclerView = filterRecyclerView;
        this.filterStrengthSlider = filterStrengthSlider;
        this.filterTitleView = filterTitleView;
        this.fragmentOthers = fragmentOthers;
        this.loadingView = loadingView;
        this.mediaControlBar = mediaControlBar;
        this.navigationArea = navigationArea;
        this.noneIcon = noneIcon;
        this.noneLayout = noneLayout;
        this.submitView = submitView;
        this.timelineView = timelineView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FilterEditorBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root gets no parent layout params and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FilterEditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false and the root is added by hand, so the returned view is the
        // layout's own top view rather than parent, and a given parent still supplies its layout
        // params.
        View root = inflater.inflate(R.layout.filter_editor, parent, false);
        if (attachToParent) {
            // If attachToParent is true, parent must be non-null; otherwise this call throws.
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static FilterEditorBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The two-argument inflate attaches to parent and returns parent, so the binding's root is
        // parent and the lookups search everything parent already contains.
        inflater.inflate(R.layout.filter_editor, parent);
        return bind(parent);
    }

    @NonNull
    public static FilterEditorBinding bind(@NonNull View rootView) {
        // id holds the id currently being checked, so after a break it still names the missing
        // view. For example, if none_icon is absent, the checks from apply_all_button through
        // navigation_area succeed, id is left at R.id.none_icon, and none_layout onwards are never
        // looked up.
        int id;
        // Any break leaves this labelled block past the return and goes to the error path below.
        missingId: {
            id = R.id.apply_all_button;
            View applyAllButton = rootView.findViewById(id);
            if (applyAllButton == null) {
                break missingId;
            }

            id = R.id.cancelView;
            View cancelView = rootView.findViewById(id);
            if (cancelView == null) {
                break missingId;
            }

            id = R.id.category_recycler_view;
            // findViewById is generic, so this assignment casts. A view with this id but of
            // another class throws ClassCastException here instead of taking the missing-id path,
            // and the same holds for every typed lookup below.
            RecyclerView categoryRecyclerView = rootView.findViewById(id);
            if (categoryRecyclerView == null) {
                break missingId;
            }

            id = R.id.current_time_view;
            CurrentTimeStampView currentTimeView = rootView.findViewById(id);
            if (currentTimeView == null) {
                break missingId;
            }

            id = R.id.debug_search_stub;
            View debugSearchStub = rootView.findViewById(id);
            if (debugSearchStub == null) {
                break missingId;
            }

            id = R.id.favoriteBannerLayout;
            View favoriteBannerLayout = rootView.findViewById(id);
            if (favoriteBannerLayout == null) {
                break missingId;
            }

            id = R.id.favoriteView;
            ItemFavoriteView favoriteView = rootView.findViewById(id);
            if (favoriteView == null) {
                break missingId;
            }

            id = R.id.filterLayout;
            View filterLayout = rootView.findViewById(id);
            if (filterLayout == null) {
                break missingId;
            }

            id = R.id.filter_recycler_view;
            RecyclerView filterRecyclerView = rootView.findViewById(id);
            if (filterRecyclerView == null) {
                break missingId;
            }

            id = R.id.filter_strength_slider;
            TextBubbleSeekBar filterStrengthSlider = rootView.findViewById(id);
            if (filterStrengthSlider == null) {
                break missingId;
            }

            id = R.id.filterTitleView;
            View filterTitleView = rootView.findViewById(id);
            if (filterTitleView == null) {
                break missingId;
            }

            id = R.id.fragment_others;
            View fragmentOthers = rootView.findViewById(id);
            if (fragmentOthers == null) {
                break missingId;
            }

            id = R.id.loading_view;
            View loadingView = rootView.findViewById(id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.media_control_bar;
            MediaControlBar mediaControlBar = rootView.findViewById(id);
            if (mediaControlBar == null) {
                break missingId;
            }

            id = R.id.navigation_area;
            View navigationArea = rootView.findViewById(id);
            if (navigationArea == null) {
                break missingId;
            }

            id = R.id.none_icon;
            View noneIcon = rootView.findViewById(id);
            if (noneIcon == null) {
                break missingId;
            }

            id = R.id.none_layout;
            View noneLayout = rootView.findViewById(id);
            if (noneLayout == null) {
                break missingId;
            }

            id = R.id.submitView;
            View submitView = rootView.findViewById(id);
            if (submitView == null) {
                break missingId;
            }

            id = R.id.timeline_view;
            VideoNavigatorView timelineView = rootView.findViewById(id);
            if (timelineView == null) {
                break missingId;
            }

            // Reached only when all nineteen lookups returned non-null.
            return new FilterEditorBinding(rootView, applyAllButton, cancelView, categoryRecyclerView, currentTimeView, debugSearchStub, favoriteBannerLayout, favoriteView, filterLayout, filterRecyclerView, filterStrengthSlider, filterTitleView, fragmentOthers, loadingView, mediaControlBar, navigationArea, noneIcon, noneLayout, submitView, timelineView);
        }
        // getResourceName gives the package-qualified name, so the message reads like "Missing
        // required view with ID: <package>:id/none_icon".
        String missingId = rootView.getResources().getResourceName(id);
        // The failure surfaces at bind time as a NullPointerException, not later when a field is
        // used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
