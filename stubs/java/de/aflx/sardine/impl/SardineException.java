/*
 * Stand-in for Sardine-Android's de.aflx.sardine.impl.SardineException (not published anywhere):
 * a WebDAV request answered with a status of 300 or more.
 */
package de.aflx.sardine.impl;

import org.apache.http.client.HttpResponseException;

public class SardineException extends HttpResponseException {

	private static final long serialVersionUID = 1L;

	public SardineException(String msg, int statusCode, String responsePhrase) {
		super(statusCode, msg + ": " + statusCode + " " + responsePhrase);
	}
}
