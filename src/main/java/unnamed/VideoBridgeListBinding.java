/*
 * Binds the views of the fragment_video_bridge_list layout to typed fields. inflate builds the
 * tree from that layout and passes its root to bind. bind checks seven child IDs in order and
 * throws naming the first one that is missing. Only a complete set reaches the private
 * constructor, whose parameters come in a different order from the field declarations.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.component.SwipeViewPager;
import com.quavetia.stuckyi.common.view.cutout.CutoutView;
import com.quavetia.stuckyi.presentation.loader.VideoLoaderTitleBar;
import com.quavetia.stuckyi.presentation.toast.TooltipView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class VideoBridgeListBinding implements ViewBinding {
    /**
     * Several field names differ from their IDs. compositeButton comes from R.id.composite_button,
     * pager from R.id.pager_list, sourceTooltip from R.id.source_tooltipView and
     * compositionFragmentLayout from R.id.video_composition_fragment_layout.
     */
    public final RoundedConstraintLayout compositeButton;
    public final FrameLayout compositionFragmentLayout;
    public final FrameLayout fragmentArea;
    public final SwipeViewPager pager;
    private final ConstraintLayout rootView;
    public final TooltipView sourceTooltip;
    public final VideoLoaderTitleBar titleBar;

    /**
     * Arguments are positional. compositionFragmentLayout comes last even though its field is
     * declared second, so bind must pass it in this order.
     */
    private VideoBridgeListBinding(ConstraintLayout rootView, RoundedConstraintLayout compositeButton, CutoutView cutoutView, FrameLayout fragmentArea, SwipeViewPager pager, TooltipView sourceTooltip, VideoLoaderTitleBar titleBar, FrameLayout compositionFragmentLayout) {
        this.rootView = rootView;
        this.compositeButton = compositeButton;
        this.fragmentArea = fragmentArea;
        this.pager = pager;
        this.sourceTooltip = sourceTooltip;
        this.titleBar = titleBar;
        this.compositionFragmentLayout = compositionFragmentLayout;
    }

    public static VideoBridgeListBinding bind(View view) {
        // i tracks the ID being checked so the exception names the first missing view. For
        // example, with the pager missing, the first three checks pass, i becomes R.id.pager_list
        // and the message ends with that name.
        int i = R.id.composite_button;
        RoundedConstraintLayout compositeButton = (RoundedConstraintLayout) view.findViewById(R.id.composite_button);
        if (compositeButton != null) {
            i = R.id.cutoutView;
            CutoutView cutoutView = (CutoutView) view.findViewById(R.id.cutoutView);
            if (cutoutView != null) {
                i = R.id.fragment_area;
                FrameLayout fragmentArea = (FrameLayout) view.findViewById(R.id.fragment_area);
                if (fragmentArea != null) {
                    i = R.id.pager_list;
                    // Each cast assumes the layout gives this ID this view type; a view of another
                    // type fails with ClassCastException rather than the null path.
                    SwipeViewPager pager = (SwipeViewPager) view.findViewById(R.id.pager_list);
                    if (pager != null) {
                        i = R.id.source_tooltipView;
                        TooltipView sourceTooltip = (TooltipView) view.findViewById(R.id.source_tooltipView);
                        if (sourceTooltip != null) {
                            i = R.id.title_bar;
                            VideoLoaderTitleBar titleBar = (VideoLoaderTitleBar) view.findViewById(R.id.title_bar);
                            if (titleBar != null) {
                                i = R.id.video_composition_fragment_layout;
                                FrameLayout compositionFragmentLayout = (FrameLayout) view.findViewById(R.id.video_composition_fragment_layout);
                                if (compositionFragmentLayout != null) {
                                    // The bound view itself is cast to become the root, so a root
                                    // of another type fails with ClassCastException.
                                    return new VideoBridgeListBinding((ConstraintLayout) view, compositeButton, cutoutView, fragmentArea, pager, sourceTooltip, titleBar, compositionFragmentLayout);
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is reached only when some lookup returned null. getResourceName turns i into a
        // readable name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static VideoBridgeListBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The layout is inflated with viewGroup as parent for its layout parameters but not
        // attached. The root is added explicitly only when attachToParent is true, which then
        // requires a non-null viewGroup.
        View root = layoutInflater.inflate(R.layout.fragment_video_bridge_list, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
