package com.ixtavex.hiprint.ui;

/**
 * 文件列表视图的附加接口
 */
interface IFileSelectingExplorer extends IFileExplorer {
	/** 选择指定文件 */
	void selFile(String filePath);
}
