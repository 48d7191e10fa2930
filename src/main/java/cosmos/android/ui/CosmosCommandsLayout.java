/*
 * Arranges child views into rows, or into columns when orientation is VERTICAL, and starts a new
 * row or column when the next child would pass the available size. onMeasure hands off to
 * onMeasureHorizontal or onMeasureVertical. These measure each visible child at most the parent
 * size, then re-measure each finished row or column with exact sizes, so its children share the
 * leftover space and all take that line's largest cross size. onLayout repeats the same wrapping
 * walk over the measured sizes, stacking rows upward from the bottom edge or columns leftward from
 * the right edge. The optional bottomLeftView is also a child, but it is handled outside the
 * normal flow: it reserves space in the first row or column and gets a share of that line's
 * leftover space.
 */
package cosmos.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out its children in rows (or columns), wrapping when the available space runs out.
 * The optional bottom-left view is kept at the end of the first row (or column).
 */
public class CosmosCommandsLayout extends ViewGroup {

	/**
	 * Values for orientation. Any value other than HORIZONTAL takes the vertical path in both
	 * onMeasure and onLayout.
	 */
	public final static int HORIZONTAL = 0;
	public final static int VERTICAL = 1;
	
	/**
	 * A child placed apart from the flow: at the right end of the bottom row in horizontal mode,
	 * or at the bottom of the rightmost column in vertical mode. It is ignored while null or not
	 * VISIBLE.
	 */
	private View bottomLeftView = null;
	/**
	 * Floors for each child's width and height in both passes. An empty row starts at
	 * minChildHeight tall, and an empty column starts at minChildWidth wide.
	 */
	private int minChildWidth = 0;
	private int minChildHeight = 0;
	private int orientation = HORIZONTAL;
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	if (orientation == HORIZONTAL)
    		onMeasureHorizontal(widthMeasureSpec, heightMeasureSpec);
    	else
    		onMeasureVertical(widthMeasureSpec, heightMeasureSpec);
    }
    
    protected void onMeasureHorizontal(int widthMeasureSpec, int heightMeasureSpec) {
        final boolean bottom_left_view_visible = bottomLeftView != null && bottomLeftView.getVisibility() == View.VISIBLE;

        // A spec size of 0 counts as unlimited width, so the wrap test below never fires and
        // children keep their natural widths.
        final int max_width = MeasureSpec.getSize(widthMeasureSpec) > 0 ? MeasureSpec.getSize(widthMeasureSpec) : Integer.MAX_VALUE;
        // The first measure of each child uses AT_MOST the parent size to get its natural size.
        // That size is later the base for the stretched exact size.
        final int matchw = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
        final int matchh = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);

        int cnt_children = getChildCount();

        // row_height holds the tallest child of the current row. It starts at minChildHeight so
        // that no row is shorter than that.
        int row_height = (cnt_children > 0 ? minChildHeight : 0);
        int total_height = 0;

        int parent_width = 0;
        int cur_width = 0;

        // The bottom-left view is measured first. Its width seeds the first row, so it takes space
        // there before any other child is placed.
        if (bottom_left_view_visible) {
            bottomLeftView.measure(matchw, matchh);
            parent_width = Math.max(minChildWidth, bottomLeftView.getMeasuredWidth());
            row_height = Math.max(row_height, bottomLeftView.getMeasuredHeight());
        }

        // right is the index of the first child in the current row. cnt_rows counts the children
        // in that row, plus one for the bottom-left view while it shares the first row.
        int right = 0;
        // extra_width is never reset, so each row's share is capped by the smallest share of any
        // earlier row. Example with width 300 and children 100, 120, 150: the first row leaves 80,
        // so each child gets 40 (140 and 160). The last row leaves 150, yet its child gets min(40,
        // 150) = 40 and becomes 190.
        int extra_width = Integer.MAX_VALUE;
        int cnt_rows = 0;
        for (int i = 0 ; i < cnt_children ; i++)  {
            View child = getChildAt(i);
            // The bottom-left view is skipped because it was already measured and counted above.
            if (child.getVisibility() == View.VISIBLE && child != bottomLeftView) {
                child.measure(matchw, matchh);
                int child_width = Math.max(minChildWidth, child.getMeasuredWidth());

                // Row is full: stretch its children to share the remaining width and start a new row
                if (child_width + parent_width > max_width) {
                    // Every child of the finished row is given the row's tallest height exactly.
                    int h = MeasureSpec.makeMeasureSpec(row_height, MeasureSpec.EXACTLY);

                    int remain_width = max_width - parent_width;
                    // right == 0 means this is the first row, which still holds the bottom-left
                    // view. The view counts as one more sharer of the leftover width and is
                    // re-measured to its stretched width.
                    if (bottom_left_view_visible && right == 0) {
                        cnt_rows++;
                        // Integer division drops the remainder, so a stretched row can end a few
                        // pixels short of max_width.
                        extra_width = Math.min(extra_width, (int)(remain_width / cnt_rows));

                        int size = MeasureSpec.makeMeasureSpec(extra_width + Math.max(minChildWidth, bottomLeftView.getMeasuredWidth()), MeasureSpec.EXACTLY);
                        bottomLeftView.measure(size, h);
                    } else if (cnt_rows > 0) {
                        extra_width = Math.min(extra_width, (int) (remain_width / cnt_rows));
                    }

                    // Children in this range have been measured only once so far, so
                    // getMeasuredWidth still returns their natural width when the extra is added.
                    for (int j = right; j < i ; j++) {
                        View view = getChildAt(j);
                        if (view.getVisibility() == View.VISIBLE && view != bottomLeftView) {
                            int size = MeasureSpec.makeMeasureSpec(extra_width + Math.max(minChildWidth, view.getMeasuredWidth()), MeasureSpec.EXACTLY);
                            view.measure(size, h);
                        }
                    }

                    // Child i becomes the first member of the new row. The finished row's height
                    // goes into total_height, and the width and count restart before child i is
                    // added just below.
                    right = i;

                    total_height += row_height;
                    row_height = minChildHeight;

                    parent_width = 0;

                    cnt_rows = 0;
                }

                // This runs for every visible child, including one that has just started a new
                // row.
                row_height = Math.max(row_height, child.getMeasuredHeight());
                parent_width += child_width;
                // cur_width keeps the widest natural row. It is used only when the width is
                // unlimited.
                cur_width = Math.max(cur_width, parent_width);

                cnt_rows++;
            }
        }

        // The last row never fails the wrap test, so it is stretched here in the same way. With no
        // width limit there is nothing to share, and the children keep their natural widths.
        int h = MeasureSpec.makeMeasureSpec(row_height, MeasureSpec.EXACTLY);

        int remain_width = max_width == Integer.MAX_VALUE ? 0 : max_width - parent_width;
        // If no row wrapped, the bottom-left view still shares the only row. Dividing by cnt_rows
        // + 1 counts it without changing cnt_rows.
        if (bottom_left_view_visible && right == 0) {
            extra_width = Math.min(extra_width, remain_width / (cnt_rows + 1));
            int size = MeasureSpec.makeMeasureSpec(extra_width + Math.max(minChildWidth, bottomLeftView.getMeasuredWidth()), MeasureSpec.EXACTLY);
            bottomLeftView.measure(size, h);
        } else if (cnt_rows > 0) {
            extra_width = Math.min(extra_width, (int)(remain_width / cnt_rows));
        }

        for (int j = right; j < cnt_children ; j++) {
            View view = getChildAt(j);
            if (view.getVisibility() == View.VISIBLE && view != bottomLeftView) {
                int size = MeasureSpec.makeMeasureSpec(extra_width + Math.max(minChildWidth, view.getMeasuredWidth()), MeasureSpec.EXACTLY);
                view.measure(size, h);
            }
        }

        // Width resolves from the full available width, not the widest row, unless there is no
        // limit. Height is the sum of the row heights.
        setMeasuredDimension(resolveSize(max_width == Integer.MAX_VALUE ? Math.max(cur_width, parent_width) : max_width, widthMeasureSpec), resolveSize(total_height + row_height, heightMeasureSpec));
    }
    
    protected void onMeasureVertical(int widthMeasureSpec, int heightMeasureSpec) {
        final boolean bottom_left_view_visible = bottomLeftView != null && bottomLeftView.getVisibility() == View.VISIBLE;

        // This mirrors onMeasureHorizontal with the axes swapped. Columns fill downward up to
        // max_height, a spec size of 0 means unlimited height, and each finished column is
        // re-measured so its children share the leftover height.
        final int max_height = MeasureSpec.getSize(heightMeasureSpec) > 0 ? MeasureSpec.getSize(heightMeasureSpec) : Integer.MAX_VALUE;
        final int matchw = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
        final int matchh = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);

        int cnt_children = getChildCount();

        // col_width holds the widest child of the current column and starts at minChildWidth.
        int col_width = (cnt_children > 0 ? minChildWidth : 0);
        int total_width = 0;

        int parent_height = 0;
        int cur_height = 0;

        if (bottom_left_view_visible) {
            bottomLeftView.measure(matchw, matchh);
            parent_height = Math.max(minChildHeight, bottomLeftView.getMeasuredHeight());
            col_width = Math.max(col_width, bottomLeftView.getMeasuredWidth());
        }

        int right = 0;
        int extra_height = Integer.MAX_VALUE;
        int cnt_columns = 0;
        for (int i = 0 ; i < cnt_children ; i++)  {
            // right marks the first child of the current column. cnt_columns counts that column's
            // children, plus the bottom-left view while it shares the first column.
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child != bottomLeftView) {
                child.measure(matchw, matchh);
                int child_height = Math.max(minChildHeight, child.getMeasuredHeight());

                // Column is full: stretch its children to share the remaining height and start a new column
                if (child_height + parent_height > max_height) {
                    // Every child of the finished column gets the column's width exactly.
                    int w = MeasureSpec.makeMeasureSpec(col_width, MeasureSpec.EXACTLY);

                    int remain_height = max_height - parent_height;
                    // Only the first column holds the bottom-left view. It takes a share of the
                    // leftover height just like the other children.
                    if (bottom_left_view_visible && right == 0) {
                        cnt_columns++;
                        extra_height = Math.min(extra_height, (int)(remain_height / cnt_columns));

                        int size = MeasureSpec.makeMeasureSpec(extra_height + Math.max(minChildHeight, bottomLeftView.getMeasuredHeight()), MeasureSpec.EXACTLY);
                        bottomLeftView.measure(w, size);
                    } else if (cnt_columns > 0) {
                        extra_height = Math.min(extra_height, (int) (remain_height / cnt_columns));
                    }

                    for (int j = right; j < i ; j++) {
                        View view = getChildAt(j);
                        if (view.getVisibility() == View.VISIBLE && view != bottomLeftView) {
                            int size = MeasureSpec.makeMeasureSpec(extra_height + Math.max(minChildHeight, view.getMeasuredHeight()), MeasureSpec.EXACTLY);
                            view.measure(w, size);
                        }
                    }

                    right = i;

                    // total_width sums the finished columns. The last column's width is added when
                    // the final size is set.
                    total_width += col_width;
                    col_width = minChildWidth;

                    parent_height = 0;

                    cnt_columns = 0;
                }

                col_width = Math.max(col_width, child.getMeasuredWidth());
                parent_height += child_height;
                cur_height = Math.max(cur_height, parent_height);

                cnt_columns++;
            }
        }

        // The last column is stretched here in the same way as the finished ones. With unlimited
        // height nothing is shared, and children keep their natural heights.
        int w = MeasureSpec.makeMeasureSpec(col_width, MeasureSpec.EXACTLY);

        int remain_height = max_height == Integer.MAX_VALUE ? 0 : max_height - parent_height;
        if (bottom_left_view_visible && right == 0) {
            extra_height = Math.min(extra_height, remain_height / (cnt_columns + 1));
            int size = MeasureSpec.makeMeasureSpec(extra_height + Math.max(minChildHeight, bottomLeftView.getMeasuredHeight()), MeasureSpec.EXACTLY);
            bottomLeftView.measure(w, size);
        } else if (cnt_columns > 0) {
            extra_height = Math.min(extra_height, (int)(remain_height / cnt_columns));
        }

        for (int j = right; j < cnt_children ; j++) {
            View view = getChildAt(j);
            if (view.getVisibility() == View.VISIBLE && view != bottomLeftView) {
                int size = MeasureSpec.makeMeasureSpec(extra_height + Math.max(minChildHeight, view.getMeasuredHeight()), MeasureSpec.EXACTLY);
                view.measure(w, size);
            }
        }

        // Height resolves from the full available height unless it is unlimited. Width is the sum
        // of the column widths.
        setMeasuredDimension(resolveSize(total_width + col_width, widthMeasureSpec), resolveSize(max_height == Integer.MAX_VALUE ? Math.max(cur_height, parent_height) : max_height, heightMeasureSpec));
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	if (orientation == HORIZONTAL)
    		onLayoutHorizontal(changed, l, t, r, b);
    	else
    		onLayoutVertical(changed, l, t, r, b);
    }
    
    protected void onLayoutHorizontal(boolean changed, int l, int t, int r, int b) {

        final boolean bottom_left_view_visible = bottomLeftView != null && bottomLeftView.getVisibility() == View.VISIBLE;

        // Only the size of the bounds is used. Children are placed in this layout's own
        // coordinates, starting from 0.
        int screen_width = r - l;
        int screen_height = b - t;
        // A zero width counts as unlimited, which matches the measure pass.
        final int max_width = (screen_width > 0 ? screen_width : Integer.MAX_VALUE);

        int cnt_children = getChildCount();

        int cnt_visible_children = 0;
        for (int i = 0; i < cnt_children; i++)
			if (getChildAt(i).getVisibility() == View.VISIBLE)
				cnt_visible_children++;

		// With no visible child, nothing is laid out.
		if (cnt_visible_children == 0)
			return;

		int total_row_width = 0;
		int total_row_height = 0;

		// total_row_width reserves the bottom-left view's width in the first row. total_row_height
		// holds the tallest child of the current row, seeded with the bottom-left view's height.
		if (bottom_left_view_visible) {
            total_row_width = bottomLeftView.getMeasuredWidth();
			total_row_height = Math.max(0, bottomLeftView.getMeasuredHeight());
		}

        int right = 0;
        // bottom is the lower edge of the current row. It moves up by each finished row's height.
        int bottom = screen_height;

        // cur_height adds up the widths of the children in the current row.
        int cur_height = 0;
        int max_row_width = 0;
        for (int i = 0 ; i < cnt_children ; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child != bottomLeftView) {
                // Measured widths already carry the stretch added in onMeasureHorizontal, so this
                // wrap test runs on stretched widths.
                int child_width = Math.max(minChildWidth, child.getMeasuredWidth());
                // Rows are stacked upwards from the bottom edge
                if (child_width + cur_height > max_width - total_row_width) {
                    int l1 = 0, b1 = 0;
                    int r1 = 0, t1 = 0;

                    // In the first row, the bottom-left view goes at the right end, flush with the
                    // bottom edge and as tall as the row. total_row_width then drops to 0 so later
                    // rows get the full width.
                    if (bottom_left_view_visible && right == 0) {
                        int w = Math.max(minChildWidth, bottomLeftView.getMeasuredWidth());

                        l1 = screen_width - w;
                        r1 = screen_width;
                        b1 = screen_height;
                        t1 = b1 - total_row_height;
                        bottomLeftView.layout(l1, t1, r1, b1);

                        total_row_width = 0;
                    }

                    // Children are placed left to right from x = 0, each spanning the row's full
                    // height from t1 to b1.
                    l1 = 0;
                    r1 = l1;
                    b1 = bottom;
                    t1 = b1 - total_row_height;

                    for (int j = right ; j < i; j++) {
                        View view = getChildAt(j);
                        if (view.getVisibility() == View.VISIBLE && view != bottomLeftView) {
                            r1 += Math.max(minChildWidth, view.getMeasuredWidth());
                            view.layout(l1, t1, r1, b1);

                            l1 = r1;
                        }
                    }

                    right = i;

                    // bottom moves up past the finished row, and the next row starts
                    // minChildHeight tall.
                    bottom -= total_row_height;
                    total_row_height = minChildHeight;

                    cur_height = 0;
                }

                total_row_height = Math.max(total_row_height, child.getMeasuredHeight());
                cur_height += child_width;
                max_row_width = Math.max(max_row_width, cur_height);
            }
        }

        int l1 = 0, b1 = 0;
        int r1 = 0, t1 = 0;

        // If no row wrapped, right is still 0, and the bottom-left view is placed in this last,
        // and only, row.
        if (bottom_left_view_visible && right == 0) {
            int w = Math.max(minChildWidth, bottomLeftView.getMeasuredWidth());
            l1 = screen_width - w;
            r1 = screen_width;
            b1 = screen_height;
            t1 = b1 - total_row_height;
            bottomLeftView.layout(l1, t1, r1, b1);
        }

        // The last row is placed with the same left-to-right walk, ending at the last child.
        l1 = 0;
        r1 = l1;
        b1 = bottom;
        t1 = b1 - total_row_height;
        for (int j = right ; j < cnt_children ; j++) {
            View view = getChildAt(j);
            if (view.getVisibility() == View.VISIBLE && view != bottomLeftView) {
                r1 += Math.max(minChildWidth, view.getMeasuredWidth());
                view.layout(l1, t1, r1, b1);

                l1 = r1;
            }
        }
    }

    protected void onLayoutVertical(boolean changed, int l, int t, int r, int b) {
        
    	// This mirrors onLayoutHorizontal with the axes swapped. A zero height counts as
    	// unlimited, and columns are filled top down.
    	final boolean bottom_left_view_visible = bottomLeftView != null && bottomLeftView.getVisibility() == View.VISIBLE;

        int screen_width = r - l;
        int screen_height = b - t;
        int cnt_children = getChildCount();
        final int max_height = (screen_height > 0 ? screen_height : Integer.MAX_VALUE);

        int cnt_visible_children = 0;
        for (int i = 0; i < cnt_children; i++)
			if (getChildAt(i).getVisibility() == View.VISIBLE)
				cnt_visible_children++;

		if (cnt_visible_children == 0)
			return;

		int total_column_width = 0;
		int total_column_height = 0;

		// total_column_height reserves the bottom-left view's height in the first column.
		// total_column_width holds the widest child of the current column.
		if (bottom_left_view_visible) {
            total_column_height = bottomLeftView.getMeasuredHeight();
			total_column_width = Math.max(0, bottomLeftView.getMeasuredWidth());
		}

        int right = 0;
        // right_edge is the right side of the current column. Each finished column moves it left
        // by that column's width.
        int right_edge = screen_width;

        // cur_width adds up the heights of the children in the current column.
        int cur_width = 0;
        int max_column_height = 0;
        for (int i = 0 ; i < cnt_children ; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child != bottomLeftView) {
                int child_height = Math.max(minChildHeight, child.getMeasuredHeight());
                // Columns are stacked leftwards from the right edge
                if (child_height + cur_width > max_height - total_column_height) {
                    int l1 = 0, b1 = 0;
                    int r1 = 0, t1 = 0;

                    // In the first column, the bottom-left view sits at the bottom edge, as wide
                    // as the column.
                    if (bottom_left_view_visible && right == 0) {
                        int h = bottomLeftView.getMeasuredHeight();

                        l1 = right_edge - total_column_width;
                        r1 = right_edge;
                        b1 = screen_height;
                        t1 = b1 - h;
                        bottomLeftView.layout(l1, t1, r1, b1);
                    }

                    // Children are stacked top down from y = 0 using their measured heights, which
                    // already include the stretch, and each is as wide as the column.
                    l1 = right_edge - total_column_width;
                    r1 = right_edge;
                    b1 = 0;
                    t1 = b1;

                    for (int j = right ; j < i; j++) {
                        View view = getChildAt(j);
                        if (view.getVisibility() == View.VISIBLE && view != bottomLeftView) {
                            b1 += view.getMeasuredHeight();
                            view.layout(l1, t1, r1, b1);

                            t1 = b1;
                        }
                    }

                    right = i;

                    // right_edge moves left past the finished column. Resetting
                    // total_column_height to 0 ends the bottom-left reservation for later columns.
                    right_edge -= total_column_width;
                    total_column_width = minChildWidth;
                    cur_width = 0;

                    total_column_height = 0;
                }

                total_column_width = Math.max(total_column_width, child.getMeasuredWidth());
                cur_width += child_height;
                max_column_height = Math.max(max_column_height, cur_width);
            }
        }

        int l1 = 0, b1 = 0;
        int r1 = 0, t1 = 0;

        // If no column wrapped, the bottom-left view is placed in this last, and only, column.
        if (bottom_left_view_visible && right == 0) {
            int h = bottomLeftView.getMeasuredHeight();
            l1 = right_edge - total_column_width;
            r1 = right_edge;
            b1 = screen_height;
            t1 = b1 - h;
            bottomLeftView.layout(l1, t1, r1, b1);
        }

        l1 = right_edge - total_column_width;
        r1 = right_edge;
        b1 = 0;
        t1 = b1;
        for (int j = right ; j < cnt_children ; j++) {
            View view = getChildAt(j);
            if (view.getVisibility() == View.VISIBLE && view != bottomLeftView) {
                b1 += view.getMeasuredHeight();
                view.layout(l1, t1, r1, b1);

                t1 = b1;
            }
        }
    }

    /**
     * The one-argument form passes null attributes, and the two-argument form passes a default
     * style of 0.
     */
    public CosmosCommandsLayout(Context context) {
    	super(context, null);
    }

    public CosmosCommandsLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CosmosCommandsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
	public View getBottomLeftView() {
		return bottomLeftView;
	}

	/**
	 * The argument must not be null, because getParent is called on it. The view is added as a
	 * child unless it already belongs to this layout. A view passed earlier stays a child and then
	 * joins the normal flow.
	 */
	public void setBottomLeftView(View bottomLeftView) {
		this.bottomLeftView = bottomLeftView;
		
		if (bottomLeftView.getParent() != this)
			addView(bottomLeftView);
	}

	public int getMinChildWidth() {
		return minChildWidth;
	}

	/**
	 * The new value is read by the next measure and layout passes.
	 */
	public void setMinChildWidth(int minChildWidth) {
		this.minChildWidth = minChildWidth;
	}
	
	public int getMinChildHeight() {
		return minChildHeight;
	}

	public void setMinChildHeight(int minChildHeight) {
		this.minChildHeight = minChildHeight;
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * Any value other than HORIZONTAL selects the vertical passes.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}
