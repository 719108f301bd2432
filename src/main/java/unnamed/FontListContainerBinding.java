/*
 * View binding for fragment_text_font_list_container: inflate creates the tree, and bind resolves
 * five child views in order, keeping the two menu texts, the ViewPager2 and the reset text in
 * fields. When an ID cannot be found, binding stops at that view and throws a NullPointerException
 * carrying its resource name, so a missing view in the layout surfaces immediately.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class FontListContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView allMenu;

  @NonNull
  public final TextView favoriteAndHistoryMenu;

  @NonNull
  public final ViewPager2 fontListPager;

  @NonNull
  public final TextView resetHistory;

  /**
   * topLayout is checked for by bind but not kept, so no field exposes it.
   */
  private FontListContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView allMenuText, @NonNull TextView favoriteHistoryText,
      @NonNull ViewPager2 fontListPager, @NonNull TextView resetHistoryText,
      @NonNull ConstraintLayout topLayout) {
    this.rootView = rootView;
    this.allMenu = allMenuText;
    this.favoriteAndHistoryMenu = favoriteHistoryText;
    this.fontListPager = fontListPager;
    this.resetHistory = resetHistoryText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FontListContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching still lets the parent supply layout params; when attachToParent
    // is true the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_text_font_list_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FontListContainerBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup jumps past the constructor call to the throw below, with id still set to the
    // view that was missing.
    missingId: {
      id = R.id.all_menu;
      TextView allMenuText = rootView.findViewById(id);
      if (allMenuText == null) {
        break missingId;
      }

      id = R.id.favorite_and_history_menu;
      TextView favoriteHistoryText = rootView.findViewById(id);
      if (favoriteHistoryText == null) {
        break missingId;
      }

      id = R.id.font_list_pager;
      ViewPager2 fontListPager = rootView.findViewById(id);
      if (fontListPager == null) {
        break missingId;
      }

      id = R.id.reset_history;
      TextView resetHistoryText = rootView.findViewById(id);
      if (resetHistoryText == null) {
        break missingId;
      }

      id = R.id.topLayout;
      ConstraintLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's outer view is not a
      // ConstraintLayout.
      return new FontListContainerBinding((ConstraintLayout) rootView, allMenuText,
          favoriteHistoryText, fontListPager, resetHistoryText, topLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
