/*
 * Opens files with app activities or system viewers, and copies, moves and deletes lists of XLFile
 * items between the phone and a disk reached over WebDAV. Items with mLocation 1 are addressed as
 * UDiskConfig.Host plus their path through the Sardine client; other items are local paths.
 * moveFile, copyFile and deleteFile put a new client in the shared static sardine field, run a
 * MoveTask, CopyTask or DeleteTask that reports to the listener set by setProgressListener, then
 * null the field. MoveTask runs a CopyTask and then deletes what it copied, and finished copies
 * are added to FileDB. The singleton also caches play records and runs single downloads on new
 * threads.
 */
package com.ixtavex.hiprint;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dm.MusicPlayer.MP_ServiceManager;
import com.dm.xunlei.udisk.ImageReader.ImagePagerActivity;
import com.norvinia.util.FileHelper;
import com.norvinia.util.FileInfoUtils;
import com.example.textreader.SimpleTextReaderActivity;
import com.ixtavex.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.downloadprovider.androidutil.XLLog;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil.EFileCategoryType;
import com.ixtavex.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.downloadprovider.filemanager.model.XLDir;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.downloadprovider.vod.VodUtil;
import com.ixtavex.downloadprovider.vod.playrecord.PlayRecordDatabase;
import com.ixtavex.downloadprovider.vod.playrecord.PlayRecordHelper.PlayRecord;

import de.aflx.sardine.DavResource;
import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineFactory;
import de.aflx.sardine.impl.SardineException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此类是文件操作接口(移动,复制,删除,上传,下载,打开文件)
 */

public class FileOperationHelper {
    private static final String TAG = FileOperationHelper.class.getSimpleName();
    /**
     * Size in bytes of the buffer each read fills while streaming a download, so one loop pass
     * moves at most 4096 bytes.
     */
    private final static int       BUFF_SIZE       = 4 * 1024;
    private static FileOperationHelper mHelper = null;
    /**
     * Shared by every copy, move and delete started through the static entry points; each task is
     * handed whatever listener is stored here when that task is created.
     */
    private static IProgressListener mListener;
    private static Object mTag;
    
    /**
     * Callbacks for doDownload, which calls them from its worker thread; onProgressChange receives
     * the byte count so far and a true return stops the transfer.
     */
    public interface DownloadListener {
    	/**
    	 * 
    	 * @param err 0,成功，其他为失败
    	 * @return
    	 */
    	int onFinished(int err);
    	boolean onProgressChange(long progress);
    }
    
    public interface OnGetPlayRecordListener {
    	void onGetPlayRecord(PlayRecord record);
    }
    
    /**
     * Callbacks for copy, move and delete tasks. onProgressChanged gets a percentage of the whole
     * task's bytes and returning true stops it; onSameFile is asked when a destination already
     * exists and returns one of the OP_ codes, negated to apply that choice to every later clash
     * of the same task.
     */
    public interface IProgressListener {
    	void onFileFinished(XLFile file);
    	void onFinished(int err);
    	boolean onProgressChanged(double progress);
    	int onSameFile(String name, int tag);
    }
    
    /**
     * Answers onSameFile may give. Any value other than OP_SKIP or OP_RENAME leaves the transfer
     * to write over, or reuse, the existing destination.
     */
    public static final int OP_SKIP = 1;
	public static final int OP_OVERWRITE = 2;
	public static final int OP_RENAME = 3;
	
	/**
	 * Per-item and per-task results: a task returns RET_AFTER_SUCCESS when copied plus skipped
	 * items equal the list size, else RET_AFTER_FAIL.
	 */
	public static final int RET_AFTER_SKIP = 10;
	public static final int RET_AFTER_SUCCESS = 11;
	public static final int RET_AFTER_FAIL = 12;
	public static final int RET_AFTER_RENAME = 13;
	
	/**
	 * Keys of the map moveFile and copyFile return; their values are numbers in string form.
	 */
	public static final String MAP_KEY_RET = "RET";
	public static final String MAP_KEY_SKIP = "SKIP";
	
	/**
	 * Error codes passed to IProgressListener.onFinished and DownloadListener.onFinished; strerr
	 * turns most of them into messages.
	 */
	public static final int ERROR_SUCCESS = 0;
	public static final int ERROR_UDISK_NOT_ENOUGH_SPACE = 1;
	public static final int ERROR_PHONE_NOT_ENOUGH_SPACE = 2;
	public static final int ERROR_NOT_CONNECTED = 3;
	public static final int ERROR_NOT_FOUND_STORAGE = 4;
	
	/**
	 * Maps an error code to its string resource; ERROR_SUCCESS and any unlisted code give null, so
	 * callers need a null check before showing the result.
	 */
	public static String strerr(Context c,int err){
		String ret = null;
		switch(err){
		case ERROR_NOT_FOUND_STORAGE:
			ret = c.getString(R.string.fileexplore_operation_warn_no_disk);
			break;
		case ERROR_PHONE_NOT_ENOUGH_SPACE:
			ret = c.getString(R.string.fileexplore_operation_warn_phone_no_space);
			break;
		case ERROR_UDISK_NOT_ENOUGH_SPACE:
			ret = c.getString(R.string.fileexplore_operation_warn_airdisk_no_space);
			break;
		case ERROR_NOT_CONNECTED:
			ret = c.getString(R.string.fileexplore_operation_warn_connect_fail);
			break;
		}
		return ret;
	}
	
    /**
     * Created in getInstance; getPlayRecord posts its database result through it.
     */
    private HandlerUtil.StaticHandler mHandler;
	/**
	 * Handles no messages of its own; the handler is only used with post(Runnable).
	 */
	private HandlerUtil.MessageListener mHandlerListener = new HandlerUtil.MessageListener() {

		@Override
		public void handleMessage(Message msg) {

		}
	};
	
	
	
	/**
	 * Each task reads this static value when it is created, so it must be set before moveFile,
	 * copyFile or deleteFile is called.
	 */
	public static void setProgressListener(IProgressListener listener){
		mListener = listener;
	}
	
	public static void setTag(Object tag){
		mTag = tag;
	}
	
    /**
     * One WebDAV client shared by every static helper. The list operations set it at their start
     * and null it at their end, while the helpers create one lazily when it is null, so all
     * operations share and reset the same instance.
     */
    static Sardine sardine ;
    
	private FileOperationHelper(){
		
	}
	
	/**
	 * Creates the single instance on first call and attaches the handler that the instance methods
	 * use to hand results back.
	 */
	public static FileOperationHelper getInstance(){
        if(mHelper == null){
            mHelper = new FileOperationHelper();
            mHelper.mHandler = new HandlerUtil.StaticHandler(mHelper.mHandlerListener);
        }
        return mHelper;
	}
	
