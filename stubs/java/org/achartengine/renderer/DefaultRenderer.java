/*
 * Stand-in for AChartEngine's org.achartengine.renderer.DefaultRenderer (not served by any
 * reachable repository): the slice renderers of a pie chart (renderer i colours item i) and its
 * display switches. The stand-in chart draws labels and values when asked; it has no legend, pan
 * or zoom, so those switches change nothing.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
	private boolean mShowLabels = true;
	private boolean mDisplayValues = false;

	public synchronized void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public synchronized int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public synchronized SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public void setShowLegend(boolean showLegend) {
	}

	public boolean isShowLabels() {
		return mShowLabels;
	}

	public void setShowLabels(boolean showLabels) {
		mShowLabels = showLabels;
	}

	public void setPanEnabled(boolean enabled) {
	}

	public boolean isDisplayValues() {
		return mDisplayValues;
	}

	public void setDisplayValues(boolean display) {
		mDisplayValues = display;
	}

	public void setZoomEnabled(boolean enabled) {
	}
}
