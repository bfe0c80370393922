/*
 * Gives typed access to the views of the cancellable progress dialog layout: an ad container, a
 * cancel button, a run-in-background button, a progress bar and a text view. Both inflate
 * overloads build the view tree and pass it to bind. bind looks up the five children in a fixed
 * order and builds the binding only when all of them are found. A missing child makes bind throw a
 * NullPointerException that names its resource, so the layout and this class must use the same
 * ids.
 */
package obdeno.baseffmpeg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import obdeno.baseffmpeg.R;

/**
 * Every field is final and is set only by the private constructor, which only bind calls, so the
 * references never change after binding.
 */
public final class CancellableProgressDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout adViewContainer;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressDialogText;

  @NonNull
  public final Button runInBackgroundButton;

  private CancellableProgressDialogLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout adViewContainer, @NonNull Button cancelButton,
      @NonNull ProgressBar progressBar, @NonNull TextView progressDialogText,
      @NonNull Button runInBackgroundButton) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.cancelButton = cancelButton;
    this.progressBar = progressBar;
    this.progressDialogText = progressDialogText;
    this.runInBackgroundButton = runInBackgroundButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CancellableProgressDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CancellableProgressDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for that parent, while false keeps the
    // inflated root as the return value instead of the parent; the root is then added by hand, so
    // parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.cancellable_progress_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CancellableProgressDialogLayoutBinding bind(@NonNull View rootView) {
    // Each missing child breaks out with its id, which is reported below.
    int id;
    // The lookups run in field order, so when several children are missing, the first one in this
    // sequence is reported; for example, adViewContainer is reported before cancelButton.
    missingId: {
      id = R.id.adViewContainer;
      LinearLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressDialogText;
      TextView progressDialogText = ViewBindings.findChildViewById(rootView, id);
      if (progressDialogText == null) {
        break missingId;
      }

      id = R.id.runInBackgroundButton;
      Button runInBackgroundButton = ViewBindings.findChildViewById(rootView, id);
      if (runInBackgroundButton == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with a ClassCastException.
      return new CancellableProgressDialogLayoutBinding((LinearLayout) rootView, adViewContainer,
          cancelButton, progressBar, progressDialogText, runInBackgroundButton);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so a missing
    // cancelButton gives a message ending in id/cancelButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
