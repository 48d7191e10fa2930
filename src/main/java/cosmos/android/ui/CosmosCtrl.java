/*
 * Builds Android widgets in code, gives each one layout params that suit the kind of parent it
 * goes into, and adds it to that parent. It also loads images into ImageViews and reads or fills
 * CosmosCombobox item lists. Each create method makes the view from the parent's context, calls
 * setLayoutParams, applies its own defaults and then calls addView, so the caller gets back a
 * widget that is already attached. Images from http or https URLs are fetched on a background
 * AsyncTask and set when it finishes. Any other path is opened at once on the calling thread. All
 * methods are static, and the only state they share is the black text color list.
 */
package cosmos.android.ui;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cosmos.android.CosmosUtils;
import cosmos.android.scrim.SysParams;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CosmosCtrl {
	
	/**
	 * Both entries map to black. The first matches enabled views and the empty state set matches
	 * every other state, so text stays black when the view is disabled too.
	 */
	public static final ColorStateList defaultColorList =
		new ColorStateList(
			new int [][] {
				new int [] { android.R.attr.state_enabled },
				new int [] { }
			},
			new int [] {
				Color.BLACK,
				Color.BLACK
			});

	/**
	 * left and top are used only for an AbsoluteLayout parent. Every other parent gets width and
	 * height alone and positions the child itself.
	 */
	public static void setLayoutParams(ViewGroup FParentLayout, View control, int left, int top, int width, int height) {
		
		ViewGroup.LayoutParams params = null;
		if (FParentLayout instanceof AbsoluteLayout) {
			
			params = new AbsoluteLayout.LayoutParams(width, height, left, top);
		}
		else if (FParentLayout instanceof TableRow) { 
			
			params = new TableRow.LayoutParams(width, height);
			// The cast holds because TableRow.LayoutParams is a subclass of
			// LinearLayout.LayoutParams.
			LinearLayout.LayoutParams innerParams = (LinearLayout.LayoutParams) params;
			float dpiScale = FParentLayout.getResources().getDisplayMetrics().density;
			// This leaves five density-independent pixels under each cell. With density 2.0 the
			// margin is 10 px; with density 1.5 it is (int)7.5 = 7 px.
			innerParams.bottomMargin = (int)(dpiScale*5);
		}
		else if (FParentLayout instanceof LinearLayout) { 
			
			params = new LinearLayout.LayoutParams(width, height);
		}
		else {
			
			// Any other ViewGroup gets base params, with no margins and no position.
			params = new ViewGroup.LayoutParams(width, height);
		}
		
		control.setLayoutParams(params);
	}
	
	public static Button createButton(ViewGroup FParentLayout, String caption, int left, int top, int width) {

		Button button = new Button(FParentLayout.getContext());
		// The height always wraps the content; only the width is chosen by the caller.
		setLayoutParams(FParentLayout, button, left, top, width, LayoutParams.WRAP_CONTENT);
		button.setText(caption);
		button.setMinWidth(CosmosUtils.dpToPixels(60));
		FParentLayout.addView(button);
		return button;
	}
	
	/**
	 * Places a button the caller has already built. Unlike createButton, it sets no minimum width.
	 * Android throws IllegalStateException if the button already has a parent.
	 */
	public static Button addThisButton(Button button, ViewGroup FParentLayout, String caption, int left, int top, int width) {

		setLayoutParams(FParentLayout, button, left, top, width, LayoutParams.WRAP_CONTENT);
		button.setText(caption);
		FParentLayout.addView(button);
		return button;
	}
	
	public static TextView createLabel(ViewGroup FParentLayout, String caption, int left, int top) {

		TextView label = new TextView(FParentLayout.getContext());
		setLayoutParams(FParentLayout, label, left, top, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		label.setText(caption);
		FParentLayout.addView(label);
		return label;
	}

	public static CosmosCombobox createCombobox(ViewGroup FParentLayout, int left, int top, int width, String[] items, String caption) {
		
		CosmosCombobox combo = new CosmosCombobox(FParentLayout.getContext());
		setLayoutParams(FParentLayout, combo, left, top, width, LayoutParams.WRAP_CONTENT);
		// A null items array leaves the combobox with no adapter at all, not an empty one.
		if (items != null)
			combo.setAdapter(items);
		FParentLayout.addView(combo);
		return combo;
	}
	

	public static EditText createEdit(ViewGroup FParentLayout, int left, int top, int width) {
		
		EditText edit = new EditText(FParentLayout.getContext());
		setLayoutParams(FParentLayout, edit, left, top, width, LayoutParams.WRAP_CONTENT);
		edit.setText("");
		// The requested width is also set as the maximum width, so long single-line text cannot
		// widen the field.
		edit.setMaxWidth(width);
		edit.setSingleLine(true);
		FParentLayout.addView(edit);
		return edit;
	}

	public static CosmosSearchEdit createSearchEdit(ViewGroup FParentLayout, int left, int top, int width) {
		
		CosmosSearchEdit search = new CosmosSearchEdit(FParentLayout.getContext());
		setLayoutParams(FParentLayout, search, left, top, width, LayoutParams.WRAP_CONTENT);
		search.setText("");
		// The text color goes on the inner edit returned by getSearchEdit, not on the wrapper
		// view.
		search.getSearchEdit().setTextColor(defaultColorList);
		FParentLayout.addView(search);
		return search;
	}
	

	public static CosmosMemoOptions createMemoOptions(ViewGroup FParentLayout, int left, int top, int width, String[] memoOptionItems) {
		
		CosmosMemoOptions options = new CosmosMemoOptions(FParentLayout.getContext());
		setLayoutParams(FParentLayout, options, left, top, width, LayoutParams.WRAP_CONTENT);
		options.setOptions(memoOptionItems);
		options.getMemo().setTextColor(defaultColorList);
		FParentLayout.addView(options);
		return options;
	}

	
	public static DateEditText createDateEditText(ViewGroup FParentLayout, int left, int top, int width) {

		DateEditText date = new DateEditText(FParentLayout.getContext());
		// Made non-focusable, so the view cannot take input focus.
		date.setFocusable(false);
		date.setTextColor(defaultColorList);
		setLayoutParams(FParentLayout, date, left, top, width, LayoutParams.WRAP_CONTENT);
		FParentLayout.addView(date);
		return date;
	}
	
	public static EditText createMemoField(ViewGroup FParentLayout, int left, int top, int width, int height) {
		
		EditText edit = new EditText(FParentLayout.getContext());
		setLayoutParams(FParentLayout, edit, left, top, width, height);
		edit.setText("");
		edit.setSingleLine(false);
		// Text starts at the top of the box rather than in its vertical middle.
		edit.setGravity(Gravity.TOP);
		// The multi-line flag is OR-ed into the current input type, so the bits already set there
		// are kept.
		edit.setInputType(edit.getInputType()|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		edit.setVerticalScrollBarEnabled(true);
		edit.setMaxWidth(width);
		edit.setTextColor(defaultColorList);
		FParentLayout.addView(edit);
		return edit;
	}
	
	public static SpinNumber createSpin(ViewGroup FParentLayout, int left, int top, int width) {
		
		SpinNumber spin = new SpinNumber(FParentLayout.getContext(), 0);
		setLayoutParams(FParentLayout, spin, left, top, width, LayoutParams.WRAP_CONTENT);
		spin.getEditText().setTextColor(defaultColorList);
		FParentLayout.addView(spin);
		return spin;
	}
	
	public static CheckBox createCheckbox(ViewGroup FParentLayout, int left, int top) {

		CheckBox check = new CheckBox(FParentLayout.getContext());
		setLayoutParams(FParentLayout, check, left, top, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// measure(0, 0) passes UNSPECIFIED specs, so the box reports its natural size. Its
		// measured height then becomes its width, which keeps the box square when there is no
		// caption.
		check.measure(0, 0);
		check.setWidth(check.getMeasuredHeight());
		check.setText("");
		check.setChecked(false);
		FParentLayout.addView(check);
		return check;
	}

	public static DatePicker createDateSelector(ViewGroup FParentLayout, int left, int top, int width) {

		DatePicker selector = new DatePicker(FParentLayout.getContext());
		setLayoutParams(FParentLayout, selector, left, top, width, LayoutParams.WRAP_CONTENT);
		// Re-initialises the picker with the date it already shows and a null listener, so no
		// change callback is attached.
		selector.init(selector.getYear(), selector.getMonth(), selector.getDayOfMonth(), null);
		FParentLayout.addView(selector);
		return selector;
	}

	
	public static ImageView createImage(ViewGroup FParentLayout, int left, int top, int width, int height) {

		ImageView image = new ImageView(FParentLayout.getContext());
		setLayoutParams(FParentLayout, image, left, top, width, height);
		FParentLayout.addView(image);
		return image;
	}

	public static CosmosChart createChart(ViewGroup FParentLayout, int ctrlType, int left, int top, int width, int height) {

		CosmosChart chart = new CosmosChart(FParentLayout.getContext());
		setLayoutParams(FParentLayout, chart, left, top, width, height);
		FParentLayout.addView(chart);
		// The chart type is applied only after the chart has been attached to its parent.
		chart.setChartType(ctrlType);
		return chart;
	}


	/**
	 * Only errors raised while creating or starting the task reach this catch; download and decode
	 * errors are handled inside the task. Warnings are logged only when SysParams debug mode is
	 * on.
	 */
	public static void loadImageFromUrl(ImageView imageView, String url) {
		
		try {
			
			LoadImageTask load = new LoadImageTask(imageView);
			load.execute(url);
		}
		catch (Exception e) {

			SysParams sysParams = SysParams.getInstance();
			if (sysParams.DebugMode)
				Log.w("COSMOS_DEBUG", e.getClass().getName()+" carregando imagem "+url+": "+e.getMessage());
		}
	}
	
	/**
	 * Keeps the target ImageView. It downloads in doInBackground on a worker thread, then sets the
	 * bitmap in onPostExecute, which AsyncTask runs on the UI thread.
	 */
	private static class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
		
		private ImageView imageView;
		
		public LoadImageTask(ImageView imageView) {
			
			this.imageView = imageView;
		}
		
		@Override
		protected Bitmap doInBackground(String... urls) {
			try {
	            // Only the first URL is used; any extra arguments are ignored.
	            URL url = new URL(urls[0]);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            conn.connect();
	            InputStream input = conn.getInputStream();        
	            // decodeStream returns null when the data cannot be decoded as an image, and that
	            // null is returned as the result.
	            Bitmap myBitmap = BitmapFactory.decodeStream(input);
	            conn.disconnect();
	            input.close();
	            
	            return myBitmap;
	            
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
			// Any failure ends here with null, which onPostExecute treats as nothing to show.
			return null;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result leaves the ImageView's current image unchanged.
			if (result != null)
				imageView.setImageBitmap(result);
		}
	}
	
	public static void loadImageFromFile(ImageView imageView, String filePath) {
		
		try {
			
			// Runs on the calling thread. An exception from opening or wrapping the image is
			// caught below, and the view then keeps its old drawable.
			Drawable image = new BitmapDrawable(CosmosUtils.openImgPath(filePath));
			imageView.setImageDrawable(image);
		}
		catch (Exception e) {

			SysParams sysParams = SysParams.getInstance();
			if (sysParams.DebugMode)
				Log.w("COSMOS_DEBUG", e.getClass().getName()+" carregando imagem "+filePath+": "+e.getMessage());
		}
	}
	
	public static void loadImageFrom(ImageView imageView, String path) {
		
		if (path.startsWith("http://") || path.startsWith("https://"))
			loadImageFromUrl(imageView, path);
		else
			loadImageFromFile(imageView, path);
	}

	public static void setComboboxItems(CosmosCombobox combobox, String text) {
		
		// String.split drops trailing empty strings, so "a\nb\n" gives ["a","b"], while an empty
		// text gives a single empty item [""].
		setComboboxItems(combobox, text.split("\n"));
	}
	
	public static void setComboboxItems(CosmosCombobox combobox, String text, String separator) {
		
		// separator is read as a regular expression, so "." or "|" must be escaped to split on
		// that literal character.
		setComboboxItems(combobox, text.split(separator));
	}
	
	public static void setComboboxItems(CosmosCombobox combobox, String[] items) {
		
		combobox.setAdapter(items);
	}
	
	public static String[] getComboboxItems(CosmosCombobox combobox) {
	
		// Stays null when the combobox is empty, so callers get null rather than a zero-length
		// array.
		String[] items = null;
		int count = combobox.getCount();
		if (count > 0) {
			items = new String[count];
			for (int i = 0; i < count; i++) {
				items[i] = combobox.getItemAtPosition(i).toString();
			}
		}
		
		return items;
	}
	
	/**
	 * Returns the first position whose text equals item exactly. It returns -1 when nothing
	 * matches or the list is empty. item must not be null.
	 */
	public static int getComboboxItemIndex(CosmosCombobox combobox, String item) {
		
		int result = -1;
		int count = combobox.getCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				
				if (item.equals(combobox.getItemAtPosition(i).toString())) {
					result = i;
					break;
				}
			}
		}
		
		return result;
	}

	public static String getComboboxItemsStr(CosmosCombobox combobox){
		
		return getComboboxItemsStr(combobox, "\n");
	}
	
	/**
	 * Every item is followed by the separator, including the last one. Items "a" and "b" with "\n"
	 * give "a\nb\n", and no items give "". Splitting that text with setComboboxItems returns the
	 * same two items.
	 */
	public static String getComboboxItemsStr(CosmosCombobox combobox, String separator){
		
		StringBuffer text = new StringBuffer("");
		int count = combobox.getCount();
		if (count > 0) {
			
			for (int i = 0; i < count; i++) {
				
				text.append(combobox.getItemAtPosition(i).toString());
				text.append(separator);
			}
		}
		
		return text.toString();
	}

}
