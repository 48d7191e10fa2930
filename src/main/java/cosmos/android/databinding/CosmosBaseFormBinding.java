/*
 * Binds the cosmos_base_form layout, whose AbsoluteLayout root also serves as the AbsoluteLayout01
 * field, to typed fields; bind looks up the DatePicker01 and EditText01 children and throws when
 * either is missing.
 */
package cosmos.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cosmos.android.R;

public final class CosmosBaseFormBinding implements ViewBinding {
  @NonNull
  private final AbsoluteLayout rootView;

  /**
   * Same object as rootView, since bind assigns the root itself here.
   */
  @NonNull
  public final AbsoluteLayout AbsoluteLayout01;

  @NonNull
  public final DatePicker DatePicker01;

  @NonNull
  public final EditText EditText01;

  private CosmosBaseFormBinding(@NonNull AbsoluteLayout rootView,
      @NonNull AbsoluteLayout AbsoluteLayout01, @NonNull DatePicker DatePicker01,
      @NonNull EditText EditText01) {
    this.rootView = rootView;
    this.AbsoluteLayout01 = AbsoluteLayout01;
    this.DatePicker01 = DatePicker01;
    this.EditText01 = EditText01;
  }

  @Override
  @NonNull
  public AbsoluteLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CosmosBaseFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attachment, so the root's layout_ attributes wait until it is
    // added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CosmosBaseFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cosmos_base_form, parent, false);
    // attachToParent true needs a non-null parent, since the view is added by hand.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CosmosBaseFormBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends in the exception below.
    int id;
    missingId: {
      // The root is the view with this ID, so it is cast rather than searched for and cannot be
      // missing; a root of another type throws ClassCastException.
      AbsoluteLayout AbsoluteLayout01 = (AbsoluteLayout) rootView;

      id = R.id.DatePicker01;
      DatePicker DatePicker01 = ViewBindings.findChildViewById(rootView, id);
      if (DatePicker01 == null) {
        break missingId;
      }

      id = R.id.EditText01;
      EditText EditText01 = ViewBindings.findChildViewById(rootView, id);
      if (EditText01 == null) {
        break missingId;
      }

      return new CosmosBaseFormBinding((AbsoluteLayout) rootView, AbsoluteLayout01, DatePicker01,
          EditText01);
    }
    // id holds whichever lookup failed, turned into its package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
