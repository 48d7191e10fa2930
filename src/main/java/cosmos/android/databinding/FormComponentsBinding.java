/*
 * Gives typed access to the form_components layout, a lone LinearLayout root. Either inflate
 * overload ends in bind, which needs no id lookup: the root is cast to LinearLayout and stored
 * twice, as rootView and as LinearLayout01.
 */
package cosmos.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cosmos.android.R;

public final class FormComponentsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same view as rootView, so getRoot and this field return one object.
   */
  @NonNull
  public final LinearLayout LinearLayout01;

  private FormComponentsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout01) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormComponentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormComponentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag stops the inflater from attaching; when attachToParent is true the root is
    // added to parent by hand, so parent must then be non-null.
    View root = inflater.inflate(R.layout.form_components, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormComponentsBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout LinearLayout01 = (LinearLayout) rootView;

    return new FormComponentsBinding((LinearLayout) rootView, LinearLayout01);
  }
}
