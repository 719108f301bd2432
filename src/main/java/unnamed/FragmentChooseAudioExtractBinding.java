/*
 * Binds the fragment_choose_audio_extract layout to typed view references. inflate creates the
 * view tree and hands it to bind. bind looks up each required ID and either builds the binding or
 * throws an exception naming the first ID it could not find. Only the root, btnClose,
 * llAdContainer and videoList are kept as fields.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quavetia.stuckyi.common.view.cutout.CutoutView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class FragmentChooseAudioExtractBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView btnClose;

  public final LinearLayout llAdContainer;

  public final RecyclerView videoList;

  private FragmentChooseAudioExtractBinding(ConstraintLayout rootView,
      ConstraintLayout root_layout, ImageView btnClose, CutoutView cutoutView,
      LinearLayout llAdContainer, ConstraintLayout topLayout, RecyclerView videoList) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.llAdContainer = llAdContainer;
    this.videoList = videoList;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentChooseAudioExtractBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the layout parameters still come from parent. When
    // attachToParent is true, parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_choose_audio_extract, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentChooseAudioExtractBinding bind(View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so breaking out of this block leaves id on
    // the missing view. cutoutView and topLayout must also exist, even though the binding does not
    // keep them.
    missingId: {
      // The root must be a ConstraintLayout, or this cast throws ClassCastException before any
      // lookup is made.
      ConstraintLayout root_layout = (ConstraintLayout) rootView;
      id = R.id.btnClose;
      ImageView btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.cutoutView;
      CutoutView cutoutView = rootView.findViewById(id);
      if (cutoutView == null) {
        break missingId;
      }

      id = R.id.ll_ad_container;
      LinearLayout llAdContainer = rootView.findViewById(id);
      if (llAdContainer == null) {
        break missingId;
      }

      id = R.id.topLayout;
      ConstraintLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.video_list;
      RecyclerView videoList = rootView.findViewById(id);
      if (videoList == null) {
        break missingId;
      }

      return new FragmentChooseAudioExtractBinding((ConstraintLayout) rootView, root_layout,
          btnClose, cutoutView, llAdContainer, topLayout, videoList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
