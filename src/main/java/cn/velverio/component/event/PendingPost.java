package cn.velverio.component.event;

/**
 * An event waiting in a PendingPostQueue for delivery to one subscription.
 */
final class PendingPost {
    final Object event;
    final EventBus.Subscription subscription;
    PendingPost next;

    PendingPost(Object event, EventBus.Subscription subscription) {
        this.event = event;
        this.subscription = subscription;
    }
}
