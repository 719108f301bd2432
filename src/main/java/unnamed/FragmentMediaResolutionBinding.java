/*
 * Binds the fragment_media_resolution layout to typed view references. inflate creates the view
 * tree and passes it to bind. bind checks thirty required IDs in a fixed order and throws on the
 * first one that is absent; otherwise it hands all the views it found to the private constructor.
 * The constructor keeps the root and twenty-seven of the views as fields. fps_text,
 * resolutionContainer and resolution_text must exist but are not kept. Most views form six
 * repeated groups, each made of a Circle, a CircleText, a Layout and a Text view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.CenterPointSeekBar;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class FragmentMediaResolutionBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to ConstraintLayout; getRoot returns it.
   */
  private final ConstraintLayout rootView;

  /**
   * Looked up as a plain View, so any view type under the blockLayer ID satisfies bind.
   */
  public final View blockLayer;

  public final TextView expectedFileSize;

  /**
   * The view under the fpsSeekBar ID must be a CenterPointSeekBar. The result of findViewById is
   * assigned to that type, so a different class there fails with ClassCastException.
   */
  public final CenterPointSeekBar fpsSeekBar;

  /**
   * The p1080 group is a RoundedConstraintLayout, its CircleText, a LinearLayout and a Text view.
   * The other five groups repeat this shape with the same four types.
   */
  public final RoundedConstraintLayout p1080Circle;

  public final TextView p1080CircleText;

  public final LinearLayout p1080Layout;

  public final TextView p1080Text;

  public final RoundedConstraintLayout p1440Circle;

  public final TextView p1440CircleText;

  public final LinearLayout p1440Layout;

  public final TextView p1440Text;

  public final RoundedConstraintLayout p2160Circle;

  public final TextView p2160CircleText;

  public final LinearLayout p2160Layout;

  public final TextView p2160Text;

  public final RoundedConstraintLayout p360Circle;

  public final TextView p360CircleText;

  public final LinearLayout p360Layout;

  public final TextView p360Text;

  public final RoundedConstraintLayout p480Circle;

  public final TextView p480CircleText;

  public final LinearLayout p480Layout;

  public final TextView p480Text;

  public final RoundedConstraintLayout p720Circle;

  public final TextView p720CircleText;

  public final LinearLayout p720Layout;

  public final TextView p720Text;

  /**
   * Receives every view bind found, including fpsText, resolutionContainer and resolutionText, but
   * stores only the root and the twenty-seven public fields. The argument order must follow bind's
   * call exactly, because many neighbouring parameters share a type and a swap would still
   * compile.
   */
  private FragmentMediaResolutionBinding(ConstraintLayout rootView, View blockLayer,
      TextView expectedFileSize, CenterPointSeekBar fpsSeekBar, TextView fpsText,
      RoundedConstraintLayout p1080Circle, TextView p1080CircleText, LinearLayout p1080Layout,
      TextView p1080Text, RoundedConstraintLayout p1440Circle, TextView p1440CircleText,
      LinearLayout p1440Layout, TextView p1440Text, RoundedConstraintLayout p2160Circle,
      TextView p2160CircleText, LinearLayout p2160Layout, TextView p2160Text,
      RoundedConstraintLayout p360Circle, TextView p360CircleText, LinearLayout p360Layout,
      TextView p360Text, RoundedConstraintLayout p480Circle, TextView p480CircleText,
      LinearLayout p480Layout, TextView p480Text, RoundedConstraintLayout p720Circle,
      TextView p720CircleText, LinearLayout p720Layout, TextView p720Text,
      LinearLayout resolutionContainer, TextView resolutionText) {
    // Only assignments happen here, with no null checks, because bind has already rejected any
    // missing view.
    this.rootView = rootView;
    this.blockLayer = blockLayer;
    this.expectedFileSize = expectedFileSize;
    this.fpsSeekBar = fpsSeekBar;
    this.p1080Circle = p1080Circle;
    this.p1080CircleText = p1080CircleText;
    this.p1080Layout = p1080Layout;
    this.p1080Text = p1080Text;
    this.p1440Circle = p1440Circle;
    this.p1440CircleText = p1440CircleText;
    this.p1440Layout = p1440Layout;
    this.p1440Text = p1440Text;
    this.p2160Circle = p2160Circle;
    this.p2160CircleText = p2160CircleText;
    this.p2160Layout = p2160Layout;
    this.p2160Text = p2160Text;
    this.p360Circle = p360Circle;
    this.p360CircleText = p360CircleText;
    this.p360Layout = p360Layout;
    this.p360Text = p360Text;
    this.p480Circle = p480Circle;
    this.p480CircleText = p480CircleText;
    this.p480Layout = p480Layout;
    this.p480Text = p480Text;
    this.p720Circle = p720Circle;
    this.p720CircleText = p720CircleText;
    this.p720Layout = p720Layout;
    this.p720Text = p720Text;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentMediaResolutionBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false and adding the view afterwards keeps the layout
    // parameters from parent either way. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_media_resolution, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentMediaResolutionBinding bind(View rootView) {
    int id;
    // id is set before each search, so when a lookup returns null, the break leaves id on that
    // view's ID and the code after the block names it. Lookups after the first missing view are
    // never made.
    missingId: {
      id = R.id.blockLayer;
      View blockLayer = rootView.findViewById(id);
      if (blockLayer == null) {
        break missingId;
      }

      id = R.id.expectedFileSize;
      TextView expectedFileSize = rootView.findViewById(id);
      if (expectedFileSize == null) {
        break missingId;
      }

      id = R.id.fpsSeekBar;
      CenterPointSeekBar fpsSeekBar = rootView.findViewById(id);
      if (fpsSeekBar == null) {
        break missingId;
      }

      // Required even though the binding does not keep it: if fps_text is removed from the layout,
      // bind throws here.
      id = R.id.fps_text;
      TextView fpsText = rootView.findViewById(id);
      if (fpsText == null) {
        break missingId;
      }

      // The groups are checked in the order p1080, p1440, p2160, p360, p480, p720, each as Circle,
      // CircleText, Layout, Text. For example, a layout missing only p480Layout fails after
      // twenty-two successful lookups and reports p480Layout.
      id = R.id.p1080Circle;
      RoundedConstraintLayout p1080Circle = rootView.findViewById(id);
      if (p1080Circle == null) {
        break missingId;
      }

      id = R.id.p1080CircleText;
      TextView p1080CircleText = rootView.findViewById(id);
      if (p1080CircleText == null) {
        break missingId;
      }

      id = R.id.p1080Layout;
      LinearLayout p1080Layout = rootView.findViewById(id);
      if (p1080Layout == null) {
        break missingId;
      }

      id = R.id.p1080Text;
      TextView p1080Text = rootView.findViewById(id);
      if (p1080Text == null) {
        break missingId;
      }

      id = R.id.p1440Circle;
      RoundedConstraintLayout p1440Circle = rootView.findViewById(id);
      if (p1440Circle == null) {
        break missingId;
      }

      id = R.id.p1440CircleText;
      TextView p1440CircleText = rootView.findViewById(id);
      if (p1440CircleText == null) {
        break missingId;
      }

      id = R.id.p1440Layout;
      LinearLayout p1440Layout = rootView.findViewById(id);
      if (p1440Layout == null) {
        break missingId;
      }

      id = R.id.p1440Text;
      TextView p1440Text = rootView.findViewById(id);
      if (p1440Text == null) {
        break missingId;
      }

      id = R.id.p2160Circle;
      RoundedConstraintLayout p2160Circle = rootView.findViewById(id);
      if (p2160Circle == null) {
        break missingId;
      }

      id = R.id.p2160CircleText;
      TextView p2160CircleText = rootView.findViewById(id);
      if (p2160CircleText == null) {
        break missingId;
      }

      id = R.id.p2160Layout;
      LinearLayout p2160Layout = rootView.findViewById(id);
      if (p2160Layout == null) {
        break missingId;
      }

      id = R.id.p2160Text;
      TextView p2160Text = rootView.findViewById(id);
      if (p2160Text == null) {
        break missingId;
      }

      id = R.id.p360Circle;
      RoundedConstraintLayout p360Circle = rootView.findViewById(id);
      if (p360Circle == null) {
        break missingId;
      }

      id = R.id.p360CircleText;
      TextView p360CircleText = rootView.findViewById(id);
      if (p360CircleText == null) {
        break missingId;
      }

      id = R.id.p360Layout;
      LinearLayout p360Layout = rootView.findViewById(id);
      if (p360Layout == null) {
        break missingId;
      }

      id = R.id.p360Text;
      TextView p360Text = rootView.findViewById(id);
      if (p360Text == null) {
        break missingId;
      }

      id = R.id.p480Circle;
      RoundedConstraintLayout p480Circle = rootView.findViewById(id);
      if (p480Circle == null) {
        break missingId;
      }

      id = R.id.p480CircleText;
      TextView p480CircleText = rootView.findViewById(id);
      if (p480CircleText == null) {
        break missingId;
      }

      id = R.id.p480Layout;
      LinearLayout p480Layout = rootView.findViewById(id);
      if (p480Layout == null) {
        break missingId;
      }

      id = R.id.p480Text;
      TextView p480Text = rootView.findViewById(id);
      if (p480Text == null) {
        break missingId;
      }

      id = R.id.p720Circle;
      RoundedConstraintLayout p720Circle = rootView.findViewById(id);
      if (p720Circle == null) {
        break missingId;
      }

      id = R.id.p720CircleText;
      TextView p720CircleText = rootView.findViewById(id);
      if (p720CircleText == null) {
        break missingId;
      }

      id = R.id.p720Layout;
      LinearLayout p720Layout = rootView.findViewById(id);
      if (p720Layout == null) {
        break missingId;
      }

      id = R.id.p720Text;
      TextView p720Text = rootView.findViewById(id);
      if (p720Text == null) {
        break missingId;
      }

      // The last two lookups are also required only for bind to succeed; neither view is stored.
      id = R.id.resolutionContainer;
      LinearLayout resolutionContainer = rootView.findViewById(id);
      if (resolutionContainer == null) {
        break missingId;
      }

      id = R.id.resolution_text;
      TextView resolutionText = rootView.findViewById(id);
      if (resolutionText == null) {
        break missingId;
      }

      // Reached only when all thirty lookups succeeded. The cast here throws ClassCastException if
      // the root is not a ConstraintLayout, even after every lookup passed.
      return new FragmentMediaResolutionBinding((ConstraintLayout) rootView, blockLayer,
          expectedFileSize, fpsSeekBar, fpsText, p1080Circle, p1080CircleText, p1080Layout,
          p1080Text, p1440Circle, p1440CircleText, p1440Layout, p1440Text, p2160Circle,
          p2160CircleText, p2160Layout, p2160Text, p360Circle, p360CircleText, p360Layout, p360Text,
          p480Circle, p480CircleText, p480Layout, p480Text, p720Circle, p720CircleText, p720Layout,
          p720Text, resolutionContainer, resolutionText);
    }
    // Turns the failing numeric ID into its resource name, so the message reads Missing required
    // view with ID: followed by that name. The exception is thrown as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
