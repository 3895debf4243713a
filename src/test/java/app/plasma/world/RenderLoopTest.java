package app.plasma.world;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.loop.opscheduler.Interval;
import org.xith3d.loop.opscheduler.IntervalListener;

/**
 * The render loop runs frames: scheduled operations and intervals fire, the frame rate shows in the title.
 */
public class RenderLoopTest {

	@Test
	public void runsFramesWithOperationsAndIntervalsAndShowsTheFrameRateInTheTitle() throws Exception {
		final HeliRenderLoop engine = TestEngine.start();
		TestEngine.awaitFrames(10);

		final CountDownLatch hits = new CountDownLatch(2);
		final Interval interval = new Interval(50000L);
		engine.getOperationScheduler().addInterval(interval);
		engine.getOperationScheduler().addIntervalListener(new IntervalListener() {
			public void onIntervalHit(final Interval hit, final long gameTime, final long frameTime, final TimingMode timingMode) {
				if (hit == interval) {
					hits.countDown();
					if (hits.getCount() == 0) {
						interval.kill();
					}
				}
			}
		});
		assertTrue(hits.await(10L, TimeUnit.SECONDS));

		final long end = System.currentTimeMillis() + 12000L;
		while (!TestEngine.frame().getTitle().matches(".*FPS: [0-9]+") && System.currentTimeMillis() < end) {
			Thread.sleep(100L);
		}
		assertTrue(TestEngine.frame().getTitle(), TestEngine.frame().getTitle().matches("HELI-X 4\\.1\\.1203 - .* - FPS: [0-9]+"));
	}
}
