/*
 * Part of the de.aflx.sardine stand-in (Sardine-Android is not published anywhere): the WebDAV
 * client that SardineFactory.begin() returns. See SardineFactory for why it is written over
 * HttpURLConnection (GET, PUT, HEAD, DELETE) and a plain socket (PROPFIND, MKCOL).
 */
package de.aflx.sardine;

import de.aflx.sardine.impl.SardineException;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.List;

class SardineClient implements Sardine {

	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int READ_TIMEOUT_MS = 30000;
	private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>";

	@Override
	public List<DavResource> list(String url) throws IOException {
		byte[] body = PROPFIND_BODY.getBytes("UTF-8");
		byte[] answer = rawRequest("PROPFIND", url, "Depth: 1\r\nContent-Type: text/xml; charset=utf-8\r\n", body);
		return MultiStatus.parse(answer);
	}

	@Override
	public InputStream get(String url) throws IOException {
		final HttpURLConnection c = open(url, "GET");
		check(c, url);
		return new FilterInputStream(c.getInputStream()) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				} finally {
					c.disconnect();
				}
			}
		};
	}

	@Override
	public void put(String url, InputStream data) throws IOException {
		HttpURLConnection c = open(url, "PUT");
		c.setDoOutput(true);
		c.setChunkedStreamingMode(64 * 1024);
		OutputStream out = c.getOutputStream();
		try {
			byte[] buf = new byte[64 * 1024];
			int n;
			// read(byte[], int, int): the JVM's FileInputStream.read(byte[]) bypasses a subclass's
			// override of it (the app's NotifyFileInputStream counts the bytes sent there).
			while ((n = data.read(buf, 0, buf.length)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
		}
		try {
			check(c, url);
		} finally {
			c.disconnect();
		}
	}

	/** True on 2xx, false on 404; any other answer throws. */
	@Override
	public boolean exists(String url) throws IOException {
		HttpURLConnection c = open(url, "HEAD");
		try {
			int code = c.getResponseCode();
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				return false;
			}
			check(c, url);
			return true;
		} finally {
			c.disconnect();
		}
	}

	@Override
	public void createDirectory(String url) throws IOException {
		rawRequest("MKCOL", url, "", null);
	}

	@Override
	public void delete(String url) throws IOException {
		HttpURLConnection c = open(url, "DELETE");
		try {
			check(c, url);
		} finally {
			c.disconnect();
		}
	}

	private static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		c.setConnectTimeout(CONNECT_TIMEOUT_MS);
		c.setReadTimeout(READ_TIMEOUT_MS);
		c.setUseCaches(false);
		return c;
	}

	private static void check(HttpURLConnection c, String url) throws IOException {
		int code = c.getResponseCode();
		if (code >= 300) {
			c.disconnect();
			throw new SardineException("Unexpected response " + url, code, c.getResponseMessage());
		}
	}

	/**
	 * Sends method url with the extra header lines and body over a socket and returns the answer's
	 * body; an answer of 300 or more throws.
	 */
	private static byte[] rawRequest(String method, String url, String headers, byte[] body) throws IOException {
		URL u = new URL(url);
		int port = u.getPort() == -1 ? u.getDefaultPort() : u.getPort();
		String path = u.getPath().length() == 0 ? "/" : u.getPath();
		if (u.getQuery() != null) {
			path += "?" + u.getQuery();
		}
		Socket s = new Socket();
		try {
			s.connect(new java.net.InetSocketAddress(u.getHost(), port), CONNECT_TIMEOUT_MS);
			s.setSoTimeout(READ_TIMEOUT_MS);
			StringBuilder req = new StringBuilder();
			req.append(method).append(' ').append(path).append(" HTTP/1.1\r\n");
			req.append("Host: ").append(u.getHost()).append(u.getPort() == -1 ? "" : ":" + u.getPort()).append("\r\n");
			req.append("Connection: close\r\n").append(headers);
			req.append("Content-Length: ").append(body == null ? 0 : body.length).append("\r\n\r\n");
			OutputStream out = s.getOutputStream();
			out.write(req.toString().getBytes("ISO-8859-1"));
			if (body != null) {
				out.write(body);
			}
			out.flush();
			InputStream in = s.getInputStream();
			String status = readLine(in);
			String[] parts = status.split(" ", 3);
			if (parts.length < 2) {
				throw new IOException("Bad HTTP answer: " + status);
			}
			int code = Integer.parseInt(parts[1]);
			long length = -1;
			boolean chunked = false;
			for (String line; (line = readLine(in)).length() > 0;) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String name = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				if (name.equalsIgnoreCase("Content-Length")) {
					length = Long.parseLong(value);
				} else if (name.equalsIgnoreCase("Transfer-Encoding") && value.toLowerCase().contains("chunked")) {
					chunked = true;
				}
			}
			byte[] answer = chunked ? readChunked(in) : readBody(in, length);
			if (code >= 300) {
				throw new SardineException("Unexpected response " + url, code, parts.length > 2 ? parts[2] : "");
			}
			return answer;
		} finally {
			s.close();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		if (c == -1 && sb.length() == 0) {
			throw new IOException("Connection closed");
		}
		return sb.toString();
	}

	/** length bytes, or all up to the end when length is -1. */
	private static byte[] readBody(InputStream in, long length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		long left = length;
		while (length < 0 || left > 0) {
			int n = in.read(buf, 0, length < 0 ? buf.length : (int) Math.min(buf.length, left));
			if (n < 0) {
				break;
			}
			out.write(buf, 0, n);
			left -= n;
		}
		return out.toByteArray();
	}

	private static byte[] readChunked(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (true) {
			String line = readLine(in);
			int semi = line.indexOf(';');
			int size = Integer.parseInt((semi < 0 ? line : line.substring(0, semi)).trim(), 16);
			if (size == 0) {
				break;
			}
			out.write(readBody(in, size));
			readLine(in);
		}
		return out.toByteArray();
	}
}
