/*
 * Binds the cosmos_camera layout to typed fields: a CameraX PreviewView viewfinder, four image
 * buttons, an image preview, a guideline and the ConstraintLayout root, which also serves as
 * photoPreview. inflate creates the layout and calls bind, which looks up seven children by ID in
 * turn and throws if any is missing, so a returned binding has every field set.
 */
package cosmos.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cosmos.android.R;

public final class CosmosCameraBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton cameraSwitchButton;

  @NonNull
  public final ImageButton confirmButton;

  @NonNull
  public final ImageButton imageCaptureButton;

  @NonNull
  public final ImageView imagePreview;

  /**
   * Same object as rootView; bind assigns the root here instead of looking up a child.
   */
  @NonNull
  public final ConstraintLayout photoPreview;

  @NonNull
  public final ImageButton rejectButton;

  /**
   * A Guideline is a layout-only helper view, bound like the others so a missing one still fails
   * bind.
   */
  @NonNull
  public final Guideline verticalCenterline;

  /**
   * CameraX view that displays the camera preview stream.
   */
  @NonNull
  public final PreviewView viewFinder;

  /**
   * Private; only bind calls it, after all lookups succeed.
   */
  private CosmosCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton cameraSwitchButton, @NonNull ImageButton confirmButton,
      @NonNull ImageButton imageCaptureButton, @NonNull ImageView imagePreview,
      @NonNull ConstraintLayout photoPreview, @NonNull ImageButton rejectButton,
      @NonNull Guideline verticalCenterline, @NonNull PreviewView viewFinder) {
    this.rootView = rootView;
    this.cameraSwitchButton = cameraSwitchButton;
    this.confirmButton = confirmButton;
    this.imageCaptureButton = imageCaptureButton;
    this.imagePreview = imagePreview;
    this.photoPreview = photoPreview;
    this.rejectButton = rejectButton;
    this.verticalCenterline = verticalCenterline;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CosmosCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root's layout_ attributes wait until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CosmosCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater; attachToParent true adds the root below and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.cosmos_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CosmosCameraBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends in the exception below.
    int id;
    // A break skips the return and reaches the exception with id naming the failed lookup.
    missingId: {
      id = R.id.camera_switch_button;
      ImageButton cameraSwitchButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraSwitchButton == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      ImageButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.image_capture_button;
      ImageButton imageCaptureButton = ViewBindings.findChildViewById(rootView, id);
      if (imageCaptureButton == null) {
        break missingId;
      }

      id = R.id.imagePreview;
      ImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      // The root carries this ID, so it is cast rather than searched for and cannot be missing; id
      // is left as it was.
      ConstraintLayout photoPreview = (ConstraintLayout) rootView;

      id = R.id.reject_button;
      ImageButton rejectButton = ViewBindings.findChildViewById(rootView, id);
      if (rejectButton == null) {
        break missingId;
      }

      id = R.id.vertical_centerline;
      Guideline verticalCenterline = ViewBindings.findChildViewById(rootView, id);
      if (verticalCenterline == null) {
        break missingId;
      }

      id = R.id.viewFinder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new CosmosCameraBinding((ConstraintLayout) rootView, cameraSwitchButton, confirmButton,
          imageCaptureButton, imagePreview, photoPreview, rejectButton, verticalCenterline,
          viewFinder);
    }
    // getResourceName gives the package:id/name form of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
