/*
 * Adds a drawing area to the component form: onCreate lets the parent build its panels first, then
 * inserts a CanvasView into panelUseful, and the clear and save methods pass straight through to
 * that view.
 */
package cosmos.android.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

public class FormCanvas extends FormComponents {
	protected CanvasView canvas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		canvas = new CanvasView(this);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 48);
		// This replaces the weight given to the constructor, so the canvas takes weight 1 of
		// panelUseful's leftover space.
		param.weight = 1;

		// Index 0 puts the canvas before the views the parent onCreate calls already placed in
		// panelUseful, such as the scroll panel.
		panelUseful.addView(canvas, 0, param);
	}
	
	public void clearCanvas() {
		canvas.clearCanvas();
	}

	public void saveCanvas(String caminhoCompleto, Bitmap.CompressFormat bitMapFormat, int qualidade) {
		canvas.saveCanvas(caminhoCompleto, bitMapFormat, qualidade);
	}
}
