/*
 * Shows a remote-download binding page in a WebView, but only after the device's "Version" web
 * setting is read. onCreate starts that request, and getComplete receives the result. On success
 * it configures and loads the WebView and shows the success layout; otherwise it shows the failed
 * layout. Inside the page, link navigation goes to an external viewer and script alerts become
 * toasts. Scripts reach install and copyActivation through the "Download" bridge. The back key
 * walks the WebView's history before it closes the activity.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.dm.NetWork.UDiskHost;
import com.dm.NetWork.airdevice.WebSetting.GetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.SetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Version;
import com.dm.xunlei.remotedownload.XunLeiUtils;

public class XunleiBindingActivity extends BaseActivity implements
		GetWebSettingTask.OnGetCompleteListener {

	public Context context;
	private View failedView;
	private View successedView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Starts as the base context; initView later replaces it with the activity itself, and
		// that is the context the alert toast uses.
		context = getBaseContext();
		setContentView(R.layout.dm_lib_wifi_layout_setting_remotedownload);
		super.onCreate(savedInstanceState);
		initView();
		
		// The result arrives asynchronously in getComplete, which is the only caller of
		// setWebView, so the WebView stays unconfigured until then.
		getParamsFromWeb(this, "Version");
	}

	WebView wv_set;

	private void initView() {
		setTitleText(getString(R.string.dm_lib_wifi_remote_download_title));
		ibRefresh = (ImageView) findViewById(R.id.ibRefresh);
		ibRefresh.setVisibility(View.INVISIBLE);
		context = this;
		failedView = findViewById(R.id.failedLayout);
		successedView = findViewById(R.id.successedLayout);
		// Both result layouts start hidden, so neither shows while the version request is pending.
		failedView.setVisibility(View.GONE);
		successedView.setVisibility(View.GONE);
		wv_set = (WebView) findViewById(R.id.wv_download);
		
		
	}

	private void setWebView() {
		WebSettings s = wv_set.getSettings();
		s.setJavaScriptEnabled(true);
		s.setJavaScriptCanOpenWindowsAutomatically(false);
		s.setBuiltInZoomControls(true);
		wv_set.requestFocus();// 获得焦点
		// Page scripts can then call Download.install(url) and Download.copyActivation(text) on a
		// JsInterface instance.
		wv_set.addJavascriptInterface(new JsInterface(), "Download");
		wv_set.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView on its current page, so every link the page
				// navigates to opens outside the app instead.
				openUrlInBrowser(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// Load errors are only logged; the visible layouts do not change.
				Log.d("binddebug", "errorCode:" + errorCode);
				Log.d("binddebug", "description:" + description);
				Log.d("binddebug", "failingUrl:" + failingUrl);
			}
		});
		
		wv_set.setWebChromeClient(new WebChromeClient() {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {

			Log.d("binddebug", "url:" + url);
			Log.d("binddebug", "message:" + message);

			// The alert text becomes a short toast; confirm() lets the script's alert call return,
			// and returning true suppresses the default dialog.
			Toast.makeText(XunleiBindingActivity.this.context, message,
					Toast.LENGTH_SHORT).show();
			result.confirm();
			return true;
		}

});
		
		// Only the host part of UDiskHost.URL is kept, without scheme, port or path.
		String host = Uri.parse(UDiskHost.URL).getHost();
		XunLeiUtils.getXunLeiUrl(host, "80", host, "9000", 1);
		wv_set.loadUrl("https://act.vip.cyvolio.com/disk/");
	}

	/**
	 * 通过代理浏览器 浏览网页
	 * 
	 * @param url
	 *            网址
	 */
	private void openUrlInBrowser(String url) {
		// The implicit VIEW intent lets the system pick whichever app handles the URL's scheme.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}

	protected void DownLoadApk(String url) {
		// This opens the same VIEW intent as openUrlInBrowser, but any exception from
		// startActivity is printed and swallowed, so a script call to install does not throw.
		try {

			Log.d("", "url = " + url);
			 Intent intent = new Intent();
	         intent.setAction("android.intent.action.VIEW");
	         Uri content_url = Uri.parse(url);
	         intent.setData(content_url);
	         startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts only http or https, in any letter case; null, a scheme-less string or any other
	 * scheme returns false.
	 */
	protected boolean checkURI(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme)
				|| "https".equalsIgnoreCase(scheme);
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView's history; the activity handles it only when there
		// is no earlier page.
		if (wv_set.canGoBack()) {
			wv_set.goBack(); // goBack()表示返回WebView的上一页面
		} else {
			super.onBackPressed();
		}
	}

	class JsInterface {
		public boolean install(String url) {
			if (checkURI(url)) {
				DownLoadApk(url);
			}
			// This is true whether or not the URL passed checkURI, so the page cannot tell a
			// rejected URL from a launched one.
			return true;
		}

		public boolean copyActivation(String text) {

			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(text);
			// The result reports whether the clipboard holds text after the write.
			return cmb.hasText();
		}
	}


	@Override
	public void getComplete(GetWebSettingTask task, final boolean success,
			final WebParameterManage webParameterManage) {
		final Version mVersion;
		// The version is read only when success is true, so webParameterManage is not touched on
		// failure.
		if (success && (mVersion = webParameterManage.getVersion()) != null) {
			
			// The view changes are posted through handler rather than run directly in the
			// callback.
			handler.post(new Runnable() {

				@Override
				public void run() {
					setWebView();
					
				failedView.setVisibility(View.GONE);
				successedView.setVisibility(View.VISIBLE);
					
				}});

		} else {
			// 获取失败，显示失败界面
			handler.post(new Runnable() {

				@Override
				public void run() {
					failedView.setVisibility(View.VISIBLE);
					successedView.setVisibility(View.GONE);
					}});
		}
	}

	/**
	 * No-op; no write result is handled by this screen.
	 */
	@Override
	public void setComplete(SetWebSettingTask task, boolean success,
			WebParameterManage webParameterManage, int tag) {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
