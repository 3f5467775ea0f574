/*
 * Part of the de.aflx.sardine stand-in (Sardine-Android is not published anywhere): reads a
 * WebDAV PROPFIND answer (DAV: multistatus) into DavResources, in the answer's order.
 */
package de.aflx.sardine;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

final class MultiStatus {

	private static final String DAV = "DAV:";

	private MultiStatus() {
	}

	static List<DavResource> parse(byte[] xml) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		} catch (Exception e) {
			throw new IOException("Bad PROPFIND answer: " + e.getMessage());
		}
		List<DavResource> list = new ArrayList<DavResource>();
		NodeList responses = doc.getElementsByTagNameNS(DAV, "response");
		for (int i = 0; i < responses.getLength(); i++) {
			Element r = (Element) responses.item(i);
			String path = decodePath(text(r, "href"));
			boolean dir = r.getElementsByTagNameNS(DAV, "collection").getLength() > 0
					|| "httpd/unix-directory".equals(text(r, "getcontenttype"));
			String length = text(r, "getcontentlength");
			Long contentLength = -1L;
			if (length != null) {
				try {
					contentLength = Long.parseLong(length.trim());
				} catch (NumberFormatException e) {
					contentLength = -1L;
				}
			}
			list.add(new DavResource(path, dir, parseDate(text(r, "getlastmodified")), contentLength));
		}
		return list;
	}

	/** The text of the first DAV: element name under e, or null. */
	private static String text(Element e, String name) {
		NodeList l = e.getElementsByTagNameNS(DAV, name);
		if (l.getLength() == 0) {
			return null;
		}
		Node n = l.item(0);
		return n.getTextContent();
	}

	/** The percent-decoded path of an href that is a path or a whole URL. */
	private static String decodePath(String href) throws UnsupportedEncodingException {
		if (href == null) {
			return "";
		}
		href = href.trim();
		try {
			String p = new URI(href).getPath();
			if (p != null) {
				return p;
			}
		} catch (URISyntaxException e) {
			// not a valid URI (e.g. raw spaces): decode it as it is
		}
		int scheme = href.indexOf("://");
		if (scheme >= 0) {
			int slash = href.indexOf('/', scheme + 3);
			href = slash < 0 ? "/" : href.substring(slash);
		}
		return URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
	}

	/** An RFC 1123 date ("Tue, 15 Nov 1994 08:12:31 GMT"); null when absent or not one. */
	private static Date parseDate(String s) {
		if (s == null) {
			return null;
		}
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return f.parse(s.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
