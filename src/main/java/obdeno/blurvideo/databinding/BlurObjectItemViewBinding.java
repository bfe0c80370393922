/*
 * Gives typed access to the views of the blur_object_item_view layout: a ConstraintLayout root,
 * fourteen views found below it, and the root again under a second field name. Either inflate
 * overload inflates the layout and hands its root to bind. bind looks each id up in a fixed order
 * and stops at the first that is missing, turning that id's resource name into the message of a
 * NullPointerException. The constructor is private, so instances come only from bind and every
 * public field is non-null once one exists.
 */
package obdeno.blurvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import obdeno.blurvideo.R;

public final class BlurObjectItemViewBinding implements ViewBinding {
  /**
   * Same object as blurObjectContainer; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout betweenStartEndArea;

  /**
   * Not looked up by id: bind casts the root view itself into this field, so it and getRoot()
   * return the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout blurObjectContainer;

  @NonNull
  public final ImageView blurPreviewThumbnail;

  @NonNull
  public final FrameLayout endBar;

  @NonNull
  public final FrameLayout endPosition;

  @NonNull
  public final CardView faceCardViewContainer;

  @NonNull
  public final Spinner mediaPlaybackRateSpinner;

  @NonNull
  public final ImageView removeItemButton;

  @NonNull
  public final TextView speedText;

  @NonNull
  public final FrameLayout startBar;

  @NonNull
  public final ConstraintLayout startEndRangeContainer;

  @NonNull
  public final FrameLayout startPosition;

  @NonNull
  public final ExtendedFloatingActionButton startRecordingButton;

  @NonNull
  public final ExtendedFloatingActionButton startTrackingButton;

  /**
   * Filled from R.id.trim_button, whose spelling differs from the field name, so renaming the id
   * in the layout breaks the lookup in bind.
   */
  @NonNull
  public final ExtendedFloatingActionButton trimButton;

  /**
   * Called only from bind, after each argument has passed its null check, so the non-null
   * annotations hold for every instance.
   */
  private BlurObjectItemViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout betweenStartEndArea,
      @NonNull ConstraintLayout blurObjectContainer, @NonNull ImageView blurPreviewThumbnail,
      @NonNull FrameLayout endBar, @NonNull FrameLayout endPosition,
      @NonNull CardView faceCardViewContainer, @NonNull Spinner mediaPlaybackRateSpinner,
      @NonNull ImageView removeItemButton, @NonNull TextView speedText,
      @NonNull FrameLayout startBar, @NonNull ConstraintLayout startEndRangeContainer,
      @NonNull FrameLayout startPosition, @NonNull ExtendedFloatingActionButton startRecordingButton,
      @NonNull ExtendedFloatingActionButton startTrackingButton,
      @NonNull ExtendedFloatingActionButton trimButton) {
    this.rootView = rootView;
    this.betweenStartEndArea = betweenStartEndArea;
    this.blurObjectContainer = blurObjectContainer;
    this.blurPreviewThumbnail = blurPreviewThumbnail;
    this.endBar = endBar;
    this.endPosition = endPosition;
    this.faceCardViewContainer = faceCardViewContainer;
    this.mediaPlaybackRateSpinner = mediaPlaybackRateSpinner;
    this.removeItemButton = removeItemButton;
    this.speedText = speedText;
    this.startBar = startBar;
    this.startEndRangeContainer = startEndRangeContainer;
    this.startPosition = startPosition;
    this.startRecordingButton = startRecordingButton;
    this.startTrackingButton = startTrackingButton;
    this.trimButton = trimButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlurObjectItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root is not attached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlurObjectItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; the parent only supplies layout params, and attaching is
    // done by addView below so that a true attachToParent with a null parent throws
    // NullPointerException there.
    View root = inflater.inflate(R.layout.blur_object_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlurObjectItemViewBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so after a break it holds the id that failed. Example:
    // if betweenStartEndArea, blurPreviewThumbnail and endBar are found but endPosition is not,
    // the fourth check breaks with id equal to R.id.endPosition and only that name is reported,
    // even if later views are missing too.
    int id;
    missingId: {
      id = R.id.betweenStartEndArea;
      FrameLayout betweenStartEndArea = ViewBindings.findChildViewById(rootView, id);
      if (betweenStartEndArea == null) {
        break missingId;
      }

      // The cast comes after the first lookup, so a missing betweenStartEndArea is reported before
      // a wrong root type could raise ClassCastException.
      ConstraintLayout blurObjectContainer = (ConstraintLayout) rootView;

      id = R.id.blurPreviewThumbnail;
      ImageView blurPreviewThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (blurPreviewThumbnail == null) {
        break missingId;
      }

      id = R.id.endBar;
      FrameLayout endBar = ViewBindings.findChildViewById(rootView, id);
      if (endBar == null) {
        break missingId;
      }

      id = R.id.endPosition;
      FrameLayout endPosition = ViewBindings.findChildViewById(rootView, id);
      if (endPosition == null) {
        break missingId;
      }

      id = R.id.faceCardViewContainer;
      CardView faceCardViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (faceCardViewContainer == null) {
        break missingId;
      }

      id = R.id.mediaPlaybackRateSpinner;
      Spinner mediaPlaybackRateSpinner = ViewBindings.findChildViewById(rootView, id);
      if (mediaPlaybackRateSpinner == null) {
        break missingId;
      }

      id = R.id.removeItemButton;
      ImageView removeItemButton = ViewBindings.findChildViewById(rootView, id);
      if (removeItemButton == null) {
        break missingId;
      }

      id = R.id.speedText;
      TextView speedText = ViewBindings.findChildViewById(rootView, id);
      if (speedText == null) {
        break missingId;
      }

      id = R.id.startBar;
      FrameLayout startBar = ViewBindings.findChildViewById(rootView, id);
      if (startBar == null) {
        break missingId;
      }

      id = R.id.startEndRangeContainer;
      ConstraintLayout startEndRangeContainer = ViewBindings.findChildViewById(rootView, id);
      if (startEndRangeContainer == null) {
        break missingId;
      }

      id = R.id.startPosition;
      FrameLayout startPosition = ViewBindings.findChildViewById(rootView, id);
      if (startPosition == null) {
        break missingId;
      }

      id = R.id.startRecordingButton;
      ExtendedFloatingActionButton startRecordingButton = ViewBindings.findChildViewById(rootView, id);
      if (startRecordingButton == null) {
        break missingId;
      }

      id = R.id.startTrackingButton;
      ExtendedFloatingActionButton startTrackingButton = ViewBindings.findChildViewById(rootView, id);
      if (startTrackingButton == null) {
        break missingId;
      }

      id = R.id.trim_button;
      ExtendedFloatingActionButton trimButton = ViewBindings.findChildViewById(rootView, id);
      if (trimButton == null) {
        break missingId;
      }

      // The root is cast a second time for rootView; both casts give the same object, which ends
      // up in rootView and blurObjectContainer.
      return new BlurObjectItemViewBinding((ConstraintLayout) rootView, betweenStartEndArea,
          blurObjectContainer, blurPreviewThumbnail, endBar, endPosition, faceCardViewContainer,
          mediaPlaybackRateSpinner, removeItemButton, speedText, startBar, startEndRangeContainer,
          startPosition, startRecordingButton, startTrackingButton, trimButton);
    }
    // getResourceName turns the numeric id into a package:type/entry name, so the message names
    // the view instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
