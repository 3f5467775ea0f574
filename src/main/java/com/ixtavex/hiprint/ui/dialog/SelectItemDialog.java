/*
 * Dialog listing storage devices so the user can pick one. UdiskStorageInfo entries are shown
 * through StorageAdapter, and tapping a row passes that entry's name to the registered
 * OnItemSelected. The initView override, called from the constructor, sizes the window to wrap its
 * content.
 */
package com.ixtavex.hiprint.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavex.downloadprovider.commonutil.ConvertUtil;
import com.ixtavex.hiprint.R;
import com.ixtavex.hiprint.UDiskConfig;

import java.util.List;

public class SelectItemDialog extends UDiskBaseDialog{

	/**
	 * Null until setOnSelectListener is called; taps before that are dropped.
	 */
	private OnItemSelected listener;
	public SelectItemDialog(Context context,final List<UDiskConfig.UdiskStorageInfo> infos) {
		super(context);
		initView(1, R.layout.dialog_selectitem);
		ListView listView = (ListView) this.getCustomView().findViewById(
				R.id.list);
		System.out.println("lenen:"+infos.size());
		
		StorageAdapter adapter = new StorageAdapter(context,infos);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes the same infos list the adapter displays, so the name matches
				// the tapped row.
				if(listener != null)
					listener.onSelect(infos.get(position).name);
			}
		});

	}
	
	public void setOnSelectListener(OnItemSelected listener){
		this.listener = listener;
	}
	
	public interface OnItemSelected{
		public void onSelect(String name);
	}
	
	/**
	 * Runs from the constructor, so the wrap-content size is applied before the list is filled.
	 */
	@Override
	public void initView(int style, int customView) {
		super.initView(style, customView);
		Window dialogWindow = this.getWindow();
		dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private class StorageAdapter extends BaseAdapter{

		Context mContext ;
		List<UDiskConfig.UdiskStorageInfo> mDatas;
		LayoutInflater mInflater; 
		public StorageAdapter(Context context,List<UDiskConfig.UdiskStorageInfo> data){
			mContext = context;
			mDatas = data;
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {

			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {

			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Row ids are the positions; the click handler reads position, not the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			UDiskConfig.UdiskStorageInfo info = mDatas.get(position);
			// A new row is inflated and its two TextViews cached in a ViewHolder tag only when no
			// old row is offered; otherwise the cached holder is reused.
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.udisk_storage_select_list_item, null);
				holder = new ViewHolder();
				holder.mFileName = (TextView) convertView.findViewById(R.id.list_item_name);
				holder.mFileSize = (TextView) convertView.findViewById(R.id.list_item_size);			
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}

			System.out.println("lenen:name="+info.name);
			holder.mFileName.setText(info.name);

			// The labels read "available" and "total size"; both sizes are formatted by
			// ConvertUtil.convertFileSize with the argument 2.
			String res = "可用:" + ConvertUtil.convertFileSize(info.free, 2) + "  总大小:" + ConvertUtil.convertFileSize(info.total, 2);
			holder.mFileSize.setText(res);
			return convertView;
		}

	}
	
	public final class ViewHolder{
		TextView mFileName;
		TextView mFileSize;
	}
}
