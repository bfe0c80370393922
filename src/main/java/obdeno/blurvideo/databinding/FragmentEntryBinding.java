/*
 * Gives typed access to the fragment_entry layout: a ConstraintLayout root, two Buttons, two
 * ImageViews and a FrameLayout. inflate builds the view tree and passes its root to bind, which
 * looks the five views up in order. The first id without a view stops the search and is reported
 * by name in a NullPointerException, so any binding that exists has all its fields set.
 */
package obdeno.blurvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import obdeno.blurvideo.R;

public final class FragmentEntryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A plain FrameLayout found by id; its child views are added elsewhere.
   */
  @NonNull
  public final FrameLayout entryAdViewContainer;

  @NonNull
  public final ImageView likeButton;

  @NonNull
  public final ImageView mainPageImageDescription;

  @NonNull
  public final Button savedVideoButton;

  @NonNull
  public final Button selectVideoButton;

  /**
   * Private; bind is the only caller and passes views that all passed their null checks.
   */
  private FragmentEntryBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout entryAdViewContainer, @NonNull ImageView likeButton,
      @NonNull ImageView mainPageImageDescription, @NonNull Button savedVideoButton,
      @NonNull Button selectVideoButton) {
    this.rootView = rootView;
    this.entryAdViewContainer = entryAdViewContainer;
    this.likeButton = likeButton;
    this.mainPageImageDescription = mainPageImageDescription;
    this.savedVideoButton = savedVideoButton;
    this.selectVideoButton = selectVideoButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root stays detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; attaching happens below by addView, which throws
    // NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEntryBinding bind(@NonNull View rootView) {
    // id is set before each search so that, after the break, it holds the id that failed. Example:
    // if likeButton is absent, the second check breaks with id equal to R.id.likeButton, and only
    // that name is reported.
    int id;
    missingId: {
      id = R.id.entryAdViewContainer;
      FrameLayout entryAdViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (entryAdViewContainer == null) {
        break missingId;
      }

      id = R.id.likeButton;
      ImageView likeButton = ViewBindings.findChildViewById(rootView, id);
      if (likeButton == null) {
        break missingId;
      }

      id = R.id.mainPageImageDescription;
      ImageView mainPageImageDescription = ViewBindings.findChildViewById(rootView, id);
      if (mainPageImageDescription == null) {
        break missingId;
      }

      id = R.id.savedVideoButton;
      Button savedVideoButton = ViewBindings.findChildViewById(rootView, id);
      if (savedVideoButton == null) {
        break missingId;
      }

      id = R.id.selectVideoButton;
      Button selectVideoButton = ViewBindings.findChildViewById(rootView, id);
      if (selectVideoButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root of the given view is not a
      // ConstraintLayout; it runs only after all five lookups succeed.
      return new FragmentEntryBinding((ConstraintLayout) rootView, entryAdViewContainer, likeButton,
          mainPageImageDescription, savedVideoButton, selectVideoButton);
    }
    // getResourceName gives a package:type/entry name, so the message names the missing view
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
