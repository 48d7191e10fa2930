/*
 * Adapts TextWatcher to a TextChangedListener that also receives the watched view, so one listener
 * can tell several fields apart. Each callback forwards at once; afterTextChanged passes the view
 * but not the Editable.
 */
package cosmos.android.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public class GenericViewTextWatcher  implements TextWatcher{
	
	private TextChangedListener listener;
	private View view;
	
	public GenericViewTextWatcher(View view, TextChangedListener listener){
		this.listener = listener;
		this.view = view; 
	}
	
	public void afterTextChanged(Editable s) {
		listener.afterTextChanged(view);
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		listener.beforeTextChanged(view, s, start, count, after);
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		listener.onTextChanged(view, s, start, before, count);
	}

}
