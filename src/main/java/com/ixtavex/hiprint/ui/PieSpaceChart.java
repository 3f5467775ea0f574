/*
 * Draws a pie chart of storage use split into music, video, image, document, archive, other and
 * free space, each slice in a color the caller chooses, with no legend or labels. The constructor
 * fills the series and the renderer, and a showAt overload places the chart view into a container.
 */
package com.ixtavex.hiprint.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class PieSpaceChart {

	private CategorySeries mSeries = new CategorySeries("");
	private DefaultRenderer mRenderer = new DefaultRenderer();
	private GraphicalView mChartView;
	
	public PieSpaceChart(Context context, 
			double music, double video, double image, double doc, double zip, double other, double free,
			int clrMusic, int clrVideo, int clrImage, int clrDoc, int clrZip, int clrOther, int clrFree) {
        
        // The view is created before the data is added; it holds the same series and renderer
        // objects, so the slices added below are drawn when it repaints.
        mChartView = ChartFactory.getPieChartView(context, mSeries, mRenderer);
        // Values are relative: each slice's share is its value over the sum of all seven, so any
        // unit works as long as all seven use the same one.
        mSeries.add("music", music);
        mSeries.add("video", video);
        mSeries.add("image", image);
        mSeries.add("doc",   doc);
        mSeries.add("zip",   zip);
        mSeries.add("other", other);
        mSeries.add("free",  free);
        // Renderers are matched to slices by order, so the nth renderer added colors the nth
        // category added above; the two sequences must stay in step.
        SimpleSeriesRenderer musicRenderer = new SimpleSeriesRenderer();
        musicRenderer.setColor(clrMusic);
        musicRenderer.setShowLegendItem(false);
        mRenderer.addSeriesRenderer(musicRenderer);
        SimpleSeriesRenderer videoRenderer = new SimpleSeriesRenderer();
        videoRenderer.setColor(clrVideo);
        videoRenderer.setShowLegendItem(false);
        mRenderer.addSeriesRenderer(videoRenderer);
        SimpleSeriesRenderer imageRenderer = new SimpleSeriesRenderer();
        imageRenderer.setColor(clrImage);
        imageRenderer.setShowLegendItem(false);
        mRenderer.addSeriesRenderer(imageRenderer);
        SimpleSeriesRenderer docRenderer = new SimpleSeriesRenderer();
        docRenderer.setColor(clrDoc);
        docRenderer.setShowLegendItem(false);
        mRenderer.addSeriesRenderer(docRenderer);
        SimpleSeriesRenderer zipRenderer = new SimpleSeriesRenderer();
        zipRenderer.setColor(clrZip);
        zipRenderer.setShowLegendItem(false);
        mRenderer.addSeriesRenderer(zipRenderer);
        SimpleSeriesRenderer otherRenderer = new SimpleSeriesRenderer();
        otherRenderer.setColor(clrOther);
        otherRenderer.setShowLegendItem(false);
        mRenderer.addSeriesRenderer(otherRenderer);
        SimpleSeriesRenderer freeRenderer = new SimpleSeriesRenderer();
        freeRenderer.setColor(clrFree);
        freeRenderer.setShowLegendItem(false);
        mRenderer.addSeriesRenderer(freeRenderer);
        
        mRenderer.setShowLegend(false);
        mRenderer.setShowLabels(false);
        mRenderer.setPanEnabled(false);
        mRenderer.setDisplayValues(false);
        mRenderer.setZoomEnabled(false);
	}
	
	/**
	 * Call once per chart: a view can have only one parent, and adding mChartView to a second
	 * container throws.
	 */
	public void showAt(LinearLayout vGroup, ViewGroup.LayoutParams param) {
		vGroup.addView(mChartView, param);
		mChartView.repaint();
	}
	
	/**
	 * Fills the container in both directions.
	 */
	public void showAt(LinearLayout vGroup) {
		this.showAt(vGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public void showAt(LinearLayout vGroup, int width, int height) {
		this.showAt(vGroup, new ViewGroup.LayoutParams(width, height));
	}
}
