/*
 * Gives typed access to the video details layout: two divider rows, a container row, and text
 * views for bitrate, codec, resolution and size. Both inflate overloads create the view tree and
 * pass it to bind, which looks up all seven children in declaration order. bind builds the binding
 * only if every child exists. Otherwise it throws a NullPointerException naming the first missing
 * resource, so renaming an id in the layout without renaming it here breaks binding at run time.
 */
package obdeno.baseffmpeg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import obdeno.baseffmpeg.R;

/**
 * The fields are final and are assigned once by the private constructor. They keep the same view
 * objects for as long as the binding is held.
 */
public final class VideoMetaDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomDivider;

  @NonNull
  public final LinearLayout topDivider;

  @NonNull
  public final TextView videoBitrateText;

  @NonNull
  public final TextView videoCodecText;

  @NonNull
  public final LinearLayout videoMetaContainer;

  @NonNull
  public final TextView videoResolutionText;

  @NonNull
  public final TextView videoSizeText;

  private VideoMetaDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomDivider, @NonNull LinearLayout topDivider,
      @NonNull TextView videoBitrateText, @NonNull TextView videoCodecText,
      @NonNull LinearLayout videoMetaContainer, @NonNull TextView videoResolutionText,
      @NonNull TextView videoSizeText) {
    this.rootView = rootView;
    this.bottomDivider = bottomDivider;
    this.topDivider = topDivider;
    this.videoBitrateText = videoBitrateText;
    this.videoCodecText = videoCodecText;
    this.videoMetaContainer = videoMetaContainer;
    this.videoResolutionText = videoResolutionText;
    this.videoSizeText = videoSizeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoMetaDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoMetaDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so that layout params fit it, but attaching is left to the explicit
    // addView below; a true attachToParent with a null parent would fail on that call.
    View root = inflater.inflate(R.layout.video_meta_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoMetaDetailsBinding bind(@NonNull View rootView) {
    // Each missing child breaks out with its id, which is reported below.
    int id;
    // Because id is overwritten before each lookup, at a break it holds the id that failed; if
    // both dividers were missing, bottomDivider is reported, since it is checked first.
    missingId: {
      id = R.id.bottomDivider;
      LinearLayout bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.topDivider;
      LinearLayout topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = R.id.videoBitrateText;
      TextView videoBitrateText = ViewBindings.findChildViewById(rootView, id);
      if (videoBitrateText == null) {
        break missingId;
      }

      id = R.id.videoCodecText;
      TextView videoCodecText = ViewBindings.findChildViewById(rootView, id);
      if (videoCodecText == null) {
        break missingId;
      }

      id = R.id.videoMetaContainer;
      LinearLayout videoMetaContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoMetaContainer == null) {
        break missingId;
      }

      id = R.id.videoResolutionText;
      TextView videoResolutionText = ViewBindings.findChildViewById(rootView, id);
      if (videoResolutionText == null) {
        break missingId;
      }

      id = R.id.videoSizeText;
      TextView videoSizeText = ViewBindings.findChildViewById(rootView, id);
      if (videoSizeText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed; a layout with another root
      // type throws ClassCastException here rather than the missing-view error.
      return new VideoMetaDetailsBinding((ConstraintLayout) rootView, bottomDivider, topDivider,
          videoBitrateText, videoCodecText, videoMetaContainer, videoResolutionText, videoSizeText);
    }
    // Resolving the id to its resource name makes the message readable, for example ending in
    // id/videoSizeText instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