	/**
	 * Only video has its own route here; music, book and picture all end in openDefault(String,
	 * type), which shows a toast and hands Uri.fromFile to the viewer lookup.
	 */
	public static void openFile(String filePath, EFileCategoryType fileType){
		System.out.println("openfile3:"+filePath);
		switch(fileType){
		   case E_VIDEO_CATEGORY:
			   openVideo(filePath);
			   break;
		   case E_MUSIC_CATEGORY:
			   openMusic(filePath, fileType);
			   break;
		   case E_BOOK_CATEGORY:
			   openDoc(filePath, fileType);
			   break;
		   case E_PICTURE_CATEGORY:
			   openPicture(filePath, fileType);
			   break;
		   default:
			   openDefault(filePath, fileType);
			   break;
		}
	}
	public static boolean openFile(XLFile file){
		String filePath = file.getDirPath();
		boolean ret=true;
		if(file.mLocation==1){
			filePath=UDiskConfig.Host+filePath;
		}else{
			filePath="file://"+filePath;
		}
	   System.out.println("openfile:"+filePath);	
		
		switch(file.getType()){
		   case E_VIDEO_CATEGORY:
			   openVideo(filePath);
			   break;
		   case E_MUSIC_CATEGORY:
			   openMusic(filePath,file.mType);
			   break;
		   case E_BOOK_CATEGORY:
			   // Remote books go on only when the name ends in .txt, compared case-insensitively,
			   // e.g. NOTES.TXT passes while notes.pdf returns false.
			   if(file.mLocation==1 && !file.mPath.toLowerCase().endsWith(".txt")){
					 ret=false;
					 break;
				 }

			   openDoc(file);
			   break;
		   case E_PICTURE_CATEGORY:
			   openPicture(file);
			   break;
		   default:
			   // A remote item of another category is not opened and false is returned; local ones
			   // go to the system viewer lookup.
			   if(file.mLocation!=1){
			      openDefault(file);
			   }else{
				   ret=false;
			   }
			   break;
		}
		return ret;
	}
	/**
	 * Returns the path the music service is playing, or null when there is no service or nothing
	 * is playing; DeleteTask compares it with paths built the same way as in openFile.
	 */
	private static String getCurplayingMusicPath(){
		String ret=null;
		MP_ServiceManager manager = MusicPlayerProxy.getInstance().getMPServiceManager();
		if(manager!=null&&manager.getIsPlaying()){
			ret = manager.getCurPlayPath();
			
		}
		return ret;
	}
	/**
	 * Pauses playing music first so the two players do not overlap. Host URLs are percent-encoded,
	 * the cached play record for the final URL is dropped so the next lookup re-reads the
	 * database, and the VOD player is started from the application context.
	 */
	public static void openVideo(String filePath){
		MP_ServiceManager manager = MusicPlayerProxy.getInstance().getMPServiceManager();
		if(manager!=null && manager.getIsPlaying())
		{
			manager.pause();//此处暂停播放音乐
		}
		if (filePath
				.startsWith(UDiskConfig.Host)) {
			filePath = FileInfoUtils.encodeUri(filePath);
			
		}
	getInstance().clearPlayRecord(filePath);
	   VodUtil.getInstance().startVodPlayFromLocal(BrothersApplication.sApplication,filePath);
		
	}

	public static void openMusic(String filePath,EFileCategoryType fileType){
		openDefault(filePath,fileType);
	}
	
	public static void openPicture(String filePath,EFileCategoryType fileType){
		openDefault(filePath,fileType);
	}
	
	public static void openDoc(String filePath,EFileCategoryType fileType){
		openDefault(filePath,fileType);
	}
	
	/**
	 * Shows the path in a toast, then wraps it with Uri.fromFile and lets openDefault(Uri, type)
	 * pick the MIME type.
	 */
	public static void openDefault(String filePath,EFileCategoryType fileType){
		Context context = BrothersApplication.sApplication;
		
		Toast.makeText(context, "open " + filePath, Toast.LENGTH_SHORT).show();
		Uri uri = Uri.fromFile(new File(filePath));
		openDefault(uri,fileType);
	}
	
	public static void openPicture(XLFile file){
	}
	
	/**
	 * Converts every item into a URI as openFile does, except that remote ones are also
	 * percent-encoded, then opens the pager at pos, which indexes the same order as list. An empty
	 * list still starts the activity with an empty array.
	 */
	public static void openPicture(List<XLFile> list,int pos){
       Context context = BrothersApplication.sApplication;
		
		   String[] fileArray=new String[list.size()];
		   int index=0;
		   for(XLFile file:list){
			   String filePath = file.getDirPath();
				if(file.mLocation==1){
					filePath=FileInfoUtils.encodeUri(UDiskConfig.Host+filePath);
				}else{
					filePath="file://"+filePath;
				}
			fileArray[index]=filePath;
				
			index++;
		   }
		   
		Intent intent = new Intent(context, ImagePagerActivity.class);
	    intent.putExtra("cn.dm.longsys.library.imagereader.universalimageloader.IMAGES", fileArray);
	    intent.putExtra("cn.dm.longsys.library.imagereader.universalimageloader.IMAGE_POSITION", pos);
	    // Needed because the activity is started from the application context rather than from an
	    // Activity.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		
	}
	
