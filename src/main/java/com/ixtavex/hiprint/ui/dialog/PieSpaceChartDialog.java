/*
 * Dialog that draws a pie chart of storage use split into music, video, picture, document,
 * archive, other and free space: for the phone when location is 0, for a USB disk otherwise. Two
 * results arrive independently, per-type sizes from getTypedFileSpaceInfo and used/total space
 * from UDiskConfig. Each side sets its flag, mTypedFileOK or mOtherFileOK, and the side that sees
 * the other flag already set calls setData. While a file scan is running, per-type sizes are
 * requested only when it stops, through a listener that is removed on cancel or dismiss.
 */
package com.ixtavex.hiprint.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ixtavex.downloadprovider.androidutil.DipPixelUtil;
import com.ixtavex.downloadprovider.androidutil.XLLog;
import com.ixtavex.downloadprovider.commonview.dialog.XLBaseDialog;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.downloadprovider.filemanager.model.FileManagerFace;
import com.ixtavex.downloadprovider.filemanager.model.FileTypeGroup;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hiprint.R;
import com.ixtavex.hiprint.UDiskConfig;
import com.ixtavex.hiprint.ui.PieSpaceChart;

import java.util.List;

public class PieSpaceChartDialog extends XLBaseDialog implements View.OnClickListener {

	private final String TAG = getClass().getSimpleName();
    private Context mContext;
    /**
     * Byte totals per category, filled by getTypedFileSpaceInfo; they stay 0 until that callback
     * runs.
     */
    private double dbMusic = 0;
    private double dbVideo = 0;
    private double dbImage = 0;
    private double dbDoc = 0;
    private double dbZip = 0;
    private double dbOther = 0;
    /**
     * Completion flags of the two requests; the chart is drawn once both are true.
     */
    private boolean mTypedFileOK = false;
    private boolean mOtherFileOK = false;
    /**
     * Space figures in bytes, kept so the typed-size callback can work out other and free space if
     * it arrives last.
     */
    private double total = 0;
    private double used = 0;
	
