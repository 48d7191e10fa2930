package cosmos.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cosmos.android.CosmosUtils;
import cosmos.android.dataacess.CosmosList;
import cosmos.android.dataacess.CosmosNativeObject;
import cosmos.android.scrim.SysParams;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CosmosChart extends View {
	
    /** Cores padrao das sequencias, usadas em ordem */
   public static final int[] DEFAULT_COLORS =
   {
		 0xFFFF8888, 0xFF88FF88, 0xFF8888FF, 0xFFFFFF88,
		 0xFF88FFFF, 0xFFFF88FF, 0xFFFFAA88, 0xFFAAFF88,
		 0xFFAA88FF, 0xFFFF88AA, 0xFF88FFAA, 0xFF88AAFF,
   };
   
   /**
    * A height for setHeight, not a chart type, though it shares the value 0 with CHART_LINE.
    */
   public static final int CHART_HEIGHT_AUTO = 0;
   
   public static final int CHART_LINE = 0;
   public static final int CHART_BAR = 1;
   public static final int CHART_PIE = 2;
   public static final int CHART_BUTTONS = 3;
   
   private String title = null;
   private int chartType = CHART_LINE;
   // Copied on each change, so a redraw iterates a stable list while values are added or cleared.
   private List<ChartValues> mData  = new CopyOnWriteArrayList<>();
   private Paint            mPaint = new Paint();
   private Double maxValue = null;
   private Double minValue = null;
   private float  minLimitY = 0;
   private float  maxLimitY = 10;
   private double mRangeYRatio = 0D;
   private double mRangeXRatio = 0D;
   private int mSelectedIndex = -1;

   private Bitmap mFullImage;
   private Canvas mCanvas;
   private ChartPainter painter = null;
   private float mGridSize = 1;
   /**
    * In dp; painters multiply it by density.
    */
   private final float mStrokeWidth = 3f;
   private String[] xValues = null;
   /**
    * In dp; the bar painter multiplies it by density.
    */
   public float barGroupSpacing = 5;
   private int mDecimalPlaces = 0;
   private boolean mAutoResize = false;
   
   // CONSTANTES COS
   private final int mAxisColor = 0xFF444444;
   private int mGridColor = 0xFFCCCCCC;
   private int mDotRadius = 4;
   private boolean mUseDips = false;
   private boolean mAutoRange = true; // True == calculate maximum and minimum values

   public CosmosChart(Context context) {
       this(context, null);
   }

   public CosmosChart(Context context, AttributeSet attr) {
       this(context, attr, 0);
   }

   public CosmosChart(Context context, AttributeSet attr, int defaultStyle) {
       super(context, attr, defaultStyle);
       
       setChartType(CHART_LINE);
   }

    public String getTitle()
    {
    	return title;
    }
    
    public void setTitle(String title)
    {
    	this.title = title;
    }
    
    public int getChartType()
    {
    	return chartType;
    }
    
    /**
     * The height is in dp. CHART_HEIGHT_AUTO switches to auto-resize and asks the painter for the
     * height instead. Once set, auto-resize is never turned off by this class.
     */
    public void setHeight(int height)
    {
    	final CosmosChart chart = this;
    	
        if (height == CHART_HEIGHT_AUTO)
        {
        	mAutoResize = true;
        	autoResize();
        	return;
        }
    	// Transforma em pixels a altura desejada
        height = (int) (height * getResources().getDisplayMetrics().density);
        final int heightPx = height;
        
        // Layout params are changed on the UI thread, and a new layout is requested only when the
        // height actually differs.
        FormControl.runOnUiThread(new Runnable()
        {
			@Override
			public void run()
			{
		    	ViewGroup.LayoutParams layout = chart.getLayoutParams();
		    	if (layout.height != heightPx)
		    	{
		    		layout.height = heightPx;
			    	chart.setLayoutParams(layout);
			    	chart.invalidate();
		    	}				
			}
        });
    }

    /**
     * Define todos os valores de uma vez
     * @param columnInRows - informa se o chart deve ser montado por colunas (default) ou linhas (columnInRows = true)
     * @param hasHeader - indica se o CosmosList disponivel possui cabecalho
     * @param seqArray - o array no formato {[Y1, Y2, Y3...], [Y1, Y2, ...], ....}
     */
    public void setData(boolean columnInRows, boolean hasHeader, CosmosList seqArray)
    {
    	// Clearing first makes repeated calls replace the data. With hasHeader, row 0 gives the X
    	// labels and is skipped as data. Each row must be a CosmosNativeObject wrapping a
    	// CosmosList, or the casts throw.
    	clear();
    	// Verifica preconditons
    	if (seqArray == null)
    		return;
    	int count = seqArray.getSize();
    	if (count == 0)
    		return;
    	for (int i = hasHeader ? 1 : 0; i < count; i++)
    	{
    		CosmosList sequence = (CosmosList) ((CosmosNativeObject) seqArray.get(i).getAsObject()).getNativeObject();
    		addValues(columnInRows, sequence);
    	}
    	
    	if (hasHeader)
    	{
    		CosmosList header = (CosmosList) ((CosmosNativeObject) seqArray.get(0).getAsObject()).getNativeObject();
    		setXValues(header);
    	}
    }
    
    public void setChartType(int chartType)
    {
    	this.chartType = chartType;
    	if (chartType == CHART_LINE)
    	{
    		painter = new LineChartPainter();
    	}
    	else if (chartType == CHART_BAR)
    	{
    		painter = new BarChartPainter();
    	}
    	else if (chartType == CHART_PIE)
    	{
    		// Pie has no painter, so onDraw draws nothing and autoResize does nothing.
    		painter = null;
    	}
    	else if (chartType == CHART_BUTTONS)
    	{
    		painter = new ButtonChartPainter();
    		// Button charts turn on auto-resize, and choosing another type later does not turn it
    		// off.
    		mAutoResize = true;
    	}
    	else
    	{
    		painter = null;
    	}    	
    }
    
    public boolean isUsingDips()
    {
    	return mUseDips;
    }
    
    public void setUsingDips(boolean value)
    {
    	mUseDips = value;
    }
        
    public void clear()
    {
    	// Grid step and decimal places keep their last values until the next range adjustment.
    	// postInvalidate lets this run off the UI thread.
    	while (mData.size() > 0)
    	{
    		mData.remove(0);
    	}
    	xValues = null;
    	// Sets default values
    	maxValue = null;
    	minValue = null;
    	minLimitY = 0;
    	maxLimitY = 10;
    	mRangeYRatio = 0D;
    	mRangeXRatio = 0D;
    	postInvalidate();
    }
    
    /**
     * Define o label de uma sequencia
     * @param seq - zero based index de uma sequencia
     * @param label - o label a ser definido
     */
    public void setSeqLabel(int seq, String label)
    {
    	if (seq < mData.size())
    		mData.get(seq).setLabel(label);
    }
    
    public String getSeqLabel(int seq)
    {
    	if (seq >= mData.size())
    		return "";
    	return mData.get(seq).getLabel();
    }

    /**
     * Define valor eixo X
     * @param index zero-based
     * @param value
     */
    public void setXValue(int index, String value)
    {
    	if (xValues == null)
    	{
    		// Gaps before index are filled with empty labels. Example: index 3 on no array gives
    		// ["", "", "", value]; index 5 on a 2-item array keeps both items and blanks 2 to 4.
    		xValues = new String[index + 1];
    		// Forca "buracos" com valores em blanco (fica + formoso q pular um label e deixar um X maior)
    		for (int i = 0; i < index; i++)
    			xValues[i] = "";
    	}
    	else if (index >= xValues.length)
    	{
    		String[] newValues = new String[index + 1];
    		
    		for (int i = 0; i < index; i++)
    		{
    			if (i < xValues.length)
    				newValues[i] = xValues[i];
    			else
    				newValues[i] = "";
    		}
    		xValues = newValues;
    	}
    	xValues[index] = value;
    }
    
    /**
     * Recupera a quantidade de sequencias 
     * @return
     */
    public int getSequenceCount()
    {
    	return mData.size();
    }
    

    private void checkMinMax( Double minVal, Double maxVal )
    {
        // While minValue is null, every call replaces both bounds, even with null. After that,
        // only non-null values can widen the bounds, never narrow them, so after clear() the first
        // sequence sets the range.
        if( minValue == null )
        {
            minValue = minVal;
            maxValue = maxVal;
        }
        else
        {
            if( minVal != null && minVal < minValue ) minValue = minVal;
            if( maxVal != null && maxVal > maxValue ) maxValue = maxVal;
        }
    }
    

    /**
     * Inclui valores na chart
     * @param values ChartValues de uma sequencia, que tambem inclui as caracteristicas do plot do valor
     */
    public void addValues(ChartValues values)
    {
        // The range is updated before autoResize and the redraw, so both see the new limits.
        mData.add(values);
        checkMinMax(values.getMinValue(),values.getMaxValue());
        if (mAutoRange)
        	adjustToRange();
        autoResize();
        postInvalidate();
    }
    
    /**
     * Ajusta o range do eixo Y para a maxima e a minima das series
     */
    private void adjustToRange()
    {
    	float sizeLimitY = 1;
    	if (maxValue != null && minValue != null)
    	{
    		int type = getChartType();

           float amplitude = 0;
            switch (type)
            {
				case CosmosChart.CHART_LINE:
	            	amplitude = maxValue.floatValue() - minValue.floatValue();
	                // Line charts pad 5% of the data span on each side. Example: values from 10 to
	                // 110 give limits 5 and 115.
	                // Equal values pad by 5% of 1, so the limits still differ.
	                if (amplitude == 0)
	                	amplitude = 1;
	                minLimitY = minValue.floatValue() - amplitude * 0.05f;
	                maxLimitY = maxValue.floatValue() + amplitude * 0.05f;
					break;
				case CosmosChart.CHART_BAR:
					// With all values positive the Y axis starts at zero and only the top is
					// padded. Example: maximum 200 gives limits 0 and 210.
					if (maxValue > 0 && minValue > 0) // ambos valores positivos, default 0 low.limit
					{
						amplitude = maxValue.floatValue();
						minLimitY = 0;
		            	maxLimitY = maxValue.floatValue() + amplitude * 0.05f;
					}
					else if (maxValue < 0 && minValue < 0) // ambos valores negativos, default 0 upp.limit
					{
						// All negative is the mirror case: the axis ends at zero and only the
						// bottom is padded, by 5% of the minimum's magnitude.
						amplitude = 0 - minValue.floatValue();
						minLimitY = minValue.floatValue() - amplitude * 0.05f;
		                maxLimitY = 0;
					}
					else // valores mistos, calcula amplitude completa e define limites
					{
						amplitude = maxValue.floatValue() - minValue.floatValue();
						minLimitY = minValue.floatValue() - amplitude * 0.05f;
		            	maxLimitY = maxValue.floatValue() + amplitude * 0.05f;
					}
					break;
				// Pie and button charts keep their current limits.
				case CosmosChart.CHART_PIE:
					break;
				case CosmosChart.CHART_BUTTONS:
					break;
            }
            // Ajusta gridSize
            sizeLimitY = amplitude;
            // The grid step is the power of ten at or below the amplitude, halved when that leaves
            // three or fewer lines. Example: amplitude 250 gives log10 2.39, floor 2 and step 100;
            // 250/100 = 2.5 is at most 3, so the step becomes 50 with no decimals.
            int floor = (int) Math.log10(sizeLimitY);
            mDecimalPlaces = 0;
            // Below 1 the int cast has truncated toward zero, so one more is subtracted to reach
            // the power of ten below. Example: amplitude 0.4 gives log10 -0.39, cast 0, floor -1,
            // step 0.1 and one decimal place.
            if (sizeLimitY < 1)
            {
            	floor -= 1;
            	mDecimalPlaces = (int) Math.abs(floor);
            }
            mGridSize = (float) Math.pow(10, floor);
             if (sizeLimitY / mGridSize <= 3)
             {
            	 mGridSize = (float) (mGridSize / 2);
            	 // Halving a step of 1 or less needs one more decimal place. Example: amplitude
            	 // 0.2 gives step 0.1, 0.2/0.1 = 2, so the step becomes 0.05 with two decimals.
            	 if (floor <= 0)
            		 mDecimalPlaces += 1;
             }
    	}
    	else // Retorna para defaults
    	{
    		// With no bounds known, the limits go back to 0 to 10 with step 1.
    		minLimitY = 0;
    		maxLimitY = 10;
    		mGridSize = 1;
    	} 	
    }
    
    /**
     * Inclui valores, cada valor plotado como um ponto da correspondentes no eixo X
     * @param yValues sequencia de valores, onde o primeiro correspondente ao primeiro no eixo X, segundo ao segundo, etc
     */
    public void addValues( Double[] yValues )
    {
    	ChartValues values = new ChartValues();
    	// Colors cycle, so the 13th sequence (count 12) reuses the first color.
    	int count = getSequenceCount();
    	
    	// Evita invalid array index
    	values.setColor(DEFAULT_COLORS[count % DEFAULT_COLORS.length]);
    	
    	values.setValues(yValues);
        addValues(values);
    }
    
    /**
     * Define os valores de um serie a partir um array de valores
     * @param values sequencia de valores, onde o primeiro correspondente ao primeiro no eixo X, segundo ao segundo, etc
     */
    public void addValues(CosmosList values)
    {
    	addValues(false, values);
    }
    
    /**
     * Inclui os valores de um serie a partir um array de pontos sendo cada um uma coluna
     * @param columnInRows - informa se o chart deve ser montado por colunas (default) ou linhas (columnInRows = true)
     * @param values sequencia de valores, onde o primeiro correspondente ao primeiro no eixo X, segundo ao segundo, etc
     */
    public void addValues(boolean columnInRows, CosmosList values)
    {
    	ChartValues chValues = new ChartValues();
    	int count = getSequenceCount();
    	
    	// Evita invalid array index
    	chValues.setColor(DEFAULT_COLORS[count % DEFAULT_COLORS.length]);

    	chValues.setValues(columnInRows, values);
        addValues(chValues);
    }

    public double getRangeYRatio() {
        return mRangeYRatio;
    }

    public void setRangeYRatio(double aRatio) {
        mRangeYRatio = aRatio;
    }

    public double getRangeXRatio() {
        return mRangeXRatio;
    }

    public void setRangeXRatio(double aRatio) {
        mRangeXRatio = aRatio;
    }

    /**
     * Recupera o maior numero de valores entre todas as sequencias
     * @return
     */
    public int getMaxValuesSize()
    {
    	int max = 0;
    	for (ChartValues valores : mData)
    	{
    		int size = valores.getSize();
    		if (size > max)
    			max = size;
    	}
    	return max;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
    	// Read once, so the null check and the call use the same painter even if setChartType runs
    	// in between.
    	ChartPainter chartPainter = painter;
    	if (chartPainter != null)
    		chartPainter.paint(canvas);
    }
    
   /** Classe para desenhar o chart */
abstract class BaseChartPainter implements ChartPainter
{
	   Path path = new Path();
	   Region region = new Region();
	   // Simulates the scrim density to calc pixels
	   float density = getResources().getDisplayMetrics().density;
	   // Numeric formatter to be used when needed
	   NumberFormat formatter = NumberFormat.getInstance();
	   
	   @Override
	   public float getDesiredHeight()
	   {
		   return 0;
	   }
	   
	   public float getLegendWidth(Paint paint)
	   {
	       // Icon 10dp, gap 3dp, widest label and 5dp padding. Example: density 2 and a 60 px
	       // label give 60 + 20 + 6 + 10 = 96. The result is 0 when no label has width, and
	       // paintLegend then draws nothing.
	       float dimens = 10 * density; // this gives the label text (10sp) 
	       // Gap entre valores e label do legend
	       float innerInc = 3 * density;
	       float max = getMaxLabelWidth(paint);
	       if (max == 0)
	    	   return 0;
	       // O retorno final contempla o icone, um distancia visual de 1/2 icone apos legend e
	       // depois o gap de padding geral que entra em cima de tudo (5dp)
	       return (max + dimens + innerInc) + 5 * density;
	   }
	
	   public float getLegendHeight(Paint paint)
	   {
	       // Slots separados entre si por um innerInc
	       float dimens = 10 * density;
	       float innerInc = 3 * density;
	       int heightCount = mData.size();
	       // Example: 3 sequences at density 1 give 3 * 10 + 2 * 3 = 36.
	       return heightCount > 0 ? heightCount * (dimens) + (heightCount - 1) * innerInc : 0;
	   }
	   
	   public float getMaxLabelWidth(Paint paint)
	   {
	       float labelLen = 0;
	       float max = 0;
	       for (ChartValues valores : mData)
	       {
	            labelLen = paint.measureText(valores.getLabel());
	            if (labelLen > max)
	                 max = labelLen;
	       }
	       return max;
	   }
	   
	   /**
	    * Pinta o icone do Legend (to be overriden)
	    * @param values
	    * @param x
	    * @param y
	    * @param width
	    * @param height
	    */
	   public void paintLegendIcon(ChartValues values, float x, float y, float width, float height)
	   {
	       float thick = mStrokeWidth * density;
	       int color = values.getColor();
	       int shadowColor = changeColorBrightness(color, 0.50f);
	       mPaint.setStyle(Paint.Style.FILL);
	       mPaint.setColor(shadowColor);
	       mCanvas.drawRect(x, y, x + width, y + height, mPaint);
	       mPaint.setColor(color);
	       mCanvas.drawRect(x + thick, y + thick, x + width - thick, y + height - thick, mPaint);

	   }
	   
	   /**
	    * Monta o legend baseado nos info dos ChartValues
	    * @param x - coordenada x aonde comeca a desenhar o Legend (em uma nova camada)
	    * @param y - coordenada y aonde comeca a desenhar o Legend (em uma nova camada)
	    * @param width - largura disponivel para o legend
	    * @param height - altura disponivel para o Legend
	    */
	   public void paintLegend(float x, float y, float width, float height)
	   {
		   // Sem largura disponivel nao desenha o legend
		   if (width == 0)
			   return;
		   // Slots separados entre si por um innerInc
	       float dimens = 10 * density;
	       float innerInc = 3 * density;
	       float increm = dimens + innerInc;

	       mPaint.reset();
	       mPaint.setColor(0xFFFFFFFF);
	       mPaint.setStyle(Paint.Style.FILL);
	       mCanvas.drawRect(x, y, x + width, y + height, mPaint);

	       mPaint.reset();
	       float yy = y;

	       for (ChartValues valores : mData)
	       {
	            // Desenha os icones do Legend
	    	    paintLegendIcon(valores, x, yy, dimens, dimens);
	           yy = yy + increm;
	       }
	       // Agora desenha os labels
	       mPaint.reset();
	       mPaint.setColor(0xFF000000);
	       mPaint.setTextSize(dimens);
	       mPaint.setTextAlign(Paint.Align.LEFT);
	       mPaint.setAntiAlias(true);
	       // The first label's baseline is at the bottom of the first icon, and labels step down
	       // with the same spacing as the icons.
	       yy = y + dimens;
	       for (ChartValues valores : mData)
	       {
	           mCanvas.drawText(valores.getLabel(), x + dimens + innerInc, yy, mPaint);
	           yy = yy + dimens + innerInc;
	       }
	   }
	
	   protected int changeColorBrightness(int color, float fraction)
	    {
	        // Scales the red, green and blue channels by fraction and keeps alpha. Example:
	        // 0xFFFF8888 at 0.5 gives 0xFF7F4444. The alpha shift is arithmetic, so an opaque
	        // color gives -1 here, and the shift by 24 below restores 0xFF000000.
	        int dia = (0x00FF0000 & color) >> 16;
	        int dir = (0x0000FF00 & color) >> 8;
	        int teqi = (0x000000FF & color) >> 0;
	        int alpha = (0xFF000000 & color) >> 24;
	        dia *= fraction;
	        dir *= fraction;
	        teqi *= fraction;
	        // These caps only matter for fractions above 1.
	        dia = Math.min(dia, 255);
	        dir = Math.min(dir, 255);
	        teqi = Math.min(teqi, 255);
	        alpha <<= 24;
	        dia <<= 16;
	        dir <<= 8;
	        return alpha | dia | dir | teqi;
	    }
	    
	    public float getMaxYLabelWidth()
	    {
	        // Loop para pegar o maximo label do verticalAxis
	    	float maxWidth = 0;
	    	float yy = 0;
	    	formatter.setMaximumFractionDigits(mDecimalPlaces);
	    	formatter.setMinimumFractionDigits(mDecimalPlaces);

	    	// The first grid line is one step above minLimitY rounded toward zero to a multiple of
	    	// mGridSize, and lines stop before maxLimitY. Example: limit 5 and step 20 give a
	    	// first line at 20; limit -7 and step 5 give -7 - (-2) + 5 = 0, because Java's % keeps
	    	// the sign of the dividend. This loop mirrors the grid loops in paint, so the widest
	    	// label measured is one that gets drawn.
	    	for (yy = minLimitY 
	        		- (minLimitY % mGridSize) + mGridSize; 
	        		yy < maxLimitY; 
	        		yy += mGridSize) 
	        {
	    		// The width depends on mPaint's current text size, so callers set the label text
	    		// size before calling this.
	    		float width = mPaint.measureText(formatter.format(yy));
	    		if (width > maxWidth)
	    			maxWidth = width;
	        }
	        maxWidth += 5 * density;
	        
	        return maxWidth;
	    }

	@Override
	public abstract void paint(Canvas canvas);
	   
}   

class LineChartPainter extends BaseChartPainter
{
    /**
     * Draws the segment twice: a darker line at the full stroke width, then the series color at
     * half width on top, which gives an outline. The stroke width is restored, and the paint ends
     * with its original color.
     */
    private void drawLine(float startX, float startY, float stopX, float stopY, Paint paint)
    {
        int colorAtual = paint.getColor();
        int colorSombra = changeColorBrightness(colorAtual, 0.5f);
        float tamBarra = paint.getStrokeWidth();

        paint.setColor(colorSombra);
        paint.setStrokeWidth(tamBarra);
        mCanvas.drawLine(startX, startY, stopX, stopY, paint);

        // Agora a cor da barra propriamente dita
        paint.setColor(colorAtual);
        paint.setStrokeWidth(tamBarra / 2);
        mCanvas.drawLine(startX, startY, stopX, stopY, paint);

        paint.setStrokeWidth(tamBarra);
    }

	
	@Override
	public void paintLegendIcon(ChartValues values, float x, float y, float width, float height)
	{
		   // Prepara primeiro a linha
	       mPaint.setAntiAlias(true);
	       mPaint.setColor(values.getColor());
	       mPaint.setStrokeWidth(2 * density);
	       // The legend icon for a line is a diagonal from bottom-left to top-right with a dot at
	       // its center.
	       drawLine(x, y + height, x + width, y, mPaint);
	       // Agora o bolinha
	       float raioBola = getStrokeWidth() * 1f;
	       mPaint.setColor(0xFF000000);
	       mCanvas.drawCircle(x + (width / 2), y + (height / 2), raioBola, mPaint);
	       mPaint.setColor(0xFFFFFFFF);
	       mCanvas.drawCircle(x + (width / 2), y + (height / 2), raioBola / 2, mPaint);
	}
	
	@Override
	public void paint(Canvas canvas)
	{
	   // The bitmap takes the view size when it is created. onSizeChanged drops it, so the next
	   // paint makes one at the new size.
	   if (mFullImage == null){
	       mFullImage = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	       mCanvas = new Canvas(mFullImage);
	   }
	    
	    int margin = 10;
	    int labelSize = 10;
	    // 0xAARRGGBB
	    mCanvas.drawColor(0xFFFFFFFF);

        // calcula a area necessaria para desenhar o chart
        mPaint.reset();
        mPaint.setColor(0xFF000000);
        mPaint.setTextSize(labelSize * density);
        float legendWidth = getLegendWidth(mPaint);

        float legendHeight = getLegendHeight(mPaint);
        
        // Calcula a altura do texto e altura do chart
        mPaint.reset();
        float xLabelHeight = 0;
        if (xValues != null)
        	xLabelHeight = 2 + labelSize * density;
        
        float calcHeight = (getHeight() - (margin) - (margin) - xLabelHeight);
        float calcWidth = (getWidth() - margin * 2 - legendWidth);
        float maxLimY = getMaxLimY();
        float minLimY = getMinLimY(); 
        // n values make n-1 intervals, with the first value on the Y axis.
        float numXpoints = getMaxValuesSize() - 1; // -1 pois primeiro ponto corresponde a origem (ou inicio do eixo)
        
        // With one value or none, 10 intervals are assumed, so a lone point sits on the axis and
        // nothing divides by zero.
        if (numXpoints <= 0)
        {
        	// Evita erro de division por zero e em seguida (por gap) ja desenha algo
        	// No caso um grafico de 1 ponto
        	numXpoints = 10;
        }
        // Comeca pelo grid
        mPaint.reset();
        mPaint.setColor(mGridColor);
        mPaint.setStrokeWidth(density);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(labelSize * density);
        mPaint.setTextAlign(Paint.Align.RIGHT);

    	formatter.setMaximumFractionDigits(mDecimalPlaces);
    	formatter.setMinimumFractionDigits(mDecimalPlaces);
    	float maxYLabelWidth = getMaxYLabelWidth();

        float yy = 0;
        float xx = 0;
        float relaValor = 0;
        float relaXValor = 0;
        // The Y labels sit left of the plot, so the plot loses their width.
        calcWidth = calcWidth - maxYLabelWidth;
        for (yy = minLimitY 
        		- (minLimitY % mGridSize) + mGridSize; 
        		yy < maxLimitY; 
        		yy += mGridSize)
        {
            // Linear map from value to pixel, upward from the X axis. Example: height 300, margin
            // 10, no X labels and limits 0 to 100 give calcHeight 280, so value 50 lands at 290 -
            // 140 = 150.
            float posY = (getHeight() - margin - xLabelHeight) - ((yy - minLimY)/(maxLimY - minLimY)) * calcHeight;
            mPaint.setColor(mGridColor);
            mCanvas.drawLine(margin + legendWidth + maxYLabelWidth, posY, getWidth() - margin, posY, mPaint);
            mPaint.setColor(0xFF000000);
            mCanvas.drawText(formatter.format(yy), margin + legendWidth + maxYLabelWidth - 2, posY + mPaint.getTextSize()/2, mPaint);
        }

        // Agora os eixos
        mPaint.reset();
        mPaint.setColor(mAxisColor);
        mPaint.setStrokeWidth(2 * density);
        mPaint.setAntiAlias(true);
        mCanvas.drawLine(margin + legendWidth + maxYLabelWidth, (getHeight() - margin - xLabelHeight), getWidth() - margin, (getHeight() - margin - xLabelHeight), mPaint);
        mCanvas.drawLine(margin + legendWidth + maxYLabelWidth, (getHeight() - margin - xLabelHeight), margin + legendWidth + maxYLabelWidth, margin, mPaint);

        
        // Agora os labels verticais (eixo X)
        yy = getHeight() + 2 - margin;
        mPaint.reset();
        mPaint.setColor(0xFF000000);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(labelSize * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        int contaX = 0;
        if (xValues != null)
		   	for (String label : xValues)
	    	{
	    		// Labels use the same X positions as the points; any label past the last interval
	    		// is dropped.
	    		if (contaX > numXpoints)
	    			break;
	    		mCanvas.drawText(label, margin + legendWidth + maxYLabelWidth + ( (float)contaX - 0) / (numXpoints - 0) * (calcWidth), yy, mPaint);
	    		contaX++;
	    	}
        
        
        // Agora vamos as sequencias (linhas propriamente ditas)
        mPaint.reset();
        mPaint.setAntiAlias(true);

        for (ChartValues valores : mData)
        {
           mPaint.setColor(valores.getColor());
           mPaint.setStrokeWidth(getStrokeWidth() * density);
           float oldX = 0;
           float oldY = 0;
           int numX = 0;
           // Valor anterior: se nulo, a linha recomeca no ponto atual
           Double valorAnterior = null;
           for (Double valor: valores.getSequence())
           {
        	   if (valor != null)
        	   {
		           relaValor = (valor.floatValue() - minLimY)/(maxLimY - minLimY);
		           relaXValor = ((float)numX - 0) / (numXpoints - 0);
		           // A null value ends the segment, and the next non-null value only sets a new
		           // start point. numX still advances on nulls, so later points keep their X
		           // position.
		           if (valorAnterior == null)
		           {
		        	   	oldX = margin + legendWidth + maxYLabelWidth + relaXValor * (calcWidth);
			            oldY = (getHeight() - margin - xLabelHeight) - (relaValor * calcHeight);
		           }
		           else
		           {
		        	   xx = margin + legendWidth + maxYLabelWidth + relaXValor * (calcWidth);
			           yy = (getHeight() - margin - xLabelHeight) - (relaValor * calcHeight);
			           drawLine(oldX, oldY, xx, yy, mPaint);
			           oldX = xx;
			           oldY = yy;
		           }
        	   }
        	   numX++;
        	   valorAnterior = valor;
            }
         }

        // Agora desenha os pontos em cima da linha
        for (ChartValues valores : mData)
        {
           // Dots are drawn in a second pass, so no line of a later sequence covers them.
           mPaint.setColor(valores.getColor());
           mPaint.setStrokeWidth(getStrokeWidth() * density);
           mPaint.setStrokeCap(Paint.Cap.ROUND);// arredonda os pontos da linha
           int numX = 0;
           for (Double valor: valores.getSequence())
           {
        	   if (valor != null)
        	   {
		           relaValor = (valor.floatValue() - minLimY)/(maxLimY - minLimY);
		           relaXValor = ((float)numX - 0) / (numXpoints - 0);
		           xx = margin + legendWidth + maxYLabelWidth + relaXValor * (calcWidth);
		           yy = (getHeight() - margin - xLabelHeight) - (relaValor * calcHeight);
		           // mDotRadius is used in pixels, not scaled by density.
		           float raioBola = mDotRadius;
		           // Bolinha com contorno preto e interior branco:
		           mPaint.setColor(0xFF000000);
		           mCanvas.drawCircle(xx, yy, raioBola, mPaint);
		           mPaint.setColor(0xFFFFFFFF);
		           mCanvas.drawCircle(xx, yy, raioBola / 2, mPaint);
		           // Prepara area para clique
		           path.reset();
		           path.addCircle(xx, yy, raioBola * 2, Path.Direction.CW);
		           region.set((int)(xx - (raioBola * 2)), (int)(yy - (raioBola * 2)), (int)(xx + (raioBola * 2)), (int)(yy + (raioBola * 2)));
        	   }
		           numX++;
            }
         }
        	
		// The legend is painted last, over the left area reserved by legendWidth.
		paintLegend(margin, margin, legendWidth, legendHeight);
	
	    // Everything is composed on mFullImage first and copied to the view canvas in one call.
	    canvas.drawBitmap(mFullImage, 0, 0, null);		
	}
}

   /** Classe para desenhar o chart */
class BarChartPainter extends BaseChartPainter
{
	
    /**
     * x is the bar center and y the baseline. A positive height grows upward and a negative one
     * downward. The darker full rectangle is drawn first, then the series color inset by thick.
     */
    private void drawBar(float x, float y, float width, float height, Paint paint)
    {
        int colorAtual = paint.getColor();
        int colorSombra = changeColorBrightness(colorAtual, 0.5f);
        float thick = getStrokeWidth() * density;
        
        // Desenha a largura e altura dando uma "sombreada"
        if (width < 4 * thick)
        {
            // The inset is capped at a quarter of the width, so the inner bar keeps at least half
            // of it. Example: width 10 and thick 6 give thick 2.5 and an inner bar 5 wide.
            thick = width / 4;
        }

        paint.setColor(colorSombra);
        if (height > 0)
        {
            mCanvas.drawRect(x - (width / 2), y - height, x + (width / 2), y, paint);
        }
        else
        {
            mCanvas.drawRect(x - (width / 2), y, x + (width / 2), y - height, paint);
       }
        // Agora a cor da barra propriamente dita
        paint.setColor(colorAtual);
        if (height > 0)
        {
            mCanvas.drawRect(x + thick - (width / 2),
                              y + thick - height,
                              x + (width / 2) - thick,
                              y,
                              paint);
        }
        else
        {
            mCanvas.drawRect(x + thick - (width / 2),
                              y,
                              x + (width / 2) - thick,
                              y - height - thick,
                              paint);
        }
    }
	
	
	@Override
	public void paint(Canvas canvas)
	{
	   if (mFullImage == null){
	       mFullImage = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	       mCanvas = new Canvas(mFullImage);
	   }
	    
	    int margin = 10;
	    int labelSize = 10;

	    // 0xAARRGGBB
	    mCanvas.drawColor(0xFFFFFFFF);

        // calcula a area necessaria para desenhar o chart
        mPaint.reset();
        mPaint.setColor(0xFF000000);
        mPaint.setTextSize(labelSize * density);
        float legendWidth = getLegendWidth(mPaint);
        float legendHeight = getLegendHeight(mPaint);
        // Calcula a altura do texto e altura do chart
        mPaint.reset();
        float xLabelHeight = 0;
        if (xValues != null)
        	xLabelHeight = 2 + labelSize * density;
        
        float calcHeight = (getHeight() - (margin) - (margin) - xLabelHeight);
        float calcWidth = (getWidth() - margin - margin - legendWidth);
        int maxSequence = getMaxValuesSize(); // para numeros de barras (e distribuicao dos labels)
        int numGroups = mData.size(); // numew de sequencias - para calcular o gap entre barras
        float maxLimY = getMaxLimY();
        float minLimY = getMinLimY();
        
        // For all-positive limits the local baseline becomes zero. The grid loop below still reads
        // minLimitY and maxLimitY directly.
        if (minLimY > 0 && maxLimY > 0)
        {
        	 minLimY = 0;
        }
        else if (minLimY < 0)
        {
        	if (maxLimY < 0)
        	{
        	}
        	else if (maxLimY == 0)
        	{
        	}
        }

        float numXpoints = getMaxValuesSize() - 1; // -1 pois primeiro ponto corresponde a origem (ou inicio do eixo)
        
        if (numXpoints <= 0)
        {
        	// Evita erro de division por zero e em seguida (por gap) ja desenha algo
        	// No caso um grafico de 1 ponto
        	numXpoints = 10;
        }
        // Comeca pelo grid
        mPaint.reset();
        mPaint.setColor(mGridColor);
        mPaint.setStrokeWidth(density);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(labelSize * density);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        
    	formatter.setMaximumFractionDigits(mDecimalPlaces);
    	formatter.setMinimumFractionDigits(mDecimalPlaces);
    	float maxYLabelWidth = getMaxYLabelWidth();
        
        float yy = 0;
        float xx = 0;
        float relaValor = 0;
        calcWidth = calcWidth - maxYLabelWidth;
        for (yy = minLimitY 
        		 - (minLimitY % mGridSize) + mGridSize; 
        		yy < maxLimitY; 
        		yy += mGridSize)
        {
        	float posY = (getHeight() - margin - xLabelHeight) - ((yy - minLimY)/(maxLimY - minLimY)) * calcHeight;
            mPaint.setColor(mGridColor);
            mCanvas.drawLine(margin + legendWidth + maxYLabelWidth, posY, getWidth() - margin, posY, mPaint);
            mPaint.setColor(0xFF000000);
            mCanvas.drawText(formatter.format(yy), margin + legendWidth + maxYLabelWidth - 2, posY + mPaint.getTextSize()/2, mPaint);
        }

        // Agora os eixos
        mPaint.reset();
        mPaint.setColor(mAxisColor);
        mPaint.setStrokeWidth(2 * density);
        mPaint.setAntiAlias(true);
        mCanvas.drawLine(margin + legendWidth + maxYLabelWidth, (getHeight() - margin - xLabelHeight), getWidth() - margin, (getHeight() - margin - xLabelHeight), mPaint);
        mCanvas.drawLine(margin + legendWidth + maxYLabelWidth, (getHeight() - margin - xLabelHeight), margin + legendWidth + maxYLabelWidth, margin, mPaint);

        // Gap entre barras do mesma valor
        float spacer = 2f * density;
        float spaceBetweenItemX = (barGroupSpacing * density);
        // Each X value gets a slot of calcWidth/maxSequence. The slot loses the group spacing and
        // the gaps between bars, and the rest is shared by the sequences. Example: calcWidth 400,
        // 4 values, 2 sequences and density 1 give a slot of 100 and bars of (100 - 5 - 2)/2 =
        // 46.5. With no sequences both divisors are zero; float division gives Infinity or NaN
        // instead of throwing, and no bar is drawn.
        float xBarWidth = (
        		(calcWidth / maxSequence) 
        		- spaceBetweenItemX 
        		- ((numGroups - 1) * spacer)) 
        		/ numGroups;
        // Agora os labels do eixo X
        yy = getHeight() + 2 - margin;
        mPaint.reset();
        mPaint.setColor(0xFF000000);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(labelSize * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        int labelIdx = 0;
	    if (xValues != null)
	       for (String label : xValues)
	       {
	    		if (labelIdx > numXpoints)
	    			break;
	            // Bar labels are centered in their slots, while line chart labels sit on the
	            // interval ends.
	            mCanvas.drawText(label, 
	            		margin + legendWidth + maxYLabelWidth + (calcWidth/maxSequence/2) 
	            		+ labelIdx * (calcWidth/maxSequence), 
	            		yy, 
	            		mPaint);
	            labelIdx++;
	        }
        
        // Marcas verticais (minTicks)
        float yyy = 0;
        if (xValues != null)
        {
	        mPaint.reset();
	        mPaint.setColor(0xFF000000);
	        mPaint.setStrokeWidth(1 * density);
	        // Agora desenha os mini ticks do eixo X
	        for (int idx = 1; idx <= numXpoints; idx++ )
	        {
	            // Ticks mark the slot boundaries and are drawn 5dp upward from the label baseline
	            // held in yy.
	            yyy = margin + legendWidth + maxYLabelWidth + idx * (calcWidth/maxSequence);
	            mCanvas.drawLine(yyy, yy, yyy, yy - 5 * density, mPaint);
	        }
        }
        
        

        // Agora as barras propriamente ditas
        mPaint.reset();
        mPaint.setAntiAlias(true);
        int contaGrupo = 0;
        for (ChartValues valores : mData)
        {
           mPaint.setColor(valores.getColor());
           mPaint.setStrokeWidth(getStrokeWidth() * density);
           int cont = 0;
           for (Double valor: valores.getSequence())
           {
        	   if (valor != null)
        	   {
			            // Bar height is measured from zero, not from minLimY, and drawn from the zero
			            // line, which is the X axis when the limits start at zero. Example: limits 0
			            // to 210, calcHeight 280 and value 105 give a bar of 140 px.
			            relaValor = valor.floatValue() / (maxLimY - minLimY);
			          // xx is the bar center: slot start, then the group spacing, then the width
			          // of earlier sequences' bars with their gaps, then half a bar.
			          xx = (cont * (calcWidth/maxSequence)) + spaceBetweenItemX 
			       		   + margin + legendWidth + maxYLabelWidth 
			       		   + contaGrupo * (xBarWidth + spacer) + xBarWidth / 2;
			           drawBar(xx,
			        		   (getHeight() - margin - xLabelHeight) - ((0 - minLimY) / (maxLimY - minLimY)) * calcHeight,
			        			xBarWidth,
			        			relaValor * calcHeight, 
			        			mPaint);
       		   }
               cont ++;
           }
           contaGrupo++;
        }
		paintLegend(margin, margin, legendWidth, legendHeight);
	    canvas.drawBitmap(mFullImage, 0, 0, null);		
	}
}

class ButtonChartPainter extends BaseChartPainter
{
	   /**
	    * These sizes are pixels, fixed from the density when the painter is created.
	    */
	   private final float lineWidth	= 1 * density;
	   private final float textHeight	= 10 * density;
	   private final float titleHeight	= 12 * density;
	   private final float xSpace		= 5 * density;
	   private final float ySpace		= 5 * density;
	   
	   /**
	    * Returns pixels, which autoResize converts to dp. The title block counts only for a
	    * non-empty title, each sequence adds one row of buttons, and a bottom strip holds the X
	    * labels.
	    */
	   @Override
	   public float getDesiredHeight()
	   {
		   // Define a altura dos grid (eixo X -> Y, com altura legenda eixo X)
		   float chartHeight = 0;
		   int seqCount = getSequenceCount();
		   
		   // Soma titulo
		   float tHeight = 0;
		   if ((getTitle() != null) && (!getTitle().isEmpty()))
		   {
			   tHeight = titleHeight + ySpace + ySpace + lineWidth;
		   }
		   chartHeight = tHeight;
		   
		   if (seqCount > 0)
		   {
	        	// Simula o paint que sera usado
	        	Paint paint = new Paint();
	            paint.setTextSize(textHeight);

			   float xLabelWidth = getMaxLabelWidth(paint);
			   
			   int buttonsPerRow = getMaxValuesSize();
			   float buttonWidth = ((getWidth() - (xLabelWidth + xSpace + xSpace)) / buttonsPerRow);
			   // Altura das linhas de botoes mais a linha da tabela
			   float buttonsHeight = (buttonWidth - xSpace + ySpace) * seqCount + ySpace + ySpace + lineWidth;
			   
			   chartHeight = chartHeight + buttonsHeight;
		   }
		   // Soma a legenda horizontal
		   chartHeight = chartHeight + (textHeight + ySpace + ySpace);
		   return chartHeight;
	   }
	   
	   private Bitmap createFileBitmap(String path) {
	        Bitmap nativeBitmap;
	        try
	        {
	            // decodeStream returns null for data it cannot decode. Any exception also gives
	            // null and is logged only in debug mode.
	            InputStream stream = CosmosUtils.openImgPath(path);
	            nativeBitmap = BitmapFactory.decodeStream(stream);
	            stream.close();
	        }
	        catch (Exception e)
	        {
	            // Erro criando a imagem
	            if (SysParams.getInstance().DebugMode)
	                Log.e("COSMOS.DEBUG", e.getClass().getName() + " carregando imagem " + path + ":" + e.getMessage());
	
	            nativeBitmap = null;
	        }
	        return nativeBitmap;
	    }
	   
	   private void paintButton(Canvas canvas, Double value, float x, float y, float width, float height)
	   {
		   // intValue truncates, so 0.9 picks the negative image, as 0 does. A null value leaves
		   // the button blank.
		   if (value == null)
			   return;
		   String gravity = value.intValue() <= 0 ? "bt_negativo.png" : "bt_positivo.png";
		   
	       try
	       {
	    	   String resourcePath = CosmosUtils.provideResourcePath( "img/" + gravity, true, true, true );
	           Bitmap source = createFileBitmap(resourcePath);
	           if( source == null ) 
	           {
	               // A missing image leaves that button blank.
	               return;
	           }
	           else 
	           {
	               canvas.drawBitmap(Bitmap.createScaledBitmap(source, (int)width, (int)height, true), x, y, mPaint);
	           }
	       }
	       catch( IOException e ){}
	   }
	   
	   @Override
	   public void paint(Canvas canvas)
	   {
	       // Any exception ends the frame before the bitmap is copied, so nothing from this paint
	       // reaches the view canvas.
	       try
	       {
	           // altura alocada para cada botao = largura alocada
	           int nLinhas = getMaxValuesSize();
	           
	           if (mFullImage == null){
	               mFullImage = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	               mCanvas = new Canvas(mFullImage);
	           }
	            
	           mCanvas.drawColor(0xFFFFFFFF);
	           
	           mPaint.reset();
	           mPaint.setTextSize(textHeight);
	        
	           float yButton = 0;
	           
	           // largura maxima dos labels
	           float xLabelWidth = getMaxLabelWidth(mPaint);
	           
	    	   		// Gaps of xSpace go between each pair of buttons and at both ends, plus one
	    	   		// more after the label column when there is one. Example: 5 buttons with
	    	   		// labels give 7 gaps; width 400, labels 50 and xSpace 5 give (400 - 50 - 35)/5
	    	   		// = 63.
	    	   		int nColumns = nLinhas + (xLabelWidth > 0 ? 2 : 1);
	    	   
	    	   float buttonWidth = ((getWidth() - xLabelWidth - xSpace * nColumns) / nLinhas);
	           float buttonHeight = buttonWidth; // quadrados x altura fixa para texto
	           
	           // Vamos para os labels (caso tenha)
	        // Agora a tabela... Primeiro a legenda verticais (label sequencias, se houver)
	           if (xLabelWidth > 0)
	        	   {
	            float blockHeight = ySpace + textHeight + ySpace + lineWidth + ySpace;

	            mPaint.reset();
	            mPaint.setColor(0xFF000000);
	            mPaint.setTextSize(textHeight);
	            mPaint.setTextAlign(Paint.Align.LEFT);
	            
	        		float yPonteiro = xSpace;
	            for (int seq = 0; seq < getSequenceCount(); seq++)
	            {
	                // Descobre o yButton do label da sequencia
	                yButton = getHeight() - blockHeight - ((ySpace + buttonHeight) * seq) - ((buttonHeight - textHeight) / 2);
	                String label = getSeqLabel(seq);
	                mCanvas.drawText(
	                		label, 
	                		yPonteiro,
	                		yButton,
	                		mPaint );
	            }
	        	   }
	        
	           // Agora a legenda horizontal
	           mPaint.reset();
	           mPaint.setColor(0xFF000000);
	           mPaint.setTextSize(textHeight);
	           mPaint.setTextAlign(Paint.Align.CENTER);
	           mPaint.setStrokeWidth(density);
	           yButton = getHeight() - (ySpace);
	           float zeroX = xSpace + xLabelWidth + (xLabelWidth > 0 ? xSpace : 0);
	           for (int indiceX = 0; indiceX < nLinhas; indiceX++)
	           {
	               // A value with no X label gets an empty one.
	               String texto = xValues != null && indiceX < xValues.length ? xValues[indiceX] : "";
	        	   mPaint.measureText(texto);
	        	   float xButton = zeroX + indiceX * (xSpace + buttonWidth) + buttonWidth/2;
	        	   mCanvas.drawText(
	            		texto, 
	            		xButton,
	            		yButton,
	            		mPaint );
	           }
	            
	        // Agora fecha a tabela
	           mPaint.reset();
	           mPaint.setColor(0xFF000000);
	           mPaint.setStrokeWidth(lineWidth);
	           yButton = getHeight() - (ySpace + ySpace + textHeight + lineWidth/2);
	          
	           mCanvas.drawLine(
	        		   zeroX, 
	        		   yButton, 
	        		   getWidth() - xSpace, 
	        		   yButton, 
	        		   mPaint);        

	           // Pinta botoes por grupo
	           for (int seq = 0; seq < getSequenceCount(); seq++)
	           {
	        	   ChartValues valores = mData.get(seq);
	        	   // Vertical usando altura total menos o ySpace de um bloco mais um quadrado (ja tem ySpace de quadrado)
	        	   yButton = getHeight() - (ySpace + ySpace + textHeight + lineWidth) - (ySpace + buttonHeight) * (seq + 1);
	
	        	   for (int indiceX = 0; indiceX < valores.getSize(); indiceX++)
	        	   {
	        		   // Descobre o xButton, radial..
	        		   float xButton = zeroX + indiceX * (xSpace + buttonWidth); 
	        		   // Pega o valor, e pinta!
	        		   Double valor = valores.getValue(indiceX);
	        		   paintButton(mCanvas, valor, xButton, yButton, buttonWidth, buttonHeight);
	        	   }
	           }        
	        	        
	           // Por last but not least, titulo! (se houver)
	           if ((getTitle() != null) && (!getTitle().isEmpty()))
	           {
	               mPaint.reset();
	               mPaint.setColor(0xFF000000);
	               mPaint.setTextSize(titleHeight);
	               mPaint.setTextAlign(Paint.Align.CENTER);
	               yButton = ySpace + titleHeight;
	               float xButton = getWidth () / 2;
	               mCanvas.drawText(getTitle(), xButton, yButton, mPaint );
	              
	               // Agora a linha para separar titulo
	               mPaint.setStrokeWidth(lineWidth);
	               yButton = ySpace + titleHeight + ySpace + lineWidth / 2;
	  	           mCanvas.drawLine(xSpace, yButton, getWidth() - xSpace, yButton, mPaint);
	           }
	            
	           canvas.drawBitmap(mFullImage, 0, 0, null);
	       }
	       catch (Exception e)
	       {
	    	   e.printStackTrace();
	       }
	   }
   }

	public float getStrokeWidth()
	{
		return mStrokeWidth;
	}

	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh)
	{
		// Ouch, ja precisa dar um reset nas imagens...
		super.onSizeChanged(w, h, oldw, oldh);
        if (mAutoResize)
        {
        	autoResize();
        }
		// Auto-resize runs first; the bitmap is then dropped because it has the old size.
		mFullImage = null;
    	mCanvas = null;
	}

	/**
	 * Retorna o limite maximo do eixo Y
	 * @return
	 */
	public float getMaxLimY()
	{
		return maxLimitY;
	}

	/**
	 * Retorna o limite minimo do eixo Y
	 * @return
	 */
	public float getMinLimY()
	{
		return minLimitY;
	}
	
	public boolean getAutoRange()
	{
		return mAutoRange;
	}
	
	public void setAutoRange(boolean autoRange)
	{
		mAutoRange = autoRange;
	}
	
	public void autoResize()
	{
		if (mAutoResize && painter != null)
		{
		   float density = getResources().getDisplayMetrics().density;
		   // The painter height is in pixels and setHeight expects dp. Example: 301 px at density
		   // 2 becomes 150 after the int cast, and setHeight turns that back into 300 px.
		   float height = painter.getDesiredHeight() / density;
		   if (height > 0)
		   {
			   setHeight((int)height);
			   postInvalidate();
		   }
		}
	}
	
	public String[] getxValues()
	{
		return xValues;
	}
	
	
	public void setXValues(CosmosList list)
	{
		// An empty list counts as no labels, which also removes the X label strip from the layout.
		if (list == null || list.getSize() == 0)
			setXValues((String[]) null);
		else
		{
			// Cria o array de String
			int count = list.getSize();
			String[] strList = new String[count];
			
			for (int i = 0; i < count; i++)
			{
				strList[i] = list.get(i).getAsString();
			}
			setXValues(strList);
		}
	}
		
	public void setXValues(String[] xValues)
	{
		this.xValues = xValues;
	}

}
