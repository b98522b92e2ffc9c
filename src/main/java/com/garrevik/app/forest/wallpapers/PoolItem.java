package com.garrevik.app.forest.wallpapers;

/**
 * An entry of an ItemStore.
 */
public class PoolItem {
}
