/* Stand-in for OpenMaLi's FastMath (the real library is not served by any registry): float maths over java.lang.Math. */
package org.openmali;

import java.util.Random;

public final class FastMath {
    private static final Random RANDOM = new Random();

    private FastMath() {
    }

    public static float sin(float a) {
        return (float) Math.sin(a);
    }

    public static float cos(float a) {
        return (float) Math.cos(a);
    }

    public static float asin(float a) {
        return (float) Math.asin(a);
    }

    public static float atan(float a) {
        return (float) Math.atan(a);
    }

    public static float atan2(float y, float x) {
        return (float) Math.atan2(y, x);
    }

    public static float sqrt(float a) {
        return (float) Math.sqrt(a);
    }

    public static float floor(float a) {
        return (float) Math.floor(a);
    }

    /** Uniform in [min, max). */
    public static float randomFloat(float min, float max) {
        return min + RANDOM.nextFloat() * (max - min);
    }
}
