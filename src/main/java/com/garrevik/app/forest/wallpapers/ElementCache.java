/*
 * Keeps a lazily built array of reusable elements; subclasses supply element creation, recycling
 * and array allocation. When the array is at least as long as the stored count, fetch indexes it
 * directly. Otherwise positions wrap modulo the array length, and a positions table remembers
 * which position each slot last served. A slot taken over by a new position has its element passed
 * to releaseElement, then returned for reuse. ensureCapacity stores the count, picks the mode on
 * first allocation and grows the arrays later.
 */
package com.garrevik.app.forest.wallpapers;

import java.util.Arrays;

public abstract class ElementCache<E> {
    private int growStep;
    private E[] elements;
    private int[] positions;
    private int minSize;
    private int count;

    protected ElementCache(int growStep, int minSize)
    {
        this.growStep = growStep;
        this.minSize = minSize;
    }

    /**
     * Returns the element of the slot that pos maps to, creating it when the slot is empty.
     */
    public final E fetch(int pos)
    {
        // Passing the current length never grows an existing array. It only allocates on first
        // use, with growStep as the capacity, and re-applies the stored count.
        ensureCapacity(elements != null ? elements.length : growStep, count);
        if(elements != null)
        {
            if(elements.length >= count)
            {
                if(elements[pos] == null)
                    elements[pos] = createElement();
                return elements[pos];
            } else
            {
                // Example: with 16 slots, position 37 maps to slot 5. If slot 5 last served
                // position 21, that element is released and handed back for 37. Without a
                // positions table, any occupied slot is released.
                int p = pos % elements.length;
                if(elements[p] == null)
                    elements[p] = createElement();
                else
                if(positions == null || positions[p] != pos)
                    releaseElement(elements[p]);
                if(positions != null)
                    positions[p] = pos;
                return elements[p];
            }
        }
        return null;
    }

    public final void ensureCapacity(int capacity, int count)
    {
        if(elements != null && capacity > elements.length)
        {
            // Rounds up to the next multiple of growStep strictly above the request: with growStep
            // 8, 10 becomes 16 and 16 becomes 24.
            capacity = ((capacity / growStep) + 1) * growStep;
            E newElements[];
            int newPositions[];
            if(positions != null)
            {
                if(elements == null || elements.length < positions.length)
                    throw new IllegalStateException("positions.length > elements.length");
                newElements = newArray(capacity);
                newPositions = new int[capacity];
                Arrays.fill(newPositions, -1);
                for(int i = 0; i < positions.length; i++)
                {
                    int p = positions[i];
                    if(p != -1)
                    {
                        int newPos = p % capacity;
                        newElements[newPos] = elements[i];
                        newPositions[newPos] = p;
                    } else
                    if(elements[i] != null)
                    {
                        releaseElement(elements[i]);
                    }
                }

                elements = newElements;
                positions = newPositions;
            } else
            if(elements != null)
            {
                newElements = newArray(capacity);
                System.arraycopy(elements, 0, newElements, 0, elements.length);
                elements = newElements;
            }
        }
        if(elements == null)
            if(count <= Math.max(capacity, minSize))
            {
                elements = newArray(Math.max(count, capacity));
                positions = null;
            } else
            {
                capacity = Math.max(capacity, growStep);
                elements = newArray(capacity);
                positions = new int[capacity];
                Arrays.fill(positions, -1);
            }
        this.count = count;
    }

    protected abstract E createElement();
    protected abstract void releaseElement(E element);
    protected abstract E[] newArray(int capacity);
}
