/*
 * Stand-in for Sardine-Android's de.aflx.sardine.impl.SardineException (not published anywhere):
 * a WebDAV request answered with an error status, made from the served lookfirst Sardine's
 * exception with its status code and message.
 */
package de.aflx.sardine.impl;

import org.apache.http.client.HttpResponseException;

public class SardineException extends HttpResponseException {

	private static final long serialVersionUID = 1L;

	public SardineException(com.github.sardine.impl.SardineException e) {
		super(e.getStatusCode(), e.getMessage());
		initCause(e);
	}
}
