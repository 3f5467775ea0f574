package com.ixtavex.hiprint.ui;

import com.ixtavex.downloadprovider.filemanager.model.XLFile;

import java.util.List;

/**
 * 文件列表视图接口
 */
public interface IFileExplorer {
	public static final int MODE_NORMAL = 1;
	/**
	 * MODE_EDIT is 0, so an int that was never set means edit mode, not normal mode.
	 */
	public static final int MODE_EDIT = 0; 
	
	/**
	 * 切换操作模式
	 * @param mode 目前支持两种模式：普通模式，和编辑模式：MODE_NORMAL MODE_EDIT
	 */
	void switchMode(int mode);
	
	/** 设置列表位置 */
	void setLocation(int position);
	
	/** 重新加载并刷新当前数据 */
	void reloadItems();
	
	/** 全选 */
	void selectAll();
	
	/** 全不选 */
	void unselectAll();
	
	/** 获取选中项 */
	List<XLFile> getSelectedFiles();
}
