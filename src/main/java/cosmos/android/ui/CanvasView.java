/*
 * A view that records finger strokes into one Path, drawn in black over a white background, and
 * can clear that path or write it to an image file.
 */
package cosmos.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Drawing surface of FormCanvas: the user draws black strokes with a finger on a white page.
 */
public class CanvasView extends View {
	private final Path path = new Path();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CanvasView(Context context) {
		super(context);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// The width is 4 density-independent pixels: on a screen with density 2 it is 8 pixels.
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
		setBackgroundColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each touch-down starts a new stroke in the same path, so earlier strokes stay
				// until clearCanvas.
				path.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				path.lineTo(x, y);
				break;
			default:
				// Other actions, such as cancel, are not handled and return false.
				return false;
		}
		invalidate();
		return true;
	}

	public void clearCanvas() {
		path.reset();
		invalidate();
	}

	/**
	 * Writes what was drawn, on white, to path; false when the file can't be written.
	 */
	public boolean saveCanvas(String fileName, Bitmap.CompressFormat format, int quality) {
		// The size is at least 1 by 1 because createBitmap rejects a zero size, which a view has
		// before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bitmap starts transparent and the view background is not drawn into it, so white is
		// painted first.
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(path, paint);
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			return false;
		}
	}
}
