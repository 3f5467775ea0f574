package com.ixtavex.downloadprovider.androidutil;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * The app's and the phone's identity, read once by init() (BrothersApplication calls it first
 * thing), plus a few screen and keyboard helpers. Before init() the identity getters return "".
 */
public class AndroidConfig {

    private static Context sContext;
    private static String sVersionName = "";
    private static int sVersionCode = 0;
    private static String sPeerid = "";
    private static String sIMEI = "";

    public static void init(Context context) {
        // Falls back to the given context when getApplicationContext() returns null. Keeping the
        // application context means no Activity is held for the life of the process.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            PackageInfo info = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
            sVersionName = info.versionName != null ? info.versionName : "";
            sVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            XLLog.e("AndroidConfig", "no package info: " + e);
        }
        String androidId = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may be null, and the peer id is then "". Upper-casing keeps the same id in
        // the same case on every call.
        sPeerid = androidId != null ? androidId.toUpperCase() : "";
        try {
            TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm != null ? tm.getDeviceId() : null;
            sIMEI = imei != null ? imei : "";
        } catch (SecurityException e) {
            // READ_PHONE_STATE not granted: the IMEI stays empty.
            sIMEI = "";
        }
    }

    /** The application context given to init(); null before it. Used by the app's databases. */
    public static Context getContext() {
        return sContext;
    }

    /** The name of the process with this pid, e.g. "com.ixtavex.hiprint"; null if not found. */
    public static String getProcessName(Context context) {
        // This process's own pid, compared against the running processes below.
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses() may return null. Then, or when no entry has this pid, the
        // result is null.
        List<ActivityManager.RunningAppProcessInfo> list = am != null ? am.getRunningAppProcesses() : null;
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo p : list) {
                if (p.pid == pid) {
                    return p.processName;
                }
            }
        }
        return null;
    }

    /** Hides the soft keyboard shown for view. */
    public static void hiddenInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing without the input service or without a view.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Screen width in pixels. */
    public static int getScreenWidth() {
        // Precondition: init() has run. sContext is used here without the null check that
        // getProductId() has.
        return sContext.getResources().getDisplayMetrics().widthPixels;
    }

    /** The product id sent to the feedback servers: the app's package name. */
    public static String getProductId() {
        return sContext != null ? sContext.getPackageName() : "";
    }

    /** The app version sent to the feedback servers (versionName.versionCode). */
    public static String getVersion() {
        // For example, versionName "1.0" and versionCode 5 give "1.0.5"; before init() the result
        // is ".0".
        return sVersionName + "." + sVersionCode;
    }

    /** The manifest's versionName, e.g. "1.0". */
    public static String getVersionName() {
        return sVersionName;
    }

    /** The phone's id (its ANDROID_ID, upper case). */
    public static String getPeerid() {
        return sPeerid;
    }

    /** The phone's IMEI, "" when it cannot be read. */
    public static String getIMEI() {
        return sIMEI;
    }

    /** True when the phone's API level is at least sdkLevel. */
    public static boolean isSDKSupport(int sdkLevel) {
        return Build.VERSION.SDK_INT >= sdkLevel;
    }
}
