package cn.velverio.component.event;

/**
 * Marks a class that receives events through its @Subscribe methods.
 */
public interface IEvent {
}
