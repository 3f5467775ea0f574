/*
 * Stand-in for Sardine-Android's de.aflx.sardine.DavResource (not published anywhere): one entry
 * of a PROPFIND answer, read from the served lookfirst Sardine's com.github.sardine.DavResource.
 * getContentLength() gives the entry's <getcontentlength> (-1 when absent).
 */
package de.aflx.sardine;

import java.util.Date;

public class DavResource {

	private final com.github.sardine.DavResource mResource;

	DavResource(com.github.sardine.DavResource resource) {
		mResource = resource;
	}

	/** The URI path, percent-decoded, e.g. "/webdav/sda1/a b.mp3"; folders end with "/". */
	public String getPath() {
		return mResource.getPath();
	}

	/** The last path segment, e.g. "a b.mp3". */
	public String getName() {
		return mResource.getName();
	}

	/** True for a collection (folder). */
	public boolean isDirectory() {
		return mResource.isDirectory();
	}

	/** <getlastmodified>; null when absent. */
	public Date getModified() {
		return mResource.getModified();
	}

	/** <getcontentlength> in bytes; -1 when absent. */
	public Long getContentLength() {
		return mResource.getContentLength();
	}
}
