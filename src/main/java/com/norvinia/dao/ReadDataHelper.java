/*
 * Serves a text file page by page, with each Page wrapped in a DataBuffer that is read lazily.
 * Reading a page loads it synchronously, then starts a thread that prefetches up to CACHESIZE
 * pages after it and then before it. The file's encoding is detected on the first load and shared
 * by all buffers. prepare loads around the starting page, and setCurrentPage moves within range
 * and notifies the listener.
 */
package com.norvinia.dao;

import com.norvinia.object.Page;
import com.norvinia.util.FileDataPageUtil;
import com.norvinia.util.FileHelper;

import java.io.File;
import java.util.ArrayList;

public class ReadDataHelper {

	/**
	 * 缓存大小就是可预读的页数
	 */
	private static final int CACHESIZE = 1;

	/**
	 * Null until the first DataBuffer.loadData detects the encoding; after that it is reused for
	 * every page.
	 */
	private String codeType;

	/**
	 * 第一要读取的文件
	 */
	private File file;

	/**
	 * 页面数据缓存列表
	 */
	private ArrayList<DataBuffer> dataBufferList;

	/**
	 * 当前页
	 */
	private int currentPage;

	/**
	 * 总页数
	 */
	private int totalPage = 0;

	// 页数变化监听器
	private ReadDataHelperListener readDataHelperListener;

	
	public ReadDataHelperListener getReadDataHelperListener() {
		return readDataHelperListener;
	}

	public void setReadDataHelperListener(
			ReadDataHelperListener readDataHelperListener) {
		this.readDataHelperListener = readDataHelperListener;
	}

	public ReadDataHelper(File file, ArrayList<Page> pageslist,
			int defaultPage) {
		this.codeType = null;
		this.file = file;
		// defaultPage must lie in [0, page count), because prepare and getCurrentPageData index
		// the buffer list with it directly.
		this.currentPage = defaultPage;
		dataBufferList = new ArrayList<ReadDataHelper.DataBuffer>();
		totalPage = 0;
		// A null list leaves zero pages and an empty buffer list.
		if (pageslist != null) {
			totalPage = pageslist.size();
			for (Page page : pageslist) {
				dataBufferList.add(new DataBuffer(page));
			}
		}
	}

