/*
 * Extends Android's Dialog so that a worker thread can show either a message with buttons or a
 * list of choices, then block until the user answers. A dialog is built through the form's
 * createInUiThread and filled by one of the setContent methods. showModal then posts show() to the
 * UI thread and polls until a click or back press sets the result view. The UI thread writes
 * resultView, waiting and listSelectedIndex, and the waiting thread reads them, with access
 * guarded by the dialog's own monitor. getResultCode turns the answer into a button index, a list
 * position or -1.
 */
package cosmos.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cosmos.android.CosmosUtils;

public class CosmosDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Holds the window's system title view when the theme has one, otherwise the view built by
	 * createTitleView; setTitle updates it once it is set.
	 */
	private View titleView;
	/**
	 * The view that ended the last wait; null means no answer has been given.
	 */
	private View resultView = null;
	private int listSelectedIndex = -1;
	/**
	 * Stays true while an answer is expected. setResultView writes it and the wait loop reads it.
	 */
	private boolean waiting = false;
	/**
	 * Mirrors the flag given to setCancelable, because onBackPressed needs to read it.
	 */
	private boolean cancelable;
	/**
	 * Non-null only for list dialogs; getResultCode uses it to decide whether to return
	 * listSelectedIndex.
	 */
	private ArrayAdapter listAdapter = null;
	/**
	 * Set only when the context is a CosmosBaseForm. showModal needs it to reach the UI thread.
	 */
	private CosmosBaseForm form = null;
	/**
	 * Kept so that a title view built later in setContentView shows the text given earlier to
	 * setTitle.
	 */
	private String title = "";

	public CosmosDialog(Context context) {
		super(context);

		setForm(context);
		// setResultView(null) arms waiting, so a later wait blocks until an answer arrives.
		// super.setCancelable is called directly, which leaves the cancelable field false, so back
		// presses are ignored until setCancelable(true) is called.
		setResultView(null);
		super.setCancelable(false);
	}

	public CosmosDialog(Context context, int theme) {
		super(context, theme);

		setForm(context);
		setResultView(null);
		super.setCancelable(false);
	}

	public CosmosDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

		setForm(context);
		setResultView(null);
		// Same setup as the first constructor; the cancelable flag passed to super is switched off
		// straight after.
		super.setCancelable(false);
	}

	public TextView createTitleView(Context context, String title) {

		final TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setGravity(Gravity.CENTER);
		titleView.setBackgroundColor(Color.DKGRAY);
		titleView.setTextColor(Color.WHITE);
		// The padding on each side equals the text size in pixels; for example, 24 px text gives
		// 24 px of padding.
		int smallSize = (int) titleView.getTextSize();
		titleView.setPadding(smallSize, smallSize, smallSize,
				smallSize);
		return titleView;
	}

	public void setForm(Context context) {

		if (context instanceof CosmosBaseForm) {

			form = (CosmosBaseForm) context;
		} else {

			form = null;
		}
	}

	public CosmosBaseForm getForm() {
		return form;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen on while the dialog window is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Blocks the calling thread until a button is pressed, then returns that button's tag, which
	 * setContent sets to its index in buttonLabels. With {"Yes","No"}, pressing "No" returns 1.
	 * context must be a CosmosBaseForm, or the cast throws. The call must not be made on the UI
	 * thread.
	 */
	public static int showMessage(Context context, String title, String message, String[] buttonLabels) {
		
		CosmosBaseForm form = (CosmosBaseForm) context;
		CosmosDialog dlg = createInUiThread(form, title, message, buttonLabels);
		View v = dlg.showModal();
		return ((Integer) v.getTag()).intValue();
	}
	
	public void setContent(final String title, final String message, final String[] buttonLabels) {

		final Context context = getContext();

		setTitle(title);
		// Back presses cannot close a message dialog, so the result view is always one of the
		// buttons.
		setCancelable(false);

		// Create a linearlayout for the complete content
		final LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// Create a scrollview for holding the messages to show
		final ScrollView scrollView = new ScrollView(context);
		// Create a textview and add the text
		final TextView textView = new TextView(context);
		textView.setText(message);
		int smallSize = (int) textView.getTextSize();
		textView.setPadding(smallSize, smallSize, smallSize,
				smallSize);
		// Create a linearlayout for holding the buttons
		final CosmosCommandsLayout buttonsLayout = new CosmosCommandsLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonsLayout.setBackgroundColor(Color.LTGRAY);

		for (int i = 0; i < buttonLabels.length; i++) {
			// Create a button
			final Button button = new Button(context);
			// Every button gets MATCH_PARENT width with weight 1, so the buttons share the row
			// equally.
			button.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			button.setText(buttonLabels[i]);
			// The Integer tag is the button's index, and getResultCode returns it.
			button.setTag(Integer.valueOf(i));
			button.setMinWidth(CosmosUtils.dpToPixels(60));
			buttonsLayout.addView(button);
			button.setOnClickListener(this);
		}
		// Now add the text to the scrollview
		scrollView.addView(textView);

		// Add the scrollview to the complete layout
		linearLayout.addView(scrollView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		linearLayout.addView(buttonsLayout,
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// Add the complete layout to the enclosed dialogbox
		setContentView(linearLayout);
	}

	public void setContent(final String title, final String[] listItems) {

		final Context context = getContext();

		setTitle(title);
		setCancelable(false);

		// Create a linearlayout for the complete content
		final LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// Create a listview
		final ListView listView = new ListView(context);
		this.listAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, listItems);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(listAdapter);
		// Item clicks go to onItemClick, which records the clicked position.
		listView.setOnItemClickListener(this);

		// Add the listview to the complete layout
		linearLayout.addView(listView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));

		// Add the complete layout to the enclosed dialogbox
		setContentView(linearLayout);
	}

	@Override
	public void setContentView(View view) {

		// The full-size params are passed to the two-argument override, which wraps the view under
		// a title.
		setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {

		Context context = getContext();

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// Uses the window's own title view when the theme provides one. Otherwise it builds one
		// from the stored title and places it above the content.
		titleView = getWindow().findViewById(android.R.id.title);
		if (titleView == null) {
			
			titleView = createTitleView(context, title);
			linearLayout.addView(titleView,
					new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}

		linearLayout.addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		super.setContentView(linearLayout,
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	public View getTitleView() {
		return titleView;
	}

	/**
	 * Returns the tag of the last pressed button, or the selected index
	 * for list dialogs. -1, if nothing has been selected.
	 */
	public int getResultCode() {
		
		// Button dialogs store the pressed Button. List dialogs store the clicked row, which falls
		// through to the list branch when it is not a Button.
		if (getResultView() instanceof Button) {

			Button button = (Button) getResultView();
			
			if (button != null) {
				if (button.getTag() != null) {
					if (button.getTag() instanceof Integer) {
						return ((Integer) button.getTag()).intValue();
					}
				}
			}
		}
		else if (listAdapter!=null) {
			
			// Stays -1 until an item has been clicked.
			return listSelectedIndex;
		}
			

		return -1;
	}

	/**
	 * Simple click-handler for all of the enclosed buttons.
	 */
	@Override
	public void onClick(View v) {
		
		// Storing the view clears waiting and wakes the waiting thread before the dialog is
		// hidden. hide keeps the dialog object, so its result can still be read.
		setResultView(v);
		try {
			// Pauses the UI thread for 100 ms before hiding the dialog.
			Thread.sleep(100);
		} catch (Exception ex) {
		}
		hide();
	}

	@Override
	public void setCancelable(boolean flag) {

		super.setCancelable(flag);
		// Dialog offers no getter for this flag, so a copy is kept here for onBackPressed.
		this.cancelable = flag;
	}

	@Override
	public void onBackPressed() {

		// super is never called, so back does nothing while the dialog is not cancelable.
		if (cancelable) {
			
			setResultView(null);
			// setResultView(null) sets waiting to true, so waiting has to be cleared after it;
			// with the two lines swapped, the waiter would stay blocked. The result view stays
			// null, so a button dialog's getResultCode then gives -1.
			this.waiting = false;
			synchronized (this) {
				notifyAll();
			}
			try {
				Thread.sleep(100);
			} catch (Exception ex) {
			}
			hide();
		}
	}

	@Override
	public void setTitle(CharSequence title) {

		super.setTitle(title);
		// toString throws if title is null. The text is stored so a title view built later can
		// show it.
		this.title = title.toString();
		
		if (titleView != null) {
			
			((TextView) titleView).setText(title);
		}
	}

	synchronized public View getResultView() {
		
		return this.resultView;
	}

	synchronized private void setResultView(View resultView) {
		
		this.resultView = resultView;
		// A null view arms a new wait, and any other view ends the current one.
		if (resultView==null)
			waiting = true;
		else
			waiting = false;
		// The nested lock is re-entrant on the same monitor. notifyAll wakes a thread sitting in
		// waitForResultView's wait(100).
		synchronized (this) {
			notifyAll();
		}
	}
	
	synchronized private boolean isWaiting() {
		return waiting;
	}

	// ---------------------------------------------------------
	// Creation via formcomponent in Ui-thread
	// ---------------------------------------------------------

	public static CosmosDialog createInUiThread(CosmosBaseForm form) {
		
		// Hands a UiConstructor to the form's createInUiThread, which receives the dialog built
		// with the supplied context, and casts the returned object back.
		return (CosmosDialog) form
				.createInUiThread(new UiConstructor() {

					@Override
					public Object construct(Context context) {
						return new CosmosDialog(context);
					}
				});
	}

	public static CosmosDialog createInUiThread(CosmosBaseForm form,
			final String titel, final String message,
			final String[] buttonlabels) {
		return (CosmosDialog) form
				.createInUiThread(new UiConstructor() {

					@Override
					public Object construct(Context context) {
						CosmosDialog self = new CosmosDialog(context);
						// The content is filled inside construct, so the views are built in the
						// same call as the dialog.
						self.setContent(titel, message, buttonlabels);
						return self;
					}
				});
	}

	public static CosmosDialog createInUiThread(CosmosBaseForm form,
			final String titel, final String[] listItems) {
		
		return (CosmosDialog) form
				.createInUiThread(new UiConstructor() {

					@Override
					public Object construct(Context context) {
						
						CosmosDialog self = new CosmosDialog(context);
						self.setContent(titel, listItems);
						return self;
					}
				});
	}

	/**
	 * Shows the dialog on the Ui-thread and waits for its result view.
	 */
	public View showModal() {

		final CosmosDialog dlg = this;
		
		// show() is posted to the UI thread, and this thread goes on to wait.
		getForm().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dlg.show();
			}
		});
		
		return waitForResultView();
	}

	/**
	 * Lets the control flow wait in its worker thread until the ui-thread's
	 * actions have finished (return value set)
	 * 
	 * @return the view that closed the dialog.
	 * 		   Must only be run if not in Ui-thread, because it blocks!
	 */
	public View waitForResultView() {
		
		// Polls every 100 ms, so the loop still ends within that time if notifyAll fired before
		// wait started. Only setResultView(null) sets waiting back to true, so once an answer is
		// given, later calls return at once with the same view.
		while (isWaiting()) {
			
			try {
				synchronized (this) {
					wait(100);
				}
			} catch (InterruptedException e) {
				// An interrupt is printed and the loop keeps waiting.
				e.printStackTrace();
			}
		}

		try {
			// Waits another 100 ms before reading the result view.
			Thread.sleep(100);
		} catch (Exception ex) {
		}
		
		return getResultView();
	}

	/**
	 * Lets the control flow wait in its worker thread until the ui-thread's
	 * actions have finished (return value set)
	 * 
	 * @return the result code, see getResultCode()
	 */
	public int waitForResultCode() {
		
		waitForResultView();
		return getResultCode();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The position is stored before setResultView wakes the waiter, so getResultCode already
		// sees it when the wait ends.
		this.listSelectedIndex = position;
		
		setResultView(view);
		try {
			Thread.sleep(100);
		} catch (Exception ex) {
		}
		hide();
	}
	
	@Override
	protected void onStop() {
	}

	public void quit() {
	}

}
