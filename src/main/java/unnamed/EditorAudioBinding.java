/*
 * Builds the view binding for the audio editor screen. inflate creates the tree from
 * R.layout.fragment_editor_audio and passes it to bind. bind looks up each required child by id.
 * It then either builds an EditorAudioBinding, which holds the record buttons, timeline, media
 * control bar and other widgets in public final fields, or throws with the name of the first id it
 * could not find. An instance never changes after construction, and getRoot hands back the tree
 * root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.view.CenterBarView;
import com.quavetia.stuckyi.common.view.CurrentTimeStampView;
import com.quavetia.stuckyi.common.view.MediaControlBar;
import com.quavetia.stuckyi.common.view.navigator.VideoNavigatorView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class EditorAudioBinding implements ViewBinding {
    /**
     * Root of the inflated tree. bind casts the view it is given to ConstraintLayout, so the
     * layout's top element must be that type.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView closeBtn;
    @NonNull
    public final ConstraintLayout controlArea;
    @NonNull
    public final CurrentTimeStampView currentTimeStampView;
    @NonNull
    public final MediaControlBar mediaControlBar;
    @NonNull
    public final ImageView okBtn;
    @NonNull
    public final ImageButton recordReset;
    @NonNull
    public final ImageButton recordStart;
    @NonNull
    public final ImageButton recordStop;
    @NonNull
    public final VideoNavigatorView timelineView;

    @NonNull
    public final FrameLayout topNotiLayout;

    /**
     * Private, so instances come only from bind, which has already checked that every argument is
     * non-null before calling here.
     */
    private EditorAudioBinding(@NonNull ConstraintLayout rootView, @NonNull CenterBarView centerBar,
            @NonNull ImageView closeButton, @NonNull ConstraintLayout controlArea,
            @NonNull CurrentTimeStampView currentTimeStampView,
            @NonNull MediaControlBar mediaControlBar, @NonNull ImageView okButton,
            @NonNull ConstraintLayout recordLayout, @NonNull ImageButton recordReset,
            @NonNull ImageButton recordStart, @NonNull ImageButton recordStop,
            @NonNull VideoNavigatorView timelineView, @NonNull TextView title,
            @NonNull ConstraintLayout titleBar, @NonNull FrameLayout topNotiLayout) {
        this.rootView = rootView;
        this.closeBtn = closeButton;
        this.controlArea = controlArea;
        this.currentTimeStampView = currentTimeStampView;
        this.mediaControlBar = mediaControlBar;
        this.okBtn = okButton;
        this.recordReset = recordReset;
        this.recordStart = recordStart;
        this.recordStop = recordStop;
        this.timelineView = timelineView;
        this.topNotiLayout = topNotiLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates the editor layout and binds it. When attachToParent is true the root is added to
     * parent, so parent must be non-null in that case.
     */
    @NonNull
    public static EditorAudioBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false means parent only supplies layout params and the call
        // returns the layout root itself, which bind needs. Attaching is then done explicitly
        // below.
        View root = inflater.inflate(R.layout.fragment_editor_audio, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The lookups run in the order written, and id always holds the id of the lookup in progress,
     * so on failure it names exactly the view that was absent. Example: if close_btn is missing,
     * center_bar is found first, id is then set to R.id.close_btn, the null check breaks out and
     * the exception carries that id's resource name.
     */
    @NonNull
    public static EditorAudioBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its id.
        int id;
        // Labeled block: any break skips the successful return and falls through to the error path
        // below, with id still set.
        missingId: {
            id = R.id.center_bar;
            CenterBarView centerBar = rootView.findViewById(id);
            if (centerBar == null) {
                break missingId;
            }

            id = R.id.close_btn;
            ImageView closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.control_area;
            ConstraintLayout controlArea = rootView.findViewById(id);
            if (controlArea == null) {
                break missingId;
            }

            id = R.id.current_time_stamp_view;
            CurrentTimeStampView currentTimeStampView = rootView.findViewById(id);
            if (currentTimeStampView == null) {
                break missingId;
            }

            id = R.id.media_control_bar;
            MediaControlBar mediaControlBar = rootView.findViewById(id);
            if (mediaControlBar == null) {
                break missingId;
            }

            id = R.id.ok_btn;
            ImageView okButton = rootView.findViewById(id);
            if (okButton == null) {
                break missingId;
            }

            id = R.id.record_layout;
            ConstraintLayout recordLayout = rootView.findViewById(id);
            if (recordLayout == null) {
                break missingId;
            }

            id = R.id.record_reset;
            ImageButton recordReset = rootView.findViewById(id);
            if (recordReset == null) {
                break missingId;
            }

            id = R.id.record_start;
            ImageButton recordStart = rootView.findViewById(id);
            if (recordStart == null) {
                break missingId;
            }

            id = R.id.record_stop;
            ImageButton recordStop = rootView.findViewById(id);
            if (recordStop == null) {
                break missingId;
            }

            id = R.id.timeline_view;
            VideoNavigatorView timelineView = rootView.findViewById(id);
            if (timelineView == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = R.id.title_bar;
            ConstraintLayout titleBar = rootView.findViewById(id);
            if (titleBar == null) {
                break missingId;
            }

            id = R.id.top_noti_layout;
            FrameLayout topNotiLayout = rootView.findViewById(id);
            if (topNotiLayout == null) {
                break missingId;
            }

            // Casting rootView throws ClassCastException if the layout root is not a
            // ConstraintLayout, even when every child was found.
            return new EditorAudioBinding((ConstraintLayout) rootView, centerBar, closeButton,
                    controlArea, currentTimeStampView, mediaControlBar, okButton, recordLayout,
                    recordReset, recordStart, recordStop, timelineView, title, titleBar,
                    topNotiLayout);
        }
        // Reached only through a break. getResourceName turns the numeric id into its
        // package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as NullPointerException, in line with the non-null contract on every field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
