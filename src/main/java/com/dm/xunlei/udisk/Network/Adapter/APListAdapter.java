/*
 * Shows a list of access points as rows with a name, a connected mark and a signal icon. getView
 * matches each AP against the RemoteAP given at construction, by MAC when it has one and by SSID
 * otherwise. It picks the locked or open icon set from the AP's encrypt field. setMlist only swaps
 * the list; the adapter never notifies observers itself, so callers must call notifyDataSetChanged
 * afterwards.
 */
package com.dm.xunlei.udisk.Network.Adapter;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.NetWork.airdevice.WebSetting.datastructures.AP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.xunlei.udisk.wificonnect.R;

import java.util.List;

public class APListAdapter extends BaseAdapter {
	private List<AP> mlist;
	LayoutInflater inflater;
	private Context mcontext;
	private RemoteAP mRemoteAP;

	/**
	 * Four icons, one for each level that calculateSignalLevel(rssi, 4) can return (0 to 3); index
	 * 0 is the weakest.
	 */
	private  int[] ic_wifi_lock_signal = { R.drawable.dm_lib_wifi_ic_lock_signal_0,
			R.drawable.dm_lib_wifi_ic_lock_signal_1,
			R.drawable.dm_lib_wifi_ic_lock_signal_2,
			R.drawable.dm_lib_wifi_ic_lock_signal_3 };
	private  int[] ic_wifi_signal = { R.drawable.dm_lib_wifi_ic_signal_0,
			R.drawable.dm_lib_wifi_ic_signal_1, R.drawable.dm_lib_wifi_ic_signal_2,
			R.drawable.dm_lib_wifi_ic_signal_3 };

	/**
	 * Set on each getView call to one of the two arrays above, so it carries nothing from one row
	 * to the next.
	 */
	private int[] wifi_signal;

	public APListAdapter(Context context, List<AP> apList, RemoteAP mRemoteAP) {
		mcontext = context;
		mlist = apList;
		this.mRemoteAP = mRemoteAP;
		inflater = LayoutInflater.from(context);
	}

	public List<AP> getMlist() {
		return mlist;
	}

	public void setMlist(List<AP> mlist) {
		this.mlist = mlist;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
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

		mholder.wifi_switch_listadapter_summary = (TextView) view
				.findViewById(R.id.wifi_switch_listadapter_summary);

		mholder.wifi_switch_listadapter_info = (ImageView) view
				.findViewById(R.id.wifi_switch_listadapter_info);
		mholder.iv_connected = (ImageView) view.findViewById(R.id.iv_connected);

		AP mAPListData = mlist.get(position);
		mholder.wifi_switch_listadapter_name.setText(mAPListData.name);

		// A row is marked only when status is exactly "0" and the AP matches; with any other
		// status, or no RemoteAP, every row hides both the mark and the summary.
		if (mRemoteAP != null && mRemoteAP.status != null
				&& mRemoteAP.status.equals("0")) {// 连接上了无线路由器
			// The MAC takes priority: when mRemoteAP.mac is set, a row with the same SSID but a
			// different MAC is not marked.
			if ((mRemoteAP.mac == null && mRemoteAP.ssid.equals(mAPListData.name))
					|| (mRemoteAP.mac != null && mRemoteAP.mac
							.equals(mAPListData.mac))) {
				mholder.iv_connected.setVisibility(View.VISIBLE);
				mholder.wifi_switch_listadapter_summary
						.setText(R.string.dm_lib_wifi_wifi_connected);
				mholder.wifi_switch_listadapter_summary
						.setVisibility(View.VISIBLE);
			} else {
				mholder.iv_connected.setVisibility(View.INVISIBLE);
				mholder.wifi_switch_listadapter_summary.setVisibility(View.GONE);
			}
		} else {
			mholder.iv_connected.setVisibility(View.INVISIBLE);
			mholder.wifi_switch_listadapter_summary.setVisibility(View.GONE);
		}

		// Only the exact string "NONE" selects the open icons; any other value, including another
		// letter case, shows the lock icons.
		if (mAPListData.encrypt.equals("NONE")) {
			wifi_signal = ic_wifi_signal;
		} else {
			wifi_signal = ic_wifi_lock_signal;
		}

		// rssi is held as a string, so a non-integer value makes parseInt throw
		// NumberFormatException. The level is always 0 to 3, which stays inside the four-icon
		// arrays.
		int rssi = Integer.parseInt(mAPListData.rssi);
		int level = WifiManager.calculateSignalLevel(rssi, 4);
		mholder.wifi_switch_listadapter_info.setImageResource(wifi_signal[level]);

		return view;
	}

	static class ViewHolder {
		TextView wifi_switch_listadapter_name;
		TextView wifi_switch_listadapter_summary;
		ImageView wifi_switch_listadapter_info;
		ImageView iv_connected;
	}
}
