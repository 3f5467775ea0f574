package com.ixtavex.downloadprovider.commonview;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toasts. The type says whether the message reports a success, a warning or plain
 * news; all three show the message text.
 */
public class XLToast {

    public enum XLToastType {
        XLTOAST_TYPE_SUC, XLTOAST_TYPE_ALARM, XLTOAST_TYPE_NORMAL
    }

    public static void showToast(Context context, XLToastType type, String msg) {
        showToast(context, type, msg, Toast.LENGTH_SHORT);
    }

    /**
     * duration: Toast.LENGTH_SHORT (0) or anything greater for Toast.LENGTH_LONG.
     */
    public static void showToast(Context context, XLToastType type, String msg, int duration) {
        // makeText receives only its two constants; for example, 3000 becomes LENGTH_LONG. The
        // type does not change the toast's look.
        Toast.makeText(context, msg, duration > Toast.LENGTH_SHORT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
