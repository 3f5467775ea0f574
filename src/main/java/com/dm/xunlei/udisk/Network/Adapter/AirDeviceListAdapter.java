/*
 * Shows nearby Wi-Fi networks from a scan as rows with an SSID, a status text and a signal icon.
 * Raw ScanResults are turned into WifiAPData by WiFiUtils.getWifiListData, either in the
 * constructor or in setListData. getView then reads the connected, remembered, secured and level
 * values of each entry. Replacing the list never notifies observers here, so callers must call
 * notifyDataSetChanged.
 */
package com.dm.xunlei.udisk.Network.Adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.NetWork.WiFi.Utils.WiFiUtils;
import com.dm.NetWork.WiFi.VO.WifiAPData;
import com.dm.xunlei.udisk.wificonnect.R;

import java.util.List;

public class AirDeviceListAdapter extends BaseAdapter {
	private List<WifiAPData> mlist;
	LayoutInflater inflater;
	private Context mcontext;

	/**
	 * Only three icons here (the _1 to _3 drawables), so getView folds the top level into index 2.
	 */
	private int[] ic_wifi_lock_signal = {
			R.drawable.dm_lib_wifi_ic_lock_signal_1,
			R.drawable.dm_lib_wifi_ic_lock_signal_2,
			R.drawable.dm_lib_wifi_ic_lock_signal_3 };
	private int[] ic_wifi_signal = { R.drawable.dm_lib_wifi_ic_signal_1,
			R.drawable.dm_lib_wifi_ic_signal_2,
			R.drawable.dm_lib_wifi_ic_signal_3 };

	private int[] wifi_signal;

	/**
	 * With null scanResults, mlist stays null, and getCount reports zero rows.
	 */
	public AirDeviceListAdapter(Context context, List<ScanResult> scanResults) {
		mcontext = context;
		if (scanResults != null) {
			mlist = WiFiUtils.getWifiListData(context, scanResults, true);
		}
		inflater = LayoutInflater.from(context);
	}

	public List<WifiAPData> getMlist() {
		return mlist;
	}

	public void setMlist(List<WifiAPData> mlist) {
		this.mlist = mlist;
	}

	public void setListData(List<ScanResult> scanResults) {
		// scanResults is passed on as it is, without the null check the constructor makes.
		mlist = WiFiUtils.getWifiListData(mcontext, scanResults, true);
	}

	@Override
	public int getCount() {
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public WifiAPData getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mholder = new ViewHolder();
		View view = inflater.inflate(
				R.layout.dm_lib_wifi_list_adapter_item, null);
		mholder.wifi_switch_listadapter_name = (TextView) view
				.findViewById(R.id.wifi_switch_listadapter_name);

		mholder.iv_connected = (ImageView) view.findViewById(R.id.iv_connected);

		mholder.wifi_switch_listadapter_summary = (TextView) view
				.findViewById(R.id.wifi_switch_listadapter_summary);

		mholder.wifi_switch_listadapter_info = (ImageView) view
				.findViewById(R.id.wifi_switch_listadapter_info);

		WifiAPData mWifiAPData = mlist.get(position);
		mholder.wifi_switch_listadapter_name.setText(mWifiAPData.getSSID());
		if (mWifiAPData.getConnected()) {
			mholder.wifi_switch_listadapter_summary
					.setText(R.string.dm_lib_wifi_wifi_connected);

			// A connected row takes the list-head color and shows its connected icon and text; all
			// other rows use the normal setting text color.
			mholder.wifi_switch_listadapter_name.setTextColor(mcontext
					.getResources().getColor(R.color.dm_lib_wifi_listview_head_color));
			mholder.iv_connected.setVisibility(View.VISIBLE);
			mholder.wifi_switch_listadapter_summary.setVisibility(View.VISIBLE);
		} else {
			mholder.wifi_switch_listadapter_name.setTextColor(mcontext
					.getResources().getColor(
							R.color.dm_lib_wifi_setting_textview_color));
			mholder.iv_connected.setVisibility(View.INVISIBLE);
			// The remembered text appears only on rows that are not connected; a connected saved
			// network shows just the connected text.
			if (mWifiAPData.getRemember()) {
				mholder.wifi_switch_listadapter_summary
						.setText(R.string.dm_lib_wifi_wifi_remembered);
				mholder.wifi_switch_listadapter_summary
						.setVisibility(View.VISIBLE);
			} else {
				mholder.wifi_switch_listadapter_summary.setVisibility(View.GONE);
			}
		}

		if (mWifiAPData.getSecurity()) {
			wifi_signal = ic_wifi_lock_signal;
		} else {
			wifi_signal = ic_wifi_signal;
		}

		// Level is expected in 0..3. Example: levels 0, 1 and 2 use the drawables ending _1, _2
		// and _3, and level 3 also uses _3.
		int level = mWifiAPData.getLevel();
		
		// 只有三个信号图标，最高等级使用最后一个
		if(level==3){
			level=2;
		}

		mholder.wifi_switch_listadapter_info
				.setImageResource(wifi_signal[level]);

		return view;
	}

	static class ViewHolder {
		TextView wifi_switch_listadapter_name;
		TextView wifi_switch_listadapter_summary;
		ImageView wifi_switch_listadapter_info;
		ImageView iv_connected;
	}
}
