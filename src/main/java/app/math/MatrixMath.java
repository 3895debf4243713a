package app.math;

import org.openmali.vecmath2.Matrix3f;

/**
 * Rotations of orientation matrices.
 */
public final class MatrixMath {

    private MatrixMath() {
    }

    /**
     * Turns the orientation by the angle (radians) about the world's vertical axis: m = Ry(angle) * m.
     */
    public static void rotate(final Matrix3f m, final float angle) {
        final float c = (float) Math.cos(angle);
        final float s = (float) Math.sin(angle);
        // Each column reads its x and z before writing either, so the second formula still sees
        // the old x. With angle pi/2 (c 0, s 1), column (1, 0, 0) becomes (0, 0, -1). The y row is
        // left as it is.
        for (int column = 0; column < 3; column++) {
            final float x = m.get(0, column);
            final float z = m.get(2, column);
            m.set(0, column, c * x + s * z);
            m.set(2, column, -s * x + c * z);
        }
    }
}
