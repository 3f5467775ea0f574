/*
 * A read-only EditText that renders paged text from a ReadDataHelper and scrolls vertically across
 * page boundaries. As a GestureDetector listener, onScroll adds the scroll distance to offsetY and
 * requests a redraw. onDraw then moves the helper's current page when offsetY leaves the range
 * from 0 to one page height, and draws the current page together with the neighbouring page
 * shifted by one page height. Each page is laid out as a grid of fixed-width cells. Without a
 * helper nothing is drawn.
 */
package com.norvinia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.EditText;

import com.norvinia.dao.ReadDataHelper;
import com.norvinia.util.TextStringUtil;

public class NorviNiaView extends EditText implements GestureDetector.OnGestureListener {
	private ReadDataHelper.ReadDataHelperListener readDataHelperListener;

	public ReadDataHelper.ReadDataHelperListener getReadDataHelperListener() {
		return readDataHelperListener;
	}

	/**
	 * Passed on at once only if a helper is already set, because setReadDataHelper does not pass
	 * it on; call this after setting the helper.
	 */
	public void setReadDataHelperListener(ReadDataHelper.ReadDataHelperListener readDataHelperListener) {
		this.readDataHelperListener = readDataHelperListener;
		if(readDataHelper!=null){
			readDataHelper.setReadDataHelperListener(this.readDataHelperListener);
		}
	}

	private ReadDataHelper readDataHelper;
	
	StaticLayout staticLayout;
	/**
	 * Vertical offset into the current page, in pixels; drawTextData pulls it back by one page
	 * height per draw when it leaves the page.
	 */
	float offsetY = 0;
	int mOldY = 0;
	int mCurrentX = 0;
	int mOldX = 0;
	
	private Context context;
	private float viewWidth;
	private float viewHeight;
	private String text;// 数据
	private int rowChars;// 一行占的宽度
	private int columnChars;// 一列占的高度
	private int x;// 开始绘制的位置x，不用了
	private int drawY;// 当前行占的y,不用了

	public NorviNiaView(Context context) {
		super(context);
		this.context = context;
	}

