/*
 * Holds typed references to the views of the fragment_menu_creator_text layout. inflate creates
 * the tree and hands its root to bind. bind casts the root to ConstraintLayout and looks up each
 * required id in turn; it reports the first absent id by resource name, and otherwise builds the
 * binding through the private constructor. The result exposes the root through getRoot and the
 * other views through final public fields.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.component.SwipeViewPager;
import com.quavetia.stuckyi.common.view.ItemFavoriteView;
import com.quavetia.stuckyi.common.view.colorpicker.HorizontalColorPicker;
import com.fendezo.vitacn.R;

public final class FragmentMenuCreatorTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView btnOk;

  @NonNull
  public final HorizontalColorPicker colorPicker;

  @NonNull
  public final View colorPickerBg;

  @NonNull
  public final ConstraintLayout containerArea;

  @NonNull
  public final ViewStub debugSearchStub;

  @NonNull
  public final ConstraintLayout favoriteBannerLayout;

  @NonNull
  public final ImageView favoriteImage;

  @NonNull
  public final RoundedConstraintLayout favoriteLayout;

  @NonNull
  public final ItemFavoriteView favoriteView;

  @NonNull
  public final ImageView leftGradationView;

  @NonNull
  public final SwipeViewPager pagerList;

  @NonNull
  public final RecyclerView rcMenu;

  @NonNull
  public final ImageView rightGradationView;

  /**
   * Receives the views in bind's lookup order. Being private, it is reached only from bind after
   * every check has passed, so the fields it sets are never null.
   */
  private FragmentMenuCreatorTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootLayout, @NonNull ImageView btnClose, @NonNull ImageView btnOk,
      @NonNull HorizontalColorPicker colorPicker, @NonNull View colorPickerBg,
      @NonNull ConstraintLayout containerArea, @NonNull ViewStub debugSearchStub,
      @NonNull ConstraintLayout favoriteBannerLayout, @NonNull ImageView favoriteImage,
      @NonNull RoundedConstraintLayout favoriteLayout, @NonNull ItemFavoriteView favoriteView,
      @NonNull ImageView leftGradationView, @NonNull SwipeViewPager pagerList,
      @NonNull RecyclerView rcMenu, @NonNull ImageView rightGradationView,
      @NonNull ConstraintLayout topLayout) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnOk = btnOk;
    this.colorPicker = colorPicker;
    this.colorPickerBg = colorPickerBg;
    this.containerArea = containerArea;
    this.debugSearchStub = debugSearchStub;
    this.favoriteBannerLayout = favoriteBannerLayout;
    this.favoriteImage = favoriteImage;
    this.favoriteLayout = favoriteLayout;
    this.favoriteView = favoriteView;
    this.leftGradationView = leftGradationView;
    this.pagerList = pagerList;
    this.rcMenu = rcMenu;
    this.rightGradationView = rightGradationView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMenuCreatorTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only lends layout parameters. The root is added by hand
    // when attachToParent is true, which needs a non-null parent. If bind then throws, a root
    // already added to parent stays attached.
    View root = inflater.inflate(R.layout.fragment_menu_creator_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMenuCreatorTextBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // Unlike the other bindings in this package, the root is cast before any lookup. A root that
      // is not a ConstraintLayout therefore throws ClassCastException at once, before any id is
      // searched.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      // Lookup order decides which id is reported. With both btnClose and btnOk absent, the break
      // happens at btnClose, and only its name appears in the message.
      id = R.id.btnClose;
      ImageView btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnOk;
      ImageView btnOk = rootView.findViewById(id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.colorPicker;
      HorizontalColorPicker colorPicker = rootView.findViewById(id);
      if (colorPicker == null) {
        break missingId;
      }

      id = R.id.colorPickerBg;
      View colorPickerBg = rootView.findViewById(id);
      if (colorPickerBg == null) {
        break missingId;
      }

      id = R.id.container_area;
      ConstraintLayout containerArea = rootView.findViewById(id);
      if (containerArea == null) {
        break missingId;
      }

      // A ViewStub removes itself from the hierarchy when inflated. This lookup therefore finds
      // the stub only while it has not been inflated; after that, no view answers to this id
      // unless another view carries it, and bind throws.
      id = R.id.debug_search_stub;
      ViewStub debugSearchStub = rootView.findViewById(id);
      if (debugSearchStub == null) {
        break missingId;
      }

      id = R.id.favoriteBannerLayout;
      ConstraintLayout favoriteBannerLayout = rootView.findViewById(id);
      if (favoriteBannerLayout == null) {
        break missingId;
      }

      id = R.id.favorite_image;
      ImageView favoriteImage = rootView.findViewById(id);
      if (favoriteImage == null) {
        break missingId;
      }

      id = R.id.favorite_layout;
      RoundedConstraintLayout favoriteLayout = rootView.findViewById(id);
      if (favoriteLayout == null) {
        break missingId;
      }

      // favoriteView must be an ItemFavoriteView. A different view class under this id throws
      // ClassCastException at the assignment instead of the missing-view error.
      id = R.id.favoriteView;
      ItemFavoriteView favoriteView = rootView.findViewById(id);
      if (favoriteView == null) {
        break missingId;
      }

      id = R.id.leftGradationView;
      ImageView leftGradationView = rootView.findViewById(id);
      if (leftGradationView == null) {
        break missingId;
      }

      id = R.id.pager_list;
      SwipeViewPager pagerList = rootView.findViewById(id);
      if (pagerList == null) {
        break missingId;
      }

      id = R.id.rc_menu;
      RecyclerView rcMenu = rootView.findViewById(id);
      if (rcMenu == null) {
        break missingId;
      }

      id = R.id.rightGradationView;
      ImageView rightGradationView = rootView.findViewById(id);
      if (rightGradationView == null) {
        break missingId;
      }

      // topLayout is the last required id. Once it is found, the constructor call below cannot
      // fail.
      id = R.id.topLayout;
      ConstraintLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      return new FragmentMenuCreatorTextBinding((ConstraintLayout) rootView, rootLayout, btnClose,
          btnOk, colorPicker, colorPickerBg, containerArea, debugSearchStub, favoriteBannerLayout,
          favoriteImage, favoriteLayout, favoriteView, leftGradationView, pagerList, rcMenu,
          rightGradationView, topLayout);
    }
    // Converts the id left by the break into a package:id/entry resource name for the message.
    // This runs only after a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
