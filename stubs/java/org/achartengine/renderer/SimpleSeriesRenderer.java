/*
 * Stand-in for AChartEngine's org.achartengine.renderer.SimpleSeriesRenderer (not served by any
 * reachable repository): the colour of one slice (the stand-in chart has no legend).
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {

	private int mColor = Color.BLUE;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setShowLegendItem(boolean showLegendItem) {
	}
}
