/*
 * Wraps the three-column grid media item layout. Only the ConstraintLayout root is kept, and no
 * child views are bound, so getRoot is the single way into the view tree. Every inflate path
 * finishes in bind.
 */
package obdeno.basefragment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import obdeno.basefragment.R;

public final class MediaItemGrid3Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private MediaItemGrid3Binding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaItemGrid3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaItemGrid3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; the root is added explicitly afterwards, so a
    // true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.media_item_grid_3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaItemGrid3Binding bind(@NonNull View rootView) {
    // The explicit check reports a null root as a NullPointerException that names rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast succeeds only when the layout's root is a ConstraintLayout; any other root type
    // throws ClassCastException.
    return new MediaItemGrid3Binding((ConstraintLayout) rootView);
  }
}
