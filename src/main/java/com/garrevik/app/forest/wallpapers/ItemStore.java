/*
 * Lets callers read and store PoolItem objects by integer index.
 */
package com.garrevik.app.forest.wallpapers;

public interface ItemStore
{
    PoolItem getItem(int i);
    void putItem(int i, PoolItem poolitem);

}
