package com.dm.NetWork.common;

/**
 * Runs a task on a worker thread and waits for it, at most TIMEOUT_MS. On time-out the task's
 * isRun() turns false and the worker is interrupted; start() then returns false. After the wait,
 * the task's handleReserve(reserve) runs on the caller's thread, and a RuntimeException it throws
 * reaches the caller.
 */
public class WatchDog {
	private static final long TIMEOUT_MS = 20 * 1000;

	private final Runnable runnable;

	public WatchDog(Runnable runnable) {
		this.runnable = runnable;
	}

	public boolean start() {
		// An array lets the worker hand its result back; it is read only when the worker finished
		// within the wait.
		final boolean[] result = new boolean[1];
		Thread worker = new Thread("WatchDog") {
			@Override
			public void run() {
				result[0] = runnable.run();
			}
		};
		// Set before the worker starts, so run() sees true from its first check.
		runnable.isRun = true;
		worker.start();
		boolean finished;
		try {
			worker.join(TIMEOUT_MS);
			finished = !worker.isAlive();
		} catch (InterruptedException e) {
			// Restores the caller's interrupt flag; the wait then counts as timed out.
			Thread.currentThread().interrupt();
			finished = false;
		}
		runnable.isRun = false;
		if (!finished) {
			worker.interrupt();
		}
		// Runs on time-out too, when the worker may still be running.
		runnable.handleReserve(runnable.reserve);
		return finished && result[0];
	}

	/** The task: run() returns its result; it should end once isRun() turns false. */
	public static abstract class Runnable {
		private volatile boolean isRun;
		protected volatile Object reserve;

		public abstract boolean run();

		/** Receives the reserve that run() left, on the thread that called start(). */
		protected void handleReserve(Object reserve) {
		}

		public boolean isRun() {
			return isRun;
		}
	}
}
