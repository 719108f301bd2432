/*
 * View binding for the audio store fragment layout. inflate builds the view tree and passes it to
 * bind, which looks up five required child views by id in a fixed order. bind fails on the first
 * view it cannot find. The binding exposes the root, the audio list and the close button.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quavetia.stuckyi.common.view.cutout.CutoutView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class FragmentAudioStoreBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final RecyclerView audioList;

    public final ImageView close;

    private FragmentAudioStoreBinding(ConstraintLayout rootView,
                                      RecyclerView audioList,
                                      ImageView close,
                                      CutoutView cutoutView,
                                      TextView title,
                                      ConstraintLayout topArea) {
        this.rootView = rootView;
        this.audioList = audioList;
        this.close = close;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentAudioStoreBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout parameters while attachment is deferred, so the root is added
        // explicitly below. The parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_audio_store, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    public static FragmentAudioStoreBinding bind(View rootView) {
        // Holds the id of the latest lookup. A break leaves it on the missing view, so the error
        // message names that view.
        int id;
        missingId:
        {
            id = R.id.audio_list;
            RecyclerView audioList = rootView.findViewById(id);
            if (audioList == null) {
                break missingId;
            }

            id = R.id.close;
            ImageView close = rootView.findViewById(id);
            if (close == null) {
                break missingId;
            }

            id = R.id.cutout_view;
            CutoutView cutoutView = rootView.findViewById(id);
            if (cutoutView == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = R.id.top_area;
            ConstraintLayout topArea = rootView.findViewById(id);
            if (topArea == null) {
                break missingId;
            }

            // The root itself must be a ConstraintLayout; otherwise this cast throws
            // ClassCastException rather than the missing-view error.
            return new FragmentAudioStoreBinding((ConstraintLayout) rootView, audioList, close, cutoutView, title, topArea);
        }
        // getResourceName returns the full package:type/entry name of the id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
