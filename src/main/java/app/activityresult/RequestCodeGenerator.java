/*
 * Hands out request codes atomically, counting up from the given value: starting at 10000, calls
 * return 10000, 10001, 10002 and so on.
 */
package app.activityresult;

import java.util.concurrent.atomic.AtomicInteger;

public final class RequestCodeGenerator {
    private final AtomicInteger counter;

    public RequestCodeGenerator(int initialValue) {
        this.counter = new AtomicInteger(initialValue);
    }

    public final int next() {
        return this.counter.getAndIncrement();
    }
}
