// Stand-in for the Xith3D class org.xith3d.loop.RenderLoop, written for this project
// (the real library is not served by any registry).
package org.xith3d.loop;

import java.util.Objects;
import java.util.concurrent.locks.LockSupport;

import org.xith3d.loop.opscheduler.OperationScheduler;
import org.xith3d.loop.opscheduler.OperationSchedulerImpl;

/**
 * Runs frames on its own thread. Each frame updates the scheduled operations and intervals with the
 * game time (since begin) and the frame time, counts frames for the FPS report and, when a maximum
 * frame rate is set, sleeps out the rest of the frame. Nothing is drawn.
 */
public class RenderLoop extends UpdatingThread {

    /**
     * Only the separate-thread mode exists in this stub; Xith3D's RenderLoop can also run the loop
     * in the calling thread.
     */
    public enum RunMode {
        RUN_IN_SEPARATE_THREAD
    }

    private final Object lock = new Object();
    private final OperationSchedulerImpl scheduler = new OperationSchedulerImpl();
    private volatile long fpsCalcIntervalMicros = 1_000_000L;
    private volatile float maxFPS;
    private volatile boolean running;
    private volatile Thread thread;

    public RenderLoop() {
    }

    /** Starts the loop on a new thread. */
    public void begin(RunMode runMode, TimingMode timingMode) {
        Objects.requireNonNull(runMode, "runMode");
        Objects.requireNonNull(timingMode, "timingMode");
        synchronized (this.lock) {
            if (this.running) {
                throw new IllegalStateException("the render loop is already running");
            }
            this.running = true;
            final long start = startClock();
            final Thread loopThread = new Thread(() -> loop(start, timingMode), "RenderLoop");
            this.thread = loopThread;
            loopThread.start();
        }
    }

    /** Stops the loop; its thread ends after the current frame. */
    public void end() {
        this.running = false;
        final Thread loopThread = this.thread;
        if (loopThread != null) {
            LockSupport.unpark(loopThread);
        }
    }

    public OperationScheduler getOperationScheduler() {
        return this.scheduler;
    }

    /** How often onFPSCountIntervalHit reports the frame rate, in microseconds. */
    public void setFPSCalcInterval(long micros) {
        this.fpsCalcIntervalMicros = micros;
    }

    /** Limits the frame rate; 0 or less means no limit. */
    public void setMaxFPS(float maxFPS) {
        this.maxFPS = maxFPS;
    }

    /** Called from the loop thread with the frames per second of the last FPS-calc interval. */
    protected void onFPSCountIntervalHit(float fps) {
    }

    /** Hooks for InputAdapterRenderLoop, called on the loop thread. */
    void onLoopStarted() {
    }

    void onFrameStarted() {
    }

    void onLoopEnded() {
    }

    private void loop(long startNanos, TimingMode timingMode) {
        try {
            onLoopStarted();
            long lastFrame = startNanos;
            long fpsStart = startNanos;
            int frames = 0;
            while (isCurrentRun()) {
                final long frameStart = System.nanoTime();
                final long gameTime = toUnits(frameStart - startNanos, timingMode);
                final long frameTime = toUnits(frameStart - lastFrame, timingMode);
                lastFrame = frameStart;

                onFrameStarted();
                this.scheduler.update(gameTime, frameTime, timingMode);

                frames++;
                final long now = System.nanoTime();
                if (now - fpsStart >= this.fpsCalcIntervalMicros * 1000L) {
                    final float fps = (float) (frames * 1e9 / (now - fpsStart));
                    frames = 0;
                    fpsStart = now;
                    onFPSCountIntervalHit(fps);
                }
                waitForFrameEnd(frameStart);
            }
        } finally {
            synchronized (this.lock) {
                if (this.thread == Thread.currentThread()) { // not replaced by a later begin
                    this.running = false;
                    this.thread = null;
                    stopClock();
                    onLoopEnded();
                }
            }
        }
    }

    private boolean isCurrentRun() {
        return this.running && this.thread == Thread.currentThread();
    }

    private void waitForFrameEnd(long frameStart) {
        // without a limit a real loop is held back by drawing; this one waits as for a 100 Hz display
        final float limit = this.maxFPS > 0f ? this.maxFPS : 100f;
        final long frameEnd = frameStart + (long) (1e9 / limit);
        long remaining;
        while (isCurrentRun() && (remaining = frameEnd - System.nanoTime()) > 0L) {
            LockSupport.parkNanos(remaining);
        }
    }
}
