/*
 * Runs database jobs one at a time, in the order they were queued. Callers add Runnables from any
 * thread through add(), and a thread running run() blocks on the queue, taking each job and
 * running it while holding runLock. YuntxMsgManger.write and ImMsgModify put their writes here, so
 * a job queued later always sees the effects of those queued before it. The queue has no size
 * bound and is never cleared.
 */
package com.welmerex.im.imdb;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queue of IM database writes, run in order on the "imdbthread" thread(s) started over it.
 */
public class DbQueue implements Runnable {

	/**
	 * Created lazily by getDbQueueInstance and shared by every caller and every thread that runs
	 * the loop.
	 */
	private static DbQueue instance;

	/**
	 * The queue is unbounded, so add() never blocks and never refuses a job.
	 */
	private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();
	private final Object runLock = new Object();

	private DbQueue() {
	}

	public static synchronized DbQueue getDbQueueInstance() {
		if (instance == null) {
			instance = new DbQueue();
		}
		return instance;
	}

	/** Queues one database job. */
	void add(Runnable task) {
		// The job is only queued here; nothing runs until a thread is running run() over this
		// instance.
		tasks.add(task);
	}

	/**
	 * Takes and runs the jobs one at a time. Each IM start runs this on another thread over the
	 * same queue: the lock keeps the jobs in the order they were queued.
	 */
	@Override
	public void run() {
		// The loop ends only when the thread is interrupted while waiting for a job.
		while (true) {
			// The lock covers both the take and the run, so only one thread is inside at a time.
			// While one thread waits on an empty queue, the others wait for the lock.
			synchronized (runLock) {
				Runnable task;
				try {
					task = tasks.take();
				} catch (InterruptedException e) {
					// An interrupt ends this runner thread, and the jobs still queued stay for any
					// other runner.
					return;
				}
				try {
					task.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
