/*
 * A horizontal pair of an edit field and a button. Text, listeners, enabled state and tag are
 * routed to the child that uses them: clicks go to the button, while focus and text changes go to
 * the edit field.
 */
package cosmos.android.ui;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CosmosSearchEdit extends LinearLayout {
    private EditText fEdit;
    private Button fButton;
    public CosmosSearchEdit(Context context){
        super(context);
        initComponents();
    }

    public CosmosSearchEdit(Context context, AttributeSet attrs){
        super(context,attrs);
        initComponents();
    }

    public void initComponents(){
        fEdit = new EditText(getContext());
        fButton = new Button(getContext());
        setOrientation(HORIZONTAL);
        // Weight 1 gives the edit field all spare width; the button, with weight 0, keeps the
        // width of its text.
        addView(fEdit, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT,1));
        addView(fButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT,0));
    }
    public Button getSearchButton(){
        return fButton;
    }
    public EditText getSearchEdit(){
        return fEdit;
    }

    public String getButtonText(){
        return fButton.getText().toString();
    }

    public void setButtonText(String s){
        fButton.setText(s);
    }
    public String getText(){
        return fEdit.getText().toString();
    }
    public void setText(String s){
        fEdit.setText(s);
    }

    public void addTextChangedListener(TextWatcher listener){
        fEdit.addTextChangedListener(listener);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l){
        fButton.setOnClickListener(l);
    }
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l){
        fEdit.setOnFocusChangeListener(l);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the edit field becomes focusable again, and only when enabled.
        setFocusable(false);

        fEdit.setEnabled(enabled);
        if(enabled) fEdit.setFocusable(true);

        fButton.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled(){
        // The enabled state is read from the edit field.
        return fEdit.isEnabled();
    }

    @Override
    public void setTag(Object tag) {
        // The tag is copied to both children, so their listeners see the same tag as the
        // container.
        super.setTag(tag);
        fEdit.setTag(tag);
        fButton.setTag(tag);
    }

}
