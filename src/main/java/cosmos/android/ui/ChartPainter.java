/*
 * Contract for drawing a chart on a Canvas and reporting the height it wants.
 */
package cosmos.android.ui;

import android.graphics.Canvas;

public interface ChartPainter {
    void paint(Canvas canvas);
    float getDesiredHeight();
}
