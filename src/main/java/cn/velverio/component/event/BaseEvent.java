package cn.velverio.component.event;

/**
 * An event with an action code and its data.
 */
public class BaseEvent {
    public int Action;
    public Object Data;
}
