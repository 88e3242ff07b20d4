/*
 * Runs polled background tasks on a single low-priority worker thread, which the constructor
 * starts. Callers add a Task with enqueue, and each pass the worker asks every task shouldCancel
 * and isFinished, removing those that answer yes. A task that stays is asked again about every 100
 * ms, slowing to 200 ms after 30 passes with no new enqueue. When the list is empty the worker
 * waits on it until enqueue notifies.
 */
package com.obnolio.ubaby.logic.background;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskQueue {
    public TaskQueue() {
		super();
		getWorker().start();
		getTasks();
	}
    
	/**
	 * Tasks are driven only by polling with the live list: execute runs only when shouldCancel
	 * returns true, and the task is removed right after.
	 */
	public interface Task{
        boolean isFinished();
        boolean shouldCancel(List<Task> tasks);
        void execute(List<Task> tasks);
    }

    /**
     * Copy-on-write iteration walks a snapshot, so the worker can remove tasks inside its for-each
     * without a ConcurrentModificationException; the list object is also the lock and the wait
     * monitor.
     */
    CopyOnWriteArrayList<Task> tasks = new CopyOnWriteArrayList<TaskQueue.Task>();
    // 工作线程
    Thread worker = null;
    public List<Task> getTasks() {
        return tasks;
    }

    boolean running = false;
    final int shortSleepMs = 100;
    final int longSleepMs = 200;
    final int maxSleepMs = 1000;
    /**
     * Counts short sleeps since the last enqueue, which resets it to 0.
     */
    int idleCount = 0;
    final int idleLimit = 30;
   
    /**
     * Builds the worker once and returns that same thread afterwards; synchronized so concurrent
     * first calls cannot build two. The constructor already starts it, so starting it again would
     * throw IllegalThreadStateException.
     */
    public synchronized Thread getWorker(){
        if(worker != null){
            return worker;
        }
        worker = new Thread(){
          
            @Override
            public void run() {
            	while (true) {
            		synchronized (tasks) {
            			for (Task task : tasks) {
            				try {
            				if (task == null) {
            					continue;
            				} else if (task.shouldCancel(tasks)) {
            					task.execute(tasks);
            					try {
            						tasks.remove(task);
            					} catch (Exception ignored) {}
            					continue;
            				} else if (task.isFinished()) {
            					try {
            						tasks.remove(task);
            					} catch (Exception ignored) {}
            					continue;
            				}
            				} catch (RuntimeException e) {
            					e.printStackTrace();
            					tasks.remove(task);
            				}
            			}
            			if (tasks.size() == 0) {
            				try {
            					// wait releases the tasks lock, letting an enqueue thread add a
            					// task and call notifyAll to wake this loop.
            					tasks.wait();
            				} catch (InterruptedException e) {
            					e.printStackTrace();
            				}
            			} else {
            				// Example: after 30 passes with tasks pending and no enqueue,
            				// idleCount is 30 and each later pass sleeps 200 ms instead of 100 ms.
            				if (idleCount < idleLimit) {
            					try {
            						Thread.sleep(shortSleepMs);
            					} catch (InterruptedException e) {
            						e.printStackTrace();
            					}
            					idleCount++;
            				} else {
            					try {
            						Thread.sleep(longSleepMs);
            					} catch (InterruptedException e) {
            						e.printStackTrace();
            					}
            				}
            			}
            		}
            	}
            
            }
        };
        worker.setPriority(Thread.MIN_PRIORITY);
        return worker;
    }

	/**
	 * Each call adds its task from a new thread, so the caller returns at once instead of waiting
	 * for the tasks lock the worker holds during a pass; tasks enqueued close together may land in
	 * either order.
	 */
	public void enqueue(final Task task) {
		new Thread() {
			public void run() {
				synchronized (tasks) {
				getTasks().add(task);
				getTasks().notifyAll();
				idleCount = 0;
			}
			};
		}.start();
	}

}
