package com.ixtavex.downloadprovider.commonview.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the XL dialogs: a Dialog without a title bar. The subclasses build their views in code:
 * a white panel with the content text and their buttons or progress views.
 */
public class XLBaseDialog extends android.app.Dialog {

    public XLBaseDialog(Context context) {
        super(context);
        // requestWindowFeature must run before any content is set, so it runs here before a
        // subclass calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public XLBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** A vertical white panel with 16dp padding. */
    protected LinearLayout newPanel() {
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        int pad = dp(16);
        panel.setPadding(pad, pad, pad, pad);
        return panel;
    }

    /** Dark 16sp text. */
    protected TextView newText() {
        TextView tv = new TextView(getContext());
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Centered, so short messages sit in the middle of the panel.
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * A button that hands the click to the listener the holder returns, with this dialog and
     * which; without a listener a click dismisses the dialog.
     */
    protected Button newButton(final ListenerHolder holder, final int which) {
        Button b = new Button(getContext());
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder is read at click time, so a listener set after the button was made
                // still applies.
                if (holder.listener != null) {
                    // A listener gets the dialog as a DialogInterface and has to dismiss it
                    // itself; the dialog stays open otherwise.
                    holder.listener.onClick(XLBaseDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
        return b;
    }

    protected int dp(int dp) {
        // Rounded to the nearest pixel, as in DipPixelUtil; for example, 16dp at density 3 gives
        // 48.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A button's listener, set before or after the button is made. */
    protected static class ListenerHolder {
        /**
         * Null means a click dismisses the dialog.
         */
        android.content.DialogInterface.OnClickListener listener;
    }
}
