/*
 * A single-choice list that blocks the calling thread. showPopup builds a CosmosDialog on the UI
 * thread through the context, which must be a CosmosBaseForm, shows it modally and returns the
 * chosen index.
 */
package cosmos.android.ui;

import android.content.Context;
import android.content.DialogInterface;

public class CosmosPopupList implements DialogInterface.OnClickListener {
    private Context context;
    private CosmosDialog dialog;
    private String title;
    private String[] items;
    private int selection = -1;
    private boolean waiting;

    public CosmosPopupList(Context context, String title, String[] items) {
        this.context = context;
        this.title = title;
        this.items = items;
    }

    public int getSelection() {
        return selection;
    }

    public String getSelectionText() {
        // A negative selection means nothing was chosen.
        if (selection < 0) return null;
        return items[selection];
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Records the index, pauses 100 ms, then hides the dialog.
        setResult(i);
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        ;
        dialog.hide();
    }

    private synchronized void setResult(int result) {
        this.selection = result;
        waiting = (this.selection < 0);
        notifyAll();
    }

    private synchronized boolean isWaiting() {
        return waiting;
    }

    public int showPopup() {
        dialog = CosmosDialog.createInUiThread((CosmosBaseForm) context, title, items);
        // Reset before showing, so an earlier choice is not returned; the dialog's result code
        // then sets the final value.
        setResult(-1);
        dialog.showModal();
        setResult(dialog.getResultCode());
        return selection;
    }
}
