/*
 * Shows a plain text file one page at a time, from a local path or from an http URL that is first
 * downloaded into a cache file named after the URL's MD5. Once the file is known, showFile sets up
 * the views and touch handling, and mHandler then drives a fixed sequence. It measures the reading
 * view, builds a page index on a background thread when the file has no stored character count,
 * loads that index and shows the saved page. Taps, flings, volume keys, the seek bar and the timed
 * auto-advance all end in seekToPage, and the page index is saved under a key built from the file
 * name and length.
 */
package com.example.textreader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.textreader.FileUtils;
import com.dm.textreader.HttpDownloader;
import com.dm.textreader.ProgressDialog;
import com.dm.textreader.WaitProgressDialog2;
import com.dm.xunlei.remotedownload.MD5;
import com.norvinia.config.CompanyConfig;
import com.norvinia.dao.ReadDataHelper;
import com.norvinia.domain.BookMarkVO;
import com.norvinia.domain.NorviNiaVO;
import com.norvinia.object.Page;
import com.norvinia.util.ActivityManager;
import com.norvinia.util.BackTools;
import com.norvinia.util.FileHelper;
import com.norvinia.util.FileInfoUtils;
import com.norvinia.view.NorviNiaView;
import com.norvinia.view.SimpleProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SimpleTextReaderActivity extends Activity {
	/**
	 * Action codes for doResult: RIGHT means the finger moved right and goes to the previous page,
	 * and LEFT goes to the next page.
	 */
	private static final int RIGHT = 0;
	private static final int LEFT = 1;
	private static final String TAG = "SimpleTextReaderActivity";

	private TextView tvFileName;
	/**
	 * Last path segment of the received path with its final extension removed, then passed through
	 * FileInfoUtils.decode before it becomes the title.
	 */
	private String showFileName;
	private BackTools tools;

	// 两个文件路径
	private String urlReceive; // 传递的url
	/**
	 * Set only on the web branch, where it holds the cache path. Local files go straight from
	 * urlReceive to showFile.
	 */
	private String filePath; // 打开的文件路径

	private File file;
	/**
	 * Detected on the first readCurPage call and reused for every later page of the same file.
	 */
	private String codeType;
	private boolean isScrolling;

	private RelativeLayout bookInfoLayout;

	private NorviNiaView readerEditText;
	private SharedPreferences readPositionPreference;
	private TextView pageCount, systemTime; // 页数统计，时间
	private TextView bookName;
	private BookMarkVO bm;
	List<BookMarkVO> bookmarkList;

	private View titleView;
	private View textInfoView;
	private View textInfoView1;
	private SeekBar seekBar;
	private SimpleProgressBar spProgressBar;
	// 返回
	private ImageView backButton;

	private DecimalFormat format;
	private SharedPreferences preferences;
	private TextView fontColor;
	private TextView font_text_view;
	private float positionX;
	private float fontSize;

	/**
	 * 100 divided by the total byte count from DownLoadStart. With 2000 bytes it is 0.05, so a
	 * DownLoading message with 500 bytes shows 25%.
	 */
	private double percentPerByte;

	private long fileSize;

	private int textColor;
	private int tempColor;

	private int countInRows; // 每页的行数
	private int countInColumns; // 每行的字数
	/**
	 * Product of countInRows and countInColumns, set by getDisplaySize. It is handed to
	 * IndexCreator and sizes the read buffer in readCurPage.
	 */
	private int maxPageBytes;

	private DisplayMetrics displayMetrics;
	
	private int screenWidth;
	private int screenHeight;

	/**
	 * Message codes for mHandler. Both 2 and 10 end the activity. Some values repeat the download
	 * codes, but those go to downloadHandler, so they never meet.
	 */
	public static final int TimeToGetTextSize = 0;
	public static final int TimeToShowLoadingDialog = 1;
	public static final int TimeToFinishActivity = 2;
	public static final int TimeToShowLocated = 3;
	public static final int LoadandInit = 4;
	public static final int initReading = 5;

	public static final int startCountingThread = 6;
	public static final int initDisplaySize = 7;	// 初始化页面文字大小
	public static final int LoadPageSizeStart = 8;
	public static final int LoadPageSizeEnd = 9;
	public static final int OpenFailed = 10;

	private int tempProgress;

	private long readResult;
	
	private Handler optionHandler;

	GestureDetector mDetector;
	private float xPressed = 0, yPressed = 0;
	private boolean longPress = false;
	private boolean moving = false;

	// 定义是否取消分页标志
	boolean mStopComputingSize = false;

	/**
	 * Runs timerTask, which showFile schedules. onDestroy cancels the timer and nulls it so no
	 * clock update follows destruction.
	 */
	Timer mTimer = new Timer();

	/**
	 * Held at 1 as a placeholder while the page list loads, so the counter reads "1/1" until
	 * loadUserCfg sets the real size.
	 */
	private long totalPageNum = 0; // 文件总页数
	/**
	 * Zero-based, so it is displayed as curPageNum + 1, and the last valid value is totalPageNum -
	 * 1.
	 */
	private int curPageNum = 0; // 当前页号(从0开始)

	/**
	 * Filled on a background thread by readPageList. Each Page gives the characters to skip from
	 * the file start and the character count of that page.
	 */
	private ArrayList<Page> pageList; // 文件分页列表
	private InputStreamReader reader;

	// 添加页面"退出"动作的广播接收器，用于设备摘除时退出阅读界面
	private static final String Exit_Action = "com.cyvolio.udisk.UDISK_DETACHED";
	/**
	 * Intent extra copied into bExit. Only when it is true does the detach broadcast close the
	 * reader.
	 */
	public static final String EXIT_WHEN_DETACHED = "exit_when_detached";
	private ExitReceiver exitReceiver = null;
	private boolean bExit;

	private static final boolean isXLVersion = true;
	/**
	 * Intent extra naming a cache directory for downloads. getFilePath falls back to the app's
	 * external files dir when the extra is absent or the directory cannot be created.
	 */
	public static final String CustomFilePathKey = "cachePath";

	private WaitProgressDialog2 mWaitProgressDialog;

	/**
	 * Created by the startCountingThread message. Through getFlag it reads mStopComputingSize,
	 * which the paging dialog's cancel button sets to true.
	 */
	private FileHelper.IndexCreator indexCreateThread = null;
	/**
	 * Created during activity construction, so it is bound to the main thread's looper. Background
	 * threads route every UI step through these messages.
	 */
	private Handler mHandler = new Handler() { // 匿名类来处理消息
				@Override
				public void handleMessage(Message msg) { // 重写父类的handleMessage方法
					Log.d("ym_test", "msg.what = " + msg.what);
					switch (msg.what) {

					// Runs twice when the page list still has to be loaded. The first pass finds
					// pageList null and starts readPageList, and readPageList sends this message
					// again once the list exists.
					case TimeToGetTextSize:
						// Deferred to a later UI-thread task instead of running inline, so the
						// size measurement in loadUserCfg happens after the view has had a chance
						// to lay out.
						readerEditText.post(new Runnable() {
							@Override
							public void run() {
								loadUserCfg();
								initText();
							}
						});
						if (pagingProgressDialog != null) {
							pagingProgressDialog.dismiss();
						}
						break;
					case TimeToShowLoadingDialog:
						showLoadingDialog();
						break;
					case TimeToFinishActivity:
						finish();
						break;
					case TimeToShowLocated:
						Toast.makeText(
								SimpleTextReaderActivity.this,
								getResources().getString(
										R.string.dm_lib_reader_already_located),
								Toast.LENGTH_SHORT).show();
						break;
					case initDisplaySize:
						getDisplaySize();
						break;

					// Measures the display before startCountingThread is sent, so maxPageBytes,
					// countInRows and countInColumns are set when IndexCreator is constructed.
					case initReading:
						tvFileName.post(new Runnable() {
							@Override
							public void run() {
								getDisplaySize();
								mHandler.sendEmptyMessage(startCountingThread);
							}
						});
						break;
					case startCountingThread:
						indexCreateThread = new FileHelper.IndexCreator(
								SimpleTextReaderActivity.this, file.getPath(),
								maxPageBytes, countInRows, countInColumns);
						indexCreateThread
								.setOnThreadListener(new FileHelper.IndexCreator.onThreadListener() {
									@Override
									public boolean getFlag() {
										return mStopComputingSize;
									}

									@Override
									public void getThreadState(int state) {
										// Start shows the paging dialog and a finished job shows
										// the text. Every other reported state, such as a run
										// stopped by the cancel flag, finishes the activity.
										if (state == FileHelper.IndexCreator.ThreadStartRunning) {
											mHandler.sendEmptyMessage(TimeToShowLoadingDialog);
										} else if (state == FileHelper.IndexCreator.ThreadBeJobFinished) {
											mHandler.sendEmptyMessage(TimeToGetTextSize);
										} else {
											mHandler.sendEmptyMessage(TimeToFinishActivity);
										}

									}

								});
						indexCreateThread.start();
						break;
					// Shows or hides the wait dialog around readPageList. Any exception from the
					// dialog is swallowed so paging is not interrupted.
					case LoadPageSizeStart:
						try {
							if (mWaitProgressDialog != null
									&& !mWaitProgressDialog.isShowing()) {
								mWaitProgressDialog.show();
							}
						} catch (Exception e) {
						}
						break;
					case LoadPageSizeEnd:
						try {
							if (mWaitProgressDialog != null
									&& mWaitProgressDialog.isShowing()) {
								mWaitProgressDialog.dismiss();
							}
						} catch (Exception e) {
						}
						break;
					case OpenFailed:
						finish();
						break;
					}
				}

			};

	/**
	 * Receives download progress. arg1 carries a byte count, so DownLoadStart has to arrive before
	 * DownLoading because percentPerByte is set there.
	 */
	private Handler downloadHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case DownLoading:
					// Casts after multiplying, which truncates. At 0.05 per byte, 499 bytes gives
					// 24 rather than 25.
					int position = (int) (percentPerByte * msg.arg1);
					downloadProgressDialog.setProgress(position);
					String percent = position + "%";
					downloadProgressDialog.setProgressText(percent);
					break;
				case DownLoadStart:
					maxByte = msg.arg1;
					percentPerByte = ((double) 100) / maxByte;
					downloadProgressDialog.show();
					break;
				// Opens the cache path in the filePath field with the same showFile path that a
				// local file uses.
				case DownLoadFinish:
					// 下载完成
					showFile(filePath);

					if (downloadProgressDialog != null) {
						downloadProgressDialog.dismiss();
					}
					break;
				// A failed download dismisses the dialog, shows a toast and finishes the activity.
				case DownLoadError:
					if (downloadProgressDialog != null) {
						downloadProgressDialog.dismiss();
					}

					Toast.makeText(
							SimpleTextReaderActivity.this,
							getResources().getString(
									R.string.dm_lib_reader_download_failure),
							1000).show();
					finish();

					break;

				default:
					break;

				}
			}
			super.handleMessage(msg);
		}
	};

	public static final int DownLoading = 1;
	public static final int DownLoadStart = 0;
	public static final int DownLoadFinish = 2;
	public static final int DownLoadError = -1;

	private int maxByte;

	private static final int LoadingFileSizeMax = 41943040; // 40MB

	ProgressDialog pagingProgressDialog;
	ProgressDialog downloadProgressDialog;

	private boolean loadingFileToBuffer(String path) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView runs before any showFile call because the initReading step posts to tvFileName
		// and initText sets its title.
		super.onCreate(savedInstanceState);
		Log.d("", "onCreate start");
		// 去除应用程序标题和状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.dm_lib_reader);

		titleView = this.findViewById(R.id.llTitlebar);
		textInfoView = this.findViewById(R.id.bookinfo);
		textInfoView1 = this.findViewById(R.id.bookinfo1);
		seekBar = (SeekBar) findViewById(R.id.progress);
		spProgressBar = (SimpleProgressBar) findViewById(R.id.spProgressBar);
		spProgressBar.setColor(getResources().getColor(
				R.color.dm_lib_textreader_thumb));
		
		// Read before the receiver is registered, so a detach broadcast always sees the intended
		// setting.
		bExit = getIntent().getBooleanExtra(EXIT_WHEN_DETACHED, false);
		initExitReceiver();
		// Its button clears downloadFlag, which sendMsg then returns to the download side, and
		// closes the reader.
		downloadProgressDialog = new ProgressDialog(SimpleTextReaderActivity.this,
				R.style.dm_lib_reader_Dialog, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						downloadFlag = false;
						finish();
					}

				}, DOWNLOAD_FLAG, getResources().getString(
						R.string.dm_lib_reader_waiting_download));

		// 绘制进度条
		mWaitProgressDialog = new WaitProgressDialog2(
				SimpleTextReaderActivity.this);

		initView();
		tools = new BackTools(SimpleTextReaderActivity.this);
		// 添加当前activity到ActivityManager里面
		ActivityManager.add(this);
		// 获取传递的filePath
		urlReceive = getIntent().getStringExtra("filePath");
		// 是否暂停下载
		downloadFlag = true;

		showFileName = getShowFileName(urlReceive);
		showFileName = FileInfoUtils.decode(showFileName);

		if (isWebUrl(urlReceive)) {

			if (!tools.getUrlFileTypeName(urlReceive).equals("txt")) {
				Toast.makeText(SimpleTextReaderActivity.this,
						R.string.dm_lib_reader_not_support_file, 1000).show(); // 不支持的文件类型
				finish();
			} else {
				String packagePath = getFilePath();
				// 根据url的MD5创建文件路径
				String fileName = MD5.getMD5(urlReceive);
				// The MD5 of the URL plus ".txt" gives every URL a fixed cache name. webFileExist
				// decides whether that file can be reused.
				filePath = packagePath + "/" + fileName + ".txt";
				if (tools.webFileExist(filePath, urlReceive)) {
					Log.v("SimpleTextReaderActivity",
							"要下载的文件存在缓存！ == filePath=" + filePath);
					showFile(filePath);
				} else { // 如果不存在
					Log.v("SimpleTextReaderActivity",
							"要下载的文件没有缓存！");
					// The download runs off the main thread. The file is shown only when
					// DownLoadFinish reaches downloadHandler.
					DownLoadRunnable downloadRun = new DownLoadRunnable(
							urlReceive, filePath);
					new Thread(downloadRun).start();
				}
			}

		} else {
			// 本地文件直接打开
			showFile(urlReceive);
		}

		Log.d("", "onCreate end");
	}

	/**
	 * 得到 路径，自定义或默认
	 */
	private String getFilePath() {
		// Prefers the directory from the CustomFilePathKey extra and creates it if missing. It
		// uses the external files dir when no extra is given or creation fails.
		String packagePath = null;
		if (getIntent().getStringExtra(CustomFilePathKey) == null) {
			packagePath = this.getApplicationContext().getExternalFilesDir(null)
					.getAbsolutePath();
		} else {
			packagePath = getIntent().getStringExtra(CustomFilePathKey);
			if (!FileUtils.fileExists(packagePath)) {
				if (!FileUtils.createPath(packagePath)) {
					packagePath = this.getApplicationContext()
							.getExternalFilesDir(null).getAbsolutePath();
				}
			}
		}

		return packagePath;
	}

	/**
	 * The second info bar is toggled only for the company variant tested in CompanyConfig. The
	 * title bar is toggled for every variant.
	 */
	private void showInfoView() {
		Log.d("", "readerEditText.getLineHeight() = "
				+ readerEditText.getLineHeight());
		if (CompanyConfig.company == CompanyConfig.CompanyEnum.DaMai) {
			if (textInfoView1.getVisibility() != View.VISIBLE) {
				textInfoView1.setVisibility(View.VISIBLE);
			}
		}
		if (titleView.getVisibility() != View.VISIBLE) {
			titleView.setVisibility(View.VISIBLE);
		}
	}

	private void hideInfoView() {
		if (CompanyConfig.company == CompanyConfig.CompanyEnum.DaMai) {
			if (textInfoView1.getVisibility() != View.GONE) {
				textInfoView1.setVisibility(View.GONE);
			}
		}
		if (titleView.getVisibility() != View.GONE) {
			titleView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {

		// The timer and its task are both cancelled so no pending run posts a clock update to a
		// destroyed activity.
		if (mTimer != null) {
			mTimer.cancel();
			timerTask.cancel();
			timerTask = null;
			mTimer = null;
		}

		// Pairs with registerReceiver in initExitReceiver, which always runs in onCreate.
		if (exitReceiver != null) {
			unregisterReceiver(exitReceiver);
		}

		if (pagingProgressDialog != null) {
			pagingProgressDialog.dismiss();
		}

		if (downloadProgressDialog != null) {
			downloadProgressDialog.dismiss();
		}

		super.onDestroy();
	}

	/**
	 * The back button first sends message 1 so OptionHandler drops any pending auto-advance, then
	 * finishes. optionHandler stays null until showFile runs.
	 */
	private void initView() {
		backButton = (ImageView) this.findViewById(R.id.setting_title_button);
		tvFileName = (TextView) findViewById(R.id.setting_title_text);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (optionHandler != null) {
					optionHandler.sendEmptyMessage(1);
				}
				finish();
			}
		});
	}

	private void setTitleName(String fileName) {
		tvFileName.setText(fileName);
	}

	private String getSystemTimeString() {
		// 24-hour format, so 2:05 pm shows as "14:05".
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	private void setCurTime(final String curTime) {
		if (systemTime != null) {
			systemTime.setText(curTime);
		}

	}

	/**
	 * Reads the font size from preferences, so showFile must load preferences before calling this.
	 */
	public void setViews() {
		readerEditText = (NorviNiaView) this.findViewById(R.id.readerEditText);
		fontSize = preferences.getFloat(NorviNiaVO.FONTSIZE, NorviNiaVO.FONTSIZE_DEFAULT);
		readerEditText.setTextSize(fontSize);
		pageCount = (TextView) this.findViewById(R.id.pagecounts);
		systemTime = (TextView) this.findViewById(R.id.time);
		setCurTime(getSystemTimeString());
		bookInfoLayout = (RelativeLayout) this.findViewById(R.id.bookinfo);
		
		// The reading view is passed as the gesture listener, so it receives every gesture
		// callback fed to mDetector.
		mDetector = new GestureDetector(readerEditText);
	}

	/**
	 * RIGHT turns back and LEFT turns forward. Any other value does nothing.
	 */
	public void doResult(int action) {
		switch (action) {
		case RIGHT:
			setPrevPageText();
			System.out.println("go right");
			break;
		case LEFT:
			setNextPageText();
			System.out.println("go right");
			break;
		default:
			break;
		}
	}

	/**
	 * Feeds each touch to two detectors: the view's own and a local one that turns horizontal
	 * flings into page turns.
	 */
	public void setListeners() {
		// 设置Fling 手势响应
		GestureDetector mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// 计算两次触摸时分别按下的x，y 之间的差距
						float offsetX = e2.getX() - e1.getX();
						float offsetY = e2.getY() - e1.getY();
						// Only horizontal travel is tested. A fling from x=300 to x=450 gives 150
						// and turns back, and a fling from 450 to 300 gives -150 and turns
						// forward.
						if (offsetX > 100) {
							// 向右滑动超过100时翻到上一页
							doResult(RIGHT);

						} else if (offsetX < -100) {
							// 向左滑动超过100时翻到下一页
							doResult(LEFT);

						}
						return true;
					}
				});

		readerEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mDetector.onTouchEvent(event);
				mGestureDetector.onTouchEvent(event);
				// The down position is kept so that ACTION_UP can tell a tap from a drag.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					longPress = false;
					moving = false;
					xPressed = event.getX();
					yPressed = event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					moving = true;
				}
				// 特定公司版本点击左右两侧直接读取上一页或下一页
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 移动距离小于10时视为点击
					if (Math.abs(xPressed - event.getX()) < 10
							&& Math.abs(yPressed - event.getY()) < 10) {
						// For one company variant the screen is split into thirds. With
						// screenWidth 1080, x below 360 turns back, x above 720 turns forward and
						// the middle toggles the bars.
						if (CompanyConfig.company == CompanyConfig.CompanyEnum.DaMai) {
							if (event.getX() < screenWidth / 3) {
								setPrevPageText();
							} else if (event.getX() > 2 * screenWidth / 3) {
								setNextPageText();
							} else {
								if (titleView.getVisibility() == View.VISIBLE) {
									hideInfoView();
								} else {
									showInfoView();
								}
							}

						} else {
							if (titleView.getVisibility() == View.VISIBLE) {
								hideInfoView();
							} else {
								showInfoView();
							}
						}
					}
				}
				positionX = event.getX();
				// Returning false lets the view continue its own handling, which the long-click
				// listener below depends on.
				return false;
			}
		});
		readerEditText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Records the long press but returns false, so the press is not consumed.
				longPress = true;
				return false;
			}
		});
	}

	/**
	 * The argument is the name-and-length key from loadUserCfg, not a file path. On a failed
	 * prepare, OpenFailed finishes the activity and LoadPageSizeEnd is not sent.
	 */
	private void readPageList(final String filepath) {
		
		new Thread() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(LoadPageSizeStart);
				
				pageList = (ArrayList<Page>) FileHelper.readPageList(
						SimpleTextReaderActivity.this, filepath);
				Log.d("", "getCurPageNum() = " + getCurPageNum());
				// Starts the helper at the saved page, so the first page shown is where the reader
				// left off.
				ReadDataHelper readDataHelper = new ReadDataHelper(file, pageList, getCurPageNum());
				boolean ret = readDataHelper.prepare();
				if (!ret) {
					// 准备失败，不能进行预览
					mHandler.sendEmptyMessage(OpenFailed);
				} else {
					// 设置ReadDataHelper
					readerEditText.setReadDataHelper(readDataHelper);
					readerEditText.setReadDataHelperListener(new ReadDataHelper.ReadDataHelperListener() {
						@Override
						public void onPageIndexChanged(int newIndex) {
							// 当翻页的时候，ReadDataHelper内部线程加载新页，通知更新页码等信息
							curPageNum = newIndex;
							
							setPageCount();
							saveCurPageNum(); // 记录当前阅读页面的页数
						}
					});
					// Sent again now that pageList is set, so loadUserCfg takes its first branch
					// and totalPageNum gets the real page count.
					mHandler.sendEmptyMessage(TimeToGetTextSize);
					mHandler.sendEmptyMessage(LoadPageSizeEnd); 
					super.run();
				}
			}
		}.start();
	}

	public int getCurPageNum() {
		// Keyed by file name plus length through FileUtils.appendSize. A file whose length changes
		// gets a separate saved position.
		String fixedFileName = FileUtils.appendSize(file.getName(),
				file.length());
		return FileHelper.getCurPageNum(
				SimpleTextReaderActivity.this, fixedFileName);
	}
	
	/**
	 * With pageList present it takes the real page count and saved page. Without it, it shows a
	 * one-page placeholder and loads the list in the background.
	 */
	public void loadUserCfg() {
		String fixedFileName = FileUtils.appendSize(file.getName(),
				file.length());

		// 屏幕初始化，设置分页，读取上次阅读页码
		if (pageList != null) {
			totalPageNum = pageList.size();
			curPageNum = FileHelper.getCurPageNum(
					SimpleTextReaderActivity.this, fixedFileName);

			// The "already located" toast appears only when resuming at a page other than the
			// first.
			if (curPageNum != 0) {
				mHandler.sendEmptyMessage(TimeToShowLocated);
			}

		} else {// 分页列表尚未读取，在后台线程中读取
			totalPageNum = 1;
			curPageNum = 0;
			readPageList(fixedFileName);
		}

		fileSize = FileHelper.readFileCharsSize(SimpleTextReaderActivity.this,
				fixedFileName);

		// 读取字体颜色
		textColor = preferences.getInt(NorviNiaVO.FONTCOLOR, 0xff000000);

		getDisplaySize();
	}

	// 计算每页能显示的字数
	public int maxPageBytes() {

		// Integer division drops a partial line. With height 1600, line height 50, width 1080,
		// fontSize 18 and scaledDensity 3, this gives 32 rows × 20 columns = 640 characters.
		countInRows = readerEditText.getHeight() / readerEditText.getLineHeight(); // 每页的行数
		// 假设一个英文字符相等于一个中文字符
		countInColumns = (int) (readerEditText.getWidth() / (fontSize * displayMetrics.scaledDensity)); // 每行的字数

		return countInColumns * countInRows;
	}

	/**
	 * Applies font size and colour and the title on every call. It reads page text only once
	 * pageList exists, but always refreshes the counter.
	 */
	public void initText() {

		Log.d("SimpleTextReaderActivity", "settextsize=" + fontSize);

		readerEditText.setTextSize(fontSize);
		readerEditText.setTextColor(textColor);
		setTitleName(showFileName);

		if (pageList != null) {
			setDisplayText(readCurPage(curPageNum, pageList)); // 根据curPageNum显示当前页文字
		}
		setPageCount(); // 显示页数
	}

	public void setPrevPageText() {
		// On the first page it only shows a toast, and no seek or save happens.
		if (curPageNum == 0) {
			Toast.makeText(this, R.string.dm_lib_reader_prompt_page_first,
					Toast.LENGTH_SHORT).show();
		} else {
			curPageNum--;
			if(readerEditText != null){
				readerEditText.seekToPage(curPageNum);
			}
			
			setPageCount();
			saveCurPageNum(); // 记录当前阅读页面的页数
		}
	}

	public void setNextPageText() {
		// On the last page it shows a toast and sends message 1, which removes any pending
		// auto-advance, so timed paging stops at the end.
		if (curPageNum == (totalPageNum - 1)) {
			Toast.makeText(this, R.string.dm_lib_reader_prompt_page_last,
					Toast.LENGTH_SHORT).show();
			optionHandler.sendEmptyMessage(1);

		} else {
			curPageNum++;
			if(readerEditText != null){
				readerEditText.seekToPage(curPageNum);
			}
			setPageCount();
			saveCurPageNum(); // 记录当前阅读页面的页数
		}
	}

	public void setDisplayText(String text) {

		if (readerEditText != null) {
			// Scrolls back to the top so a new page does not keep the previous scroll offset.
			readerEditText.scrollTo(0, 0);
			readerEditText.setText(text);
		}
	}

	/**
	 * Opens a fresh stream for each call and decodes from the start of the file. It returns ""
	 * when reading throws.
	 */
	public String readCurPage(int curPage, ArrayList<Page> list) {

		long skippedChars = list.get(curPage).getTotalCharsSkip();
		int curPageChars = list.get(curPage).getCurPageChars();

		FileInputStream fileInputStream = null;
		// The buffer size comes from maxPageBytes, so getDisplaySize() must have run before any
		// page is read. A page saved for a larger screen still fits.
		char[] buffer = new char[Math.max(maxPageBytes, curPageChars)];

		String curPageStr = "";

		if (codeType == null) {
			codeType = FileHelper.getFileEncodeType(file);
		}

		try {
			fileInputStream = new FileInputStream(file);
			reader = new InputStreamReader(fileInputStream, codeType);

			// skip counts decoded characters, not bytes, so totalCharsSkip has to be a character
			// offset in the detected encoding.
			reader.skip(skippedChars);

			readResult = reader.read(buffer, 0, buffer.length);
			// Only curPageChars characters become the page text, even when read() filled more of
			// the buffer.
			curPageStr = new String(buffer, 0, curPageChars);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return curPageStr;
	}

	/**
	 * Uses the same name-and-length key as getCurPageNum, so a saved page is found again only
	 * while the file length is unchanged.
	 */
	private void saveCurPageNum() {
		String fixedFileName = FileUtils.appendSize(file.getName(),
				file.length());
		FileHelper.saveCurPageNum(SimpleTextReaderActivity.this, fixedFileName, curPageNum);
	}

	private void saveFontStyle() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(NorviNiaVO.FONTSIZE, fontSize);
		editor.putInt(NorviNiaVO.FONTCOLOR, textColor);
		// commit writes synchronously, so the font settings are stored before the method returns.
		editor.commit();
	}

	private boolean isLastPage() {
		return false;
	}

	private void setPageCount() {
		// Shows a one-based counter. Index 4 of 20 pages reads "5/20".
		pageCount.setText((curPageNum + 1) + "/" + totalPageNum);

		if (curPageNum < totalPageNum) {
			spProgressBar.setMax((int) totalPageNum);
			if ((totalPageNum > 0) && (curPageNum < 1)) {
				spProgressBar.setProgress(1);
			} else {
				spProgressBar.setProgress(curPageNum + 1);
			}
			// The old listener is detached before progress is set in code. Each call then installs
			// a new listener with its own progress state.
			seekBar.setOnSeekBarChangeListener(null);
			seekBar.setMax((int) totalPageNum);
			// Both bars are one-based. Index 0 shows 1 and index 4 shows 5.
			if ((totalPageNum > 0) && (curPageNum < 1)) {
				seekBar.setProgress(1);
			} else {
				seekBar.setProgress(curPageNum + 1);
			}
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				boolean flag = true;
				private int progress;

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					flag = true;
					Log.d("", "onStopTrackingTouch");

					if (progress > 0) {
						readerEditText.seekToPage(progress - 1);
						seekBar.setProgress(progress);
					} else {
						readerEditText.seekToPage(0);
						seekBar.setProgress(1);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					flag = false;
					Log.d("", "onStartTrackingTouch");
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					Log.d("", "onProgressChanged progress = " + progress);
					this.progress = progress;
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed, so they turn pages instead of changing the volume. Back stops
		// auto-advance before finishing.
		boolean handled = true;

		// 音量键翻页
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			setPrevPageText();

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			setNextPageText();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (optionHandler != null) {
				optionHandler.sendEmptyMessage(1);
			}
			finish();

		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the reader kept from the most recent readCurPage call.
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// 判断是否网络访问文本
	private boolean isWebUrl(String filePathReceive) {
		if (filePathReceive.startsWith("http://"))
			return true;
		return false;
	}

	// 打开文件，并初始化
	private void showFile(String path) {
		// Preferences load before setViews, which reads the font size, and setViews runs before
		// setListeners, which attaches to the reading view.
		file = new File(path);
		format = new DecimalFormat("");
		preferences = SimpleTextReaderActivity.this.getSharedPreferences(
				NorviNiaVO.SETTING,
				SimpleTextReaderActivity.this.MODE_PRIVATE);

		optionHandler = new OptionHandler();

		setViews();

		setListeners();

		String fixedFileName = FileUtils.appendSize(file.getName(),
				file.length());
		fileSize = FileHelper.readFileCharsSize(SimpleTextReaderActivity.this,
				fixedFileName);
		// 没有记录的字符数时先计算分页
		if (fileSize == -1) {
			mHandler.sendEmptyMessage(initReading);
		} else {
			mHandler.sendEmptyMessage(TimeToGetTextSize);
		}
		// 启动定时更新时间点的线程
		mTimer.schedule(timerTask, 1000, 1000 * 60);
	}

	/**
	 * Runs on the Timer thread and posts the new time to optionHandler so the label changes on the
	 * main thread. showFile creates optionHandler before scheduling this task.
	 */
	private TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			final String curTime = getSystemTimeString();
			optionHandler.post(new Runnable() {
				@Override
				public void run() {
					setCurTime(curTime);
				}
			});
		}
	};

	/**
	 * Message 0 turns to the next page and sends itself again 4000 ms later (500 × 8), repeating
	 * until a message 1 removes it.
	 */
	class OptionHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setNextPageText();
				if (optionHandler != null) {
					optionHandler.sendEmptyMessageDelayed(0, 500 * 8);
				}

				break;
			case 1:
				if (optionHandler != null) {
					optionHandler.removeMessages(0);
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Returned by sendMsg. It becomes false when the download dialog's button is pressed.
	 */
	private boolean downloadFlag = true;

	/**
	 * The dialog's cancel button sets mStopComputingSize, which IndexCreator reads through
	 * getFlag.
	 */
	private void showLoadingDialog() {

		pagingProgressDialog = new ProgressDialog(SimpleTextReaderActivity.this,
				R.style.dm_lib_reader_Dialog, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mStopComputingSize = true;
					}
				}, CANCEL_FLAG, getResources().getString(
						R.string.dm_lib_reader_waiting_readingfile));
		pagingProgressDialog.show();
	}

	// 下载文件线程，在Runnable中通过Http下载文件，将信息通过handler.sendMessage发送
	private class DownLoadRunnable implements Runnable {

		String url;
		String filePath;

		public DownLoadRunnable(String url, String filePath) {
			this.url = url;
			this.filePath = filePath;
		}

		@Override
		public void run() {
			// A false result or an IOException posts DownLoadError. No other message is sent from
			// this method.
			httpDownloader = new HttpDownloader();
			boolean isSuccess = false;
			try {
				isSuccess = httpDownloader.download(
						SimpleTextReaderActivity.this, url, filePath);
			} catch (IOException e) {
				e.printStackTrace();
				sendMsg(DownLoadError, 0);
			}
			if (!isSuccess) {
				sendMsg(DownLoadError, 0);
			}
		}
	}

	private HttpDownloader httpDownloader;

	/**
	 * Hands what and arg1 to downloadHandler on the main thread. The return value lets the caller
	 * see whether the reader was closed.
	 */
	public boolean sendMsg(int what, int arg1) {
		Message message = new Message();
		message.what = what;
		message.arg1 = arg1;
		downloadHandler.sendMessage(message);
		return downloadFlag;
	}

	private static final int CANCEL_FLAG = 1;
	private static final int DOWNLOAD_FLAG = 0;

	/**
	 * Registered in onCreate and unregistered in onDestroy. The action string is the only filter.
	 */
	private void initExitReceiver() {
		exitReceiver = new ExitReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Exit_Action);
		registerReceiver(exitReceiver, filter);

	}

	private class ExitReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The activity closes on this broadcast only when it was started with
			// EXIT_WHEN_DETACHED set to true.
			if (action.equals(Exit_Action)) {
				if (bExit) {
					Toast.makeText(
							context,
							R.string.dm_lib_reader_textreader_udisk_detached,
							Toast.LENGTH_SHORT).show();
					finish();
				}

			}

		}

	}

	/**
	 * Returns the part before the final extension. "/books/novel.part1.txt" yields "part1", and
	 * "/books/readme" yields "readme".
	 */
	private String getShowFileName(String urlString) {
		String[] segments = urlString.split("/");
		String[] nameParts = segments[segments.length - 1].split("\\.");
		// 没有扩展名时直接使用文件名
		if (nameParts.length < 2) {
			return segments[segments.length - 1];
		}
		return nameParts[nameParts.length - 2];
	}

	/**
	 * Screen width drives the tap zones in setListeners. maxPageBytes comes from the reading
	 * view's own size, so the view has to be laid out when this runs.
	 */
	private void getDisplaySize() {
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		Log.d("SimpleTextReaderActivity", "getfontSize=" + fontSize);
		maxPageBytes = maxPageBytes();
		Log.d("SimpleTextReaderActivity", "maxPageBytes=" + maxPageBytes);
	}
}
