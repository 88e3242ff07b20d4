package com.obnolio.ubaby.activity.contraction;

import android.content.Intent;
import android.os.SystemClock;

import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.obnolio.ubaby.Screens.*;

/**
 * The contraction timer: two timed contractions show their length and the interval between them,
 * read back from the events where the screen stores them, and the second one brings its warning.
 */
@RunWith(RobolectricTestRunner.class)
// the timer reads System.currentTimeMillis(): on Robolectric's clock only in an instrumented package
@Config(instrumentedPackages = "com.obnolio.ubaby.activity.contraction")
public class ContractionTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	/** a pregnancy in its 28th week: counted from the last period, 200 days ago, as the pregnancy form saves it */
	@Before
	public void setUp() {
		// Robolectric's running Choreographer moves the clock on each frame it schedules, so the
		// endless rotation (nineoldandroids, 10 ms frames) always has its next frame due: frames
		// come at their time instead
		ShadowChoreographer.setPaused(true);
		EventRecordWriter.clearAllEvents();
		Screens.firstRun("huaiyun", PeriodType.PREGNANT_ST, 200);
	}

	@Test(timeout = 120000)
	public void timedContractionsShowLengthAndInterval() throws Exception {
		ContractionMainActivity screen = open(ContractionMainActivity.class, new Intent());
		// on a whole second, so that the seconds the timer keeps are exact
		SystemClock.setCurrentTimeMillis((System.currentTimeMillis() / 1000 + 1) * 1000);
		idle();
		// a tap lets a second pass, and the timer sees the stop at its next tick
		tap(screen, "btn");
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		tap(screen, "btn");
		ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
		tap(screen, "btn");
		ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
		tap(screen, "btn");
		shows(screen, "00:31\"");
		shows(screen, "--:--");
		shows(screen, "00:46\"");
		// from the end of the first to the start of the second
		shows(screen, "02:01\"");
		shows(screen, "先兆早产");
	}
}
