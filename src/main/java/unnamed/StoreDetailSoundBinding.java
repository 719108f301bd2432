/*
 * Holds typed references to the views of the store detail sound layout, so callers do not have to
 * look them up. inflate builds the layout, optionally adds it to a parent, and hands the root to
 * bind. bind finds nineteen required children by ID, and the private constructor keeps the root
 * and thirteen of them as final fields. A missing child stops binding with a NullPointerException
 * naming its ID, so a binding object exists only when every child was found.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar;
import com.quavetia.stuckyi.presentation.audio.WaveformView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class StoreDetailSoundBinding implements ViewBinding {
  /**
   * getRoot returns this view; it is the view given to bind, cast to ConstraintLayout there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView audioAmpProgressNotice;

  @NonNull
  public final TextBubbleSeekBar audioAmpSlider;

  @NonNull
  public final ImageView epidemicIcon;

  @NonNull
  public final ImageView loadingView;

  @NonNull
  public final ImageView playStatusView;

  @NonNull
  public final ImageView retryView;

  @NonNull
  public final TextView subTitleView;

  @NonNull
  public final ImageView thumbnailView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView waveNanoSecondTextView;

  @NonNull
  public final TextView waveNoticeTextView;

  @NonNull
  public final RoundedConstraintLayout waveNoticeView;

  @NonNull
  public final WaveformView waveView;

  /**
   * Receives every view bind found but stores only thirteen besides the root; ampLayout,
   * audioAmpIcon, detailLayout, imageLayout, titleLayout and waveViewLayout must exist for binding
   * to succeed, yet they are not exposed.
   */
  private StoreDetailSoundBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout ampLayout, @NonNull ImageView audioAmpIcon,
      @NonNull TextView audioAmpProgressNotice, @NonNull TextBubbleSeekBar audioAmpSlider,
      @NonNull ConstraintLayout detailLayout, @NonNull ImageView epidemicIcon,
      @NonNull RoundedConstraintLayout imageLayout, @NonNull ImageView loadingView,
      @NonNull ImageView playStatusView, @NonNull ImageView retryView, @NonNull TextView subTitleView,
      @NonNull ImageView thumbnailView, @NonNull ConstraintLayout titleLayout,
      @NonNull TextView titleView, @NonNull TextView waveNanoSecondTextView,
      @NonNull TextView waveNoticeTextView, @NonNull RoundedConstraintLayout waveNoticeView,
      @NonNull WaveformView waveView, @NonNull FrameLayout waveViewLayout) {
    this.rootView = rootView;
    this.audioAmpProgressNotice = audioAmpProgressNotice;
    this.audioAmpSlider = audioAmpSlider;
    this.epidemicIcon = epidemicIcon;
    this.loadingView = loadingView;
    this.playStatusView = playStatusView;
    this.retryView = retryView;
    this.subTitleView = subTitleView;
    this.thumbnailView = thumbnailView;
    this.titleView = titleView;
    this.waveNanoSecondTextView = waveNanoSecondTextView;
    this.waveNoticeTextView = waveNoticeTextView;
    this.waveNoticeView = waveNoticeView;
    this.waveView = waveView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreDetailSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while attachToParent is false lets the inflater create layout params
    // suited to that parent without adding the view; the view is added below only when the caller
    // asks.
    View root = inflater.inflate(R.layout.vh_store_detail_sound, parent, false);
    if (attachToParent) {
      // With attachToParent true the parent must not be null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreDetailSoundBinding bind(@NonNull View rootView) {
    // Always holds the ID of the lookup in progress, so after a break it identifies the view that
    // was not found.
    int id;
    // The nineteen lookups run in a fixed order and the first missing view ends the block; views
    // later in the order are never looked up, so only one missing ID is ever reported.
    missingId: {
      id = R.id.ampLayout;
      ConstraintLayout ampLayout = rootView.findViewById(id);
      if (ampLayout == null) {
        break missingId;
      }

      id = R.id.audio_amp_icon;
      ImageView audioAmpIcon = rootView.findViewById(id);
      if (audioAmpIcon == null) {
        break missingId;
      }

      id = R.id.audio_amp_progress_notice;
      TextView audioAmpProgressNotice = rootView.findViewById(id);
      if (audioAmpProgressNotice == null) {
        break missingId;
      }

      id = R.id.audio_amp_slider;
      TextBubbleSeekBar audioAmpSlider = rootView.findViewById(id);
      if (audioAmpSlider == null) {
        break missingId;
      }

      id = R.id.detailLayout;
      ConstraintLayout detailLayout = rootView.findViewById(id);
      if (detailLayout == null) {
        break missingId;
      }

      id = R.id.epidemicIcon;
      ImageView epidemicIcon = rootView.findViewById(id);
      if (epidemicIcon == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      RoundedConstraintLayout imageLayout = rootView.findViewById(id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.loadingView;
      ImageView loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.playStatusView;
      ImageView playStatusView = rootView.findViewById(id);
      if (playStatusView == null) {
        break missingId;
      }

      id = R.id.retryView;
      ImageView retryView = rootView.findViewById(id);
      if (retryView == null) {
        break missingId;
      }

      id = R.id.subTitleView;
      TextView subTitleView = rootView.findViewById(id);
      if (subTitleView == null) {
        break missingId;
      }

      id = R.id.thumbnailView;
      ImageView thumbnailView = rootView.findViewById(id);
      if (thumbnailView == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      ConstraintLayout titleLayout = rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.waveNanoSecondTextView;
      TextView waveNanoSecondTextView = rootView.findViewById(id);
      if (waveNanoSecondTextView == null) {
        break missingId;
      }

      id = R.id.waveNoticeTextView;
      TextView waveNoticeTextView = rootView.findViewById(id);
      if (waveNoticeTextView == null) {
        break missingId;
      }

      id = R.id.waveNoticeView;
      RoundedConstraintLayout waveNoticeView = rootView.findViewById(id);
      if (waveNoticeView == null) {
        break missingId;
      }

      id = R.id.waveView;
      WaveformView waveView = rootView.findViewById(id);
      if (waveView == null) {
        break missingId;
      }

      id = R.id.waveViewLayout;
      FrameLayout waveViewLayout = rootView.findViewById(id);
      if (waveViewLayout == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException rather than the missing-view error.
      return new StoreDetailSoundBinding((ConstraintLayout) rootView, ampLayout, audioAmpIcon,
          audioAmpProgressNotice, audioAmpSlider, detailLayout, epidemicIcon, imageLayout,
          loadingView, playStatusView, retryView, subTitleView, thumbnailView, titleLayout,
          titleView, waveNanoSecondTextView, waveNoticeTextView, waveNoticeView, waveView,
          waveViewLayout);
    }
    // For example, if ampLayout is found but audio_amp_icon is not, id still holds
    // R.id.audio_amp_icon and the message ends with that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
