/*
 * Binds the views of a timeline editor layout to typed fields, starting from an already inflated
 * root. bind() looks up fourteen child views by ID in a fixed order, recording each ID before its
 * lookup, and throws NullPointerException naming the first missing one. The root itself, cast to
 * ConstraintLayout, serves as both rootLayout and contentLayout. The bottom layout and the layer
 * tooltip must exist but are not kept.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.CenterBarView;
import com.quavetia.stuckyi.common.view.CurrentTimeStampView;
import com.quavetia.stuckyi.common.view.FontTextView;
import com.quavetia.stuckyi.common.view.MediaControlBar;
import com.quavetia.stuckyi.common.view.navigator.VideoNavigatorView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class TimelineEditorBinding implements ViewBinding {
    /**
     * Fields are final and assigned once in the constructor; bind() guarantees none of them is
     * null.
     */
    public final RoundedConstraintLayout backLayout;

    public final CenterBarView centerBar;

    public final ConstraintLayout layerScaleGuideLayout;

    public final ConstraintLayout controlAreaLayout;

    /**
     * Same object as getRoot(); bind() passes the cast root for both.
     */
    public final ConstraintLayout contentLayout;

    public final CurrentTimeStampView currentTimeStampView;

    public final ImageView backButton;

    public final ImageView editBackButton;

    public final ImageView layerGuideImage;

    public final MediaControlBar mediaControlBar;

    public final RecyclerView menuRecyclerView;

    public final ConstraintLayout timelineLayout;

    public final VideoNavigatorView timelineView;

    /**
     * Returned by getRoot(); it is the root view passed to bind().
     */
    private final ConstraintLayout rootLayout;

    /**
     * bottomLayout and layerTooltip are accepted but not stored, so no field gives access to them.
     */
    private TimelineEditorBinding(ConstraintLayout rootLayout, RoundedConstraintLayout backLayout,
                                  ConstraintLayout bottomLayout, CenterBarView centerBar,
                                  ConstraintLayout layerScaleGuideLayout,
                                  ConstraintLayout controlAreaLayout, ConstraintLayout contentLayout,
                                  CurrentTimeStampView currentTimeStampView, ImageView backButton,
                                  ImageView editBackButton, ImageView layerGuideImage,
                                  MediaControlBar mediaControlBar, RecyclerView menuRecyclerView,
                                  ConstraintLayout timelineLayout, VideoNavigatorView timelineView,
                                  FontTextView layerTooltip) {
        this.rootLayout = rootLayout;
        this.backLayout = backLayout;
        this.centerBar = centerBar;
        this.layerScaleGuideLayout = layerScaleGuideLayout;
        this.controlAreaLayout = controlAreaLayout;
        this.contentLayout = contentLayout;
        this.currentTimeStampView = currentTimeStampView;
        this.backButton = backButton;
        this.editBackButton = editBackButton;
        this.layerGuideImage = layerGuideImage;
        this.mediaControlBar = mediaControlBar;
        this.menuRecyclerView = menuRecyclerView;
        this.timelineLayout = timelineLayout;
        this.timelineView = timelineView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * The caller supplies an already inflated root; this class does not inflate the layout.
     */
    public static TimelineEditorBinding bind(View rootView) {
        // Tracks which ID is being looked up, so the message after the block names the view that
        // was missing, for example R.id.centerBar when the center bar is absent.
        int id;
        missingId:
        {
            // Lookups run in this order, so when several views are missing only the first is
            // reported, backLayout if it is among them.
            id = R.id.backLayout;
            RoundedConstraintLayout backLayout = rootView.findViewById(R.id.backLayout);
            if (backLayout == null) {
                break missingId;
            }

            id = R.id.bottomLayout;
            // Looked up only to prove the bottom layout exists.
            ConstraintLayout bottomLayout = rootView.findViewById(R.id.bottomLayout);
            if (bottomLayout == null) {
                break missingId;
            }

            id = R.id.centerBar;
            CenterBarView centerBar = rootView.findViewById(R.id.centerBar);
            if (centerBar == null) {
                break missingId;
            }

            id = R.id.cl_layer_scale_guide;
            ConstraintLayout layerScaleGuideLayout = rootView.findViewById(R.id.cl_layer_scale_guide);
            if (layerScaleGuideLayout == null) {
                break missingId;
            }

            id = R.id.control_area;
            ConstraintLayout controlAreaLayout = rootView.findViewById(R.id.control_area);
            if (controlAreaLayout == null) {
                break missingId;
            }

            // The root needs no lookup, so id is left unchanged. If the root is not a
            // ConstraintLayout, this throws ClassCastException after the first five lookups have
            // passed, rather than the missing-view exception.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = R.id.currentTimeStampView;
            CurrentTimeStampView currentTimeStampView = rootView.findViewById(R.id.currentTimeStampView);
            if (currentTimeStampView == null) {
                break missingId;
            }

            id = R.id.iv_back;
            ImageView backButton = rootView.findViewById(R.id.iv_back);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.iv_edit_back;
            ImageView editBackButton = rootView.findViewById(R.id.iv_edit_back);
            if (editBackButton == null) {
                break missingId;
            }

            id = R.id.iv_layer_guide;
            ImageView layerGuideImage = rootView.findViewById(R.id.iv_layer_guide);
            if (layerGuideImage == null) {
                break missingId;
            }

            id = R.id.media_control_bar;
            MediaControlBar mediaControlBar = rootView.findViewById(R.id.media_control_bar);
            if (mediaControlBar == null) {
                break missingId;
            }

            id = R.id.menuRecyclerView;
            RecyclerView menuRecyclerView = rootView.findViewById(R.id.menuRecyclerView);
            if (menuRecyclerView == null) {
                break missingId;
            }

            // timelineLayout and timeline_view are distinct IDs and distinct fields: the first is
            // a ConstraintLayout, the second the VideoNavigatorView.
            id = R.id.timelineLayout;
            ConstraintLayout timelineLayout = rootView.findViewById(R.id.timelineLayout);
            if (timelineLayout == null) {
                break missingId;
            }

            id = R.id.timeline_view;
            VideoNavigatorView timelineView = rootView.findViewById(R.id.timeline_view);
            if (timelineView == null) {
                break missingId;
            }

            // Last required lookup; the tooltip is checked here even though the binding keeps no
            // reference to it.
            id = R.id.tv_layer_tooltip;
            FontTextView layerTooltip = rootView.findViewById(R.id.tv_layer_tooltip);
            if (layerTooltip == null) {
                break missingId;
            }

            // contentLayout appears twice, as the root and as the contentLayout field.
            return new TimelineEditorBinding(contentLayout, backLayout, bottomLayout, centerBar,
                    layerScaleGuideLayout, controlAreaLayout, contentLayout, currentTimeStampView, backButton,
                    editBackButton, layerGuideImage, mediaControlBar, menuRecyclerView, timelineLayout, timelineView,
                    layerTooltip);
        }
        // getResourceName returns the full name, for example package:id/timeline_view, and throws
        // Resources.NotFoundException for an unknown ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
