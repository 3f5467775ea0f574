package com.ixtavex.downloadprovider.commonview.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinning wheel with a hint beside it, shown while the app waits for an answer.
 */
public class XLWaitingDialog extends XLBaseDialog {

    private final TextView mHint;

    public XLWaitingDialog(Context context) {
        super(context);
        LinearLayout panel = newPanel();
        // Horizontal replaces newPanel's vertical layout, which puts the hint to the right of the
        // wheel.
        panel.setOrientation(LinearLayout.HORIZONTAL);
        // A default ProgressBar is the indeterminate spinning wheel.
        panel.addView(new ProgressBar(context));
        mHint = newText();
        // Left padding only, to keep the hint clear of the wheel.
        mHint.setPadding(dp(12), 0, 0, 0);
        panel.addView(mHint);
        setContentView(panel);
    }

    public void setProHintStr(String hint) {
        mHint.setText(hint);
    }
}
