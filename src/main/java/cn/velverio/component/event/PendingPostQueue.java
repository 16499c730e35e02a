/*
 * Keeps a FIFO of PendingPost items as a singly linked list through their next fields, with all
 * access synchronized on the queue. enqueue appends at the tail and wakes any waiting threads,
 * while the timed poll waits only if the queue is empty and then takes the head.
 */
package cn.velverio.component.event;

final class PendingPostQueue {
    private PendingPost head;
    private PendingPost tail;

    synchronized void enqueue(PendingPost pendingPost) {
        if (pendingPost == null) {
            throw new NullPointerException("null cannot be enqueued");
        }
        if (tail != null) {
            tail.next = pendingPost;
            tail = pendingPost;
        } else if (head == null) {
            head = tail = pendingPost;
        } else {
            // A non-null head with a null tail breaks the list invariant, so an exception is
            // thrown instead of losing the queued items.
            throw new IllegalStateException("Head present, but no tail");
        }
        notifyAll();
    }

    synchronized PendingPost poll() {
        PendingPost pendingPost = head;
        if (head != null) {
            head = head.next;
            if (head == null) {
                tail = null;
            }
        }
        return pendingPost;
    }

    synchronized PendingPost poll(int maxMillisToWait) throws InterruptedException {
        if (head == null) {
            // Waits once and does not loop, so the following poll can still return null after a
            // timeout or a spurious wakeup. By Object.wait, a value of 0 means no timeout.
            wait(maxMillisToWait);
        }
        return poll();
    }
}
