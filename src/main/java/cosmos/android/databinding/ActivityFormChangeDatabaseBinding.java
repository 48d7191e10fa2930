/*
 * Binds the views of the activity_form_change_database layout to typed fields. inflate builds the
 * layout and hands the root to bind, which looks up nine required children by ID and passes them
 * to the private constructor; a missing child makes bind throw instead of returning a partly
 * filled object. Callers use getRoot for the ConstraintLayout root and the public fields for the
 * children.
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
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cosmos.android.R;

public final class ActivityFormChangeDatabaseBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot; bind requires it to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field holds the child whose ID has the matching name; none is null once
   * construction succeeds.
   */
  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final EditText editTextRenameTo;

  @NonNull
  public final LinearLayout linearLayoutButtons;

  @NonNull
  public final LinearLayout linearLayoutNewName;

  @NonNull
  public final LinearLayout linearToolbar;

  @NonNull
  public final ListView listDatabases;

  @NonNull
  public final TextView textView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private so that instances come only from bind, after every lookup has succeeded.
   */
  private ActivityFormChangeDatabaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonCancel, @NonNull Button buttonOk, @NonNull EditText editTextRenameTo,
      @NonNull LinearLayout linearLayoutButtons, @NonNull LinearLayout linearLayoutNewName,
      @NonNull LinearLayout linearToolbar, @NonNull ListView listDatabases,
      @NonNull TextView textView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.editTextRenameTo = editTextRenameTo;
    this.linearLayoutButtons = linearLayoutButtons;
    this.linearLayoutNewName = linearLayoutNewName;
    this.linearToolbar = linearToolbar;
    this.listDatabases = listDatabases;
    this.textView = textView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's own layout_ attributes are not applied until it is added to a
   * container.
   */
  @NonNull
  public static ActivityFormChangeDatabaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFormChangeDatabaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; given a parent it only uses it to build layout parameters,
    // and attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_form_change_database, parent, false);
    // attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFormChangeDatabaseBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends in the exception below.
    int id;
    // Any break leaves this labeled block with id still holding the child that was not found,
    // skipping the return.
    missingId: {
      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      Button buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.editTextRenameTo;
      EditText editTextRenameTo = ViewBindings.findChildViewById(rootView, id);
      if (editTextRenameTo == null) {
        break missingId;
      }

      id = R.id.linearLayoutButtons;
      LinearLayout linearLayoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutButtons == null) {
        break missingId;
      }

      id = R.id.linearLayoutNewName;
      LinearLayout linearLayoutNewName = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutNewName == null) {
        break missingId;
      }

      id = R.id.linearToolbar;
      LinearLayout linearToolbar = ViewBindings.findChildViewById(rootView, id);
      if (linearToolbar == null) {
        break missingId;
      }

      id = R.id.listDatabases;
      ListView listDatabases = ViewBindings.findChildViewById(rootView, id);
      if (listDatabases == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException.
      return new ActivityFormChangeDatabaseBinding((ConstraintLayout) rootView, buttonCancel,
          buttonOk, editTextRenameTo, linearLayoutButtons, linearLayoutNewName, linearToolbar,
          listDatabases, textView, toolbar);
    }
    // Turns the numeric id into its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
