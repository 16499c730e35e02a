/*
 * Stores a list presized to the given capacity together with the capacity and limit values.
 */
package buffer;

import java.util.ArrayList;

public class BoundedBuffer {
    final private ArrayList items;
    final private int capacity;
    final private int limit;

    public BoundedBuffer(int cap, int limit) {
        items = new ArrayList(cap);
        this.capacity = cap;
        this.limit = limit;

    }

}
