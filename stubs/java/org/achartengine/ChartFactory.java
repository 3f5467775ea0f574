/*
 * Stand-in for AChartEngine's org.achartengine.ChartFactory (not served by any reachable
 * repository): makes the pie chart view.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory {

	/** A view that draws series as a pie; data added later shows after GraphicalView.repaint(). */
	public static GraphicalView getPieChartView(Context context, CategorySeries series, DefaultRenderer renderer) {
		// Unlike AChartEngine, which throws IllegalArgumentException when the item and renderer
		// counts differ, this stub checks nothing.
		return new GraphicalView(context, series, renderer);
	}
}
