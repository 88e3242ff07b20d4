/*
 * Checks the SimpleTask and TaskExecutor machinery under Robolectric. Work must run off the main
 * looper and results must arrive on it, and a cancelled task must report cancellation instead of
 * its result. The serial executor must still make progress while the shared pool is saturated, and
 * a delayed task must start only after its delay. events is copy-on-write because background
 * threads add to it.
 */
package com.obnolio.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {
	private final List<String> events = new CopyOnWriteArrayList<String>();

	/**
	 * Each callback records which looper it ran on, so one string such as background->main checks
	 * both threads in a single assertion.
	 */
	private SimpleTask<String> task() {
		return new SimpleTask<String>() {
			@Override
			protected String doInBackground() {
				return Looper.myLooper() == Looper.getMainLooper() ? "main" : "background";
			}

			@Override
			protected void onPostExecute(String result) {
				events.add(result + (Looper.myLooper() == Looper.getMainLooper() ? "->main" : "->other"));
			}

			@Override
			protected void onCancelled() {
				events.add("cancelled");
			}
		};
	}

	@Test
	public void runsInTheBackgroundAndDeliversOnTheMainThread() throws Exception {
		SimpleTask<String> task = task();
		task.execute();
		// Polls up to 200 times at 10 ms, about two seconds, and idles the main looper each round
		// so the posted onPostExecute can run.
		for (int i = 0; i < 200 && events.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[background->main]", events.toString());
		// A task may run only once, so a second execute is expected to throw
		// IllegalStateException.
		assertThrows(IllegalStateException.class, task::execute);
	}

	@Test
	public void aCancelledTaskReportsCancelledInsteadOfItsResult() {
		List<Runnable> queued = new ArrayList<Runnable>();
		SimpleTask<String> task = task();
		// The executor only stores the runnable, so the task is cancelled before its body runs,
		// and running it afterwards must end in onCancelled.
		task.executeOnExecutor(queued::add);
		assertTrue(task.cancelTask(true));
		queued.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[cancelled]", events.toString());
	}

	@Test
	public void aSerialTaskRunsWhileThePoolIsBusyWithOtherTasks() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		// One blocking job per processor fills the pool, and the loop below waits until all of
		// them are active before the serial task is queued.
		int busy = Runtime.getRuntime().availableProcessors();
		for (int i = 0; i < busy; i++) {
			TaskExecutor.executeAsync(() -> {
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			});
		}
		while (BackgroundTask.threadPoolExecutor.getActiveCount() < busy) {
			Thread.sleep(1);
		}
		task().executeOnExecutor(BackgroundTask.serialExecutor);
		release.countDown();
		for (int i = 0; i < 200 && events.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[background->main]", events.toString());
	}

	@Test
	public void startsADelayedTaskOnlyAfterItsDelay() {
		TaskExecutor.executeDelayed(new SimpleTask<String>() {
			@Override
			protected void onPreExecute() {
				events.add("started");
			}
		}, 2, TimeUnit.SECONDS);
		// 1900 ms of looper time is just short of the 2 s delay, so nothing has started; another
		// 200 ms, 2100 ms in all, passes it.
		shadowOf(Looper.getMainLooper()).idleFor(1900, TimeUnit.MILLISECONDS);
		assertTrue(events.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		assertEquals("[started]", events.toString());
	}
}
