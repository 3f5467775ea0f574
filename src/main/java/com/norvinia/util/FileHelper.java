/*
 * Static helpers for a text reader: a storage free-space check, file metadata (type, suffix, size,
 * encoding read from a byte-order mark), private-file and SharedPreferences reads and writes, and
 * a pagination thread. IndexCreator reads a text file into a char buffer of maxPageBytes. It then
 * calls calculateFixBytes to find how many chars fill one page of rows × columns, records a Page,
 * shifts the unread remainder to the front with moveBuffer, and reads again. When done it saves
 * the pages as JSON in the app's files directory and the char total in preferences, both under the
 * size-tagged name from appendSize. The static pageList, totalChars and listener are shared by
 * every IndexCreator, and the listener must be set before the thread starts.
 */
package com.norvinia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.norvinia.domain.NorviNiaVO;
import com.norvinia.object.Page;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * 文件操作类
 * 
 */
public class FileHelper {

	/**
	 * Root folder name; the books and db paths are built by joining it with "/".
	 */
	public final static String sdFileFolderName = "norviNia";
	public final static String diandiReaderBooks = sdFileFolderName + "/books";
	public final static String norviNiaDb = sdFileFolderName + "/db";

	/**
	 * Labels returned by getFileType.
	 */
	public static String IMAGE = "image";
	public static String TXT = "txt";
	public static String PDF = "pdf";
	public static String ZIP = "zip";
	public static String FOLDER = "folder";
	public static String UNKNOWN = "unknown";

	private static final String TAG = "FileHelper";

	/**
	 * 最少需要的剩余空间（MB）
	 */
	private static final int availableBlocks = 2;

	/**
	 * 所读字符的总数
	 */
	private static long totalChars = 0;
	/**
	 * Replaced at the start of each IndexCreator run; being static, it is shared by all runs.
	 */
	private static ArrayList<Page> pageList = null;

	/**
	 * 允许的文件类型
	 */
	public static List<String> allowTypeList = new ArrayList<String>() {
		{
			// Only "txt" is in the allowed list.
			add("txt");
		}
	};

