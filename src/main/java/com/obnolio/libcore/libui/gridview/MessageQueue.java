/*
 * Runs submitted Runnables one at a time on a single worker thread that the constructor starts.
 * Tasks wait in a SparseArray keyed by an int id, so a second task with an id that is still
 * pending is refused. The worker takes the lowest pending id first, not the earliest added. When
 * the array is empty the worker waits on its monitor: addTask wakes it, shutdown stops it only if
 * nothing is pending, and shutdownNow drops pending tasks and interrupts it.
 */
package com.obnolio.libcore.libui.gridview;

import android.util.SparseArray;

/**
 * 快速的消息队列
 *
 */
public final class MessageQueue {
	private volatile SparseArray<Runnable> queue = new SparseArray<Runnable>();
	private boolean running = true;
	private final Thread thread = new Thread() {
		public void run() {
			while (running) {
				if (queue.size() > 0) {
					Runnable task = null;
					synchronized (queue) {
						// 此时如果有新的消息到来则等待seding完成
						if (queue.size() > 0) {
							// SparseArray keeps keys sorted, so index 0 is the smallest id; if ids
							// 7 then 3 are added, 3 runs first.
							int key = queue.keyAt(0);
							task = queue.get(key);
							queue.remove(key);
						}
					}
					// The task runs outside the lock, so addTask calls made from inside a task do
					// not block.
					if (task != null) {
						task.run();
					}
				} else {
					synchronized (queue) {
						try {
							if (running && queue.size() == 0) {
								queue.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							// An interrupt from shutdownNow lands here and ends the loop.
							running = false;
						}
					}
				}
				Thread.yield();

			}
		}
	};

	public MessageQueue() {
		thread.start();
	}

	/**
	 * 增加任务
	 * 
	 * @param id
	 *            任务的唯一标识符
	 * @param task
	 *            任务
	 * @return 是否添加成功，如果已存在（返回false）
	 */
	public final boolean addTask(int id, Runnable task) {
		try {
			synchronized (queue) {
				if (queue.indexOfKey(id) > -1) {
					return false;
				}
				queue.put(id, task);
				return true;
			}
		} finally {
			synchronized (queue) {
				queue.notifyAll();
			}
		}
	}

	public final void removeTask(int id) {
		synchronized (queue) {
			if (queue.size() > 0) {
				queue.delete(id);
			}
		}
	}

	public final boolean contains(int id) {
		return queue.indexOfKey(id) > -1;
	}

	/**
	 * 平滑的停止队列服务
	 * 
	 * @return 是否停止成功（要停止|中断时有任务则返回false）
	 */
	public final boolean shutdown() {
		synchronized (queue) {
			if (queue.size() == 0) {
				running = false;
				queue.notifyAll();
				return true;
			}
		}
		return false;
	}

	/**
	 * 立即停止队列服务
	 */
	public final void shutdownNow() {
		synchronized (queue) {
			queue.clear();
			try {
				thread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
