/*
 * A Runnable that callers can also ask to stop early.
 */
package com.ixtavex.downloadprovider.bp.url;

public interface IBpFuture extends Runnable {

	public void cancel();
}
