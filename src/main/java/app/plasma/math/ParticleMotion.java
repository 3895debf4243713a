package app.plasma.math;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Tuple3f;

/**
 * Vector and rotation helpers on points, vectors and matrices.
 */
public final class ParticleMotion {

    private ParticleMotion() {
    }

    /**
     * Avoids the square root. Compare squared values where only order matters.
     */
    public static float lengthSquared(Tuple3f v) {
        return v.getX() * v.getX() + v.getY() * v.getY() + v.getZ() * v.getZ();
    }

    public static float length(Tuple3f v) {
        return (float) Math.sqrt(lengthSquared(v));
    }

    public static float distanceSquared(Tuple3f a, Tuple3f b) {
        float dx = a.getX() - b.getX();
        float dy = a.getY() - b.getY();
        float dz = a.getZ() - b.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    public static float distance(Tuple3f a, Tuple3f b) {
        return (float) Math.sqrt(distanceSquared(a, b));
    }

    /**
     * Sets result to the cross product a x b; result may be a or b.
     */
    public static void cross(Tuple3f result, Tuple3f a, Tuple3f b) {
        // All three components go to locals before the set, so result may be a or b. Example:
        // (1,0,0) x (0,1,0) = (0,0,1).
        float x = a.getY() * b.getZ() - a.getZ() * b.getY();
        float y = a.getZ() * b.getX() - a.getX() * b.getZ();
        float z = a.getX() * b.getY() - a.getY() * b.getX();
        result.set(x, y, z);
    }

    /**
     * Sets result to the point halfway between a and b.
     */
    public static void midpoint(Tuple3f result, Tuple3f a, Tuple3f b) {
        // The arguments are evaluated before set runs, so result may be a or b.
        result.set(0.5f * (a.getX() + b.getX()), 0.5f * (a.getY() + b.getY()), 0.5f * (a.getZ() + b.getZ()));
    }

    /**
     * Moves the position along the velocity for the given time.
     */
    public static void advance(Tuple3f position, Tuple3f velocity, float time) {
        // One explicit Euler step: (0,0,0) with velocity (2,0,0) over 0.5 gives (1,0,0).
        position.set(position.getX() + velocity.getX() * time, position.getY() + velocity.getY() * time,
                position.getZ() + velocity.getZ() * time);
    }

    /**
     * Turns the rotation by the angle (radians) about its own x axis:
     * m = m * Rx(angle).
     */
    public static void rotateX(Matrix3f m, float angle) {
        // Mixes columns 1 and 2 and leaves column 0, the x axis, unchanged.
        rotateColumns(m, 1, 2, angle);
    }

    /**
     * Turns the rotation by the angle (radians) about its own z axis:
     * m = m * Rz(angle).
     */
    public static void rotateZ(Matrix3f m, float angle) {
        rotateColumns(m, 0, 1, angle);
    }

    /**
     * Multiplies m from the right with the rotation by the angle in the plane
     * of the axes first and second.
     */
    private static void rotateColumns(Matrix3f m, int first, int second, float angle) {
        // Each row reads both old values before writing either. At angle pi/2 the first column
        // becomes the old second column, and the second becomes the negated old first.
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        for (int row = 0; row < 3; row++) {
            float a = m.get(row, first);
            float b = m.get(row, second);
            m.set(row, first, c * a + s * b);
            m.set(row, second, -s * a + c * b);
        }
    }
}
