/*
 * A read-only EditText that keeps its text in a private field instead of the widget buffer and
 * draws that text itself, one character at a time. onMeasure records the measured size. onDraw
 * uses that size to lay the characters into cells one text-size wide and stops after the rows that
 * fit. getText returns a new builder made from the stored string.
 */
package com.norvinia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.EditText;

public class NorviNiaEditText extends EditText {
	
	
	private String oldText = null;
	private Context context;
	private float screenWidth;
	private float screenHeight;
	private String text;
	private int rowChars;// 一行占的宽度
	private int columnChars;// 一列占的高度
	/**
	 * Drawing origin; it is never assigned in this class, so it stays 0.
	 */
	private int x;
	private int y;

	public NorviNiaEditText(Context context) {
		super(context);
		this.context = context;
	}

	public NorviNiaEditText(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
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
		// The text is kept here and the widget buffer is cleared, so the parent class draws
		// nothing itself; a null text throws.
		this.text = text.toString();
		super.setText(null, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(text != null && !"".equals(text)){
			int x = 0;// 当前行里最后一个字母的位置
			int nextLine = 1;// 1表示第一行
			Paint p = new Paint();
			p.setColor(getTextColors().getDefaultColor());
			p.setTextSize(getTextSize());
			p.setTypeface(Typeface.SANS_SERIF);
			p.setAntiAlias(true);

			// Every cell is one text-size wide, so a width of 480 at size 16 gives 30 characters
			// per row; glyph widths are not measured.
			rowChars = (int) (screenWidth / getTextSize());
			columnChars = (int) (screenHeight / getLineHeight());
			char[] data = this.text.toCharArray();
			for (int i = 0; i < data.length; i++) {
				// The row is full: wrap before drawing the next character.
				if (x >= rowChars) {
					x = 0;
					nextLine++;
				} 
				if (data[i] == '\n') {
					x = 0;
					nextLine++;
	
				} else if (data[i] != '\r') {
					String s = String.valueOf(data[i]);
					canvas.drawText(s, this.x + x * getTextSize(), this.y
							+ getLineHeight() * nextLine, p);
					x++;
					// Once the row number passes the rows that fit, drawing stops; the character
					// on that row has already been drawn.
					if (nextLine > columnChars) {
						break;
					}
				}
			}
		}
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		screenWidth = MeasureSpec.getSize(widthMeasureSpec);
		screenHeight = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public Editable getText() {
		return new SpannableStringBuilder(text);

	}
}
