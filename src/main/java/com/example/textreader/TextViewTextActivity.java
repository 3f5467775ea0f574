/*
 * Shows a text asset full-screen in a TextView and lets the user drag it up and down. onCreate
 * reads the display size, sizes the view to match, loads the text into mDisplayTxt, routes the
 * view's touches into a GestureDetector and then sets the text. The detector calls back into this
 * activity, and only onScroll acts: it moves the shared vertical offset mCurrentY within the
 * text's height and scrolls the view there.
 */
package com.example.textreader;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextViewTextActivity extends Activity implements View.OnTouchListener, GestureDetector.OnGestureListener {
    private TextView mContent;
    /**
     * Vertical scroll offset in pixels, changed only in onScroll.
     */
    private int mCurrentY = 0;
    private GestureDetector mDetector;
    private DisplayMetrics metrics;
    private String mDisplayTxt = "";
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Nothing assigns this after it is set to 0, so the horizontal offset passed to scrollTo stays
     * 0.
     */
    private int mCurrentX = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the title bar. It must be requested before setContentView, or the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen, so the whole display height is available for text.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        this.mScreenWidth = this.metrics.widthPixels;
        this.mScreenHeight = this.metrics.heightPixels;
        setContentView(R.layout.dm_lib_reader_text_layout);
        this.mContent = (TextView) findViewById(R.id.content);
        // Needs mContent and the screen size set first, and casts the layout params to
        // LinearLayout.LayoutParams, so the view's parent must be a LinearLayout.
        resetTextView();
        loadFile();
        this.mDetector = new GestureDetector(this);
        this.mContent.setOnTouchListener(this);
        // Since onDown returns false, the listener does not claim ACTION_DOWN; making the TextView
        // long-clickable lets its own touch handling accept the gesture, so later move events
        // still reach onTouch.
        this.mContent.setLongClickable(true);
        this.mContent.setText(this.mDisplayTxt);
    }

    private void loadFile() {
        try {
            InputStream in = getAssets().open("test.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    // Lines are joined with no separator, so the file's own line breaks are
                    // dropped.
                    this.mDisplayTxt = this.mDisplayTxt + line;
                } else {
                    // Each space becomes a newline, putting every word on its own line: "to be"
                    // becomes "to\nbe".
                    this.mDisplayTxt = this.mDisplayTxt.replace(' ', '\n');
                    reader.close();
                    return;
                }
            }
        } catch (IOException e) {
            // On a read error, mDisplayTxt keeps whatever was read before the error.
            e.printStackTrace();
        }
    }

    private void resetTextView() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.mContent.getLayoutParams();
        params.width = this.mScreenWidth;
        params.height = this.mScreenHeight;
        this.mContent.setLayoutParams(params);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return this.mDetector.onTouchEvent(event);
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
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Text height is estimated as line count times line height.
        int layoutHeight = this.mContent.getLineCount() * this.mContent.getLineHeight();
        // This clamps the offset to between 0 and the text height minus the screen height. With
        // 6000 px of text on a 1920 px screen, the largest offset is 4080; text shorter than the
        // screen stays at 0.
        if (this.mCurrentY + distanceY >= 0.0f) {
            if (this.mCurrentY + distanceY > layoutHeight - this.mScreenHeight) {
                this.mCurrentY = Math.max(0, layoutHeight - this.mScreenHeight);
            } else {
                // distanceY is positive when the finger moves up, so the text advances; the cast
                // drops the fractional pixels.
                this.mCurrentY = (int) (this.mCurrentY + distanceY);
            }
        } else {
            this.mCurrentY = 0;
        }
        Log.d("", "mCurrentX = " + this.mCurrentX + ";mCurrentY = " + this.mCurrentY);
        // scrollTo takes the absolute offset, not a delta.
        this.mContent.scrollTo(this.mCurrentX, this.mCurrentY);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
