/*
 * Builds one horizontal row of TextViews for a grid list from CosmosTable metadata. Only fields
 * with a grid order above zero that are visible get a cell, in field order, and bind uses the same
 * filter so cell index and field stay aligned. The factories build either a data row through
 * createChilds or a bold header through createHeader. bind fills the cells from a Cursor or a
 * CosmosObject, keeps every field value in recordObject and, for cursors, recolors the row through
 * adjustBackground. Plain backgrounds take their alpha from opacity; a selected row is drawn
 * opaque with a yellow border.
 */
package cosmos.android.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cosmos.android.CosmosUtils;
import cosmos.android.dataacess.CosmosDbObject;
import cosmos.android.dataacess.CosmosField;
import cosmos.android.dataacess.CosmosFieldType;
import cosmos.android.dataacess.CosmosObject;
import cosmos.android.dataacess.CosmosTable;
import cosmos.android.scrim.ScrVar;

import java.text.DecimalFormat;
import java.util.Date;

public class FormListRowLayout extends LinearLayout{
	/**
	 * Values of every table field for the bound record, keyed by field name, rebuilt on each bind.
	 */
	private CosmosDbObject recordObject;
	private int recordId;
	/**
	 * Position captured by bind(Cursor); createRowObject and adjustBackground move the cursor here
	 * temporarily.
	 */
	private int cursorPosition;
	private int rowColor = 0;
	private int alternateRowColor = 0;
	/**
	 * Its alpha of 0 is not used: setBackColor keeps only the RGB part and applies opacity.
	 */
	private int headerRowColor = Color.argb(0, 64, 64, 64);
	
	private CosmosTable table;

	private int color = Color.TRANSPARENT;
	/**
	 * Alpha byte for backgrounds; 204 is 0xCC, about 80% opaque.
	 */
	private int opacity = 204;
	private SolidColorPainter solidColorPainter = null;

	private FormListRowLayout(Context context, AttributeSet attrs, CosmosTable table) {
		super(context, attrs);
		this.table = table;
		this.setGravity(Gravity.CENTER_VERTICAL);
		// Only this constructor paints an initial background.
		this.setBackColor(Color.TRANSPARENT);
	}
	
	private FormListRowLayout(Context context, CosmosTable table) {
		super(context);
		this.table = table;
		this.setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * Pixel width of an "H" in the view's paint, the unit for cell widths and padding.
	 */
	public float getDefaultCharSize(TextView textView) {
		float charSize = textView.getPaint().measureText("H");
		return charSize;
	}
	
	/**
	 * colLength characters when set, else 5 for integers and 15 for others, capped at 25. With a
	 * 10 px "H", colLength 40 gives 400, capped to 250; an integer gives 50, a text field 150.
	 */
	private int getFieldSize(CosmosField field, TextView textView){
		int charSize = (int) getDefaultCharSize(textView);
		int result;
		int formSize = charSize * 25;
		
		if (field.getColLength() > 0){
			result = charSize * field.getColLength();                   
		} else if (field.getItemType() == CosmosFieldType.Integer){
        result = charSize * 5;			
		} else {
        result = charSize * 15;
		}
		if (result > formSize)
			result = formSize;
		
		return result;
	}
	
	private void createChilds(){
		CosmosUtils.dpToPixels(36);
		for (int i=0; i < table.getFieldCount(); i++){
			CosmosField oField = table.getFields(i);
			if (oField.getOrderGrid() > 0 && oField.getVisible()){
				TextView txt = new TextView(getContext());
				// Integer and Float fields are right-aligned; all other types are left-aligned.
				if (oField.getItemType() == CosmosFieldType.Integer){
					txt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);  
				}else if (oField.getItemType() == CosmosFieldType.Float){
					txt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL); 
				}else{
					txt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
				int margin =(int) getDefaultCharSize(txt) / 2;
				txt.setPadding(margin, 0, margin, 0);
				txt.setWidth(getFieldSize(oField, txt));
				txt.setLines(2);
				txt.setTextColor(Color.WHITE);
				
				addView(txt);
			}
		}
	}

