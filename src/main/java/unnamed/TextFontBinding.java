/*
 * Binds the text font editing layout and gives typed access to its root ConstraintLayout and to
 * its seek bar, list, scroll and overlay views. inflate creates fragment_text_font and passes it
 * to bind, and bind can also wrap a view inflated elsewhere. bind resolves thirty child ids in a
 * fixed order and fails on the first missing one, so every public field of a returned binding is
 * non-null. Each of the four seek bar slots, named first to fourth, comes as a set: a seekbar
 * layout, an emptyXSeekBarView layout, the TextBubbleSeekBar, a name label and a value label.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class TextFontBinding implements ViewBinding {
  /**
   * Same object as the root given to bind; getRoot returns it.
   */
  private final ConstraintLayout rootView;

  public final RoundedConstraintLayout emptyFirstSeekBarView;

  public final RoundedConstraintLayout emptyFourthSeekBarView;

  public final RoundedConstraintLayout emptySecondSeekBarView;

  public final RoundedConstraintLayout emptyThirdSeekBarView;

  public final ConstraintLayout firstSeekbarLayout;

  public final ConstraintLayout fourthSeekbarLayout;

  public final View optionTopLine;

  public final RecyclerView rcItem;

  public final RecyclerView rcOptionMenu;

  public final RecyclerView rcSubmenu;

  public final RecyclerView rcTextPreset;

  public final ScrollView scrollView;

  public final ConstraintLayout secondSeekbarLayout;

  /**
   * Seek bar fields are declared first, fourth, second, third, yet each is assigned from its own
   * matching lookup, so pick them by name rather than by position.
   */
  public final TextBubbleSeekBar seekbarFirst;

  public final TextBubbleSeekBar seekbarFourth;

  public final TextBubbleSeekBar seekbarSecond;

  public final TextBubbleSeekBar seekbarThird;

  public final ConstraintLayout thirdSeekbarLayout;

  /**
   * Name and value labels are paired per slot. Name labels carry the tv prefix while value labels
   * are named XValueView, and the two come from the tv_x_name and tv_x_value ids.
   */
  public final TextView tvFirstName;

  public final TextView firstValueView;

  public final TextView tvFourthName;

  public final TextView fourthValueView;

  public final TextView tvSecondName;

  public final TextView secondValueView;

  public final TextView tvThirdName;

  public final TextView thirdValueView;

  public final View uiUpdateScreen;

  /**
   * Private; reached only from bind. Parameters follow the lookup order in bind, and each seek bar
   * and label argument is stored under its slot's field, for example firstSeekBar into
   * seekbarFirst and firstNameView into tvFirstName.
   */
  private TextFontBinding(ConstraintLayout rootView, ViewStub debugUploadTextPresetStub,
      RoundedConstraintLayout emptyFirstSeekBarView,
      RoundedConstraintLayout emptyFourthSeekBarView,
      RoundedConstraintLayout emptySecondSeekBarView,
      RoundedConstraintLayout emptyThirdSeekBarView, ConstraintLayout firstSeekbarLayout,
      ConstraintLayout fourthSeekbarLayout, View optionTopLine, RecyclerView rcItem,
      RecyclerView rcOptionMenu, RecyclerView rcSubmenu, RecyclerView rcTextPreset,
      ScrollView scrollView, ConstraintLayout secondSeekbarLayout, TextBubbleSeekBar firstSeekBar,
      TextBubbleSeekBar fourthSeekBar, TextBubbleSeekBar secondSeekBar,
      TextBubbleSeekBar thirdSeekBar, ConstraintLayout subMenuLayout,
      ConstraintLayout thirdSeekbarLayout, View topLine, TextView firstNameView,
      TextView firstValueView, TextView fourthNameView, TextView fourthValueView,
      TextView secondNameView, TextView secondValueView, TextView thirdNameView,
      TextView thirdValueView, View uiUpdateScreen) {
    this.rootView = rootView;
    this.emptyFirstSeekBarView = emptyFirstSeekBarView;
    this.emptyFourthSeekBarView = emptyFourthSeekBarView;
    this.emptySecondSeekBarView = emptySecondSeekBarView;
    this.emptyThirdSeekBarView = emptyThirdSeekBarView;
    this.firstSeekbarLayout = firstSeekbarLayout;
    this.fourthSeekbarLayout = fourthSeekbarLayout;
    this.optionTopLine = optionTopLine;
    this.rcItem = rcItem;
    this.rcOptionMenu = rcOptionMenu;
    this.rcSubmenu = rcSubmenu;
    this.rcTextPreset = rcTextPreset;
    this.scrollView = scrollView;
    this.secondSeekbarLayout = secondSeekbarLayout;
    // Arguments arrive as first, fourth, second, third, matching the lookups. All four share one
    // type, so swapping two of these lines would compile yet wire the wrong seek bar to a slot.
    this.seekbarFirst = firstSeekBar;
    this.seekbarFourth = fourthSeekBar;
    this.seekbarSecond = secondSeekBar;
    this.seekbarThird = thirdSeekBar;
    this.thirdSeekbarLayout = thirdSeekbarLayout;
    this.tvFirstName = firstNameView;
    this.firstValueView = firstValueView;
    this.tvFourthName = fourthNameView;
    this.fourthValueView = fourthValueView;
    this.tvSecondName = secondNameView;
    this.secondValueView = secondValueView;
    this.tvThirdName = thirdNameView;
    this.thirdValueView = thirdValueView;
    this.uiUpdateScreen = uiUpdateScreen;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static TextFontBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so parent only supplies layout params. The view is added below
    // when requested, and a null parent with attachToParent true throws NullPointerException
    // there.
    View root = inflater.inflate(R.layout.fragment_text_font, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind then throws, the view has already been added to parent.
    return bind(root);
  }

  public static TextFontBinding bind(View rootView) {
    // Updated before every lookup so that, on failure, it names the view that was not found.
    int id;
    // A break out of this label skips the remaining lookups and the return, landing on the throw
    // after the block.
    missingId: {
      // An inflated ViewStub is replaced in its parent, so this lookup expects bind to run before
      // this stub is inflated.
      id = R.id.debug_upload_text_preset_stub;
      ViewStub debugUploadTextPresetStub = rootView.findViewById(id);
      if (debugUploadTextPresetStub == null) {
        break missingId;
      }

      id = R.id.emptyFirstSeekBarView;
      // Placeholders are looked up first, fourth, second, third, so a missing one is reported
      // before any seekbar layout is checked.
      RoundedConstraintLayout emptyFirstSeekBarView = rootView.findViewById(id);
      if (emptyFirstSeekBarView == null) {
        break missingId;
      }

      id = R.id.emptyFourthSeekBarView;
      RoundedConstraintLayout emptyFourthSeekBarView = rootView.findViewById(id);
      if (emptyFourthSeekBarView == null) {
        break missingId;
      }

      id = R.id.emptySecondSeekBarView;
      RoundedConstraintLayout emptySecondSeekBarView = rootView.findViewById(id);
      if (emptySecondSeekBarView == null) {
        break missingId;
      }

      id = R.id.emptyThirdSeekBarView;
      RoundedConstraintLayout emptyThirdSeekBarView = rootView.findViewById(id);
      if (emptyThirdSeekBarView == null) {
        break missingId;
      }

      id = R.id.firstSeekbarLayout;
      ConstraintLayout firstSeekbarLayout = rootView.findViewById(id);
      if (firstSeekbarLayout == null) {
        break missingId;
      }

      id = R.id.fourthSeekbarLayout;
      ConstraintLayout fourthSeekbarLayout = rootView.findViewById(id);
      if (fourthSeekbarLayout == null) {
        break missingId;
      }

      id = R.id.optionTopLine;
      View optionTopLine = rootView.findViewById(id);
      if (optionTopLine == null) {
        break missingId;
      }

      id = R.id.rc_item;
      RecyclerView rcItem = rootView.findViewById(id);
      if (rcItem == null) {
        break missingId;
      }

      id = R.id.rc_optionMenu;
      RecyclerView rcOptionMenu = rootView.findViewById(id);
      if (rcOptionMenu == null) {
        break missingId;
      }

      id = R.id.rc_submenu;
      RecyclerView rcSubmenu = rootView.findViewById(id);
      if (rcSubmenu == null) {
        break missingId;
      }

      id = R.id.rc_text_preset;
      RecyclerView rcTextPreset = rootView.findViewById(id);
      if (rcTextPreset == null) {
        break missingId;
      }

      // The ScrollView must carry this id or bind throws.
      id = R.id.scrollView;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.secondSeekbarLayout;
      ConstraintLayout secondSeekbarLayout = rootView.findViewById(id);
      if (secondSeekbarLayout == null) {
        break missingId;
      }

      id = R.id.seekbar_first;
      TextBubbleSeekBar firstSeekBar = rootView.findViewById(id);
      if (firstSeekBar == null) {
        break missingId;
      }

      id = R.id.seekbar_fourth;
      TextBubbleSeekBar fourthSeekBar = rootView.findViewById(id);
      if (fourthSeekBar == null) {
        break missingId;
      }

      id = R.id.seekbar_second;
      TextBubbleSeekBar secondSeekBar = rootView.findViewById(id);
      if (secondSeekBar == null) {
        break missingId;
      }

      id = R.id.seekbar_third;
      TextBubbleSeekBar thirdSeekBar = rootView.findViewById(id);
      if (thirdSeekBar == null) {
        break missingId;
      }

      // subMenuLayout and topLine are checked like the others, so removing either from the layout
      // makes bind throw.
      id = R.id.subMenuLayout;
      ConstraintLayout subMenuLayout = rootView.findViewById(id);
      if (subMenuLayout == null) {
        break missingId;
      }

      id = R.id.thirdSeekbarLayout;
      ConstraintLayout thirdSeekbarLayout = rootView.findViewById(id);
      if (thirdSeekbarLayout == null) {
        break missingId;
      }

      id = R.id.topLine;
      View topLine = rootView.findViewById(id);
      if (topLine == null) {
        break missingId;
      }

      id = R.id.tv_first_name;
      TextView firstNameView = rootView.findViewById(id);
      if (firstNameView == null) {
        break missingId;
      }

      id = R.id.tv_first_value;
      TextView firstValueView = rootView.findViewById(id);
      if (firstValueView == null) {
        break missingId;
      }

      id = R.id.tv_fourth_name;
      TextView fourthNameView = rootView.findViewById(id);
      if (fourthNameView == null) {
        break missingId;
      }

      id = R.id.tv_fourth_value;
      TextView fourthValueView = rootView.findViewById(id);
      if (fourthValueView == null) {
        break missingId;
      }

      id = R.id.tv_second_name;
      TextView secondNameView = rootView.findViewById(id);
      if (secondNameView == null) {
        break missingId;
      }

      id = R.id.tv_second_value;
      TextView secondValueView = rootView.findViewById(id);
      if (secondValueView == null) {
        break missingId;
      }

      id = R.id.tv_third_name;
      TextView thirdNameView = rootView.findViewById(id);
      if (thirdNameView == null) {
        break missingId;
      }

      id = R.id.tv_third_value;
      TextView thirdValueView = rootView.findViewById(id);
      if (thirdValueView == null) {
        break missingId;
      }

      id = R.id.ui_update_screen;
      View uiUpdateScreen = rootView.findViewById(id);
      if (uiUpdateScreen == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, and only after
      // all thirty lookups have passed.
      return new TextFontBinding((ConstraintLayout) rootView, debugUploadTextPresetStub,
          emptyFirstSeekBarView, emptyFourthSeekBarView, emptySecondSeekBarView,
          emptyThirdSeekBarView, firstSeekbarLayout, fourthSeekbarLayout, optionTopLine, rcItem,
          rcOptionMenu, rcSubmenu, rcTextPreset, scrollView, secondSeekbarLayout, firstSeekBar,
          fourthSeekBar, secondSeekBar, thirdSeekBar, subMenuLayout, thirdSeekbarLayout, topLine,
          firstNameView, firstValueView, fourthNameView, fourthValueView, secondNameView,
          secondValueView, thirdNameView, thirdValueView, uiUpdateScreen);
    }
    // Resolves the failed numeric id to its resource name. For example, a missing tv_third_value
    // yields a message whose name ends in id/tv_third_value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
