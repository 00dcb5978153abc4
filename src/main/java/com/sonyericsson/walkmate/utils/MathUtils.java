/*
 * Rounds a double to the nearest int, halves upward: 2.5 gives 3, and -2.5 gives -2.
 */
package com.sonyericsson.walkmate.utils;

/**
 * Arithmetic helpers for the pedometer.
 */
public class MathUtils {

    /**
     * @return the whole number nearest to the value.
     */
    public static int roundSpecial(double value) {
        return (int)Math.round(value);
    }
}
