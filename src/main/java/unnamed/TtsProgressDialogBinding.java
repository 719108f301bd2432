/*
 * Builds the view binding for the fragment_tts_progress_dialog layout. inflate creates the tree
 * and bind requires four children by id. The resulting binding exposes the cancel text and the
 * progress text to callers.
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

import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class TtsProgressDialogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView cancelText;
    @NonNull
    public final TextView progressText;

    /**
     * The view found under tv_progress is stored as progressText, and cancelText keeps its name.
     */
    private TtsProgressDialogBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView clovaLogo, @NonNull TextView cancelText, @NonNull TextView msgText,
            @NonNull TextView progress) {
        this.rootView = rootView;
        this.cancelText = cancelText;
        this.progressText = progress;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TtsProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach false so bind gets the dialog root itself; attaching to a non-null
        // parent is done explicitly.
        View root = inflater.inflate(R.layout.fragment_tts_progress_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TtsProgressDialogBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its id.
        int id;
        // The image and message views must also be present for binding to succeed. id follows the
        // lookup order, so the thrown message names the first child that is absent.
        missingId: {
            id = R.id.iv_clova_logo;
            ImageView clovaLogo = rootView.findViewById(id);
            if (clovaLogo == null) {
                break missingId;
            }

            id = R.id.tv_cancel;
            TextView cancelText = rootView.findViewById(id);
            if (cancelText == null) {
                break missingId;
            }

            id = R.id.tv_msg;
            TextView msgText = rootView.findViewById(id);
            if (msgText == null) {
                break missingId;
            }

            id = R.id.tv_progress;
            TextView progress = rootView.findViewById(id);
            if (progress == null) {
                break missingId;
            }

            return new TtsProgressDialogBinding((ConstraintLayout) rootView, clovaLogo, cancelText,
                    msgText, progress);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
