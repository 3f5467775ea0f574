/*
 * Base for cancellable tasks: cancel only raises a flag that subclasses poll.
 */
package com.ixtavex.downloadprovider.bp.url;

public abstract class BpFuture implements IBpFuture
{
	protected boolean mCancel;

	@Override
	public abstract void run();

	@Override
	public void cancel()
	{
		mCancel = true;
	}

	public boolean isCanceled()
	{
		return mCancel;
	}
}
