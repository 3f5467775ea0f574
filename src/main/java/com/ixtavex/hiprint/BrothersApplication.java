/*
 * Application subclass that runs setup when the process starts: it publishes itself through two
 * static fields, gives the context to UDiskConfig and AndroidConfig, starts MountCheckService,
 * configures the image loaders, sets up U-disk monitoring and the local and U-disk folders, and
 * logs the process name. Order matters because later steps read the static fields that init()
 * fills. Static helpers kill the process and show a toast for the settings update check.
 */
package com.ixtavex.hiprint;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Process;

import com.dm.xunlei.udisk.ImageReader.UILApplication;
import com.ixtavex.downloadprovider.androidutil.AndroidConfig;
import com.ixtavex.downloadprovider.androidutil.NetHelper;
import com.ixtavex.downloadprovider.androidutil.XLLog;
import com.ixtavex.downloadprovider.commonview.XLToast;
import com.ixtavex.downloadprovider.platform.update.Update;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class BrothersApplication extends Application {

    private static BrothersApplication mInstance = null;
    public static Application sApplication = null;
    private static Update mUpdate = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first: the monitor setup below is passed sApplication, which is still null
        // until init() assigns it.
        init();

        initImageLoader(getApplicationContext());
        UDiskMonitor.getInstance().initMonitor(sApplication);
        FileOperationHelper.getInstance().initLocalFolders();
        FileOperationHelper.getInstance().initUdiskFolders();

        String processName = AndroidConfig.getProcessName(this);
        XLLog.e("BrothersApplication", "onCreate processName is:" + processName);
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static BrothersApplication  getInstance() {
        return mInstance;
    }

    private void init() {
        mInstance = this;
        sApplication = this;
        UDiskConfig.getInstance().setContext(this);
        AndroidConfig.init(this);

        // Starting the service runs its onStartCommand, which begins a new mount-polling thread.
        Intent mount = new Intent(this, MountCheckService.class);
        startService(mount);

    }

    public static void initImageLoader(Context context) {
        // Memory and disk caches are capped at 224x224, disk copies are saved as JPEG at quality
        // 75, loader threads run at NORM_PRIORITY - 2 (5 - 2 = 3), and LIFO order loads the most
        // recently requested image first. Only one size of each image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(224, 224)
                .discCacheExtraOptions(224, 224, Bitmap.CompressFormat.JPEG, 75, null).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
        // Runs after the shared ImageLoader singleton has been given the configuration above.
        UILApplication.initImageLoader(context);
    }
    
    public static void killSelf() {
    	// Ends this process right away, so no Activity or Service lifecycle callbacks run.
    	Process.killProcess(Process.myPid());
    }

    /**
     * No server is contacted: with a network it shows the alarm toast saying there is no new
     * version, and without one it shows the no-network toast.
     */
    public static void doUpdateChk(Activity aty) {
        if (NetHelper.isNetworkAvailable(aty)) {
            XLToast.showToast(aty.getApplicationContext(),
                    XLToast.XLToastType.XLTOAST_TYPE_ALARM, aty
                            .getString(R.string.sett_update_no_new_version),
                    2);
        } else {
            XLToast.showToast(aty.getApplicationContext(),
                    XLToast.XLToastType.XLTOAST_TYPE_ALARM,
                    aty.getString(R.string.sett_no_net),
                    2);

        }
    }
}
