// Stand-in for the promotion library's random numbers (com.cc.promote.effects.c).
package com.cc.promote.effects;

import java.util.Random;

public class c {
    private final Random random = new Random();

    /** A whole number in [0, bound). */
    public int a(int bound) {
        return random.nextInt(bound);
    }

    /** A number in [min, max). */
    public float a(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }
}
