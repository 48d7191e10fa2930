/*
 * Shows a button that, when tapped, opens a single-choice dialog over the adapter's items, with a
 * text field above the list that narrows it to items starting with the typed text. Picking a row
 * maps its position in the narrowed list back to its position in the full list. That index is
 * stored as the selection and the button shows its text. The adapter keeps the full item list and
 * the currently shown list side by side. The filter replaces the shown list, and every way of
 * closing the dialog resets it to the full list so the next opening starts unfiltered.
 */
package cosmos.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import cosmos.android.R;
import cosmos.android.dataacess.CosmosComponent;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CosmosCombobox extends LinearLayout implements View.OnClickListener, DialogInterface.OnClickListener, TextChangedListener{
	private Context context; 
	private CosmosComboboxAdapter listAdapter;
	private Button btn;
	private AlertDialog alertDialog;
	private AlertDialog.Builder alertBuilder;
	private EditText filterField;
	/**
	 * Index into the adapter's full item list; -1 means nothing chosen or the neutral option
	 * chosen.
	 */
	private int selection = -1;
	private String prompt;
	/**
	 * When null the dialog has no neutral button; otherwise this text is shown on the button for
	 * selection -1.
	 */
	private String defaultOption = null;
	private OnChangeSelectionListener onChangeSelectionListener;
	
	public CosmosCombobox(Context context) { 
		super(context); 
		
		this.context = context;
		// Create and configure the click-event: 
		btn = (Button)LayoutInflater.from(context).inflate(R.layout.cosmos_combobox, this, false);

		btn.setOnClickListener(this); 
		// Add the button into this custom view group: 
		this.addView(btn); 
	}
	
	public Button getButton(){
		return btn;
	}
	
	/**
	 * Builds a fresh builder, filter field and dialog on every call, so prompt, adapter and
	 * selection changes made since the last opening are picked up.
	 */
	public void configureDialog(){
		alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(this.prompt);
		
		alertBuilder.setTitle(this.prompt);
		
		// The checked row is the stored full-list index, which matches the row position only
		// because the list is reset to unfiltered whenever the dialog closes.
		alertBuilder.setSingleChoiceItems(listAdapter, this.selection, CosmosCombobox.this);
		
		filterField = new EditText(context);
		// The watcher is given this combobox as its listener, so typing reaches afterTextChanged
		// below.
		filterField.addTextChangedListener(new GenericViewTextWatcher(filterField, this)); 
		
		alertBuilder.setView(filterField);
		
		if(this.defaultOption != null){
			alertBuilder.setNeutralButton("Nenhum", new DialogInterface.OnClickListener() {        
		        @Override
		        public void onClick(DialogInterface dialog,
		        		int which) {
		        	
		        	listAdapter.getFilter().filter("");
		        	// Selection -1 makes getTextFor return defaultOption, so the button shows that
		        	// text and the listener receives it.
		        	setSelection(-1);
		        	dialog.dismiss();	
		        }
		    });
		}
		
		alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				// Back or outside-tap closes without choosing; the filter is still reset so the
				// next opening shows all items.
				listAdapter.getFilter().filter("");
			}
			
		});
		
		alertDialog = alertBuilder.create();
		alertDialog.getListView().setTextFilterEnabled(true);
		filterField.requestFocus();
	}

	@Override 
	public void onClick(View view) { 
		// Without an adapter a tap does nothing.
		if (listAdapter != null){
			configureDialog();
			this.alertDialog.show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Filter.filter runs asynchronously and publishes its result later on the UI thread, so
		// the mapping below still sees the narrowed list.
		listAdapter.getFilter().filter("");
		
		// Example: items Apple, Banana, Cherry filtered by "b" show only Banana at row 0;
		// getUnfilteredIndex(0) returns 1, which is stored.
		setSelection(listAdapter.getUnfilteredIndex(which));
		dialog.dismiss();	
	}

	public void setAdapter(CosmosComboboxAdapter adapter) {
		this.listAdapter = adapter;
	}
	
	public void setAdapter(List<String> lista){
		this.listAdapter = new CosmosComboboxAdapter(this.getContext(), android.R.layout.simple_spinner_dropdown_item, lista);
	}
	
	public void setAdapter(String[] lista){
		this.listAdapter = new CosmosComboboxAdapter(this.getContext(), android.R.layout.simple_spinner_dropdown_item, lista);
	}
	
	public void setAdapter(Cursor cursor, int indiceColuna){
		this.listAdapter = new CosmosComboboxAdapter(this.getContext(), android.R.layout.simple_spinner_dropdown_item, cursor, indiceColuna);
	}
	
	public void setEnabled(boolean enabled){
		this.btn.setEnabled(enabled);
	}

	/**
	 * Returns -1 while no adapter is set, whatever value the field holds.
	 */
	public int getSelection() {
		if (listAdapter != null){
			return selection;
		}
		else{
			return -1;
		}
	}

	/**
	 * With no adapter the index is not stored and no listener fires, but the tag's control still
	 * gets setInvalidate(false).
	 */
	public void setSelection(int selection) {
		if (listAdapter != null){
			this.selection = selection;
			// An out-of-range index, including -1, yields defaultOption, which may be null.
			setBtText(listAdapter.getTextFor(selection));
			if(this.onChangeSelectionListener != null){
				this.onChangeSelectionListener.onChangeSelection(this, selection, listAdapter.getTextFor(selection));
			}
		}
		// Only applies when the view's tag was set to a CosmosComponent.
		if(this.getTag() instanceof CosmosComponent){
			((CosmosComponent)this.getTag()).getControl().setInvalidate(false);
		}
	}
	
	public String getSelectionText(){
		if(selection < 0){
			return null;
		}
		return getSelectedItem();
	}

	public void setListAdapter(CosmosComboboxAdapter listAdapter) {
		this.listAdapter = listAdapter;
	}

	public void setBtText(String btText) {
		this.btn.setText(btText);
	}

	public int getCount() {
		if (listAdapter != null){
			return listAdapter.getCount();
		}
		else{
			return 0;
		}		
	}

	public Object getItemAtPosition(int position) {
		if (listAdapter != null){
			return listAdapter.getItem(position);
		}
		else{
			return null;
		}		
	}

	public int getSelectedItemPosition() {
		return getSelection();
	}
	
	public String getSelectedItem(){
		// getItem reads the adapter's currently shown list, which equals the full list once the
		// filter has been reset.
		if (listAdapter != null){
			// Nothing selected, or the none option, reads as an empty text.
			return selection < 0 ? "" : listAdapter.getItem(this.selection).toString();
		}
		else{
			return null;
		}	
	}
	
	public CosmosComboboxAdapter getAdapter(){
		return this.listAdapter;
	}
	
	public String getValue(){
		return this.getSelectedItem();
	}

	public String getPrompt() {
		return this.prompt ;
	}
	
	/**
	 * Also retitles an existing dialog; later openings take the prompt through configureDialog.
	 */
	public void setPrompt(String prompt){
		this.prompt = prompt;
		if (alertDialog != null){
			alertDialog.setTitle(prompt);
		}
	}

	/**
	 * Reaches the adapter through the dialog's list view, so it requires configureDialog to have
	 * run; the typed text becomes the filter constraint.
	 */
	@Override
	public void afterTextChanged(View v) {
		((CosmosComboboxAdapter)alertDialog.getListView().getAdapter()).getFilter().filter(((TextView)v).getText());
	}
	
	@Override
	public void beforeTextChanged(View v, CharSequence s, int start, int count, int after) {}
	
	@Override
	public void onTextChanged(View v, CharSequence s, int start, int before, int count) {}
	
	/**
	 * Keeps each item's position in the source data, so a row in a filtered view can be traced
	 * back to its full-list index.
	 */
	public class CosmosComboboxAdapter extends BaseAdapter implements Filterable{

		Context context;
		int viewResId;
		private ArrayList<CosmosComboboxItem> values;
		/**
		 * The rows currently shown; after setValues or an empty filter it is the same object as
		 * values, not a copy.
		 */
		private ArrayList<CosmosComboboxItem> filtered;
		CosmosComboboxFilter filter = null;
	
		public CosmosComboboxAdapter(Context context, int viewResId,
			List<?> list) {
			this.context = context;
			this.viewResId = viewResId;
			
			this.setValues(list);
		}
		
		public CosmosComboboxAdapter(Context context, int viewResId,
				Object[] lista) {
			this.context = context;
			this.viewResId = viewResId;
			
			this.setValues(lista);
		}
		
		public CosmosComboboxAdapter(Context context, int viewResId,
				Cursor cursor, int indiceColuna) {
			this.context = context;
			this.viewResId = viewResId;
			
			this.setValues(cursor, indiceColuna);
		}
		
		/**
		 * Converts a shown row position to a full-list index; positions outside the shown list
		 * give -1.
		 */
		public int getUnfilteredIndex(int index){
			if(index >= 0 && index < this.filtered.size()){
				return filtered.get(index).getIndice();
			}
			return -1;
		}
		
		/**
		 * Indexes the full list, not the shown one, so it agrees with the combobox's stored
		 * selection.
		 */
		public String getTextFor(int index){
			if(index >= 0 && index < this.values.size()){
				return values.get(index).getNome();
			}
			return defaultOption;
		}

		/**
		 * Each entry's index is its position in the array and its text is the element's
		 * toString().
		 */
		public void setValues(Object[] lista) {
			values = new ArrayList<CosmosComboboxItem>();
			int indice = 0;
			for(Object item : lista){
				values.add(new CosmosComboboxItem(indice, item.toString()));
				indice++;
			}
			
			this.filtered = this.values;
		}

		public void setValues(List<?> lista) {
			values = new ArrayList<CosmosComboboxItem>();
			int indice = 0;
			for(Object item : lista){
				values.add(new CosmosComboboxItem(indice, item.toString()));
				indice++;
			}
			this.filtered = this.values;
		}
		
		/**
		 * Reads the given column of each row from the first row until the cursor passes the last
		 * one, numbering rows from 0.
		 */
		public void setValues(Cursor cursor, int indiceColuna) {
			values = new ArrayList<CosmosComboboxItem>();
			
			cursor.moveToFirst();
			int indice = 0;
			while( !cursor.isAfterLast() ){
				values.add(new CosmosComboboxItem(indice, cursor.getString(indiceColuna)));
				cursor.moveToNext();
				indice++;
			}
			
			this.filtered = this.values;
		}

		@Override
		public int getCount() {
			return this.filtered.size();
		}

		@Override
		public Object getItem(int position) {
			return this.filtered.get(position);
		}

		@Override
		public long getItemId(int position) {
			return (long)position;
		}
		
		/**
		 * Reuses a recycled row view when offered; the layout in viewResId must inflate to a
		 * TextView.
		 */
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {
			final String itemName = ((CosmosComboboxItem)this.getItem(position)).toString();
			TextView view; 
			if (convertView == null){
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				view = (TextView)inflater.inflate(viewResId, parent, false);	
			} else { 
				view = (TextView)convertView; 
			} 
			view.setText(itemName); 
			return view; 
		}
		
		@Override
		public Filter getFilter() {
			// Created once per adapter and reused for every filtering request.
			if (filter == null){
	           filter = new CosmosComboboxFilter();
	        }
	        return filter;
		}
		
		private class CosmosComboboxFilter extends Filter{

	        @Override
	        protected FilterResults performFiltering(CharSequence constraint) {
	        	// Lowercased so the prefix test is case-insensitive on both sides.
	        	constraint = constraint.toString().toLowerCase();
	            FilterResults result = new FilterResults();
	            if(constraint != null && constraint.toString().length() > 0)
	            {
	                ArrayList<CosmosComboboxItem> filt = new ArrayList<CosmosComboboxItem>();
	                ArrayList<CosmosComboboxItem> Items = new ArrayList<CosmosComboboxItem>();
	                synchronized (values) {
	                	// Copies the full list under its lock and matches against the copy.
	                	Items.addAll(values);
	                }
	                for(int i = 0, l = Items.size(); i < l; i++)
	                {
	                	CosmosComboboxItem m = Items.get(i);
	                	// Example: with Apple, avocado, Banana and typed "A", the constraint
	                	// becomes "a" and Apple and avocado are kept in their original order.
	                	if(m.toString().toLowerCase().startsWith(constraint.toString()))
	                        filt.add(m);
	                }
	                result.count = filt.size();
	                result.values = filt;
	            }
	            else
	            {
	                synchronized(values)
	                {
	                    // An empty constraint hands back the full list itself, restoring filtered
	                    // to the same object as values.
	                    result.values = values;
	                    result.count = values.size();
	                }
	            }
	            return result;
	        }

	        @SuppressWarnings("unchecked")
			@Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps the shown list and tells the attached list view to redraw with it.
                filtered = (ArrayList<CosmosComboboxItem>)results.values;
	            notifyDataSetChanged();
	        }
	    }
		
	}
	
	/**
	 * Pairs an item's display text with its position in the adapter's full list; toString gives
	 * the text, which getView, filtering and searchValue all use.
	 */
	private class CosmosComboboxItem {
		
		public CosmosComboboxItem(int indice, String nome){
			this.setIndice(indice);
			this.setNome(nome);
		}
		
		private int indice;
		private String nome;
		public int getIndice() {
			return indice;
		}
		public void setIndice(int indice) {
			this.indice = indice;
		}
		public String getNome() {
			return nome;
		}
		public void setNome(String nome) {
			this.nome = nome;
		}
		
		@Override
		public String toString() {
			return this.getNome();
		}
	}

	public String getDefaultOption() {
		return defaultOption;
	}

	public void setDefaultOption(String defaultOption) {
		this.defaultOption  = defaultOption;
	}
	
	public static interface OnChangeSelectionListener{
		/**
		 * Called from setSelection with the full-list index and its text, which is defaultOption
		 * for -1.
		 */
		public void onChangeSelection(CosmosCombobox sender, int index, String selItem);
	}

	public void setOnChangeSelectionListener(
			OnChangeSelectionListener onChangeSelectionListener) {
		this.onChangeSelectionListener = onChangeSelectionListener;
	}

	public void setText(String string) {
		btn.setText(string);
	}
	
	/**
	 * Compares by exact, case-sensitive text against the adapter's currently shown list and
	 * returns the first matching row position, or -1 when value or adapter is null or nothing
	 * matches.
	 */
	public int searchValue(String value){
		if(value == null){
			return -1;
		}
		if(listAdapter == null){
			return -1;
		}
		for(int i =0;i<listAdapter.getCount();i++){
			if(listAdapter.getItem(i).toString().equals(value)){
				return i;
			}
		}
		return -1;
	}
}
