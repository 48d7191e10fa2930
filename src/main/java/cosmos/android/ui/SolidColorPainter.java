/*
 * Callback that picks a row's background from the cursor placed on that row; -1 keeps the
 * alternating colors.
 */
package cosmos.android.ui;

import android.database.Cursor;

public interface SolidColorPainter {
	public int getColor(FormListRowLayout row, Cursor cursor);
}
