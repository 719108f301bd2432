/*
 * Builds the view binding for the share-media-template screen. inflate creates it from
 * R.layout.fragment_share_media_template, and bind resolves eleven required children by id. The
 * public fields give callers the back, done and preview-play controls, the preview image and
 * duration, the description text, and the share and use-project layouts. A missing child stops
 * binding with a NullPointerException naming its resource.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.FontTextView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class ShareMediaTemplateBinding implements ViewBinding {
    /**
     * The same ConstraintLayout that bind casts from the view passed in; getRoot returns it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView backButton;
    @NonNull
    public final TextView doneText;
    @NonNull
    public final ImageView previewPlayButton;
    @NonNull
    public final RoundedConstraintLayout shareLayout;
    @NonNull
    public final ImageView sharePreview;
    @NonNull
    public final TextView previewDuration;
    @NonNull
    public final TextView sharedDescText;
    @NonNull
    public final RoundedConstraintLayout useProjectLayout;

    /**
     * Parameter and field names differ: sharedPreview, sharedPreviewDuration and shareTvMessage
     * are stored in sharePreview, previewDuration and sharedDescText.
     */
    private ShareMediaTemplateBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView backButton, @NonNull TextView doneText,
            @NonNull ImageView previewPlayButton,
            @NonNull ConstraintLayout rootLayout, @NonNull FontTextView saveTitleText,
            @NonNull RoundedConstraintLayout shareLayout,
            @NonNull ConstraintLayout shareBottomLayout, @NonNull ImageView sharedPreview,
            @NonNull TextView sharedPreviewDuration, @NonNull ConstraintLayout shareTopLayout,
            @NonNull TextView shareTvMessage,
            @NonNull RoundedConstraintLayout useProjectLayout) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.doneText = doneText;
        this.previewPlayButton = previewPlayButton;
        this.shareLayout = shareLayout;
        this.sharePreview = sharedPreview;
        this.previewDuration = sharedPreviewDuration;
        this.sharedDescText = shareTvMessage;
        this.useProjectLayout = useProjectLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ShareMediaTemplateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach false so the layout root, not parent, is what reaches bind.
        // Attaching to parent happens explicitly and needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_share_media_template, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup sets id before searching, so the error names the first absent view in this
     * order. Example: if share_bottom is missing, the back, done, play, save_title and share
     * lookups succeed, and the message carries share_bottom's name.
     */
    @NonNull
    public static ShareMediaTemplateBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its id.
        int id;
        missingId: {
            id = R.id.btn_share_back;
            ImageView backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.btn_share_done;
            TextView doneText = rootView.findViewById(id);
            if (doneText == null) {
                break missingId;
            }

            id = R.id.btn_share_preview_play;
            ImageView previewPlayButton = rootView.findViewById(id);
            if (previewPlayButton == null) {
                break missingId;
            }

            // The root cast happens before the remaining lookups, so a root that is not a
            // ConstraintLayout throws ClassCastException even if a later child is also missing.
            // The cast value is passed to the constructor twice, as rootView and as rootLayout.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.save_title;
            FontTextView saveTitleText = rootView.findViewById(id);
            if (saveTitleText == null) {
                break missingId;
            }

            id = R.id.share;
            RoundedConstraintLayout shareLayout = rootView.findViewById(id);
            if (shareLayout == null) {
                break missingId;
            }

            id = R.id.share_bottom;
            ConstraintLayout shareBottomLayout = rootView.findViewById(id);
            if (shareBottomLayout == null) {
                break missingId;
            }

            id = R.id.share_preview;
            ImageView sharedPreview = rootView.findViewById(id);
            if (sharedPreview == null) {
                break missingId;
            }

            id = R.id.share_preview_duration;
            TextView sharedPreviewDuration = rootView.findViewById(id);
            if (sharedPreviewDuration == null) {
                break missingId;
            }

            id = R.id.share_top;
            ConstraintLayout shareTopLayout = rootView.findViewById(id);
            if (shareTopLayout == null) {
                break missingId;
            }

            id = R.id.tv_shared_desc;
            TextView shareTvMessage = rootView.findViewById(id);
            if (shareTvMessage == null) {
                break missingId;
            }

            id = R.id.useProject;
            RoundedConstraintLayout useProjectLayout = rootView.findViewById(id);
            if (useProjectLayout == null) {
                break missingId;
            }

            return new ShareMediaTemplateBinding(rootLayout, backButton, doneText,
                    previewPlayButton, rootLayout, saveTitleText, shareLayout, shareBottomLayout,
                    sharedPreview, sharedPreviewDuration, shareTopLayout, shareTvMessage, useProjectLayout);
        }
        // Reached only through a break, with id still holding the lookup that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
