/*
 * Binds the main layout, a LinearLayout root holding a centre layout, a splash image and a
 * progress bar, and exposes each as a typed field. inflate builds the tree and passes the root to
 * bind. bind looks up the three children by id in a fixed order and builds the binding only when
 * every one is found.
 */
package cosmos.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cosmos.android.R;

public final class MainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout centerLayout;

  /**
   * mainLayout is the root view itself, the same object getRoot returns.
   */
  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final ImageView splashImage;

  @NonNull
  public final ProgressBar splashProgress;

  private MainBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout centerLayout,
      @NonNull LinearLayout mainLayout, @NonNull ImageView splashImage,
      @NonNull ProgressBar splashProgress) {
    this.rootView = rootView;
    this.centerLayout = centerLayout;
    this.mainLayout = mainLayout;
    this.splashImage = splashImage;
    this.splashProgress = splashProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // A missing required child view breaks out to the error below.
    int id;
    missingId: {
      // Each lookup stores its id first, so a break leaves id at the one that failed. For example,
      // if centerLayout is found and splashImage is missing, the message names splashImage.
      id = R.id.centerLayout;
      LinearLayout centerLayout = ViewBindings.findChildViewById(rootView, id);
      if (centerLayout == null) {
        break missingId;
      }

      // No lookup happens here, so this step cannot break out; it only fails with
      // ClassCastException if the root is not a LinearLayout.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.splashImage;
      ImageView splashImage = ViewBindings.findChildViewById(rootView, id);
      if (splashImage == null) {
        break missingId;
      }

      id = R.id.splashProgress;
      ProgressBar splashProgress = ViewBindings.findChildViewById(rootView, id);
      if (splashProgress == null) {
        break missingId;
      }

      return new MainBinding((LinearLayout) rootView, centerLayout, mainLayout, splashImage,
          splashProgress);
    }
    // Only the first missing view is reported; ids after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
