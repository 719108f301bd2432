/*
 * Wraps an inflated item_audio_category_item tree and keeps typed references to six required
 * children found by id. Every inflate overload ends in bind, which alone calls the private
 * constructor after all six lookups succeed, so no instance has a null field. Its ids and view
 * types match those bound for item_audio_category; only the layout resource differs.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout item_audio_category_item, looked up by id; bind fails unless each of them is there.
 */
public final class ItemAudioCategoryItemBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the view given to bind, which for the two-argument inflate is the
     * caller's parent.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final TextView musicNameText;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView subTitleText;

    @NonNull
    public final ImageView thumbnailImage;

    @NonNull
    public final TextView titleText;

    private ItemAudioCategoryItemBinding(@NonNull View rootView, @NonNull TextView descriptionText, @NonNull TextView musicNameText, @NonNull RecyclerView recyclerView, @NonNull TextView subTitleText, @NonNull ImageView thumbnailImage, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.descriptionText = descriptionText;
        this.musicNameText = musicNameText;
        this.recyclerView = recyclerView;
        this.subTitleText = subTitleText;
        this.thumbnailImage = thumbnailImage;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAudioCategoryItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating with no parent: the returned root is detached and carries no LayoutParams from
        // the layout's root element.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAudioCategoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot false yields params made by parent while returning the
        // new root itself; attaching happens only in the next step and needs a non-null parent.
        View root = inflater.inflate(R.layout.item_audio_category_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static ItemAudioCategoryItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The layout is inflated as children of parent, so getRoot here is parent, and a view with
        // a matching id already inside parent could be found before the new one.
        inflater.inflate(R.layout.item_audio_category_item, parent);
        return bind(parent);
    }

    @NonNull
    public static ItemAudioCategoryItemBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in this fixed order and the first null breaks out; id keeps that id for the
        // error message.
        missingId: {
            id = R.id.description_text;
            TextView descriptionText = rootView.findViewById(id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.music_name_text;
            TextView musicNameText = rootView.findViewById(id);
            if (musicNameText == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.sub_title_text;
            TextView subTitleText = rootView.findViewById(id);
            if (subTitleText == null) {
                break missingId;
            }

            id = R.id.thumbnail_image;
            ImageView thumbnailImage = rootView.findViewById(id);
            if (thumbnailImage == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            return new ItemAudioCategoryItemBinding(rootView, descriptionText, musicNameText, recyclerView, subTitleText, thumbnailImage, titleText);
        }
        // Example: a tree lacking only thumbnail_image passes the first four checks, breaks with
        // id = R.id.thumbnail_image and throws with that name; titleText is never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