	public PieSpaceChartDialog(Context context,final int location) {
		super(context, R.style.bt_dialog);
		mContext = context;
		View view = getLayoutInflater().inflate(R.layout.space_chart, null);
        view.findViewById(R.id.do_return).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
		setContentView(view);
		setCanceledOnTouchOutside(true);
        // No scan is running, so per-type sizes are requested at once.
        if (!FileManagerFace.getInstance().isRunning()) {
        	// 如果没有在扫描
        	System.out.println("dbMusic notrunning");
	        getTypedFileSpaceInfo(location);
        } else {
            // 如果在扫描
            mScannerListener = new FileManagerFace.ScannerStatusChangeListener() {
	             
				@Override
				public void onStop(List<FileTypeGroup> infos,int index) {

					getTypedFileSpaceInfo(location);
				}

				@Override
				public void onStart(int index) {

				}

				@Override
				public void onScanning(int index) {

				}

				@Override
				public void onFileFound(XLFile xlfile, int index) {

				}

				@Override
				public void onCanceled() {

				}

				@Override
				public void onCacheToDB(int what, int totalFileCount,
						List<XLFile> dbFileList) {

				}
            	
            };
            FileManagerFace.getInstance().registerStatusListener(mScannerListener);
            // Cancel and dismiss both unregister the listener and null it, so whichever runs first
            // removes it and the other finds null and skips.
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (mScannerListener != null)
                    {
                    	FileManagerFace.getInstance().unregisterStatusListener(mScannerListener);
                        mScannerListener = null;
                    }
                    XLLog.d(TAG, "onCancel()");
                }
            });

            setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    if (mScannerListener != null)
                    {
                        FileManagerFace.getInstance().unregisterStatusListener(mScannerListener);
                        mScannerListener = null;
                    }
                    XLLog.d(TAG, "onDismiss()");
                }
            });
        }
        
        // Location 0 reads phone space synchronously, so mOtherFileOK is set in the constructor
        // itself; if the typed sizes have not arrived yet, drawing is left to their callback,
        // which then sees mOtherFileOK true.
        if(location == 0){
        	System.out.println("dbMusic 22");
        	UDiskConfig.SpaceInfo info = UDiskConfig.getInstance().getPhoneSpace();
        	used = info.used;
        	total = info.total;
        	System.out.println("dbMusic 12:"+info.used);
        	if(mTypedFileOK){
        		System.out.println("dbMusic 22:"+info.used);
        		// Other is the used space not covered by the five counted types, e.g. used 1000 MB
        		// with music 100, video 300, images 200, docs 50 and zips 50 leaves 300 MB other.
        		dbOther = info.used - dbMusic - dbVideo - dbImage - dbDoc - dbZip;
            	setData(dbMusic,dbVideo,dbImage,dbDoc,dbZip,dbOther,info.free);
        	}
        	mOtherFileOK = true;
        }else{
        	// Any other location asks for USB disk space asynchronously; a null result sets no
        	// flag, so the chart is not drawn from that side.
        	UDiskConfig.getInstance().asynGetUdiskSpace(new UDiskConfig.OnGetSpaceInfoListener() {
				
				@Override
				public void onGetSpace(UDiskConfig.SpaceInfo info) {
					if(info != null){
						dbOther = info.used - dbMusic - dbVideo - dbImage - dbDoc - dbZip;
						mOtherFileOK = true;
						used = info.used;
						total = info.total;
						if(mTypedFileOK)
							setData(dbMusic,dbVideo,dbImage,dbDoc,dbZip,dbOther,info.free);
					}
				}
			});
        }
	}

	/**
	 * Clicks on sett_music_used are ignored; any other view routed here dismisses the dialog.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.sett_music_used:
			break;
		default:
			this.dismiss();
			break;			
		}		
	}
	
	/**
	 * The parameters shadow the fields, so the chart shows exactly the values passed in. The log
	 * converts each size from bytes to MB by dividing by 1024 twice. The seven values pair in
	 * order with the seven colors, free space taking setting_gray.
	 */
	public void setData(double dbMusic,double dbVideo,double dbImage,double dbDoc,double dbZip,double dbOther,double free){
    	XLLog.d(TAG, "dbMusic = " + dbMusic / 1024 / 1024 + ", dbVideo = " + dbVideo / 1024 / 1024 + 
    	", dbImage = " + dbImage / 1024 / 1024 + ", dbDoc = " + dbDoc / 1024 / 1024 + ", dbZip = " + dbZip / 1024 / 1024 + ", dbOther = " + dbOther / 1024 / 1024);
		Resources res = getContext().getResources();
    	PieSpaceChart chart = new PieSpaceChart(mContext, dbMusic, dbVideo, dbImage, dbDoc, dbZip, dbOther, 
    			free,
			res.getColor(R.color.doughnutchart_audio), 
			res.getColor(R.color.doughnutchart_video), 
			res.getColor(R.color.doughnutchart_image), 
			res.getColor(R.color.doughnutchart_document), 
			res.getColor(R.color.doughnutchart_zip), 
			res.getColor(R.color.doughnutchart_other), 
			res.getColor(R.color.setting_gray)
			);
    	// Hides the loading view only after the chart is attached. A later scan's figures replace
    	// the chart drawn before.
    	((LinearLayout) findViewById(R.id.sett_chart_layout)).removeAllViews();
    	chart.showAt((LinearLayout) findViewById(R.id.sett_chart_layout));
    	 findViewById(R.id.char_loading).setVisibility(View.GONE);
	}
	
	/**
	 * Fills the five category fields from the per-type list; types outside these five hit default
	 * and end up inside dbOther through the subtraction. A type listed twice keeps its last size.
	 */
	private void getTypedFileSpaceInfo(final int location){
		UDiskConfig.getInstance().asynGetFileSpaceInfo(location, new UDiskConfig.OnFileSpaceInfoListener() {
			
			@Override
			public void onInfo(List<FileDB.FileTypeSpaceInfo> list) {

				for(FileDB.FileTypeSpaceInfo info: list) {
	               switch (XLFileTypeUtil.getFileCategoryTypeByOrdinal(info.getType())) {
	               case E_MUSIC_CATEGORY:
						dbMusic = info.getTotalSize() ;
	            	   break;
	               case E_VIDEO_CATEGORY:
	            	   dbVideo = info.getTotalSize() ;
	            	   break;
	               case E_PICTURE_CATEGORY:
	            	   dbImage = info.getTotalSize() ;
	            	   break;
	               case E_BOOK_CATEGORY:
	            	   dbDoc = info.getTotalSize() ;
	            	   break;			               	
	               case E_ZIP_CATEGORY:
	            	   dbZip = info.getTotalSize() ;
	            	   break;
	               default:
	            	   break;
	               }
				}
				mTypedFileOK = true;
				System.out.println("dbMusic get mOtherFileOK:"+mOtherFileOK);
				 // Space info arrived first, so other is recomputed from the stored used figure
				 // now that category sizes are known, and free is total - used, e.g. total 8000
				 // and used 5000 give 3000.
				 if(mOtherFileOK){
					 dbOther = used - dbMusic - dbVideo - dbImage - dbDoc - dbZip;
	            	   setData(dbMusic,dbVideo,dbImage,dbDoc,dbZip,dbOther,total - used);
	               }
			}
		});
	}
	/**
	 * Declared after the constructor in source, but field initializers run before the constructor
	 * body, so the listener assigned there is not reset to null.
	 */
	private FileManagerFace.ScannerStatusChangeListener mScannerListener = null;
	/**
	 * The size is set after super.show(); 270 x 385 dp are converted to pixels for the screen
	 * density and the window is centered.
	 */
	public void show() {
		super.show();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = DipPixelUtil.dip2px(getContext(), 270);
		params.height = DipPixelUtil.dip2px(getContext(), 385);
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
	}

}
