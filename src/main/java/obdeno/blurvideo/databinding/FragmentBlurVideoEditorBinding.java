/*
 * Gives typed access to the views of the fragment_blur_video_editor layout: the ConstraintLayout
 * root, eighteen views looked up by id, and the root once more as blurVideoEditorRoot. inflate
 * creates the view tree and passes its root to bind, which fetches each view in a fixed order. The
 * first id with no matching view ends the search and is reported by name in a
 * NullPointerException, so a binding exists only when all eighteen lookups succeed. Callers read
 * the public fields directly; nothing here changes them after construction.
 */
package obdeno.blurvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import obdeno.blurvideo.R;

public final class FragmentBlurVideoEditorBinding implements ViewBinding {
  /**
   * Shares its object with blurVideoEditorRoot and is what getRoot returns.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from R.id.automatic_track_object_button; like three other fields here, its id uses
   * underscores while the field uses camel case.
   */
  @NonNull
  public final ExtendedFloatingActionButton automaticTrackObjectButton;

  @NonNull
  public final ExtendedFloatingActionButton blurExpandButton;

  @NonNull
  public final FrameLayout blurShapesTimeline;

  @NonNull
  public final TextView blurTimelineText;

  /**
   * Not found by lookup: bind casts the root itself into this field.
   */
  @NonNull
  public final ConstraintLayout blurVideoEditorRoot;

  @NonNull
  public final FrameLayout drawViewContainer;

  @NonNull
  public final ExtendedFloatingActionButton exportVideoButton;

  @NonNull
  public final LinearLayout loadVideoProcessContainer;

  @NonNull
  public final ProgressBar loadVideoProcessingProgressBar;

  @NonNull
  public final TextView loadVideoProcessingText;

  @NonNull
  public final ConstraintLayout mediaContainer;

  /**
   * An ImageButton, unlike the other button fields, which are floating action buttons.
   */
  @NonNull
  public final ImageButton playPauseButton;

  @NonNull
  public final CardView playbackTimelineContainer;

  @NonNull
  public final VideoView playbackVideoView;

  @NonNull
  public final FrameLayout playerPosition;

  /**
   * Filled from R.id.record_track_manually_button.
   */
  @NonNull
  public final ExtendedFloatingActionButton recordTrackManuallyButton;

  /**
   * The only plain FloatingActionButton in this binding; code that treats the buttons alike must
   * not cast it to ExtendedFloatingActionButton.
   */
  @NonNull
  public final FloatingActionButton stopProcessButton;

  /**
   * Filled from R.id.track_faces_button.
   */
  @NonNull
  public final ExtendedFloatingActionButton trackFacesButton;

  @NonNull
  public final ConstraintLayout videoViewContainer;

