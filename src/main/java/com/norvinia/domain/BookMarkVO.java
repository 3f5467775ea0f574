package com.norvinia.domain;

/**
 * A bookmark row of the "bookmark" table: a named position (characters skipped) in a book.
 */
public class BookMarkVO {

	/**
	 * Setters only: the fields are filled here and never read back in this class.
	 */
	private int id;
	private String bookmarkName;
	private long skipBytes;
	private String time;

	public void setId(int id) {
		this.id = id;
	}

	public void setBookmarkName(String bookmarkName) {
		this.bookmarkName = bookmarkName;
	}

	public void setSkipBytes(long skipBytes) {
		this.skipBytes = skipBytes;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