	/**
	 * Returns true also when nothing needed loading. It returns false only when an exception
	 * escapes, for example with an empty page list, where get(0) throws.
	 */
	public boolean prepare() {
		boolean isSuccess = true;
		try {
			if (isNeedLoadData()) {
				// 对于第一次打开，先同步读取数据
				loadingData();
			}
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}

	/****************************************************************************************************
	 * 数据获取接口方法
	 ****************************************************************************************************/

	public String getCurrentPageData() {
		return getPageData(getCurrentPage());
	}

	public String getNextPageData() {
		// The ends give "": with 5 pages and current page 4, 5 < 5 fails, so next is empty.
		return getCurrentPage() + 1 < getTotalPage() ? getPageData(getCurrentPage() + 1) : "";
	}

	public String getPrePageData() {
		return getCurrentPage() - 1 >= 0 ? getPageData(getCurrentPage() - 1) : "";
	}
	
	/**
	 * 获取指定页面页面数据
	 * 指定页的下标[0->totalpage)
	 * @param pageIndex
	 * @return
	 */
	public String getPageData(int pageIndex){
		
		
		// The requested page is loaded before the prefetch, so advanceDataBuffer's synchronous
		// load finds it ready; each call starts a new prefetch thread.
		if(!dataBufferList.get(pageIndex).isLoaded()){
			dataBufferList.get(pageIndex).loadData();
		}

				
		advanceDataBuffer(pageIndex);// 预读操作
		
		// This is null if reading the page failed, because loadData swallows the exception and
		// leaves data unset.
		return dataBufferList.get(pageIndex).getData();
	}

	
	/****************************************************************************************************
	 * 数据缓存刷新核心方法
	 ****************************************************************************************************/

	private boolean loadingData() {
		
		// 记录下当前操作的页码
		final int cpageIndex = getCurrentPage();
		// 对首次访问的数据进行预读取
		loadingData( cpageIndex);
		
		// The caller returns at once while neighbours load concurrently; DataBuffer.loadData's
		// lock keeps one page from being read twice at once.
		new Thread(){
			public void run() {
				// 并且再预加载之后的N页
				loadingDataAfter(cpageIndex);
				// 对需要声明的页面在当前页面之前的N页也同时进行预读取
				loadingDataBefore(cpageIndex);
			};
		}.start();
		// This is always false, and prepare does not use it.
		return false;
	}
	
	/**
	 * 预加载操作
	 * @param pageIndex
	 */
	private void advanceDataBuffer(final int pageIndex) {
		// 指定页未读取时先同步读取
		loadingData( pageIndex);
		
		new Thread(){
			public void run() {
				// 需要声明的页面在当前页面之后的N页也同时进行预读取
				loadingDataAfter(pageIndex);
				// 对需要声明的页面在当前页面之前的N页也同时进行预读取
				loadingDataBefore(pageIndex);
			};
		}.start();
	}

	/****************************************************************************************************
	 * 数据预读操作方法
	 ****************************************************************************************************/

	private boolean isNeedLoadData() {
		// True if the current page or any of its CACHESIZE neighbours on either side is still
		// unloaded.
		return isNeedLoadData(getCurrentPage()) || isNeedLoadDataAfter(getCurrentPage()) || isNeedLoadDataBefore(getCurrentPage());
	}
	
	/**
	 * 判断指定页面是否需要读取
	 * @param pageIndex
	 * @return
	 */
	private boolean isNeedLoadData(int pageIndex) {
		return !getDataBufferList().get(pageIndex).isLoaded() ;
	}
	/**
	 * 加载指定页面数据
	 * @param pageIndex
	 */
	private void loadingData( int pageIndex) {
		if (!getDataBufferList().get(pageIndex).isLoaded()) {
			getDataBufferList().get(pageIndex).loadData();
		}
	}
	
	/**
	 * 判断在指定页之后的CACHESIZE页，缓存的数据是否需要读取
	 * @param currentPage
	 * @return
	 */
	private boolean isNeedLoadDataAfter(int currentPage) {
		int count = CACHESIZE;
		boolean isNeed = false;
		int datasize = getDataBufferList().size();
		// An out-of-range page yields false instead of an index exception.
		if (currentPage >= datasize || currentPage < 0) {
			return isNeed;
		}

		// Example: on page 3 of 5 with CACHESIZE 1, only index 4 is checked; on page 4 the loop
		// does not run.
		for (int index = currentPage + 1; index < datasize	&& count > 0; index++, count--) {
			if (isNeedLoadData(index)) {
				isNeed = true;
				break;
			}
		}
		return isNeed;
	}

	/**
	 * 装载指定页之后的CACHESIZE页中尚未读取的数据页
	 * @param currentPage
	 */
	private void loadingDataAfter(int currentPage) {
		int count = CACHESIZE;
		int datasize = getDataBufferList().size();
		if (currentPage >= datasize || currentPage < 0) {
			return;
		}

		for (int index = currentPage + 1; index < datasize	&& count > 0; index++, count--) {
			if (isNeedLoadData(index)) {
				loadingData(index);
			}
		}
	}

	/**
	 * 判断在指定页之前的CACHESIZE页，缓存的数据是否需要读取
	 * @param currentPage
	 * @return
	 */
	private boolean isNeedLoadDataBefore(int currentPage) {
		int count = CACHESIZE;
		boolean isNeed = false;
		int datasize = getDataBufferList().size();
		// Page 0 has nothing before it, so the method returns false at once, as it does for
		// out-of-range pages.
		if (currentPage <= 0 || currentPage >= datasize) {
			return isNeed;
		}
		for (int index = currentPage - 1; index >= 0 && count > 0; index--, count--) {
			if (isNeedLoadData(index)) {
				isNeed = true;
				break;
			}
		}
		return isNeed;
	}
	

	/**
	 * 装载指定页之前的CACHESIZE页中尚未读取的数据页
	 * @param currentPage
	 */
	private void loadingDataBefore(int currentPage) {
		int count = CACHESIZE;
		int datasize = getDataBufferList().size();
		if (currentPage <= 0 || currentPage >= datasize) {
			return;
		}
		for (int index = currentPage - 1; index >= 0 && count > 0; index--, count--) {
			if (isNeedLoadData(index)) {
				loadingData(index);
			}
		}
	}

	
	/****************************************************************************************************
	 * 内部缓存数据结构
	 ****************************************************************************************************/

	public class DataBuffer {

		// 当前与缓存的页信息
		private Page page;
		// 被与缓存的数据内容
		private String data;
		// 数据是否被加载到内存
		private boolean isLoaded;

		public DataBuffer(Page page) {
			super();
			this.page = page;
			this.isLoaded = false;
			this.data = null;
		}

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}

		public Page getPage() {
			return page;
		}

		public void setPage(Page page) {
			this.page = page;
		}

		public boolean isLoaded() {
			return isLoaded;
		}

		public void setLoaded(boolean isLoaded) {
			this.isLoaded = isLoaded;
		}

		/**
		 * 读取本页数据（加锁，可在多线程中调用）
		 */
		synchronized public void loadData() {
			if (!isLoaded) {
				try {
					// The encoding is detected from the whole file once and reused for every page.
					if (codeType == null) {// 第一次打开文件之前，先检测编码
						codeType = FileHelper.getFileEncodeType(file);
					}
					data = FileDataPageUtil.readDataByPage(file, page,
							codeType);
					// Set only after a successful read; after an exception the page stays
					// unloaded, and a later call retries it.
					isLoaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * 跳转到指定的页面，前提是页面合法
	 * @param currentPage
	 */
	public void setCurrentPage(int currentPage) {
		// 在0到总页数之间的页面才是合法的
		if(currentPage < 0 || currentPage >= getTotalPage()){
			// Only [0, totalPage) is accepted; other values are ignored without notifying the
			// listener.
			return;
		}
		
		// 页码有所变化则通知监听器
		if( this.currentPage != currentPage &&  getReadDataHelperListener() != null){
			// The listener runs before the field is updated, so getCurrentPage still returns the
			// old page during the callback.
			getReadDataHelperListener().onPageIndexChanged(currentPage);
		}
		// 更改当前页码
		this.currentPage = currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	/**
	 * totalPage is separate from dataBufferList: setCurrentPage checks against it, while page
	 * reads index the list directly.
	 */
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public ArrayList<DataBuffer> getDataBufferList() {
		return dataBufferList;
	}

	public void setDataBufferList(ArrayList<DataBuffer> dataBufferList) {
		this.dataBufferList = dataBufferList;
	}
	
	
	/**
	 * Receives the new index each time setCurrentPage actually changes the page.
	 */
	public interface ReadDataHelperListener{

		void onPageIndexChanged(int currentPage);

	}
}
