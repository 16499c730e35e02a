package cn.velverio.component.event.util;

/**
 * Event帮助类
 */
public abstract class EventHelper {
}
