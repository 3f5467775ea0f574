/*
 * Stand-in for Sardine-Android's de.aflx.sardine.Sardine (aflx/Sardine-Android, not published
 * anywhere): the WebDAV client interface, with only the members this app calls. SardineFactory
 * hands out SardineClient, written here over HttpURLConnection and a socket.
 */
package de.aflx.sardine;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface Sardine {

	/** PROPFIND depth 1: the folder itself first, then its entries. */
	List<DavResource> list(String url) throws IOException;

	/** GET; the caller closes the stream. */
	InputStream get(String url) throws IOException;

	/** PUT of the whole stream. */
	void put(String url, InputStream data) throws IOException;

	/** HEAD: true on a 2xx answer. */
	boolean exists(String url) throws IOException;

	/** MKCOL. */
	void createDirectory(String url) throws IOException;

	/** DELETE. */
	void delete(String url) throws IOException;
}
