/*
 * The private constructor and holder class give exactly one instance, created when Holder.instance
 * is first read.
 */
package com.garrevik.app.forest.wallpapers;

/**
 * class
 */
public final class Singleton {

    // Prevent instances
    private Singleton() {
    }

    /**
     * Holder
     */
    static final class Holder {
        public static final Singleton instance = new Singleton();
    }
}
