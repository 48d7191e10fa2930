/*
 * Stand-in for PhotoView's zoomable image view (not served by any registry): an ImageView that
 * inflates from XML and shows the picture; it does not zoom.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
