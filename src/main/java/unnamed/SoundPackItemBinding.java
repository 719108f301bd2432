/*
 * View binding for the sound_pack_item row: inflate builds the row and hands the root to bind,
 * which looks up seven views by id in a fixed order and keeps them as public fields. The first id
 * not found stops the lookups and raises an error naming that id, so a binding is never built with
 * a missing view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout sound_pack_item, looked up by id; bind fails unless each of them is there.
 */
public final class SoundPackItemBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView duration;

    @NonNull
    public final View epidemicIcon;

    @NonNull
    public final ImageView favoriteIcon;

    @NonNull
    public final View newIcon;

    @NonNull
    public final TextView subTitle;

    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final TextView title;

    private SoundPackItemBinding(@NonNull View rootView, @NonNull TextView duration, @NonNull View epidemicIcon, @NonNull ImageView favoriteIcon, @NonNull View newIcon, @NonNull TextView subTitle, @NonNull ImageView thumbnail, @NonNull TextView title) {
        this.rootView = rootView;
        this.duration = duration;
        this.epidemicIcon = epidemicIcon;
        this.favoriteIcon = favoriteIcon;
        this.newIcon = newIcon;
        this.subTitle = subTitle;
        this.thumbnail = thumbnail;
        this.title = title;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SoundPackItemBinding inflate(@NonNull LayoutInflater inflater) {
        // The one-argument form inflates with no parent, so the layout_ attributes on the XML root
        // are not applied to the returned root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SoundPackItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.sound_pack_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static SoundPackItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.sound_pack_item, parent);
        // bind searches the whole of parent, so a view with one of these ids already in parent can
        // be found in place of the newly inflated one.
        return bind(parent);
    }

    @NonNull
    public static SoundPackItemBinding bind(@NonNull View rootView) {
        // Holds the id being looked up, starting with duration, so after a break it names the
        // first view that was absent.
        int id;
        missingId: {
            id = R.id.duration;
            TextView duration = rootView.findViewById(id);
            if (duration == null) {
                break missingId;
            }

            id = R.id.epidemicIcon;
            // epidemicIcon and newIcon are typed as plain View, so any kind of view with those ids
            // satisfies the lookup.
            View epidemicIcon = rootView.findViewById(id);
            if (epidemicIcon == null) {
                break missingId;
            }

            id = R.id.favorite_icon;
            // The generic findViewById is cast on assignment, so a view with this id that is not
            // an ImageView throws ClassCastException instead of the missing-view error.
            ImageView favoriteIcon = rootView.findViewById(id);
            if (favoriteIcon == null) {
                break missingId;
            }

            id = R.id.newIcon;
            View newIcon = rootView.findViewById(id);
            if (newIcon == null) {
                break missingId;
            }

            id = R.id.sub_title;
            TextView subTitle = rootView.findViewById(id);
            if (subTitle == null) {
                break missingId;
            }

            id = R.id.thumbnail;
            ImageView thumbnail = rootView.findViewById(id);
            if (thumbnail == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            return new SoundPackItemBinding(rootView, duration, epidemicIcon, favoriteIcon, newIcon, subTitle, thumbnail, title);
        }
        // getResourceName turns the numeric id into its package:type/name text for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
