/*
 * Stand-in for AChartEngine's org.achartengine.GraphicalView (not served by any reachable
 * repository), here only as a pie chart: one slice per series item, its angle in proportion to
 * the item's value (items of 0 or less get none), starting at 12 o'clock and going clockwise, in
 * the colour of the renderer at the item's index (the renderers repeat when fewer). With
 * setShowLabels / setDisplayValues each slice's category / value is written at its middle.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {

	private final CategorySeries mSeries;
	private final DefaultRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
		super(context);
		mSeries = series;
		mRenderer = renderer;
	}

	/** Redraws with the series' current values; may be called from any thread. */
	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mSeries.getItemCount();
		int renderers = mRenderer.getSeriesRendererCount();
		double total = 0;
		for (int i = 0; i < count; i++) {
			total += Math.max(0, mSeries.getValue(i));
		}
		if (total <= 0 || renderers == 0) {
			return;
		}
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = Math.min(w, h) / 2f;
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		float start = -90f;
		mPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < count; i++) {
			double value = mSeries.getValue(i);
			if (value <= 0) {
				continue;
			}
			float sweep = (float) (360d * value / total);
			// Colours repeat when there are fewer renderers than items; AChartEngine's factory
			// refuses such a pair.
			mPaint.setColor(mRenderer.getSeriesRendererAt(i % renderers).getColor());
			canvas.drawArc(mOval, start, sweep, true, mPaint);
			if (mRenderer.isShowLabels() || mRenderer.isDisplayValues()) {
				String text = mRenderer.isShowLabels() ? mSeries.getCategory(i) : "";
				if (mRenderer.isDisplayValues()) {
					text += (text.length() > 0 ? " " : "") + value;
				}
				double mid = Math.toRadians(start + sweep / 2f);
				mPaint.setColor(Color.BLACK);
				mPaint.setTextSize(radius / 8f);
				mPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(text, cx + (float) (Math.cos(mid) * radius * 0.6), cy + (float) (Math.sin(mid) * radius * 0.6), mPaint);
			}
			start += sweep;
		}
	}
}