	/**
	 * Montar o header da lista de forma parecida com o createChilds().
	 * Porém deixar em negrito e com cor de fundo ligeiramente diferente.
	 * Colocar o nome ou o short-label dos campos visíveis.
	 */
	public void createHeader(){
		for (int i=0; i < table.getFieldCount(); i++){
			CosmosField oField = table.getFields(i);
			//Apenas que tiverem a ordem definida e forem visíveis
			if (oField.getOrderGrid() > 0 && oField.getVisible()){
				TextView txt = new TextView(getContext());
				Typeface faceNegrito = Typeface.create(txt.getTypeface(), Typeface.BOLD);
				txt.setTypeface(faceNegrito);
				
				// Same width rule as data cells, so header columns line up with them.
				int txtWidth = getFieldSize(oField, txt);
				txt.setWidth(txtWidth);

				int w = (int) (getDefaultCharSize(txt) * oField.getLabel().length());//TODO: utilizar o medidor de escrita
				// Estimated label width is character count times the "H" width; past the cell
				// width less 6 px the short label is used, e.g. 16 chars at 10 px is 160 > 144 for
				// a 150 px cell.
				if (w > txtWidth - 6)
				{
					txt.setText(oField.getLabelShort());
				}else {
					txt.setText(oField.getLabel());
				}
				
				if (oField.getItemType() == CosmosFieldType.Integer){
					txt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);  
				}else if (oField.getItemType() == CosmosFieldType.Float){
					txt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL); 
				}else{
					txt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
				
				int margin = (int) getDefaultCharSize(txt) / 2;
				txt.setPadding(margin, margin, margin, margin);
				txt.setTextColor(Color.WHITE);
				txt.setLines(1);
				
				addView(txt);
			}
		}
		setBackColor(headerRowColor);//cor do header
	}
	
	/**
	 * Stores the color and paints it with opacity as alpha, e.g. 0x404040 at opacity 204 becomes
	 * 0xCC404040.
	 */
	public void setBackColor(int color){
		this.color = color;
		int rgb = color & 0xffffff;
		int alpha = (opacity & 0xff)<< 24;
		setBackgroundColor(rgb | alpha);
	}
	
	/**
	 * Repaints the stored color with the new alpha; only the low 8 bits of opacity count.
	 */
	public void setOpacity(int opacity){
		this.opacity = opacity;
		int rgb = color & 0xffffff;
		int alpha = (opacity & 0xff)<< 24;
		setBackgroundColor(rgb | alpha);
	}
	
	/**
	 * Builds a record from every non-null column of the row at cursorPosition, naming each value
	 * after the text following the first dot of the column name ("t.name" becomes "name", a name
	 * without a dot stays whole). The cursor is then moved back, so the caller's iteration is not
	 * disturbed.
	 */
	public CosmosDbObject createRowObject(Cursor cursor){
      CosmosDbObject result = new CosmosDbObject(); 
      int currentPosition = cursor.getPosition();
		// __rowNo is the bound position, not the cursor's current one.
		result.setValue("__rowNo", Integer.toString(cursorPosition));
      
      if (currentPosition != cursorPosition){
      	cursor.moveToPosition(cursorPosition);
      }
    for (int i = 0;i < cursor.getColumnCount();i++){
       if (!cursor.isNull(i)){
           String colName = cursor.getColumnName(i);
           result.setValue(colName.substring(colName.indexOf(".")+1), cursor.getString(i));
       }
    }

    result.setRecordId(recordId);
    
    //Tudo volta ao estado inicial...
    if (currentPosition != cursorPosition){
    	cursor.moveToPosition(currentPosition);
    }		
    
    return result;
	}
	
	/**
	 * Both data-row factories only store the alternating colors; they are painted later by
	 * adjustBackground.
	 */
	public static FormListRowLayout createRowFromTable(Context context, AttributeSet attrs, CosmosTable oTable, int rowColor, int alternateRowColor){
		FormListRowLayout result = new FormListRowLayout(context, attrs, oTable);
		result.setRowColor(rowColor);
		result.setAlternateRowColor(alternateRowColor);
		result.createChilds();
		return result;
	}
		
	public static FormListRowLayout createRowFromTable(Context context, CosmosTable oTable, int rowColor, int alternateRowColor){
		FormListRowLayout result = new FormListRowLayout(context, oTable);
		result.setRowColor(rowColor);
		result.setAlternateRowColor(alternateRowColor);
		result.createChilds();
		return result;
	}

	public static FormListRowLayout createHeaderFromTable(Context context, AttributeSet attrs, CosmosTable oTable){
		FormListRowLayout result = new FormListRowLayout(context, attrs, oTable);
		result.createHeader();
		return result;
	}

	public static FormListRowLayout createHeaderFromTable(Context context, CosmosTable oTable, int headerColor){
		FormListRowLayout result = new FormListRowLayout(context, oTable);
		result.setHeaderRowColor(headerColor); //Cor do header
		result.createHeader();
		return result;
	}
	
    /**
     * Assumes cursor column i matches table field i; cells are visited only for visible grid
     * fields, in the order createChilds added them.
     */
    public void bind(final Cursor cursor) {
		this.cursorPosition = cursor.getPosition();
		recordObject = new CosmosDbObject();
		int colNo = 0; //columnNo na visão
		//Todas as colunas do cursor
		for (int colIndex=0; colIndex < table.getFieldCount(); colIndex++){
			CosmosField colMeta = (CosmosField) table.getFields(colIndex); //Metadados da coluna
			// Raw strings are stored even for fields without a cell.
			String strValue = cursor.getString(colIndex);
			recordObject.setValue(colMeta.getName(), strValue);

			if (colMeta.getOrderGrid() > 0 && colMeta.getVisible()) {
				TextView txtView = (TextView) getChildAt(colNo); //Componente texto da visão
				strValue = "";
				// Null columns show an empty cell; a value formatField rejects, such as
				// non-numeric text in a numeric field, is shown raw.
				if (!cursor.isNull(colIndex)){
					try{
						strValue = formatField(colMeta, cursor.getString(colIndex));
					}catch(Exception e){
						strValue = cursor.getString(colIndex);
					}
				}
				txtView.setText(strValue);
				colNo++;
			}
		}
			
    	// The record id comes from the second-to-last column, e.g. index 8 of 10.
    	recordId = cursor.getInt(cursor.getColumnCount()-2);
    	recordObject.setRecordId(recordId);

    	adjustBackground(cursor);
    }
    
    /**
     * Fills the cells from the object's values by field name, null shown empty. recordId is not
     * read from the object, so the row keeps the one from its previous bind (0 if never set), and
     * the background is not recomputed.
     */
    public void bind(final CosmosObject object) {
    		Object cellValue;
    		recordObject = new CosmosDbObject();
			int colNo = 0; //columnNo na visão
    		//Todos os campos da tabela
    		for (int colIndex=0; colIndex < table.getFieldCount(); colIndex++){
				CosmosField colMeta = (CosmosField) table.getFields(colIndex); //Metadados da coluna
				cellValue = object.getValue(colMeta.getName());
				recordObject.setValue(colMeta.getName(), cellValue);

				if (colMeta.getOrderGrid() > 0 && colMeta.getVisible()) {
					TextView txtView = (TextView) getChildAt(colNo); //Componente texto da visão
					if (cellValue != null) {
						txtView.setText(cellValue.toString());
					} else {
						txtView.setText("");
					}
					colNo++;
				}
			}
    		recordObject.setRecordId(recordId);
    }
    
    /**
     * Types: String raw, Integer and Float numeric with an optional DecimalFormat mask, Date, and
     * Boolean "F" as "Não" and anything else as "Sim". Unknown types are returned raw. Number parse errors propagate to
     * the caller.
     */
    private String formatField(CosmosField meta, String strValue){
		int intType = meta.getItemType();

		if (intType == CosmosFieldType.String){
			return strValue;
		} else if (intType == CosmosFieldType.Integer){
			String mask = meta.getCmpStyleProperty("format");
			if (mask.equals("")){
				return strValue;
			} else {
				DecimalFormat df = new DecimalFormat(mask);
				// Integer text goes through Double, so with mask "0.00" a value of 12 shows two
				// decimals.
				return df.format(new Double(strValue));
			}
		} else if (intType == CosmosFieldType.Float){
			String mask = meta.getCmpStyleProperty("format");
			if (mask.equals("")){
				// Without a mask, floats get two decimals in the default locale: "3.14159" becomes
				// "3.14".
				mask = String.format("%.2f", new Double(strValue));
				return mask;
			} else {
				DecimalFormat df = new DecimalFormat(mask);
				return df.format(new Double(strValue));
			}
		} else if (intType == CosmosFieldType.Date){
			// Date(4,0,1) counts years from 1900 and months from 0, so this is 1 January 1904, the
			// default handed to parseSimpleDateDef.
			Date date = new Date(4,0,1);
			if (strValue instanceof String){
			    // Strings of 10 or more characters are parsed as full dates; shorter ones go
			    // through ScrVar.getAsDate.
			    if (strValue.length() >= 10 ){
			      date = CosmosUtils.parseSimpleDateDef(strValue, date);
			    }else{
			      date = new ScrVar(strValue).getAsDate();
			    }       
			}

			String mask = meta.getCmpStyleProperty("format");
			if (mask.equals("")) {
				// Without a mask dates show as day/month/year, e.g. 01/01/1904.
				return DateFormat.format("dd/MM/yyyy", date).toString();
			}else {
				return CosmosUtils.formatDate(date, mask);
			}
		} else if (intType == CosmosFieldType.Boolean) {
			// Only an exact "F" reads as false; "f", "0" or "N" all display "Sim".
			if (strValue.equals("F")) {
				return "Não";
			} else {
				return "Sim";
			}
		}
		return strValue;
	}
    
    /**
     * Uses the painter's color for the row at cursorPosition when a painter is set and returns
     * something other than -1; otherwise odd positions get alternateRowColor and even ones
     * rowColor (position 3 alternate, 0 normal).
     */
    public void adjustBackground(Cursor cursor){
    	int color = -1;
    	//O cursor deve ficar na linha correta
    	if (solidColorPainter != null){
			// The painter reads the cursor's current row, so it is moved to this row's position
			// and restored afterwards.
			int cursorPos = cursor.getPosition();
			//Não esta na posição corrente
			if (cursorPos != cursorPosition){
				cursor.moveToPosition(cursorPosition);
			}
			//Obter a cor para esta linha
    		color = solidColorPainter.getColor(this, cursor);
			//Voltar o cursor ao estado inicial
			if (cursorPos != cursorPosition){
				cursor.moveToPosition(cursorPos);
			}
    	}

    	//Se não tiver nenhuma condicional setada ou não conseguir obter uma cor para o registro,
    	//então define a cor padrão
    	if (color == -1){
    		if (cursorPosition % 2 != 0){
    			color = alternateRowColor; 
    		}else{
    			color = rowColor;
    		}
    	}

    	// A selected row ignores opacity: opaque fill, 4 px yellow border, 8 px rounded corners.
    	if (isSelected()){
			GradientDrawable selectRect = new GradientDrawable();
			int rgb = color & 0xffffff;
			int alpha = 0xff<< 24;
			selectRect.setColor(rgb | alpha);
			selectRect.setStroke(4, Color.parseColor("#FFE000"));
			selectRect.setCornerRadius(8);
			setBackground(selectRect);
    	}else{
    		setBackColor(color);
    	}
    }
    
    public int getRecordId() {
		return recordId;
	}    
    
    public void setSolidColorPainter(SolidColorPainter painter){
    	this.solidColorPainter = painter;
    }

	public int getRowColor() {
		return rowColor;
	}

	public void setRowColor(int rowColor) {
		this.rowColor = rowColor;
	}
	
	public int getAlternateRowColor() {
		return alternateRowColor;
	}	

	public void setAlternateRowColor(int alternateRowColor) {
		this.alternateRowColor = alternateRowColor;
	}

	public int getHeaderRowColor() {
		return headerRowColor;
	}
	
	public void setHeaderRowColor(int headerRowColor) {
		this.headerRowColor = headerRowColor;
	}

	public CosmosDbObject getRecordObject() {
		return recordObject;
	}
}
