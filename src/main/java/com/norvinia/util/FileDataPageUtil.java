/*
 * Reads one page of text from a file. It decodes with the given charset, or with one that
 * FileHelper detects when that is null, skips page.getTotalCharsSkip() characters, reads
 * getCurPageChars() characters and converts them with TextStringUtil.ToSBC. Both streams are
 * closed in finally, and errors from closing are only printed.
 */
package com.norvinia.util;

import com.norvinia.object.Page;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileDataPageUtil {
	private static final int maxPageBytes = 10 * 1024;
	
	public static String readDataByPage(File f, Page page,String fileCodeType) throws Exception {
		FileInputStream mFileInputStream = null;
		InputStreamReader mInputStreamReader = null;
		String resultStr = "";
		try {

			long skippedChars = page.getTotalCharsSkip();
			int curChars = page.getCurPageChars();
			char[] chars = new char[curChars];
			if(fileCodeType == null)
			    fileCodeType = FileHelper.getFileEncodeType(f);
			
			mFileInputStream = new FileInputStream(f);
			mInputStreamReader = new InputStreamReader(mFileInputStream,fileCodeType);
			// Skipping counts decoded characters, so the offset does not depend on how many bytes
			// each character takes.
			mInputStreamReader.skip(skippedChars);
			mInputStreamReader.read(chars, 0, curChars);
			resultStr = new String(chars,0,curChars);
			resultStr = TextStringUtil.ToSBC(resultStr);
			
			return resultStr;
		} catch (Exception e) {
			// Rethrown unchanged; the finally block still closes both streams first.
			throw e;
		} finally {
			if (mInputStreamReader != null) {
				try {
					mInputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mFileInputStream != null) {
				try {
					mFileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}	
}
