package com.ixtavex.downloadprovider.commonview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with one button below it. The listener gets this dialog and BUTTON_NEUTRAL; without
 * a listener the button dismisses the dialog.
 */
public class XLOneButtonDialog extends XLBaseDialog {

    private final TextView mContent;
    private final Button mBottomBtn;
    private final ListenerHolder mBottom = new ListenerHolder();

    public XLOneButtonDialog(Context context) {
        super(context);
        LinearLayout panel = newPanel();
        mContent = newText();
        panel.addView(mContent);
        // BUTTON_NEUTRAL is the which value the listener receives. The listener then decides
        // whether the dialog closes.
        mBottomBtn = newButton(mBottom, DialogInterface.BUTTON_NEUTRAL);
        panel.addView(mBottomBtn);
        setContentView(panel);
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    public void setBottomBtnStr(String text) {
        mBottomBtn.setText(text);
    }

    public void setBottomBtnListener(DialogInterface.OnClickListener l) {
        // The button reads the holder at click time, so this works before or after the dialog is
        // shown.
        mBottom.listener = l;
    }
}
