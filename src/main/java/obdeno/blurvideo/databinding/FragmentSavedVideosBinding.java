/*
 * Binds the fragment_saved_videos layout. inflate builds the view tree, optionally adds it to a
 * parent, and hands it to bind. bind looks up both required children by id and wraps them with the
 * root. Callers use getRoot as the fragment view, and the two fields for the container and the
 * empty-list text.
 */
package obdeno.blurvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import obdeno.blurvideo.R;

/**
 * Holds the views of fragment_saved_videos; bind throws rather than return a binding with a
 * missing view.
 */
public final class FragmentSavedVideosBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final TextView noSavedVideosTextView;

  private FragmentSavedVideosBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull TextView noSavedVideosTextView) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.noSavedVideosTextView = noSavedVideosTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSavedVideosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSavedVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached but with the parent, so layout params come from the parent, then adds
    // the view explicitly; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_saved_videos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSavedVideosBinding bind(@NonNull View rootView) {
    // id holds the last id looked up, so a break out of the block reports exactly the view that
    // was missing.
    int id;
    missingId: {
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.noSavedVideosTextView;
      TextView noSavedVideosTextView = ViewBindings.findChildViewById(rootView, id);
      if (noSavedVideosTextView == null) {
        break missingId;
      }

      // The root cast requires the layout's top view to be a ConstraintLayout.
      return new FragmentSavedVideosBinding((ConstraintLayout) rootView, fragmentContainer,
          noSavedVideosTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
