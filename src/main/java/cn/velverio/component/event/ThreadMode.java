/*
 * Declares four constants with no fields or methods, and their ordinals are 0 to 3 in the order
 * listed.
 */
package cn.velverio.component.event;

public enum ThreadMode {
    PostThread,

    MainThread,

    BackgroundThread,

    Async
}
