package app.plasma.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.loop.UpdatingThread.TimingMode;

public class JitterTest {

    @Test
    public void wandersAroundItsCentreWithinTheMaximumOffsetAndStopsWhenInactive() {
        Jitter jitter = Jitter.getInstance();
        // The bounds below use 0.5, the third value given here.
        jitter.configure(0f, 0f, 0.5f, 2f, 3f, true);
        Vector3f offset = new Vector3f();
        boolean moved = false;
        long frame = 20000000L;
        // 20 ms frames in nanoseconds for 60 s give 3000 updates.
        for (long time = 0; time < 60000000000L; time += frame) {
            jitter.update(time, frame, TimingMode.NANOSECONDS);
            jitter.writeTo(offset);
            // a move ends with the first frame after its time: it may pass its target by one frame (< 0.01 m)
            assertTrue(Math.abs(offset.getY()) <= 0.5f + 0.01f);
            // At most 0.5 × 1.5 = 0.75 m from the centre.
            assertTrue(offset.length() <= 0.5f * 1.5f + 1e-4f);
            // Guards against a jitter that never leaves its centre.
            moved |= offset.length() > 0.01f;
        }
        assertTrue(moved);

        jitter.toggleActive();
        jitter.writeTo(offset);
        // Switched off, the offset is exactly zero without another update.
        assertEquals(0f, offset.length(), 0f);
    }
}
