package com.ixtavex.downloadprovider.commonview.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A horizontal progress bar with the percentage under it, for a download of known length. max
 * and progress are byte counts; the bar works in per mille so that sizes above 2 GB fit.
 */
public class XLProgressDialog extends XLBaseDialog {

    private final ProgressBar mBar;
    private final TextView mPercent;
    private long mMax = 0;
    private long mProgress = 0;

    public XLProgressDialog(Context context) {
        super(context);
        LinearLayout panel = newPanel();
        mBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A full bar is 1000, and update() clamps to that, so the bar never overflows.
        mBar.setMax(1000);
        panel.addView(mBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mPercent = newText();
        panel.addView(mPercent);
        setContentView(panel);
        // Until setMax is called, max is 0, so the dialog starts at 0%.
        update();
    }

    public void setMax(long max) {
        mMax = max;
        update();
    }

    public void setProgress(long progress) {
        mProgress = progress;
        update();
    }

    private void update() {
        // mProgress * 1000 is computed in long; for example, 3 GB of 4 GB gives 750. Progress past
        // max is capped at 1000, and a max of 0 or below shows 0.
        int permille = mMax > 0 ? (int) Math.min(1000, mProgress * 1000 / mMax) : 0;
        mBar.setProgress(permille);
        // Integer division truncates; for example, 999 per mille shows 99%, so 100% appears only
        // at the very end.
        mPercent.setText((permille / 10) + "%");
    }
}