	public NorviNiaView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		this.setScrollbarFadingEnabled(true);
	}

	public void setReadDataHelper(ReadDataHelper readDataHelper) {
		this.readDataHelper = readDataHelper;
	}

	/**
	 * Sets the helper's page, calls prepare, resets the offset and redraws. Returns false when
	 * there is no helper or when either call throws.
	 */
	public boolean seekToPage(int pageIndex) {
		try {
			if(readDataHelper != null){
				readDataHelper.setCurrentPage(pageIndex);
				readDataHelper.prepare();
				refreshData();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void refreshData() {
		offsetY = 0;
		invalidate();
	}

	@Override
	public boolean getDefaultEditable() {
		return false;
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		this.text = text.toString();
		offsetY = 0;
		super.setText(null, null);
	}
	
	private boolean drawTextData(Canvas canvas) {
		boolean result = false;
		if (readDataHelper != null) {
			// the scroll offset crossed a page boundary: move to the neighbouring page
			if (offsetY >= getPageHeight()) {
				readDataHelper.setCurrentPage(readDataHelper.getCurrentPage() + 1);
				offsetY -= getPageHeight();
			}
			if (offsetY < 0) {
				readDataHelper.setCurrentPage(readDataHelper.getCurrentPage() - 1);
				offsetY = offsetY + getPageHeight();
			}
			drawPageText(canvas, offsetY, readDataHelper.getCurrentPageData());

			// With a positive offset the current page moves up by offsetY and the next page is
			// drawn one page height lower to fill the gap. Example: with a page height of 600 and
			// an offset of 150, the next page's rows start at 450 plus one line height.
			if (offsetY > 0) {
				drawPageText(canvas,
						(int) (offsetY - getPageHeight()),
						readDataHelper.getNextPageData());
			} else if (offsetY < 0) {
				drawPageText(canvas,
						(int) (offsetY + getPageHeight()),
						readDataHelper.getPrePageData());
			}
		}
		return result;
	}

	/**
	 * Rounded down to whole lines: a 1000 px view with a 48 px line height gives 20 lines, which
	 * is 960 px.
	 */
	private int getPageHeight() {
		int columnChars = (int) (viewHeight / getLineHeight());
		return columnChars * getLineHeight();
	}

	private void drawPageText(Canvas canvas, float offsetPageY,
			String pageTextString) {
		int currentLineCharCounts = 0;// 当前行里最后一个字母的位置
		int lineCounts = 1;// 1表示第一行

		if (readDataHelper != null) {
			// With a helper, the stored text is replaced by the page being drawn.
			text = pageTextString;
		}

		if (text != null && !"".equals(text)) {
			Paint p = new Paint();
			p.setColor(getTextColors().getDefaultColor());
			p.setTextSize(getTextSize());
			p.setTypeface(Typeface.DEFAULT);
			p.setAntiAlias(true);

			rowChars = (int) (viewWidth / getTextSize());
			columnChars = (int) (viewHeight / getLineHeight());
			char[] data = text.toCharArray();
			String lineStr = "";
			for (int i = 0; i < data.length; i++) {
				// The row is full: flush it and start the next row.
				if (currentLineCharCounts >= rowChars) {
					drawText(lineStr, currentLineCharCounts, lineCounts,
							offsetPageY, canvas, p);
					currentLineCharCounts = 0;
					lineCounts++;
					lineStr = "";
				}
				if (data[i] == '\n') {
					drawText(lineStr, currentLineCharCounts, lineCounts,
							offsetPageY, canvas, p);
					currentLineCharCounts = 0;
					lineCounts++;
					lineStr = "";

				} else if (data[i] != '\r') {
					// Each character is converted with ToSBC before it is added to the line.
					lineStr = lineStr.concat(TextStringUtil
							.ToSBC(String.valueOf(data[i])));
					currentLineCharCounts++;
					// Stops as soon as a character lands past the last row that fits, after
					// drawing that character.
					if (lineCounts > columnChars) {
						drawText(lineStr, currentLineCharCounts, lineCounts,
								offsetPageY, canvas, p);
						return;
					}
				}

			}
			// Draws the last line, which ended neither in a newline nor in a full row.
			if (lineStr != "") {
				drawText(lineStr, currentLineCharCounts, lineCounts,
						offsetPageY, canvas, p);
			}

		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Errors while drawing are printed and not rethrown, so the draw pass itself does not
		// fail.
		try {
			drawTextData(canvas);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
 
	private void drawText(String lineStr, int currentLineCharCounts,
			int lineCounts, float offsetPageY, Canvas canvas, Paint p) {
		float x = 0;
		// Row n has its baseline n line heights down, moved up by the page offset.
		float y = getLineHeight() * lineCounts - offsetPageY;
		// Rows whose bottom lies above the top of the view are skipped.
		if (getLineHeight() + y > 0) {
			canvas.drawText(lineStr, x, y, p);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measured size sets the page height and the number of cells per row.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);

		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public Editable getText() {
		Editable edt;
		if (text != null) {
			edt = new SpannableStringBuilder(text);
		} else {
			edt = new SpannableStringBuilder("");
		}
		return edt;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		if (readDataHelper != null) {
			// distanceY is positive when the finger moves up, which scrolls toward the next page;
			// the cast drops the fraction.
			offsetY = (int) (offsetY + distanceY);
			// On the first page the offset cannot go below zero.
			if (readDataHelper.getCurrentPage() == 0) {
				if (offsetY < 0) {
					offsetY = 0;
				}
			}
			// On the last page any positive offset is cancelled, so scrolling cannot go forward
			// past it.
			if (readDataHelper.getTotalPage() - 1 == readDataHelper
					.getCurrentPage()) {
				
				if (offsetY > 0) {
					offsetY = 0;
				}
			}

			invalidate();
		}
		// Returns false so the event is not reported as consumed.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling is only logged; it does not change the offset.
		Log.d("", "onFling velocityY = " + velocityY);
		return false;
	}
}
