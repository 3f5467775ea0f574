/*
 * Stand-in for the U-disk device (the WiFi USB storage box the app talks to at 192.168.222.254),
 * for the tests and the start: the real device cannot be had. One program on the JDK's built-in
 * HTTP server, bound to 127.0.0.1 port 80 (the app's settings writer always uses port 80):
 *  - /webdav/: WebDAV over a folder; each subfolder of the folder is one volume (PROPFIND, GET,
 *    HEAD, PUT, DELETE, MKCOL), with the files' real sizes and dates;
 *  - POST /cgi-bin/SysInfo: the settings CGI (form field "data", <getSysInfo> reads and
 *    <setSysInfo> writes); it keeps what is written and answers reads from that; Storage is
 *    computed from the volumes, APList comes from aplist.txt;
 *  - GET /cgi-bin/getsysinfo: the XunLei box status as JSON.
 * In a test: UDiskDevice dev = UDiskDevice.start(folder); ... dev.stop();
 * Alone: java stubs/udisk-device/UDiskDevice.java <folder>
 * The APs the device sees are read from the file named by the system property udisk.aplist, else
 * stubs/udisk-device/aplist.txt under the working folder. The system property udisk.delay (default
 * 3) is the restart delay in seconds that write replies give.
 */
package udiskdevice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class UDiskDevice {

	private final File root;
	private final HttpServer server;
	private final ExecutorService pool;
	/** The APs the device sees: name, encrypt, channel, tkip_aes, rssi, mac, password. */
	private final List<String[]> apList;
	/** The settings the device keeps: element name -> its attributes; CHILDREN holds child elements. */
	private final Map<String, Map<String, String>> settings = new LinkedHashMap<String, Map<String, String>>();
	private static final String CHILDREN = " children";

	private UDiskDevice(File root) throws IOException {
		this.root = root;
		apList = readApList();
		set("SSID", "name", "UDisk_0001", "encrypt", "NONE", "channel", "6", "password", "", "mac", "84:5d:d7:00:00:01",
				"encrypt_len", "", "format", "", "reserved", "");
		set("RemoteAP", "name", "", "encrypt", "", "channel", "", "password", "", "status", "1", "reserved", "");
		set("Version", "fw1", "1.0.0", "fw2", "1.0.0");
		set("Version2", "fw1", "1.0.0", "fw2", "1.0.0");
		set("WorkMode", "value", "1", "reserved", "");
		set("JoinWired", "enable", "0", "flag", "", CHILDREN, "<DHCP/>");
		set("G3", "enable", "0", "status", "0", "dialnumber", "*99#", "apnmode", "auto", "apn", "", "username", "",
				"password", "", "operator", "");
		set("Power", "percent", "100", "status", "0");
		set("FTP", "user", "admin", "password", "", "port", "21", "path", "/", "status", "0", "anonymous_en", "1", "enable", "0");
		set("SAMBA", "user", "admin", "password", "", "port", "445", "path", "/", "anonymous_en", "1", "status", "0", "enable", "0");
		set("DMS", "name", "UDisk", "path", "/", "status", "1", "enable", "1");
		set("DDNS", CHILDREN, "");
		set("WebDAV", "user", "", "password", "", "port", "80", "path", "/webdav/", "status", "1", "enable", "1");
		set("Client", "enable", "1");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 16);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "udisk-device");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/cgi-bin/SysInfo", this::sysInfo);
		server.createContext("/cgi-bin/getsysinfo", this::xunlei);
		server.createContext("/webdav", this::webdav);
	}

	/** Serves root (made if missing) on 127.0.0.1:80 until stop(). */
	public static UDiskDevice start(File root) throws IOException {
		root.mkdirs();
		UDiskDevice dev = new UDiskDevice(root);
		dev.server.start();
		return dev;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("usage: java stubs/udisk-device/UDiskDevice.java <folder>  (each subfolder is a volume)");
			System.exit(2);
		}
		start(new File(args[0]));
		System.out.println("U-disk stand-in: " + new File(args[0]).getAbsolutePath() + " at http://127.0.0.1/webdav/");
	}

	private List<String[]> readApList() throws IOException {
		File f = new File(System.getProperty("udisk.aplist", "stubs/udisk-device/aplist.txt"));
		List<String[]> list = new ArrayList<String[]>();
		if (!f.isFile())
			return list;
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8));
		try {
			for (String line; (line = r.readLine()) != null;) {
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				list.add(Arrays.copyOf(line.split("\\|", -1), 7));
			}
		} finally {
			r.close();
		}
		return list;
	}

	private void set(String element, String... nameValues) {
		Map<String, String> a = new LinkedHashMap<String, String>();
		for (int i = 0; i < nameValues.length; i += 2)
			a.put(nameValues[i], nameValues[i + 1]);
		settings.put(element, a);
	}

	// ---- settings CGI ----

	private void sysInfo(HttpExchange ex) throws IOException {
		if (!ex.getRequestMethod().equals("POST")) {
			send(ex, 405, null, null);
			return;
		}
		// The form writer sends data=<encoded xml>; the socket writer encodes the whole
		// "data=<xml>\r\n", so its body starts data%3D.
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1).trim();
		String xml;
		if (body.startsWith("data=")) {
			int amp = body.indexOf('&');
			xml = URLDecoder.decode(amp < 0 ? body.substring(5) : body.substring(5, amp), "UTF-8");
		} else {
			xml = URLDecoder.decode(body, "UTF-8");
			xml = xml.startsWith("data=") ? xml.substring(5) : xml;
		}
		Element doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())))
					.getDocumentElement();
		} catch (Exception e) {
			doc = null;
		}
		StringBuilder reply = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		if (doc != null && doc.getTagName().equals("getSysInfo")) {
			reply.append("<getSysInfo>\n");
			for (Element section : children(doc))
				reply.append(read(section.getTagName()));
			reply.append("</getSysInfo>\n");
		} else {
			// A write reply is one line: the app's socket reader keeps only the line starting "<?".
			boolean ok = doc != null && doc.getTagName().equals("setSysInfo");
			if (ok)
				for (Element e : children(doc))
					write(e);
			reply.append("<setSysInfo><Return status=\"").append(ok).append("\" delay=\"")
					.append(System.getProperty("udisk.delay", "3")).append("\"/></setSysInfo>\n");
		}
		send(ex, 200, "text/xml; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private synchronized String read(String section) throws IOException {
		StringBuilder b = new StringBuilder();
		if (section.equals("Storage")) {
			b.append("<Storage>\n");
			for (File v : volumes()) {
				FileStore fs = Files.getFileStore(v.toPath());
				long total = fs.getTotalSpace(), free = fs.getUsableSpace(), used = total - fs.getUnallocatedSpace();
				b.append(element("Section", "volume", v.getName(), "fstype", fs.type(), "total", size(total), "used", size(used),
						"free", size(free), "total_byte", "" + total, "used_byte", "" + used, "free_byte", "" + free)).append('\n');
			}
			b.append("</Storage>\n");
		} else if (section.equals("APList")) {
			b.append("<APList>\n");
			for (String[] ap : apList)
				b.append(element("AP", "name", ap[0], "encrypt", ap[1], "channel", ap[2], "tkip_aes", ap[3], "rssi", ap[4], "mac",
						ap[5])).append('\n');
			b.append("</APList>\n");
		} else if (settings.containsKey(section)) {
			Map<String, String> a = settings.get(section);
			b.append('<').append(section);
			for (Map.Entry<String, String> e : a.entrySet())
				if (!e.getKey().equals(CHILDREN))
					b.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
			b.append(a.containsKey(CHILDREN) ? ">" + a.get(CHILDREN) + "</" + section + ">" : "/>").append('\n');
		}
		return b.toString();
	}

	private synchronized void write(Element e) {
		String name = e.getTagName();
		if (name.equals("JoinWireless")) {
			// Joined when the AP is one the device sees and the password fits (open APs need none).
			for (Element ap : children(e)) {
				String ssid = ap.getAttribute("name"), password = ap.getAttribute("password");
				String status = "1";
				for (String[] seen : apList)
					if (seen[0].equals(ssid) && (seen[1].equals("NONE") || password.equals(seen[6])))
						status = "0";
				set("RemoteAP", "name", ssid, "encrypt", ap.getAttribute("encrypt"), "channel", ap.getAttribute("channel"),
						"password", password, "status", status, "reserved", "");
			}
		} else if (!name.equals("SyncSystem") && !name.equals("Halt") && !name.equals("Upgrade")) {
			// Any other setting (SSID, Time, WorkMode, FTP, ...) is kept and read back as written.
			Map<String, String> a = settings.get(name);
			if (a == null)
				settings.put(name, a = new LinkedHashMap<String, String>());
			NamedNodeMap attrs = e.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++)
				a.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
			List<Element> kids = children(e);
			if (!kids.isEmpty()) {
				StringBuilder b = new StringBuilder();
				for (Element k : kids)
					b.append(xml(k));
				a.put(CHILDREN, b.toString());
			}
		}
	}

	// ---- XunLei status ----

	private void xunlei(HttpExchange ex) throws IOException {
		String json;
		synchronized (this) {
			json = "{\"result\": 0, \"is_net_ok\": \"" + ("0".equals(settings.get("RemoteAP").get("status")) ? 1 : 0)
					+ "\", \"is_license_ok\": \"1\", \"is_bind_ok\": \"0\", \"bind_active_key\": \"\", \"is_disk_ok\": \""
					+ (volumes().isEmpty() ? 0 : 1) + "\", \"version\": \"" + settings.get("Version").get("fw1")
					+ "\", \"user_name\": \"\", \"is_ever_binded\": \"0\", \"box_name\": \"" + settings.get("SSID").get("name") + "\"}";
		}
		send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	// ---- WebDAV ----

	private void webdav(HttpExchange ex) throws IOException {
		List<String> segs = new ArrayList<String>();
		for (String s : ex.getRequestURI().getPath().split("/"))
			if (!s.isEmpty() && !s.equals("."))
				segs.add(s);
		if (segs.isEmpty() || !segs.remove(0).equals("webdav") || segs.contains("..")) {
			send(ex, 404, null, null);
			return;
		}
		File f = root;
		for (String s : segs)
			f = new File(f, s);
		// /webdav/ and the volumes are the disks themselves: listed and read, not made or removed.
		boolean top = segs.size() <= 1;
		boolean exists = top ? f.isDirectory() : f.exists();
		String method = ex.getRequestMethod();
		if (method.equals("PROPFIND")) {
			if (!exists) {
				send(ex, 404, null, null);
				return;
			}
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<D:multistatus xmlns:D=\"DAV:\">\n");
			b.append(propResponse(segs, f));
			if (f.isDirectory() && !"0".equals(ex.getRequestHeaders().getFirst("Depth")))
				for (File c : segs.isEmpty() ? volumes() : sorted(f.listFiles())) {
					List<String> cs = new ArrayList<String>(segs);
					cs.add(c.getName());
					b.append(propResponse(cs, c));
				}
			b.append("</D:multistatus>\n");
			send(ex, 207, "text/xml; charset=\"utf-8\"", b.toString().getBytes(StandardCharsets.UTF_8));
		} else if (method.equals("GET") || method.equals("HEAD")) {
			if (!exists) {
				send(ex, 404, null, null);
				return;
			}
			ex.getResponseHeaders().set("Last-Modified", httpDate(f.lastModified()));
			if (f.isDirectory()) {
				send(ex, 200, "httpd/unix-directory", null);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", contentType(f));
			ex.getResponseHeaders().set("ETag", etag(f));
			if (method.equals("HEAD")) {
				ex.getResponseHeaders().set("Content-Length", "" + f.length());
				ex.sendResponseHeaders(200, -1);
				ex.close();
				return;
			}
			ex.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
			OutputStream os = ex.getResponseBody();
			Files.copy(f.toPath(), os);
			os.close();
		} else if (method.equals("PUT")) {
			if (top || f.isDirectory()) {
				send(ex, top ? 403 : 405, null, null);
			} else if (!f.getParentFile().isDirectory()) {
				send(ex, 409, null, null);
			} else {
				Files.copy(ex.getRequestBody(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
				send(ex, exists ? 204 : 201, null, null);
			}
		} else if (method.equals("MKCOL")) {
			if (top || exists)
				send(ex, top ? 403 : 405, null, null);
			else
				send(ex, f.getParentFile().isDirectory() && f.mkdir() ? 201 : 409, null, null);
		} else if (method.equals("DELETE")) {
			if (top || !exists) {
				send(ex, top ? 403 : 404, null, null);
				return;
			}
			delete(f);
			send(ex, 204, null, null);
		} else {
			ex.getResponseHeaders().set("Allow", "PROPFIND, GET, HEAD, PUT, DELETE, MKCOL");
			send(ex, 405, null, null);
		}
	}

	private String propResponse(List<String> segs, File f) throws IOException {
		StringBuilder href = new StringBuilder("/webdav/");
		for (String s : segs)
			href.append(encode(s)).append('/');
		boolean dir = f.isDirectory();
		if (!dir)
			href.setLength(href.length() - 1);
		BasicFileAttributes attrs = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("GMT"));
		return "<D:response><D:href>" + href + "</D:href><D:propstat><D:prop>"
				+ "<D:displayname>" + esc(segs.isEmpty() ? "webdav" : f.getName()) + "</D:displayname>"
				+ "<D:resourcetype>" + (dir ? "<D:collection/>" : "") + "</D:resourcetype>"
				+ "<D:creationdate>" + iso.format(new Date(attrs.creationTime().toMillis())) + "</D:creationdate>"
				+ "<D:getlastmodified>" + httpDate(f.lastModified()) + "</D:getlastmodified>"
				+ "<D:getetag>" + esc(etag(f)) + "</D:getetag>"
				+ "<D:getcontenttype>" + (dir ? "httpd/unix-directory" : contentType(f)) + "</D:getcontenttype>"
				+ "<D:getcontentlength>" + (dir ? 0 : f.length()) + "</D:getcontentlength>"
				+ "</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>\n";
	}

	// ---- helpers ----

	/** The volumes: the subfolders of root, by name. */
	private List<File> volumes() {
		List<File> v = new ArrayList<File>();
		for (File f : sorted(root.listFiles()))
			if (f.isDirectory())
				v.add(f);
		return v;
	}

	private static List<File> sorted(File[] files) {
		List<File> l = new ArrayList<File>(files == null ? new ArrayList<File>() : Arrays.asList(files));
		l.sort((a, b) -> a.getName().compareTo(b.getName()));
		return l;
	}

	private static void delete(File f) throws IOException {
		if (f.isDirectory())
			for (File c : f.listFiles())
				delete(c);
		Files.delete(f.toPath());
	}

	/** Sizes as the app's parser reads them: "7.5GB", "300.0MB", "512.0K" or bytes. */
	private static String size(long b) {
		if (b >= 1L << 30)
			return String.format(Locale.ROOT, "%.1fGB", b / (double) (1L << 30));
		if (b >= 1L << 20)
			return String.format(Locale.ROOT, "%.1fMB", b / (double) (1L << 20));
		if (b >= 1L << 10)
			return String.format(Locale.ROOT, "%.1fK", b / (double) (1L << 10));
		return "" + b;
	}

	private static String httpDate(long millis) {
		SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
		return rfc1123.format(new Date(millis));
	}

	private static String etag(File f) {
		return "\"" + Long.toHexString(f.length()) + "-" + Long.toHexString(f.lastModified()) + "\"";
	}

	private static String contentType(File f) {
		String t = URLConnection.guessContentTypeFromName(f.getName());
		return t == null ? "application/octet-stream" : t;
	}

	/** Percent-encodes a path segment as UTF-8, keeping only the unreserved characters. */
	private static String encode(String s) {
		StringBuilder b = new StringBuilder();
		for (byte c : s.getBytes(StandardCharsets.UTF_8))
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-._~".indexOf(c) >= 0)
				b.append((char) c);
			else
				b.append(String.format("%%%02X", c & 0xff));
		return b.toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String element(String name, String... nameValues) {
		StringBuilder b = new StringBuilder("<").append(name);
		for (int i = 0; i < nameValues.length; i += 2)
			b.append(' ').append(nameValues[i]).append("=\"").append(esc(nameValues[i + 1])).append('"');
		return b.append("/>").toString();
	}

	/** An element with its attributes and child elements (text is dropped, as the app's parser does). */
	private static String xml(Element e) {
		StringBuilder b = new StringBuilder("<").append(e.getTagName());
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
			b.append(' ').append(attrs.item(i).getNodeName()).append("=\"").append(esc(attrs.item(i).getNodeValue())).append('"');
		List<Element> kids = children(e);
		if (kids.isEmpty())
			return b.append("/>").toString();
		b.append('>');
		for (Element k : kids)
			b.append(xml(k));
		return b.append("</").append(e.getTagName()).append('>').toString();
	}

	private static List<Element> children(Element e) {
		List<Element> l = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				l.add((Element) n);
		return l;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0)
			ex.getResponseBody().write(body);
		ex.close();
	}
}
