/*
 * Binds the views of the fragment_editor_background_image layout to typed fields. inflate builds
 * the view tree from that layout and passes its root to bind. bind looks up each required child by
 * ID in a fixed order and stops at the first one that is absent. Only when every lookup succeeds
 * does it call the private constructor, so a returned binding never holds a null field. getRoot
 * then gives the caller the root to place on screen.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quavetia.stuckyi.common.view.TitleBar;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class EditorBackgroundImageBinding implements ViewBinding {
    public final RecyclerView backgroundRecycler;
    public final RecyclerView categoryRecycler;
    public final ViewStub debugSearchStub;
    public final ImageView loadingView;
    public final ImageView noneButton;
    public final ConstraintLayout noneLayout;
    /**
     * This is the view passed to bind, cast to ConstraintLayout. It is not looked up by ID, so a
     * layout whose root is another type fails with ClassCastException rather than the missing-view
     * message.
     */
    private final ConstraintLayout rootView;
    public final TitleBar titleBar;

    private EditorBackgroundImageBinding(ConstraintLayout rootView, ConstraintLayout backgroundLayout, RecyclerView backgroundRecycler, RecyclerView categoryRecycler, ViewStub debugSearchStub, ImageView gradient, ImageView loadingView, ImageView noneButton, ConstraintLayout noneLayout, TitleBar titleBar, ConstraintLayout topLayout) {
        this.rootView = rootView;
        this.backgroundRecycler = backgroundRecycler;
        this.categoryRecycler = categoryRecycler;
        this.debugSearchStub = debugSearchStub;
        this.loadingView = loadingView;
        this.noneButton = noneButton;
        this.noneLayout = noneLayout;
        this.titleBar = titleBar;
    }

    public static EditorBackgroundImageBinding bind(View view) {
        // i always holds the ID being checked, so the exception below names the first missing
        // view. For example, if only the title bar is absent, the eight checks before it pass, i
        // becomes R.id.titleBar and the message ends with that resource name.
        int i = R.id.backgroundLayout;
        // findViewById searches view and all its descendants, so a matching ID at any depth of the
        // tree satisfies the check.
        ConstraintLayout backgroundLayout = (ConstraintLayout) view.findViewById(R.id.backgroundLayout);
        if (backgroundLayout != null) {
            i = R.id.backgroundRv;
            RecyclerView backgroundRecycler = (RecyclerView) view.findViewById(R.id.backgroundRv);
            if (backgroundRecycler != null) {
                i = R.id.categoryList;
                RecyclerView categoryRecycler = (RecyclerView) view.findViewById(R.id.categoryList);
                if (categoryRecycler != null) {
                    i = R.id.debug_search_stub;
                    ViewStub debugSearchStub = (ViewStub) view.findViewById(R.id.debug_search_stub);
                    if (debugSearchStub != null) {
                        i = R.id.gradient;
                        // Each cast assumes the layout gives this ID this view type; a view of
                        // another type fails with ClassCastException, not through the null path.
                        ImageView gradient = (ImageView) view.findViewById(R.id.gradient);
                        if (gradient != null) {
                            i = R.id.loadingView;
                            ImageView loadingView = (ImageView) view.findViewById(R.id.loadingView);
                            if (loadingView != null) {
                                i = R.id.noneBtn;
                                ImageView noneButton = (ImageView) view.findViewById(R.id.noneBtn);
                                if (noneButton != null) {
                                    i = R.id.noneLayout;
                                    ConstraintLayout noneLayout = (ConstraintLayout) view.findViewById(R.id.noneLayout);
                                    if (noneLayout != null) {
                                        i = R.id.titleBar;
                                        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
                                        if (titleBar != null) {
                                            i = R.id.topLayout;
                                            ConstraintLayout topLayout = (ConstraintLayout) view.findViewById(R.id.topLayout);
                                            if (topLayout != null) {
                                                // This is reached only when all ten lookups returned
                                                // non-null. The bound view itself becomes the root.
                                                return new EditorBackgroundImageBinding((ConstraintLayout) view, backgroundLayout, backgroundRecycler, categoryRecycler, debugSearchStub, gradient, loadingView, noneButton, noneLayout, titleBar, topLayout);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Control falls through to here from whichever nested check failed first. getResourceName
        // turns the numeric ID in i into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static EditorBackgroundImageBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The layout is inflated against viewGroup without attaching, so the root gets layout
        // parameters generated by that parent. It is then attached explicitly only when
        // attachToParent is true, in which case viewGroup must be non-null.
        View root = layoutInflater.inflate(R.layout.fragment_editor_background_image, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @Override
    public ConstraintLayout getRoot() {
        // Returns the same view that bind received.
        return this.rootView;
    }
}