  /**
   * Private, so only bind creates instances, and only after every lookup has returned a view.
   */
  private FragmentBlurVideoEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ExtendedFloatingActionButton automaticTrackObjectButton,
      @NonNull ExtendedFloatingActionButton blurExpandButton,
      @NonNull FrameLayout blurShapesTimeline, @NonNull TextView blurTimelineText,
      @NonNull ConstraintLayout blurVideoEditorRoot, @NonNull FrameLayout drawViewContainer,
      @NonNull ExtendedFloatingActionButton exportVideoButton,
      @NonNull LinearLayout loadVideoProcessContainer,
      @NonNull ProgressBar loadVideoProcessingProgressBar,
      @NonNull TextView loadVideoProcessingText, @NonNull ConstraintLayout mediaContainer,
      @NonNull ImageButton playPauseButton, @NonNull CardView playbackTimelineContainer,
      @NonNull VideoView playbackVideoView, @NonNull FrameLayout playerPosition,
      @NonNull ExtendedFloatingActionButton recordTrackManuallyButton,
      @NonNull FloatingActionButton stopProcessButton,
      @NonNull ExtendedFloatingActionButton trackFacesButton,
      @NonNull ConstraintLayout videoViewContainer) {
    this.rootView = rootView;
    this.automaticTrackObjectButton = automaticTrackObjectButton;
    this.blurExpandButton = blurExpandButton;
    this.blurShapesTimeline = blurShapesTimeline;
    this.blurTimelineText = blurTimelineText;
    this.blurVideoEditorRoot = blurVideoEditorRoot;
    this.drawViewContainer = drawViewContainer;
    this.exportVideoButton = exportVideoButton;
    this.loadVideoProcessContainer = loadVideoProcessContainer;
    this.loadVideoProcessingProgressBar = loadVideoProcessingProgressBar;
    this.loadVideoProcessingText = loadVideoProcessingText;
    this.mediaContainer = mediaContainer;
    this.playPauseButton = playPauseButton;
    this.playbackTimelineContainer = playbackTimelineContainer;
    this.playbackVideoView = playbackVideoView;
    this.playerPosition = playerPosition;
    this.recordTrackManuallyButton = recordTrackManuallyButton;
    this.stopProcessButton = stopProcessButton;
    this.trackFacesButton = trackFacesButton;
    this.videoViewContainer = videoViewContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBlurVideoEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent; the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBlurVideoEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; the parent only shapes layout params, and a true
    // attachToParent with a null parent makes addView below throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_blur_video_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBlurVideoEditorBinding bind(@NonNull View rootView) {
    // Each lookup stores its id here before searching, so after the break it names the view that
    // was missing. Example: if the first four ids resolve but R.id.drawViewContainer does not, the
    // fifth check breaks and the message carries that name even when later ids are also absent.
    int id;
    missingId: {
      id = R.id.automatic_track_object_button;
      ExtendedFloatingActionButton automaticTrackObjectButton = ViewBindings.findChildViewById(rootView, id);
      if (automaticTrackObjectButton == null) {
        break missingId;
      }

      id = R.id.blurExpandButton;
      ExtendedFloatingActionButton blurExpandButton = ViewBindings.findChildViewById(rootView, id);
      if (blurExpandButton == null) {
        break missingId;
      }

      id = R.id.blurShapesTimeline;
      FrameLayout blurShapesTimeline = ViewBindings.findChildViewById(rootView, id);
      if (blurShapesTimeline == null) {
        break missingId;
      }

      id = R.id.blurTimelineText;
      TextView blurTimelineText = ViewBindings.findChildViewById(rootView, id);
      if (blurTimelineText == null) {
        break missingId;
      }

      // The root is cast only after four lookups have passed, so a missing view among those four
      // is reported before a non-ConstraintLayout root would throw ClassCastException.
      ConstraintLayout blurVideoEditorRoot = (ConstraintLayout) rootView;

      id = R.id.drawViewContainer;
      FrameLayout drawViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (drawViewContainer == null) {
        break missingId;
      }

      id = R.id.exportVideoButton;
      ExtendedFloatingActionButton exportVideoButton = ViewBindings.findChildViewById(rootView, id);
      if (exportVideoButton == null) {
        break missingId;
      }

      id = R.id.loadVideoProcessContainer;
      LinearLayout loadVideoProcessContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadVideoProcessContainer == null) {
        break missingId;
      }

      id = R.id.loadVideoProcessingProgressBar;
      ProgressBar loadVideoProcessingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadVideoProcessingProgressBar == null) {
        break missingId;
      }

      id = R.id.loadVideoProcessingText;
      TextView loadVideoProcessingText = ViewBindings.findChildViewById(rootView, id);
      if (loadVideoProcessingText == null) {
        break missingId;
      }

      id = R.id.mediaContainer;
      ConstraintLayout mediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (mediaContainer == null) {
        break missingId;
      }

      id = R.id.playPauseButton;
      ImageButton playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.playbackTimelineContainer;
      CardView playbackTimelineContainer = ViewBindings.findChildViewById(rootView, id);
      if (playbackTimelineContainer == null) {
        break missingId;
      }

      id = R.id.playbackVideoView;
      VideoView playbackVideoView = ViewBindings.findChildViewById(rootView, id);
      if (playbackVideoView == null) {
        break missingId;
      }

      id = R.id.playerPosition;
      FrameLayout playerPosition = ViewBindings.findChildViewById(rootView, id);
      if (playerPosition == null) {
        break missingId;
      }

      id = R.id.record_track_manually_button;
      ExtendedFloatingActionButton recordTrackManuallyButton = ViewBindings.findChildViewById(rootView, id);
      if (recordTrackManuallyButton == null) {
        break missingId;
      }

      id = R.id.stopProcessButton;
      FloatingActionButton stopProcessButton = ViewBindings.findChildViewById(rootView, id);
      if (stopProcessButton == null) {
        break missingId;
      }

      id = R.id.track_faces_button;
      ExtendedFloatingActionButton trackFacesButton = ViewBindings.findChildViewById(rootView, id);
      if (trackFacesButton == null) {
        break missingId;
      }

      id = R.id.videoViewContainer;
      ConstraintLayout videoViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoViewContainer == null) {
        break missingId;
      }

      // rootView and blurVideoEditorRoot receive the same object, once from this cast and once
      // from the earlier one.
      return new FragmentBlurVideoEditorBinding((ConstraintLayout) rootView,
          automaticTrackObjectButton, blurExpandButton, blurShapesTimeline, blurTimelineText,
          blurVideoEditorRoot, drawViewContainer, exportVideoButton, loadVideoProcessContainer,
          loadVideoProcessingProgressBar, loadVideoProcessingText, mediaContainer, playPauseButton,
          playbackTimelineContainer, playbackVideoView, playerPosition, recordTrackManuallyButton,
          stopProcessButton, trackFacesButton, videoViewContainer);
    }
    // The resource name has the package:type/entry form, which says which layout id was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
