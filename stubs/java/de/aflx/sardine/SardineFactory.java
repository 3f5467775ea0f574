/*
 * Stand-in for Sardine-Android's de.aflx.sardine.SardineFactory (aflx/Sardine-Android, not
 * published anywhere): begin() returns a small WebDAV client written here.
 *
 * Why not the served lookfirst Sardine (com.github.lookfirst:sardine:5.12): it is built on Apache
 * HttpClient 4.5, and Android carries its own, older org.apache.http classes, which come first.
 * Under Robolectric (android-all on the class path) lookfirst's SardineFactory.begin() already
 * fails with NoSuchFieldError INSTANCE in org.apache.http.conn.ssl.SSLConnectionSocketFactory;
 * on a phone the same clash would occur. So this client uses java.net.HttpURLConnection for GET,
 * PUT, HEAD and DELETE. HttpURLConnection refuses the WebDAV methods PROPFIND and MKCOL
 * (setRequestMethod throws ProtocolException), so those two are sent as plain HTTP/1.1 over a
 * socket ("Connection: close"; the answer is read by Content-Length, chunks, or to the end).
 * Any answer of 300 or more throws de.aflx.sardine.impl.SardineException with its status.
 */
package de.aflx.sardine;

public final class SardineFactory {

	private SardineFactory() {
	}

	public static Sardine begin() {
		return new SardineClient();
	}
}
