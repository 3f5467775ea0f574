package com.ixtavex.statistics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * The app's usage statistics: screen resumes and pauses, handed to Umeng analytics.
 */
public class DMStatistics {

    /**
     * Pair with onPause on the same context, so Umeng can time the screen.
     */
    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }
}
