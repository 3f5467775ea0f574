package com.ixtavex.downloadprovider.commonview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with two buttons side by side. A button's listener gets this dialog and
 * BUTTON_NEGATIVE (left) or BUTTON_POSITIVE (right) and dismisses the dialog itself; a button
 * without a listener dismisses it.
 */
public class XLAlarmDialog extends XLBaseDialog {

    private final TextView mContent;
    private final Button mLeftBtn;
    private final Button mRightBtn;
    private final ListenerHolder mLeft = new ListenerHolder();
    private final ListenerHolder mRight = new ListenerHolder();

    /**
     * The content sits above the button row.
     */
    public XLAlarmDialog(Context context) {
        super(context);
        LinearLayout panel = newPanel();
        mContent = newText();
        panel.addView(mContent);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The holders are passed now and read at click time, so the listener setters also work
        // after construction.
        mLeftBtn = newButton(mLeft, DialogInterface.BUTTON_NEGATIVE);
        mRightBtn = newButton(mRight, DialogInterface.BUTTON_POSITIVE);
        // A zero width with weight 1 on each button splits the row into equal halves, whatever the
        // button texts.
        row.addView(mLeftBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(mRightBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        panel.addView(row);
        setContentView(panel);
    }

    /** A String or a styled text (SpannableString). */
    public void setContent(CharSequence content) {
        mContent.setText(content);
    }

    public void setLeftBtnStr(String text) {
        mLeftBtn.setText(text);
    }

    public void setRightBtnStr(String text) {
        mRightBtn.setText(text);
    }

    public void setLeftBtnListener(DialogInterface.OnClickListener l) {
        mLeft.listener = l;
    }

    /**
     * Passing null restores the default, in which a click only dismisses the dialog.
     */
    public void setRightBtnListener(DialogInterface.OnClickListener l) {
        mRight.listener = l;
    }
}
