/*
 * Holds typed references to the views of the template maker layout, so callers skip repeated id
 * lookups. Each inflate variant ends in bind. bind looks up fourteen ids in a fixed order under
 * the root and, once all are found, passes them with the root to the private constructor. The
 * first missing id aborts the bind with a NullPointerException that names it. The instance keeps
 * nothing beyond these final references, so it is tied to the view tree it was bound to.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout fragment_template_maker, looked up by id; bind fails unless each of them is there.
 */
public final class FragmentTemplateMakerBinding implements ViewBinding {
    /**
     * Root of the bound tree exactly as handed to bind, which getRoot returns unchanged; after the
     * two-argument inflate it is the parent itself, not the layout's own top view.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final View btBack;

    @NonNull
    public final View createTemplateBtn;

    @NonNull
    public final RecyclerView decorationRecyclerView;

    @NonNull
    public final TextView descriptionEditText;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final View makeThumbnailBtn;

    @NonNull
    public final RecyclerView mediaRecyclerView;

    @NonNull
    public final RecyclerView pipRecyclerView;

    @NonNull
    public final TextView positionText;

    @NonNull
    public final SeekBar progressSeekBar;

    @NonNull
    public final TextView sourceDurationText;

    @NonNull
    public final TextureView textureView;

    @NonNull
    public final TextView titleEditText;

    @NonNull
    public final View updateTemplateBtn;

    private FragmentTemplateMakerBinding(@NonNull View rootView, @NonNull View btBack, @NonNull View createTemplateBtn, @NonNull RecyclerView decorationRecyclerView, @NonNull TextView descriptionEditText, @NonNull TextView durationText, @NonNull View makeThumbnailBtn, @NonNull RecyclerView mediaRecyclerView, @NonNull RecyclerView pipRecyclerView, @NonNull TextView positionText, @NonNull SeekBar progressSeekBar, @NonNull TextView sourceDurationText, @NonNull TextureView textureView, @NonNull TextView titleEditText, @NonNull View updateTemplateBtn) {
        this.rootView = rootView;
        this.btBack = btBack;
        this.createTemplateBtn = createTemplateBtn;
        this.decorationRecyclerView = decorationRecyclerView;
        this.descriptionEditText = descriptionEditText;
        this.durationText = durationText;
        this.makeThumbnailBtn = makeThumbnailBtn;
        this.mediaRecyclerView = mediaRecyclerView;
        this.pipRecyclerView = pipRecyclerView;
        this.positionText = positionText;
        this.progressSeekBar = progressSeekBar;
        this.sourceDurationText = sourceDurationText;
        this.textureView = textureView;
        this.titleEditText = titleEditText;
        this.updateTemplateBtn = updateTemplateBtn;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTemplateMakerBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the inflater has nothing to build layout params from, so the top view's
        // layout_ attributes from the XML are dropped and the view stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTemplateMakerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach false still uses parent to build the top view's layout params, but
        // it returns the layout's own top view rather than parent; that view is the root bind
        // needs, and attaching is then done by hand.
        View root = inflater.inflate(R.layout.fragment_template_maker, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true, so parent must then be non-null or this
            // call throws.
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static FragmentTemplateMakerBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Given a parent and no flag, the inflater attaches the layout to parent and returns
        // parent, so bind then searches the whole parent.
        inflater.inflate(R.layout.fragment_template_maker, parent);
        return bind(parent);
    }

    @NonNull
    public static FragmentTemplateMakerBinding bind(@NonNull View rootView) {
        // Keeps the id of the latest lookup, so after a break it still names the view that was not
        // found.
        int id;
        // The block's last statement returns, so the code after the block runs only when a lookup
        // broke out on null.
        missingId: {
            id = R.id.bt_back;
            View btBack = rootView.findViewById(id);
            if (btBack == null) {
                break missingId;
            }

            // Lookups run in field order and stop at the first miss. For example, with bt_back
            // present but createTemplateBtn absent, id is left at R.id.createTemplateBtn, and the
            // message names that id whatever else is also missing.
            id = R.id.createTemplateBtn;
            View createTemplateBtn = rootView.findViewById(id);
            if (createTemplateBtn == null) {
                break missingId;
            }

            id = R.id.decoration_recycler_view;
            RecyclerView decorationRecyclerView = rootView.findViewById(id);
            if (decorationRecyclerView == null) {
                break missingId;
            }

            id = R.id.description_edit_text;
            TextView descriptionEditText = rootView.findViewById(id);
            if (descriptionEditText == null) {
                break missingId;
            }

            id = R.id.durationText;
            TextView durationText = rootView.findViewById(id);
            if (durationText == null) {
                break missingId;
            }

            id = R.id.makeThumbnailBtn;
            View makeThumbnailBtn = rootView.findViewById(id);
            if (makeThumbnailBtn == null) {
                break missingId;
            }

            id = R.id.mediaRecyclerView;
            RecyclerView mediaRecyclerView = rootView.findViewById(id);
            if (mediaRecyclerView == null) {
                break missingId;
            }

            id = R.id.pipRecyclerView;
            RecyclerView pipRecyclerView = rootView.findViewById(id);
            if (pipRecyclerView == null) {
                break missingId;
            }

            id = R.id.position_text;
            TextView positionText = rootView.findViewById(id);
            if (positionText == null) {
                break missingId;
            }

            id = R.id.progress_seek_bar;
            SeekBar progressSeekBar = rootView.findViewById(id);
            if (progressSeekBar == null) {
                break missingId;
            }

            id = R.id.source_duration_text;
            TextView sourceDurationText = rootView.findViewById(id);
            if (sourceDurationText == null) {
                break missingId;
            }

            id = R.id.texture_view;
            TextureView textureView = rootView.findViewById(id);
            if (textureView == null) {
                break missingId;
            }

            id = R.id.titleEditText;
            TextView titleEditText = rootView.findViewById(id);
            if (titleEditText == null) {
                break missingId;
            }

            id = R.id.updateTemplateBtn;
            View updateTemplateBtn = rootView.findViewById(id);
            if (updateTemplateBtn == null) {
                break missingId;
            }

            // Reached only when all fourteen lookups succeeded; the root is passed along so
            // getRoot returns the same view bind searched.
            return new FragmentTemplateMakerBinding(rootView, btBack, createTemplateBtn, decorationRecyclerView, descriptionEditText, durationText, makeThumbnailBtn, mediaRecyclerView, pipRecyclerView, positionText, progressSeekBar, sourceDurationText, textureView, titleEditText, updateTemplateBtn);
        }
        // Turns the numeric id into its package:type/entry name, so the error reads as the
        // layout's own id rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        // An unchecked exception, so callers of bind and inflate need no try; any layout variant
        // lacking one of these views fails here on its first bind.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
