/*
 * Wraps the media container layout, whose root view is itself a RecyclerView, so no child lookup
 * is needed. The inflate overloads create that view and hand it to bind, which casts it and stores
 * it twice, once as the root and once as mediaContainer.
 */
package obdeno.basefragment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import obdeno.basefragment.R;

public final class MediaContainerBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView mediaContainer;

  private MediaContainerBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView mediaContainer) {
    this.rootView = rootView;
    this.mediaContainer = mediaContainer;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, the view is added to parent after inflating, so parent must
    // then be non-null.
    View root = inflater.inflate(R.layout.media_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaContainerBinding bind(@NonNull View rootView) {
    // An explicit null check gives a NullPointerException that names the argument, rather than a
    // failure inside the cast or constructor.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // mediaContainer and the root are the same object; a root that is not a RecyclerView throws
    // ClassCastException here.
    RecyclerView mediaContainer = (RecyclerView) rootView;

    return new MediaContainerBinding((RecyclerView) rootView, mediaContainer);
  }
}
