/*
 * Gives typed access to the fragment_preview_video layout: a ConstraintLayout root, three Buttons
 * and a RelativeLayout. inflate builds the view tree and hands its root to bind, which looks the
 * four views up in order. The first id without a view ends the search and its resource name goes
 * into a NullPointerException, so a binding exists only when all four views were found.
 */
package obdeno.blurvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import obdeno.blurvideo.R;

public final class FragmentPreviewVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button deleteOutputVideoButton;

  @NonNull
  public final Button saveOutputToGalleryButton;

  @NonNull
  public final Button shareOutputButton;

  /**
   * A RelativeLayout found by id; it has no typed children in this binding.
   */
  @NonNull
  public final RelativeLayout videoPlaybackContainer;

  /**
   * Private; only bind creates instances, after every lookup has succeeded.
   */
  private FragmentPreviewVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button deleteOutputVideoButton, @NonNull Button saveOutputToGalleryButton,
      @NonNull Button shareOutputButton, @NonNull RelativeLayout videoPlaybackContainer) {
    this.rootView = rootView;
    this.deleteOutputVideoButton = deleteOutputVideoButton;
    this.saveOutputToGalleryButton = saveOutputToGalleryButton;
    this.shareOutputButton = shareOutputButton;
    this.videoPlaybackContainer = videoPlaybackContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPreviewVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is left detached with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreviewVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; the parent only shapes layout params, and a true
    // attachToParent with a null parent makes addView below throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_preview_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPreviewVideoBinding bind(@NonNull View rootView) {
    // id is reassigned before each search, so after a break it holds the id that was not found.
    // Example: with the three buttons present but no videoPlaybackContainer, the fourth check
    // breaks and R.id.videoPlaybackContainer is the name reported.
    int id;
    missingId: {
      id = R.id.deleteOutputVideoButton;
      Button deleteOutputVideoButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteOutputVideoButton == null) {
        break missingId;
      }

      id = R.id.saveOutputToGalleryButton;
      Button saveOutputToGalleryButton = ViewBindings.findChildViewById(rootView, id);
      if (saveOutputToGalleryButton == null) {
        break missingId;
      }

      id = R.id.shareOutputButton;
      Button shareOutputButton = ViewBindings.findChildViewById(rootView, id);
      if (shareOutputButton == null) {
        break missingId;
      }

      id = R.id.videoPlaybackContainer;
      RelativeLayout videoPlaybackContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoPlaybackContainer == null) {
        break missingId;
      }

      // This cast runs only after all four lookups and throws ClassCastException when the root is
      // not a ConstraintLayout.
      return new FragmentPreviewVideoBinding((ConstraintLayout) rootView, deleteOutputVideoButton,
          saveOutputToGalleryButton, shareOutputButton, videoPlaybackContainer);
    }
    // The package:type/entry name from getResourceName identifies the missing view in the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