	/**
	 * 检测 剩余空间，筛选出能存放缓存的存储设备 , 如果内存不足就返回NULL
	 * 
	 * @return
	 */
	public static String getStorageFolder() {
		String path = null;
		// External storage is used when its state is "mounted"; otherwise the system root
		// directory is checked.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStorageDirectory().getPath();
		} else {
			path = Environment.getRootDirectory().getPath();
		}
		StatFs sf = new StatFs(path);
		// Free bytes are available blocks × block size, widened to long before multiplying, then
		// divided twice by 1024 to get MB; for example 1000 blocks × 4096 bytes is about 3 MB,
		// which passes the 2 MB minimum, while anything under 2 MB makes the result null.
		if (Math.abs((long) sf.getAvailableBlocks() * sf.getBlockSize() / 1024 / 1024) < availableBlocks) {
			L.d("内存不足");
			path = null;
		}
		return path;
	}

	/**
	 * 获取文件修改的时间
	 * 
	 * @param file
	 *            文件
	 * @return 文件修改时间
	 */
	public static String getFileModifyTime(File file) {
		String createTime = "";
		if (file != null) {
			long times = file.lastModified();
			Date date = new Date(times);
			// Minute precision; a null file gives an empty string.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			createTime = sdf.format(date);
		}
		return createTime;
	}

	/**
	 * 获取文件的编码类型
	 * 
	 * @param file
	 * @return
	 */
	public static String getFileEncodeType(File file) {
		// Stays gb2312 when the file is null, unreadable or has none of the three marks below.
		String encodeName = "gb2312"; // 默认编码
		if (file != null) {
			// Only the first three bytes are read; in a shorter file the rest stay 0 and match no
			// mark.
			byte[] b = new byte[3];
			FileInputStream fis = null;
			try {
				try {
					fis = new FileInputStream(file);
					fis.read(b);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} finally {
				if (fis != null)
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}

			// Java bytes are signed, so -1, -2 are 0xFF 0xFE, the little-endian UTF-16 mark.
			if (b[0] == -1 && b[1] == -2) {
				encodeName = "UTF-16";
			}

			// 0xFE 0xFF, the big-endian UTF-16 mark, is mapped to the "UNICODE" charset name.
			if (b[0] == -2 && b[1] == -1) {
				encodeName = "UNICODE";
			}

			// 0xEF 0xBB 0xBF is the UTF-8 mark.
			if (b[0] == -17 && b[1] == -69 && b[2] == -65) {
				encodeName = "UTF-8";
			}
		}

		return encodeName;
	}

	/**
	 * 读取指定目录下的图片
	 * 
	 * @param filePath
	 *            图片文件的绝对路径
	 * @return 返回Bitmap类的实例
	 */
	public static Bitmap readBitmap(String filePath) {
		return BitmapFactory.decodeFile(filePath);
	}

	/**
	 * 读取指定目录下的图片
	 * 
	 * @param filePath
	 *            图片文件的绝对路径
	 * @return 返回Drawable类的实例
	 */
	public static Drawable readDrawable(String filePath) {
		return Drawable.createFromPath(filePath);
	}

	/**
	 * 获取文件类型
	 * 
	 * @param file
	 * @return
	 */
	public static String getFileType(File file) {
		// A null file, or one that does not exist, is reported as txt. A directory's suffix is
		// "folder", so it is reported as FOLDER.
		String fileTypeStr = "txt";
		if (file != null && file.exists()) {
			String fileSuffix = getFileSuffix(file);
			if ("txt".equals(fileSuffix) || "xml".equals(fileSuffix)) {
				fileTypeStr = TXT;
			} else if ("pdf".equals(fileSuffix)) {
				fileTypeStr = PDF;
			} else if ("png".equals(fileSuffix) || "jpg".equals(fileSuffix)
					|| "jpeg".equals(fileSuffix) || "bmp".equals(fileSuffix)
					|| "gif".equals(fileSuffix) || "ico".equals(fileSuffix)) {
				fileTypeStr = IMAGE;
			} else if ("folder".equals(fileSuffix)) {
				fileTypeStr = FOLDER;
			} else if ("rar".equals(fileSuffix) || "zip".equals(fileSuffix)
					|| "tar".equals(fileSuffix)) {
				fileTypeStr = ZIP;
			} else {
				// Any other suffix, including one from a name without a dot, is unknown.
				fileTypeStr = UNKNOWN;
			}
		}
		return fileTypeStr;
	}

	/**
	 * 获取文件的后缀
	 * 
	 * @param file
	 * @return
	 */
	public static String getFileSuffix(File file) {
		String suffix = "";
		if (file != null) {
			if (file.isFile()) {
				String fileName = file.getName();
				// With no dot, lastIndexOf gives -1, so the whole name becomes the suffix
				// ("README" gives "readme"); lowercasing makes "Book.TXT" give "txt". A path that
				// is neither file nor directory gives "".
				suffix = fileName.substring(fileName.lastIndexOf(".") + 1,
						fileName.length()).toLowerCase();
			} else if (file.isDirectory()) {
				suffix = "folder";
			}
		}
		return suffix;
	}

	/**
	 * 获取文件的后缀
	 * 
	 * @param filename
	 * @return
	 */
	public static String getFileSuffix(String filename) {
		// The last "/" and last "." are compared so that a dot inside a directory name is ignored:
		// "a.b/c" has fileExt 1 < fileSep 3 and gives "". A trailing dot also gives "". Unlike the
		// File version, the result is not lowercased.
		int fileSep = filename.lastIndexOf("/");
		int fileExt = filename.lastIndexOf(".");

		// 若当前读取的为文件夹名 则返回空串: 即suffix = ""
		if (fileExt < fileSep || fileExt >= filename.length() - 1) {
			return "";
		}

		// fileExt is -1 here only when the name has neither "/" nor ".".
		return ((fileExt == -1) ? "" : filename.substring((fileExt + 1),
				filename.length()));
	}

	/**
	 * 根据文件名 返回去除后缀名的文件
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getFileWithoutSuffix(String fileName) {
		String name = "";
		if (fileName != null) {
			// The name must contain a dot; with none, substring(0, -1) throws.
			name = fileName.substring(0, fileName.lastIndexOf("."));
		}
		return name;
	}

	/**
	 * 获取文件的大小
	 * 
	 * @param file
	 * @return
	 */
	public static String getFileSize(File file) {
		// The largest unit whose value is at least 1 is chosen, with two decimals: 1,572,864 bytes
		// gives "1.50M", 2048 gives "2.00K", 500 gives "500.00B". Zero bytes keeps "0B".
		String size = "0B";
		if (file != null) {
			try {
				DecimalFormat df = new DecimalFormat("0.00");
				// The length comes from available() on a fresh stream, as an int.
				int byteSize = getFileLength(file);
				// 获取b
				double bytes = byteSize;

				// 获取以M为单位
				double megabytes = bytes / 1024 / 1024;

				if (megabytes >= 1) {
					size = df.format(megabytes) + "M";
				} else {
					// 以K为位单位
					double kilobytes = bytes / 1024;
					if (kilobytes >= 1) {
						size = df.format(kilobytes) + "K";
					} else {
						// 以B为单位
						if (bytes >= 1) {
							size = df.format(bytes) + "B";
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return size;
	}

	/**
	 * 获取文件的长度
	 * 
	 * @param file
	 * @return
	 */
	public static int getFileLength(File file) {
		// Stays 0 for a null or unopenable file.
		int length = 0;
		if (file != null) {
			FileInputStream fis = null;
			try {
				try {
					fis = new FileInputStream(file);
					length = fis.available();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} finally {
				if (fis != null)
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		return length;
	}

	/**
	 * 删除文件
	 * 
	 * @param file
	 */
	public static boolean deleteFile(File file) {
		// Stays true unless delete throws; the boolean File.delete returns is not checked, and a
		// null or missing file also gives true.
		boolean flag = true;
		if (file != null) {
			if (file.exists()) {
				try {
					file.delete();
				} catch (Exception e) {
					flag = false;
				}
			}
		}
		return flag;
	}

	/**
	 * 复制文件
	 * 
	 * @param inputStream
	 * @param toFile
	 * @return 返回是否复制成功
	 */
	public static boolean copyFile(InputStream inputStream, File toFile) {
		boolean flag = false;
		if (inputStream == null || toFile == null) {
			return flag;
		}
		FileOutputStream fos = null;
		try {
			try {
				// An existing target is reused. FileOutputStream without append truncates it, so
				// the copy replaces its contents. If createNewFile returns false, nothing is
				// copied and false is returned.
				if (toFile.exists() || toFile.createNewFile()) {
					fos = new FileOutputStream(toFile);
					byte[] read = new byte[255];
					int size = 0;
					// Copies in 255-byte chunks until read returns 0 or -1.
					while ((size = inputStream.read(read)) > 0) {
						fos.write(read, 0, size);
					}
					flag = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			try {
				if (fos != null)
					fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				// The caller's input stream is closed here too, so it cannot be reused afterwards.
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return flag;
	}

	/**
	 * 计算一页能容纳的字符数，用于读取文件重新建立分页
	 * 
	 * @param buffer
	 *            字符数组
	 * @param maxPageBytes
	 *            数组中可用的字符数
	 * @param countInRows
	 *            一页最大行数
	 * @param countInColumns
	 *            一行最大字符数
	 * @return 当前页包含的字符数
	 */
	public static int calculateFixBytes(char[] buffer, int maxPageBytes,
			int countInRows, int countInColumns) {
		// Walks the buffer counting rows. A row ends at "\r\n", at "\n", or after every
		// countInColumns chars of one line. The walk stops on the char that brings the row count
		// to countInRows. For example, with 10 columns, 2 rows and "abc\n" followed by ten x's,
		// the "\n" makes row 1 at j=4 and the tenth x makes row 2, so 14 is returned.
		int i = 0;

		/**
		 * 已计入当前页的字符数
		 */
		int j = 0;

		/**
		 * 已计算的行数与当前行的字符数
		 */
		int countRow = 0;
		int countLineChar = 0;
		while (i < maxPageBytes) {
			// totalChars is a static running sum over every call of one IndexCreator run, which
			// resets it before its first page.
			totalChars++;
			// The pair counts as one row and two chars; i is advanced an extra step so the "\n" is
			// not counted again.
			if (buffer[i] == '\r' && buffer[i + 1] == '\n') {
				countRow++;
				countLineChar = 0;
				j = j + 1;
				i = i + 1;
				j = j + 1;
			} else if (buffer[i] == '\n') {
				countRow++;
				countLineChar = 0;
				j = j + 1;
			} else {
				countLineChar++;
				// countInColumns must not be 0, or the modulo throws ArithmeticException.
				if ((countLineChar % countInColumns) == 0) {
					countRow++;
				}
				j = j + 1;
			}

			if (countRow >= countInRows) {
				break;
			}
			i = i + 1;
		}
		// Returns 0 when maxPageBytes is 0.
		return j;
	}

	/**
	 * 使用 BufferedOutputStream 保存String到本地磁盘
	 * 
	 * @param str
	 * @param fileLocal
	 */
	private static void saveStringToDisk(String str, String fileLocal) {
		byte[] bytes = str.getBytes();
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			try {
				File file = new File(fileLocal);
				// FileOutputStream truncates, so each save replaces any earlier page list at that
				// path.
				fos = new FileOutputStream(file);
				bos = new BufferedOutputStream(fos);
				bos.write(bytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			try {
				// Closing the buffered stream first flushes its bytes into fos.
				if (bos != null)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取列表数据
	 * 
	 * @param fileLocal
	 *            内部文件位置
	 * @return
	 */
	public static List<Page> readPageList(Context context, String fileLocal) {
		// fileLocal is a name in the app's private files directory, such as the size-tagged name
		// savePageList writes.
		String fileStr = readFileData(context, fileLocal);
		return JsonUtil.jsonToPageList(fileStr);
	}

	/**
	 * 读取内部文件
	 * 
	 * @param fileLocal
	 * @return
	 */
	public static String readFileData(Context context, String fileLocal) {
		String res = null;
		FileInputStream fin = null;
		try {
			try {
				// openFileInput takes a bare name in the app's private files directory, not a
				// path.
				fin = context.openFileInput(fileLocal);
				// The whole file is read in one call sized by available(); res stays null if
				// anything throws.
				int length = fin.available();
				byte[] buffer = new byte[length];
				fin.read(buffer);
				res = EncodingUtils.getString(buffer, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			try {
				if (fin != null)
					fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * 获取InputStreamReader
	 * 
	 * @param file
	 * @param codeType
	 * @return
	 */
	public static InputStreamReader getInputStreamReader(File file,
			String codeType) {
		// Returns null when the file is missing or the encoding is unsupported.
		InputStreamReader in = null;
		try {
			in = new InputStreamReader(new FileInputStream(file), codeType);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return in;
	}

	private static void savePageList(Context context,
			List<Page> pageList, File file) {
		String jsonStr = JsonUtil.pageListToJson(pageList);
		String fileDir = context.getApplicationContext().getFilesDir()
				.getAbsolutePath();
		String fileLocal = fileDir + "/" + file.getName();
		appendSize(file.getName(), file.length());
		// The size goes before the extension, so ".../files/book.txt" with length 2048 becomes
		// ".../files/book_2048.txt". A file whose length changes is indexed under a new name.
		fileLocal = appendSize(fileLocal, file.length());
		saveStringToDisk(jsonStr, fileLocal);
		Log.d(TAG, "pageList local=---->" + fileLocal + "  name->"
				+ file.getName() + "  length->" + file.length());
	}

	/**
	 * 保存文件的总字符数
	 * 
	 * @param context
	 * @param totalChars
	 * @param file
	 */
	private static void saveTotalChars(Context context, long totalChars,
			File file) {
		SharedPreferences readPositionPreference = context.getSharedPreferences(
				NorviNiaVO.READPOSITION, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = readPositionPreference.edit();
		// Uses the same size-tagged name as savePageList, so this key and the saved page list
		// refer to the same file version.
		String fixedFileName = FileHelper.appendSize(file.getName(),
				file.length());
		// The "A" prefix keeps the total apart from the int page entries saveCurPageNum writes
		// under the bare name.
		editor.putLong("A" + fixedFileName, totalChars);
		editor.commit();
	}

	public static long readFileCharsSize(Context context, String fileName) {
		SharedPreferences readPositionPreference = context.getSharedPreferences(
				NorviNiaVO.READPOSITION, android.content.Context.MODE_PRIVATE);
		// -1 means no completed index for this name; fileName must already carry the appendSize
		// tag.
		return readPositionPreference.getLong("A" + fileName, -1L);

	}

	/**
	 * 返回当前阅读的页数
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static int getCurPageNum(Context context, String fileName) {
		SharedPreferences readPositionPreference = context.getSharedPreferences(
				NorviNiaVO.READPOSITION, android.content.Context.MODE_PRIVATE);
		// 0 when no page was saved for this name.
		return readPositionPreference.getInt(fileName, 0);
	}

	/**
	 * 保存当前阅读的页数
	 * 
	 * @param context
	 * @param fileName
	 */
	public static void saveCurPageNum(Context context, String fileName,
			int curPage) {
		SharedPreferences readPositionPreference = context.getSharedPreferences(
				NorviNiaVO.READPOSITION, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = readPositionPreference.edit();
		editor.putInt(fileName, curPage);
		editor.commit();
	}

	/**
	 * 给字符串追加文件大小
	 * 
	 * @param str
	 * @param fileSize
	 * @return
	 */
	public static String appendSize(String str, long fileSize) {
		// Splits on a literal dot: "book.txt" with 2048 gives "book_2048.txt", and "a.b.txt" gives
		// "a.b_2048.txt". The string needs at least one dot; otherwise index -1 throws.
		String[] arrayStr = str.split("\\.");
		arrayStr[arrayStr.length - 2] = arrayStr[arrayStr.length - 2] + "_"
				+ fileSize;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < arrayStr.length; i++) {
			sb.append(arrayStr[i]);
			if (i != arrayStr.length - 1) {
				sb.append(".");
			}
		}
		return sb.toString();
	}

	/**
	 * 方法描述：将数组中某一个移到0,保证数组在下一次读取时，多出的字符在数组开始
	 * 
	 * @param toffset
	 *            上一个len
	 * @param temp
	 * @return char[]
	 */
	private static char[] moveBuffer(int toffset, char[] temp) {
		// Copies temp[toffset..] to the start of a new array of the same length and leaves the
		// tail zero; length 5 with toffset 3 gives [t3, t4, 0, 0, 0].
		char[] dstTemp = new char[temp.length];
		int i = toffset;
		int j = 0;
		while (i < temp.length) {
			dstTemp[j] = temp[i];
			i++;
			j++;
		}
		return dstTemp;
	}

	/**
	 * 整理pageList的thread
	 * 
	 */
	public static class IndexCreator extends Thread {
		private Context context;
		/**
		 * 文件路径
		 */
		private String path;
		/**
		 * Char offset where the next page starts; it is never reset in run, so each instance is
		 * meant to run once.
		 */
		private long totalSkipChars = 0;
		private int countInRows = 0;
		private int countInColumns = 0;
		private int maxPageBytes = 0;

		/**
		 * Static, so setting it through any instance replaces it for all of them.
		 */
		private static onThreadListener mOnThreadListener;

		/**
		 * Values passed to onThreadListener.getThreadState.
		 */
		public final static int ThreadStartRunning = 0;
		public final static int ThreadBeStopped = 1;
		public final static int ThreadBeJobFinished = 2;

		/**
		 * @param context
		 *            上下文对象
		 * @param path
		 *            文件路径
		 */
		public IndexCreator(Context context,
				String path,int maxbytePerPage,int inRow,int inColumns) {
			super();
			this.context = context;
			this.path = path;
			this.countInRows=inRow;
			this.countInColumns=inColumns;
			this.maxPageBytes=maxbytePerPage;
		}

		public onThreadListener getOnThreadListener() {
			return mOnThreadListener;
		}

		public void setOnThreadListener(
				onThreadListener mOnThreadListener) {
			IndexCreator.mOnThreadListener = mOnThreadListener;
		}

		@Override
		public void run() {
			System.out.println("开始计算");
			if (path == null || "".equals(path)) {
				return;
			}
		
			// The listener is called here and at completion without a null check, so
			// setOnThreadListener must come before start().
			getOnThreadListener().getThreadState(IndexCreator.ThreadStartRunning);
		
			File file = new File(path);
			String codeType = getFileEncodeType(file);
			InputStreamReader in = FileHelper.getInputStreamReader(file,
					codeType);
			int len = 0;// 每次读取字符的个数
			Page tempPage = new Page(0, 0, 0);
			try {
				char[] buffer = new char[this.maxPageBytes];
				// Resets the shared static results before paging begins.
				pageList = new ArrayList<Page>();// 清空原来list里的数据
				totalChars = 0;
				// lenDiff holds the previous page's char count; starting it at maxPageBytes makes
				// the first read fill the whole buffer.
				int lenDiff = maxPageBytes;
				// 空文件只保存一个空页
				if (file.length() == 0) {
					tempPage = new Page(0, 0, 0);
					pageList.add(tempPage);

				} else {
					int total = 0;
					while (true) {
						if (lenDiff != maxPageBytes) {
							// Unpaged chars move to the front and the freed lenDiff slots are
							// refilled; with 100 slots and a 60-char page, chars 60..99 move to
							// 0..39 and up to 60 chars are read into 40..99.
							buffer = moveBuffer(lenDiff, buffer);
							len = in.read(buffer, maxPageBytes - lenDiff,
									lenDiff);
						} else {
							len = in.read(buffer, 0, maxPageBytes);

						}
						
						/**
						 * 已读到文件末尾且没有剩余字符时结束
						 */
						if (len == -1) {
							// At end of file, the loop keeps making pages while unpaged chars
							// remain in total.
							if (total <= 0) {
								break;
							}
						} else {
							total += len;
						}

						lenDiff = calculateFixBytes(buffer, total,
								countInRows, countInColumns);
						// A Page holds its start offset, its char count and its index in the list.
						tempPage = new Page(totalSkipChars, lenDiff,
								pageList.size());
						pageList.add(tempPage);
						total = total - lenDiff;

						// 已经处理好当前offset
						totalSkipChars = totalSkipChars + (lenDiff);

						/**
						 * 如果在这个地方，获取到线程断开请求 则抛弃当前分析计算后的结果
						 */
						if (getOnThreadListener()!=null&&getOnThreadListener().getFlag()) {
							// A stop request is checked after each page; the results are then
							// dropped without saving.
							getOnThreadListener().getThreadState(IndexCreator.ThreadBeStopped);// 通知已停止
							return;
						}

						/**
						 * 本页没有字符且已读到文件末尾时结束
						 */
						if (!(lenDiff > 0 || len != -1)) {
							// Ends once a pass at end of file yields an empty page.
							break;
						}
					}
					Log.d(TAG, "finish>>>>>>>");
				}
				/**
				 * 把计算完成的分页列表和总字符数保存在磁盘
				 */
				savePageList(context, pageList, file);
				saveTotalChars(context, totalChars, file);
				Log.d(TAG, "finish>>>>>>>");
				/**
				 *  通知任务完成
				 */
				getOnThreadListener().getThreadState(IndexCreator.ThreadBeJobFinished);
			} catch (Exception e) {
				// After an exception, no finished state is sent to the listener.
				Log.d(TAG, "error>>>>>>>");
				e.printStackTrace();
			} finally {
				Log.d(TAG, "finally>>>>>>>");
				try {
					if (in != null)
						in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * getFlag is polled after each page, and true asks the thread to stop; getThreadState
		 * receives the state constants above.
		 */
		public interface onThreadListener {
			void getThreadState(int state);

			boolean getFlag();
		}
	}
}
