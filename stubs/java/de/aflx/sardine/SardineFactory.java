/*
 * Stand-in for Sardine-Android's de.aflx.sardine.SardineFactory (not published anywhere):
 * begin() returns a client that hands each call on to the served lookfirst Sardine
 * (com.github.sardine, Maven Central com.github.lookfirst:sardine:5.12) and turns its
 * com.github.sardine.impl.SardineException into de.aflx.sardine.impl.SardineException.
 */
package de.aflx.sardine;

import de.aflx.sardine.impl.SardineException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class SardineFactory {

	private SardineFactory() {
	}

	public static Sardine begin() {
		return new LookfirstSardine(com.github.sardine.SardineFactory.begin());
	}

	private static final class LookfirstSardine implements Sardine {
		private final com.github.sardine.Sardine mClient;

		LookfirstSardine(com.github.sardine.Sardine client) {
			mClient = client;
		}

		@Override
		public List<DavResource> list(String url) throws IOException {
			try {
				List<com.github.sardine.DavResource> found = mClient.list(url, 1);
				List<DavResource> result = new ArrayList<DavResource>(found.size());
				for (com.github.sardine.DavResource r : found) {
					result.add(new DavResource(r));
				}
				return result;
			} catch (com.github.sardine.impl.SardineException e) {
				throw new SardineException(e);
			}
		}

		@Override
		public InputStream get(String url) throws IOException {
			try {
				return mClient.get(url);
			} catch (com.github.sardine.impl.SardineException e) {
				throw new SardineException(e);
			}
		}

		@Override
		public void put(String url, InputStream data) throws IOException {
			try {
				mClient.put(url, data);
			} catch (com.github.sardine.impl.SardineException e) {
				throw new SardineException(e);
			}
		}

		@Override
		public boolean exists(String url) throws IOException {
			try {
				return mClient.exists(url);
			} catch (com.github.sardine.impl.SardineException e) {
				throw new SardineException(e);
			}
		}

		@Override
		public void createDirectory(String url) throws IOException {
			try {
				mClient.createDirectory(url);
			} catch (com.github.sardine.impl.SardineException e) {
				throw new SardineException(e);
			}
		}

		@Override
		public void delete(String url) throws IOException {
			try {
				mClient.delete(url);
			} catch (com.github.sardine.impl.SardineException e) {
				throw new SardineException(e);
			}
		}
	}
}