	/**
	 * Returns true when the suffix is in FileHelper.allowTypeList and the built-in text reader is
	 * started; otherwise the file goes to openDefault(XLFile) and false is returned. The reader
	 * gets an encoded host URL for remote files and a plain path for local ones.
	 */
	public static boolean openDoc(XLFile file){
		boolean ret=true;
		String filePath="";
		String fileType = FileHelper.getFileSuffix(file.getName());
		if(!FileHelper.allowTypeList.contains(fileType)){
			openDefault(file);
			ret=false;
		}else{
			
		Context context = BrothersApplication.sApplication;
		Intent intent=new Intent(context, SimpleTextReaderActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(file.mLocation==1){
			filePath = UDiskConfig.Host+file.getDirPath();
			filePath=FileInfoUtils.encodeUri(filePath);
			intent.putExtra("filePath", filePath);
		}else{
			
			 filePath = file.getDirPath();
			 intent.putExtra("filePath", filePath);
		}
		
		context.startActivity(intent);
		}
		return ret;
		
	}
	
	
	
	/**
	 * Remote items are parsed as Host plus path without encoding, local ones go through
	 * Uri.fromFile; the item's own category then picks the MIME type.
	 */
	public static void openDefault(XLFile file){
		Context context = BrothersApplication.sApplication;
		Uri uri;
		if(file.mLocation==1){
		String filePath = UDiskConfig.Host+file.getDirPath();
		uri = Uri.parse(filePath);
		}else{
			 uri = Uri.fromFile(new File(file.getDirPath()));
		}
	
		System.out.println("uurl:"+uri);
		openDefault(uri,file.mType);
}
	
	/**
	 * Asks the package manager whether any activity takes ACTION_VIEW for the URI before starting
	 * it, so an unhandled URI shows a toast instead of throwing ActivityNotFoundException.
	 */
	public static void openDefault(Uri uri){
        Context context = BrothersApplication.sApplication;
		
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
		boolean isIntentSafe = list.size() > 0;
		if(isIntentSafe){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}else{
			Toast.makeText(BrothersApplication.sApplication, "无相应软件，无法打开", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void openDefault(Uri uri, EFileCategoryType fileType){
        Context context = BrothersApplication.sApplication;
        if(fileType ==EFileCategoryType.E_SOFTWARE_CATEGORY){
        	Intent installIntent = new Intent(Intent.ACTION_VIEW, uri);
        	installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        	installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(installIntent);
		}else{
		
			PackageManager packageManager = context.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			if(fileType==EFileCategoryType.E_VIDEO_CATEGORY){
				intent.setDataAndType(uri, "video/*");
			}else if(fileType==EFileCategoryType.E_MUSIC_CATEGORY){
				intent.setDataAndType(uri, "audio/*");
			}else if(fileType==EFileCategoryType.E_BOOK_CATEGORY){
				if(uri.toString().toLowerCase().endsWith("pdf")){
					intent.setDataAndType(uri, "application/pdf");
				}else if(uri.toString().toLowerCase().endsWith("doc") || uri.toString().toLowerCase().endsWith("docx")){
					intent.setDataAndType(uri, "application/msword");
				}else if(uri.toString().toLowerCase().endsWith("xls") || uri.toString().toLowerCase().endsWith("xlsx")){
					intent.setDataAndType(uri, "application/vnd.ms-excel");
				}else if(uri.toString().toLowerCase().endsWith("ppt")){
					intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
				}else{	
					intent.setDataAndType(uri, "text/*");
				}
			}else if(fileType==EFileCategoryType.E_PICTURE_CATEGORY){
				intent.setDataAndType(uri, "image/*");
			}
			
			// Same resolver check as openDefault(Uri): start only when at least one activity
			// matches the intent and its type.
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
			boolean isIntentSafe = list.size() > 0;
			if(isIntentSafe){
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}else{
				Toast.makeText(BrothersApplication.sApplication, "无相应软件，无法打开", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Runs a MoveTask on the calling thread, blocking it for all network transfers, and returns
	 * its result code and skip count, e.g. RET 11 and SKIP 2 when every item was either moved or
	 * skipped, two of them skipped.
	 */
	public static HashMap<String,String> moveFile(List<XLFile> list,String uDiskName){
		sardine = SardineFactory.begin();
		MoveTask task = new MoveTask(list,uDiskName);
		task.setProgressListener(mListener);
		int ret = task.run();
		HashMap<String,String> map = new HashMap<String,String>();
		map.put(MAP_KEY_RET, ret + "");
		map.put(MAP_KEY_SKIP, task.getSkipNumber() + "");
		sardine = null;
		return map;
	}
	
	/**
	 * Same as moveFile but keeps the sources; the skip count comes from clashes answered with
	 * OP_SKIP.
	 */
	public static HashMap<String,String> copyFile(List<XLFile> list,String uDiskName){
		sardine = SardineFactory.begin();
		CopyTask task = new CopyTask(list,uDiskName);
		task.setProgressListener(mListener);
		int ret = task.run();
		HashMap<String,String> map = new HashMap<String,String>();
		map.put(MAP_KEY_RET, ret + "");
		map.put(MAP_KEY_SKIP, task.getSkipNumber() + "");
		sardine = null;
		return map;
	}
	
	/**
	 * Deletes every item and returns true only when all were removed; the listener's
	 * onFinished(ERROR_SUCCESS) fires only in that case.
	 */
	public static boolean deleteFile(List<XLFile> list){
		sardine = SardineFactory.begin();
		DeleteTask deleteTask = new DeleteTask(list);
		deleteTask.setProgressListener(mListener);
		boolean ret = deleteTask.run();
		sardine = null;
		return ret;
	}
	
	/**
	 * Moves by copying with a wrapped listener and then deleting only the items whose copy
	 * succeeded, so a failed or skipped item keeps its source.
	 */
	static class MoveTask{
		IProgressListener mListener;
		boolean mCopyOK = false;
		private List<XLFile> mList;
		private String mUdiskName;
		/**
		 * Share of the reported progress given to the copy phase: a copy at 50 percent is reported
		 * as 45.
		 */
		private static final double COPY_RATIO = 0.9;
		private int mSkipNumber = 0;
		public MoveTask(List<XLFile> list){
			mList = list;
		}
		
		public MoveTask(List<XLFile> list, String uDiskName) {
			mList = list;
			mUdiskName = uDiskName;
		}

		public void setProgressListener(IProgressListener listener){
			mListener = listener;
		}

		public int getSkipNumber(){
			return mSkipNumber;
		}
		/**
		 * finishedList is filled by the wrapper's onFileFinished as CopyTask reports each success,
		 * and it is what gets deleted afterwards.
		 */
		public int run(){
			final List<XLFile> finishedList = new ArrayList<XLFile>();
			
			IProgressListener listener = new IProgressListener() {
				@Override
				public boolean onProgressChanged(double progress) {
					// Rescales copy progress by COPY_RATIO before passing it on; the outer
					// listener's return value still decides whether the copy stops.
					if(mCopyOK == false)
						return mListener.onProgressChanged(progress * COPY_RATIO);
					else
						return mListener.onProgressChanged(progress * (1 - COPY_RATIO) + COPY_RATIO);
				}
				
				@Override
				public void onFinished(int err) {
					// The first onFinished comes from the copy; only a second one is passed on as
					// the end of the move, and a copy error (no room) as the move's error.
					if(mCopyOK == false){
						mCopyOK = true;
						if(err != 0)
							mListener.onFinished(err);
					}else{
						mListener.onFinished(0);
					}
				}
				
				@Override
				public void onFileFinished(XLFile file) {
					finishedList.add(file);
					if(mListener != null)
						mListener.onFileFinished(file);
				}
				
				@Override
				public int onSameFile(String path,int tag) {
					// With no outer listener 0 is returned, which is neither skip nor rename, so
					// clashing destinations are written over.
					return mListener != null ? mListener.onSameFile(path,tag) : 0;
				}
			}; 
			
			CopyTask task = new CopyTask(mList,mUdiskName);
			task.setProgressListener(listener);
			task.run();

			// This is the outer static deleteFile: it opens its own Sardine client, reports to the
			// listener stored by setProgressListener rather than to the wrapper, and leaves the
			// shared sardine field null.
			deleteFile(finishedList);
			mSkipNumber = task.getSkipNumber();
			// Counts items copied, not whether their deletion worked: 4 copied and 1 skipped of 5
			// gives RET_AFTER_SUCCESS.
			return finishedList.size() + mSkipNumber == mList.size() ? RET_AFTER_SUCCESS : RET_AFTER_FAIL;
		}
	}
	
	/**
	 * Copies a list between phone and disk, the direction of each item chosen by its mLocation. It
	 * keeps the running byte count for progress, the stop flag the listener sets, the remembered
	 * clash answer, and new names given by OP_RENAME so the database records use them.
	 */
	static class CopyTask{
		IProgressListener mListener;
		/**
		 * Bytes moved so far across every file of the task; progress is mProgress * 100 /
		 * mTotalSize.
		 */
		long mProgress = 0;
		long mTotalSize = 0;
		private int mSkipNum = 0;
		private List<XLFile> mList;
		boolean mStopped = false;
		private String mUdiskName;
		/**
		 * Stays 0 until onSameFile returns a negative answer; then it holds that negative value
		 * and its negation is used for every later clash without asking again.
		 */
		private int mOperationWhenSameName = 0;
		/**
		 * Keys are source items' hashCode values; values are the names chosen on rename.
		 */
		private Map<Integer,String> mRenameMap = new HashMap<Integer,String>();  //用来返回给FileDB更新文件信息
		/**
		 * Name of the top-level folder being copied, and after a folder rename its new name; child
		 * paths are rebuilt from the part starting at headFolderName. Both are reset when the list
		 * finishes.
		 */
		private String headFolderName = null;
		private String newName = null;
		public int getSkipNumber(){
			return mSkipNum;
		}
		
		/**
		 * Totals the bytes to transfer up front: a file adds mSize, a remote folder is summed by
		 * listing it recursively over WebDAV, a local folder by Util.getFileSize. A remote folder
		 * therefore costs network calls in the constructor.
		 */
		public CopyTask(List<XLFile> list, String uDiskName){
			mList = list;
			mUdiskName = uDiskName;
			for(int i=0;i<list.size();i++){
				XLFile file = list.get(i);
					if(!file.isDir()){
		        		mTotalSize += file.mSize;
		        	}else{
		        		if(file.mLocation==1){
		        		mTotalSize += getWiFiUdiskFolderSize(file);
		        		}else{
		        		File folder = new File(file.getDirPath());
		        		mTotalSize += Util.getFileSize(folder);
		        		}
		        	}
		   } 
		}
		
		public void setProgressListener(IProgressListener listener) {
			mListener = listener;
		}

		/**
		 * Checks the destination side's free space against mTotalSize. The first item's mLocation
		 * decides the side for the whole list: 0 checks the named disk, anything else the phone.
		 * Missing space info counts as enough, and an empty list throws on get(0). Example: 100 MB
		 * free and 120 MB to copy returns false.
		 */
		private boolean checkSpace(List<XLFile> list) {
			UDiskConfig.SpaceInfo info = null;
			int location = list.get(0).mLocation;
			if(location == 0){
				if(mUdiskName!=null)
				info = UDiskConfig.getInstance().getUdiskSpace(mUdiskName);
			}else{
				info = UDiskConfig.getInstance().getPhoneSpace();
			}
			if(info != null)
				System.out.println("copy info.free " + info.free + ", total: " + mTotalSize);
			return info == null || info.free >= mTotalSize;
		}
		
		/**
		 * Copies each item in order, counts skips, reports each success with onFileFinished and
		 * stops early when the listener asked to stop. Finished items are cloned into FileDB
		 * records at their destination with the current time. onFinished(ERROR_SUCCESS) is sent
		 * even when some items failed; the return tells: 3 copied, 1 skipped, 1 failed of 5 gives
		 * RET_AFTER_FAIL.
		 */
		public int copyFile(List<XLFile> list){
			int ret;
			boolean bOK = checkSpace(list);	//检查空间
			if(bOK){
				List<XLFile> finishedList = new ArrayList<XLFile>();
				for (XLFile file : list) {
					ret = copyFile(file,mUdiskName,null);
					if(ret==RET_AFTER_SKIP){
						mSkipNum++;
						System.out.println("exist 66 num:"+mSkipNum);
					}else if(ret==RET_AFTER_SUCCESS)
					{
						finishedList.add(file);
						if(mListener!=null){
							mListener.onFileFinished(file);
						}
					}else{
						Log.e(TAG, "copy file err. " + file.getDirPath());
					}
					// mStopped was set by the listener's onProgressChanged during the transfer
					// that just ended.
					if(mStopped)
						break;
				}
				
				List<XLFile> newList = new ArrayList<XLFile>();
				UDiskConfig cfg = UDiskConfig.getInstance();
				int mountMode = cfg.getMountMode();
				for(int i = 0; i < finishedList.size(); i++){
					XLFile src = finishedList.get(i);
					XLFile dst = src.clone();
					dst.mLastModify = System.currentTimeMillis();
					// Uses the name given on rename if there was one, so the record points at the
					// file actually written.
					String name = mRenameMap.get(src.hashCode());
					if(name == null)
						name = src.getName();
					if(src.mLocation == 0){
						String dstPath;
						if(mUdiskName==null){
							dstPath = cfg.getUdiskPath(src.mType);
						}else{
							dstPath = cfg.getUdiskPath(src.mType, mUdiskName);
						}
						// Only in WiFi mount mode is a local source's record moved to the disk
						// location; otherwise the clone keeps the source's path and location.
						if(mountMode == UDiskConfig.MOUNT_WIFI){
							dst.mLocation = 1;
							dst.setPath(dstPath,name);
						}
					}else{
						String localPath = UDiskConfig.getInstance().getLocalPath(src.mType);
						dst.mLocation = 0;
						dst.setPath(localPath,name);
					}
					newList.add(dst);
				}
				
				if(newList.size() > 0)
					FileDB.getInstance().insertAll(newList);	//拷贝成功后，往数据库中增加记录
				
				if(mListener!=null)
					mListener.onFinished(ERROR_SUCCESS);
				// Cleared so a later folder does not start from this list's folder name or rename.
				headFolderName = null;
				newName = null;
				ret = finishedList.size() + mSkipNum == list.size() ? RET_AFTER_SUCCESS : RET_AFTER_FAIL;
			} else {
				// Nothing is copied when space is short; the error code sent names the side that
				// lacks room.
				ret = RET_AFTER_FAIL;
				if(mListener != null){
					int location = list.get(0).mLocation;
					if(location == 0){
						mListener.onFinished(ERROR_UDISK_NOT_ENOUGH_SPACE);
					}else{
						mListener.onFinished(ERROR_PHONE_NOT_ENOUGH_SPACE);
					}
				}
			}
			return ret;
		}
		
		/**
		 * Copies one item. folder is null for a top-level item; for an item inside a copied folder
		 * it is the relative path starting with the top folder's name, which places it under the
		 * OTHER category directory instead of its own category's. Folders recurse through
		 * downloadFolderFromUdisk or uploadFolderToUdisk. Outside WiFi mount mode nothing is
		 * transferred and RET_AFTER_FAIL is returned.
		 */
		public int copyFile(XLFile file,String uDiskName,String folder){
			
			int mountMode = UDiskConfig.getInstance().getMountMode();
			int ret=RET_AFTER_FAIL;
			if(file.isDir()){
				if(file.mLocation == 1){
					headFolderName = file.getName();
					if(mountMode == UDiskConfig.MOUNT_WIFI)
						ret=downloadFolderFromUdisk(file,null);
				}else{
					headFolderName = file.getName();
					if(mountMode == UDiskConfig.MOUNT_WIFI)
						ret=uploadFolderToUdisk(file, uDiskName, null);
				}
			}else{
			// A local file is uploaded; the destination path is percent-encoded here, and
			// uploadToUdisk adds Host.
			if(file.mLocation == 0){
				if(mountMode == UDiskConfig.MOUNT_WIFI){
          
						String filePath;
						if(folder==null){
							filePath = UDiskConfig.getInstance().getUdiskPath(file.mType,uDiskName) + "/" + file.getName();
						}else{
							filePath = UDiskConfig.getInstance().getUdiskPath(XLFileTypeUtil.EFileCategoryType.E_OTHER_CATEGORY,uDiskName) + "/" + folder;
						}
						filePath = FileInfoUtils.encodeUri(filePath);
						System.out.println("copy dstPath:"+filePath);
						ret=uploadToUdisk(file,filePath,uDiskName);
					
				}
			}else{
  
				  String dstPath;
				  String baseDir;
				  if(folder==null){
						baseDir = UDiskConfig.getInstance().getLocalPath(file.mType);
						dstPath = baseDir + "/" + file.getName();
					}else{
						baseDir = UDiskConfig.getInstance().getLocalPath(XLFileTypeUtil.EFileCategoryType.E_OTHER_CATEGORY);
						dstPath = baseDir + "/" + folder;
					}
				  System.out.println("loc folder pa4:"+dstPath);

				// isInsideFolder rejects a destination that resolves outside baseDir, e.g. a name
				// containing ../ segments, leaving ret as RET_AFTER_FAIL.
				if(mountMode == UDiskConfig.MOUNT_WIFI && isInsideFolder(baseDir, dstPath)){
				  ret=downLoadFromUdisk(file, dstPath);	
				  System.out.println("exist 44 ret:"+ret);
				}

			  }
				
			}
			return ret;
		}
		
		/**
		 * 从wifi盘下载 文件夹到本地
		 * @param file
		 * @return
		 */
		private int downloadFolderFromUdisk(XLFile file,String parentFolder){
			// Creates the local folder under the OTHER category directory, then walks the remote
			// listing: subfolders recurse with their relative path, files go to copyFile(file,
			// null, folderName). parentFolder is that relative path, or null for the top folder. A
			// clash asks onSameFile: skip returns RET_AFTER_SKIP, rename makes a sibling like
			// Photos(1), anything else reuses the existing folder.
			int ret=RET_AFTER_SUCCESS;
			String dstPath;
			String baseDir = UDiskConfig.getInstance().getLocalPath(XLFileTypeUtil.EFileCategoryType.E_OTHER_CATEGORY);
			if(parentFolder==null){
				dstPath = baseDir + "/" + file.getName();
			}else{
				System.out.println("loc folder pa0:"+parentFolder);
				dstPath = baseDir + "/" + parentFolder;
			}
			System.out.println("loc folder pa1:"+dstPath);
			if(!isInsideFolder(baseDir, dstPath)){
				return RET_AFTER_FAIL;
			}
			File dstFile = new File(dstPath);// 文件夹路径
			if (dstFile.exists()) {
	               int op;
	               if(mOperationWhenSameName == 0){
				     op = mListener.onSameFile(file.getName(),0);
				     System.out.println("exist 44 op="+op);
	               if(op < 0){
    				  mOperationWhenSameName = op;
    				  op = -op;
    				}
	               }else
	            	   op = -mOperationWhenSameName;
				
				if(op == OP_RENAME){
					String parent = dstFile.getParent();
					// newName is a task field, so the children below, and later folders of the
					// same list, rebuild their paths under the renamed folder.
					newName = getFileName(parent, dstFile.getName(),mLocalFileTest);
					File newFile = new File(parent,newName);
					newFile.mkdir();
				}else if(op == OP_SKIP){
					ret = RET_AFTER_SKIP;
					return ret;
				}
			} else {
				dstFile.mkdir();
			}
			
			List<XLFile> list=listUdiskDirByWiFi(
					file.getDirPath(), false);
			 for(XLFile fi: list){
				 System.out.println("loc folder pa2:"+fi.getDirPath());
				 String folderName = null;
				 // Example: child path /disk/Photos/2020/a.jpg with headFolderName Photos gives
				 // Photos/2020/a.jpg, and after a rename to Photos(1) it becomes
				 // Photos(1)/2020/a.jpg. indexOf takes the first occurrence of the folder name in
				 // the path.
				 if(headFolderName != null){
					String path = fi.getDirPath();
					int startIndex = path.indexOf(headFolderName);
					folderName = path.substring(startIndex);
					System.out.println("loc folder pa3:"+folderName);
					if(newName != null){
						int slashIndex = folderName.indexOf("/");
						folderName = newName + folderName.substring(slashIndex);
					}
					System.out.println("loc folder pa4:"+folderName);
				 }
				 if(fi.isDir()){
					 
					 ret=downloadFolderFromUdisk(fi, folderName);
					
				 }else{
					
						ret=copyFile(fi,null,folderName);
				 }
			 }
			return ret;
		}
		
		/**
		 * 从本地上传文件夹到wifi盘
		 * @param file
		 * @return
		 */
		private int uploadFolderToUdisk(XLFile file,String diskName,String parentFolder){
			// Mirror of downloadFolderFromUdisk in the other direction: creates the folder on the
			// disk under the OTHER category path, then uploads children from the local listing.
			// Existence checks and renames go over WebDAV; a clash answered with rename creates
			// e.g. Music(1) next to the existing folder.
			int ret=RET_AFTER_SUCCESS;
			System.out.println("folder filePath:"+file.getDirPath());
			
			String path;
			if(parentFolder==null){
				path = UDiskConfig.getInstance().getUdiskPath(XLFileTypeUtil.EFileCategoryType.E_OTHER_CATEGORY,diskName) + "/" + file.getName();
			}else{
				path = UDiskConfig.getInstance().getUdiskPath(XLFileTypeUtil.EFileCategoryType.E_OTHER_CATEGORY,diskName) + "/" + parentFolder;
			}
			 System.out.println("folder webpath:"+path);
			 
			try {
				
				if(sardine==null)
					sardine=SardineFactory.begin();
				boolean bExists = sardine.exists(UDiskConfig.Host+FileInfoUtils.encodeUri(path));
				if (bExists) {//文件存在
					System.out.println("exist mOperationWhenSaveName:"+mOperationWhenSameName);
					int op;
					if(mOperationWhenSameName == 0){
					    op = mListener.onSameFile(file.getName(),0);
						System.out.println("exist op:" + op);
		                if(op < 0){
	    				  mOperationWhenSameName = op;
	    				  op = -op;
	    				}
					}else
		            	   op = -mOperationWhenSameName;
					
					if(op == OP_RENAME){
						final File dstFile = new File(path);
						String parent = dstFile.getParent();
						// This test opens a new Sardine client for each probed name and treats an
						// IOException as the name being free.
						newName = getFileName(parent, dstFile.getName(),new FileExistsTest() {
							
							@Override
							public boolean test(String parent, String name) {
								try {
									Sardine client = SardineFactory.begin();
									String path = UDiskConfig.Host+parent+"/"+name;
									path = FileInfoUtils.encodeUri(path);
									System.out.println("folder testPath:"+path);
									return client.exists(path);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								return false;
							}
						});
						System.out.println("folder newname:"+newName);
						// Keeps the parent part of path and appends the free name, e.g.
						// /disk/Other/Music becomes /disk/Other/Music(1).
						String url = path.substring(0,path.lastIndexOf("/"))+"/"+newName;
						System.out.println("folder new :"+url);
						createDirByWifi(url);
					}else if(op == OP_SKIP){
						ret = RET_AFTER_SKIP;
						return ret;
					}
					
				}else{
					File dstFile = new File(path);
					String parent = dstFile.getParent();
					boolean created;
					// The parent collection is created first when missing, since WebDAV creates a
					// collection only inside an existing one; failure ends the folder with
					// RET_AFTER_FAIL.
					if(!sardine.exists(FileInfoUtils.encodeUri(UDiskConfig.Host + parent+"/"))) {
						created = createDirByWifi(parent);
						if(!created)
							return RET_AFTER_FAIL;
					}
				    createDirByWifi(path);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return RET_AFTER_FAIL;
			}
			
			// listLocalDir hides names beginning with a dot here and returns null for a
			// non-directory, which the check below tolerates.
			List<XLFile> list=listLocalDir(
					file.getDirPath(),false);
			 if(list !=null && list.size()>0){
			 for(XLFile fi: list){
				 System.out.println("folder subpa:"+fi.getDirPath());
				 String folderName = null;
				 if(headFolderName != null){
					String childPath = fi.getDirPath();
					int startIndex = childPath.indexOf(headFolderName);
					folderName = childPath.substring(startIndex);
					System.out.println("folder sub2:"+folderName);
					if(newName != null){
						int slashIndex = folderName.indexOf("/");
						folderName = newName + folderName.substring(slashIndex);
					}
				}
				 if(fi.isDir()){
					 	ret=uploadFolderToUdisk(fi, diskName, folderName);
					    
				 }else{
				   ret=copyFile(fi,diskName,folderName);
				 }
			  }
			}
			return ret;
		}

		/**
		 * Downloads one remote file to savePath while adding to the task-wide progress. An
		 * existing target gets the same clash handling as folders: skip returns RET_AFTER_SKIP,
		 * rename picks a free local name like a(1).mp3, anything else writes over it. Missing
		 * parent directories are created. A transfer shorter than mSize, from an error or a stop
		 * request, deletes the partial file and returns RET_AFTER_FAIL.
		 */
		private int downLoadFromUdisk(XLFile file, String savePath) {
			System.out.println("downLoadFromUdisk "+file.getDirPath() + ", savePath = " + savePath);
			File saveFile = new File(savePath);
			if(saveFile.exists()){
				System.out.println("downLoadFromUdisk exist");
				int op;
				if(mOperationWhenSameName == 0){
				   op = mListener.onSameFile(file.getName(),0);
				   System.out.println("exist 44 op="+op);
		           if(op < 0){
    				  mOperationWhenSameName = op;
    				  op = -op;
    				}
				}else
	            	   op = -mOperationWhenSameName;
				if(op == OP_RENAME){
					String parent = saveFile.getParent();
					String newName = getFileName(parent, saveFile.getName(),mLocalFileTest);
					saveFile = new File(parent,newName);
				}else if(op == OP_SKIP){
					return RET_AFTER_SKIP;
				}
			}else{
				System.out.println("downLoadFromUdisk not exist");
				File dstFile = new File(savePath);
				String parent = dstFile.getParent();
				File parentFile = new File(parent);
				if(!parentFile.exists()) {
					boolean ret;
					ret = parentFile.mkdirs();
					if(!ret)
						return RET_AFTER_FAIL;
				}
			}

			String url = UDiskConfig.Host + file.getParent()
					+ file.getName();
			System.out.println("urlFile :" + url);
			InputStream is;
			long downBytes = 0;
			try {
				url = FileInfoUtils.encodeUri(url);
				System.out.println("asyncTaskDownload url = " + url);

				is = sardine.get(url);
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, "download is failed!");
				return RET_AFTER_FAIL;
			}
			try {
				OutputStream os = new FileOutputStream(saveFile);

				byte[] b = new byte[BUFF_SIZE];
				int j = 0;
				
				while ((j = is.read(b)) > 0) {
					os.write(b, 0, j);
					mProgress = mProgress + j;
					downBytes += j;
					if(mListener != null){
						// Percentage of the whole task, e.g. 50,000 of 200,000 total bytes gives
						// 25.0; a true answer ends this loop and the task's later items.
						mStopped = mListener.onProgressChanged(mProgress * 100d/mTotalSize);
						if(mStopped)
							break;
					}
				}
				os.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Compares bytes received with the size known from the listing; fewer means an
			// incomplete file, which is removed.
			if (downBytes < file.mSize) {
				saveFile.delete();
			}else{
				if(file.getName() != saveFile.getName())
					mRenameMap.put(file.hashCode(),saveFile.getName());
			}
			int ret;
			if (downBytes == file.mSize) {
				ret = RET_AFTER_SUCCESS;
				System.out.println("sardine close1 :"+file.getName());
			} else {
				System.out.println("sardine close2:"+file.getName());
				ret = RET_AFTER_FAIL;
			}
			return ret;
		}
		
		/**
		 * Uploads one local file to saveUrl, a percent-encoded disk path without Host. Bytes are
		 * counted as the stream is read, so progress rises during sardine.put; preProgress marks
		 * where this file started, so the difference is this file's byte count. A short count
		 * after put deletes the remote copy and returns RET_AFTER_FAIL.
		 */
		private int uploadToUdisk(XLFile src, String saveUrl, String uDiskName) {
			Log.d(TAG, "uploadToUdisk " + src.getDirPath() + ", saveUrl = " + saveUrl);
			String url = saveUrl;
			String newName = null;
			int ret;
			final long preProgress = mProgress;
			try {
				if(sardine==null)
					sardine=SardineFactory.begin();
				boolean bExists = sardine.exists(UDiskConfig.Host+saveUrl);
				if (bExists) {//文件存在
					System.out.println("exist mOperationWhenSaveName:"+mOperationWhenSameName);
					int op;
					if(mOperationWhenSameName == 0){
					    op = mListener.onSameFile(src.getName(),0);
						System.out.println("exist op:" + op);
		                if(op < 0){
	    				  mOperationWhenSameName = op;
	    				  op = -op;
	    				}
					}else
		            	   op = -mOperationWhenSameName;
					
					if(op == OP_RENAME){
						File dstFile = new File(UDiskConfig.getInstance().getUdiskPath(src.mType,uDiskName) + "/" + src.getName());
						String parent = dstFile.getParent();
						newName = getFileName(parent, dstFile.getName(),new FileExistsTest() {
							
							@Override
							public boolean test(String parent, String name) {
								try {
									String path = UDiskConfig.Host + parent+"/"+name;
									path = FileInfoUtils.encodeUri(path);
									return sardine.exists(path);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								return false;
							}
						});
						// The renamed target is encoded here, while the unrenamed saveUrl arrived
						// already encoded from copyFile.
						url = FileInfoUtils.encodeUri(parent+"/"+newName);
					}else if(op == OP_SKIP){
						ret = RET_AFTER_SKIP;
						return ret;
					}
					
				
				}else{
					File dstFile = new File(saveUrl);
					String parent = dstFile.getParent();
					if(!sardine.exists(UDiskConfig.Host + parent+"/")) {
						boolean created = createDirByWifi(parent);
						if(!created)
							return RET_AFTER_FAIL;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				return RET_AFTER_FAIL;
			}
			url = UDiskConfig.Host + url;
			Log.d(TAG, "upload to = " + url);
			try {
				// Kept in the static field so stop() can close it from another thread during the
				// upload.
				mInputStream = new NotifyFileInputStream(
						src.getDirPath());
			} catch (IOException e) {
				e.printStackTrace();
				return RET_AFTER_FAIL;
			}

			mInputStream.setOnReadListener(new NotifyFileInputStream.OnReadListener() {
				@Override
				public void onRead(NotifyFileInputStream in, int len) {
					if(len > 0){
						mProgress += len;
						if(mListener != null)
							mStopped = mListener.onProgressChanged(mProgress * 100d/mTotalSize);
					}
				}
			});
			
			try {
				// Exceptions from put are only logged; success is judged by the bytes counted
				// below.
				sardine.put(url, mInputStream);
			} catch (SardineException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (mInputStream != null) {
						mInputStream.close();
						mInputStream = null;
					}
				} catch (Exception e) {
					Log.d(TAG, "upload is failed!");
				}
			}
			// mProgress grew only through onRead calls for this stream, so this is the number of
			// bytes put read from the file.
			long bytes = mProgress-preProgress;
			if(bytes < src.mSize){
				try {
					if(sardine == null)
						sardine = SardineFactory.begin();
					sardine.delete(url);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				if(newName != null)
					mRenameMap.put(src.hashCode(),newName);
			}

			ret = (bytes == src.mSize) ? RET_AFTER_SUCCESS : RET_AFTER_FAIL;
			return ret;
		}
		
		public int run(){
			return copyFile(mList);
		}
	}
	
	/**
	 * Returns name unchanged when the test finds it free; otherwise numbers it before the last dot
	 * until a free one is found. Example: a.txt taken gives a(1).txt, then a(2).txt if that is
	 * taken too; readme gives readme(1). Each probe may be a network call when the test is remote.
	 */
	private static String getFileName(String path,String name,FileExistsTest test){
		Log.d(TAG, "createFile " + path + ", " + name);
		String fileName;
		fileName = name;
		if(test.test(path, fileName)) {
			String prefix = name;
			String suffix = "";
			
			int lastDotIndex = name.lastIndexOf(".");
	        if(lastDotIndex  != -1) {
	        	prefix = name.substring(0, lastDotIndex);
	        	suffix = name.substring(lastDotIndex + 1);
	        }
	        Log.d(TAG, "name: " + prefix + ", suffix: " + suffix);
			int i = 0;
			do {
				i++;
				if(suffix.equals("")){
					fileName = prefix + "(" + i + ")";
				}else{
					fileName = prefix + "(" + i + ")" + "." + suffix;
				}
			}
			while(test.test(path, fileName));
		}
		return fileName;
	}

	/**
	 * Resolves both paths canonically, so .. segments and symbolic links are followed, and returns
	 * true only when path lies strictly below baseDir. The separator appended to the base keeps
	 * /data/Other2 from matching /data/Other, and baseDir itself returns false. An IOException
	 * counts as outside.
	 */
	private static boolean isInsideFolder(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes a file, or a directory after its contents. A failing child does not stop the others
	 * but makes the result false. A path that is neither a file nor a directory, such as one that
	 * does not exist, returns true.
	 */
	private static boolean deleteLocalFile(File file) {

		boolean ret = true;
		if (file.isFile()) {
			return file.delete();
		} else if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				return file.delete();
			}
			for (File f : childFile) {
				if (!deleteLocalFile(f))
				{
					ret = false;
				}
			}
			return file.delete() && ret;
		}
		return ret;
	}

	/**
	 * Creates one collection on the disk; the trailing slash is added first so Host plus path
	 * names a collection. Returns false only when the request throws an IOException.
	 */
	private static boolean createDirByWifi(String path){
		if (!path.endsWith("/")) {
			path += "/";
		}
		 try 
		 { 
			 if(sardine==null)
			 sardine=SardineFactory.begin();
			 String url = UDiskConfig.Host+path;
			 url = FileInfoUtils.encodeUri(url);
			  sardine.createDirectory(url);
			  return true;
	     } catch (IOException e) { 
	         e.printStackTrace();
	         return false;
	     } 
    }
	
	/**
	 * URLEncoder produces form encoding, where a space becomes a plus sign; replacing it with %20
	 * gives path-style encoding, e.g. my file becomes my%20file. A literal plus in the input is
	 * already encoded as %2B, so it is not affected.
	 */
	public static String urlEncode(String str) throws UnsupportedEncodingException{
        return URLEncoder.encode(str, "UTF-8").replaceAll("\\+", "%20");
	}
	
	
	
	/**
	 * Sums file sizes under a remote folder by listing each level over WebDAV and recursing into
	 * subfolders. Non-remote items give 0, a remote item that is not a folder gives 0, and a
	 * failed listing counts as empty.
	 */
	public static long getWiFiUdiskFolderSize(XLFile dir){
        long size=0;
        if(dir.mLocation==1){
            if(dir.isDir() ){
            	
            	 List<XLFile> list=listUdiskDirByWiFi(dir.getDirPath(),false);
				 if(list !=null){
				 for(XLFile fi: list){
					 if(fi.isDir()){
						 size+=getWiFiUdiskFolderSize(fi);
					 }else{
						 size+=fi.mSize; 
					 }
				 }
				 }
				 
            }
            return size;
        }else{
        	return 0;
        }
	}
	
	/*
	 * FileExistsTest.test() 检测path/name是否存在
	 */
	interface FileExistsTest{
		/**
		 * Returns true when an entry named name exists in path; getFileName keeps trying numbered
		 * names while this is true.
		 */
		boolean test(String path,String name);
	}
	
	
	/**
	 * Lists one remote directory with sardine.list and turns each entry into an XLDir or XLFile
	 * marked location 1. Returns null when the request fails, and an empty list when only the
	 * first entry comes back.
	 */
	public static List<XLFile> listUdiskDirByWiFi(String path,boolean listHide){
		   List<DavResource> resources = null;
		   String url=UDiskConfig.Host+path;
		   url=FileInfoUtils.encodeUri(url);
	        try {
	        	System.out.println("liu url:"+url);
	        	if(sardine == null)
	        	    sardine = SardineFactory.begin();
	            resources = sardine.list(url);
	        } catch (Exception e) {
				e.printStackTrace();
			}
				
			if (resources == null) {
				Log.e(TAG, "ls error!");
				return null;
			}
			List<XLFile> fileList = new ArrayList<XLFile>();
			int index=0;
			for (DavResource resource: resources) {
				// The first resource in the response is skipped; it is taken as the listed
				// directory itself.
				if(index==0){
					index++;
					continue;
				}
				index++;
				String filePath = resource.getPath();
				if(listHide && filePath.startsWith("."))
					continue;
				XLFile item ;
				if (resource.isDirectory()) {
					item = new XLDir();//文件夹
					item.mType =  XLFileTypeUtil.EFileCategoryType.E_XLDIR_CATEGORY;
					// Directories listed directly at Host plus WebdavPath are flagged
					// mIsSDCardPath; the match compares the encoded URL case-insensitively.
					if(url.equalsIgnoreCase(UDiskConfig.Host + UDiskConfig.WebdavPath)){
						System.out.println("rirrir");
						((XLDir)item).mIsSDCardPath=true;
					}
				} else {
					item = new XLFile();
					item.mType = XLFileTypeUtil.getFileCategoryTypeByName(resource.getName());
				}
		
				item.mLastModify = resource.getModified().getTime();
				item.mPath = resource.getPath();
				item.mSize = resource.getContentLength();
				item.mLocation = 1;
				fileList.add(item);
			}
			
		  return fileList;
		 }
	
	/**
	 * Lists one local directory as XLDir and XLFile items with absolute paths; returns null when
	 * filePath is not a directory. With listHide false names starting with a dot are filtered out;
	 * with it true the filter is null and listFiles returns everything. A null from listFiles
	 * gives an empty list.
	 */
	public static List<XLFile> listLocalDir(String filePath,boolean listHide){
		File fileRoot = new File(filePath);
		if(!fileRoot.isDirectory()){
			return null;
		}
		FileFilter filter = null;
		if(!listHide){
			filter = new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return !pathname.getName().startsWith(".");
				}
			};
		}

		List<XLFile> fileItemList = new ArrayList<XLFile>();
		File[] files = fileRoot.listFiles(filter);
		if (files != null) {
			for (File file : files) {
				XLFile item;
				if (file.isDirectory()) {
					item = new XLDir();
					item.mType =  XLFileTypeUtil.EFileCategoryType.E_XLDIR_CATEGORY;
				} else {
					item = new XLFile();
					item.mType = XLFileTypeUtil.getFileCategoryTypeByName(file.getName());
				}
				item.mLastModify = file.lastModified();
				item.mPath = file.getAbsolutePath();
				item.mSize = file.length();
				
				fileItemList.add(item);
			}
		}

		return fileItemList;
	}
	
	/**
	 * In WiFi mount mode asks for the disk's storage list and, on a new thread, creates the video,
	 * music, picture and book folders on each storage plus the OTHER folder. Returns true once the
	 * request is started, before any folder exists, and false in other mount modes. An IOException
	 * skips the rest of that storage's folders but not the next storage.
	 */
	public boolean initUdiskFolders(){
		boolean ok = true;
		final UDiskConfig config = UDiskConfig.getInstance();
		int mountMode = config.getMountMode();
		if(mountMode == UDiskConfig.MOUNT_WIFI){
			config.asynGetUdiskStorageList(new UDiskConfig.OnGetStorageInfoListener() {
				
				@Override
				public void onGetStorage(final List<UDiskConfig.UdiskStorageInfo> storageList) {
					if(storageList != null){
						new Thread(){
							public void run() {
								if(sardine==null){
									 sardine=SardineFactory.begin();
								   }
								for (UDiskConfig.UdiskStorageInfo udiskStorageInfo : storageList) {
									try {
										String dirUrl=config.getUdiskPath(udiskStorageInfo, XLFileTypeUtil.EFileCategoryType.E_VIDEO_CATEGORY);
										dirUrl=UDiskConfig.Host+dirUrl;
										dirUrl = FileInfoUtils.encodeUri(dirUrl);
										System.out.println("zz direct="+dirUrl);
										sardine.createDirectory(dirUrl);
										dirUrl=config.getUdiskPath(udiskStorageInfo, XLFileTypeUtil.EFileCategoryType.E_MUSIC_CATEGORY);
										dirUrl=UDiskConfig.Host+dirUrl;
										dirUrl = FileInfoUtils.encodeUri(dirUrl);
										sardine.createDirectory(dirUrl);
										dirUrl=config.getUdiskPath(udiskStorageInfo, XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY);
										dirUrl=UDiskConfig.Host+dirUrl;
										dirUrl = FileInfoUtils.encodeUri(dirUrl);
										sardine.createDirectory(dirUrl);
										dirUrl=config.getUdiskPath(udiskStorageInfo, XLFileTypeUtil.EFileCategoryType.E_BOOK_CATEGORY);
										dirUrl=UDiskConfig.Host+dirUrl;
										dirUrl = FileInfoUtils.encodeUri(dirUrl);
										sardine.createDirectory(dirUrl);
										// This path uses the overload without the storage, so it
										// is the same URL on every pass of the loop.
										dirUrl=config.getUdiskPath(EFileCategoryType.E_OTHER_CATEGORY);
										dirUrl=UDiskConfig.Host+dirUrl;
										dirUrl = FileInfoUtils.encodeUri(dirUrl);
										sardine.createDirectory(dirUrl);
										
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							};
						}.start();
						
					};
				}
			});
		}else{
			ok = false;
		}
		return ok;
		
	}
	
	
	/**
	 * Ensures each category's local folder exists. mkdir creates one level only, so each parent
	 * must already exist or that folder is left missing without notice.
	 */
	public void initLocalFolders(){
		UDiskConfig config = UDiskConfig.getInstance();
		
		String videoPath = config.getLocalPath(XLFileTypeUtil.EFileCategoryType.E_VIDEO_CATEGORY);
		mkdir(videoPath);
		
		String musicPath = config.getLocalPath(XLFileTypeUtil.EFileCategoryType.E_MUSIC_CATEGORY);
		mkdir(musicPath);
		
		String picturePath = config.getLocalPath(XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY);
		mkdir(picturePath);
		
		String bookPath = config.getLocalPath(XLFileTypeUtil.EFileCategoryType.E_BOOK_CATEGORY);
		mkdir(bookPath);
		
		String otherPath = config.getLocalPath(XLFileTypeUtil.EFileCategoryType.E_OTHER_CATEGORY);
		mkdir(otherPath);
		
	}
	
	private static void mkdir(String path){
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdir();
		}
	}
	
	/**
	 * Appends a slash unless one is present, e.g. a/b becomes a/b/.
	 */
	private static String buildPath(String path){
		if (!path.endsWith("/")) {
			path += "/";
		}
		return path;
	}
	
	
	/**
	 * Deletes a list of phone or disk items, keeps the music player off a deleted track, and
	 * removes the deleted items' FileDB records in one call at the end.
	 */
	private static class DeleteTask{
		private List<XLFile> mList;
		private IProgressListener mListener;
		
		public DeleteTask(List<XLFile> l){
			mList = l;
		}

		public void setProgressListener(IProgressListener listener) {
			mListener = listener;
		}
		
		public boolean run() {
			return deleteFile(mList);
		}

		/**
		 * For each deleted item, if the music service is playing it, the player moves to the next
		 * track, and the notification is cleared when there is none. onFinished(ERROR_SUCCESS) is
		 * sent only after the last item when every item succeeded, since count reaches list.size()
		 * only then.
		 */
		boolean deleteFile(List<XLFile> list) {
			List<XLFile> finishedList = new ArrayList<XLFile>();
			int count = 0;
			for (XLFile file : list) {

				if (deleteFile(file, false)) {
					finishedList.add(file);
					count++;
					if(getCurplayingMusicPath()!=null){
						String path;
					   if(file.mLocation == 0)
						    path="file://"+file.mPath;
					   else
						    path=UDiskConfig.Host+file.mPath;
					   if(path.equals(getCurplayingMusicPath())){
							  MP_ServiceManager manager = MusicPlayerProxy.getInstance().getMPServiceManager();
							  if(manager!=null&&manager.getIsPlaying()){
								  boolean ret = manager.playNext();
								  System.out.println("mm ret:"+ret);
								  if(!ret){
									  MusicPlayerProxy.getInstance().clearMusicNotification();
								  }
							   
							  }
							  
							}
					}
					
				}
				
				if (mListener != null) {
					if(count==list.size())
					mListener.onFinished(ERROR_SUCCESS);
				}
			}
			FileDB.getInstance().delete(finishedList);
			return finishedList.size() == list.size();
		}

		/**
		 * Removes one item from the phone recursively or from the disk with a WebDAV DELETE,
		 * folders getting a trailing slash. Uses the shared sardine field, which deleteFile(List)
		 * sets beforehand. With deleteDb true the FileDB record is removed too; the list path
		 * passes false and removes records in bulk.
		 */
		private boolean deleteFile(XLFile file, boolean deleteDb) {
			Log.d(TAG, "deleteFile " + file.getDirPath() + ", deleteDb "
					+ deleteDb);
			boolean bOK = false;
			if (file.mLocation != 1) {
				File localFile = new File(file.getDirPath());
				bOK = deleteLocalFile(localFile);
			} else {
				String url;
				if (file.isDir()) {
					url = UDiskConfig.Host + file.getDirPath();
					if (!url.endsWith("/"))
						url += "/";
				} else {
					url = UDiskConfig.Host + file.getParent()
							+ file.getName();
				}
				try {
					url = FileInfoUtils.encodeUri(url);
					Log.d(TAG, "delete url = " + url);
					sardine.delete(url);
					bOK = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (!bOK) {
				return false;
			}

			if (deleteDb) {
				bOK = FileDB.getInstance().delete(file);
			}
			return bOK;
		}
	}
	
	/**
	 * Removes FileDB records under the cache path first, then the files in that directory and in
	 * the application's cache directory.
	 */
	public static void clearCache(){
	  XLLog.d(TAG, "clearCache()");
	  Application application = BrothersApplication.sApplication;
	  FileDB.getInstance().deleteFolderFiles(UDiskConfig.getInstance().getCachePath()); //删除数据
	  Util.deleteFilesByDirectory(new File(UDiskConfig.getInstance().getCachePath()));	//删除本地缓存目录
	  Util.deleteFilesByDirectory(application.getCacheDir());	//删除/data/data/../cache/
	}
	
	/**
	 * Total bytes in the same two cache directories that clearCache empties.
	 */
	public static long getCacheSize(){
		Application application = BrothersApplication.sApplication;
		File cacheFolder = new File(UDiskConfig.getInstance().getCachePath()); 
		File appCacheFolder = application.getCacheDir();
		long size = Util.getFileSize(cacheFolder);
		long appCacheSize = Util.getFileSize(appCacheFolder);
		XLLog.d(TAG, "getCacheSize() " + size + ", " + appCacheSize);
		return size + appCacheSize;
	}
	
	
	/**
	 * Stream of the upload in progress, or null; set by uploadToUdisk and closed either there or
	 * by stop().
	 */
	private static NotifyFileInputStream mInputStream = null;
	/**
	 * Closes the stream uploadToUdisk is feeding to sardine.put and clears the field; downloads do
	 * not use it and are not affected.
	 */
	public static void stop(){
		if(mInputStream != null){
			try {
				mInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mInputStream = null;
		}
	}
	
	/**
	 * Downloads one remote file to savePath on a new thread and reports through listener. With a
	 * listener, an existing file is reported as success without downloading. A failed request
	 * gives ERROR_NOT_CONNECTED; any shortfall, including a stop from onProgressChange, deletes
	 * the partial file and gives ERROR_PHONE_NOT_ENOUGH_SPACE.
	 */
	public void doDownload(final XLFile file, final String savePath, final DownloadListener listener){
		new Thread(){
			@Override
			public void run() {
				System.out.println("dw 1:"+savePath);
		 		   File saveFile=new File(savePath);
		 		  if(saveFile.exists()){
		 			 System.out.println("dw 1 exist");
		 			     if(listener != null){
		 			    	 listener.onFinished(ERROR_SUCCESS);
		 			    	 return;
		 			     }
		 		  }
		 		    String url = UDiskConfig.Host+file.getParent()+file.getName();
		 		   
		 		     long downBytes = 0;
		 		     InputStream is;
		 		     try {
		 		    	 url=FileInfoUtils.encodeUri(url);
		 		    	
		 		   	Log.d(TAG, "asyncTaskDownload url = " + url);
		 		   if(sardine==null)
		 		   sardine = SardineFactory.begin();
		 		   	is=sardine.get(url);
		           } catch (IOException e) {
		        	   e.printStackTrace();
		               Log.d(TAG, "download is failed!");
		               if(listener != null)
		            	   listener.onFinished(ERROR_NOT_CONNECTED);
		               return;
		           }
		 		     try {
		 	           OutputStream os = new FileOutputStream(saveFile);
		 	           byte[] b = new byte[BUFF_SIZE];
		 	           int j = 0;
		 	           // onProgressChange gets the bytes written so far, e.g. 8192 after two full
		 	           // reads; true ends the loop.
		 	           while( (j = is.read(b)) > 0) {
		 	          os.write(b,0,j);
		 	          downBytes += j;
		 	          boolean stop = false;
		 	          if(listener != null)
		 	       	   stop = listener.onProgressChange(downBytes);
		 	          if(stop)
		 	       	   break;
		 	           }
		 	        os.close();
		 		   is.close();
		            
		            }catch (Exception e){
		           	 e.printStackTrace();
		            }
		               
		            if(downBytes<file.mSize)
		            saveFile.delete();
		            if(listener != null){
		            if(downBytes == file.mSize){
		                 listener.onFinished(ERROR_SUCCESS);
		            }else{
		            	listener.onFinished(ERROR_PHONE_NOT_ENOUGH_SPACE);
			}
		            }
		   }
		}.start();
		
	}

	/**
	 * Keyed by url.hashCode(), so URLs with equal hashes share one entry.
	 */
	private Map<Integer,PlayRecord> mRecordCache = new HashMap<Integer,PlayRecord>(); 
	/**
	 * Returns a cached record at once and also hands it to listener. On a miss it returns null
	 * and, only when a listener is given, reads the database on a new thread and posts the cache
	 * update and callback through mHandler. A null result is stored but reads back as a miss, so
	 * it is fetched again next time.
	 */
	public PlayRecord getPlayRecord(final String url,final OnGetPlayRecordListener listener){
		PlayRecord record = mRecordCache.get(url.hashCode());
		if(record != null){
			if(listener != null)
				listener.onGetPlayRecord(record);
		}else{
			if(listener != null){
				new Thread(){
					@Override
					public void run() {
						final PlayRecord record = PlayRecordDatabase.getInstance().getRecordByPlayUrl(url);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mRecordCache.put(url.hashCode(), record);
								listener.onGetPlayRecord(record);
							}
						});
					}
				}.start();
			}
		}
		return record;
	}
	
	  /**
	   * Local existence test for getFileName: checks path/name on the file system.
	   */
	  private static FileExistsTest mLocalFileTest = new FileExistsTest() {
		
		@Override
		public boolean test(String path, String name) {
			File file = new File(path,name);
			return file.exists();
		}
	};
	
	/**
	 * Drops the cached record so the next getPlayRecord reads the database; openVideo calls it
	 * before playing.
	 */
	public void clearPlayRecord(String url){
		mRecordCache.remove(url.hashCode());
	}
}
