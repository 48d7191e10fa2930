/*
 * A combobox of preset snippets above a memo field. Choosing an entry inserts its text at the
 * memo's cursor, replacing any selected text, and resets the combobox to "..". An entry written as
 * "title=text" shows the title and inserts the text; an entry without '=' is used as both.
 * setOptions must be called before a choice is made, because comboChange reads the stored entries.
 */
package cosmos.android.ui;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CosmosMemoOptions extends LinearLayout {
    private EditText memo;
    private CosmosCombobox combo;
    private String[] opcoes;
    public CosmosMemoOptions(Context context){
        super(context);
        initComponents();
    }

    public CosmosMemoOptions(Context context, AttributeSet attrs){
        super(context,attrs);
        initComponents();
    }

    public void initComponents(){
        combo = new CosmosCombobox(getContext());
        memo = new EditText(getContext());
        setOrientation(VERTICAL);
        addView(combo, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(memo, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        combo.setOnChangeSelectionListener(new CosmosCombobox.OnChangeSelectionListener() {
            @Override
            public void onChangeSelection(CosmosCombobox c, int selection, String text) {
                comboChange();
            }
        });
    }

    public CosmosCombobox getCombobox(){
        return combo;
    }
    public EditText getMemo(){
        return memo;
    }

    public void addTextChangedListener(TextWatcher listener){
        memo.addTextChangedListener(listener);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l){
        combo.setOnClickListener(l);
    }
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l){
        memo.setOnFocusChangeListener(l);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The container itself never takes focus; the memo becomes focusable again only when
        // enabled.
        setFocusable(false);

        memo.setEnabled(enabled);
        if(enabled) memo.setFocusable(true);

        combo.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled(){
        // The enabled state is read from the memo, not from the container.
        return memo.isEnabled();
    }

    @Override
    public void setTag(Object tag) {
        // The tag is copied to both children, so listeners attached to them see the same tag.
        super.setTag(tag);
        combo.setTag(tag);
        memo.setTag(tag);
    }

    /**
     * Example: the entry "Sim=Concordo" inserts "Concordo", the part after the first '='. With the
     * memo text "abc" and the cursor at 3, the result is "abcConcordo". Min and max are used
     * because the selection may run backwards. Afterwards the choice is cleared to -1 and ".." is
     * shown.
     */
    public void comboChange(){
        String item="";
        int selection = combo.getSelection();
        if (selection != -1) {
            if(opcoes[selection].contains("="))
                item=opcoes[selection].substring(opcoes[selection].indexOf("=")+1, opcoes[selection].length());
            else
                item=opcoes[selection];
            int start = memo.getSelectionStart();
            int end = memo.getSelectionEnd();
            memo.getText().replace(Math.min(start, end), Math.max(start, end),
                    item, 0, item.length());
            combo.setSelection(-1);
            combo.setText("..");
        }
    }

    /**
     * The titles are the text before the first '='; the full entries are kept for insertion.
     */
    public void setOptions(String[] items){
        opcoes = items;
        String[] titulos = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            if(items[i].contains("=")) titulos[i]=items[i].substring(0,items[i].indexOf("="));
            else titulos[i]=items[i];
        }
        combo.setAdapter(titulos);
        combo.setText("..");
    }

}
