/*
 * A progress dialog that acts as a ProgressListener. The setters store their value and, once the
 * views exist, post the change to them through FormControl.runOnUiThread, so worker threads can
 * call them. show builds an AlertDialog the first time and then reuses it. dismiss drops the
 * dialog, so the next show builds a new one. onStart and onFinish post show and dismiss to the UI
 * thread.
 */
package cosmos.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cosmos.android.ProgressListener;

public class CosmosProgress implements ProgressListener {
    private String title, message;
    TextView textTitle, textMessage;
    ProgressBar progressBar;
    /**
     * Stored as long but cast to int whenever they reach the ProgressBar.
     */
    private long pos, min, max;

    private AlertDialog dialog = null;
    private Context context;

    public CosmosProgress(Context context) {
        this.dialog = null;
        this.pos = this.min = this.max = 0;

        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String t) {
        title = t;
        // Before the first show only the field changes; show applies the stored values when it
        // builds the views.
        if (textTitle != null) {
            FormControl.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textTitle.setText(t);
                }
            });
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String m) {
        message = m;
        if (textMessage != null) {
            FormControl.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textMessage.setText(m);
                }
            });
        }
    }

    public long getPos() {
        return pos;
    }

    public void setPos(long p) {
        pos = p;
        if (progressBar != null) {
            FormControl.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress((int) p);
                }
            });
        }
    }

    public long getMin() {
        return min;
    }

    public void setMin(long m) {
        min = m;
        if (progressBar != null) {
            FormControl.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setMin((int) m);
                }
            });
        }
    }

    public long getMax() {
        return max;
    }

    public void setMax(long m) {
        max = m;
        if (progressBar != null) {
            FormControl.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setMax((int) m);
                }
            });
        }
    }

    /**
     * Shows the dialog again with the values already stored.
     */
    public void show() {
        show(title, message, pos, min, max);
    }

    public void show(String title, String message) {
        show(title, message, pos, min, max);
    }

    public void set(String title, String message, long pos, long min, long max) {
        setTitle(title);
        setMessage(message);
        setPos(pos);
        setMin(min);
        setMax(max);
    }

    /**
     * Creates views, so it must run on the UI thread. On the first call the view fields are still
     * null, so set only stores the values. On later calls set posts them to the existing views.
     */
    public void show(final String title, final String message, final long pos, final long min, final long max) {
        set(title, message, pos, min, max);
        if (dialog == null) {

            LinearLayout layoutContainer = new LinearLayout(context);
            layoutContainer.setOrientation(LinearLayout.VERTICAL);
            layoutContainer.setPadding(30, 30, 30, 30);
            layoutContainer.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutContainerParams.gravity = Gravity.CENTER;
            layoutContainer.setLayoutParams(layoutContainerParams);

            textTitle = new TextView(context);
            textTitle.setText(title);
            textTitle.setTextColor(Color.parseColor("#000000")); //Altera cor do texto
            textTitle.setTextSize(20);
            textTitle.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            textTitle.setLayoutParams(layoutContainerParams);

            LinearLayout.LayoutParams progressBarLayoutParams;
            // The bar type is fixed when the dialog is built. update's values (0, 0, 1) give a
            // horizontal bar from 0 to 1, while min = max = 0 gives a spinner, and later max
            // changes never switch it.
            if (max > min) {
                progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setIndeterminate(false);
                progressBar.setMin((int) min);
                progressBar.setMax((int) max);
                progressBar.setProgress((int) pos);
                progressBarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                progressBar = new ProgressBar(context);
                progressBar.setIndeterminate(true);
                progressBarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            progressBarLayoutParams.gravity = Gravity.CENTER;
            progressBar.setPadding(30, 30, 30, 30);
            progressBar.setLayoutParams(progressBarLayoutParams);

            LinearLayout.LayoutParams textMessageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textMessageLayoutParams.gravity = Gravity.CENTER;
            textMessage = new TextView(context);
            textMessage.setText(message);
            textMessage.setTextColor(Color.parseColor("#000000"));
            textMessage.setTextSize(16);
            textMessage.setLayoutParams(textMessageLayoutParams);

            layoutContainer.addView(textTitle);
            layoutContainer.addView(progressBar);
            layoutContainer.addView(textMessage);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The user cannot cancel it, so it stays open until dismiss.
            builder.setCancelable(false);

            builder.setView(layoutContainer);


            dialog = builder.create();
            new ColorDrawable(Color.argb(150, 0, 0, 0));
        }
        dialog.show();
    }

    public boolean isVisible() {
        return (dialog != null) ? dialog.isShowing() : false;
    }

    /**
     * Only the dialog is dropped; the view fields remain, so setters keep posting to the old views
     * until the next show rebuilds them.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onMessage(String msg) {
        setMessage(msg);
    }

    @Override
    public void onProgress(int p, int max) {
        // Min is always reset to 0, so p counts from zero up to max.
        setPos(p);
        setMin(0);
        setMax(max);
    }

    @Override
    public void onStart() {
        final CosmosProgress prog = this;
        FormControl.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                prog.show();
            }
        });
    }

    @Override
    public void onFinish() {
        final CosmosProgress prog = this;
        FormControl.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                prog.dismiss();
            }
        });
    }
}
