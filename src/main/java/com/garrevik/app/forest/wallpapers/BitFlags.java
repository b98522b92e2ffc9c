/*
 * Tests whether the bit with value 8 is set in an integer.
 */
package com.garrevik.app.forest.wallpapers;

public final class BitFlags {

    public static boolean isFlagEightSet(int value) {
        return (value & 8) != 0;
    }
}
