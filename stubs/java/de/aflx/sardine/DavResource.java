/*
 * Stand-in for Sardine-Android's de.aflx.sardine.DavResource (not published anywhere): one entry
 * of a PROPFIND answer (see MultiStatus).
 */
package de.aflx.sardine;

import java.util.Date;

public class DavResource {

	private final String mPath;
	private final boolean mDirectory;
	private final Date mModified;
	private final Long mContentLength;

	DavResource(String path, boolean directory, Date modified, Long contentLength) {
		mPath = path;
		mDirectory = directory;
		mModified = modified;
		mContentLength = contentLength;
	}

	/** The URI path, percent-decoded, e.g. "/webdav/sda1/a b.mp3"; folders may end with "/". */
	public String getPath() {
		return mPath;
	}

	/** The last path segment, e.g. "a b.mp3" (for a folder "/webdav/sda1/": "sda1"). */
	public String getName() {
		String p = mPath;
		while (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p.substring(p.lastIndexOf('/') + 1);
	}

	/** True for a collection (folder). */
	public boolean isDirectory() {
		return mDirectory;
	}

	/** <getlastmodified>; null when absent. */
	public Date getModified() {
		return mModified;
	}

	/** <getcontentlength> in bytes; -1 when absent. */
	public Long getContentLength() {
		return mContentLength;
	}
}
