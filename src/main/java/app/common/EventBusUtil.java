/*
 * Wraps the default EventBus; register and unregister check isRegistered first, so a second call
 * for the same object does nothing.
 */
package app.common;

import cn.velverio.component.event.EventBus;

public abstract class EventBusUtil {
    private static EventBus getBus() {
        return EventBus.getDefault();
    }

    public static void post(Object message) {
        EventBusUtil.getBus().post(message);
    }

    public static void register(Object object) {
        EventBus eventBus = EventBusUtil.getBus();
        if(!eventBus.isRegistered(object)) {
            eventBus.register(object);
        }
    }

    public static void unregister(Object object) {
        if(EventBusUtil.getBus().isRegistered(object)) {
            EventBusUtil.getBus().unregister(object);
        }
    }
}
