/*
 * Binds the device_list layout to typed fields: a LinearLayout root holding two buttons, an
 * address text field, a device ListView, a scan layout and a title text. inflate builds the layout
 * and passes its root to bind, which finds the six children by ID in order and throws at the first
 * one missing, so a returned binding has every field set.
 */
package cosmos.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cosmos.android.R;

public final class DeviceListBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind requires a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The public children are looked up by the ID of matching name and are never null in a built
   * instance.
   */
  @NonNull
  public final Button connect;

  @NonNull
  public final EditText deviceAddress;

  @NonNull
  public final ListView devicesList;

  @NonNull
  public final Button scan;

  @NonNull
  public final LinearLayout scanLayout;

  @NonNull
  public final TextView titleDisabled;

  /**
   * Private; only bind constructs, once every lookup has succeeded.
   */
  private DeviceListBinding(@NonNull LinearLayout rootView, @NonNull Button connect,
      @NonNull EditText deviceAddress, @NonNull ListView devicesList, @NonNull Button scan,
      @NonNull LinearLayout scanLayout, @NonNull TextView titleDisabled) {
    this.rootView = rootView;
    this.connect = connect;
    this.deviceAddress = deviceAddress;
    this.devicesList = devicesList;
    this.scan = scan;
    this.scanLayout = scanLayout;
    this.titleDisabled = titleDisabled;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root's layout_ attributes are not applied until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.device_list, parent, false);
    // attachToParent true needs a non-null parent; the inflater itself never attaches.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends in the exception below.
    int id;
    // A break leaves the block with id holding the child that was not found.
    missingId: {
      id = R.id.connect;
      Button connect = ViewBindings.findChildViewById(rootView, id);
      if (connect == null) {
        break missingId;
      }

      id = R.id.device_address;
      EditText deviceAddress = ViewBindings.findChildViewById(rootView, id);
      if (deviceAddress == null) {
        break missingId;
      }

      id = R.id.devices_list;
      ListView devicesList = ViewBindings.findChildViewById(rootView, id);
      if (devicesList == null) {
        break missingId;
      }

      id = R.id.scan;
      Button scan = ViewBindings.findChildViewById(rootView, id);
      if (scan == null) {
        break missingId;
      }

      id = R.id.scanLayout;
      LinearLayout scanLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanLayout == null) {
        break missingId;
      }

      id = R.id.title_disabled;
      TextView titleDisabled = ViewBindings.findChildViewById(rootView, id);
      if (titleDisabled == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException.
      return new DeviceListBinding((LinearLayout) rootView, connect, deviceAddress, devicesList,
          scan, scanLayout, titleDisabled);
    }
    // getResourceName gives the package:id/name form of the failed id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
