/*
 * Subclasses parse bodies and set mErrCode, which BpDataLoader reads after parse.
 */
package com.ixtavex.downloadprovider.bp.url;

public abstract class IBpDataLoaderParser {
	protected int mErrCode;
	public abstract Object parse(byte[] content);
	public int getError()
	{
		return mErrCode;
	}
}
