/*
 * Test launcher screen. Its button handlers, each taking a View, open the Wi-Fi connect, U-disk
 * Wi-Fi settings and binding screens. Two of them call the device's web settings API on a worker
 * thread and show the result as a toast through the main-thread handler.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.dm.NetWork.UDiskHost;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.StorageSection;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SyncSystem;

import java.util.List;

public class MainActivity extends Activity {
	/**
	 * Built on the thread that constructs the activity; worker threads post their toasts through
	 * it so the toasts are shown on that thread.
	 */
	Handler handler = new Handler();
	@Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.dm_lib_wifi_activity_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       // Inflate the menu; this adds items to the action bar if it is present.
       getMenuInflater().inflate(R.menu.main, menu);
       return true;
    }
    
    public void StartWiFiConnect(View view)
    {
    	Intent intent = new Intent();
		// WiFiConnectActivity reads this false value under PARAMETER_SCAN_FLAG.
		intent.putExtra(WiFiConnectActivity.PARAMETER_SCAN_FLAG, false);
		intent.setClass(this, WiFiConnectActivity.class);
		startActivity(intent);
    }
    
    public void StartUDiskWiFiConnect(View view)
    {
    	Intent intent = new Intent();
		intent.setClass(this, UDiskWiFiSettingsActivity.class);
		startActivity(intent);
    }
    
    public void StartRemoteDownload(View view)
    {
    	Intent intent = new Intent();
		intent.setClass(this, XunleiBindingActivity.class);
		startActivity(intent);
    }
    
    public void WiFiUDiskAPITest(View view)
    {
    	// Fetches "Storage" off the main thread and builds one line per volume, giving its sizes
    	// both as text and in bytes.
    	new Thread(){
    		public void run() {
    			WebParameterManage mWebParameterManage = new WebParameterManage(UDiskHost.URL);
    			boolean ret = mWebParameterManage.getParameterFromWeb("Storage");
    			// Each tap builds its own text, so a toast posted by an earlier tap keeps its own.
    			final StringBuffer sb = new StringBuffer();
    			if(ret)
    			{
    				List<StorageSection> storageList = mWebParameterManage.getStorageSectionList();
    				// A successful request with a null list shows no toast, an empty list posts an
    				// empty toast, and a failed request shows the failure toast.
    				if(storageList!=null)
    				{
    					for(StorageSection mStorageSection:storageList)
        				{
        					sb.append("卷标名:"+mStorageSection.volume+
        									" 总容量:"+mStorageSection.total+
        									" 剩余容量:"+mStorageSection.free+
        									" 使用容量:"+mStorageSection.used+
        									" 文件系统类型:"+mStorageSection.fstype+
        									" 总容量字节数:"+mStorageSection.total_byte+
        									" 剩余容量字节数:"+mStorageSection.free_byte+
        									" 使用容量字节数:"+mStorageSection.used_byte+"\r\n");
        				}
        				handler.post(new Runnable() {
        					
        					@Override
        					public void run() {
        						Toast.makeText(MainActivity.this,
        								sb.toString(),Toast.LENGTH_LONG).show();
        					}
        				});	
    				}
    				
    			}
    			else
    			{
    				handler.post(new Runnable() {
    					
    					@Override
    					public void run() {
    						Toast.makeText(MainActivity.this,
    								"获取失败",Toast.LENGTH_LONG).show();
    					}
    				});
    								
    			}
    			// No Runnable was given to this Thread, so super.run does nothing.
    			super.run();
    		};
    	}.start();
    }
    
    public void SystemSync(View view)
    {
    	// The device request runs on a worker thread, and the toast posted back reports the boolean
    	// that setParameterToWeb returns.
    	new Thread(){
    		public void run() {
    			WebParameterManage mWebParameterManage = new WebParameterManage(UDiskHost.URL);
    			final boolean ret = mWebParameterManage.setParameterToWeb( new SyncSystem());
    			handler.post(new Runnable() {
    				
    				@Override
    				public void run() {
    					if(ret)
    					{
    						Toast.makeText(MainActivity.this, "时间同步成功", Toast.LENGTH_SHORT).show();
    					}else{
    						Toast.makeText(MainActivity.this, "时间同步失败", Toast.LENGTH_SHORT).show();
    					}
    				}
    			});
    		};
    	}.start();
    }
}
