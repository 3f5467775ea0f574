/*
 * Describes one page of a text file as a count of characters to skip, a count of characters to
 * read and an index; FileDataPageUtil.readDataByPage uses the first two to read it.
 */
package com.norvinia.object;

public class Page {

	/**
	 * Counts decoded characters, not bytes; a long so that offsets in large files fit.
	 */
	private long totalCharsSkip;
	private int curPageChars;
	private int pageIndex;

	public Page(long skip, int curChars, int pageIndex) {
		this.totalCharsSkip = skip;
		this.curPageChars = curChars;
		this.pageIndex = pageIndex;
	}

	public long getTotalCharsSkip() {
		return totalCharsSkip;
	}

	public void setTotalCharsSkip(long totalCharsSkip) {
		this.totalCharsSkip = totalCharsSkip;
	}

	public int getCurPageChars() {
		return curPageChars;
	}

	public void setCurPageChars(int curPageChars) {
		this.curPageChars = curPageChars;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	@Override
	public String toString() {
		return "  >>totalCharsSkip:" + totalCharsSkip + "  curPageChars:"
				+ curPageChars + "<<  ";
	}
}
